package com.example.enchantrework;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.lang.reflect.Field;

import com.example.enchantrework.client.ForgeMinigameScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.neoforged.fml.ModLoader;

/** What a player does, on the stand-in game. */
final class Play {
    private Play() {}

    static Minecraft start() throws Exception {
        ModLoader.loadMods();
        return Minecraft.start();
    }

    static void clickSlot(Minecraft mc, AbstractContainerScreen<?> screen, int index) {
        Slot s = screen.getMenu().getSlot(index);
        // The +8 aims at the middle of a 16-pixel slot, and button 0 is the left button.
        mc.click(screen.getGuiLeft() + s.x + 8, screen.getGuiTop() + s.y + 8, 0);
    }

    /** The open minigame's seed, read as a player reads the lane on screen. */
    static long seed(Screen screen) throws ReflectiveOperationException {
        // getDeclaredField looks only at the screen's own class, so each minigame screen must
        // declare the seed field itself.
        Field f = screen.getClass().getDeclaredField("seed");
        f.setAccessible(true);
        return f.getLong(screen);
    }

    /** Taps a key at {@code t} ms after {@code start}. */
    static void tap(Minecraft mc, long start, long t, int key) {
        // The wait is never negative, so a tap that is already late happens at once.
        mc.runFor(Math.max(0, start + t - mc.clock));
        mc.press(key);
        mc.release(key);
    }

    /** Runs the game until the minigame has closed and sent its result. */
    static void finish(Minecraft mc, Screen minigame) {
        // The wait is capped at 1000 * 50 ms = 50 s, so a minigame that never closes ends the loop
        // and the test's assertions then fail.
        for (int i = 0; i < 1000 && mc.screen == minigame; i++) mc.runFor(50);
    }

    /** Clicks the slot and hits every beat of the forge minigame that it opens; returns the chart's seed. */
    static long forgeOnBeat(Minecraft mc, AbstractContainerScreen<?> screen, int slot) throws ReflectiveOperationException {
        clickSlot(mc, screen, slot);
        var game = assertInstanceOf(ForgeMinigameScreen.class, mc.screen);
        long start = mc.clock, seed = seed(game);
        // 32 is the space key, and each beat is an offset in ms from the click.
        for (int beat : ForgeLogic.pattern(seed)) tap(mc, start, beat, 32);
        finish(mc, game);
        return seed;
    }

    /** Balance input for step {@code k}: push against where the marker is heading, deciding every 4 steps
     *  (the trace keeps 200 switches); 1 = left, 2 = right. */
    static int balanceInput(BalanceLogic.Sim sim, int k, int last) {
        float ahead = sim.p - 0.5f + sim.v * 0.25f;
        // Within 0.02 of the centre nothing is pressed. Otherwise it pushes back towards 0.5,
        // judged from where the velocity will carry the marker.
        return k % 4 != 0 ? last : ahead > 0.02f ? 1 : ahead < -0.02f ? 2 : 0;
    }

    static String messages(Minecraft mc) {
        return String.join("\n", mc.messages.stream().map(Component::getString).toList());
    }
}
