package com.example.enchantrework;

import java.util.List;
import java.util.Random;

import net.minecraft.core.Holder;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Grindstone crank: the player follows a wandering target angle (deterministic from the seed). Each
 * step scores by how close the player's sampled angle is to the target. The score scales the extra
 * XP, and a score of at least {@value #PERFECT_Q} can also yield an enchanted book.
 */
public final class CrankLogic {
    private CrankLogic() {
    }

    public static final int STEPS = 200; // 10 s at 20 steps/s
    public static final float DT = 1f / 20f;
    public static final double PERFECT_Q = 0.8; // quality at which the enchanted book is granted
    /** Distance (fraction of a turn) from the target that scores full points. */
    public static final float TIGHT = 0.09f;
    /** Distance that scores half points. */
    public static final float LOOSE = 0.20f;

    /** The wandering target: piecewise-linear velocity between random knots, deterministic from the seed. */
    public static final class Target {
        private final float[] knots;
        public float ang;
        public int k = 0;

        public Target(long seed) {
            Random r = new Random(seed ^ 0x6A11DL);
            knots = new float[13];
            for (int i = 0; i < knots.length; i++) {
                float speed = 0.25f + r.nextFloat() * 0.45f; // turns per second
                if (r.nextInt(8) == 0) {
                    speed = -speed; // an occasional turn the other way
                }
                knots[i] = speed;
            }
            ang = r.nextFloat();
        }

        private float velAt(int step) {
            int i = Math.min(step / 20, knots.length - 2);
            float f = (step % 20) / 20f;
            return knots[i] + (knots[i + 1] - knots[i]) * f;
        }

        /** Advance one step; returns the new angle (fraction of a turn). */
        public float advance() {
            ang += velAt(k) * DT;
            ang -= (float) Math.floor(ang);
            k++;
            return ang;
        }
    }

    /**
     * Points for one step: 1 within {@link #TIGHT}, 0.5 within {@link #LOOSE}, else 0. A sample outside
     * 0..255 (no sample) scores 0.
     */
    public static float stepPoints(float targetAng, int sample) {
        if (sample < 0 || sample > 255) {
            return 0;
        }
        float d = Math.abs(targetAng - sample / 256f);
        d = Math.min(d, 1f - d);
        return d < TIGHT ? 1f : d < LOOSE ? 0.5f : 0f;
    }

    /** Server scoring: replay the seeded target, compare to the recorded per-step samples. */
    public static double score(long seed, List<Integer> samples) {
        Target t = new Target(seed);
        float pts = 0;
        for (int k = 0; k < STEPS; k++) {
            float a = t.advance();
            pts += stepPoints(a, k < samples.size() ? samples.get(k) : 256);
        }
        return Math.max(0, Math.min(1, pts / STEPS));
    }

    /** The non-curse enchantments on the two input slots (highest level of each), their summed minimum
     *  cost, and whether either input is an enchanted book. */
    public record Removable(ItemEnchantments enchants, int sum, boolean fromBook) {
        public int baseXp() {
            // Half the summed cost, rounded up.
            return (int) Math.ceil(sum / 2.0);
        }
    }

    public static Removable scan(ItemStack a, ItemStack b) {
        ItemEnchantments.Mutable merged = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        int sum = 0;
        boolean fromBook = false;
        for (ItemStack s : new ItemStack[]{a, b}) {
            if (s.isEmpty()) {
                continue;
            }
            if (s.is(Items.ENCHANTED_BOOK)) {
                fromBook = true;
            }
            for (var e : EnchantmentHelper.getEnchantmentsForCrafting(s).entrySet()) {
                Holder<Enchantment> h = e.getKey();
                int lvl = e.getIntValue();
                // Curses are not counted.
                if (h.is(EnchantmentTags.CURSE)) {
                    continue;
                }
                sum += h.value().getMinCost(lvl);
                if (merged.getLevel(h) < lvl) {
                    merged.set(h, lvl);
                }
            }
        }
        return new Removable(merged.toImmutable(), sum, fromBook);
    }

    /** Bonus experience for a run: up to 1.5x the base XP, scaled by quality. */
    public static int extraXp(Removable r, double q) {
        return (int) Math.round(1.5 * r.baseXp() * q);
    }

    /** A run at {@link #PERFECT_Q} or better on non-book inputs with enchantments yields them as a book. */
    public static boolean givesBook(Removable r, double q) {
        return q >= PERFECT_Q && !r.fromBook() && !r.enchants().isEmpty();
    }
}
