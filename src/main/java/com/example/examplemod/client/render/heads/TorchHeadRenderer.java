/*
 * Builds the torch head's render profile from the cannon barrel render block, facing the mount
 * side, together with a fixed set of flags and numbers passed to HeadRenderProfile.
 */
package com.example.examplemod.client.render.heads;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.CannonRenderPartBlock;

import net.minecraft.core.Direction;

public final class TorchHeadRenderer {
    private TorchHeadRenderer() {
    }

    public static HeadRenderProfile profile(Direction mount) {
        return new HeadRenderProfile(
                TorchCannon.CANNON_BARREL_RENDER.get().defaultBlockState()
                        .setValue(CannonRenderPartBlock.FACING, mount),
                true, false, 0.78D, 0.534375D, 0.4375D, 1.0F, 0.0D);
    }
}
