// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.level.material;

/** The fluid in a block; the blocks of the stand-in world hold none. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(0);
    private final int amount;

    private FluidState(int amount) {
        this.amount = amount;
    }

    public boolean isEmpty() {
        return amount == 0;
    }
}
