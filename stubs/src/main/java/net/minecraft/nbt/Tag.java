// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.nbt;

/** A value that a compound tag can hold under a name. */
public interface Tag {
}
