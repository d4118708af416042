/*
 * Runs on each client tick while the player holds the diagonal fluid pipe item and the item's
 * custom data stores a "DiagonalPipeStart" position. It previews a pipe from that start to the
 * block in front of the face the crosshair hits. The preview is a line between the two block
 * centres plus a small box at the end. Both take one colour when every placement check passes and
 * another when any fails. PIPE_GHOST and TARGET_BOX are fixed key objects, so each tick redraws
 * the same two outlines instead of adding new ones.
 */
package com.example.examplemod.client;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.item.DiagonalFluidPipeItem;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class DiagonalPipePreview {
    private static final Object PIPE_GHOST = new Object();
    private static final Object TARGET_BOX = new Object();

    private DiagonalPipePreview() {
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        ItemStack stack = mc.player.getMainHandItem();
        if (!stack.is((Item) TorchCannon.DIAGONAL_FLUID_PIPE.get())) return;
        // Without custom data this falls back to an empty tag, so the contains check below fails
        // and nothing is drawn.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!tag.contains("DiagonalPipeStart") || !(mc.hitResult instanceof BlockHitResult hit)) return;
        BlockPos start = BlockPos.of(tag.getLong("DiagonalPipeStart"));
        // The end is the neighbour on the clicked face: aiming at the top of the block at (0,64,0)
        // gives (0,65,0).
        BlockPos end = hit.getBlockPos().relative(hit.getDirection());
        // Valid only if the ends differ, lie at most 32 blocks apart (squared distance 1024), both
        // blocks can be replaced, the path between them is clear and the pipe would not cross
        // another.
        boolean valid = !start.equals(end)
                && start.distSqr(end) <= 1024.0
                && mc.level.getBlockState(start).canBeReplaced()
                && mc.level.getBlockState(end).canBeReplaced()
                && DiagonalFluidPipeItem.pathClear(mc.level, start, end)
                && !DiagonalFluidPipeItem.wouldCross(mc.level, start, end);
        Vec3 a = Vec3.atCenterOf(start);
        Vec3 b = Vec3.atCenterOf(end);
        Outliner.getInstance().showLine(PIPE_GHOST, a, b)
                .colored(valid ? 0xB56A45 : 0x8A3A32)
                .lineWidth(0.375F)
                .disableLineNormals();
        Vec3 c = Vec3.atCenterOf(end);
        // A cube 0.28 blocks wide centred on the end block.
        AABB marker = new AABB(c.x - 0.14, c.y - 0.14, c.z - 0.14, c.x + 0.14, c.y + 0.14, c.z + 0.14);
        Outliner.getInstance().showAABB(TARGET_BOX, marker)
                .colored(valid ? 0x35D04B : 0xE13B35)
                .lineWidth(0.03125F)
                .disableLineNormals();
    }
}
