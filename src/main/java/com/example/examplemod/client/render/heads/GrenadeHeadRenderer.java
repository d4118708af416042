/*
 * Builds the fixed render settings for the grenade head. It takes the grenade turret head render
 * block's default state turned to the given facing, turns both flags off, and uses unit scale with
 * no extra forward offset.
 */
package com.example.examplemod.client.render.heads;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.CannonRenderPartBlock;

import net.minecraft.core.Direction;

public final class GrenadeHeadRenderer {

    private GrenadeHeadRenderer() {
    }

    public static HeadRenderProfile profile(Direction direction) {
        return new HeadRenderProfile(
                TorchCannon.GRENADE_TURRET_HEAD_RENDER.get().defaultBlockState()
                        .setValue(CannonRenderPartBlock.FACING, direction),
                false,
                false,
                0.76D,
                0.40625D,
                0.5D,
                1.0F,
                0.0D
        );
    }
}
