/*
 * Draws a work light head as two models from the same facing angle. A support is turned about the
 * vertical axis by the facing plus the head's turn angle. A lamp model takes the same yaw and then
 * a tilt about X. Each part has its own push and pop, so the tilt reaches only the lamp. Both
 * models are forced to NORTH, so their orientation comes entirely from the pose.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.CannonRenderPartBlock;
import com.example.examplemod.blockentity.WorkLightHeadBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

public class WorkLightHeadRenderer implements BlockEntityRenderer<WorkLightHeadBlockEntity> {
    public WorkLightHeadRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
            WorkLightHeadBlockEntity head,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int light, int overlay
    ) {
        Direction direction = head.getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        BlockState model = TorchCannon.WORK_LIGHT_HEAD_RENDER.get()
                .defaultBlockState()
                .setValue(CannonRenderPartBlock.FACING, Direction.NORTH);
        BlockState support = TorchCannon.WORK_LIGHT_HEAD_SUPPORT_RENDER.get()
                .defaultBlockState()
                .setValue(CannonRenderPartBlock.FACING, Direction.NORTH);
        // As in the base renderer, NORTH's yaw minus the facing's yaw turns the north-authored
        // models onto the block's front face.
        float baseFacingDegrees = Direction.NORTH.toYRot() - direction.toYRot();

        poseStack.pushPose();
        poseStack.translate(0.5, 0.3125, 0.5);
        // The turn adds onto the facing: facing SOUTH with a turn of 30 gives 180 + 30 = 210
        // degrees.
        poseStack.mulPose(Axis.YP.rotationDegrees(baseFacingDegrees + head.getTurnDegrees()));
        poseStack.translate(-0.5, -0.3125, -0.5);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(support, poseStack, buffers, light, overlay);
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(0.5, 0.5625, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(baseFacingDegrees + head.getTurnDegrees()));
        // Applied after the yaw, the tilt acts in the already-turned frame, so the lamp pitches
        // about its own sideways axis rather than world X.
        poseStack.mulPose(Axis.XP.rotationDegrees(head.getTiltDegrees()));
        poseStack.translate(-0.5, -0.5625, -0.5);
        // 15728880 is the value of LightTexture.FULL_BRIGHT, so the lamp is drawn fully lit
        // whatever the surroundings, while the support uses the passed light.
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(model, poseStack, buffers, 15728880, overlay);
        poseStack.popPose();
    }
}
