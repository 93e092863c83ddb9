// Stand-in for Minecraft 1.21.1: a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class BlockState {
    private final Block block;
    private final Map<IntegerProperty, Integer> values;

    public BlockState(Block block, Map<IntegerProperty, Integer> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }

    public boolean is(Block b) { return block == b; }

    public Integer getValue(IntegerProperty p) {
        Integer v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p.name() + " as it does not exist in " + block);
        return v;
    }

    /**
     * Each call builds a new state, so equal states are not the same object, unlike Minecraft,
     * where setValue returns a shared cached state.
     */
    public BlockState setValue(IntegerProperty p, Integer v) {
        getValue(p);
        if (v < p.min() || v > p.max()) throw new IllegalArgumentException("Cannot set property " + p.name() + " to " + v);
        Map<IntegerProperty, Integer> m = new HashMap<>(values);
        m.put(p, v);
        return new BlockState(block, m);
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.blockPos(), player, hand, hit);
    }
}
