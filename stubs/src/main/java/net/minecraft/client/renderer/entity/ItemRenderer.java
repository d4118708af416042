// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Draws item stacks; the stand-in host has no item models, so a stack is drawn as one square centred where it stands, its sprite's plane. */
public class ItemRenderer {
    public void renderStatic(ItemStack stack, ItemDisplayContext displayContext, int packedLight, int packedOverlay, PoseStack poseStack,
            MultiBufferSource bufferSource, Level level, int seed) {
        if (stack.isEmpty()) return;
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.solid());
        Matrix4f pose = poseStack.last().pose();
        for (float[] corner : new float[][] {{-0.5f, -0.5f}, {0.5f, -0.5f}, {0.5f, 0.5f}, {-0.5f, 0.5f}}) {
            consumer.addVertex(pose, corner[0], corner[1], 0).setLight(packedLight).setOverlay(packedOverlay);
        }
    }
}
