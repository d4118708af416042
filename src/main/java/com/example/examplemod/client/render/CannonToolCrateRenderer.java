/*
 * Draws a crate block entity entirely from scaled vanilla block models, turned to match the
 * block's FACING. When the OPEN state is set, the front doors are drawn swung outward and the
 * tools the crate holds are drawn inside. render sets up a rotation about the block's vertical
 * centre line and then calls renderCase, which builds the shell from box calls. The tool items are
 * drawn in that same rotated frame. Every pushPose on the shared pose stack is matched by a
 * popPose on each path, including the early return for a closed crate.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.block.CannonToolCrateBlock;
import com.example.examplemod.blockentity.CannonToolCrateBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class CannonToolCrateRenderer implements BlockEntityRenderer<CannonToolCrateBlockEntity> {
    public CannonToolCrateRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(CannonToolCrateBlockEntity crate, float partialTick, PoseStack pose, MultiBufferSource buffers,
            int light, int overlay) {
        // OPEN is read once and decides two things: which door shape renderCase draws and whether
        // any tools are drawn.
        boolean open = crate.getBlockState().getValue(CannonToolCrateBlock.OPEN);
        pose.pushPose();
        // Translating to the centre, rotating, then translating back spins the crate about the
        // block's own vertical axis, so it stays inside its block space.
        pose.translate(.5, 0, .5);
        pose.mulPose(Axis.YP.rotationDegrees(-crate.getBlockState().getValue(CannonToolCrateBlock.FACING).toYRot()));
        pose.translate(-.5, 0, -.5);
        renderCase(pose, buffers, light, open);
        // A closed crate hides its contents, so the facing transform is popped here to keep the
        // stack balanced before the early return.
        if (!open) {
            pose.popPose();
            return;
        }
        // Slot numbers index the shared tools() list, and has(slot) says whether this crate
        // currently holds that tool.
        for (int slot = 0; slot < CannonToolCrateBlockEntity.tools().size(); slot++) {
            if (!crate.has(slot)) continue;
            pose.pushPose();
            // Slots 0 to 3 hang upright along the back at x .18, .395, .61 and .825, which are the
            // same x positions as the four bracket pairs in renderCase. They are turned 180
            // degrees to face the opening. Later slots lie flat, tipped 90 degrees about X, lower
            // down and .25 apart, so slot 5 sits at x .5.
            if (slot < 4) {
                pose.translate(.18 + slot * .215, .72, .875);
                pose.mulPose(Axis.YP.rotationDegrees(180));
                pose.scale(.255f, .255f, .255f);
            } else {
                pose.translate(.25 + (slot - 4) * .25, .32, .56);
                pose.mulPose(Axis.XP.rotationDegrees(90));
                pose.scale(.28f, .28f, .28f);
            }
            // The slot number is passed as the seed argument of renderStatic.
            Minecraft.getInstance().getItemRenderer().renderStatic(
                    new ItemStack(CannonToolCrateBlockEntity.tools().get(slot)), ItemDisplayContext.FIXED,
                    light, OverlayTexture.NO_OVERLAY, pose, buffers, crate.getLevel(), slot);
            pose.popPose();
        }
        // Pops the facing rotation pushed at the top of render.
        pose.popPose();
    }

    /**
     * Each box takes a centre and a size in block units (0 to 1) inside the already-rotated crate
     * frame. Dark oak forms the bottom, top, sides, back and two shelves, and copper forms the
     * bands and brackets.
     */
    private static void renderCase(PoseStack pose, MultiBufferSource buffers, int light, boolean open) {
        Block wood = Blocks.DARK_OAK_PLANKS, band = Blocks.COPPER_BLOCK;
        // The top and bottom slabs span the whole block. The side walls are .92 tall so they fit
        // between those two .08-thick slabs.
        box(pose, buffers, wood, .5, .040, .5, 1.0, .080, 1.0, light);
        box(pose, buffers, wood, .5, .960, .5, 1.0, .080, 1.0, light);
        box(pose, buffers, wood, .040, .5, .5, .080, .920, 1.0, light);
        box(pose, buffers, wood, .960, .5, .5, .080, .920, 1.0, light);
        box(pose, buffers, wood, .5, .5, .960, .84, .92, .080, light);
        box(pose, buffers, wood, .5, .380, .520, .84, .070, .84, light);
        box(pose, buffers, wood, .5, .620, .800, .84, .055, .30, light);
        box(pose, buffers, band, .5, .400, .100, .86, .055, .070, light);
        box(pose, buffers, band, .5, .640, .640, .86, .045, .070, light);
        // Four bracket pairs, each an upright piece and a forward piece, sit at the same x
        // positions used for the hanging tools in render.
        for (int i = 0; i < 4; i++) {
            double x = .18 + i * .215;
            box(pose, buffers, band, x, .800, .895, .055, .14, .055, light);
            box(pose, buffers, band, x, .735, .840, .055, .055, .14, light);
        }
        // Closed: two .45-wide door halves meet at the front face at z .035, each with a copper
        // handle near the middle seam.
        if (!open) {
            box(pose, buffers, wood, .270, .520, .035, .45, .84, .070, light);
            box(pose, buffers, wood, .730, .520, .035, .45, .84, .070, light);
            box(pose, buffers, band, .440, .520, -.010, .055, .200, .055, light);
            box(pose, buffers, band, .560, .520, -.010, .055, .200, .055, light);
        } else {
            // Open: each door is drawn around a hinge point at a front corner, either (.055, .055)
            // or (.945, .055), and swung 102 degrees, past square. The right door uses negative x
            // offsets so it reaches from its hinge toward the centre before the rotation is
            // applied.
            pose.pushPose();
            pose.translate(.055, 0, .055);
            pose.mulPose(Axis.YP.rotationDegrees(102));
            box(pose, buffers, wood, .225, .520, 0, .45, .84, .070, light);
            box(pose, buffers, band, .400, .520, -.040, .055, .200, .055, light);
            pose.popPose();
            pose.pushPose();
            pose.translate(.945, 0, .055);
            pose.mulPose(Axis.YP.rotationDegrees(-102));
            box(pose, buffers, wood, -.225, .520, 0, .45, .84, .070, light);
            box(pose, buffers, band, -.400, .520, -.040, .055, .200, .055, light);
            pose.popPose();
        }
        // These bands are 1.02 wide, so they reach just past the block edges and sit outside the
        // wall faces.
        box(pose, buffers, band, .5, .100, .5, 1.02, .055, 1.02, light);
        box(pose, buffers, band, .5, .900, .5, 1.02, .055, 1.02, light);
    }

    /**
     * Squeezes a full block model to size sx, sy, sz and shifts its minimum corner so that (x, y,
     * z) ends up at the box centre. For example, x .5 with sx .84 translates by .08 and scales to
     * .84, covering .08 to .92.
     */
    private static void box(PoseStack pose, MultiBufferSource buffers, Block block, double x, double y, double z,
            double sx, double sy, double sz, int light) {
        pose.pushPose();
        pose.translate(x - sx / 2, y - sy / 2, z - sz / 2);
        pose.scale((float) sx, (float) sy, (float) sz);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(block.defaultBlockState(), pose, buffers,
                light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }
}
