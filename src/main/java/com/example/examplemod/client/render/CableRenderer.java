/*
 * Draws cables as eight-sided tubes of flat-shaded quads on the leash render layer. render follows
 * one sagging span between two points, sampled along a parabola into many short segments.
 * renderPath instead runs straight segments through each consecutive pair of points in a list. For
 * each segment, both methods build a cross-section frame from the tangent and a reference axis,
 * then emit quads through quad and vertex, which write position, colour and light.
 */
package com.example.examplemod.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

final class CableRenderer {
    private CableRenderer() {
    }

    static void render(PoseStack pose,
                       MultiBufferSource buffers,
                       Vec3 start,
                       Vec3 end,
                       float radius,
                       float sag,
                       int packedLight,
                       int baseRgb) {
        Vec3 delta = end.subtract(start);
        // Uses 18 segments per block of length, clamped to 24..240; a 5-block cable gets 90, a
        // 0.5-block one rises to 24, and a 20-block one is capped at 240.
        int spans = Math.max(24, Math.min(240, (int) (delta.length() * 18)));
        VertexConsumer consumer = buffers.getBuffer(RenderType.leash());
        Matrix4f matrix = pose.last().pose();
        // Unpacks 0xRRGGBB into 0..1 floats; any bits above the low 24 are ignored.
        float red = ((baseRgb >> 16) & 0xff) / 255.0f;
        float green = ((baseRgb >> 8) & 0xff) / 255.0f;
        float blue = (baseRgb & 0xff) / 255.0f;

        for (int i = 0; i < spans; i++) {
            double t0 = i / (double) spans;
            double t1 = (i + 1) / (double) spans;
            Vec3 a = curve(start, end, t0, sag);
            Vec3 b = curve(start, end, t1, sag);
            Vec3 tangent = b.subtract(a).normalize();
            // A nearly vertical tangent (|y| > 0.92) crossed with world up would give an almost
            // zero vector, so world X is used as the reference instead.
            Vec3 reference = Math.abs(tangent.y) > 0.92 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
            Vec3 side = tangent.cross(reference).normalize().scale(radius);
            // side and up are perpendicular to the tangent and to each other, each of length
            // radius, so they span the tube's circular cross-section.
            Vec3 up = tangent.cross(side).normalize().scale(radius);
            for (int edge = 0; edge < 8; edge++) {
                double a0 = Math.PI * 2.0 * edge / 8.0;
                double a1 = Math.PI * 2.0 * (edge + 1) / 8.0;
                Vec3 o0 = side.scale(Math.cos(a0)).add(up.scale(Math.sin(a0)));
                Vec3 o1 = side.scale(Math.cos(a1)).add(up.scale(Math.sin(a1)));
                // Faces toward +side are brightest: edge 0 (cos 1) gets 1.0, while any edge with
                // cos <= 0, such as edge 2 at 90 degrees, gets 0.72.
                float shade = 0.72f + 0.28f * (float) Math.max(0.0, Math.cos(a0));
                quad(consumer, matrix,
                        a.add(o0), a.add(o1), b.add(o1), b.add(o0),
                        red * shade, green * shade, blue * shade, packedLight);
            }
        }
    }

    static void renderPath(PoseStack pose, MultiBufferSource buffers, List<Vec3> path, float radius, int packedLight, int baseRgb) {
        // With fewer than two points there is no segment to draw.
        if (path.size() < 2) return;
        VertexConsumer consumer = buffers.getBuffer(RenderType.leash());
        Matrix4f matrix = pose.last().pose();
        float red = ((baseRgb >> 16) & 0xff) / 255.0f;
        float green = ((baseRgb >> 8) & 0xff) / 255.0f;
        float blue = (baseRgb & 0xff) / 255.0f;
        for (int i = 0; i + 1 < path.size(); i++) {
            Vec3 start = path.get(i);
            Vec3 end = path.get(i + 1);
            Vec3 delta = end.subtract(start);
            // Skips coincident or near-coincident points, whose tangent would have no usable
            // direction.
            if (delta.lengthSqr() < 1.0e-7) continue;
            Vec3 tangent = delta.normalize();
            Vec3 reference = Math.abs(tangent.y) > 0.92 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
            Vec3 side = tangent.cross(reference).normalize().scale(radius);
            Vec3 up = tangent.cross(side).normalize().scale(radius);
            for (int edge = 0; edge < 8; edge++) {
                double a0 = Math.PI * 2.0 * edge / 8.0;
                double a1 = Math.PI * 2.0 * (edge + 1) / 8.0;
                Vec3 o0 = side.scale(Math.cos(a0)).add(up.scale(Math.sin(a0)));
                Vec3 o1 = side.scale(Math.cos(a1)).add(up.scale(Math.sin(a1)));
                float shade = 0.72f + 0.28f * (float) Math.max(0.0, Math.cos(a0));
                quad(consumer, matrix, start.add(o0), start.add(o1), end.add(o1), end.add(o0),
                        red * shade, green * shade, blue * shade, packedLight);
            }
        }
    }

    /**
     * Drops the straight-line point by sag * 4t(1-t). This is zero at both ends and exactly sag at
     * t = 0.5, since 4 * 0.5 * 0.5 = 1.
     */
    private static Vec3 curve(Vec3 start, Vec3 end, double t, float sag) {
        Vec3 p = start.lerp(end, t);
        return p.add(0.0, -sag * 4.0 * t * (1.0 - t), 0.0);
    }

    private static void quad(VertexConsumer consumer, Matrix4f matrix, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             float red, float green, float blue, int packedLight) {
        // The leash layer is a triangle strip: repeating the first and last vertex keeps each quad
        // apart from its neighbours, and a, b, d then b, d, c cover the quad.
        vertex(consumer, matrix, a, red, green, blue, packedLight);
        vertex(consumer, matrix, a, red, green, blue, packedLight);
        vertex(consumer, matrix, b, red, green, blue, packedLight);
        vertex(consumer, matrix, d, red, green, blue, packedLight);
        vertex(consumer, matrix, c, red, green, blue, packedLight);
        vertex(consumer, matrix, c, red, green, blue, packedLight);
    }

    /**
     * Positions are transformed by the current pose matrix, and alpha is always opaque.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vec3 pos, float red, float green, float blue, int packedLight) {
        consumer.addVertex(matrix, (float) pos.x, (float) pos.y, (float) pos.z)
                .setColor(red, green, blue, 1.0f)
                .setLight(packedLight);
    }
}
