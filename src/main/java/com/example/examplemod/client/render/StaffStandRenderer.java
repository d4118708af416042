/*
 * Draws a staff stand by passing the mesh for its MODE to StaffMeshRenderer. Mode 2 is turned to
 * its FACING, and mode 3 also gets a lantern that swings. The other overrides widen culling so the
 * tall mesh keeps drawing from up to 256 blocks away.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.block.StaffStandBlock;
import com.example.examplemod.blockentity.StaffStandBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class StaffStandRenderer implements BlockEntityRenderer<StaffStandBlockEntity> {
    public StaffStandRenderer(BlockEntityRendererProvider.Context context) {}

    @Override public void render(StaffStandBlockEntity stand, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        int mode = stand.getBlockState().getValue(StaffStandBlock.MODE);
        // The mesh is turned about the block centre: move to the centre, rotate by minus the
        // facing's yaw, then move back.
        if (mode == 2) {
            pose.pushPose(); pose.translate(.5, 0, .5);
            pose.mulPose(Axis.YP.rotationDegrees(
              -stand.getBlockState().getValue(StaffStandBlock.FACING).toYRot()));
            pose.translate(-.5, 0, -.5);
        }
        StaffMeshRenderer.render(StaffMeshRenderer.source(mode), pose, buffers, light, overlay);
        if (mode == 2) pose.popPose();
        if (mode == 3) renderHangingLantern(stand, partialTick, pose, buffers, light);
    }

    private static void renderHangingLantern(StaffStandBlockEntity stand, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light) {
        // Adding partialTick to the game time gives smooth motion, and the age is 0 without a
        // level. The sine below repeats about every 114 ticks and swings 2.5 degrees each way
        // about the pivot.
        float age = stand.getLevel() == null ? 0f : stand.getLevel().getGameTime() + partialTick;
        pose.pushPose();
        pose.translate(0.1875f, 2.3125f, 0.5f);
        pose.mulPose(Axis.ZP.rotationDegrees(
          (float) Math.sin(age * .055f) * 2.5f));
        // Shifting by -.36 and then scaling the unit lantern to .72 centres it on the pivot in x
        // and z, spanning -.48 to +.24 in y.
        pose.translate(-.36f, -.48f, -.36f); pose.scale(.72f, .72f, .72f);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(Blocks.LANTERN.defaultBlockState(),
          pose, buffers, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    @Override public boolean shouldRenderOffScreen(StaffStandBlockEntity blockEntity) { return true; }
    @Override public boolean shouldRender(StaffStandBlockEntity blockEntity, Vec3 camera) {
        // The distance is squared, so 256 * 256 = 65536 stands for 256 blocks.
        return camera.distanceToSqr(Vec3.atCenterOf(blockEntity.getBlockPos())) < 256 * 256;
    }
    public int getViewDistance() { return 256; }
    @Override public AABB getRenderBoundingBox(StaffStandBlockEntity blockEntity) {
        // The block's unit box is grown by 3 sideways and 1 up and down, then by 5 more upward,
        // giving x and z from -3 to 4 and y from -1 to 7.
        return new AABB(blockEntity.getBlockPos()).inflate(3.0, 1.0, 3.0).expandTowards(0, 5, 0);
    }
}
