/*
 * Supplies the flamethrower turret head's HeadRenderProfile: the head model faced to the mount
 * face, offset 0.7, pivot (0.5, 0.5), both flags false, and the float 1.1 where most heads pass
 * 1.0.
 */
package com.example.examplemod.client.render.heads;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.CannonRenderPartBlock;

import net.minecraft.core.Direction;

public final class FlamethrowerHeadRenderer {
    private FlamethrowerHeadRenderer() {}

    public static HeadRenderProfile profile(Direction mountFace) {
        return new HeadRenderProfile(TorchCannon.FLAMETHROWER_TURRET_HEAD_RENDER.get().defaultBlockState()
                .setValue(CannonRenderPartBlock.FACING, mountFace),
                false, false, 0.7D, 0.5D, 0.5D, 1.1F, 0.0D);
    }
}
