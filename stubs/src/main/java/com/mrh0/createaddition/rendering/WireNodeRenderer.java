// Stand-in for Create Crafts & Additions (a mod not served here): only the members this mod calls.
package com.mrh0.createaddition.rendering;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mrh0.createaddition.energy.IWireNode;
import com.mrh0.createaddition.energy.LocalNode;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the wires of a wire node, each end drawing its half: a sagging line of segments from its
 * node to the middle of the wire, in the wire's colour.
 */
public class WireNodeRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {
    private static final int SEGMENTS = 8;

    public WireNodeRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(T blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        IWireNode owner = (IWireNode) blockEntity;
        if (blockEntity.getLevel() == null) return;
        for (int i = 0; i < owner.getNodeCount(); i++) {
            LocalNode node = owner.getLocalNode(i);
            IWireNode other = node == null ? null : IWireNode.getWireNode(blockEntity.getLevel(), node.getPos());
            if (other == null) continue;
            BlockPos pos = owner.getPos();
            Vec3 from = centre(owner.getNodeOffset(i), 0, 0, 0);
            Vec3 to = centre(other.getNodeOffset(node.getOtherIndex()), node.getPos().getX() - pos.getX(),
                    node.getPos().getY() - pos.getY(), node.getPos().getZ() - pos.getZ());
            double sag = Math.sqrt(from.distanceToSqr(to)) * 0.05;
            VertexConsumer out = buffers.getBuffer(RenderType.leash());
            for (int s = 0; s <= SEGMENTS / 2; s++) {
                double t = s / (double) SEGMENTS;
                out.addVertex(pose.last(), (float) (from.x + (to.x - from.x) * t),
                        (float) (from.y + (to.y - from.y) * t - sag * 4 * t * (1 - t)), (float) (from.z + (to.z - from.z) * t))
                        .setColor(node.getType().getRed(), node.getType().getGreen(), node.getType().getBlue(), 255);
            }
        }
    }

    private static Vec3 centre(Vec3 offset, double x, double y, double z) {
        return new Vec3(x + 0.5 + offset.x, y + 0.5 + offset.y, z + 0.5 + offset.z);
    }
}
