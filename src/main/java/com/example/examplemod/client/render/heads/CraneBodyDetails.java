/*
 * Draws the moving body of a crane head from a crane type string, mount face, arm pitch and
 * extension. render turns the frame so the model's up points out of the mount face. The types
 * "crane", "crane_small" and "crane_medium" are handed whole to SmallPivotCraneMeshRenderer, and
 * only that path uses extension. Other types draw a yoke scaled by size and, except
 * "crane_create_small", two piston arms. Each arm is stretched from a fixed pivot to a tip swung
 * by the pitch. Every return path pops the outer pose it pushed.
 */
package com.example.examplemod.client.render.heads;

import com.example.examplemod.TorchCannon;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class CraneBodyDetails {
    private CraneBodyDetails() {}

    /**
     * "crane_create_large" gives 1.4, "crane_create_medium" 1.1 and "crane_create_small" 0.8. The
     * four listed types give 1.0, even "crane_medium", whose suffix alone would give 1.1.
     */
    public static float size(String craneType) {
        return craneType.equals("crane") || craneType.equals("crane_small")
                || craneType.equals("crane_medium") || craneType.equals("crane_pivot_small") ? 1.0F
                : craneType.endsWith("large") ? 1.4F : craneType.endsWith("medium") ? 1.1F : 0.8F;
    }

    /**
     * Each case sends model +Y to the face's outward normal. SOUTH's quarter turn about X maps +Y
     * to +Z. NORTH, WEST and EAST then turn that +Z about Y to -Z, -X and +X.
     */
    public static Quaternionf orientation(Direction mountFace) {
        return switch (mountFace) {
            case UP -> new Quaternionf();
            case DOWN -> new Quaternionf().rotateX((float) Math.PI);
            case NORTH -> new Quaternionf().rotateY((float) Math.PI).rotateX((float) (Math.PI / 2.0D));
            case SOUTH -> new Quaternionf().rotateX((float) (Math.PI / 2.0D));
            case WEST -> new Quaternionf().rotateY((float) (-Math.PI / 2.0D)).rotateX((float) (Math.PI / 2.0D));
            case EAST -> new Quaternionf().rotateY((float) (Math.PI / 2.0D)).rotateX((float) (Math.PI / 2.0D));
        };
    }

    public static void render(String craneType, Direction mountFace, float pitch, float extension,
                              PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        float size = size(craneType);
        pose.pushPose();
        pose.translate(0.5D, 0.5D, 0.5D);
        pose.mulPose(orientation(mountFace));
        pose.translate(-0.5D, -0.5D, -0.5D);
        // These hand-off branches must pop the outer push before returning, or the caller's pose
        // stack is left unbalanced.
        if (craneType.equals("crane") || craneType.equals("crane_small")) {
            SmallPivotCraneMeshRenderer.render(pose, buffers, light, overlay, pitch, extension);
            pose.popPose();
            return;
        } else if (craneType.equals("crane_medium")) { SmallPivotCraneMeshRenderer.renderMedium(pose, buffers, light, overlay, pitch, extension); pose.popPose(); return; }
        // Scales only x and z, about the block's vertical centre line, and only for the yoke,
        // since this push is popped right after the draw.
        pose.pushPose();
        pose.translate(0.5D, 0.0D, 0.5D);
        pose.scale(size, 1.0F, size);
        pose.translate(-0.5D, 0.0D, -0.5D);
        boolean createCrane = craneType.startsWith("crane_create_");
        Block yoke = createCrane
                ? TorchCannon.CREATE_CRANE_YOKE_RENDER.get()
                : craneType.equals("crane_medium") ? TorchCannon.MEDIUM_CRANE_YOKE_RENDER.get() : TorchCannon.CRANE_YOKE_RENDER.get();
        draw(yoke, pose, buffers, light, overlay);
        pose.popPose();

        // Create small cranes stop after the yoke, popping the outer pose.
        if (craneType.equals("crane_create_small")) { pose.popPose(); return; }

        boolean singleArm = craneType.equals("crane") || craneType.equals("crane_small");
        boolean mediumCrane = craneType.equals("crane_medium");
        // With two arms, the offsets -1 and 1 give pivots at x = 0.5 plus or minus 3/16, that is
        // 0.3125 and 0.6875.
        float[] armOffsets = singleArm ? new float[]{0.0F} : new float[]{-1.0F, 1.0F};
        for (float side : armOffsets) {
            float pivotX = singleArm ? 0.5F : 0.5F + side * 3.0F / 16.0F;
            Vector3f pivot = (singleArm || mediumCrane) ? new Vector3f(pivotX, 0.140625F, -0.125F) : new Vector3f(pivotX, 0.25F, 0.25F);
            Vector3f tip = (singleArm || mediumCrane)
                    ? new Vector3f(0.0F, -0.1875F, -1.03125F)
                    : new Vector3f(0.0F, -0.1875F * size, -0.3125F);
            // For two-arm types at pitch 0 and size 1.4, the tip is (pivotX, 0.2375, 0.1875)
            // against the pivot (pivotX, 0.25, 0.25), giving an arm length of about 0.0637.
            tip.rotateX((float) Math.toRadians(pitch)).add(pivotX, (singleArm || mediumCrane) ? 0.8125F : 0.5F, (singleArm || mediumCrane) ? 0.90625F : 0.5F);
            Vector3f diff = new Vector3f(tip).sub(pivot);
            float length = diff.length();
            // Skips an arm whose tip nearly meets its pivot, since normalizing a zero-length
            // difference would yield NaN.
            if (length < 0.001F) {
                continue;
            }
            pose.pushPose();
            pose.translate(pivot.x, pivot.y, pivot.z);
            // rotationTo turns model +Y onto the pivot-to-tip direction, so scaling along Y
            // stretches each part along the arm.
            pose.mulPose(new Quaternionf().rotationTo(new Vector3f(0.0F, 1.0F, 0.0F), diff.normalize()));
            if (singleArm || mediumCrane) {
                renderSuppliedPiston(pose, buffers, light, overlay, length);
                pose.popPose();
                continue;
            }
            // The cylinder is 68% of the arm but at most 0.3; a length of 0.0637 gives 0.0433 and
            // a y scale of 0.0433 / 0.5625, about 0.077.
            float cylinderLength = Math.min(0.3F, length * 0.68F);
            pose.pushPose();
            pose.scale(size, cylinderLength / 0.5625F, size);
            draw((createCrane ? TorchCannon.CREATE_CRANE_PISTON_CYLINDER_RENDER : TorchCannon.CRANE_PISTON_CYLINDER_RENDER).get(),
                    pose, buffers, light, overlay);
            pose.popPose();
            // The rod is scaled to the full arm length with no push of its own; the arm's pop
            // below undoes it.
            pose.scale(size, length, size);
            draw((createCrane ? TorchCannon.CREATE_CRANE_PISTON_ROD_RENDER : TorchCannon.CRANE_PISTON_ROD_RENDER).get(),
                    pose, buffers, light, overlay);
            pose.popPose();
        }
        pose.popPose();
    }

    /**
     * Draws three nested stages scaled along Y to 68%, 84% and 100% of the arm, so a length of 1.0
     * gives 0.68, 0.84 and 1.0. Each stage has its own push and pop, so the scales never compound.
     */
    private static void renderSuppliedPiston(PoseStack pose, MultiBufferSource buffers, int light, int overlay, float length) {
        Block[] stages = {
                TorchCannon.SUPPLIED_CRANE_PISTON_OUTER_RENDER.get(),
                TorchCannon.SUPPLIED_CRANE_PISTON_MIDDLE_RENDER.get(),
                TorchCannon.SUPPLIED_CRANE_PISTON_INNER_RENDER.get()
        };
        float[] nestedScale = {0.68F, 0.84F, 1.0F};
        for (int i = 0; i < stages.length; i++) {
            pose.pushPose();
            pose.scale(1.0F, length * nestedScale[i], 1.0F);
            draw(stages[i], pose, buffers, light, overlay);
            pose.popPose();
        }
    }

    private static void draw(Block block, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                block.defaultBlockState(), pose, buffers, light, overlay);
    }
}
