/*
 * Draws a cannon shell entity as four scaled block models pointed along its velocity, and draws
 * nothing while it is marking.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.entity.LargeCannonShellProjectile;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

public final class LargeCannonShellProjectileRenderer extends EntityRenderer<LargeCannonShellProjectile> {
	public LargeCannonShellProjectileRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.shadowRadius = 0.25F;
	}

	@Override
	public void render(LargeCannonShellProjectile shell, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
		// Returning here also skips super.render.
		if (shell.isMarking()) {
			return;
		}
		Vec3 velocity = shell.getDeltaMovement();
		// 57.2957763671875 converts radians to degrees. Heading follows the velocity when its
		// squared size exceeds 1e-6; otherwise the entity's own rotation is kept. For example,
		// velocity (0,0,1) gives yaw 0 and (1,0,0) gives yaw 90.
		float yaw = velocity.horizontalDistanceSqr() > 0.000001D ? (float) (Mth.atan2(velocity.x, velocity.z) * 57.2957763671875D) : shell.getYRot();
		float pitch = velocity.lengthSqr() > 0.000001D ? (float) (-Mth.atan2(velocity.y, velocity.horizontalDistance()) * 57.2957763671875D) : shell.getXRot();
		pose.pushPose();
		pose.mulPose(Axis.YP.rotationDegrees(yaw));
		pose.mulPose(Axis.XP.rotationDegrees(pitch));
		// Mortar bombs draw every part 1.65 times larger.
		float size = shell.isMortarBomb() ? 1.65F : 1.0F;
		pose.scale(size, size, size);
		// Parts along local z: the body spans -0.41..0.41 and the band spans -0.34..-0.16. The
		// band is lime for smoke markers, iron for mortar bombs and copper otherwise. Two
		// narrowing iron pieces sit at 0.37..0.59 and 0.56..0.74.
		box(pose, buffers, Blocks.POLISHED_DEEPSLATE, 0.0D, 0.0D, 0.0D, 0.34F, 0.34F, 0.82F, light);
		box(pose, buffers, shell.isSmokeMarker() ? Blocks.LIME_CONCRETE : (shell.isMortarBomb() ? Blocks.IRON_BLOCK : Blocks.COPPER_BLOCK), 0.0D, 0.0D, -0.25D, 0.38F, 0.38F, 0.18F, light);
		box(pose, buffers, Blocks.IRON_BLOCK, 0.0D, 0.0D, 0.48D, 0.25F, 0.25F, 0.22F, light);
		box(pose, buffers, Blocks.IRON_BLOCK, 0.0D, 0.0D, 0.65D, 0.13F, 0.13F, 0.18F, light);
		pose.popPose();
		super.render(shell, entityYaw, partialTick, pose, buffers, light);
	}

	private static void box(PoseStack pose, MultiBufferSource buffers, Block block, double x, double y, double z, float sx, float sy, float sz, int light) {
		pose.pushPose();
		// Block models fill the unit cube. Shifting by half the size before scaling centres the
		// box on (x,y,z), with edges sx, sy and sz.
		pose.translate(x - sx / 2.0D, y - sy / 2.0D, z - sz / 2.0D);
		pose.scale(sx, sy, sz);
		Minecraft.getInstance().getBlockRenderer().renderSingleBlock(block.defaultBlockState(), pose, buffers, light, OverlayTexture.NO_OVERLAY);
		pose.popPose();
	}

	@Override
	public ResourceLocation getTextureLocation(LargeCannonShellProjectile entity) {
		// The parts come from block models, so the block atlas is reported.
		return InventoryMenu.BLOCK_ATLAS;
	}
}
