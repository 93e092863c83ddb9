/*
 * Tests the grindstone crank minigame and CrankLogic. The full run puts an enchanted sword in slot
 * 0 and its curse-only result in slot 2, and clicks the result. It then moves the mouse around a
 * circle, following a CrankLogic.Target seeded like the screen, one point per 50 ms tick. Finally
 * it checks the XP, the book of removed enchantments and the chat. crankRules checks per-sample
 * points, scoring with no samples, what scan merges and sums, and when a book is given.
 */
package com.example.enchantrework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.example.enchantrework.client.CrankMinigameScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.GrindstoneScreen;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import org.junit.jupiter.api.Test;

class GrindstoneTest {
    private static Registry<Enchantment> enchantments(Minecraft mc) {
        return mc.level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
    }

    /**
     * Arguments alternate holder, level; an odd count or other types fails with an exception.
     */
    private static ItemStack enchanted(ItemStack s, Object... holderLevels) {
        EnchantmentHelper.updateEnchantments(s, m -> {
            for (int i = 0; i < holderLevels.length; i += 2) {
                @SuppressWarnings("unchecked") Holder<Enchantment> h = (Holder<Enchantment>) holderLevels[i];
                m.set(h, (Integer) holderLevels[i + 1]);
            }
        });
        return s;
    }

    @Test
    void crankingInSyncGivesXpAndABook() throws Exception {
        Minecraft mc = Play.start();
        var reg = enchantments(mc);
        var sharpness = reg.getHolderOrThrow(Enchantments.SHARPNESS);
        var unbreaking = reg.getHolderOrThrow(Enchantments.UNBREAKING);
        var curse = reg.getHolderOrThrow(Enchantments.VANISHING_CURSE);
        GrindstoneMenu menu = new GrindstoneMenu();
        menu.getSlot(0).set(enchanted(new ItemStack(Items.DIAMOND_SWORD), sharpness, 3, unbreaking, 2, curse, 1));
        // The result keeps only the curse, as a grindstone does.
        menu.getSlot(2).set(enchanted(new ItemStack(Items.DIAMOND_SWORD), curse, 1));
        GrindstoneScreen screen = new GrindstoneScreen(menu, mc.player.getInventory(), Component.literal("Repair"));
        mc.open(screen);
        Play.clickSlot(mc, screen, 2);
        var game = assertInstanceOf(CrankMinigameScreen.class, mc.screen);
        CrankLogic.Target target = new CrankLogic.Target(Play.seed(game));
        mc.runFor(1500);
        for (int k = 0; k < CrankLogic.STEPS; k++) {
            // advance gives a fraction of a turn, turned into an angle on a circle of radius 78
            // around (width / 2, 0.46 of height).
            double a = target.advance() * 2 * Math.PI;
            mc.moveMouse(game.width / 2 + Math.cos(a) * 78, (int) (game.height * 0.46f) + Math.sin(a) * 78);
            mc.runFor(50);
        }
        Play.finish(mc, game);

        assertTrue(menu.getCarried().is(Items.DIAMOND_SWORD));
        // The input is consumed once the result is taken.
        assertFalse(menu.getSlot(0).hasItem());
        // (1 + 2 * 11) + (5 + 8) = 36 in costs: 18 base XP, 1.5x at full quality.
        assertEquals(27, mc.serverPlayer.totalExperience);
        // The book lands in the server player's first inventory slot.
        ItemStack book = mc.serverPlayer.getInventory().getItem(0);
        assertTrue(book.is(Items.ENCHANTED_BOOK));
        ItemEnchantments stored = book.get(DataComponents.STORED_ENCHANTMENTS);
        assertEquals(3, stored.getLevel(sharpness));
        assertEquals(2, stored.getLevel(unbreaking));
        // The curse stays on the sword, so the book leaves it out.
        assertEquals(0, stored.getLevel(curse));
        assertEquals("Grinding bonus: +27 XP\nThe removed enchantments were bound into a book!", Play.messages(mc));
    }

    @Test
    void crankRules() throws Exception {
        Minecraft mc = Play.start();
        var reg = enchantments(mc);
        var sharpness = reg.getHolderOrThrow(Enchantments.SHARPNESS);
        var mending = reg.getHolderOrThrow(Enchantments.MENDING);
        var binding = reg.getHolderOrThrow(Enchantments.BINDING_CURSE);
        // Within 0.09 of a turn full points, within 0.2 half, across the 0/1 seam too; no sample scores 0.
        assertEquals(1f, CrankLogic.stepPoints(0.98f, 5));
        assertEquals(0.5f, CrankLogic.stepPoints(0.5f, 128 + 40));
        assertEquals(0f, CrankLogic.stepPoints(0.5f, 128 + 60));
        assertEquals(0f, CrankLogic.stepPoints(0.5f, 256));
        // No samples score 0.0 rather than failing.
        assertEquals(0.0, CrankLogic.score(5L, List.of()));

        // Curses count for nothing; of two inputs the highest level is kept, and every cost is summed.
        var r = CrankLogic.scan(enchanted(new ItemStack(Items.DIAMOND_SWORD), sharpness, 2, binding, 1),
                enchanted(new ItemStack(Items.ENCHANTED_BOOK), sharpness, 4, mending, 1));
        assertEquals(2, r.enchants().entrySet().size());
        assertEquals(4, r.enchants().getLevel(sharpness));
        // 12 and 34 are sharpness 2 and 4 at 1 plus 11 per extra level, and 25 is mending; binding
        // adds nothing.
        assertEquals(12 + 34 + 25, r.sum());
        assertEquals(36, r.baseXp()); // 35.5 rounded up
        assertTrue(r.fromBook());
        // With a book among the inputs, no book is given even at quality 1.0.
        assertFalse(CrankLogic.givesBook(r, 1.0));
        var sword = CrankLogic.scan(enchanted(new ItemStack(Items.DIAMOND_SWORD), sharpness, 1), ItemStack.EMPTY);
        // A sword alone gives a book at quality 0.8, but not at 0.79.
        assertTrue(CrankLogic.givesBook(sword, 0.8));
        assertFalse(CrankLogic.givesBook(sword, 0.79));
        assertEquals(0, CrankLogic.scan(enchanted(new ItemStack(Items.DIAMOND_SWORD), binding, 1), ItemStack.EMPTY).sum());
    }
}
