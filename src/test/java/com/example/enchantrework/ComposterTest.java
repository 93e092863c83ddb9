/*
 * Tests the composter sorting minigame. Using a composter at level 8 opens a screen where keys 1
 * to 3 sort items on the beat, and a clean run empties the bin and drops bone meal above it. The
 * payload cases check reach and a bin that is not at level 8. CompostLogic's matching and scoring
 * are checked directly, with presses built as ms × 4 plus a kind.
 */
package com.example.enchantrework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.example.enchantrework.client.CompostMinigameScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ComposterBlock;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class ComposterTest {
    static final BlockPos BIN = new BlockPos(0, 64, 3);

    @Test
    void sortingOnTheBeatGivesFourBoneMeal() throws Exception {
        Minecraft mc = Play.start();
        mc.serverLevel.setBlock(BIN, Blocks.COMPOSTER.defaultBlockState().setValue(ComposterBlock.LEVEL, 8), 3);
        mc.serverPlayer.setPos(0.5, 64, 1.5);
        mc.useItemOn(BIN, InteractionHand.MAIN_HAND);
        var game = assertInstanceOf(CompostMinigameScreen.class, mc.screen);
        long start = mc.clock;
        CompostLogic.Pattern p = CompostLogic.pattern(Play.seed(game));
        for (int i = 0; i < p.times().length; i++) Play.tap(mc, start, p.times()[i], 49 + p.kinds()[i]); // keys 1-3
        Play.finish(mc, game);

        assertEquals(0, mc.serverLevel.getBlockState(BIN).getValue(ComposterBlock.LEVEL));
        // Expects exactly one drop, placed one block above the bin.
        assertEquals(List.of(new Level.Drop(BIN.above(), mc.serverLevel.drops.get(0).stack())), mc.serverLevel.drops);
        assertTrue(mc.serverLevel.drops.get(0).stack().is(Items.BONE_MEAL));
        assertEquals(4, mc.serverLevel.drops.get(0).stack().getCount());
        assertEquals("The composter gives 4 bone meal", Play.messages(mc));
    }

    @Test
    void farOrEmptiedComposterIsLeftAlone() throws Exception {
        Minecraft mc = Play.start();
        mc.serverLevel.setBlock(BIN, Blocks.COMPOSTER.defaultBlockState().setValue(ComposterBlock.LEVEL, 8), 3);
        mc.serverPlayer.setPos(0.5, 64, 12.5); // 9 blocks away
        PacketDistributor.sendToServer(new CompostResultPayload(1L, BIN, List.of()));
        mc.serverPlayer.setPos(0.5, 64, 1.5);
        // A second composter at level 7, one short of 8, also gets no result.
        mc.serverLevel.setBlock(BIN.above(), Blocks.COMPOSTER.defaultBlockState().setValue(ComposterBlock.LEVEL, 7), 3);
        PacketDistributor.sendToServer(new CompostResultPayload(1L, BIN.above(), List.of()));
        // The first bin is still at 8, untouched by both payloads.
        assertEquals(8, mc.serverLevel.getBlockState(BIN).getValue(ComposterBlock.LEVEL));
        assertTrue(mc.serverLevel.drops.isEmpty() && mc.messages.isEmpty());
    }

    @Test
    void compostRules() {
        for (long seed = 0; seed < 50; seed++) {
            CompostLogic.Pattern p = CompostLogic.pattern(seed);
            assertTrue(p.times().length >= 10 && p.times().length <= 13);
            assertEquals(CompostLogic.LEAD_IN_MS, p.times()[0]);
            // Beats must stay at least 650 ms apart.
            for (int i = 1; i < p.times().length; i++) assertTrue(p.times()[i] - p.times()[i - 1] >= 650);
            for (int k : p.kinds()) assertTrue(k >= 0 && k < 3);
        }
        var p = new CompostLogic.Pattern(new int[]{1000, 2000, 3000, 4000}, new int[]{0, 1, 2, 0}, new int[4]);
        // The nearest open beat in reach; none past 150 ms.
        assertEquals(1, CompostLogic.matchItem(p, new boolean[4], 1900));
        // With beat 1 taken, 2850 reaches beat 2 at exactly 150 ms, so the edge of the window is
        // inclusive.
        assertEquals(2, CompostLogic.matchItem(p, new boolean[]{false, true, false, false}, 2850));
        assertEquals(-1, CompostLogic.matchItem(p, new boolean[4], 2500));
        // A wrong key claims the beat without credit, so a second press finds no beat: a stray.
        assertEquals(0.25 - 0.03, CompostLogic.score(p, List.of(1000 * 4 + 1, 1060 * 4, 4000 * 4)), 1e-9);
        // The correct key 100 ms off beat 1 earns 0.6 of its quarter, so the total is 0.25 + 0.15.
        assertEquals(0.25 + 0.6 / 4, CompostLogic.score(p, List.of(1000 * 4, 2100 * 4 + 1)), 1e-9);
        // A press under 40 ms after the last is ignored; strays cost 0.03 each, at most 10.
        assertEquals(0.25, CompostLogic.score(p, List.of(1000 * 4, 1039 * 4 + 2)), 1e-9);
        List<Integer> strays = new java.util.ArrayList<>(List.of(1000 * 4, 2000 * 4 + 1, 3000 * 4 + 2, 4000 * 4));
        for (int i = 0; i < 15; i++) strays.add((5000 + 100 * i) * 4);
        // All four beats are hit for 1.0, and the 15 strays cost only 10 × 0.03, which leaves 0.7.
        assertEquals(0.7, CompostLogic.score(p, strays), 1e-9);
    }
}
