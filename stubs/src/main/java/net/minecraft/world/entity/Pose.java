// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.entity;

/** How an entity stands, which its size may depend on. */
public enum Pose {
    /**
     * The game's Pose has more values, such as SLEEPING and SWIMMING.
     */
    STANDING, CROUCHING
}
