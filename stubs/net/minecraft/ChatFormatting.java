// Stand-in for Minecraft 1.21.1: the chat colours that the mod uses.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only two colours are defined here, while Minecraft's enum has all sixteen plus the
     * formatting codes.
     */
    GOLD(0xFFAA00), AQUA(0x55FFFF);

    private final int color;

    ChatFormatting(int color) { this.color = color; }

    public Integer getColor() { return color; }
}
