// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.network.syncher;

/** The kind of a synced entity value; the stand-in host keeps values in memory, so it only names the kind. */
public record EntityDataSerializer<T>(String name) {
}
