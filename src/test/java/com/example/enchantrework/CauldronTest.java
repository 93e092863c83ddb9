/*
 * Tests the cauldron stirring minigame. The player holds heat in its band with A and D while
 * circling the mouse, and the result lengthens a potion. It also uses a cauldron level unless the
 * brew scores at least 0.9. A BalanceLogic Sim built from the screen's seed mirrors the heat side,
 * and stirScore is checked on its own with lists of angle samples.
 */
package com.example.enchantrework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import com.example.enchantrework.client.CauldronMinigameScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class CauldronTest {
    static final BlockPos POT = new BlockPos(-2, 64, 0);

    /**
     * Fills a water cauldron to the given level, stands the player next to it, and puts a
     * swiftness potion in inventory slot 36, which the checks read back.
     */
    static Minecraft cauldron(int fill) throws Exception {
        Minecraft mc = Play.start();
        mc.serverLevel.setBlock(POT, Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, fill), 3);
        mc.serverPlayer.setPos(-1.5, 64, 1.5);
        mc.serverPlayer.getInventory().setItem(36, BrewingTest.potion(Potions.SWIFTNESS));
        return mc;
    }

    private static int boostedDuration(ItemStack potion) {
        List<MobEffectInstance> effects = new ArrayList<>();
        potion.get(DataComponents.POTION_CONTENTS).getAllEffects().forEach(effects::add);
        // Returns 0 when there is no second effect to read.
        return effects.size() < 2 ? 0 : effects.get(1).getDuration();
    }

    @Test
    void stirringAndHoldingTheHeatBoostsThePotion() throws Exception {
        Minecraft mc = cauldron(3);
        mc.useItemOn(POT, InteractionHand.OFF_HAND);
        var game = assertInstanceOf(CauldronMinigameScreen.class, mc.screen);
        BalanceLogic.Sim heat = new BalanceLogic.Sim(Play.seed(game), false);
        int cx = game.width / 2, cy = (int) (game.height * 0.46f), last = 0;
        mc.runFor(1500);
        for (int k = 0; k < BalanceLogic.STEPS; k++) {
            int state = last = Play.balanceInput(heat, k, last);
            if (state == 1) mc.press(65); else mc.release(65); // A
            if (state == 2) mc.press(68); else mc.release(68); // D
            heat.step(state);
            for (int half = 1; half <= 2; half++) { // stir 13/256 of a turn each 50 ms
                // Gives the angle at time k * 20 + half * 10 ms, turning 13/256 of a circle per 50
                // ms, on a 60-pixel circle around the stir centre.
                double a = (k * 20 + half * 10) / 50.0 * 13 / 256 * 2 * Math.PI;
                mc.moveMouse(cx + Math.cos(a) * 60, cy + Math.sin(a) * 60);
                mc.runFor(10);
            }
        }
        Play.finish(mc, game);

        double q = 0.5 * Math.min(1, heat.pts / BalanceLogic.STEPS) + 0.5; // every stir in the band
        int pct = (int) Math.round(q * 100);
        // With full heat points, q is 1.0: the potion gets 7200 ticks, the message shows 100% and
        // one perfect, and the cauldron stays at 3.
        assertEquals(Math.round(3600 * (1 + q)), boostedDuration(mc.serverPlayer.getInventory().getItem(36)));
        assertEquals(q >= 0.9 ? 3 : 2, mc.serverLevel.getBlockState(POT).getValue(LayeredCauldronBlock.LEVEL));
        assertEquals("Brew stirred: +" + pct + "% duration (perfect: " + (q >= 0.9 ? 1 : 0) + ")", Play.messages(mc));
    }

    @Test
    void aPoorBrewBoostsNothingAndTheLastLevelEmptiesTheCauldron() throws Exception {
        Minecraft mc = cauldron(1);
        // A held-heat input with no stir samples scores 0, yet it still spends the cauldron's last
        // level, and the block turns back into an empty cauldron.
        PacketDistributor.sendToServer(new CauldronResultPayload(5L, POT, true, List.of(1), List.of()));
        assertEquals(0, boostedDuration(mc.serverPlayer.getInventory().getItem(36)));
        BlockState after = mc.serverLevel.getBlockState(POT);
        assertSame(Blocks.CAULDRON, after.getBlock());
        assertEquals("Brew stirred: +0% duration (perfect: 0)", Play.messages(mc));
    }

    @Test
    void stirScoreWrapsAroundAndSkipsMissingSamples() {
        List<Integer> round = new ArrayList<>();
        for (int k = 0; k < CauldronLogic.STIR_STEPS; k++) round.add((250 + 10 * k) % 256);
        // Steps of 10 still count when they wrap from 250 past 255 to 4, and the intervals are
        // scored against a fixed 239.
        assertEquals(1.0, CauldronLogic.stirScore(round), 1e-9);
        round.set(100, 256);
        // A 256 sample is skipped along with its two intervals, which leaves 237 of 239.
        assertEquals(237 / 239.0, CauldronLogic.stirScore(round), 1e-9);
        assertEquals(0.0, CauldronLogic.stirScore(List.of(0, 5, 27, 27)), 1e-9); // 5 too slow, 22 too fast
        // A step of 6 counts while 5 does not, and the score is still divided by 239.
        assertEquals(1 / 239.0, CauldronLogic.stirScore(List.of(0, 6)), 1e-9);
    }
}
