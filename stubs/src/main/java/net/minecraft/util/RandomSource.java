// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.util;

/** The game's source of random numbers, handed to block ticks; no caller here draws from it. */
public interface RandomSource {
    static RandomSource create() {
        return new RandomSource() {
        };
    }
}
