/*
 * Provides a harpoon anchor that reuses the crane hook's block entity and rope handling. It
 * renders from its block model and uses a full-cube outline, or no outline when its block entity
 * is a fuel nozzle endpoint. Inside a sub-level it uses a tiny centred collision box. Breaking it
 * on the server releases its rope, returns a harpoon item outside creative, and discards anchored
 * harpoon projectiles nearby.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.PhysicalCraneEndBlockEntity;
import com.example.examplemod.entity.HarpoonProjectile;

import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class PhysicalHarpoonAnchorBlock extends PhysicalCraneEndBlock {
    public PhysicalHarpoonAnchorBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // If the block entity is missing or isn't a fuel nozzle endpoint, the outline is a full
        // cube.
        return level.getBlockEntity(pos) instanceof PhysicalCraneEndBlockEntity anchor && anchor.isFuelNozzleEndpoint()
                ? Shapes.empty() : box(0, 0, 0, 16, 16, 16);
    }

    /** Small centred box used as the collision shape inside a sub-level. */
    @Override
    public VoxelShape getSubLevelCollisionShape(BlockGetter level, BlockState state) {
        return box(7, 7, 7, 9, 9, 9);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.isClientSide) {
            // Rope cleanup runs only when the behaviour exists and is attached.
            if (level.getBlockEntity(pos) instanceof PhysicalCraneEndBlockEntity anchor
                    && anchor.getBehavior() != null && anchor.getBehavior().isAttached()) {
                RopeStrandHolderBehavior holder = anchor.getBehavior();
                // With a strand, the rope is destroyed at its attachment point; without one, the
                // holder is only detached.
                if (holder.getAttachedStrand() != null)
                    holder.destroyRope(null, holder.getAttachmentPoint(), false);
                else
                    holder.detachRope();
            }
            if (!player.getAbilities().instabuild)
                popResource(level, pos, new ItemStack(TorchCannon.HARPOON.get()));
            // Inflating the block by 2 on every side searches a 5 by 5 by 5 block region. The
            // filter discards only anchored harpoons, leaving others flying.
            AABB searchBox = new AABB(pos).inflate(2.0);
            for (HarpoonProjectile harpoon : level.getEntitiesOfClass(
                    HarpoonProjectile.class, searchBox, HarpoonProjectile::isAnchored))
                harpoon.discard();
        }
        // The parent break handling still runs after this cleanup.
        return super.playerWillDestroy(level, pos, state, player);
    }
}
