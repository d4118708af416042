/*
 * A Create kinetic cannon fixed to any of six faces, with one shaft on its back and stores for
 * roped harpoons, rope and gunpowder kept in its block entity. Held items go to the load methods
 * or, with the cannon wrench, to picking up loose rope; an empty hand cranks, shows status or
 * unloads; a change to another block drops the stores. Client and server get separate tick
 * methods.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.HarpoonCannonBlockEntity;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.kinetics.base.KineticBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/** The harpoon cannon: a kinetic block mounted on any face, FACING pointing away from it, cranked through its shaft. */
public class HarpoonCannonBlock extends KineticBlock implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final MapCodec<HarpoonCannonBlock> CODEC = simpleCodec(HarpoonCannonBlock::new);

    public HarpoonCannonBlock(Properties properties) {
        super(properties);
        // UP is the default, the state for a cannon on top of a block.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP));
    }

    @Override
    protected MapCodec<? extends KineticBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked face becomes FACING, e.g. placed on a wall's east side it faces EAST.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(FACING).getAxis();
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Only the back face, against the supporting block, takes the shaft.
        return face == state.getValue(FACING).getOpposite();
    }

    /** Roped harpoons, rope and powder load their stores; the cannon wrench picks up an anchored rope's loose end. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Without a cannon block entity the click passes on to useWithoutItem.
        if (!(level.getBlockEntity(pos) instanceof HarpoonCannonBlockEntity cannon)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (stack.is(TorchCannon.CANNON_WRENCH.get())) {
            if (level.isClientSide) return ItemInteractionResult.SUCCESS;
            // A false pickUpLooseRope passes the click on to useWithoutItem, which then cranks or
            // shows status.
            return cannon.pickUpLooseRope(player, stack) ? ItemInteractionResult.SUCCESS : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The checks run harpoon, rope, gunpowder in that order; any other item leaves name null
        // and passes on.
        String name = stack.is(TorchCannon.ROPED_HARPOON.get()) ? "roped harpoon" : stack.is(TorchCannon.ROPE.get()) ? "rope" : stack.is(Items.GUNPOWDER) ? "powder" : null;
        if (name == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide) {
            // Each load method gets the whole stack count and returns how many it took, e.g. 16
            // rope into a store with room for 10 gives 10.
            int loaded = stack.is(TorchCannon.ROPED_HARPOON.get()) ? cannon.loadHarpoons(stack.getCount())
                    : stack.is(TorchCannon.ROPE.get()) ? cannon.loadRope(stack.getCount()) : cannon.loadPowder(stack.getCount());
            // The stack shrinks by exactly the amount taken, 16 to 6 in that example, while
            // creative players keep it all.
            if (!player.getAbilities().instabuild) stack.shrink(loaded);
            // The message goes to the action bar; a zero load is reported as a full store.
            player.displayClientMessage(Component.literal(loaded > 0 ? "Harpoon Cannon: loaded " + loaded + " " + name : "Harpoon Cannon: the " + name + " store is full"), true);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /** An empty hand cranks a deployed harpoon in, or shows the status; sneaking it unloads the stores. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof HarpoonCannonBlockEntity cannon)) return InteractionResult.PASS;
        if (!level.isClientSide) {
            // Only when crank reports false is the status shown instead.
            if (player.isShiftKeyDown()) cannon.unloadTo(player);
            else if (!cannon.crank()) cannon.showStatus(player);
        }
        // Both sides report success, though only the server acts.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        // Stores drop only when the block turns into a different block, not on a state-only
        // change.
        if (!state.is(next.getBlock()) && level.getBlockEntity(pos) instanceof HarpoonCannonBlockEntity cannon) cannon.dropContents();
        super.onRemove(state, level, pos, next, moved);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HarpoonCannonBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Other types get no ticker; the cannon's type gets a client or server tick by side.
        if (type != TorchCannon.HARPOON_CANNON_BE.get()) return null;
        return level.isClientSide
                ? (lvl, pos, st, be) -> HarpoonCannonBlockEntity.clientTick(lvl, pos, st, (HarpoonCannonBlockEntity) be)
                : (lvl, pos, st, be) -> HarpoonCannonBlockEntity.serverTick(lvl, pos, st, (HarpoonCannonBlockEntity) be);
    }
}
