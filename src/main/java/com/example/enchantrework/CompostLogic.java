package com.example.enchantrework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Composter rhythm: a seeded pattern of timed beats, each with a kind (0..2) that must be pressed on
 * the matching key. Pure logic shared by client and server:
 * - {@link #pattern} - {@code seed} -> beat {@code times[]}, {@code kinds[]} in {@code [0,3)}, {@code sprites[]}
 * - {@link #score} - presses -> 0..1 quality
 * Presses encode as {@code ms * 4 + bin} (bin 0..3 = four direction keys).
 */
public final class CompostLogic {
    private CompostLogic() {
    }

    /** Beat times (ms), kinds, and the sprite index (0..3) to render for each beat. */
    public record Pattern(int[] times, int[] kinds, int[] sprites) {
    }

    /** Window (ms) within which a correct press earns full credit. */
    public static final int PERFECT_MS = 70;
    /** Reach (ms): a press farther than this from every open beat is a stray. */
    public static final int GOOD_MS = 150;
    /** Time before the first beat (ms). */
    public static final int LEAD_IN_MS = 1800;

    /** The beat pattern from {@code seed} (deterministic on client and server). */
    public static Pattern pattern(long seed) {
        Random r = new Random(seed ^ 0xC0A57L);
        int n = 10 + (int) ((seed >>> 4) & 3L); // 10..13 beats
        int[] times = new int[n];
        int[] kinds = new int[n];
        int[] sprites = new int[n];
        int[] gaps = {650, 800, 950};
        int t = LEAD_IN_MS;
        for (int i = 0; i < n; i++) {
            times[i] = t;
            kinds[i] = r.nextInt(3);
            sprites[i] = r.nextInt(4);
            t += gaps[r.nextInt(gaps.length)]; // gap before the next beat
        }
        return new Pattern(times, kinds, sprites);
    }

    /**
     * Match a press at {@code ms} to a distinct beat: nearest by time, within {@link #GOOD_MS} and
     * not already claimed. Returns the beat index, or {@code -1} when no beat is in reach.
     */
    public static int matchItem(Pattern p, boolean[] matched, int ms) {
        int best = -1;
        int bestD = GOOD_MS + 1;
        for (int i = 0; i < p.times().length; i++) {
            if (matched[i]) {
                continue;
            }
            int d = Math.abs(p.times()[i] - ms);
            if (d < bestD) {
                bestD = d;
                best = i;
            }
        }
        return best;
    }

    /**
     * Score presses against {@code p}, 0..1. Each press is {@code ms * 4 + bin}. Presses are taken in
     * time order; one within 40 ms of the last accepted press is ignored. Each press claims the nearest
     * open beat in reach, or counts as a stray. A claimed beat scores 1 when the key matches its kind and
     * the press is within {@link #PERFECT_MS}, 0.6 when the key matches but the timing is looser, else 0.
     * Each stray, up to 10, costs 0.03.
     */
    public static double score(Pattern p, List<Integer> encoded) {
        List<Integer> presses = new ArrayList<>(encoded);
        Collections.sort(presses); // matching needs time order
        boolean[] matched = new boolean[p.times().length];
        double pts = 0;
        int stray = 0;
        int last = -1000;
        for (int e : presses) {
            if (e < 0) {
                continue;
            }
            int ms = e / 4; // 4 direction keys per millisecond
            int bin = e % 4;
            // A press right after the last accepted one is treated as the same press.
            if (ms - last < 40) {
                continue;
            }
            last = ms;
            int i = matchItem(p, matched, ms);
            if (i < 0) {
                stray++; // no beat in reach
                continue;
            }
            matched[i] = true; // claim the beat whether or not the direction is right
            if (p.kinds()[i] == bin) {
                pts += Math.abs(p.times()[i] - ms) <= PERFECT_MS ? 1 : 0.6;
            }
            // else: wrong direction - the beat is claimed but nothing is credited.
        }
        double q = pts / p.times().length - 0.03 * Math.min(stray, 10);
        return Math.max(0, Math.min(1, q));
    }
}
