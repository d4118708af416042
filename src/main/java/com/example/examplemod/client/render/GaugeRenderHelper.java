/*
 * Draws three-digit counters as flat text on cabinet and lectern models. Each public method saves
 * the pose, turns the block-space pose to match the model's direction, draws two counters at fixed
 * model coordinates, and restores the pose. The cabinet can face any of six directions through
 * applyCabinetMount, while the lectern only turns about Y through rotateHorizontalModel. Each
 * counter formats its value to three characters, centres it on the given point, scales it down
 * from font pixels and draws it through Font.drawInBatch with a fixed light value.
 */
package com.example.examplemod.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;

import org.joml.Matrix4f;

/**
 * Draws numeric counters onto the gauge faces of the cabinet and lectern models.
 */
public final class GaugeRenderHelper {
    private static final int DIGIT_COLOUR = 0xFFF3E2B5;
    /**
     * Given to the font as its light value instead of packedLight, so the digits keep the same
     * brightness whatever the surroundings.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    /**
     * Only static methods, so there are no instances.
     */
    private GaugeRenderHelper() {
    }

    public static void renderCabinetGauges(PoseStack poseStack, MultiBufferSource buffers,
                                           int packedLight, int packedOverlay, Direction mount,
                                           int ammo, int ammoMax, int powder, int powderMax) {
        poseStack.pushPose();
        // The rotation is done first, so the counter offsets below are measured in the model's
        // unrotated block space.
        applyCabinetMount(poseStack, mount);
        // Counter panels on the mounted model.
        renderCounter(poseStack, buffers, packedLight, 0.33125F, 0.495F, -0.02F, ammo, 0.0135F);
        renderCounter(poseStack, buffers, packedLight, 0.66875F, 0.495F, -0.02F, powder, 0.0135F);
        poseStack.popPose();
    }

    public static void renderLecternGauges(PoseStack poseStack, MultiBufferSource buffers,
                                           int packedLight, int packedOverlay, Direction facing,
                                           int ammo, int ammoMax, int powder, int powderMax) {
        poseStack.pushPose();
        rotateHorizontalModel(poseStack, facing);
        // The lectern counters sit higher, at y 1.28, and use a smaller scale than the cabinet
        // ones.
        renderCounter(poseStack, buffers, packedLight, 0.34375F, 1.28125F, 0.63F, ammo, 0.009F);
        renderCounter(poseStack, buffers, packedLight, 0.65625F, 1.28125F, 0.63F, powder, 0.009F);
        poseStack.popPose();
    }

    public static void renderLecternAim(PoseStack poseStack, MultiBufferSource buffers,
                                        int packedLight, int packedOverlay, Direction facing,
                                        int bearing, int pitch) {
        poseStack.pushPose();
        rotateHorizontalModel(poseStack, facing);
        // floorMod keeps the bearing in 0 to 359; for example, -30 shows as 330 and 725 as 5.
        renderCounter(poseStack, buffers, packedLight, 0.34375F, 1.28125F, 0.63F,
                Math.floorMod(bearing, 360), 0.009F);
        // Pitch can be negative, so it uses the signed format.
        renderSignedCounter(poseStack, buffers, packedLight, 0.65625F, 1.28125F, 0.63F, pitch, 0.009F);
        poseStack.popPose();
    }

    private static void renderSignedCounter(PoseStack stack, MultiBufferSource buffers,
                                            int packedLight, float centreX, float centreY, float z,
                                            int value, float scale) {
        Font font = Minecraft.getInstance().font;
        // Both branches give three characters. For example, -7 becomes "-07", -150 is capped to
        // "-99", 45 becomes "045" and 1500 is capped to "999".
        String text = value < 0
                ? String.format("-%02d", Math.min(99, -value))
                : String.format("%03d", Math.min(999, value));
        // The width is in unscaled font pixels and is used to centre the text at the origin before
        // the scale is applied.
        float pixelWidth = font.width(text);
        stack.pushPose();
        stack.translate(centreX, centreY, z);
        // Half a turn about Y makes the text face the opposite way along Z.
        stack.mulPose(Axis.YP.rotationDegrees(180.0F));
        // The negative Y scale turns the font's downward-growing rows upright.
        stack.scale(scale, -scale, scale);
        font.drawInBatch(text, -pixelWidth / 2.0F, -4.0F, DIGIT_COLOUR, false, stack.last().pose(),
                buffers, Font.DisplayMode.NORMAL, 0, FULL_BRIGHT);
        stack.popPose();
    }

    private static void renderCounter(PoseStack stack, MultiBufferSource buffers, int packedLight,
                                      float centreX, float centreY, float z, int value, float scale) {
        Font font = Minecraft.getInstance().font;
        // Clamped to 0 to 999, so -5 shows "000" and 1234 shows "999".
        String text = String.format("%03d", Math.max(0, Math.min(999, value)));
        float pixelWidth = font.width(text);

        stack.pushPose();
        stack.translate(centreX, centreY, z);
        stack.mulPose(Axis.YP.rotationDegrees(180.0F));
        stack.scale(scale, -scale, scale);
        Matrix4f matrix = stack.last().pose();
        font.drawInBatch(text, -pixelWidth / 2.0F, -4.0F, DIGIT_COLOUR, false, matrix, buffers,
                Font.DisplayMode.NORMAL, 0, FULL_BRIGHT);
        stack.popPose();
    }

    /**
     * Each turn is made about the block centre, so the model stays inside its own block. UP and
     * any other unmatched value leave it unrotated.
     */
    private static void applyCabinetMount(PoseStack stack, Direction mount) {
        stack.translate(0.5, 0.5, 0.5);
        switch (mount) {
            case DOWN -> stack.mulPose(Axis.XP.rotationDegrees(180.0F));
            // The X quarter turn tips the model onto its side, and the Y turns in the other cases
            // then swing it to the requested face.
            case NORTH -> stack.mulPose(Axis.XP.rotationDegrees(90.0F));
            case SOUTH -> {
                stack.mulPose(Axis.XP.rotationDegrees(90.0F));
                stack.mulPose(Axis.YP.rotationDegrees(180.0F));
            }
            case WEST -> {
                stack.mulPose(Axis.XP.rotationDegrees(90.0F));
                stack.mulPose(Axis.YP.rotationDegrees(270.0F));
            }
            case EAST -> {
                stack.mulPose(Axis.XP.rotationDegrees(90.0F));
                stack.mulPose(Axis.YP.rotationDegrees(90.0F));
            }
            default -> {
            }
        }
        stack.translate(-0.5, -0.5, -0.5);
    }

    private static void rotateHorizontalModel(PoseStack stack, Direction facing) {
        // NORTH, UP and DOWN all fall to zero degrees.
        float degrees = switch (facing) {
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            case EAST -> -90.0F;
            default -> 0.0F;
        };
        stack.translate(0.5, 0.5, 0.5);
        stack.mulPose(Axis.YP.rotationDegrees(degrees));
        stack.translate(-0.5, -0.5, -0.5);
    }
}
