// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.level.material;

/** What a piston does to a block: push it, or break it (DESTROY). */
public enum PushReaction {
    /**
     * The game also has IGNORE and PUSH_ONLY.
     */
    NORMAL, DESTROY, BLOCK
}
