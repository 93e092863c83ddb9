/*
 * Tests the loom's colour-memory minigame. The full run watches the sequence, replays
 * LoomLogic.sequence from the screen's seed as key presses, and checks the extra banner and the
 * returned dye. The second test checks how LoomLogic.score counts errors.
 */
package com.example.enchantrework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.example.enchantrework.client.LoomMinigameScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.LoomScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.LoomMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class LoomTest {
    @Test
    void repeatingThePatternGivesABannerAndADyeBack() throws Exception {
        Minecraft mc = Play.start();
        LoomMenu menu = new LoomMenu();
        menu.getSlot(0).set(new ItemStack(Items.WHITE_BANNER));
        menu.getSlot(1).set(new ItemStack(Items.RED_DYE, 2));
        // Banner and 2 red dye go in as inputs, with the patterned banner as the result in slot 3.
        menu.getSlot(3).set(new ItemStack(Items.WHITE_BANNER));
        LoomScreen screen = new LoomScreen(menu, mc.player.getInventory(), Component.literal("Loom"));
        mc.open(screen);
        Play.clickSlot(mc, screen, 3);
        var game = assertInstanceOf(LoomMinigameScreen.class, mc.screen);
        int[] seq = LoomLogic.sequence(Play.seed(game));
        mc.runFor(1200 + seq.length * 450 + 300); // watch the sequence
        for (int color : seq) {
            mc.press(49 + color); // keys 1-4
            mc.runFor(100);
        }
        Play.finish(mc, game);

        // The result plus one bonus banner; slot 1 keeps one dye and the returned one goes to the
        // inventory.
        assertEquals(2, menu.getCarried().getCount());
        assertFalse(menu.getSlot(0).hasItem());
        assertEquals(1, menu.getSlot(1).getItem().getCount());
        assertTrue(mc.serverPlayer.getInventory().getItem(0).is(Items.RED_DYE));
        assertEquals("Weave: 100% (bonus item: 1, dye back: 1)", Play.messages(mc));
    }

    @Test
    void missingPressesCountAsErrors() {
        long seed = 10L; // an even seed: five colours
        int[] seq = LoomLogic.sequence(seed);
        assertEquals(5, seq.length);
        // Three of five right and two missing: 3 / 5 = 0.6.
        assertEquals(0.6, LoomLogic.score(seed, List.of(seq[0], seq[1], seq[2])), 1e-9);
        // One wrong colour of five: 4 / 5 = 0.8.
        assertEquals(0.8, LoomLogic.score(seed, List.of(seq[0], (seq[1] + 1) % 4, seq[2], seq[3], seq[4])), 1e-9);
    }
}
