// Stand-in for Minecraft 1.21.1: the GUI font's metrics (6 px a character).
package net.minecraft.client.gui;

public class Font {
    public int width(String text) { return text.length() * 6; }
}
