// Stand-in for Catnip (Create's library, not served here): only the members this mod calls.
package net.createmod.catnip.render;

import com.mojang.math.Axis;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import org.joml.Matrix4f;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Buffers of models, turned to a facing. The stand-in host has no models, so a partial model is
 * drawn as the block-sized box it is authored in.
 */
public final class CachedBuffers {
    private static final float[][] UNIT_BOX = {
        {0, 0, 0}, {1, 0, 0}, {1, 0, 1}, {0, 0, 1}, {0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0},
        {0, 0, 0}, {0, 1, 0}, {1, 1, 0}, {1, 0, 0}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}, {0, 1, 1},
        {0, 0, 0}, {0, 0, 1}, {0, 1, 1}, {0, 1, 0}, {1, 0, 0}, {1, 1, 0}, {1, 1, 1}, {1, 0, 1}};

    private CachedBuffers() {
    }

    /** The model turned about the block's centre from north to the facing. */
    public static SuperByteBuffer partialFacing(PartialModel partial, BlockState referenceState, Direction facing) {
        // Up and down are not tilted here; Catnip tilts the model to face them.
        Matrix4f transform = new Matrix4f().translate(0.5f, 0.5f, 0.5f)
                .rotate(Axis.YP.rotationDegrees(180 - facing.toYRot())).translate(-0.5f, -0.5f, -0.5f);
        return new SuperByteBuffer(transform, UNIT_BOX);
    }
}
