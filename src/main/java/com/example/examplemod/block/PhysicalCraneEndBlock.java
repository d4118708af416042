/*
 * Provides a rope connector shaped like a crane hook, whose outline is three stacked boxes turned
 * toward any of six facings. An empty-hand click asks the block entity to be picked up. A click
 * with a rope item finishes a rope whose other end was chosen earlier and stored on the stack as
 * its first connection. The server looks up both rope holders and joins them only if each exists
 * and neither is already attached. The stored first connection is cleared whether or not the join
 * succeeds.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.PhysicalCraneEndBlockEntity;
import com.mojang.serialization.MapCodec;

import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlock;
import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlockEntity;
import dev.simulated_team.simulated.content.items.rope.RopeItem.RopeItem;
import dev.simulated_team.simulated.index.SimDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Simulated rope connector with a physical crane-hook silhouette.
 */
public class PhysicalCraneEndBlock extends RopeConnectorBlock {
    public static final MapCodec<PhysicalCraneEndBlock> CODEC =
            simpleCodec(PhysicalCraneEndBlock::new);

    public PhysicalCraneEndBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // UP is the unrotated orientation that orientedBox takes as its reference.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                               CollisionContext context) {
        // In pixels, facing UP gives a base plate (3..13 wide, y 2..4), a stem (5..11, y 4..10)
        // and a tip (6..10, y 10..14). Each is then rotated to the block's facing.
        Direction direction = state.getValue(FACING);
        VoxelShape stem = orientedBox(direction, 5, 4, 5, 11, 10, 11);
        return Shapes.or(
                orientedBox(direction, 3, 2, 3, 13, 4, 13),
                stem,
                orientedBox(direction, 6, 10, 6, 10, 14, 10)
        );
    }

    @Override
    public VoxelShape getSubLevelCollisionShape(BlockGetter level, BlockState state) {
        // getShape reads only the state, so the origin position and an empty context give the same
        // shape.
        return getShape(state, level, BlockPos.ZERO, CollisionContext.empty());
    }

    /**
     * Maps a box given in the UP frame (0..16 pixels) to the facing by swapping and mirroring
     * axes, with UP-frame height running along the facing. For NORTH, the base y 2..4 becomes z
     * 12..14 and the tip y 10..14 becomes z 2..6, so the tip points to low z. For DOWN, the base
     * becomes y 12..14.
     */
    private static VoxelShape orientedBox(
            Direction direction, double minX, double minY, double minZ,
            double maxX, double maxY, double maxZ) {
        return switch (direction) {
            case UP -> box(minX, minY, minZ, maxX, maxY, maxZ);
            case DOWN -> box(minX, 16 - maxY, 16 - maxZ, maxX, 16 - minY, 16 - minZ);
            case NORTH -> box(minX, minZ, 16 - maxY, maxX, maxZ, 16 - minY);
            case SOUTH -> box(16 - maxX, minZ, minY, 16 - minX, maxZ, maxY);
            case EAST -> box(minY, minZ, minX, maxY, maxZ, maxX);
            case WEST -> box(16 - maxY, minZ, 16 - maxX, 16 - minY, maxZ, 16 - minX);
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hitResult) {
        // useWithoutItem receives no hand, so the pick-up is always given the main hand, and only
        // on the server.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof PhysicalCraneEndBlockEntity end)
            end.pickUp(player, InteractionHand.MAIN_HAND);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(
            ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Items other than rope get the normal rope connector handling.
        if (!(stack.getItem() instanceof RopeItem))
            return super.useItemOn(stack, state, level, pos, player, hand, hitResult);

        BlockPos first = stack.get(SimDataComponents.ROPE_FIRST_CONNECTION);
        // Without a stored first end, the player gets a hint and the click is consumed, with
        // nothing changed.
        if (first == null) {
            if (!level.isClientSide)
                player.displayClientMessage(Component.literal(
                        "Select the other rope connector first, then click this crane hook."), true);
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!level.isClientSide && level instanceof ServerLevel local
                && level.getBlockEntity(pos) instanceof PhysicalCraneEndBlockEntity end) {
            // Look up the first rope holder on the server's own level for this dimension.
            ServerLevel root = local.getServer().getLevel(local.dimension());
            // If the dimension's level isn't found, from stays null and the join fails below.
            RopeStrandHolderBehavior from = root == null ? null : RopeItem.getRopeHolder(root, first);
            RopeStrandHolderBehavior to = end.getRopeHolder();
            // Short-circuiting means createRope runs only when both holders exist and neither is
            // attached. Its second argument is true unless the player has infinite materials.
            boolean connected = from != null && to != null
                    && !from.isAttached() && !to.isAttached()
                    && from.createRope(to, !player.hasInfiniteMaterials());
            // The stored end is cleared even on failure, so the player must select it again, as
            // the message says.
            stack.remove(SimDataComponents.ROPE_FIRST_CONNECTION);
            if (connected) {
                // On success one rope item is used, unless the player has infinite materials.
                if (!player.hasInfiniteMaterials())
                    stack.shrink(1);
                level.playSound(null, pos, SoundEvents.WOOL_PLACE,
                        SoundSource.BLOCKS, 0.5f, 1.0f);
            } else
                player.displayClientMessage(Component.literal(
                        "That rope end is unavailable; select it again and then click the hook."), true);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected MapCodec<? extends DirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntityType<? extends RopeConnectorBlockEntity> getBlockEntityType() {
        // Subclasses such as the harpoon anchor inherit this crane-end block entity type.
        return TorchCannon.PHYSICAL_CRANE_END_BE.get();
    }
}
