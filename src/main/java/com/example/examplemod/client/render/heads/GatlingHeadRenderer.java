/*
 * Describes and draws the gatling cannon head. profile passes the offset 0.78 and pivot height
 * 0.53125 that render itself uses. render offsets the head along the mount face's normal, applies
 * the face rotation, yaw and pitch, and draws the head. It then draws two barrel clusters that
 * spin in opposite directions with game time.
 */
package com.example.examplemod.client.render.heads;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.CannonRenderPartBlock;
import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;

import org.joml.Quaternionf;

public final class GatlingHeadRenderer {
    private GatlingHeadRenderer() {}

    public static HeadRenderProfile profile(Direction mountFace) {
        return new HeadRenderProfile(TorchCannon.GATLING_CANNON_HEAD_RENDER.get().defaultBlockState()
                .setValue(CannonRenderPartBlock.FACING, mountFace),
                true, false, 0.78D, 0.53125D, 0.5D, 1.0F, 0.0D);
    }

    public static void render(SignalFlareCannonBlockEntity cannon, Direction mountFace,
                              float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        pose.pushPose();
        // For example, mount NORTH offsets by (0, 0, -0.78).
        pose.translate(mountFace.getStepX() * 0.78D, mountFace.getStepY() * 0.78D, mountFace.getStepZ() * 0.78D);
        pose.translate(0.5D, 0.5D, 0.5D);
        pose.mulPose(mountFace.getRotation());
        pose.mulPose(new Quaternionf().rotateY((float) Math.toRadians(cannon.getRenderYawDegrees())));
        pose.translate(-0.5D, -0.5D, -0.5D);
        pose.translate(0.5D, 0.53125D, 0.5D);
        // The pitch pivot at y 0.53125 matches the pivotY in profile, and it stays in effect for
        // both barrel clusters.
        pose.mulPose(new Quaternionf().rotateX((float) Math.toRadians(cannon.getPitch())));
        pose.translate(-0.5D, -0.53125D, -0.5D);
        draw(TorchCannon.GATLING_CANNON_HEAD_RENDER.get(), pose, buffers, light, overlay);

        // Without a level the time is just the partial tick, so the barrels barely turn.
        float ticks = (cannon.getLevel() == null ? 0L : cannon.getLevel().getGameTime()) + partialTick;
        // Spins at 24 degrees per tick, which is 480 degrees a second at the standard 20 ticks per
        // second.
        float spin = ticks * 24.0F;
        drawCluster(TorchCannon.GATLING_BARRELS_RENDER.get(), 0.6875F, 0.5625F, spin, pose, buffers, light, overlay);
        // The second cluster sits at x 0.3125, mirroring the first about 0.5, and turns the
        // opposite way.
        drawCluster(TorchCannon.GATLING_BARRELS_SECOND_RENDER.get(), 0.3125F, 0.5625F, -spin, pose, buffers, light, overlay);
        pose.popPose();
    }

    /**
     * Rotates about the line through (x, y, 0.5) parallel to model Z. Because the head's pitch is
     * already applied, the cluster spins within the pitched frame.
     */
    private static void drawCluster(Block block, float x, float y, float degrees, PoseStack pose,
                                    MultiBufferSource buffers, int light, int overlay) {
        pose.pushPose();
        pose.translate(x, y, 0.5D);
        pose.mulPose(new Quaternionf().rotateZ((float) Math.toRadians(degrees)));
        pose.translate(-x, -y, -0.5D);
        draw(block, pose, buffers, light, overlay);
        pose.popPose();
    }

    private static void draw(Block block, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                block.defaultBlockState(), pose, buffers, light, overlay);
    }
}
