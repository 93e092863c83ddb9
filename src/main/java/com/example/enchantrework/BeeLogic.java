package com.example.enchantrework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Beehive extraction minigame. Holding raises a level, releasing lowers it,
 * and a seeded buzz drifts it. Inside the target zone progress is fastest and
 * irritation slowly falls; above it irritation grows. Smoke lowers irritation
 * with a cooldown. Irritation reaching 1 fails the run.
 * PERFECT = finished while peak irritation stayed below {@link #PERFECT_PEAK}.
 */
public final class BeeLogic {
    private BeeLogic() {}

    public static final int STEPS = 700;
    public static final float DT = 0.02f, ZL = 0.38f, ZH = 0.62f,
            PERFECT_PEAK = 0.20f;

    public enum Outcome {PERFECT, NORMAL, FAIL}

    public static final class Sim {
        public float s = 0f, prog = 0f, irr = 0f, peak = 0f;
        public int k = 0, cool = 0;
        public boolean done, failed;
        private final float[] knots;

        public Sim(long seed) {
            Random r = new Random(seed ^ 0xBEE5L);
            knots = new float[26];
            for (int i = 0; i < knots.length; i++) knots[i] = (r.nextFloat() * 2 - 1) * 0.6f;
        }

        public float buzzAt(int step) {
            int i = Math.min(step / 30, knots.length - 2);
            float f = (step % 30) / 30f;
            return knots[i] + (knots[i + 1] - knots[i]) * f;
        }

        public void step(int state) { // bit0 = hold, bit1 = smoke
            // A finished run ignores further input.
            if (done || failed) return;
            boolean hold = (state & 1) != 0;
            boolean smoke = (state & 2) != 0; // lowers irritation, then cools down
            if (cool > 0) cool--;
            if (smoke && cool == 0) {
                irr = Math.max(0, irr - 0.18f);
                cool = 100;
            }
            s += ((hold ? 1.5f : -1.3f) + buzzAt(k)) * DT;
            s = Math.max(0, Math.min(1, s));

            float rate = 0f;
            if (s >= ZL && s <= ZH) {
                rate = 1f;
                irr = Math.max(0, irr - 0.0006f);
            } else if (s > ZH) {
                rate = 0.5f;
                irr += (s - ZH) * 0.025f;
            } else if (s >= 0.15f) {
                rate = 0.25f;
            }
            prog += rate * 0.0026f;
            peak = Math.max(peak, irr);
            k++;
            if (irr >= 1f) failed = true;
            else if (prog >= 1f) done = true;
        }
    }

    public static Outcome outcome(Sim sim) {
        if (sim.failed) return Outcome.FAIL;
        return sim.done && sim.peak < PERFECT_PEAK ? Outcome.PERFECT : Outcome.NORMAL;
    }

    public static Outcome replay(long seed, List<Integer> eventsIn) {
        List<Integer> ev = new ArrayList<>();
        for (int e : eventsIn) if (e >= 0 && (e >> 2) < STEPS) ev.add(e);
        Collections.sort(ev);
        Sim sim = new Sim(seed);
        int idx = 0, state = 0;
        for (int k = 0; k < STEPS && !sim.done && !sim.failed; k++) {
            while (idx < ev.size() && (ev.get(idx) >> 2) <= k) {
                state = ev.get(idx) & 3;
                idx++;
            }
            sim.step(state);
        }
        return outcome(sim);
    }
}
