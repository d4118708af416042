/*
 * Renders an ammo crate entirely from scaled copies of plain blocks. It is rotated by the crate's
 * facing, and it has a case with a lid that is either shut or hinged open. When the crate is open,
 * one small model is drawn for each round up to the stored count. Substrings of the block's ammo
 * id choose the layout and colours: mortar rounds sit in a two-wide grid, large launcher and
 * harpoon rounds lie lengthwise in a double-width case, and everything else stands in three-wide
 * rows. Every piece goes through box, which scales a unit block to a size centred on a given
 * point.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.block.CannonAmmoCrateBlock;
import com.example.examplemod.blockentity.CannonAmmoCrateBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class CannonAmmoCrateRenderer implements BlockEntityRenderer<CannonAmmoCrateBlockEntity> {
    public CannonAmmoCrateRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(CannonAmmoCrateBlockEntity crate, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        BlockState state = crate.getBlockState();
        // Returns without drawing unless the block is a crate block, because the ammo id is read
        // from the block itself.
        if (!(state.getBlock() instanceof CannonAmmoCrateBlock block)) return;
        pose.pushPose();
        pose.translate(0.5, 0.0, 0.5);
        pose.mulPose(Axis.YP.rotationDegrees(-state.getValue(CannonAmmoCrateBlock.FACING).toYRot()));
        pose.translate(-0.5, 0.0, -0.5);
        boolean open = state.getValue(CannonAmmoCrateBlock.OPEN);
        // Long-round crates are drawn two blocks wide, extending half a block past each side of
        // their own block.
        boolean heavy = block.ammoId().contains("large_launcher") || block.ammoId().contains("harpoon");
        renderCase(pose, buffers, packedLight, open, heavy);
        if (open) renderContents(pose, buffers, packedLight, block.ammoId(), crate.count());
        pose.popPose();
    }

    private static void renderCase(PoseStack pose, MultiBufferSource buffers, int light, boolean open, boolean heavy) {
        Block wood = Blocks.DARK_OAK_PLANKS;
        Block band = Blocks.IRON_BLOCK;
        // For heavy crates, the side walls are centred at x -0.46 and 1.46, each .08 thick, so
        // they cover -0.5..-0.42 and 1.42..1.5. The 1.84-wide front and back walls then fill
        // -0.42..1.42 exactly between them; the light case uses 0.04, 0.96 and 0.84 the same way.
        double w = heavy ? 2.0 : 1.0;
        double x0 = heavy ? -0.46 : 0.04;
        double x1 = heavy ? 1.46 : 0.96;
        double depth = heavy ? 1.84 : 0.84;
        box(pose, buffers, wood, 0.5, 0.04, 0.5, w, .08, 1, light);
        box(pose, buffers, wood, x0, 0.5, 0.5, .08, .92, 1, light);
        box(pose, buffers, wood, x1, 0.5, 0.5, .08, .92, 1, light);
        box(pose, buffers, wood, 0.5, 0.5, 0.96, depth, .92, .08, light);
        if (!open) {
            box(pose, buffers, wood, 0.5, 0.5, 0.04, depth, .92, .08, light);
            box(pose, buffers, wood, 0.5, 0.96, 0.5, w, .08, 1, light);
        } else {
            pose.pushPose();
            // The hinge sits on top of the back wall (y .92, z .94). The lid is tilted 48 degrees
            // and centred .42 above the hinge, so its .84-tall slab runs from the hinge outward.
            pose.translate(0.5, 0.92, 0.94);
            pose.mulPose(Axis.XP.rotationDegrees(-48));
            box(pose, buffers, wood, 0, 0.42, 0, depth, .84, .07, light);
            pose.popPose();
        }
        // The bands are .02 larger than the case so their faces sit just outside the wood and are
        // not hidden by it.
        box(pose, buffers, band, 0.5, 0.10, 0.5, w + .02, .055, 1.02, light);
        box(pose, buffers, band, 0.5, .88, .96, w + .02, .055, .10, light);
    }

    private static void renderContents(PoseStack pose, MultiBufferSource buffers, int light, String ammo, int count) {
        if (ammo.contains("mortar_round")) {
            for (int i = 0; i < count; i++) {
                // Two columns .34 apart; round 3, for example, lands at column 1, row 1, so x = z
                // = .68.
                int column = i % 2;
                int row = i / 2;
                double x = .34 + column * .34;
                double z = .34 + row * .34;
                box(pose, buffers, Blocks.POLISHED_DEEPSLATE, x, .42, z, .25, .55, .25, light);
                box(pose, buffers, Blocks.IRON_BLOCK, x, .72, z, .17, .16, .17, light);
                box(pose, buffers, Blocks.COPPER_BLOCK, x, .18, z, .28, .10, .28, light);
            }
            return;
        }
        boolean propellant = ammo.contains("propellant");
        // A trailing _1, _2 or _3 picks the strength and anything else counts as 4; an id ending
        // _2 gives orange terracotta for propellant.
        int strength = ammo.endsWith("_1") ? 1 : ammo.endsWith("_2") ? 2 : ammo.endsWith("_3") ? 3 : 4;
        if (ammo.contains("large_launcher") || ammo.contains("harpoon")) {
            for (int i = 0; i < count; i++) {
                // Long rounds are laid three deep along z and stacked upward; round 4 gets depth 1
                // and stack 1, so z = .49 and y = .47.
                int depth = i % 3;
                int stack = i / 3;
                double z = .22 + depth * .27;
                double y = .22 + stack * .25;
                if (ammo.contains("harpoon")) {
                    box(pose, buffers, Blocks.IRON_BLOCK, .5, y, z, 1.55, .08, .08, light);
                    box(pose, buffers, Blocks.COPPER_BLOCK, -.27, y, z, .12, .14, .14, light);
                    box(pose, buffers, Blocks.IRON_BLOCK, 1.32, y, z, .18, .16, .16, light);
                } else {
                    box(pose, buffers, Blocks.RED_CONCRETE, .5, y, z, 1.35, .14, .14, light);
                    box(pose, buffers, Blocks.IRON_BLOCK, 1.23, y, z, .22, .10, .10, light);
                    box(pose, buffers, Blocks.COPPER_BLOCK, -.24, y, z, .16, .22, .22, light);
                }
            }
            return;
        }
        // Upright rounds form rows of three across x; round 5 sits at x .75, z .49.
        for (int i = 0; i < count; i++) {
            int depth = i % 3;
            int stack = i / 3;
            double x = .25 + depth * .25;
            double z = .24 + stack * .25;
            if (propellant) {
                Block colour = switch (strength) {
                    case 1 -> Blocks.YELLOW_TERRACOTTA;
                    case 2 -> Blocks.ORANGE_TERRACOTTA;
                    case 3 -> Blocks.RED_TERRACOTTA;
                    default -> Blocks.RED_CONCRETE;
                };
                box(pose, buffers, colour, x, .43, z, .18, .62, .18, light);
                box(pose, buffers, Blocks.COPPER_BLOCK, x, .16, z, .20, .08, .20, light);
            } else if (ammo.contains("small_launcher")) {
                box(pose, buffers, Blocks.RED_TERRACOTTA, x, .43, z, .13, .55, .13, light);
                box(pose, buffers, Blocks.IRON_BLOCK, x, .75, z, .08, .13, .08, light);
                box(pose, buffers, Blocks.YELLOW_CONCRETE, x, .31, z, .17, .10, .17, light);
                box(pose, buffers, Blocks.COPPER_BLOCK, x - .07, .18, z, .08, .15, .05, light);
                box(pose, buffers, Blocks.COPPER_BLOCK, x + .07, .18, z, .08, .15, .05, light);
            } else {
                Block colour = ammoColour(ammo);
                box(pose, buffers, Blocks.POLISHED_DEEPSLATE, x, .43, z, .16, .62, .16, light);
                box(pose, buffers, colour, x, .36, z, .19, .12, .19, light);
                box(pose, buffers, Blocks.IRON_BLOCK, x, .77, z, .10, .12, .10, light);
            }
        }
    }

    /**
     * Checks run in order and the first match wins, so an id containing both "smoke" and "grenade"
     * gets lime.
     */
    private static Block ammoColour(String ammo) {
        if (ammo.contains("smoke")) return Blocks.LIME_CONCRETE;
        if (ammo.contains("flare")) return Blocks.BLUE_CONCRETE;
        if (ammo.contains("airburst")) return Blocks.LIGHT_BLUE_CONCRETE;
        if (ammo.contains("grenade")) return Blocks.ORANGE_CONCRETE;
        if (ammo.contains("gatling")) return Blocks.IRON_BLOCK;
        if (ammo.contains("large_launcher")) return Blocks.RED_CONCRETE;
        if (ammo.contains("small_launcher")) return Blocks.YELLOW_CONCRETE;
        if (ammo.contains("torch")) return Blocks.ORANGE_TERRACOTTA;
        if (ammo.contains("harpoon")) return Blocks.IRON_BLOCK;
        return Blocks.COPPER_BLOCK;
    }

    /**
     * Moves to the box's minimum corner and then scales, so the unit block fills the given size
     * centred on (x, y, z); a centre of .5 with size .08 covers .46..54. Each piece uses the
     * block's default state with no overlay.
     */
    private static void box(PoseStack pose, MultiBufferSource buffers, Block block, double x, double y, double z, double sx, double sy, double sz, int light) {
        pose.pushPose();
        pose.translate(x - sx / 2.0, y - sy / 2.0, z - sz / 2.0);
        pose.scale((float) sx, (float) sy, (float) sz);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(block.defaultBlockState(), pose, buffers, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }
}
