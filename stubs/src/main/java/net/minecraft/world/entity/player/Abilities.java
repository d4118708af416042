// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.entity.player;

/** What a player may do; instabuild is creative mode's. */
public class Abilities {
    public boolean instabuild;
}
