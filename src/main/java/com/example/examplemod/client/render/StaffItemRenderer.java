/*
 * Renders the staff item by choosing a scale and offset for each display context, then handing the
 * staff mesh resource to StaffMeshRenderer. One instance is created lazily and reused.
 */
package com.example.examplemod.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class StaffItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Stays null until the first instance() call.
     */
    private static StaffItemRenderer INSTANCE;
    /**
     * The constructor takes the client's block entity dispatcher and entity models, so it only
     * works once Minecraft is running.
     */
    private StaffItemRenderer() { super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels()); }
    /**
     * Creates the renderer on first call and returns the same object after that.
     */
    public static StaffItemRenderer instance() { return INSTANCE == null ? (INSTANCE = new StaffItemRenderer()) : INSTANCE; }

    /** Renders the staff mesh with a transform chosen per display context. */
    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
            MultiBufferSource buffers, int light, int overlay) {
        // The push here and the pop at the end keep the caller's pose stack balanced.
        poseStack.pushPose();
        switch (context) {
            // The two third-person hands differ only in x offset: 0.7 for the right hand and 0.3
            // for the left.
            case THIRD_PERSON_RIGHT_HAND -> { poseStack.translate(0.7, -1.18, 0.48); poseStack.scale(0.92F, 0.92F, 0.92F); }
            case THIRD_PERSON_LEFT_HAND -> { poseStack.translate(0.3, -1.18, 0.48); poseStack.scale(0.92F, 0.92F, 0.92F); }
            // Both first-person hands share one offset and a 0.78 scale.
            case FIRST_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND -> { poseStack.translate(0.3, -0.72, 0.3); poseStack.scale(0.78F, 0.78F, 0.78F); }
            case GUI -> { poseStack.translate(0.3, -0.02, 0.3); poseStack.scale(0.42F, 0.42F, 0.42F); }
            case GROUND, FIXED -> { poseStack.translate(0.3, 0.02, 0.3); poseStack.scale(0.44F, 0.44F, 0.44F); }
            // Any other context, such as the head, gets a middle scale of 0.55.
            default -> { poseStack.translate(0.25, -0.15, 0.25); poseStack.scale(0.55F, 0.55F, 0.55F); }
        }
        // The resource location is built on every call, and StaffMeshRenderer draws with the pose
        // as transformed above.
        StaffMeshRenderer.render(ResourceLocation.fromNamespaceAndPath("torchcannon",
                "models/source/staff.mesh.json"), poseStack, buffers, light, overlay);
        poseStack.popPose();
    }
}
