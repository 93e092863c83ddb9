package com.example.enchantrework;

import java.util.List;

/**
 * Stirring score for the cauldron. Samples are angles in 0..255; a sample
 * interval counts as a good stir when the shortest angular change lies
 * between {@link #MIN_D} and {@link #MAX_D}. The final score averages the
 * balance score and the stir score.
 */
public final class CauldronLogic {
    private CauldronLogic() {}

    public static final int STIR_STEPS = 240;
    public static final int MIN_D = 6, MAX_D = 21; // good angular change per sample

    public static double stirScore(List<Integer> samples) {
        int ok = 0;
        for (int k = 1; k < STIR_STEPS && k < samples.size(); k++) {
            int a = samples.get(k), b = samples.get(k - 1);
            if (a < 0 || a > 255 || b < 0 || b > 255) continue;
            int d = Math.abs((((a - b + 384) & 255) - 128)); // shortest angular change
            if (d >= MIN_D && d <= MAX_D) ok++;
        }
        return ok / (double) (STIR_STEPS - 1);
    }

    public static double score(long seed, List<Integer> events, List<Integer> samples) {
        return 0.5 * BalanceLogic.score(seed, events, false) + 0.5 * stirScore(samples);
    }
}
