/*
 * Ammo crate block bound to one item id, with FACING and OPEN in its state and a
 * CannonAmmoCrateBlockEntity that holds the stock and, through its renderer, supplies the visuals.
 * Right-clicking a closed crate opens it to face the player. Sneak-clicking an open crate closes
 * it. Otherwise each click hands the player one ammo item whenever the block entity allows a take.
 */
package com.example.examplemod.block;

import com.example.examplemod.blockentity.CannonAmmoCrateBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CannonAmmoCrateBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    /**
     * Namespaced item id parsed on every take, so it must be a valid resource location or
     * ResourceLocation.parse throws.
     */
    private final String ammoId;

    public CannonAmmoCrateBlock(String ammoId, BlockBehaviour.Properties properties) {
        super(properties);
        this.ammoId = ammoId;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(OPEN, false));
    }

    public String ammoId() { return ammoId; }
    /**
     * A substring test, not an exact match: any id containing large_launcher or harpoon gets the
     * wide outline.
     */
    private boolean largeCase() { return ammoId.contains("large_launcher") || ammoId.contains("harpoon"); }
    /**
     * The codec captures this instance's ammoId because the id is not part of Properties, so a
     * block built from the codec keeps its ammo type.
     */
    @Override protected MapCodec<? extends BaseEntityBlock> codec() { return simpleCodec(p -> new CannonAmmoCrateBlock(ammoId, p)); }
    @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.INVISIBLE; }
    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new CannonAmmoCrateBlockEntity(pos, state); }
    /**
     * Large crates span pixels -8 to 24 on X, two blocks wide and centred on this position, and
     * the box does not rotate with FACING.
     */
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return largeCase() ? box(-8, 0, 0, 24, 16, 16) : box(0, 0, 0, 16, 16, 16);
    }
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING, OPEN); }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!state.getValue(OPEN)) {
            // FACING is taken from the player's direction at the moment of opening, so closing and
            // reopening a crate can turn it to face a new way.
            if (!level.isClientSide) level.setBlock(pos, state.setValue(OPEN, true).setValue(FACING, player.getDirection()), Block.UPDATE_ALL);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide) level.setBlock(pos, state.setValue(OPEN, false), Block.UPDATE_ALL);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // takeOne is evaluated on both sides, but the item is created and given only on the
        // server. If the inventory cannot take it, the stack is dropped at the player.
        if (level.getBlockEntity(pos) instanceof CannonAmmoCrateBlockEntity crate && crate.takeOne()) {
            if (!level.isClientSide) {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(ammoId));
                ItemStack stack = new ItemStack(item);
                if (!player.getInventory().add(stack)) player.drop(stack, false);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // An open crate that yields nothing still reports success, so the click is consumed rather
        // than passed on.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
