/*
 * Draws a straight pipe between two paired endpoint block entities by repeating a pipe render
 * block's model along the line between them. Only the endpoint with the smaller packed position
 * draws, so each pair's pipe is drawn once. Each end of the line comes from connectionPoint, which
 * gives either the endpoint's block centre or the midpoint between that centre and its backing
 * block. The render bounding box, off-screen flag and view distance keep a long pipe visible when
 * its owning block is outside the view.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.DiagonalPipeEndpointBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DiagonalPipeRenderer implements BlockEntityRenderer<DiagonalPipeEndpointBlockEntity> {
    public DiagonalPipeRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(DiagonalPipeEndpointBlockEntity be, float partial, PoseStack pose, MultiBufferSource buffers,
            int light, int overlay) {
        // An endpoint with no pair draws nothing.
        if (be.pair() == null) return;
        BlockPos here = be.getBlockPos();
        BlockPos pair = be.pair();
        // Both endpoints make the same comparison of packed positions, so they agree on one owner,
        // a. The other endpoint returns on the next check.
        BlockPos a = here.asLong() <= pair.asLong() ? here : pair;
        BlockPos b = a.equals(here) ? pair : here;
        if (!here.equals(a)) return;

        // If the paired position holds no endpoint block entity, nothing is drawn.
        if (be.getLevel().getBlockEntity(b) instanceof DiagonalPipeEndpointBlockEntity other) {
            Vec3 start = connectionPoint(a, be.backing());
            Vec3 end = connectionPoint(b, other.backing());
            Vec3 delta = end.subtract(start);
            double length = delta.length();
            double horizontal = Math.hypot(delta.x, delta.z);
            // Yaw turns the model's +Z axis toward the end horizontally. A positive XP rotation
            // tips +Z downward, so the elevation angle is negated to raise the pipe when the end
            // is higher. For example, delta (3, 4, 0) gives yaw 90 and pitch of about -53.13.
            float yaw = (float) Math.toDegrees(Math.atan2(delta.x, delta.z));
            float pitch = (float) -Math.toDegrees(Math.atan2(delta.y, horizontal));
            BlockState state = TorchCannon.DIAGONAL_PIPE_RENDER.get().defaultBlockState()
                    .setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH);
            // The pipe is drawn in unit-long pieces, and the last piece is shortened. A length of
            // 2.5 gives pieces of 1, 1 and .5. The .0001 margin stops rounding from adding a
            // near-zero piece when the length is a whole number.
            for (double along = 0; along < length - 0.0001; along += 1.0) {
                double segment = Math.min(1.0, length - along);
                pose.pushPose();
                // The pose starts at this block's origin, so the world start point is made
                // relative to that origin.
                pose.translate(start.x - here.getX(), start.y - here.getY(), start.z - here.getZ());
                pose.mulPose(Axis.YP.rotationDegrees(yaw));
                pose.mulPose(Axis.XP.rotationDegrees(pitch));
                pose.translate(0, 0, along);
                pose.scale(1f, 1f, (float) segment);
                // Centres the model's cross-section on the line, so its x and y run from -.5 to .5
                // while z runs along the piece.
                pose.translate(-.5, -.5, 0);
                Minecraft.getInstance().getBlockRenderer().renderSingleBlock(state, pose, buffers, light, overlay);
                pose.popPose();
            }
            return;
        }
    }

    /**
     * With endpoint (0,0,0) and backing (1,0,0), the result is (1, .5, .5), the centre of their
     * shared face. Without a backing block, the result is the endpoint's centre.
     */
    private static Vec3 connectionPoint(BlockPos endpoint, BlockPos backing) {
        Vec3 blockCenter = Vec3.atCenterOf(endpoint);
        return backing == null ? blockCenter : blockCenter.add(Vec3.atCenterOf(backing)).scale(.5);
    }

    @Override
    public AABB getRenderBoundingBox(DiagonalPipeEndpointBlockEntity be) {
        // The box spans from this side's backing block centre, or its own position, to the
        // partner's backing block centre, or the pair position. It is grown by one block to cover
        // the ends and the pipe's thickness.
        if (be.pair() == null) return new AABB(be.getBlockPos());
        BlockPos thisSide = be.backing() != null ? be.backing() : be.getBlockPos();
        BlockPos otherSide = be.pair();
        if (be.getLevel() != null
                && be.getLevel().getBlockEntity(be.pair()) instanceof DiagonalPipeEndpointBlockEntity other
                && other.backing() != null) otherSide = other.backing();
        return new AABB(Vec3.atCenterOf(thisSide), Vec3.atCenterOf(otherSide)).inflate(1);
    }

    @Override
    public boolean shouldRenderOffScreen(DiagonalPipeEndpointBlockEntity be) {
        // True keeps the pipe drawn even when the owning block lies outside the view frustum.
        return true;
    }

    @Override
    public int getViewDistance() {
        return 256;
    }
}
