/*
 * Renders a cannon cabinet. It first draws the torch-ammo and gunpowder gauges on the cabinet
 * itself, then draws two render-only block models one block away along the mount direction. The
 * yaw part is turned about the mount axis by the cannon's yaw. The barrel gets the same yaw and is
 * then tilted by pitch about a sideways axis through a fixed pivot. Nested push and pop pairs keep
 * each part's transforms from reaching the next.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.CannonCabinetBlock;
import com.example.examplemod.block.CannonRenderPartBlock;
import com.example.examplemod.blockentity.CannonCabinetBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class CannonCabinetRenderer implements BlockEntityRenderer<CannonCabinetBlockEntity> {
    public CannonCabinetRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(CannonCabinetBlockEntity cannon, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        Direction mount = cannon.getMountDirection();
        GaugeRenderHelper.renderCabinetGauges(
                poseStack,
                bufferSource,
                packedLight,
                packedOverlay,
                cannon.getMountDirection(),
                cannon.getDisplayedTorchAmmo(),
                124,
                cannon.getDisplayedGunpowderCount(),
                256);

        poseStack.pushPose();
        // Shifts one block along the mount direction so the turret parts draw in the neighbouring
        // block; this push is matched by the final pop.
        poseStack.translate(mount.getStepX(), mount.getStepY(), mount.getStepZ());

        // Both models take the mount as their FACING so they point out of the cabinet.
        BlockState yaw = TorchCannon.CANNON_YAW_RENDER.get()
                .defaultBlockState()
                .setValue(CannonRenderPartBlock.FACING, mount);
        BlockState barrelBase = TorchCannon.CANNON_BARREL_RENDER.get()
                .defaultBlockState()
                .setValue(CannonRenderPartBlock.FACING, mount);
        if (cannon.getLevel() != null) {
            BlockPos turretPos = cannon.getBlockPos().relative(mount);
            BlockPos barrelPos = CannonCabinetBlock.getBarrelAnchorPos(turretPos, mount);
            BlockState currentBarrel = cannon.getLevel().getBlockState(barrelPos);
            if (!currentBarrel.is(TorchCannon.CANNON_BARREL.get())) {
            }
        }

        poseStack.pushPose();
        centre(poseStack);
        // Yaw turns about the mount direction through the block centre; with mount UP this is a
        // turn about +Y.
        poseStack.mulPose(axisRotation(mount, cannon.getYaw()));
        uncentre(poseStack);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                yaw,
                poseStack,
                bufferSource,
                packedLight,
                packedOverlay);
        poseStack.popPose();

        poseStack.pushPose();
        centre(poseStack);
        poseStack.mulPose(axisRotation(mount, cannon.getYaw()));
        uncentre(poseStack);
        // The pitch rotation is applied inside the yaw rotation, so the elevation axis is fixed in
        // the model's frame and swings round with the yaw.
        Vec3 elevationAxis = referenceRight(mount);
        float pivotX = 0.5f;
        float pivotY = 0.534375f;
        float pivotZ = 0.4375f;
        // The barrel tilts about this pivot, given in block units, rather than about the block
        // centre.
        poseStack.translate(pivotX, pivotY, pivotZ);
        poseStack.mulPose(new Quaternionf().rotateAxis(
                (float) Math.toRadians(cannon.getPitch()),
                (float) elevationAxis.x,
                (float) elevationAxis.y,
                (float) elevationAxis.z));
        poseStack.translate(-pivotX, -pivotY, -pivotZ);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                barrelBase,
                poseStack,
                bufferSource,
                packedLight,
                packedOverlay);
        poseStack.popPose();

        poseStack.popPose();
    }

    private static void centre(PoseStack poseStack) {
        poseStack.translate(0.5, 0.5, 0.5);
    }

    private static void uncentre(PoseStack poseStack) {
        poseStack.translate(-0.5, -0.5, -0.5);
    }

    /**
     * Converts degrees to radians and rotates about the direction's unit step vector; for DOWN the
     * axis is -Y, so the same angle turns the opposite way.
     */
    private static Quaternionf axisRotation(Direction axis, float degrees) {
        return new Quaternionf().rotateAxis(
                (float) Math.toRadians(degrees),
                axis.getStepX(),
                axis.getStepY(),
                axis.getStepZ());
    }

    /**
     * Crosses a forward vector with the mount used as up. Mount UP gives forward (0,0,-1) and a
     * result of (1,0,0); mount NORTH gives forward (0,1,0), up (0,0,-1) and a result of (-1,0,0).
     */
    private static Vec3 referenceRight(Direction mount) {
        Vec3 up = new Vec3(mount.getStepX(), mount.getStepY(), mount.getStepZ());
        Vec3 forward = mount.getAxis() == Direction.Axis.Y
                ? (mount == Direction.UP ? new Vec3(0, 0, -1) : new Vec3(0, 0, 1))
                : new Vec3(0, 1, 0);
        return forward.cross(up).normalize();
    }
}
