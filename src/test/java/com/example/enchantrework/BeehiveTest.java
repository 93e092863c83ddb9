/*
 * Tests the beehive harvest minigame against the BeeLogic simulation. A local Sim built from the
 * screen's seed predicts the state, so the test can steer its input the way the screen sees it;
 * the pure rule checks drive a Sim directly. The server-side cases send a BeeResultPayload to
 * cover reach and the failed, vanilla-style harvest.
 */
package com.example.enchantrework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.example.enchantrework.client.BeeMinigameScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class BeehiveTest {
    static final BlockPos HIVE = new BlockPos(2, 64, 0);

    /**
     * Places a beehive at honey level 5 with its block entity, stands the server player within
     * reach, and puts the held item in slot 0, the slot the main-hand checks read.
     */
    static Minecraft hive(ItemStack held) throws Exception {
        Minecraft mc = Play.start();
        mc.serverLevel.setBlock(HIVE, Blocks.BEEHIVE.defaultBlockState().setValue(BeehiveBlock.HONEY_LEVEL, 5), 3);
        mc.serverLevel.setBlockEntity(new BeehiveBlockEntity(HIVE, 3));
        mc.serverPlayer.setPos(2.5, 64, 2.5);
        mc.serverPlayer.getInventory().setItem(0, held);
        return mc;
    }

    /**
     * Adds up every honeycomb stack dropped in the level, however many stacks there are.
     */
    static int combs(Level level) {
        return level.drops.stream().filter(d -> d.stack().is(Items.HONEYCOMB)).mapToInt(d -> d.stack().getCount()).sum();
    }

    @Test
    void aCalmHarvestWithShearsGivesTwoMoreCombs() throws Exception {
        Minecraft mc = hive(new ItemStack(Items.SHEARS));
        mc.useItemOn(HIVE, InteractionHand.MAIN_HAND);
        var game = assertInstanceOf(BeeMinigameScreen.class, mc.screen);
        assertEquals(0, combs(mc.serverLevel)); // the vanilla harvest did not run
        BeeLogic.Sim sim = new BeeLogic.Sim(Play.seed(game));
        mc.runFor(1500);
        boolean hold = false;
        while (!sim.done && !sim.failed) {
            // Hold from the bottom of the green zone to its top, then let go (few switches: the trace keeps 200).
            if (sim.s < 0.45f) hold = true;
            if (sim.s > 0.55f) hold = false;
            if (hold) mc.press(32); else mc.release(32);
            sim.step(hold ? 1 : 0);
            // Each simulated step is paired with 20 ms of game time, which keeps the Sim in step
            // with the screen.
            mc.runFor(20);
        }
        Play.finish(mc, game);

        assertEquals(BeeLogic.Outcome.PERFECT, BeeLogic.outcome(sim));
        // Five combs is two more than the three that the sneaking, vanilla harvest drops from the
        // same hive.
        assertEquals(5, combs(mc.serverLevel));
        assertEquals(0, mc.serverLevel.getBlockState(HIVE).getValue(BeehiveBlock.HONEY_LEVEL));
        assertEquals("Perfect harvest! The bees stayed calm.", Play.messages(mc));
    }

    @Test
    void sneakingWithShearsStaysVanilla() throws Exception {
        Minecraft mc = hive(new ItemStack(Items.SHEARS));
        // Both the server and client player sneak, so neither side starts the minigame.
        mc.serverPlayer.setShiftKeyDown(true);
        mc.player.setShiftKeyDown(true);
        mc.useItemOn(HIVE, InteractionHand.MAIN_HAND);
        assertNull(mc.screen);
        assertEquals(3, combs(mc.serverLevel));
    }

    @Test
    void angryBeesLeaveAfterTheVanillaHarvestAndFarHivesAreIgnored() throws Exception {
        Minecraft mc = hive(new ItemStack(Items.GLASS_BOTTLE, 2));
        List<Integer> holdAlways = List.of(1);
        mc.serverPlayer.setPos(2.5, 64, 9.5); // 9 blocks away: out of reach
        PacketDistributor.sendToServer(new BeeResultPayload(1L, HIVE, false, holdAlways));
        assertEquals(5, mc.serverLevel.getBlockState(HIVE).getValue(BeehiveBlock.HONEY_LEVEL));
        mc.serverPlayer.setPos(2.5, 64, 2.5);

        PacketDistributor.sendToServer(new BeeResultPayload(1L, HIVE, false, holdAlways));
        // Even a failed run harvests: one of the two bottles is used, and a honey bottle goes into
        // slot 1.
        assertEquals(1, mc.serverPlayer.getMainHandItem().getCount());
        assertTrue(mc.serverPlayer.getInventory().getItem(1).is(Items.HONEY_BOTTLE));
        assertEquals(3, mc.serverLevel.releasedBees);
        assertEquals("The bees are furious and swarm out of the hive!", Play.messages(mc));
    }

    @Test
    void beeRules() {
        // Holding on every step must fail before the run's STEPS end.
        BeeLogic.Sim held = new BeeLogic.Sim(3L);
        while (!held.failed && held.k < BeeLogic.STEPS) held.step(1);
        assertTrue(held.failed);
        assertEquals(BeeLogic.Outcome.FAIL, BeeLogic.replay(3L, List.of(1)));

        BeeLogic.Sim calm = new BeeLogic.Sim(3L);
        calm.done = true;
        // The calm threshold sits at 0.2: a peak of 0.19 is perfect and 0.2 is not.
        calm.peak = 0.19f;
        assertEquals(BeeLogic.Outcome.PERFECT, BeeLogic.outcome(calm));
        calm.peak = 0.2f;
        assertEquals(BeeLogic.Outcome.NORMAL, BeeLogic.outcome(calm));
        calm.step(1); // a finished run ignores input
        assertEquals(0, calm.k);

        BeeLogic.Sim smoke = new BeeLogic.Sim(3L);
        smoke.irr = 0.5f;
        // Smoke (input 2) lowers irr by 0.18, from 0.5 to 0.32, and a cooldown then blocks the
        // next smoke.
        smoke.step(2);
        assertEquals(0.32f, smoke.irr, 1e-6);
        smoke.step(2); // still cooling down
        assertEquals(0.32f, smoke.irr, 1e-6);
        for (int i = 0; i < 98; i++) smoke.step(0);
        // After 98 idle steps the smoke works again, and the expected 0.14 is 0.32 minus another
        // 0.18.
        smoke.step(2);
        assertEquals(0.14f, smoke.irr, 1e-6);
    }
}
