/*
 * Renders the wiring and contents of a block entity that sits in TNT crates, dynamite stick piles,
 * dynamite bundles and large dynamite bundles. Each frame it first draws sagging cables from the
 * wire start to every linked position and, while a player is wiring, to that player. It then picks
 * a layout from the block state and draws the matching item models through the ItemRenderer. Pile
 * and bundle layouts are built as if resting on the floor and turned by orient toward their
 * supporting face.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.DynamiteBundleBlock;
import com.example.examplemod.block.DynamiteStickPileBlock;
import com.example.examplemod.block.LargeDynamiteBundleBlock;
import com.example.examplemod.block.TntCrateBlock;
import com.example.examplemod.blockentity.TntCrateBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class TntCrateRenderer implements BlockEntityRenderer<TntCrateBlockEntity> {
    private final ItemRenderer items;

    public TntCrateRenderer(BlockEntityRendererProvider.Context context) {
        items = context.getItemRenderer();
    }

    @Override
    public AABB getRenderBoundingBox(TntCrateBlockEntity crate) {
        // The 64-block inflation keeps this block entity rendering while a long cable from it is
        // on screen even if the block itself is not.
        return new AABB(crate.getBlockPos()).inflate(64.0D);
    }

    @Override
    public boolean shouldRenderOffScreen(TntCrateBlockEntity crate) {
        return true;
    }

    @Override
    public void render(TntCrateBlockEntity crate, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Without a level no links or players can be looked up, so nothing is drawn.
        if (crate.getLevel() == null) return;
        // The pose starts at the block's lower corner, so the world-space cable ends are made
        // relative to it by subtracting this origin.
        Vec3 origin = Vec3.atLowerCornerOf(crate.getBlockPos());
        Vec3 start = crate.wireStart();
        for (BlockPos link : crate.wireLinks()) {
            // When two crates are linked, only the one with the smaller packed position draws the
            // shared cable, so it appears once; links to positions without a crate are always
            // drawn.
            if (link.asLong() < crate.getBlockPos().asLong() && crate.getLevel().getBlockEntity(link) instanceof TntCrateBlockEntity) continue;
            // The cable ends 0.48 above the centre of the target block, just under its top face.
            Vec3 end = Vec3.atCenterOf(link).add(0.0, 0.48, 0.0);
            double distance = start.distanceTo(end);
            // Sag is 12% of the span, clamped to 0.18–4 blocks: a 1-block span gives 0.18, 10
            // gives 1.2 and 50 gives 4.
            float droop = (float) Math.min(4.0, Math.max(0.18, distance * 0.12));
            CableRenderer.render(pose, buffers, start.subtract(origin), end.subtract(origin), 0.032f, droop, light, 0x3b281c);
        }
        if (crate.wiringPlayer() != null) {
            Player player = crate.getLevel().getPlayerByUUID(crate.wiringPlayer());
            if (player != null) {
                // The player end is interpolated with partialTick so it follows smoothly, 0.65
                // below the eyes.
                Vec3 end = player.getEyePosition(partialTick).add(0.0, -0.65, 0.0);
                double distance = start.distanceTo(end);
                float droop = (float) Math.min(4.0, Math.max(0.18, distance * 0.12));
                CableRenderer.render(pose, buffers, start.subtract(origin), end.subtract(origin), 0.032f, droop, light, 0x3b281c);
            }
        }
        BlockState state = crate.getBlockState();
        // Bundles inside a crate are drawn only while its OPEN property is true.
        if (state.is(TorchCannon.TNT_CRATE.get()) && state.getValue(TntCrateBlock.OPEN)) {
            for (int i = 0; i < crate.bundles(); i++) {
                pose.pushPose();
                // Three per row at 0.26 spacing starting at 0.24; bundle i = 4 lands in column 1,
                // row 1, at (0.5, 0.28, 0.5).
                pose.translate(0.24 + (i % 3) * 0.26, 0.28, 0.24 + (i / 3) * 0.26);
                pose.scale(0.65f, 0.65f, 0.65f);
                // The seed is the packed position plus i * 31, cast to int, so each bundle in the
                // crate gets a different seed.
                items.renderStatic(new ItemStack(TorchCannon.DYNAMITE_BUNDLE_ITEM.get()), ItemDisplayContext.FIXED, light, overlay, pose, buffers, crate.getLevel(), (int) (crate.getBlockPos().asLong() + i * 31));
                pose.popPose();
            }
        } else if (state.is(TorchCannon.DYNAMITE_STICK_PILE.get())) {
            pose.pushPose();
            orient(pose, state.getValue(DynamiteStickPileBlock.FACING));
            int count = state.getValue(DynamiteStickPileBlock.COUNT);
            // Sticks stack as a pyramid: up to three on the bottom at down 0.13, two above at 0.34
            // and one on top at 0.55. With count 4 the fourth stick sits centred on the second
            // row.
            for (int i = 0; i < count; i++) {
                pose.pushPose();
                double across;
                double down;
                if (count == 1) { across = 0.5; down = 0.13; }
                else if (count == 2) { across = i == 0 ? 0.38 : 0.62; down = 0.13; }
                else if (i < 3) { across = 0.25 + i * 0.25; down = 0.13; }
                else if (count == 4) { across = 0.5; down = 0.34; }
                else if (i < 5) { across = i == 3 ? 0.38 : 0.62; down = 0.34; }
                else { across = 0.5; down = 0.55; }
                // down is the height and across runs along Z inside the oriented frame.
                pose.translate(0.5, down, across);
                // A 90° turn about Z lays the stick item on its side.
                pose.mulPose(Axis.ZP.rotationDegrees(90.0f));
                pose.scale(0.82f, 0.82f, 0.82f);
                items.renderStatic(new ItemStack(TorchCannon.DYNAMITE_STICK.get()), ItemDisplayContext.FIXED, light, overlay, pose, buffers, crate.getLevel(), i);
                pose.popPose();
            }
            pose.popPose();
        } else if (state.is(TorchCannon.DYNAMITE_BUNDLE.get())) {
            pose.pushPose();
            orient(pose, state.getValue(DynamiteBundleBlock.FACING));
            int count = state.getValue(DynamiteBundleBlock.COUNT);
            for (int i = 0; i < count; i++) {
                pose.pushPose();
                // One bundle sits in the centre, two sit side by side at 0.34 and 0.66, and with
                // three the first two move to 0.39 on Z while the third sits at across 0.5, z
                // 0.67.
                double across = count == 1 ? 0.50 : i == 0 ? 0.34 : i == 1 ? 0.66 : 0.50;
                double down = count < 3 ? 0.50 : i < 2 ? 0.39 : 0.67;
                pose.translate(across, 0.24, down);
                pose.scale(0.90f, 0.90f, 0.90f);
                items.renderStatic(new ItemStack(TorchCannon.DYNAMITE_BUNDLE_ITEM.get()), ItemDisplayContext.FIXED, light, overlay, pose, buffers, crate.getLevel(), i);
                pose.popPose();
            }
            pose.popPose();
        } else if (state.is(TorchCannon.LARGE_DYNAMITE_BUNDLE.get())) {
            pose.pushPose();
            orient(pose, state.getValue(LargeDynamiteBundleBlock.FACING));
            pose.translate(0.5, 0.22, 0.5);
            pose.scale(0.88f, 0.88f, 0.88f);
            items.renderStatic(new ItemStack(TorchCannon.LARGE_DYNAMITE_BUNDLE_ITEM.get()), ItemDisplayContext.FIXED, light, overlay, pose, buffers, crate.getLevel(), 0);
            pose.popPose();
        }
    }

    /**
     * Rotates about the block centre: DOWN, as the default, leaves the layout as built, UP flips
     * it 180° about X, and each horizontal support tips it 90° toward that side.
     */
    private static void orient(PoseStack pose, Direction support) {
        pose.translate(0.5, 0.5, 0.5);
        switch (support) {
            case UP -> pose.mulPose(Axis.XP.rotationDegrees(180.0f));
            case NORTH -> pose.mulPose(Axis.XP.rotationDegrees(-90.0f));
            case SOUTH -> pose.mulPose(Axis.XP.rotationDegrees(90.0f));
            case WEST -> pose.mulPose(Axis.ZP.rotationDegrees(90.0f));
            case EAST -> pose.mulPose(Axis.ZP.rotationDegrees(-90.0f));
            default -> {
            }
        }
        pose.translate(-0.5, -0.5, -0.5);
    }
}
