// Stand-in for Simulated (a rope mod this mod builds on, not served here): only the members this mod calls.
package dev.simulated_team.simulated.content.blocks.rope.strand.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;
import org.joml.Vector3d;

/** Draws the rope that a holder is attached to, as the client has it: one line from point to point. */
public final class RopeStrandRenderer {
    private RopeStrandRenderer() {
    }

    /** The pose stands at the holder's block; the rope's points are in the level's coordinates. */
    public static void render(SmartBlockEntity holder, RopeStrandHolderBehavior behavior, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        ClientRopeStrand strand = behavior.getClientStrand();
        if (strand == null) return;
        List<ClientRopePoint> points = strand.getPoints();
        VertexConsumer consumer = buffers.getBuffer(RenderType.leash());
        Matrix4f matrix = pose.last().pose();
        for (int i = 1; i < points.size(); i++) {
            for (ClientRopePoint point : List.of(points.get(i - 1), points.get(i))) {
                Vector3d at = point.renderPos(partialTick, new Vector3d());
                consumer.addVertex(matrix, (float) (at.x - holder.getBlockPos().getX()), (float) (at.y - holder.getBlockPos().getY()),
                        (float) (at.z - holder.getBlockPos().getZ()));
            }
        }
    }
}
