// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.util;

import java.util.Random;

/** The game's source of random numbers. */
public interface RandomSource {
    int nextInt(int bound);

    /** A double in 0..1, from 24 random bits. */
    default double nextDouble() {
        // Only 24 bits; the game's doubles carry 53.
        return nextInt(1 << 24) / (double) (1 << 24);
    }

    /** A normally distributed double (mean 0, deviation 1), by the Box-Muller method. */
    default double nextGaussian() {
        double u = 1.0 - nextDouble(), v = nextDouble();
        return Math.sqrt(-2.0 * Math.log(u)) * Math.cos(2.0 * Math.PI * v);
    }

    static RandomSource create() {
        Random random = new Random();
        return random::nextInt;
    }
}
