// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.phys.shapes;

/** How two shapes are joined. */
public enum BooleanOp {
    AND
}
