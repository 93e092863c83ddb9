/*
 * Tests the forge minigame on the netherite smithing upgrade. A real upgrade, opened through its
 * result slot and played on every beat, is forged with three bonuses. A result that is no upgrade
 * keeps the vanilla click. A bonus applied directly to a chestplate shows up through
 * ItemAttributeModifierEvent.
 */
package com.example.enchantrework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.SmithingScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import org.junit.jupiter.api.Test;

class SmithingTest {
    /**
     * Template, base and netherite ingot fill slots 0-2, and the result goes in slot 3.
     */
    private static SmithingMenu menu(ItemStack base, ItemStack result) {
        SmithingMenu menu = new SmithingMenu();
        menu.getSlot(0).set(new ItemStack(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE));
        menu.getSlot(1).set(base);
        menu.getSlot(2).set(new ItemStack(Items.NETHERITE_INGOT));
        menu.getSlot(3).set(result);
        return menu;
    }

    @Test
    void netheriteUpgradeIsForged() throws Exception {
        Minecraft mc = Play.start();
        SmithingMenu menu = menu(new ItemStack(Items.DIAMOND_SWORD), new ItemStack(Items.NETHERITE_SWORD));
        SmithingScreen screen = new SmithingScreen(menu, mc.player.getInventory(), Component.literal("Smithing"));
        mc.open(screen);
        Play.forgeOnBeat(mc, screen, 3);

        assertTrue(menu.getCarried().is(Items.NETHERITE_SWORD));
        // ForgeLogic.bonuses reads three bonuses from the stack after an all-beats run.
        assertEquals(3, ForgeLogic.bonuses(menu.getCarried()).size());
        for (int i = 0; i < 3; i++) assertFalse(menu.getSlot(i).hasItem());
    }

    @Test
    void resultThatIsNoNetheriteUpgradeStaysVanilla() throws Exception {
        Minecraft mc = Play.start();
        // The base is already a netherite sword, so the result is no upgrade.
        SmithingMenu menu = menu(new ItemStack(Items.NETHERITE_SWORD), new ItemStack(Items.NETHERITE_SWORD));
        SmithingScreen screen = new SmithingScreen(menu, mc.player.getInventory(), Component.literal("Smithing"));
        mc.open(screen);
        Play.clickSlot(mc, screen, 3);
        assertSame(screen, mc.screen);
        // The taken result carries no custom data component.
        assertNull(menu.getCarried().get(DataComponents.CUSTOM_DATA));
    }

    @Test
    void forgedArmourGetsItsBonusesInItsOwnSlotGroup() throws Exception {
        Play.start();
        ItemStack chest = new ItemStack(Items.IRON_CHESTPLATE);
        // Applies the bonus directly with seed 99 and quality 0.6, skipping the minigame.
        ForgeLogic.applyBonus(chest, 99L, 0.6);
        var event = NeoForge.EVENT_BUS.post(new ItemAttributeModifierEvent(chest));
        // The chestplate gets two modifiers, all in the CHEST group with ids ending in _chest.
        assertEquals(2, event.getModifiers().size());
        assertTrue(event.getModifiers().stream().allMatch(e -> e.slot() == EquipmentSlotGroup.CHEST
                && e.modifier().id().getPath().endsWith("_chest")));
        // A sword with no bonus gets no modifiers added.
        assertTrue(NeoForge.EVENT_BUS.post(new ItemAttributeModifierEvent(new ItemStack(Items.IRON_SWORD))).getModifiers().isEmpty());
    }
}
