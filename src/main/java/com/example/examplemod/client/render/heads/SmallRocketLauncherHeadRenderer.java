/*
 * Draws a rocket launcher head from three block models inside one pushed pose: a yoke turned by
 * the mount direction and the cannon's yaw, a body pitched on top of that, and one rocket for each
 * unit of ammo. The transforms build on one another, so the body and rockets inherit the yaw, and
 * the rockets also inherit the pitch. The pose is popped at the end, so the caller's stack is left
 * as it was.
 */
package com.example.examplemod.client.render.heads;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;

import org.joml.Quaternionf;

public final class SmallRocketLauncherHeadRenderer {
    private SmallRocketLauncherHeadRenderer() {
    }

    public static void render(SignalFlareCannonBlockEntity cannon, Direction mount, PoseStack pose,
                              MultiBufferSource buffers, int light, int overlay) {
        pose.pushPose();
        // Moves the head 0.72 blocks from the block centre toward the mount side, before any
        // rotation is applied.
        pose.translate(mount.getStepX() * 0.72D, mount.getStepY() * 0.72D, mount.getStepZ() * 0.72D);
        // The mount rotation and yaw are applied about the block centre by translating there and
        // back.
        pose.translate(0.5D, 0.5D, 0.5D);
        pose.mulPose(mount.getRotation());
        pose.mulPose(new Quaternionf().rotateY((float) Math.toRadians(cannon.getRenderYawDegrees())));
        pose.translate(-0.5D, -0.5D, -0.5D);
        draw(TorchCannon.SMALL_ROCKET_LAUNCHER_YOKE_RENDER.get(), pose, buffers, light, overlay);
        // The pitch pivot sits 0.53125 blocks up, at the block's X and Z centre, so the body tilts
        // about that point.
        pose.translate(0.5D, 0.53125D, 0.5D);
        pose.mulPose(new Quaternionf().rotateX((float) Math.toRadians(cannon.getPitch())));
        pose.translate(-0.5D, -0.53125D, -0.5D);
        draw(TorchCannon.SMALL_ROCKET_LAUNCHER_BODY_RENDER.get(), pose, buffers, light, overlay);
        for (int rail = 0; rail < cannon.getSmallRocketLauncherAmmo(); rail++) {
            pose.pushPose();
            // Rails are spaced 4 pixels apart and centred on rail 1. For example, rails 0, 1 and 2
            // sit at -0.25, 0 and +0.25 blocks; any further ammo continues the row.
            pose.translate((rail - 1) * 4 / 16.0F, 0.0F, 0.0F);
            draw(TorchCannon.SMALL_ROCKET_RENDER.get(), pose, buffers, light, overlay);
            pose.popPose();
        }
        pose.popPose();
    }

    private static void draw(Block block, PoseStack pose,
                             MultiBufferSource buffers, int light, int overlay) {
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                block.defaultBlockState(), pose, buffers, light, overlay);
    }
}
