// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** What a player opens: the menu it builds, with the title its screen shows. */
public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
