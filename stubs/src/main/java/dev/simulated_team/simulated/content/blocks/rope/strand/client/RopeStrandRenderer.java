// Stand-in for Simulated (a rope mod this mod builds on, not served here): only the members this mod calls.
package dev.simulated_team.simulated.content.blocks.rope.strand.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;

import org.joml.Vector3d;

/** Draws the rope a holder is attached to, as the client has it: one vertex a point, in a pose stack placed at the holder's block. */
public final class RopeStrandRenderer {
    private RopeStrandRenderer() {
    }

    public static void render(SmartBlockEntity blockEntity, RopeStrandHolderBehavior behavior, float partialTick, PoseStack poseStack, MultiBufferSource buffers) {
        ClientRopeStrand strand = behavior.getClientStrand();
        if (strand == null) return;
        VertexConsumer rope = buffers.getBuffer(RenderType.leash());
        BlockPos origin = blockEntity.getBlockPos();
        Vector3d at = new Vector3d();
        for (ClientRopePoint point : strand.getPoints()) {
            point.renderPos(partialTick, at);
            rope.addVertex(poseStack.last(), (float) (at.x - origin.getX()), (float) (at.y - origin.getY()), (float) (at.z - origin.getZ()));
        }
    }
}
