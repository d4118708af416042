// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

/** Takes drawn vertices; the stand-in host records them and draws nothing. */
public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    /** The colour of the last vertex; only positions are recorded. */
    default VertexConsumer setColor(int red, int green, int blue, int alpha) {
        return this;
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f at = pose.pose().transformPosition(new Vector3f(x, y, z));
        return addVertex(at.x, at.y, at.z);
    }
}
