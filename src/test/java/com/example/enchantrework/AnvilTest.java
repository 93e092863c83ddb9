/*
 * Tests the anvil rhythm minigame. A perfect run through the client screen takes the repaired
 * pickaxe and refunds half the level cost and some material. A cost under 2, a creative player and
 * a damageable right input each change what happens. The server-side cases skip the screen and
 * send an AnvilResultPayload straight to the server, with the values of ForgeLogic.pattern(1L) as
 * the presses.
 */
package com.example.enchantrework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class AnvilTest {
    /**
     * Builds a fresh anvil on each call and makes it the server player's open menu, so a payload
     * sent afterwards acts on it. It also resets the player to 10 levels, which is why every case
     * counts its levels from 10. The output slot 2 is preset to a pickaxe, and 3 right-hand items
     * are marked as used by the repair.
     */
    private static AnvilMenu repair(Minecraft mc, ItemStack right, int cost) {
        AnvilMenu menu = new AnvilMenu();
        ItemStack damaged = new ItemStack(Items.IRON_PICKAXE);
        damaged.set(DataComponents.DAMAGE, 200);
        menu.getSlot(0).set(damaged);
        menu.getSlot(1).set(right);
        menu.getSlot(2).set(new ItemStack(Items.IRON_PICKAXE));
        menu.setMaximumCost(cost);
        menu.repairItemCountCost = 3;
        mc.serverPlayer.experienceLevel = 10;
        mc.serverPlayer.containerMenu = menu;
        return menu;
    }

    private static int ironInInventory(Minecraft mc) {
        int n = 0;
        // Counts iron ingots across slots 0 to 35, adding whole stack sizes.
        for (int i = 0; i < 36; i++) if (mc.serverPlayer.getInventory().getItem(i).is(Items.IRON_INGOT)) n += mc.serverPlayer.getInventory().getItem(i).getCount();
        return n;
    }

    @Test
    void anvilRhythmRefundsLevelsAndMaterial() throws Exception {
        Minecraft mc = Play.start();
        AnvilMenu menu = repair(mc, new ItemStack(Items.IRON_INGOT, 4), 4);
        AnvilScreen screen = new AnvilScreen(menu, mc.player.getInventory(), Component.literal("Repair"));
        mc.open(screen);
        mc.tick();
        Play.forgeOnBeat(mc, screen, 2);

        assertTrue(menu.getCarried().is(Items.IRON_PICKAXE));
        assertEquals(10 - 4 + 2, mc.serverPlayer.experienceLevel); // half the cost back at full quality
        assertTrue(menu.getSlot(0).getItem().isEmpty());
        assertEquals(1, menu.getSlot(1).getItem().getCount());
        int refund = ironInInventory(mc); // half of the 3 ingots used, rounded at random
        assertTrue(refund == 1 || refund == 2, "refund " + refund);
        assertEquals("Anvil refund: 2 levels, " + refund + " material", Play.messages(mc));
    }

    @Test
    void guardsCreativeDamageableInputAndLowCost() throws Exception {
        Minecraft mc = Play.start();
        List<Integer> perfect = new ArrayList<>();
        // The beat values of chart seed 1, sent back as presses with the same seed, hit every
        // beat.
        for (int beat : ForgeLogic.pattern(1L)) perfect.add(beat);

        // A cost under 2 stays vanilla, on the client and on the server.
        AnvilMenu cheap = repair(mc, new ItemStack(Items.IRON_INGOT, 4), 1);
        AnvilScreen screen = new AnvilScreen(cheap, mc.player.getInventory(), Component.literal("Repair"));
        mc.open(screen);
        mc.tick();
        // At cost 1, clicking the result leaves the anvil screen in place instead of opening the
        // minigame.
        Play.clickSlot(mc, screen, 2);
        assertSame(screen, mc.screen);
        AnvilMenu cheap2 = repair(mc, new ItemStack(Items.IRON_INGOT, 4), 1);
        PacketDistributor.sendToServer(new AnvilResultPayload(1L, perfect));
        // The server also gives nothing for a cost of 1, even with perfect presses.
        assertTrue(cheap2.getCarried().isEmpty());

        // A creative player takes the result but gets no refund.
        AnvilMenu creative = repair(mc, new ItemStack(Items.IRON_INGOT, 4), 4);
        mc.serverPlayer.getAbilities().instabuild = true;
        PacketDistributor.sendToServer(new AnvilResultPayload(1L, perfect));
        assertTrue(creative.getCarried().is(Items.IRON_PICKAXE));
        assertEquals(10, mc.serverPlayer.experienceLevel);
        assertEquals(0, ironInInventory(mc));
        assertTrue(mc.messages.isEmpty());
        mc.serverPlayer.getAbilities().instabuild = false;

        // A damageable right input (another pickaxe) refunds levels but no material.
        AnvilMenu tools = repair(mc, new ItemStack(Items.IRON_PICKAXE), 4);
        PacketDistributor.sendToServer(new AnvilResultPayload(1L, perfect));
        assertTrue(tools.getCarried().is(Items.IRON_PICKAXE));
        // repair resets the level to 10, minus the cost of 4, plus half of it back, which gives 8.
        assertEquals(8, mc.serverPlayer.experienceLevel);
        assertEquals("Anvil refund: 2 levels, 0 material", Play.messages(mc));
    }
}
