// Stand-in for Simulated (a mod this mod builds on, not served here): only the members this mod calls.
package dev.simulated_team.simulated.index;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;

/** Simulated's extra models: a one-block length of rope along +Y, and the knot at a rope's joint. */
public final class SimPartialModels {
    public static final PartialModel ROPE = PartialModel.of(ResourceLocation.fromNamespaceAndPath("simulated", "block/rope"));
    public static final PartialModel ROPE_KNOT = PartialModel.of(ResourceLocation.fromNamespaceAndPath("simulated", "block/rope_knot"));

    private SimPartialModels() {
    }
}
