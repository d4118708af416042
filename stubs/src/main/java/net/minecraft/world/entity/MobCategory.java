// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.entity;

/** The spawning group of an entity type; the stand-in host spawns nothing by itself, so only the name is kept. */
public enum MobCategory {
    MISC
}
