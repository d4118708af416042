// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.level.material;

/** A kind of fluid, as registered in the fluid registry; the world's blocks hold none. */
public class Fluid {
    /** A full source of this fluid, as a block of it holds. */
    public FluidState defaultFluidState() {
        // Even Fluids.EMPTY gives a full source here; in the game it gives an empty state.
        return new FluidState(this, 8, true);
    }

    public boolean isSame(Fluid other) {
        return other == this;
    }
}
