/*
 * Supplies the signal flare barrel's HeadRenderProfile: the barrel model faced to the mount face,
 * offset 0.88, a low pivot at (0.3125, 0.5), both flags false and 1.0.
 */
package com.example.examplemod.client.render.heads;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.CannonRenderPartBlock;

import net.minecraft.core.Direction;

public final class FlareHeadRenderer {
    private FlareHeadRenderer() {}

    public static HeadRenderProfile profile(Direction mountFace) {
        return new HeadRenderProfile(TorchCannon.SIGNAL_FLARE_BARREL_RENDER.get().defaultBlockState()
                .setValue(CannonRenderPartBlock.FACING, mountFace),
                false, false, 0.88D, 0.3125D, 0.5D, 1.0F, 0.0D);
    }
}
