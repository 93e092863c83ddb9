package com.example.enchantrework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.BlastFurnaceMenu;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.inventory.SmokerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Shared balance simulation. A seeded, smoothly interpolated wind pushes a
 * marker away from the centre; the player pushes left or right to keep it
 * there. Time spent near the centre earns points. In furnace mode the wind is
 * weaker and points accumulate through a heat value that rises near the
 * centre and falls outside it.
 */
public final class BalanceLogic {
    private BalanceLogic() {}

    public static final int STEPS = 600, WIND_EVERY = 40;
    public static final float DT = 0.02f, DAMP = 0.985f, ACC = 2.6f,
            WIND = 1.0f, FURNACE_WIND = 0.85f, PERFECT_ZONE = 0.07f, GOOD_ZONE = 0.16f;

    public static final class Sim {
        public float p = 0.5f, v = 0f, pts = 0f, heat = 0.5f;
        public int k = 0;
        private final float[] knots;
        private final boolean furnace;

        public Sim(long seed, boolean furnace) {
            this.furnace = furnace;
            Random r = new Random(seed ^ 0xBA1A9CEL);
            knots = new float[18];
            for (int i = 0; i < knots.length; i++) knots[i] = r.nextFloat() * 2 - 1;
            p = 0.5f + (r.nextFloat() - 0.5f) * 0.2f;
        }

        /** Deterministic smooth wind force at a step; its amplitude grows over the run. */
        public float windAt(int step) {
            int i = Math.min(step / WIND_EVERY, knots.length - 2);
            float f = (step % WIND_EVERY) / (float) WIND_EVERY;
            float base = knots[i] + (knots[i + 1] - knots[i]) * f;
            float amp = 0.6f + 0.8f * (step / (float) STEPS);
            return base * amp * (furnace ? FURNACE_WIND : WIND);
        }

        public void step(int state) {
            float input = state == 1 ? -ACC : state == 2 ? ACC : 0f; // 1=left 2=right
            v += (windAt(k) + input) * DT;
            v *= DAMP;
            p += v * DT;
            if (p < 0) { p = 0; v = -v * 0.3f; } else if (p > 1) { p = 1; v = -v * 0.3f; }
            float d = Math.abs(p - 0.5f);
            if (furnace) {
                if (d < PERFECT_ZONE) heat += 0.016f;
                else if (d < GOOD_ZONE) heat += 0.008f;
                else heat -= 0.006f;
                heat = Math.max(0, Math.min(1, heat));
                pts += heat;
            } else {
                pts += d < PERFECT_ZONE ? 1f : d < GOOD_ZONE ? 0.5f : 0f;
            }
            k++;
        }
    }

    /** Score a recorded event trace into q ∈ [0,1]; deterministic. */
    public static double score(long seed, List<Integer> eventsIn, boolean furnace) {
        List<Integer> ev = new ArrayList<>();
        for (int e : eventsIn) if (e >= 0 && (e >> 2) < STEPS) ev.add(e);
        Collections.sort(ev);

        Sim sim = new Sim(seed, furnace);
        int idx = 0, state = 0;
        for (int k = 0; k < STEPS; k++) {
            while (idx < ev.size() && (ev.get(idx) >> 2) <= k) { state = ev.get(idx) & 3; idx++; }
            sim.step(state < 1 || state > 2 ? 0 : state);
        }
        return Math.max(0, Math.min(1, sim.pts / STEPS));
    }

    /**
     * Which mode an open furnace-type menu uses for the given result:
     * 0 = smoker, 1 = furnace or blast furnace, -1 = ignored.
     */
    public static int mode(AbstractFurnaceMenu menu, ItemStack result) {
        if (result.isEmpty()) return -1;
        if (menu instanceof SmokerMenu) return 0;
        if (menu instanceof FurnaceMenu) {
            // Food cooked in a plain furnace is ignored.
            return result.has(DataComponents.FOOD) ? -1 : 1;
        }
        if (menu instanceof BlastFurnaceMenu) return 1;
        return -1;
    }

    /** Rounds x down, or up with probability equal to its fractional part. */
    public static int roundedRandom(double x, RandomSource rnd) {
        int base = (int) Math.floor(x);
        return rnd.nextDouble() < (x - base) ? base + 1 : base;
    }
}
