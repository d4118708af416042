/*
 * Draws the medium autocannon head on one face of a cannon block as nested parts. The yoke takes
 * the mount offset, the face rotation and the cannon's yaw. The head adds pitch in that frame. The
 * two barrels then add their own recoil slide on top of the pitched frame.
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

public final class AutocannonHeadRenderer {
    private AutocannonHeadRenderer() {}

    public static void render(SignalFlareCannonBlockEntity cannon, Direction mount, PoseStack pose,
                              MultiBufferSource buffers, int light, int overlay) {
        pose.pushPose();
        // Moves 0.96 block along the mount face's normal; for example, UP gives (0, 0.96, 0).
        pose.translate(mount.getStepX() * 0.96D, mount.getStepY() * 0.96D, mount.getStepZ() * 0.96D);
        pose.translate(0.5D, 0.5D, 0.5D);
        // getRotation turns the model to the mount face, and the yaw applied after it spins the
        // model about that face's normal.
        pose.mulPose(mount.getRotation());
        pose.mulPose(new Quaternionf().rotateY((float) Math.toRadians(cannon.getRenderYawDegrees())));
        pose.translate(-0.5D, -0.5D, -0.5D);

        draw(TorchCannon.MEDIUM_AUTOCANNON_YOKE_RENDER.get(), pose, buffers, light, overlay);

        // The pitch pivot at z 1.375 lies beyond the block. This pitch is not popped, so it stays
        // in effect for the head and both barrels.
        pose.translate(0.5F, 0.5625F, 1.375F);
        pose.mulPose(new Quaternionf().rotateX((float) Math.toRadians(cannon.getPitch())));
        pose.translate(-0.5F, -0.5625F, -1.375F);

        draw(TorchCannon.MEDIUM_AUTOCANNON_HEAD_RENDER.get(), pose, buffers, light, overlay);

        // render receives no partial tick, so it is read from the client timer for the recoil
        // interpolation.
        float partialTick = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
        pose.pushPose();
        // The recoil is a z translation after the pitch, so each barrel slides along its own
        // pitched axis; its push and pop keep the left recoil off the right barrel.
        pose.translate(0.0F, 0.0F, cannon.getAutocannonLeftRecoil(partialTick));
        draw(TorchCannon.MEDIUM_AUTOCANNON_LEFT_BARREL_RENDER.get(), pose, buffers, light, overlay);
        pose.popPose();

        pose.pushPose();
        pose.translate(0.0F, 0.0F, cannon.getAutocannonRightRecoil(partialTick));
        draw(TorchCannon.MEDIUM_AUTOCANNON_RIGHT_BARREL_RENDER.get(), pose, buffers, light, overlay);
        pose.popPose();

        pose.popPose();
    }

    private static void draw(Block block, PoseStack pose,
                             MultiBufferSource buffers, int light, int overlay) {
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                block.defaultBlockState(), pose, buffers, light, overlay);
    }
}
