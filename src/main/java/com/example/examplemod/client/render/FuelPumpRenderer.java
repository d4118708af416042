/*
 * Draws a ribbed hose along the client-side rope strand attached to a fuel pump block entity.
 * render first reads the interpolated position of each strand point. renderTube then builds a ring
 * of SIDES vertices around each point, using a frame carried from one point to the next, and joins
 * each pair of neighbouring rings with quads. vertex writes each corner and picks its colour from
 * whether the ring index is even or odd. Nothing is drawn unless the behaviour is attached and the
 * strand has at least two points.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.blockentity.FuelPumpBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientRopePoint;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientRopeStrand;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3d;

public class FuelPumpRenderer implements BlockEntityRenderer<FuelPumpBlockEntity> {
    private static final ResourceLocation HOSE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/white_concrete.png");
    /**
     * Vertex count per ring, so each segment between two rings emits SIDES quads.
     */
    private static final int SIDES = 10;
    /**
     * Ring radii: even-indexed rings use RIB_RADIUS and odd-indexed rings use BODY_RADIUS.
     */
    private static final double BODY_RADIUS = 0.072;
    private static final double RIB_RADIUS = 0.091;

    public FuelPumpRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public AABB getRenderBoundingBox(FuelPumpBlockEntity be) {
        // The rope can leave its block bounds, so the render box is enlarged.
        return new AABB(be.getBlockPos()).inflate(48.0D);
    }

    @Override
    public boolean shouldRenderOffScreen(FuelPumpBlockEntity be) {
        // Always true, so the hose still draws when the pump block itself is outside the view.
        return true;
    }

    @Override
    public void render(FuelPumpBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int packedLight, int overlay) {
        // A missing or detached behaviour means there is no hose to draw.
        if (be.getBehavior() == null || !be.getBehavior().isAttached()) {
            return;
        }
        ClientRopeStrand strand = be.getBehavior().getClientStrand();
        // At least two points are required, because renderTube reads points[1] to get the tangent
        // of the first ring.
        if (strand == null || strand.getPoints().size() < 2) {
            return;
        }

        Vec3[] points = new Vec3[strand.getPoints().size()];
        for (int i = 0; i < points.length; i++) {
            ClientRopePoint point = strand.getPoints().get(i);
            // renderPos blends the point's positions using partialTick and writes the result into
            // the fresh Vector3d passed in.
            Vector3d rendered = point.renderPos(partialTick, new Vector3d());
            points[i] = new Vec3(rendered.x, rendered.y, rendered.z);
        }

        poseStack.pushPose();
        // This render type turns off back-face culling, so the quads show whichever side is seen.
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(HOSE_TEXTURE));
        // The points are in world space, while the pose sits at the block's lower corner, so that
        // corner is passed as the origin to subtract.
        renderTube(consumer, poseStack.last().pose(), points,
                Vec3.atLowerCornerOf(be.getBlockPos()), packedLight);
        poseStack.popPose();
    }

    private static void renderTube(VertexConsumer consumer, Matrix4f matrix, Vec3[] points,
                                   Vec3 origin, int packedLight) {
        Vec3[][] rings = new Vec3[points.length][SIDES];
        Vec3[][] normals = new Vec3[points.length][SIDES];
        // Cumulative path length up to each point; distance[0] keeps its default of zero.
        double[] distance = new double[points.length];

        // Parallel transport of the ring normal keeps the rings from twisting along the tube.
        Vec3 previousNormal = new Vec3(1, 0, 0);
        for (int i = 0; i < points.length; i++) {
            if (i > 0) {
                distance[i] = distance[i - 1] + points[i].distanceTo(points[i - 1]);
            }

            // End points use a one-sided difference and inner points a central one. For example,
            // with points (0,0,0), (1,0,0) and (2,1,0), the middle tangent is (2,1,0) before it is
            // normalised.
            Vec3 tangent = i == 0 ? points[1].subtract(points[0])
                    : i == points.length - 1 ? points[i].subtract(points[i - 1])
                    : points[i + 1].subtract(points[i - 1]);
            // A near-zero tangent, such as from two coincident points, falls back to straight up.
            tangent = tangent.lengthSqr() < 0.000001D ? new Vec3(0, 1, 0) : tangent.normalize();
            // Removes the part of the previous normal that lies along the tangent, so n1 is
            // perpendicular to the tangent but stays close to the last frame.
            Vec3 n1 = previousNormal.subtract(tangent.scale(previousNormal.dot(tangent)));
            // If the previous normal was parallel to the tangent, nothing is left after the
            // projection, so a cross with up is tried instead.
            if (n1.lengthSqr() < 0.0001D) {
                n1 = tangent.cross(new Vec3(0, 1, 0));
            }
            // A tangent that is itself vertical makes the cross with up vanish too, so the X axis
            // is used.
            if (n1.lengthSqr() < 0.0001D) {
                n1 = tangent.cross(new Vec3(1, 0, 0));
            }
            n1 = n1.normalize();
            // n2 completes a right-angled frame, and n1 and n2 span the plane of the ring.
            Vec3 n2 = tangent.cross(n1).normalize();
            previousNormal = n1;

            // Alternate ring radii give a corrugated look while preserving the central path.
            double radius = (i & 1) == 0 ? RIB_RADIUS : BODY_RADIUS;
            Vec3 centre = points[i].subtract(origin);
            for (int side = 0; side < SIDES; side++) {
                // Evenly spaced angles; with 10 sides each step is 36 degrees.
                double angle = (Math.PI * 2.0D * side) / SIDES;
                Vec3 outward = n1.scale(Math.cos(angle)).add(n2.scale(Math.sin(angle))).normalize();
                rings[i][side] = centre.add(outward.scale(radius));
                normals[i][side] = outward;
            }
        }

        for (int i = 0; i < points.length - 1; i++) {
            // V grows with path length times five. A segment 0.4 long therefore runs from v0 to v0
            // + 2, so the texture repeats five times per block of hose.
            float v0 = (float) (distance[i] * 5.0D);
            float v1 = (float) (distance[i + 1] * 5.0D);
            for (int side = 0; side < SIDES; side++) {
                // The modulo wraps the last side back to side 0, which closes the tube.
                int next = (side + 1) % SIDES;
                float u0 = side / (float) SIDES;
                float u1 = (side + 1) / (float) SIDES;
                // Each quad goes side, next ring's side, next ring's next side, then back on this
                // ring, and the normals point outward from the centre line.
                vertex(consumer, matrix, rings[i][side], normals[i][side], u0, v0, packedLight, i);
                vertex(consumer, matrix, rings[i + 1][side], normals[i + 1][side], u0, v1, packedLight, i + 1);
                vertex(consumer, matrix, rings[i + 1][next], normals[i + 1][next], u1, v1, packedLight, i + 1);
                vertex(consumer, matrix, rings[i][next], normals[i][next], u1, v0, packedLight, i);
            }
        }
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 p, Vec3 normal,
                               float u, float v, int packedLight, int ring) {
        // Same parity test as the radius choice, so rib rings and body rings get their own
        // colours, and each quad blends between the two.
        boolean rib = (ring & 1) == 0;
        consumer.addVertex(matrix, (float) p.x, (float) p.y, (float) p.z)
                .setColor(rib ? 26 : 43, rib ? 40 : 62, rib ? 22 : 35, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.pack(LightTexture.block(packedLight),
                        LightTexture.sky(packedLight)))
                .setNormal((float) normal.x, (float) normal.y, (float) normal.z);
    }
}
