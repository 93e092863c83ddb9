// Stand-in for Minecraft 1.21.1: an integer block state property and its range.
package net.minecraft.world.level.block.state.properties;

/**
 * No range check, unlike Minecraft, which throws on a negative min or max not above min.
 */
public record IntegerProperty(String name, int min, int max) {
    public static IntegerProperty create(String name, int min, int max) { return new IntegerProperty(name, min, max); }
}
