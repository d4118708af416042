/*
 * Shows a linked cannon's aim on a lectern control panel. It reads bearing and pitch from
 * whichever of three cannon block entity types sits at the linked position, then passes them with
 * the panel's facing to GaugeRenderHelper.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.block.LecternControlPanelBlock;
import com.example.examplemod.blockentity.CannonCabinetBlockEntity;
import com.example.examplemod.blockentity.HarpoonCannonBlockEntity;
import com.example.examplemod.blockentity.LecternControlPanelBlockEntity;
import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LecternControlPanelRenderer implements BlockEntityRenderer<LecternControlPanelBlockEntity> {
	public LecternControlPanelRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public void render(LecternControlPanelBlockEntity panel, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
		// Both stay 0 when the level or link is absent, when the linked chunk is not loaded, or
		// when the linked block is none of the three cannon types.
		int bearing = 0;
		int pitch = 0;
		Level level = panel.getLevel();
		BlockPos linked = panel.getLinkedCannon();
		if (level != null && linked != null && level.isLoaded(linked)) {
			Vec3 aim = null;
			if (level.getBlockEntity(linked) instanceof CannonCabinetBlockEntity cannon) {
				aim = cannon.getAimDirection();
				pitch = cannon.getPitch();
			} else if (level.getBlockEntity(linked) instanceof HarpoonCannonBlockEntity harpoonCannon) {
				aim = harpoonCannon.getAimDirection();
				pitch = harpoonCannon.getPitch();
			} else if (level.getBlockEntity(linked) instanceof SignalFlareCannonBlockEntity signalFlareCannon) {
				aim = signalFlareCannon.getAimDirection();
				pitch = signalFlareCannon.getPitch();
			}
			if (aim != null) {
				// Compass bearing in whole degrees. atan2(x, -z) puts north (0,0,-1) at 0, east at
				// 90 and south at 180, and floorMod turns west's -90 into 270.
				bearing = Math.floorMod(Math.round((float) Math.toDegrees(Math.atan2(aim.x, -aim.z))), 360);
			}
		}
		// Falls back to NORTH when the state has no facing property.
		Direction facing = panel.getBlockState().hasProperty(LecternControlPanelBlock.FACING) ? panel.getBlockState().getValue(LecternControlPanelBlock.FACING) : Direction.NORTH;
		GaugeRenderHelper.renderLecternAim(poseStack, bufferSource, packedLight, packedOverlay, facing, bearing, pitch);
	}
}
