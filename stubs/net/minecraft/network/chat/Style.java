// Stand-in for Minecraft 1.21.1: a text style (colour and italics).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(Integer color, Boolean italic) {
    public static final Style EMPTY = new Style(null, null);

    public Style withItalic(Boolean i) { return new Style(color, i); }

    public Style withColor(ChatFormatting f) { return new Style(f.getColor(), italic); }

    /** This style over a parent: this one's set fields win. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, italic != null ? italic : parent.italic);
    }
}
