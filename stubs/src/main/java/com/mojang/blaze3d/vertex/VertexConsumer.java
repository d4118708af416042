// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Takes drawn vertices; the stand-in host records their places and draws nothing. */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f at = pose.transformPosition(new Vector3f(x, y, z));
        return addVertex(at.x, at.y, at.z);
    }

    /** A vertex's colour, light, texture place and normal shade it; the stand-in host keeps only places. */
    default VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return this;
    }

    default VertexConsumer setUv(float u, float v) {
        return this;
    }

    default VertexConsumer setOverlay(int overlay) {
        return this;
    }

    /**
     * Minecraft's setLight hands the packed light on to setUv2; this one drops it.
     */
    default VertexConsumer setLight(int light) {
        return this;
    }

    /** The light as its block and sky parts. */
    default VertexConsumer setUv2(int blockLight, int skyLight) {
        return this;
    }

    default VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(pose.pose(), x, y, z);
    }
}
