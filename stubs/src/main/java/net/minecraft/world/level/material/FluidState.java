// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.level.material;

/** The fluid in a block; of the stand-in world's blocks only the liquid sources (water, lava) hold one. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(0);
    private final int amount;

    private final Fluid type;
    private final boolean source;

    private FluidState(int amount) {
        this(null, amount, false);
    }

    /** A block's fluid: its kind, its amount (8 full) and whether it is a source. */
    public FluidState(Fluid type, int amount, boolean source) {
        this.type = type;
        this.amount = amount;
        this.source = source;
    }

    public Fluid getType() {
        return type == null ? Fluids.EMPTY : type;
    }

    public boolean isSource() {
        return source;
    }

    /** The block this fluid stands in the world as (air for a fluid with no block). */
    public net.minecraft.world.level.block.state.BlockState createLegacyBlock() {
        return net.minecraft.world.level.block.LiquidBlock.of(getType());
    }

    public boolean isEmpty() {
        // Judged by amount here; the game judges by the fluid kind.
        return amount == 0;
    }
}
