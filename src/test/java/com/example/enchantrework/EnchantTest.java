/*
 * Tests the enchanting typing minigame. Choosing a table option with enough lapis opens a screen
 * where the player types a rune phrase. A perfect phrase enchants at the enchantment's maximum
 * level rather than the offered one. MinigameLogic's quality, time and level rules are also
 * checked directly.
 */
package com.example.enchantrework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.enchantrework.client.TypingMinigameScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import org.junit.jupiter.api.Test;

class EnchantTest {
    @Test
    void typingTheRunePhraseEnchantsAtTheMaximumLevel() throws Exception {
        Minecraft mc = Play.start();
        var enchantments = mc.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        var sharpness = enchantments.getHolderOrThrow(Enchantments.SHARPNESS);
        EnchantmentMenu menu = new EnchantmentMenu(4242);
        menu.getSlot(0).set(new ItemStack(Items.DIAMOND_SWORD));
        menu.getSlot(1).set(new ItemStack(Items.LAPIS_LAZULI, 2));
        // Sets option 3 to cost 30 and to show Sharpness at level 3.
        menu.costs[2] = 30;
        menu.enchantClue[2] = enchantments.getId(sharpness.value());
        menu.levelClue[2] = 3;
        mc.serverPlayer.experienceLevel = 30;
        EnchantmentScreen table = new EnchantmentScreen(menu, mc.player.getInventory(), Component.literal("Enchant"));
        mc.open(table);
        mc.tick();
        // Option rows start 14 px below the GUI top and sit 19 px apart, so 19 * 2 picks the third
        // row and 5 more lands inside it.
        int x = table.getGuiLeft() + 70, y = table.getGuiTop() + 14 + 19 * 2 + 5;

        mc.click(x, y, 0); // option 3 needs 3 lapis: vanilla keeps the click
        assertSame(table, mc.screen);

        menu.getSlot(1).set(new ItemStack(Items.LAPIS_LAZULI, 3));
        mc.click(x, y, 0);
        var game = assertInstanceOf(TypingMinigameScreen.class, mc.screen);
        // The phrase is typed in upper case, which is not counted as a mistake.
        mc.type(MinigameLogic.phraseFor(menu, mc.level.registryAccess(), 2).toUpperCase());
        Play.finish(mc, game);

        ItemStack sword = menu.getSlot(0).getItem();
        // Sharpness 5 is above the offered 3. All 3 lapis are used, and only 3 of the 30 levels
        // are spent.
        assertEquals(5, EnchantmentHelper.getEnchantmentsForCrafting(sword).getLevel(sharpness));
        assertTrue(menu.getSlot(1).getItem().isEmpty());
        assertEquals(27, mc.serverPlayer.experienceLevel);
        assertTrue(Play.messages(mc).contains("Enchanting precision: 100%"));
    }

    @Test
    void qualityLevelsAndTimeFloor() {
        String phrase = "Acies lux umbra"; // 15 characters
        double par = MinigameLogic.parMs(15, 0), limit = MinigameLogic.limitMs(15, 0);
        // Case is no mistake; up to par the speed is full, at the limit half the quality is left.
        assertEquals(1.0, MinigameLogic.quality(phrase, "ACIES LUX UMBRA", (long) par, 0), 1e-9);
        assertEquals(0.75, MinigameLogic.quality(phrase, phrase, (long) ((par + limit) / 2), 0), 1e-3);
        // Well past the limit, the speed part bottoms out and quality stays at 0.5.
        assertEquals(0.5, MinigameLogic.quality(phrase, phrase, (long) limit + 1000, 0), 1e-9);
        // Accuracy is squared; missing characters count as mistakes.
        assertEquals(0.25 * 0.25, MinigameLogic.quality("abcd", "aXXX", 0, 0), 1e-9);
        // Two of four characters right gives an accuracy of 0.5, which squares to 0.25.
        assertEquals(0.25, MinigameLogic.quality("abcd", "ab", 0, 0), 1e-9);
        // The server's floor (12.5 characters a second) never reaches par, so it only stops macros.
        assertEquals(1200, MinigameLogic.minPlausibleMs(15));
        for (int slot = 0; slot < 3; slot++) assertTrue(MinigameLogic.minPlausibleMs(40) < MinigameLogic.parMs(40, slot));
        // Levels: proportional, rounded up, between 1 and the maximum.
        assertEquals(1, MinigameLogic.levelFor(0.0, 5));
        // 0.5 × 5 = 2.5, which rounds up to 3.
        assertEquals(3, MinigameLogic.levelFor(0.5, 5));
        assertEquals(5, MinigameLogic.levelFor(1.0, 5));
        assertEquals(1, MinigameLogic.levelFor(1.0, 1));
    }
}
