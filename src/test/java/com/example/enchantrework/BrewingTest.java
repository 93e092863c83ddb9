/*
 * Tests the brewing minigame. Taking a finished potion opens an arrow-key rhythm screen, and its
 * result lengthens and strengthens the potion's second effect, marks it in lore and makes it no
 * longer boostable. PotionLogic's pure rules are checked directly on small hand-built patterns,
 * where each press is built as its time in ms times 4 plus a key index from 0 to 3.
 */
package com.example.enchantrework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.example.enchantrework.client.PotionMinigameScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BrewingStandScreen;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import org.junit.jupiter.api.Test;

class BrewingTest {
    private static final int[] ARROWS = {263, 264, 265, 262}; // LEFT DOWN UP RIGHT

    /**
     * Wraps a potion holder in a POTION_CONTENTS component on a plain potion item.
     */
    static ItemStack potion(Holder<Potion> p) {
        ItemStack s = new ItemStack(Items.POTION);
        s.set(DataComponents.POTION_CONTENTS, new PotionContents(p));
        return s;
    }

    @Test
    void arrowRhythmBoostsThePotion() throws Exception {
        Minecraft mc = Play.start();
        BrewingStandMenu menu = new BrewingStandMenu();
        menu.getSlot(0).set(potion(Potions.SWIFTNESS));
        BrewingStandScreen screen = new BrewingStandScreen(menu, mc.player.getInventory(), Component.literal("Brewing"));
        mc.open(screen);
        Play.clickSlot(mc, screen, 0);
        var game = assertInstanceOf(PotionMinigameScreen.class, mc.screen);
        long start = mc.clock;
        PotionLogic.Pattern p = PotionLogic.pattern(Play.seed(game));
        // Taps each beat at its own time with the arrow for its direction index, so every beat is
        // hit on time.
        for (int i = 0; i < p.times().length; i++) Play.tap(mc, start, p.times()[i], ARROWS[p.dirs()[i]]);
        Play.finish(mc, game);

        ItemStack brewed = menu.getCarried();
        List<MobEffectInstance> effects = new ArrayList<>();
        brewed.get(DataComponents.POTION_CONTENTS).getAllEffects().forEach(effects::add);
        // Index 1 is read as the boosted effect: 7200 ticks is double swiftness's vanilla 3600,
        // and amplifier 2 is the +2 potency.
        MobEffectInstance boosted = effects.get(1);
        assertSame(MobEffects.MOVEMENT_SPEED, boosted.getEffect());
        assertEquals(7200, boosted.getDuration());
        assertEquals(2, boosted.getAmplifier());
        assertFalse(PotionLogic.isBoostable(brewed));
        var lore = (MutableComponent) brewed.get(DataComponents.LORE).lines().get(0);
        assertEquals("Brewed: +100% duration, +2 potency", lore.getString());
        assertEquals(0x55FFFF, lore.getStyle().color());
        assertEquals("Potion boosted: +100% duration, +2 potency", Play.messages(mc));
    }

    @Test
    void standStillBrewingStaysVanilla() throws Exception {
        Minecraft mc = Play.start();
        BrewingStandMenu menu = new BrewingStandMenu();
        menu.getSlot(1).set(potion(Potions.SWIFTNESS));
        // With brewingTicks at 120, clicking slot 1 keeps the vanilla screen and picks up a potion
        // that can still be boosted.
        menu.brewingTicks = 120;
        BrewingStandScreen screen = new BrewingStandScreen(menu, mc.player.getInventory(), Component.literal("Brewing"));
        mc.open(screen);
        Play.clickSlot(mc, screen, 1);
        assertSame(screen, mc.screen);
        assertNotNull(menu.getCarried().get(DataComponents.POTION_CONTENTS));
        assertTrue(PotionLogic.isBoostable(menu.getCarried()));
    }

    @Test
    void patternMatchingPenaltiesAndBoostability() {
        for (long seed = 0; seed < 200; seed++) {
            int dur = 0;
            int[] dirs = PotionLogic.pattern(seed).dirs();
            for (int d : dirs) if (PotionLogic.isDuration(d)) dur++;
            // Across 200 seeds, each pattern must have at least four duration beats and at least
            // four of the other kind.
            assertTrue(dur >= 4 && dirs.length - dur >= 4, "seed " + seed);
        }
        var p = new PotionLogic.Pattern(new int[]{1800, 2400, 3000, 3600}, new int[]{0, 1, 2, 3});
        // A press only matches a beat of its own direction.
        assertEquals(-1, PotionLogic.matchBeat(p, new boolean[4], 1, 1800));
        assertEquals(0, PotionLogic.matchBeat(p, new boolean[4], 0, 1850));
        // Each press lands on a beat's time but with another beat's key, so no beat is hit and all
        // four presses count as strays.
        var wrongKeys = PotionLogic.score(p, List.of(1800 * 4 + 1, 2400 * 4, 3000 * 4 + 3, 3600 * 4 + 2));
        assertEquals(new PotionLogic.Score(0, 0, 4), wrongKeys);
        // Hits score per kind; strays cost 0.03 each, at most 10.
        List<Integer> presses = new ArrayList<>(List.of(1800 * 4, 2470 * 4 + 1, 3000 * 4 + 2, 3600 * 4 + 3));
        assertEquals(new PotionLogic.Score(1.0, 0.8, 0), PotionLogic.score(p, presses));
        // Twelve presses between 100 and 650 ms hit no beat. Their cost is capped at 10 × 0.03 =
        // 0.3, so duration falls from 1.0 to 0.7.
        for (int i = 0; i < 12; i++) presses.add((100 + 50 * i) * 4);
        assertEquals(0.7, PotionLogic.score(p, presses).duration(), 1e-9);
        // Potency thresholds.
        assertEquals(0, PotionLogic.ampBonus(0.39));
        // 0.40 and 0.85 are the lower edges of +1 and +2 potency.
        assertEquals(1, PotionLogic.ampBonus(0.40));
        assertEquals(1, PotionLogic.ampBonus(0.84));
        assertEquals(2, PotionLogic.ampBonus(0.85));
        // Only potions with a lasting effect, not yet brewed, can be boosted.
        assertTrue(PotionLogic.isBoostable(potion(Potions.SWIFTNESS)));
        assertFalse(PotionLogic.isBoostable(potion(Potions.HEALING)));
        assertFalse(PotionLogic.isBoostable(potion(Potions.WATER)));
        assertFalse(PotionLogic.isBoostable(new ItemStack(Items.GLASS_BOTTLE)));
        ItemStack once = potion(Potions.SWIFTNESS);
        // A boost marks the potion so it cannot be boosted again, even with zero potency credit.
        assertNotNull(PotionLogic.applyBoost(once, 0.5, 0.0));
        assertFalse(PotionLogic.isBoostable(once));
    }
}
