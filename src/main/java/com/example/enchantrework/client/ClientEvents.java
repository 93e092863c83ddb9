/*
 * Cancels vanilla actions on workstation screens and station blocks on the client and opens
 * minigame screens in their place. onMouseClick sends each pre-click to a per-station handler
 * chosen by the screen type and the mouse button. Each handler checks the slot under the mouse,
 * requires an empty cursor and an eligible item, and only then cancels the event. It opens the
 * minigame with the current screen, a copy of the item and a new random seed. Any failed check
 * returns without cancelling, so vanilla handles the click as usual. onRightClickBlock does the
 * same for block interactions, using Stations.kind.
 */
package com.example.enchantrework.client;

import com.example.enchantrework.BalanceLogic;
import com.example.enchantrework.CrankLogic;
import com.example.enchantrework.EnchantRework;
import com.example.enchantrework.ForgeLogic;
import com.example.enchantrework.MinigameLogic;
import com.example.enchantrework.PotionLogic;
import com.example.enchantrework.Stations;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractFurnaceScreen;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.gui.screens.inventory.BrewingStandScreen;
import net.minecraft.client.gui.screens.inventory.CraftingScreen;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.client.gui.screens.inventory.GrindstoneScreen;
import net.minecraft.client.gui.screens.inventory.LoomScreen;
import net.minecraft.client.gui.screens.inventory.SmithingScreen;
import net.minecraft.client.gui.screens.inventory.StonecutterScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Intercepts clicks on workstation screens and right-clicks on station blocks, and opens
 * the matching minigame screen instead of the vanilla action.
 */
@EventBusSubscriber(modid = EnchantRework.MODID, value = Dist.CLIENT)
public final class ClientEvents {

    private ClientEvents() {}

    /**
     * Gives each minigame a fresh random 64-bit seed. The screens carry it into their logic and
     * result payloads.
     */
    private static long newSeed() {
        return ThreadLocalRandom.current().nextLong();
    }

    @SubscribeEvent
    public static void onMouseClick(ScreenEvent.MouseButtonPressed.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        // Screen events can fire with no player or world loaded, and every handler needs both.
        if (mc.player == null || mc.level == null) return;

        // The instanceof chain checks one screen type per click. Every furnace variant matches
        // AbstractFurnaceScreen.
        if (event.getScreen() instanceof EnchantmentScreen screen) {
            // Button 0 is the left mouse button; any other button leaves the enchanting click to
            // vanilla.
            if (event.getButton() != 0) return;
            enchant(event, screen, mc);
        } else if (event.getScreen() instanceof CraftingScreen screen) {
            if (event.getButton() > 1) return; // left or right click only
            craft(event, screen, mc);
        } else if (event.getScreen() instanceof SmithingScreen screen) {
            if (event.getButton() > 1) return; // left or right click only
            smith(event, screen, mc);
        } else if (event.getScreen() instanceof BrewingStandScreen screen) {
            if (event.getButton() != 0) return;
            brew(event, screen, mc);
        } else if (event.getScreen() instanceof AnvilScreen screen) {
            if (event.getButton() != 0) return;
            anvil(event, screen, mc);
        } else if (event.getScreen() instanceof GrindstoneScreen screen) {
            if (event.getButton() != 0) return;
            grind(event, screen, mc);
        } else if (event.getScreen() instanceof StonecutterScreen screen) {
            if (event.getButton() != 0) return;
            cut(event, screen, mc);
        } else if (event.getScreen() instanceof LoomScreen screen) {
            if (event.getButton() != 0) return;
            loom(event, screen, mc);
        } else if (event.getScreen() instanceof AbstractFurnaceScreen<?> screen) {
            if (event.getButton() != 0) return;
            furnace(event, screen, mc);
        }
    }

    // --- Enchanting table -------------------------------------------------------------

    private static void enchant(ScreenEvent.MouseButtonPressed.Pre event, EnchantmentScreen screen, Minecraft mc) {
        EnchantmentMenu menu = screen.getMenu();
        // Mirror EnchantmentScreen.mouseClicked hit-testing ourselves so we can cancel before
        // vanilla handles the click.
        for (int i = 0; i < 3; i++) {
            // Each of the three option rows is a 108x19 box at guiLeft+60. Row i starts 19*i below
            // guiTop+14; for example, row 1 spans y from guiTop+33 to guiTop+52.
            double x = event.getMouseX() - (screen.getGuiLeft() + 60);
            double y = event.getMouseY() - (screen.getGuiTop() + 14 + 19 * i);
            // Rows with a cost of zero or below are skipped, just as the vanilla screen skips
            // them.
            if (!(x >= 0 && y >= 0 && x < 108 && y < 19) || menu.costs[i] <= 0) continue;
            if (!menu.clickMenuButton(mc.player, i)) continue; // lapis / level gate fails → vanilla
            // The phrase is computed before the screen changes, while the menu still holds the
            // item and its options.
            String phrase = MinigameLogic.phraseFor(menu, mc.level.registryAccess(), i);
            event.setCanceled(true);
            mc.setScreen(new TypingMinigameScreen(screen,
                    menu.getSlot(0).getItem().copy(), i, phrase));
            return;
        }
    }

    // --- Crafting table -----------------------------------------------------------------

    private static void craft(ScreenEvent.MouseButtonPressed.Pre event, CraftingScreen screen, Minecraft mc) {
        Slot slot = screen.getSlotUnderMouse();
        // Slot 0 is the crafting result. Clicks on the grid or on an empty result are left to
        // vanilla.
        if (slot == null || slot.index != 0 || !slot.hasItem()) return;
        if (!screen.getMenu().getCarried().isEmpty()) return;
        ItemStack result = slot.getItem();
        if (!ForgeLogic.isForgeable(result)) return;
        event.setCanceled(true);
        // Passing a copy keeps the minigame from sharing the stack object the menu shows.
        mc.setScreen(new ForgeMinigameScreen(screen, result.copy(), newSeed()));
    }

    // --- Smithing table -------------------------------------------------------------------

    private static void smith(ScreenEvent.MouseButtonPressed.Pre event, SmithingScreen screen, Minecraft mc) {
        Slot slot = screen.getSlotUnderMouse();
        if (slot == null || slot.index != ForgeLogic.SMITHING_RESULT || !slot.hasItem()) return;
        SmithingMenu menu = screen.getMenu();
        if (!menu.getCarried().isEmpty()) return;
        ItemStack result = slot.getItem();
        // The minigame starts only when the base item and the result form a netherite upgrade;
        // other smithing recipes go to vanilla.
        if (!ForgeLogic.isNetheriteUpgrade(menu.getSlot(ForgeLogic.SMITHING_BASE).getItem(), result)) return;
        event.setCanceled(true);
        mc.setScreen(new ForgeMinigameScreen(screen, result.copy(), newSeed()));
    }

    // --- Brewing stand --------------------------------------------------------------------

    private static void brew(ScreenEvent.MouseButtonPressed.Pre event, BrewingStandScreen screen, Minecraft mc) {
        Slot slot = screen.getSlotUnderMouse();
        // Indices 0 to 2 are the three bottle slots. Ingredient and fuel clicks stay vanilla.
        if (slot == null || slot.index > 2 || !slot.hasItem()) return;
        BrewingStandMenu menu = screen.getMenu();
        // Skips while a brew is running, so a bottle cannot be taken into the minigame mid-brew.
        if (menu.getBrewingTicks() > 0 || !menu.getCarried().isEmpty()) return;
        ItemStack potion = slot.getItem();
        if (!PotionLogic.isBoostable(potion)) return;
        event.setCanceled(true);
        // The bottle slot index is passed so the minigame knows which of the three bottles was
        // clicked.
        mc.setScreen(new PotionMinigameScreen(screen, potion.copy(), slot.index, newSeed()));
    }

    // --- Anvil -----------------------------------------------------------------------------

    private static void anvil(ScreenEvent.MouseButtonPressed.Pre event, AnvilScreen screen, Minecraft mc) {
        Slot slot = screen.getSlotUnderMouse();
        if (slot == null || slot.index != 2 || !slot.hasItem()) return;
        AnvilMenu menu = screen.getMenu();
        if (!menu.getCarried().isEmpty()) return;
        int cost = menu.getCost();
        // A cost below 2 leaves the pickup to vanilla.
        if (cost < 2) return;
        // Level gate mirrors AnvilMenu.mayPickup: instabuild players bypass it.
        if (!mc.player.getAbilities().instabuild && mc.player.experienceLevel < cost) return;
        event.setCanceled(true);
        mc.setScreen(new ForgeMinigameScreen(screen, slot.getItem().copy(), newSeed(), true));
    }

    // --- Furnace / blast furnace / smoker ----------------------------------------------

    private static void furnace(ScreenEvent.MouseButtonPressed.Pre event, AbstractFurnaceScreen<?> screen, Minecraft mc) {
        Slot slot = screen.getSlotUnderMouse();
        // AbstractFurnaceMenu.RESULT_SLOT is the output slot shared by the furnace, blast furnace
        // and smoker.
        if (slot == null || slot.index != AbstractFurnaceMenu.RESULT_SLOT || !slot.hasItem()) return; // only the result slot
        AbstractFurnaceMenu menu = screen.getMenu();
        if (!menu.getCarried().isEmpty()) return; // taking-with-cursor swap keeps vanilla semantics
        ItemStack result = slot.getItem();
        // A negative mode lets vanilla handle the pickup. Mode 1 is passed to the screen as true;
        // any other non-negative mode is passed as false.
        int mode = BalanceLogic.mode(menu, result);
        if (mode < 0) return;
        event.setCanceled(true);
        mc.setScreen(new BalanceMinigameScreen(screen, result.copy(), newSeed(), mode == 1));
    }

    // --- Grindstone --------------------------------------------------------------------------

    private static void grind(ScreenEvent.MouseButtonPressed.Pre event, GrindstoneScreen screen, Minecraft mc) {
        Slot slot = screen.getSlotUnderMouse();
        if (slot == null || slot.index != 2 || !slot.hasItem()) return; // only the result slot
        GrindstoneMenu menu = screen.getMenu();
        if (!menu.getCarried().isEmpty()) return; // taking-with-cursor swap keeps vanilla semantics
        // Work out what can be stripped from the two input slots.
        CrankLogic.Removable removable = CrankLogic.scan(
                menu.getSlot(0).getItem(), menu.getSlot(1).getItem());
        if (removable.sum() <= 0) return; // nothing strippable: vanilla handles it
        event.setCanceled(true);
        // The scan result is passed to the screen as well, so the minigame works from what the
        // inputs can actually lose.
        mc.setScreen(new CrankMinigameScreen(screen, slot.getItem().copy(), newSeed(), removable));
    }

    // --- Stonecutter ---------------------------------------------------------------------------

    private static void cut(ScreenEvent.MouseButtonPressed.Pre event, StonecutterScreen screen, Minecraft mc) {
        Slot slot = screen.getSlotUnderMouse();
        // The stonecutter needs no eligibility check: any result item opens the minigame.
        if (slot == null || slot.index != 1 || !slot.hasItem()) return; // only the result slot
        StonecutterMenu menu = screen.getMenu();
        if (!menu.getCarried().isEmpty()) return; // taking-with-cursor swap keeps vanilla semantics
        event.setCanceled(true);
        mc.setScreen(new CutMinigameScreen(screen, slot.getItem().copy(), newSeed()));
    }

    // --- Loom --------------------------------------------------------------------------------

    private static void loom(ScreenEvent.MouseButtonPressed.Pre event, LoomScreen screen, Minecraft mc) {
        Slot slot = screen.getSlotUnderMouse();
        // Slot 3 is the loom's banner output.
        if (slot == null || slot.index != 3 || !slot.hasItem()) return; // only the result slot
        if (!screen.getMenu().getCarried().isEmpty()) return; // taking-with-cursor swap keeps vanilla semantics
        event.setCanceled(true);
        mc.setScreen(new LoomMinigameScreen(screen, slot.getItem().copy(), newSeed()));
    }

    // --- Out-of-screen entry points -----------------------------------------------------------

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The event also fires on the server; only the client side opens screens.
        if (!event.getLevel().isClientSide()) return;
        Minecraft mc = Minecraft.getInstance();
        // Skips when a screen is already open, so one right-click cannot replace an open screen
        // with a minigame.
        if (mc.player == null || mc.screen != null) return;
        ItemStack held = event.getItemStack();
        // Sneaking with an empty hand still opens a minigame; only sneaking while holding an item
        // is left alone.
        if (event.getEntity().isSecondaryUseActive() && !held.isEmpty()) return; // sneak-use with an item stays vanilla
        Stations.Kind kind = Stations.kind(event.getLevel(), event.getPos(), held);
        if (kind == Stations.Kind.NONE) return;

        // SUCCESS as the cancellation result reports the interaction as handled in place of the
        // vanilla block use.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // The hand is passed to the hive and cauldron screens; the cauldron screen sends it back
        // to the server with its result.
        boolean off = event.getHand() == InteractionHand.OFF_HAND;
        BlockPos pos = event.getPos();
        long seed = newSeed();
        switch (kind) {
            case HIVE -> mc.setScreen(new BeeMinigameScreen(pos, off, held.copy(), seed));
            // The composter screen gets only the position and seed, with no hand or item.
            case COMPOSTER -> mc.setScreen(new CompostMinigameScreen(pos, seed));
            case CAULDRON -> mc.setScreen(new CauldronMinigameScreen(pos, off, held.copy(), seed));
            default -> {}
        }
    }
}
