/*
 * Immutable bundle of model state, two flags, offsets, pivot and scale values that describe how
 * one cannon head is placed. The per-head profile methods and the registry return it.
 */
package com.example.examplemod.client.render.heads;

import net.minecraft.world.level.block.state.BlockState;

public record HeadRenderProfile(
        BlockState model,
        boolean heavy,
        boolean crane,
        double mountOffset,
        double pivotY,
        double pivotZ,
        float scale,
        double extraForwardOffset,
        double axialScale
) {
    /**
     * Eight-argument form used by the grenade, large cannon, searchlight, mortar and siren
     * profiles shown here. It fills axialScale with 1.0, so only heads needing another value pass
     * the tenth argument.
     */
    public HeadRenderProfile(
            BlockState model,
            boolean heavy,
            boolean crane,
            double mountOffset,
            double pivotY,
            double pivotZ,
            float scale,
            double extraForwardOffset
    ) {
        this(model, heavy, crane, mountOffset, pivotY, pivotZ, scale, extraForwardOffset, 1.0D);
    }
}
