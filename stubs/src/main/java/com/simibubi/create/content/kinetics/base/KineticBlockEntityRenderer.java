// Stand-in for Create (a mod this mod builds on, not served here): only the members this mod calls.
package com.simibubi.create.content.kinetics.base;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Quaternionf;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

/** Draws a kinetic block's shaft along its rotation axis, turned by its speed over the game time. */
public class KineticBlockEntityRenderer<T extends KineticBlockEntity> implements BlockEntityRenderer<T> {
    private static final float[][] SHAFT_CORNERS = {{6, 6, 0}, {10, 6, 0}, {10, 10, 0}, {6, 10, 0}, {6, 6, 16}, {10, 6, 16}, {10, 10, 16}, {6, 10, 16}};

    public KineticBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(T be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        Direction.Axis axis = ((IRotate) be.getBlockState().getBlock()).getRotationAxis(be.getBlockState());
        float angle = getAngleForBe(be, partialTicks);
        ms.pushPose();
        ms.translate(0.5, 0.5, 0.5);
        ms.mulPose(switch (axis) {
            case X -> new Quaternionf().rotateX(angle).rotateY((float) Math.PI / 2);
            case Y -> new Quaternionf().rotateY(angle).rotateX((float) Math.PI / 2);
            case Z -> new Quaternionf().rotateZ(angle);
        });
        ms.translate(-0.5, -0.5, -0.5);
        VertexConsumer consumer = buffer.getBuffer(RenderType.solid());
        for (float[] corner : SHAFT_CORNERS) consumer.addVertex(ms.last(), corner[0] / 16f, corner[1] / 16f, corner[2] / 16f);
        ms.popPose();
    }

    /** The shaft's angle in radians: three tenths of a degree per tick for each unit of speed. */
    public static float getAngleForBe(KineticBlockEntity be, float partialTicks) {
        float time = be.getLevel().getGameTime() + partialTicks;
        // Create's own angle adds an offset for each position so that neighbouring cogwheels mesh;
        // no offset is added here.
        return (time * be.getSpeed() * 3f / 10 % 360) / 180 * (float) Math.PI;
    }
}
