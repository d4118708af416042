/*
 * Builds the render settings for the large cannon head from its breech render block turned to the
 * given facing. It is marked heavy, mounted 0.875 out, and pivots off centre at 0.534375 on y and
 * 0.4375 on z.
 */
package com.example.examplemod.client.render.heads;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.CannonRenderPartBlock;

import net.minecraft.core.Direction;

public final class LargeCannonHeadRenderer {

    private LargeCannonHeadRenderer() {
    }

    public static HeadRenderProfile profile(Direction direction) {
        return new HeadRenderProfile(
                TorchCannon.LARGE_CANNON_BREECH_RENDER.get().defaultBlockState()
                        .setValue(CannonRenderPartBlock.FACING, direction),
                true,
                false,
                0.875D,
                0.534375D,
                0.4375D,
                1.0F,
                0.0D
        );
    }
}
