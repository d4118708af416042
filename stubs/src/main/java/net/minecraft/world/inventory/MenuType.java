// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.inventory;

/** The type of the menu type registry. */
public class MenuType<T> {
}
