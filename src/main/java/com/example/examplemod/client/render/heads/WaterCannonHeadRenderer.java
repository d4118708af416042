/*
 * Builds the water cannon head's render profile from the turret-head render block, facing the
 * mount side. It differs from the torch head in its first flag and its first three numbers.
 */
package com.example.examplemod.client.render.heads;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.CannonRenderPartBlock;

import net.minecraft.core.Direction;

public final class WaterCannonHeadRenderer {
    private WaterCannonHeadRenderer() {
    }

    public static HeadRenderProfile profile(Direction mount) {
        return new HeadRenderProfile(
                TorchCannon.WATER_CANNON_TURRET_HEAD_RENDER.get().defaultBlockState()
                        .setValue(CannonRenderPartBlock.FACING, mount),
                false, false, 0.88D, 0.375D, 0.5D, 1.0F, 0.0D);
    }
}
