/*
 * Checks which station Stations.kind reports for a block and a held item. It expects HIVE for a
 * beehive at honey level 5 with shears or a glass bottle, COMPOSTER for a composter at level 8,
 * and CAULDRON for a water cauldron with a swiftness potion. Every other case shown, including one
 * level short, gives NONE.
 */
package com.example.enchantrework;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class StationsTest {
    private static final BlockPos AT = new BlockPos(0, 64, 0);

    /**
     * Builds a fresh level for each call and places the block at AT with flag 3.
     */
    private static Stations.Kind kind(BlockState state, ItemStack held) {
        ServerLevel level = new ServerLevel();
        level.setBlock(AT, state, 3);
        return Stations.kind(level, AT, held);
    }

    @Test
    void stationsAndTheirThresholds() {
        BlockState fullHive = Blocks.BEEHIVE.defaultBlockState().setValue(BeehiveBlock.HONEY_LEVEL, 5);
        assertEquals(Stations.Kind.HIVE, kind(fullHive, new ItemStack(Items.SHEARS)));
        assertEquals(Stations.Kind.HIVE, kind(fullHive, new ItemStack(Items.GLASS_BOTTLE)));
        assertEquals(Stations.Kind.NONE, kind(fullHive, new ItemStack(Items.STICK)));
        // Honey level 4, one short of 5, does not count.
        assertEquals(Stations.Kind.NONE, kind(fullHive.setValue(BeehiveBlock.HONEY_LEVEL, 4), new ItemStack(Items.SHEARS)));

        BlockState composter = Blocks.COMPOSTER.defaultBlockState();
        assertEquals(Stations.Kind.COMPOSTER, kind(composter.setValue(ComposterBlock.LEVEL, 8), ItemStack.EMPTY));
        // Level 7 gives NONE; only 8 counts.
        assertEquals(Stations.Kind.NONE, kind(composter.setValue(ComposterBlock.LEVEL, 7), ItemStack.EMPTY));

        assertEquals(Stations.Kind.CAULDRON, kind(Blocks.WATER_CAULDRON.defaultBlockState(), BrewingTest.potion(Potions.SWIFTNESS)));
        // A healing potion, or a cauldron without water, gives NONE, so both the potion and the
        // water matter.
        assertEquals(Stations.Kind.NONE, kind(Blocks.WATER_CAULDRON.defaultBlockState(), BrewingTest.potion(Potions.HEALING)));
        assertEquals(Stations.Kind.NONE, kind(Blocks.CAULDRON.defaultBlockState(), BrewingTest.potion(Potions.SWIFTNESS)));
        assertEquals(Stations.Kind.NONE, kind(Blocks.AIR.defaultBlockState(), new ItemStack(Items.SHEARS)));
    }
}
