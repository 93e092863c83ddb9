/*
 * Tests the balance minigame behind furnace-type output slots. The full run clicks 8 iron ingots
 * in a furnace's output slot, then steers the minigame that opens by stepping its own
 * BalanceLogic.Sim from the screen's seed in lockstep and pressing keys from that copy's
 * look-ahead. Beef in a plain furnace must keep the vanilla click, and the last test checks
 * BalanceLogic's parts directly.
 */
package com.example.enchantrework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.example.enchantrework.client.BalanceMinigameScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.FurnaceScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.BlastFurnaceMenu;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.inventory.SmokerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class FurnaceTest {
    /**
     * Key codes held for input state 1 (left) and 2 (right).
     */
    private static final int LEFT = 263, RIGHT = 262;

    @Test
    void keepingTheCoalsCentredGivesExtraIngots() throws Exception {
        Minecraft mc = Play.start();
        FurnaceMenu menu = new FurnaceMenu();
        menu.getSlot(2).set(new ItemStack(Items.IRON_INGOT, 8));
        FurnaceScreen screen = new FurnaceScreen(menu, mc.player.getInventory(), Component.literal("Furnace"));
        mc.open(screen);
        Play.clickSlot(mc, screen, 2);
        var game = assertInstanceOf(BalanceMinigameScreen.class, mc.screen);
        // true selects the furnace variant, as in the last test; the shared seed makes this copy
        // start where the screen's marker does.
        BalanceLogic.Sim sim = new BalanceLogic.Sim(Play.seed(game), true);
        mc.runFor(1500); // the countdown
        int last = 0;
        for (int k = 0; k < BalanceLogic.STEPS; k++) {
            int state = last = Play.balanceInput(sim, k, last); // a step each 20 ms
            // At most one key is held per step; state 0 releases both.
            if (state == 1) mc.press(LEFT); else mc.release(LEFT);
            if (state == 2) mc.press(RIGHT); else mc.release(RIGHT);
            // Stepping the copy with the same state keeps its p and v predicting the screen's
            // marker.
            sim.step(state);
            mc.runFor(20);
        }
        Play.finish(mc, game);

        // The bonus is what is carried beyond the 8 placed in slot 2; half of 8 is 4, so accepting
        // 3 or 4 lets a near-full run pass.
        int extra = menu.getCarried().getCount() - 8;
        assertTrue(menu.getCarried().is(Items.IRON_INGOT));
        assertTrue(extra >= 3 && extra <= 4, "extra " + extra); // up to half the stack, by quality
        assertEquals("Well tended! +" + extra + " extra", Play.messages(mc));
    }

    @Test
    void foodInAPlainFurnaceStaysVanilla() throws Exception {
        Minecraft mc = Play.start();
        FurnaceMenu menu = new FurnaceMenu();
        menu.getSlot(2).set(new ItemStack(Items.COOKED_BEEF, 8));
        FurnaceScreen screen = new FurnaceScreen(menu, mc.player.getInventory(), Component.literal("Furnace"));
        mc.open(screen);
        Play.clickSlot(mc, screen, 2);
        // mode is -1 here, so no minigame opens and all 8 beef are taken the vanilla way.
        assertSame(screen, mc.screen);
        assertEquals(8, menu.getCarried().getCount());
    }

    @Test
    void modesTraceAndRounding() {
        ItemStack beef = new ItemStack(Items.COOKED_BEEF), iron = new ItemStack(Items.IRON_INGOT);
        // mode gives 0 for smoker food, 1 for ingots in a furnace or blast furnace, and -1
        // otherwise, an empty stack included.
        assertEquals(0, BalanceLogic.mode(new SmokerMenu(), beef));
        assertEquals(-1, BalanceLogic.mode(new FurnaceMenu(), beef));
        assertEquals(1, BalanceLogic.mode(new FurnaceMenu(), iron));
        assertEquals(1, BalanceLogic.mode(new BlastFurnaceMenu(), iron));
        assertEquals(-1, BalanceLogic.mode(new SmokerMenu(), ItemStack.EMPTY));

        // The trace is sorted before the replay; events out of range are dropped.
        List<Integer> trace = List.of(300 << 2 | 1, 100 << 2 | 2, 200 << 2);
        // Entries pack a position above two input bits: 300 << 2 | 1 is 1201, position 300 with
        // input 1.
        double q = BalanceLogic.score(7L, trace, false);
        assertEquals(q, BalanceLogic.score(7L, List.of(100 << 2 | 2, 200 << 2, 300 << 2 | 1), false));
        // Appending -5 and 600 << 2 | 1 leaves the score unchanged, so both are dropped.
        assertEquals(q, BalanceLogic.score(7L, List.of(100 << 2 | 2, 200 << 2, 300 << 2 | 1, -5, 600 << 2 | 1), false));

        // Smoker: a point a step in the perfect zone. Furnace: the heat, which builds up there.
        BalanceLogic.Sim smoker = new BalanceLogic.Sim(1L, false), furnace = new BalanceLogic.Sim(1L, true);
        smoker.p = furnace.p = 0.5f;
        smoker.step(0);
        furnace.step(0);
        assertEquals(1f, smoker.pts);
        assertEquals(0.516f, furnace.pts, 1e-6);
        furnace.p = 0.9f;
        furnace.step(0);
        assertEquals(0.51f, furnace.heat, 1e-6);

        RandomSource rnd = RandomSource.create(3L);
        // A whole number never rounds; 2.5 must give both 2 and 3, and nothing else, over 200
        // seeded rolls.
        assertEquals(2, BalanceLogic.roundedRandom(2.0, rnd));
        List<Integer> rolls = new ArrayList<>();
        for (int i = 0; i < 200; i++) rolls.add(BalanceLogic.roundedRandom(2.5, rnd));
        assertTrue(rolls.contains(2) && rolls.contains(3) && rolls.stream().allMatch(r -> r == 2 || r == 3));
    }
}
