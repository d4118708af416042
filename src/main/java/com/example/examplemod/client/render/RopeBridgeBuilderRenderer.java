/*
 * Draws a four-digit plank count on the rope bridge builder, turned to match the block's FACING.
 * The text is full-bright and is placed just off one face of the block.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.block.RopeBridgeBuilderBlock;
import com.example.examplemod.blockentity.RopeBridgeBuilderBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;

/** Draws the plank-count readout on the builder. */
public class RopeBridgeBuilderRenderer implements BlockEntityRenderer<RopeBridgeBuilderBlockEntity> {
    public RopeBridgeBuilderRenderer(BlockEntityRendererProvider.Context ignored) {}
    @Override
    public void render(RopeBridgeBuilderBlockEntity be, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        Direction facing = be.getBlockState().getValue(RopeBridgeBuilderBlock.FACING);
        // NORTH and any other value fall to 0. EAST, SOUTH and WEST turn by 270, 180 and 90
        // degrees about Y.
        float rotation = switch (facing) { case EAST -> 270F; case SOUTH -> 180F; case WEST -> 90F; default -> 0F; };
        pose.pushPose();
        // Rotate around the block centre to follow FACING.
        pose.translate(0.5D, 0.5D, 0.5D);
        // The translate on each side of this rotation makes it pivot on the block centre instead
        // of its corner.
        pose.mulPose(Axis.YP.rotationDegrees(rotation));
        pose.translate(-0.5D, -0.5D, -0.5D);
        // The count is capped at 9999 and zero-padded to four digits: 37 becomes "0037" and 12345
        // becomes "9999".
        String text = String.format("%04d", Math.min(9999, be.plankCount()));
        Font font = Minecraft.getInstance().font;
        // Place the label just outside the block face.
        pose.translate(0.5D, 0.94D, -0.011D);
        pose.mulPose(Axis.YP.rotationDegrees(180F));
        float scale = 0.012F;
        // Font glyphs grow downward in y, so y is negated to keep the text upright. A scale of
        // 0.012 makes one font unit about 1/83 of a block.
        pose.scale(scale, -scale, scale);
        // Shifting x by half the text width centres the label on x = 0.5. Light 0xF000F0 is full
        // brightness, so the readout does not dim in the dark.
        font.drawInBatch(text, -font.width(text) / 2.0F, -4.0F, 0xFF7CFF72,
                false, pose.last().pose(), buffers, Font.DisplayMode.NORMAL, 0, 0xF000F0);
        pose.popPose();
    }
}
