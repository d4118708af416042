/*
 * Draws a rocket launcher head block by block from the cannon's current yaw, pitch and two ammo
 * counts. The pose is shifted out along the mount face and turned by the mount and yaw before the
 * yoke is drawn. A pitch rotation about a hinge point then puts the body and every loaded rocket
 * in the pitched frame. One outer push/pop pair keeps all of these transforms local to the call.
 */
package com.example.examplemod.client.render.heads;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;

import org.joml.Quaternionf;

public final class RocketLauncherHeadRenderer {

    private RocketLauncherHeadRenderer() {
    }

    public static void render(
            SignalFlareCannonBlockEntity cannon,
            Direction mount,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int light,
            int overlay
    ) {
        poseStack.pushPose();

        double mountGap = 0.96D;
        // Moves the head 0.96 blocks out along the mount direction, which is (0, 0.96, 0) for an
        // UP mount.
        poseStack.translate(mount.getStepX() * mountGap, mount.getStepY() * mountGap, mount.getStepZ() * mountGap);
        // Rotations act about the block centre, so the pose moves to (0.5, 0.5, 0.5), rotates,
        // then moves back.
        poseStack.translate(0.5D, 0.5D, 0.5D);
        poseStack.mulPose(mount.getRotation());
        poseStack.mulPose(new Quaternionf().rotateY((float) Math.toRadians(cannon.getRenderYawDegrees())));
        poseStack.translate(-0.5D, -0.5D, -0.5D);

        renderBlock(TorchCannon.ROCKET_LAUNCHER_YOKE_RENDER.get(), poseStack, bufferSource, light, overlay);

        // The pitch hinge sits at y 9/16 and z 15/16 in model space, so the body swings about that
        // axle rather than the block centre.
        poseStack.translate(0.5D, 9.0D / 16.0D, 15.0D / 16.0D);
        poseStack.mulPose(new Quaternionf().rotateX((float) Math.toRadians(cannon.getPitch())));
        poseStack.translate(-0.5D, -9.0D / 16.0D, -15.0D / 16.0D);

        renderBlock(TorchCannon.ROCKET_LAUNCHER_BODY_RENDER.get(), poseStack, bufferSource, light, overlay);

        int rocketCount = cannon.getRocketLauncherAmmo();
        // Large rockets fill slots from 0, spaced 1.58/16 along x and centred on slot 2. Slot 0
        // lands at -3.16/16 and slot 4 at +3.16/16.
        for (int slot = 0; slot < rocketCount; slot++) {
            poseStack.pushPose();
            poseStack.translate((slot - 2) * 1.58D / 16.0D, 0.0D, 0.0D);
            renderBlock(TorchCannon.ROCKET_LAUNCHER_ROCKET_RENDER.get(), poseStack, bufferSource, light, overlay);
            poseStack.popPose();
        }

        int smallCount = cannon.getRocketLauncherSmallAmmo();
        for (int i = 0; i < smallCount; i++) {
            // Small rockets go three to a tube, in the tubes after the last large rocket. With 2
            // large rockets, small rocket 4 lands in tube 3, row 1, at x +1.58/16 and z 0.20.
            int tube = rocketCount + (i / 3);
            int row = i % 3;
            poseStack.pushPose();
            poseStack.translate((tube - 2) * 1.58D / 16.0D, 0.275D, (1 - row) * 9.5D / 16.0D + 0.20D);
            poseStack.translate(0.5D, 0.5D, 0.5D);
            // Each small rocket shrinks to 0.62 about its own centre, so it stays in place.
            poseStack.scale(0.62F, 0.62F, 0.62F);
            poseStack.translate(-0.5D, -0.5D, -0.5D);
            renderBlock(TorchCannon.SMALL_ROCKET_RENDER.get(), poseStack, bufferSource, light, overlay);
            poseStack.popPose();
        }

        poseStack.popPose();
    }

    /**
     * Fetches the block renderer on each call and draws the block's default state with the
     * caller's light and overlay.
     */
    private static void renderBlock(
            Block block,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int light,
            int overlay
    ) {
        BlockRenderDispatcher dispatcher = Minecraft.getInstance().getBlockRenderer();
        dispatcher.renderSingleBlock(block.defaultBlockState(), poseStack, bufferSource, light, overlay);
    }
}
