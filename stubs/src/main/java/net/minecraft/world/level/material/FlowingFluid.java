// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.level.material;

/** A fluid that spreads from its source as a flowing form. */
public abstract class FlowingFluid extends Fluid {
    public abstract boolean isSource();
}
