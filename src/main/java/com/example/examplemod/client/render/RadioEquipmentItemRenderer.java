/*
 * Draws radio equipment block items through RadioMastRenderer's inventory model. GUI slots get a
 * tilted pose scaled per model, and every other context gets a fixed 0.65 scale.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.item.RadioEquipmentBlockItem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

public final class RadioEquipmentItemRenderer extends BlockEntityWithoutLevelRenderer {
	/**
	 * One shared instance, built on the first instance() call; building it needs the Minecraft
	 * client and its dispatchers to exist.
	 */
	private static RadioEquipmentItemRenderer INSTANCE;

	private RadioEquipmentItemRenderer() {
		super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
	}

	public static RadioEquipmentItemRenderer instance() {
		return INSTANCE == null ? INSTANCE = new RadioEquipmentItemRenderer() : INSTANCE;
	}

	@Override
	public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
		// Stacks of any other item draw nothing.
		if (!(stack.getItem() instanceof RadioEquipmentBlockItem item)) {
			return;
		}
		pose.pushPose();
		if (context == ItemDisplayContext.GUI) {
			// Move to the horizontal centre, tilt 25 degrees about X and turn 215 degrees about Y.
			// Then scale by the model's inventory scale and move back, so scaling pivots on the
			// centre.
			pose.translate(0.5D, 0.12D, 0.5D);
			pose.mulPose(new Quaternionf().rotateXYZ((float) Math.toRadians(25.0D), (float) Math.toRadians(215.0D), 0.0F));
			float scale = RadioMastRenderer.inventoryScale(item.model());
			pose.scale(scale, scale, scale);
			pose.translate(-0.5D, 0.0D, -0.5D);
		} else {
			pose.translate(0.5D, 0.05D, 0.5D);
			pose.scale(0.65F, 0.65F, 0.65F);
			pose.translate(-0.5D, 0.0D, -0.5D);
		}
		RadioMastRenderer.drawInventoryModel(item.model(), pose, buffers, light, overlay);
		pose.popPose();
	}
}
