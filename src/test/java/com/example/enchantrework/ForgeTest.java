/*
 * Tests crafting-table forging. Taking a forgeable result opens the forge rhythm minigame. Hitting
 * every beat stamps the sword with quality, a server-rolled seed, lore and hidden attribute
 * bonuses, then returns to the crafting screen. ForgeLogic's scoring, rank bands and item kinds
 * are checked directly on the fixed five-beat chart BEATS.
 */
package com.example.enchantrework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import org.junit.jupiter.api.Test;

class ForgeTest {
    @Test
    void craftingTableForgesTheTakenSwordWhenTheBeatsAreHit() throws Exception {
        Minecraft mc = Play.start();
        CraftingMenu menu = new CraftingMenu();
        menu.getSlot(2).set(new ItemStack(Items.IRON_INGOT));
        menu.getSlot(5).set(new ItemStack(Items.IRON_INGOT));
        menu.getSlot(8).set(new ItemStack(Items.STICK));
        menu.getSlot(0).set(new ItemStack(Items.IRON_SWORD));
        CraftingScreen crafting = new CraftingScreen(menu, mc.player.getInventory(), Component.literal("Crafting"));
        mc.open(crafting);

        // forgeOnBeat returns the chart seed the client played, which is kept to show that the
        // stored seed differs.
        long chart = Play.forgeOnBeat(mc, crafting, 0);

        ItemStack sword = menu.getCarried();
        assertTrue(sword.is(Items.IRON_SWORD));
        var forged = sword.get(DataComponents.CUSTOM_DATA).copyTag().getCompound(ForgeLogic.TAG);
        assertEquals(100, forged.getInt("q"));
        assertNotEquals(chart, forged.getLong("seed")); // the server rolls the bonuses, not the client's chart seed
        var lore = ((MutableComponent) sword.get(DataComponents.LORE).lines().get(0));
        assertEquals("Legendary forging (100%)", lore.getString());
        assertEquals(0xFFAA00, lore.getStyle().color());
        var event = NeoForge.EVENT_BUS.post(new ItemAttributeModifierEvent(sword));
        // Posting the event gathers the sword's modifiers, and a perfect forge adds three, all for
        // the main hand.
        assertEquals(3, event.getModifiers().size());
        assertTrue(event.getModifiers().stream().allMatch(e -> e.slot() == EquipmentSlotGroup.MAINHAND));
        // The crafting grid, slots 1 to 9, must be used up.
        for (int i = 1; i <= 9; i++) assertFalse(menu.getSlot(i).hasItem());
        assertTrue(Play.messages(mc).contains("Hidden forge bonuses:"));
        assertEquals(crafting, mc.screen);
    }

    private static final int[] BEATS = {1800, 2400, 3000, 3600, 4200};

    @Test
    void scoringWindowsStraysAndDuplicates() {
        // Score holds the quality, then the counts of perfect, good and stray presses. In the next
        // case, 1860 is 60 off (perfect), 2339 is 61 off and 3130 is 130 off (good, 0.6 each),
        // 3731 is 131 off (a stray), and 4200 is exact: (2 + 1.2) / 5 - 0.04 = 0.60.
        assertEquals(new ForgeLogic.Score(1.0, 5, 0, 0), ForgeLogic.score(BEATS, List.of(1800, 2400, 3000, 3600, 4200)));
        // 60 ms off is perfect, 61 to 130 good, past 130 a stray.
        assertEquals(new ForgeLogic.Score((2 + 0.6 * 2) / 5 - 0.04, 2, 2, 1),
                ForgeLogic.score(BEATS, List.of(1860, 2339, 3130, 3731, 4200)));
        // Strays cost 0.04 each, at most 7 of them.
        var many = new java.util.ArrayList<>(List.of(1800, 2400, 3000, 3600, 4200));
        // Ten presses from 0 to 900 ms are all far from the first beat at 1800, yet only 7 × 0.04
        // = 0.28 is taken.
        for (int i = 0; i < 10; i++) many.add(100 * i);
        assertEquals(1.0 - 0.28, ForgeLogic.score(BEATS, many).quality(), 1e-9);
        // A press under 40 ms after the last one is the same press: neither a hit nor a stray.
        assertEquals(new ForgeLogic.Score(0.2, 1, 0, 0), ForgeLogic.score(BEATS, List.of(1800, 1839)));
        // At 40 ms the second press counts, finds no open beat nearby, and costs 0.04.
        assertEquals(new ForgeLogic.Score(0.2 - 0.04, 1, 0, 1), ForgeLogic.score(BEATS, List.of(1800, 1840)));
    }

    @Test
    void rankBands() {
        double[] q = {0.0, 0.19, 0.2, 0.49, 0.5, 0.79, 0.8, 0.94, 0.95, 1.0};
        int[] rank = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4};
        // Bands start at 0.2, 0.5, 0.8 and 0.95, and each pair of values checks one band's edge
        // and the value just below it.
        for (int i = 0; i < q.length; i++) assertEquals(rank[i], ForgeLogic.rank(q[i]), "q=" + q[i]);
    }

    @Test
    void forgeableItems() {
        assertEquals(ForgeLogic.Kind.WEAPON, ForgeLogic.kind(new ItemStack(Items.IRON_SWORD)));
        // An axe counts as a weapon, not a tool.
        assertEquals(ForgeLogic.Kind.WEAPON, ForgeLogic.kind(new ItemStack(Items.IRON_AXE)));
        assertEquals(ForgeLogic.Kind.TOOL, ForgeLogic.kind(new ItemStack(Items.IRON_PICKAXE)));
        assertEquals(ForgeLogic.Kind.ARMOR, ForgeLogic.kind(new ItemStack(Items.IRON_CHESTPLATE)));
        // Horse armor is not forgeable, nor is a stick or an empty stack.
        assertFalse(ForgeLogic.isForgeable(new ItemStack(Items.IRON_HORSE_ARMOR)));
        assertFalse(ForgeLogic.isForgeable(new ItemStack(Items.STICK)));
        assertFalse(ForgeLogic.isForgeable(ItemStack.EMPTY));
    }
}
