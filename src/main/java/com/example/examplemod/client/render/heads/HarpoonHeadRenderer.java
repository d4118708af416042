/*
 * Builds the render settings for the harpoon head from the harpoon barrel render block turned to
 * the given facing. It is marked heavy and passes all ten record components, so its axial scale of
 * 1.0 is given explicitly.
 */
package com.example.examplemod.client.render.heads;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.CannonRenderPartBlock;

import net.minecraft.core.Direction;

public final class HarpoonHeadRenderer {

    private HarpoonHeadRenderer() {
    }

    public static HeadRenderProfile profile(Direction direction) {
        return new HeadRenderProfile(
                TorchCannon.HARPOON_BARREL_RENDER.get().defaultBlockState()
                        .setValue(CannonRenderPartBlock.FACING, direction),
                true,
                false,
                0.74D,
                0.5D,
                0.5D,
                1.0F,
                0.0D,
                1.0D
        );
    }
}
