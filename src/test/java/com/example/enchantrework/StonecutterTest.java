/*
 * Tests the stonecutter's timing minigame. The full run taps key 32 as the blade crosses each
 * round's line, computed from CutLogic.plan with the screen's seed. It expects the yield doubled
 * along with some gravel or sand. The second test checks CutLogic.score's rules on which presses
 * count.
 */
package com.example.enchantrework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.List;

import com.example.enchantrework.client.CutMinigameScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.StonecutterScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class StonecutterTest {
    /**
     * Sums stack counts across every slot, so split stacks are all counted.
     */
    private static int count(Inventory inv, Item item) {
        int n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) if (inv.getItem(i).is(item)) n += inv.getItem(i).getCount();
        return n;
    }

    @Test
    void cuttingOnTheLineDoublesTheYield() throws Exception {
        Minecraft mc = Play.start();
        StonecutterMenu menu = new StonecutterMenu();
        menu.getSlot(0).set(new ItemStack(Items.STONE, 4));
        menu.getSlot(1).set(new ItemStack(Items.STONE_BRICKS));
        StonecutterScreen screen = new StonecutterScreen(menu, mc.player.getInventory(), Component.literal("Stonecutter"));
        mc.open(screen);
        Play.clickSlot(mc, screen, 1);
        var game = assertInstanceOf(CutMinigameScreen.class, mc.screen);
        CutLogic.Plan plan = CutLogic.plan(Play.seed(game));
        // Rounds start after the 1500 ms countdown and are 2200 ms apart.
        long start = mc.clock + 1500;
        for (int i = 0; i < CutLogic.CUTS; i++) // the blade rises through the line at line/2 of its period
            Play.tap(mc, start, i * 2200L + Math.round(plan.lines()[i] / 2 * plan.periods()[i]), 32);
        Play.finish(mc, game);

        Inventory inv = mc.serverPlayer.getInventory();
        // 4 stone are cut into 4 bricks, plus 4 extra.
        assertEquals(8, count(inv, Items.STONE_BRICKS));
        assertFalse(menu.getSlot(0).hasItem());
        int dust = count(inv, Items.GRAVEL) + count(inv, Items.SAND);
        // The dust count varies, so the expected message is built from it.
        assertEquals("Cut 4, +4 extra, " + dust + " gravel/sand", Play.messages(mc));
    }

    @Test
    void onlyTheEarliestPressOfARoundInItsWindowCounts() {
        long seed = 77L;
        CutLogic.Plan plan = CutLogic.plan(seed);
        int[] hit = new int[2]; // the blade rises through the line at line/2 of its period
        for (int i = 0; i < 2; i++) hit[i] = Math.round(plan.lines()[i] / 2 * plan.periods()[i]);
        // One perfect round alone scores 0.2, one round's share. In the trace, entries add 4096
        // per round to a ms offset, so 4096 * 5 lies past the last round.
        assertEquals(0.2, CutLogic.score(seed, List.of(hit[0])), 1e-6);
        // At offset 0 the blade is at 0, far from the line: that earlier press is the one that counts.
        assertEquals(0.0, CutLogic.score(seed, List.of(hit[0], 0)), 1e-6);
        // Presses past a round's window, or past the last round, are ignored.
        assertEquals(0.2, CutLogic.score(seed, List.of(4096 + CutLogic.WINDOW_MS, 4096 + hit[1], 4096 * 5)), 1e-6);
    }
}
