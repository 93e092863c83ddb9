// Stand-in for Minecraft 1.21.1: a seedable random source.
package net.minecraft.util;

import java.util.Random;

/**
 * A final class over java.util.Random; the game's RandomSource is an interface.
 */
public final class RandomSource {
    private final Random random;

    private RandomSource(Random random) { this.random = random; }

    public static RandomSource create(long seed) { return new RandomSource(new Random(seed)); }

    public static RandomSource create() { return new RandomSource(new Random()); }

    public int nextInt(int bound) { return random.nextInt(bound); }

    public long nextLong() { return random.nextLong(); }

    public double nextDouble() { return random.nextDouble(); }

    public boolean nextBoolean() { return random.nextBoolean(); }
}
