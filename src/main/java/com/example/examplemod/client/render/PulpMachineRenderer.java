/*
 * Animates a pulp machine from game time: a spinning moving part, a water surface that rises with
 * the fill level, up to three items circling on that surface, and a shaft and cogwheel turning on
 * the facing axis. render derives one angle from time and mixer speed and passes it to
 * renderWaterAndBiomass, so every moving piece stays in step.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.PulpMachineBlock;
import com.example.examplemod.blockentity.PulpMachineBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.joml.Matrix4f;

public class PulpMachineRenderer implements BlockEntityRenderer<PulpMachineBlockEntity> {
	public PulpMachineRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public void render(PulpMachineBlockEntity machine, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
		// Without a level, the angle depends only on the partial tick. The angle in degrees grows
		// by 0.3 × mixer speed per tick, so speed 10 turns 3 degrees per tick.
		float renderTime = machine.getLevel() == null ? partialTick : machine.getLevel().getGameTime() + partialTick;
		float angle = renderTime * machine.getMixerSpeed() * 0.3f;
		pose.pushPose();
		pose.translate(0.5D, 0.5D, 0.5D);
		// The moving part turns 1.5 times the angle about the vertical axis through the block
		// centre.
		pose.mulPose(Axis.YP.rotationDegrees(angle * 1.5F));
		pose.translate(-0.5D, -0.5D, -0.5D);
		Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
			TorchCannon.PULP_MACHINE_MOVING_RENDER.get().defaultBlockState(),
			pose, buffers, light, OverlayTexture.NO_OVERLAY
		);
		pose.popPose();
		renderWaterAndBiomass(machine, angle, pose, buffers, light, overlay);
		// Create's shaft and cogwheel are looked up by id on every frame. Their axis is set only
		// when the state has an AXIS property, because setValue throws for a property the state
		// lacks.
		BlockState shaft = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", "shaft")).defaultBlockState();
		BlockState cog = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("create", "cogwheel")).defaultBlockState();
		Direction.Axis inputAxis = machine.getBlockState().getValue(PulpMachineBlock.FACING).getAxis();
		if (shaft.hasProperty(BlockStateProperties.AXIS)) {
			shaft = shaft.setValue(BlockStateProperties.AXIS, inputAxis);
		}
		if (cog.hasProperty(BlockStateProperties.AXIS)) {
			cog = cog.setValue(BlockStateProperties.AXIS, inputAxis);
		}
		// The spin uses X for an X-axis facing and Z for any other axis, and the cog turns against
		// the shaft.
		Axis rotation = inputAxis == Direction.Axis.X ? Axis.XP : Axis.ZP;
		pose.pushPose();
		pose.translate(0.5D, 0.5D, 0.5D);
		pose.mulPose(rotation.rotationDegrees(angle));
		pose.translate(-0.5D, -0.5D, -0.5D);
		Minecraft.getInstance().getBlockRenderer().renderSingleBlock(shaft, pose, buffers, light, OverlayTexture.NO_OVERLAY);
		pose.popPose();
		pose.pushPose();
		pose.translate(0.5D, 0.5D, 0.5D);
		pose.mulPose(rotation.rotationDegrees(-angle));
		pose.translate(-0.5D, -0.5D, -0.5D);
		Minecraft.getInstance().getBlockRenderer().renderSingleBlock(cog, pose, buffers, light, OverlayTexture.NO_OVERLAY);
		pose.popPose();
	}

	private void renderWaterAndBiomass(PulpMachineBlockEntity machine, float angle, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
		if (machine.getWaterAmount() > 0) {
			// Surface height rises from 0.18 to 0.76 with the fill, so half full gives 0.18 + 0.29
			// = 0.47. The quad covers 0.14..0.86 in x and z, with a blue, partly transparent tint
			// over the still-water sprite.
			float fraction = (float) machine.getWaterAmount() / machine.getWaterCapacity();
			float y = 0.18F + 0.58F * fraction;
			TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(ResourceLocation.withDefaultNamespace("block/water_still"));
			VertexConsumer water = buffers.getBuffer(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
			Matrix4f m = pose.last().pose();
			waterVertex(water, m, 0.14F, y, 0.14F, sprite.getU0(), sprite.getV0(), light, overlay);
			waterVertex(water, m, 0.14F, y, 0.86F, sprite.getU0(), sprite.getV1(), light, overlay);
			waterVertex(water, m, 0.86F, y, 0.86F, sprite.getU1(), sprite.getV1(), light, overlay);
			waterVertex(water, m, 0.86F, y, 0.14F, sprite.getU1(), sprite.getV0(), light, overlay);
		}
		// The item base sits 0.02 above the water surface, or at 0.28 with no water.
		float base = machine.getWaterAmount() > 0 ? 0.20F + 0.58F * machine.getWaterAmount() / machine.getWaterCapacity() : 0.28F;
		for (int slot = 0; slot < 3; slot++) {
			ItemStack stack = machine.getStack(slot);
			if (stack.isEmpty()) {
				continue;
			}
			// Slots are spaced 120 degrees apart on a circle of radius 0.20 around the centre,
			// circling at the shared angle in radians. An empty slot leaves a gap; the other items
			// do not close it up.
			double rotation = angle * Math.PI / 180.0D + slot * Math.PI * 2.0D / 3.0D;
			pose.pushPose();
			pose.translate(0.5D + Math.cos(rotation) * 0.20D, base + 0.035D, 0.5D + Math.sin(rotation) * 0.20D);
			// Each item spins 1.8 times the angle in the opposite sense and is laid flat. It is
			// drawn as one item at 0.28 scale, with the slot number as the model seed.
			pose.mulPose(Axis.YP.rotationDegrees(-angle * 1.8F + slot * 120));
			pose.mulPose(Axis.XP.rotationDegrees(90.0F));
			pose.scale(0.28F, 0.28F, 0.28F);
			Minecraft.getInstance().getItemRenderer().renderStatic(stack.copyWithCount(1), ItemDisplayContext.GROUND, light, overlay, pose, buffers, machine.getLevel(), slot);
			pose.popPose();
		}
	}

	private void waterVertex(VertexConsumer water, Matrix4f matrix, float x, float y, float z, float u, float v, int light, int overlay) {
		water.addVertex(matrix, x, y, z).setColor(80, 145, 255, 190).setUv(u, v).setOverlay(overlay).setLight(light).setNormal(0.0F, 1.0F, 0.0F);
	}
}
