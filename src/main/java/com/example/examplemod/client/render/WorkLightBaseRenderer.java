/*
 * Draws the turn and tilt dial needles of a work light base. The whole frame is first turned about
 * the block centre to the block's horizontal facing. Each needle model is then rotated about its
 * own pivot by the base's turn or tilt angle. Each needle pushes and pops its own pose, so the
 * first needle's rotation never carries into the second.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.CannonRenderPartBlock;
import com.example.examplemod.blockentity.WorkLightBaseBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;

public class WorkLightBaseRenderer implements BlockEntityRenderer<WorkLightBaseBlockEntity> {
    public WorkLightBaseRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
            WorkLightBaseBlockEntity box,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int light, int overlay
    ) {
        // The block state must have FACING, since BlockState.getValue throws for a property the
        // state lacks.
        Direction direction = box.getBlockState().getValue(HorizontalDirectionalBlock.FACING);

        poseStack.pushPose();
        poseStack.translate(0.5, 0.5, 0.5);
        // NORTH's yaw is 180, so facing SOUTH (0) gives 180 degrees, facing EAST (270) gives -90,
        // and NORTH gives 0.
        poseStack.mulPose(Axis.YP.rotationDegrees(Direction.NORTH.toYRot() - direction.toYRot()));
        poseStack.translate(-0.5, -0.5, -0.5);
        // The two pivots sit at x 0.328125 and 0.671875, mirrored about the centre at 0.5 plus or
        // minus 0.171875; z -0.0625 places them one sixteenth outside the model's north face.
        renderNeedle(TorchCannon.WORK_LIGHT_TURN_DIAL_RENDER.get().defaultBlockState(), 0.328125, 0.34375, -0.0625,
                box.getTurnDegrees(), poseStack, buffers, light, overlay);
        renderNeedle(TorchCannon.WORK_LIGHT_TILT_DIAL_RENDER.get().defaultBlockState(), 0.671875, 0.34375, -0.0625,
                box.getTiltDegrees(), poseStack, buffers, light, overlay);
        poseStack.popPose();
    }

    private static void renderNeedle(
            BlockState model,
            double x,
            double y,
            double z,
            float angle,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int light,
            int overlay) {
        // Forces FACING to NORTH, so the needle's direction comes only from the pose rotations and
        // not from the default state's facing.
        model = model.setValue(CannonRenderPartBlock.FACING, Direction.NORTH);
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        // Translating to the pivot and back makes the negated angle spin about the pivot, not the
        // block corner; an angle of 90 turns the needle -90 degrees about Z.
        poseStack.mulPose(Axis.ZP.rotationDegrees(-angle));
        poseStack.translate(-x, -y, -z);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(model, poseStack, buffers, light, overlay);
        poseStack.popPose();
    }
}
