// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.util;

/** A value with a name for saves and block state files. */
public interface StringRepresentable {
    String getSerializedName();
}
