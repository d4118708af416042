/*
 * Renders the small rocket projectile the same way as the larger rocket: the SMALL_ROCKET_RENDER
 * block model is turned to face its velocity and drawn at the entity. It differs only in shadow
 * radius, vertical model offset and the block drawn.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.entity.SmallRocketProjectile;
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

public final class SmallRocketProjectileRenderer extends EntityRenderer<SmallRocketProjectile> {
    public SmallRocketProjectileRenderer(EntityRendererProvider.Context context) { super(context); shadowRadius = 0.18F; }
    @Override public void render(SmallRocketProjectile rocket, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        // Yaw comes from atan2(x, z) in degrees. When horizontal motion is at or below 1.0E-6
        // squared, the entity's stored yaw is used so the model does not jump to 0.
        Vec3 travel = rocket.getDeltaMovement(); float yaw = travel.horizontalDistanceSqr() > 1.0E-6 ? (float)(Mth.atan2(travel.x, travel.z) * Mth.RAD_TO_DEG) : rocket.getYRot();
        // The sign is flipped, so upward motion (0, 1, 0) gives -90. Near-zero motion keeps the
        // stored pitch.
        float pitch = travel.lengthSqr() > 1.0E-6 ? (float)(-Mth.atan2(travel.y, travel.horizontalDistance()) * Mth.RAD_TO_DEG) : rocket.getXRot();
        // The order is yaw, then pitch about the already-yawed X axis, then a half turn, then an
        // offset that places the block's corner. The Y offset 0.65625 is 10.5/16 of a block,
        // compared with 13/16 for the large rocket.
        pose.pushPose(); pose.mulPose(Axis.YP.rotationDegrees(yaw)); pose.mulPose(Axis.XP.rotationDegrees(pitch)); pose.mulPose(Axis.YP.rotationDegrees(180F)); pose.translate(-0.5, -0.65625D, -0.3125D);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(TorchCannon.SMALL_ROCKET_RENDER.get().defaultBlockState(), pose, buffers, light, OverlayTexture.NO_OVERLAY);
        // The pose is popped before super.render, so the base renderer sees the unmodified pose.
        pose.popPose(); super.render(rocket, entityYaw, partialTick, pose, buffers, light);
    }
    /**
     * The rocket is drawn as a block model, so its textures come from the block atlas.
     */
    @Override public ResourceLocation getTextureLocation(SmallRocketProjectile entity) { return InventoryMenu.BLOCK_ATLAS; }
}
