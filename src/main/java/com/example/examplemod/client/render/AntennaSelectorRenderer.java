/*
 * Renders the antenna selector block entity in two passes. The body is turned about the block's
 * vertical centre line by its horizontal facing and drawn by RadioMastRenderer. The wire
 * connections are then drawn by a wire-node renderer with the unrotated pose, so they stay in
 * world-aligned block space.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.blockentity.AntennaSelectorBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mrh0.createaddition.rendering.WireNodeRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;

import org.joml.Quaternionf;

/** Draws the antenna selector turned to its facing, followed by its wire connections. */
public class AntennaSelectorRenderer implements BlockEntityRenderer<AntennaSelectorBlockEntity> {
    private final WireNodeRenderer<AntennaSelectorBlockEntity> wires;

    public AntennaSelectorRenderer(BlockEntityRendererProvider.Context ctx) {
        this.wires = new WireNodeRenderer<>(ctx);
    }

    /**
     * Returning true stops this renderer being culled when the block's own bounds are out of view.
     */
    @Override
    public boolean shouldRenderOffScreen(AntennaSelectorBlockEntity be) {
        return true;
    }

    /**
     * Keeps drawing out to 256 blocks from the camera.
     */
    public int getViewDistance() {
        return 256;
    }

    @Override
    public void render(AntennaSelectorBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        pose.pushPose();
        // Moves to the block centre, rotates, then moves back, so the turn pivots on the centre
        // column and not on the block's corner; for example, EAST gives toYRot 270 and so a yaw of
        // -270 degrees.
        pose.translate(0.5, 0.0, 0.5);
        Direction facing = be.getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        float yaw = -facing.toYRot();
        pose.mulPose(new Quaternionf().rotateY((float) Math.toRadians(yaw)));
        pose.translate(-0.5, 0.0, -0.5);
        RadioMastRenderer.drawAntennaSelector(be, pose, buffers, packedLight, packedOverlay);
        pose.popPose();
        // Runs after popPose, so wire positions are computed without the facing rotation applied.
        wires.render(be, partialTick, pose, buffers, packedLight, packedOverlay);
    }
}
