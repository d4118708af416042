// Stand-in for Catnip (Create's library, not served here): only the members this mod calls.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** A model's quads, ready to draw with a light, in a pose stack's transform. */
public class SuperByteBuffer {
    private final Matrix4f transform;
    private final float[][] quads;
    private int light;

    SuperByteBuffer(Matrix4f transform, float[][] quads) {
        this.transform = transform;
        this.quads = quads;
    }

    public SuperByteBuffer light(int light) {
        this.light = light;
        return this;
    }

    public void renderInto(PoseStack poseStack, VertexConsumer consumer) {
        Matrix4f matrix = new Matrix4f(poseStack.last().pose()).mul(transform);
        for (float[] corner : quads) {
            Vector3f at = matrix.transformPosition(new Vector3f(corner[0], corner[1], corner[2]));
            // Only position and light are written; Catnip also writes colour, texture and normal.
            consumer.addVertex(at.x, at.y, at.z).setLight(light);
        }
    }
}
