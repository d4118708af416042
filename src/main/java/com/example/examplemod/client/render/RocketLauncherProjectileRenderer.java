/*
 * Draws the rocket launcher projectile as a block model pointed along its current velocity. Each
 * frame it takes yaw and pitch from the motion vector, applies them inside a pushed pose, draws
 * the default state of the ROCKET_LAUNCHER_ROCKET_RENDER block, then pops the pose and hands on to
 * the base renderer.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.entity.RocketLauncherProjectile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

public final class RocketLauncherProjectileRenderer extends EntityRenderer<RocketLauncherProjectile> {
    public RocketLauncherProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Shadow radius in blocks; the small rocket uses 0.18.
        this.shadowRadius = 0.32F;
    }

    @Override public void render(RocketLauncherProjectile rocket, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        Vec3 travel = rocket.getDeltaMovement();
        // Yaw in degrees from atan2(x, z): motion (1, 0, 0) gives 90 and (0, 0, 1) gives 0. When
        // the squared horizontal speed is at or below 1.0E-6, the stored yaw is used so that a
        // stalled or vertical rocket keeps its heading rather than snapping to 0.
        float yaw = travel.horizontalDistanceSqr() > 1.0E-6 ? (float)(Mth.atan2(travel.x, travel.z) * Mth.RAD_TO_DEG) : rocket.getYRot();
        // Motion (0, 1, 0) gives atan2(1, 0) = 90 degrees, which is negated to -90. A rocket with
        // almost no speed keeps its stored pitch.
        float pitch = travel.lengthSqr() > 1.0E-6 ? (float)(-Mth.atan2(travel.y, travel.horizontalDistance()) * Mth.RAD_TO_DEG) : rocket.getXRot();
        pose.pushPose();
        // Align with the direction of travel, then turn the model 180 degrees around Y.
        pose.mulPose(Axis.YP.rotationDegrees(yaw)); pose.mulPose(Axis.XP.rotationDegrees(pitch)); pose.mulPose(Axis.YP.rotationDegrees(180.0F)); pose.translate(-0.5, -0.8125D, -0.3125D);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(TorchCannon.ROCKET_LAUNCHER_ROCKET_RENDER.get().defaultBlockState(), pose, buffers, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
        // This runs after popPose, so the base renderer gets the caller's unrotated pose.
        super.render(rocket, entityYaw, partialTick, pose, buffers, light);
    }
    /**
     * The rocket is drawn from block-model textures, so the block atlas is reported.
     */
    @Override public ResourceLocation getTextureLocation(RocketLauncherProjectile entity) { return InventoryMenu.BLOCK_ATLAS; }
}
