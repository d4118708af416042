/*
 * Makes a three-block-tall kinetic launcher. Placement writes the top block with PART 0, and the
 * server then writes two lower blocks with PART 1 and 2 beneath it. Only the top holds a
 * LandingHarpoonBlockEntity and a ticker, so using, breaking or wrenching any part is first
 * redirected to the top through master(). Using roped harpoons on it loads them, and an empty-hand
 * use shows its status. Breaking or sneak-wrenching any part tears down the whole stack.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.LandingHarpoonBlockEntity;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.kinetics.base.KineticBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class LandingHarpoonBlock extends KineticBlock implements EntityBlock, IWrenchable {
    /**
     * Facing is horizontal only, and the rotation axis stays vertical whatever it is.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * 0 is the top block; 1 and 2 are the blocks one and two below it.
     */
    public static final IntegerProperty PART = IntegerProperty.create("part", 0, 2);

    public static final MapCodec<LandingHarpoonBlock> CODEC = simpleCodec(LandingHarpoonBlock::new);

    public LandingHarpoonBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PART, 0));
    }

    @Override
    protected MapCodec<? extends KineticBlock> codec() {
        return CODEC;
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return Direction.Axis.Y;
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        // Only the top face of a part accepts a shaft, so input comes from above.
        return face == Direction.UP;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        Level level = context.getLevel();
        // Returning null refuses the placement, so the lower parts are never written over a block
        // that cannot be replaced.
        if (!level.getBlockState(pos.below()).canBeReplaced()
                || !level.getBlockState(pos.below(2)).canBeReplaced()) {
            return null;
        }
        // Facing the opposite of the player's horizontal direction turns the front toward whoever
        // placed it.
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(PART, 0);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only the server places the lower parts; UPDATE_ALL sends the change to clients and updates
        // neighbours.
        if (level.isClientSide) {
            return;
        }

        // Both lower parts copy the placed state, so they share its facing and differ only in
        // PART.
        level.setBlock(pos.below(), state.setValue(PART, 1), Block.UPDATE_ALL);
        level.setBlock(pos.below(2), state.setValue(PART, 2), Block.UPDATE_ALL);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Lower parts get no block entity; their interactions reach the top's entity through
        // master().
        return state.getValue(PART) == 0 ? new LandingHarpoonBlockEntity(pos, state) : null;
    }

    // PART is the number of blocks below the top block, which holds the block entity
    private static BlockPos master(BlockPos pos, BlockState state) {
        // Example: PART 2 at y=60 gives the top at y=62, and the top itself (PART 0) maps to its
        // own position.
        return pos.above(state.getValue(PART));
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        pos = master(pos, state);
        if (level.getBlockEntity(pos) instanceof LandingHarpoonBlockEntity launcher && stack.is(TorchCannon.ROPED_HARPOON.get())) {
            // loadHarpoons is offered the whole stack size and returns how many it took. Only that
            // many are removed from the stack, and none in creative mode.
            int loaded = launcher.loadHarpoons(stack.getCount());
            if (!level.isClientSide && loaded > 0) {
                if (!player.getAbilities().instabuild) {
                    stack.shrink(loaded);
                }
                // Passing true shows the text above the hotbar rather than in chat. "harpoon" gets
                // an "s" for any count other than one.
                player.displayClientMessage(Component.literal("Landing Harpoon: loaded " + loaded + " harpoon" + (loaded == 1 ? "" : "s")), true);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Other items fall through to the default block interaction, which leads on to
        // useWithoutItem.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        pos = master(pos, state);
        if (level.getBlockEntity(pos) instanceof LandingHarpoonBlockEntity launcher) {
            if (!level.isClientSide) {
                // The status message is sent to the player only from the server copy of the block
                // entity.
                launcher.showStatus(player);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Lower parts and other block-entity types get no ticker. The client and the server each
        // get their own tick method.
        if (state.getValue(PART) == 0 && type == TorchCannon.LANDING_HARPOON_BE.get()) {
            BlockEntityTicker<LandingHarpoonBlockEntity> ticker = level.isClientSide
                    ? (blockLevel, blockState, blockPos, blockEntity) -> LandingHarpoonBlockEntity.clientTick(blockLevel, blockState, blockPos, blockEntity)
                    : (blockLevel, blockState, blockPos, blockEntity) -> LandingHarpoonBlockEntity.serverTick(blockLevel, blockState, blockPos, blockEntity);
            // The lambda is typed for LandingHarpoonBlockEntity but the method must return the
            // caller's T, so it is cast through a wildcard; the type check above makes the two
            // match.
            return (BlockEntityTicker<T>) (BlockEntityTicker<?>) ticker;
        }
        return null;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        // A change to another state of this same block is not a removal, so the teardown is
        // skipped.
        if (!state.is(next.getBlock())) {
            BlockPos top = master(pos, state);
            if (state.getValue(PART) == 0) {
                if (level.getBlockEntity(pos) instanceof LandingHarpoonBlockEntity launcher) {
                    // Contents are dropped first, while the block entity can still be looked up at
                    // pos.
                    launcher.dropContents();
                }
                for (int i = 1; i <= 2; i++) {
                    BlockPos partPos = pos.below(i);
                    // Each lower position is checked first, so a block that has already replaced a
                    // part is left alone.
                    if (level.getBlockState(partPos).is(this)) {
                        level.removeBlock(partPos, false);
                    }
                }
            } else if (!level.isClientSide && level.getBlockState(top).is(this)) {
                level.removeBlock(top, false);
            }
        }
        super.onRemove(state, level, pos, next, moved);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.isClientSide) {
            BlockPos top = master(pos, state);
            if (!player.getAbilities().instabuild) {
                // The machine item is dropped at the top whichever part is mined.
                popResource(level, top, new ItemStack(TorchCannon.LANDING_HARPOON_ITEM.get()));
            }
            // Breaking a lower part also removes the top, whose onRemove then takes down the
            // remaining lower part.
            if (state.getValue(PART) > 0 && level.getBlockState(top).is(this)) {
                level.removeBlock(top, false);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        BlockPos top = master(context.getClickedPos(), state);
        // Removing the top runs its onRemove, which drops its contents and clears both lower
        // parts.
        if (!level.isClientSide && level.getBlockState(top).is(this)) {
            level.removeBlock(top, false);
            if (player == null || !player.getAbilities().instabuild) {
                ItemStack machine = new ItemStack(TorchCannon.LANDING_HARPOON_ITEM.get());
                // With no player, or when addItem reports no room, the item drops at the top
                // instead.
                if (player == null || !player.addItem(machine)) {
                    popResource(level, top, machine);
                }
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here so the constructor can set their defaults.
        builder.add(FACING, PART);
    }
}
