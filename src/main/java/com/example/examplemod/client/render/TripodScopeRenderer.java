/*
 * Renders the upper scope part as a plain block model fixed to north facing, so its direction
 * comes only from the pose rotations. Both rotations pivot at (0.5, 1.375, 0.5), above the block:
 * yaw about Y as 90 minus the yaw, then pitch about Z in the already turned frame. The
 * TripodScopeClient check runs before anything is pushed, so no pose state is touched for a scope
 * that is being looked through.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.CannonRenderPartBlock;
import com.example.examplemod.blockentity.TripodScopeBlockEntity;
import com.example.examplemod.client.TripodScopeClient;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/** Draws the scope head turned to the scope's yaw and pitch, unless it is currently being looked through. */
public class TripodScopeRenderer implements BlockEntityRenderer<TripodScopeBlockEntity> {
    public TripodScopeRenderer(BlockEntityRendererProvider.Context ignored) {}

    @Override
    public void render(TripodScopeBlockEntity entity, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (TripodScopeClient.isViewing(entity.getBlockPos())) return;
        BlockState state = TorchCannon.TRIPOD_SPOTTING_SCOPE_UPPER_RENDER.get().defaultBlockState().setValue(CannonRenderPartBlock.FACING, Direction.NORTH);
        pose.pushPose();
        pose.translate(0.5, 1.375, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(90.0f - entity.yaw()));
        pose.mulPose(Axis.ZP.rotationDegrees(entity.pitch()));
        pose.translate(-0.5, -1.375, -0.5);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(state, pose, buffers, light, overlay);
        pose.popPose();
    }
}
