// Stand-in for Minecraft 1.21.1: a cauldron filled to level 1-3; lowering the last level empties it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LayeredCauldronBlock extends Block {
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 1, 3);

    public LayeredCauldronBlock() { super(LEVEL); }

    public static void lowerFillLevel(BlockState state, Level level, BlockPos pos) {
        int i = state.getValue(LEVEL) - 1;
        // Fires no BLOCK_CHANGE game event, unlike Minecraft after this change.
        level.setBlock(pos, i == 0 ? Blocks.CAULDRON.defaultBlockState() : state.setValue(LEVEL, i), 3);
    }
}
