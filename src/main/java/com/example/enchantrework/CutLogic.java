package com.example.enchantrework;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Stonecutter saw: {@value #CUTS} cuts, each a blade sweeping back and forth over a target line, scored
 * by where the blade is when the player presses. Pure logic (synced):
 * - {@link #plan} - {@code seed} -> per-cut {@code periods[]} / {@code lines[]}
 * - {@link #score} - press list -> 0..1
 */
public final class CutLogic {
    private CutLogic() {
    }

    public static final int CUTS = 5;
    public static final int WINDOW_MS = 2200; // presses at or after this offset into a cut are ignored
    public static final int LEAD_IN_MS = 1500;

    /** Per-cut blade period + target line, seeded. */
    public record Plan(int[] periods, float[] lines) {
    }

    public static Plan plan(long seed) {
        Random r = new Random(seed ^ 0xC07L);
        int[] periods = new int[CUTS];
        float[] lines = new float[CUTS];
        for (int i = 0; i < CUTS; i++) {
            periods[i] = 900 + r.nextInt(600); // 0.9..1.5 s per sweep
            lines[i] = 0.25f + r.nextFloat() * 0.5f; // line in 0.25..0.75
        }
        return new Plan(periods, lines);
    }

    /** Blade position (0..1) at {@code offsetMs} into a cut: a triangle wave. */
    public static float bladeAt(int period, int offsetMs) {
        float ph = (float) (offsetMs % period) / period;
        return ph < 0.5f ? ph * 2 : 2 - ph * 2;
    }

    /** Points for a blade-vs-line error: {@code <0.04} full, {@code <0.1} half. */
    public static float points(float blade, float line) {
        float e = Math.abs(blade - line);
        return e < 0.04f ? 1f : e < 0.1f ? 0.5f : 0f;
    }

    /** Score {@code presses} (encoded {@code cut*4096 + ms}). Each cut takes only its EARLIEST press, so
     *  repeated presses give no extra chances. */
    public static double score(long seed, List<Integer> presses) {
        Plan plan = plan(seed);
        int[] first = new int[CUTS];
        Arrays.fill(first, -1);
        for (int e : presses) {
            if (e < 0) {
                continue;
            }
            int i = e / 4096;
            int off = e % 4096;
            if (i < 0 || i >= CUTS || off >= WINDOW_MS) {
                continue;
            }
            if (first[i] < 0 || off < first[i]) {
                first[i] = off;
            }
        }
        float pts = 0;
        for (int i = 0; i < CUTS; i++) {
            if (first[i] >= 0) {
                pts += points(bladeAt(plan.periods()[i], first[i]), plan.lines()[i]);
            }
        }
        return Math.max(0, Math.min(1, pts / CUTS));
    }
}
