/*
 * Builds the render settings for the searchlight head from its turret head render block turned to
 * the given facing. Both flags are off, and the pivot is raised to 0.625 with unit scale and no
 * forward offset.
 */
package com.example.examplemod.client.render.heads;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.CannonRenderPartBlock;

import net.minecraft.core.Direction;

public final class SearchlightHeadRenderer {

    private SearchlightHeadRenderer() {
    }

    public static HeadRenderProfile profile(Direction direction) {
        return new HeadRenderProfile(
                TorchCannon.SEARCHLIGHT_TURRET_HEAD_RENDER.get().defaultBlockState()
                        .setValue(CannonRenderPartBlock.FACING, direction),
                false,
                false,
                0.76D,
                0.625D,
                0.5D,
                1.0F,
                0.0D
        );
    }
}
