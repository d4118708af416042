// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.core.component;

/** The kind of a value that an item stack carries. */
public final class DataComponentType<T> {
}
