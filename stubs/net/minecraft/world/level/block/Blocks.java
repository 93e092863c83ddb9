// Stand-in for Minecraft 1.21.1: the blocks that the stations use.
package net.minecraft.world.level.block;

public final class Blocks {
    private Blocks() {}

    public static final Block AIR = new Block(), CAULDRON = new Block();
    public static final BeehiveBlock BEEHIVE = new BeehiveBlock();
    public static final ComposterBlock COMPOSTER = new ComposterBlock();
    public static final LayeredCauldronBlock WATER_CAULDRON = new LayeredCauldronBlock();
}
