/*
 * Classifies a clicked block plus the held item into a station kind. The hive, composter and
 * cauldron checks run in that order, and the first match wins. StationEvents cancels vanilla use
 * for any result other than NONE.
 */
package com.example.enchantrework;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Reconhece a estacao pelo estado do bloco e pelo item na mao. */
public final class Stations {
    private Stations() {}

    public enum Kind { NONE, HIVE, COMPOSTER, CAULDRON }

    public static Kind kind(Level level, BlockPos pos, ItemStack held) {
        BlockState state = level.getBlockState(pos);
        // The hive must have honey level 5 or more and shears or a glass bottle in hand.
        if (state.getBlock() instanceof BeehiveBlock
                && state.getValue(BeehiveBlock.HONEY_LEVEL) >= 5
                && (held.is(Items.SHEARS) || held.is(Items.GLASS_BOTTLE))) {
            return Kind.HIVE;
        }
        if (state.is(Blocks.COMPOSTER)
                && state.getValue(ComposterBlock.LEVEL) >= ComposterBlock.READY) {
            return Kind.COMPOSTER;
        }
        // A potion already tagged as boosted fails isBoostable, so it gives NONE here.
        if (state.is(Blocks.WATER_CAULDRON) && PotionLogic.isBoostable(held)) {
            return Kind.CAULDRON;
        }
        return Kind.NONE;
    }
}
