// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.network.protocol;

/** A packet handled by a listener of the given kind. */
public interface Packet<T> {
}
