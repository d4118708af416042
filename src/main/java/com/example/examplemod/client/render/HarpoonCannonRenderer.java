/*
 * Draws a harpoon cannon block entity. When the cannon's behaviour is attached, the rope is handed
 * to RopeStrandRenderer. The yaw base and barrel are then drawn as render-only block models placed
 * one block along the mount direction. Both parts turn by the cannon's yaw about the mount axis
 * through the block centre, and the barrel also pitches about an axis at right angles to the
 * mount. Nested push and pop pairs keep each part's transforms from reaching the other or leaking
 * to the caller.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.CannonRenderPartBlock;
import com.example.examplemod.blockentity.HarpoonCannonBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.simulated_team.simulated.content.blocks.rope.strand.client.RopeStrandRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class HarpoonCannonRenderer implements BlockEntityRenderer<HarpoonCannonBlockEntity> {

    public HarpoonCannonRenderer(BlockEntityRendererProvider.Context context) {
    }

    // Large box so the attached rope keeps rendering far from the cannon.
    @Override
    public AABB getRenderBoundingBox(HarpoonCannonBlockEntity cannon) {
        return new AABB(cannon.getBlockPos()).inflate(256.0D);
    }

    @Override
    public boolean shouldRenderOffScreen(HarpoonCannonBlockEntity cannon) {
        // Always true, so the rope keeps drawing when the cannon block is outside the view.
        return true;
    }

    @Override
    public void render(HarpoonCannonBlockEntity cannon, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        if (cannon.getBehavior() != null && cannon.getBehavior().isAttached()) {
            RopeStrandRenderer.render(cannon, cannon.getBehavior(), partial, pose, buffers);
        }

        Direction mount = cannon.getMountDirection();
        pose.pushPose();
        // Moves the whole assembly one block along the mount, so a mount of UP draws it in the
        // block above.
        pose.translate(mount.getStepX(), mount.getStepY(), mount.getStepZ());

        // The render-part blocks take the mount as FACING, so their models point the same way as
        // the mount.
        BlockState yaw = TorchCannon.CANNON_YAW_RENDER.get().defaultBlockState()
                .setValue(CannonRenderPartBlock.FACING, mount);
        BlockState barrel = TorchCannon.HARPOON_BARREL_RENDER.get().defaultBlockState()
                .setValue(CannonRenderPartBlock.FACING, mount);

        pose.pushPose();
        centre(pose);
        // Yaw turns about the mount direction itself; for UP, that is the world Y axis.
        pose.mulPose(axis(mount, cannon.getYaw()));
        uncentre(pose);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                yaw, pose, buffers, light, overlay);
        pose.popPose();

        pose.pushPose();
        centre(pose);
        pose.mulPose(axis(mount, cannon.getYaw()));
        uncentre(pose);
        // The pitch axis comes from the mount alone but is applied after the yaw, so it turns
        // along with the base.
        Vec3 right = right(mount);
        pose.translate(0.5D, 0.5D, 0.5D);
        pose.mulPose(new Quaternionf().rotateAxis((float) Math.toRadians(cannon.getPitch()),
                (float) right.x, (float) right.y, (float) right.z));
        pose.translate(-0.5D, -0.5D, -0.5D);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                barrel, pose, buffers, light, overlay);
        pose.popPose();
        // Matches the pushPose made before the one-block shift.
        pose.popPose();
    }

    private static void centre(PoseStack p) { p.translate(0.5D, 0.5D, 0.5D); }
    private static void uncentre(PoseStack p) { p.translate(-0.5D, -0.5D, -0.5D); }
    private static Quaternionf axis(Direction d, float a) {
        // rotateAxis takes radians, and the axis is the mount's unit step vector.
        return new Quaternionf().rotateAxis((float) Math.toRadians(a),
                d.getStepX(), d.getStepY(), d.getStepZ());
    }
    /**
     * Returns the reference vector f crossed with the mount direction. For NORTH, (0,1,0) crossed
     * with (0,0,-1) gives (-1,0,0). For UP, (0,0,-1) crossed with (0,1,0) gives (1,0,0).
     */
    private static Vec3 right(Direction m) {
        Vec3 up = new Vec3(m.getStepX(), m.getStepY(), m.getStepZ());
        Vec3 f = m.getAxis() == Direction.Axis.Y
                ? (m == Direction.UP ? new Vec3(0, 0, -1) : new Vec3(0, 0, 1))
                : new Vec3(0, 1, 0);
        return f.cross(up).normalize();
    }
}
