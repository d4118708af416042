/*
 * Renders the two coupling halves as items. instance hands out one lazily made renderer per half,
 * and renderByItem sets up a display pose for the context. It then draws the closed, unaimed half
 * through UniversalBearingRenderer.renderItem, with male selecting the moving half.
 */
package com.example.examplemod.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class UniversalCouplerItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static UniversalCouplerItemRenderer MALE, FEMALE;
    private final boolean male;

    private UniversalCouplerItemRenderer(boolean male) {
        // Takes the running client's block entity dispatcher and entity models, so instance needs
        // the client to exist.
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
        this.male = male;
    }

    public static UniversalCouplerItemRenderer instance(boolean male) {
        if (male) {
            // Each half's renderer is created on first request and reused afterwards.
            return MALE == null ? (MALE = new UniversalCouplerItemRenderer(true)) : MALE;
        }
        return FEMALE == null ? (FEMALE = new UniversalCouplerItemRenderer(false)) : FEMALE;
    }

    @Override
    public void renderByItem(
            ItemStack stack,
            ItemDisplayContext context,
            PoseStack pose,
            MultiBufferSource buffers,
            int light,
            int overlay) {
        pose.pushPose();
        // Each branch scales and turns about the item's centre by translating to it and back. The
        // GUI view is tilted 25 degrees and turned 215, ground and frame views sit lower at 0.62
        // scale, and all other views use 0.8 scale and a half turn.
        if (context == ItemDisplayContext.GUI) {
            pose.translate(0.5, 0.47, 0.5);
            pose.scale(0.72f, 0.72f, 0.72f);
            pose.mulPose(Axis.XP.rotationDegrees(25));
            pose.mulPose(Axis.YP.rotationDegrees(215));
            pose.translate(-0.5, -0.5, -0.5);
        } else if (context == ItemDisplayContext.GROUND || context == ItemDisplayContext.FIXED) {
            pose.translate(0.5, 0.35, 0.5);
            pose.scale(0.62f, 0.62f, 0.62f);
            pose.mulPose(Axis.YP.rotationDegrees(210));
            pose.translate(-0.5, -0.5, -0.5);
        } else {
            pose.translate(0.5, 0.5, 0.5);
            pose.scale(0.8f, 0.8f, 0.8f);
            pose.mulPose(Axis.YP.rotationDegrees(180));
            pose.translate(-0.5, -0.5, -0.5);
        }
        // male set to true draws the moving half.
        UniversalBearingRenderer.renderItem(male, pose, buffers, light, overlay);
        pose.popPose();
    }
}
