/*
 * Builds and tears down a three-block cannon. Placement is allowed only when the two cells outward
 * along the clicked face are replaceable. setPlacedBy then fills them with a turret and a barrel
 * whose FACING equals the cabinet's, and removal drops the cabinet's inventory and clears those
 * parts again. Using the cabinet opens its block entity's menu for a server player. Placement,
 * building and removal all find the parts through FACING and getBarrelAnchorPos, so they agree on
 * where the parts are.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.CannonCabinetBlockEntity;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The cannon's cabinet, mounted on the face it was placed against: FACING is the mount side, with
 * the turret one block out along it and the barrel beyond. Use opens the cabinet's menu.
 */
public class CannonCabinetBlock extends BaseEntityBlock {
    /**
     * All six directions are allowed, so a cabinet can mount on floors, ceilings and walls; UP is
     * only the default.
     */
    public static final DirectionProperty FACING = DirectionProperty.create("facing", Direction.values());
    public static final MapCodec<CannonCabinetBlock> CODEC = simpleCodec(CannonCabinetBlock::new);

    public CannonCabinetBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP));
    }

    /** The barrel stands one block beyond the turret, outward along the mount direction. */
    public static BlockPos getBarrelAnchorPos(BlockPos turretPos, Direction mount) {
        // For example, a turret at (0, 66, 0) with mount UP puts the barrel at (0, 67, 0).
        return turretPos.relative(mount);
    }

    @Override
    protected MapCodec<? extends CannonCabinetBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CannonCabinetBlockEntity(pos, state);
    }

    /** Mounts on the clicked face, only where the turret and the barrel have room outward from it. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction mount = context.getClickedFace();
        // The clicked position is where the cabinet itself goes. Clicking the top of a block at y
        // 64 puts the cabinet at 65, the turret at 66 and the barrel at 67.
        BlockPos turret = context.getClickedPos().relative(mount);
        Level level = context.getLevel();
        // Returning null cancels the placement when either cell is blocked.
        if (!level.getBlockState(turret).canBeReplaced() || !level.getBlockState(getBarrelAnchorPos(turret, mount)).canBeReplaced()) return null;
        return defaultBlockState().setValue(FACING, mount);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        Direction mount = state.getValue(FACING);
        BlockPos turret = pos.relative(mount);
        // There is no room check here. It relies on getStateForPlacement having found both cells
        // replaceable, and sets parts facing the mount.
        level.setBlock(turret, TorchCannon.CANNON_TURRET.get().defaultBlockState().setValue(CannonTurretBlock.FACING, mount), Block.UPDATE_ALL);
        level.setBlock(getBarrelAnchorPos(turret, mount), TorchCannon.CANNON_BARREL.get().defaultBlockState().setValue(CannonBarrelBlock.FACING, mount), Block.UPDATE_ALL);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof CannonCabinetBlockEntity cabinet) {
            // The position is written into the open packet so the client-side menu can find the
            // same cabinet.
            serverPlayer.openMenu(cabinet, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Removing the cabinet drops what it holds and takes its turret and barrel with it. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a change to a different block counts as removal; a state change of the cabinet
        // itself leaves the parts alone.
        if (!state.is(newState.getBlock())) {
            // Contents drop before super.onRemove, which clears the block entity holding them.
            if (level.getBlockEntity(pos) instanceof CannonCabinetBlockEntity cabinet) Containers.dropContents(level, pos, cabinet);
            Direction mount = state.getValue(FACING);
            BlockPos turret = pos.relative(mount);
            removePart(level, turret, TorchCannon.CANNON_TURRET.get(), mount);
            removePart(level, getBarrelAnchorPos(turret, mount), TorchCannon.CANNON_BARREL.get(), mount);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /**
     * Removes a part only when it is the expected block and faces the same mount, so a turret or
     * barrel of another cannon in that cell is left standing. The barrel shares the turret's
     * FACING property through inheritance.
     */
    private static void removePart(Level level, BlockPos pos, Block part, Direction mount) {
        BlockState state = level.getBlockState(pos);
        if (state.is(part) && state.getValue(CannonTurretBlock.FACING) == mount) level.removeBlock(pos, false);
    }
}
