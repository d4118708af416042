// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.core;

public interface HolderLookup {
    /** What loading and saving may look registry entries up in: the host's built-in registries. */
    interface Provider {
    }
}
