// Stand-in for Flywheel (Create's rendering library, not served here): only the members this mod calls.
package dev.engine_room.flywheel.lib.model.baked;

import net.minecraft.resources.ResourceLocation;

/** A model that is not a block's own, loaded by its id for renderers to draw. */
public final class PartialModel {
    private final ResourceLocation modelLocation;

    private PartialModel(ResourceLocation modelLocation) {
        this.modelLocation = modelLocation;
    }

    /**
     * A new model each call here; Flywheel reuses one per id.
     */
    public static PartialModel of(ResourceLocation modelLocation) {
        return new PartialModel(modelLocation);
    }

    @Override
    public String toString() {
        return modelLocation.toString();
    }
}
