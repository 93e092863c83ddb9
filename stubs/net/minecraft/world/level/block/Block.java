// Stand-in for Minecraft 1.21.1: a block type, its default state and its use with an item.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public class Block {
    private final BlockState defaultState;

    public Block(IntegerProperty... properties) {
        Map<IntegerProperty, Integer> m = new HashMap<>();
        for (IntegerProperty p : properties) m.put(p, p.min());
        defaultState = new BlockState(this, m);
    }

    public BlockState defaultBlockState() { return defaultState; }

    public InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                       InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** Drops the stack into the world (server side only). */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Records the stack in level.drops instead of spawning an item entity, and skips the
        // block-drop game rule that Minecraft checks.
        if (!level.isClientSide() && !stack.isEmpty()) level.drops.add(new Level.Drop(pos, stack));
    }
}
