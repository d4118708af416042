// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.nbt;

/** A saved value: a compound of named values, or a list. */
public interface Tag {
    byte TAG_COMPOUND = 10;

    byte getId();

    Tag copy();
}
