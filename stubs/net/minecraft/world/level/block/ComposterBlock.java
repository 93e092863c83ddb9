// Stand-in for Minecraft 1.21.1: a composter, ready at level 8.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class ComposterBlock extends Block {
    public static final int READY = 8;
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 8);

    public ComposterBlock() { super(LEVEL); }
}
