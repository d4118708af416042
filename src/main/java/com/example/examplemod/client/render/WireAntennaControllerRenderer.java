/*
 * Draws a wire antenna controller block entity in two passes. First the controller body is drawn
 * by RadioMastRenderer, turned about the block's vertical centre line to match its horizontal
 * facing. Then the attached wires are drawn by a WireNodeRenderer in the incoming, unrotated
 * frame.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.blockentity.WireAntennaControllerBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mrh0.createaddition.rendering.WireNodeRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;

import org.joml.Quaternionf;

public final class WireAntennaControllerRenderer implements BlockEntityRenderer<WireAntennaControllerBlockEntity> {
    private final WireNodeRenderer<WireAntennaControllerBlockEntity> wires;

    public WireAntennaControllerRenderer(BlockEntityRendererProvider.Context context) {
        this.wires = new WireNodeRenderer<>(context);
    }

    /**
     * Returning true keeps the controller drawn when its block box is outside the view, and 256
     * sets the distance within which it is drawn.
     */
    @Override public boolean shouldRenderOffScreen(WireAntennaControllerBlockEntity controller) { return true; }
    public int getViewDistance() { return 256; }

    @Override
    public void render(WireAntennaControllerBlockEntity controller, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        pose.pushPose();
        pose.translate(0.5D, 0.0D, 0.5D);
        if (controller.getBlockState().hasProperty(HorizontalDirectionalBlock.FACING)) {
            // The yaw is negated, so facing EAST (toYRot 270) turns the model by -270 degrees
            // about Y; a state without FACING is drawn unrotated.
            float yaw = -controller.getBlockState().getValue(HorizontalDirectionalBlock.FACING).toYRot();
            pose.mulPose(new Quaternionf().rotateY((float) Math.toRadians(yaw)));
        }
        pose.translate(-0.5D, 0.0D, -0.5D);
        RadioMastRenderer.drawWireAntennaController(controller, pose, buffers, light, overlay);
        pose.popPose();
        // Called after popPose, so the wires use the caller's pose without the facing rotation
        // applied to the body.
        wires.render(controller, partialTick, pose, buffers, light, overlay);
    }
}
