/*
 * Gives turret and barrel blocks a six-way FACING state and a wrench action. A Create wrench used
 * on one asks findCabinet for the cabinet position and, when there is one, dismantles the cannon
 * from there through CannonWrenchHelper. Subclasses change only how the cabinet is found.
 */
package com.example.examplemod.block;

import com.example.examplemod.util.CannonWrenchHelper;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The turret that stands on the cannon cabinet, FACING outward from it. A Create wrench on it
 * dismantles the whole cannon.
 */
public class CannonTurretBlock extends Block {
    /**
     * Same six directions as the cabinet's FACING; it holds the mount side these blocks are set
     * to.
     */
    public static final DirectionProperty FACING = DirectionProperty.create("facing", Direction.values());

    public CannonTurretBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP));
    }

    @Override
    protected MapCodec<? extends CannonTurretBlock> codec() {
        return simpleCodec(CannonTurretBlock::new);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** The cabinet of the cannon this block belongs to, or null when there is none. */
    protected BlockPos findCabinet(Level level, BlockPos pos, BlockState state) {
        // From a turret, the cabinet is found from position and FACING alone, without the level.
        return CannonWrenchHelper.findCabinetFromTurret(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (!CannonWrenchHelper.isCreateWrench(stack)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        BlockPos cabinet = findCabinet(level, pos, state);
        // No cabinet means a loose part: the use passes on and nothing is dismantled.
        if (cabinet == null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        CannonWrenchHelper.dismantle(level, cabinet, player, true);
        // Gives SUCCESS on the client and CONSUME on the server.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }
}
