/*
 * Draws the small gatling head from a yoke, a body, an optional feed and a rotor, using the
 * cannon's yaw, pitch, ammo and spin state. The yoke turns with the mount and yaw. The body, feed
 * and rotor also pitch about the block centre, and only the rotor spins about z on top of that.
 * Nested push/pop pairs keep each stage's transforms from leaking out.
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

public final class SmallGatlingHeadRenderer {

    private SmallGatlingHeadRenderer() {
    }

    public static void render(
            SignalFlareCannonBlockEntity cannon,
            Direction mount,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int light,
            int overlay
    ) {
        poseStack.pushPose();

        // Sits 0.72 blocks out from the mount face, closer in than the rocket launcher's 0.96.
        double mountGap = 0.72D;
        poseStack.translate(mount.getStepX() * mountGap, mount.getStepY() * mountGap, mount.getStepZ() * mountGap);
        poseStack.translate(0.5D, 0.5D, 0.5D);
        poseStack.mulPose(mount.getRotation());
        poseStack.mulPose(new Quaternionf().rotateY((float) Math.toRadians(cannon.getRenderYawDegrees())));
        poseStack.translate(-0.5D, -0.5D, -0.5D);

        renderBlock(TorchCannon.SMALL_GATLING_YOKE_RENDER.get(), poseStack, bufferSource, light, overlay);

        poseStack.translate(0.5D, 0.5D, 0.5D);
        // Unlike the rocket launcher, pitch here turns about the block centre.
        poseStack.mulPose(new Quaternionf().rotateX((float) Math.toRadians(cannon.getPitch())));
        poseStack.translate(-0.5D, -0.5D, -0.5D);

        renderBlock(TorchCannon.SMALL_GATLING_BODY_RENDER.get(), poseStack, bufferSource, light, overlay);
        // The feed model is drawn only while the cannon reports gatling ammo.
        if (cannon.hasGatlingAmmo()) {
            renderBlock(TorchCannon.SMALL_GATLING_FEED_RENDER.get(), poseStack, bufferSource, light, overlay);
        }

        poseStack.pushPose();
        poseStack.translate(0.5D, 0.5D, 0.5D);
        // Spin grows by 42 degrees per game tick from world time plus the partial tick, so the
        // rotor turns smoothly between ticks. At time 10 and partial 0.5 the angle is 441 degrees.
        // When not spinning, or with no level, the rotor rests at 0.
        float windUp = cannon.isGatlingSpinning() && cannon.getLevel() != null
                ? (cannon.getLevel().getGameTime() + partialTick) * 42.0F
                : 0.0F;
        // The angle is negated, so the rotor turns opposite to a positive z rotation.
        poseStack.mulPose(new Quaternionf().rotateZ((float) Math.toRadians(-windUp)));
        poseStack.translate(-0.5D, -0.5D, -0.5D);
        renderBlock(TorchCannon.SMALL_GATLING_ROTOR_RENDER.get(), poseStack, bufferSource, light, overlay);
        // Pops only the spin, so it affects nothing drawn after the rotor.
        poseStack.popPose();

        poseStack.popPose();
    }

    /**
     * Fetches the block renderer on each call and always draws the block's default state.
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
