/*
 * Places a directional fuel port that a fuel nozzle entity can lock into, with the CONNECTED state
 * flag and the block entity's stored nozzle UUID together recording the link. useItemOn docks the
 * nozzle the player holds, useWithoutItem hands it back to an empty-handed player, and onRemove
 * releases it when the port is replaced. Nozzles are found by scanning loaded entities across the
 * level and every sub-level of its container. A CONNECTED flag with no matching nozzle is cleared
 * rather than left to block use. Wrenching cycles FACING through all six directions, and
 * sneak-wrench pickup is refused while connected.
 */
package uk.co.solbelix.fuelpump.block;

import com.simibubi.create.content.equipment.wrench.IWrenchable;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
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

import org.jetbrains.annotations.Nullable;

import uk.co.solbelix.fuelpump.blockentity.FuelPortBlockEntity;
import uk.co.solbelix.fuelpump.entity.FuelNozzleEntity;
import uk.co.solbelix.fuelpump.registry.ModItems;

public class FuelPortBlock extends Block implements EntityBlock, IWrenchable {
    /**
     * FACING is the port's open face: interactions on any other face are passed on, and it selects
     * the collision shape.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    /**
     * Set together with the block entity's nozzle UUID when docking, and cleared together with it
     * on release or when found stale.
     */
    public static final BooleanProperty CONNECTED = BooleanProperty.create("connected");

    /**
     * Each shape is a 12 by 14 by 4 pixel plate on the side opposite FACING, e.g. NORTH fills z 12
     * to 16, so the plate rests against the block that was clicked during placement.
     */
    private static final VoxelShape NORTH = Block.box(2.0, 1.0, 12.0, 14.0, 15.0, 16.0);
    private static final VoxelShape SOUTH = Block.box(2.0, 1.0, 0.0, 14.0, 15.0, 4.0);
    private static final VoxelShape WEST = Block.box(12.0, 1.0, 2.0, 16.0, 15.0, 14.0);
    private static final VoxelShape EAST = Block.box(0.0, 1.0, 2.0, 4.0, 15.0, 14.0);
    private static final VoxelShape UP = Block.box(2.0, 0.0, 2.0, 14.0, 4.0, 14.0);
    private static final VoxelShape DOWN = Block.box(2.0, 12.0, 2.0, 14.0, 16.0, 14.0);

    public FuelPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(CONNECTED, false));
    }

    @Override
    public BlockState getRotatedBlockState(BlockState originalState, Direction targetedFace) {
        if (!originalState.hasProperty(FACING)) {
            return originalState;
        }

        Direction current = originalState.getValue(FACING);
        Direction next = switch (current) {
            case NORTH -> Direction.EAST;
            case EAST -> Direction.SOUTH;
            case SOUTH -> Direction.WEST;
            case WEST -> Direction.UP;
            case UP -> Direction.DOWN;
            case DOWN -> Direction.NORTH;
        };

        return originalState.setValue(FACING, next);
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        // Sends the message only on the server so the player sees it once, and FAIL stops the
        // default pickup.
        if (state.getValue(CONNECTED)) {
            Player player = context.getPlayer();
            if (player != null && !context.getLevel().isClientSide()) {
                player.sendSystemMessage(Component.literal("Disconnect the fuel nozzle before picking up the fuel port."));
            }
            return InteractionResult.FAIL;
        }

        return IWrenchable.super.onSneakWrenched(state, context);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The clicked face becomes FACING, which places the plate against the clicked block; a new
        // port always starts unconnected.
        Direction clickedFace = context.getClickedFace();
        return defaultBlockState().setValue(FACING, clickedFace).setValue(CONNECTED, false);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, CONNECTED);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, block, fromPos, movedByPiston);
        level.invalidateCapabilities(pos);
        level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.getValue(FACING)) {
            case EAST -> EAST;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            case UP -> UP;
            case DOWN -> DOWN;
            // Covers NORTH, the default state's facing.
            default -> NORTH;
        };
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        if (hitResult.getDirection() != state.getValue(FACING)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        if (!stack.is(ModItems.FUEL_NOZZLE.get())) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        if (hand != InteractionHand.MAIN_HAND) {
            return ItemInteractionResult.FAIL;
        }

        if (level.isClientSide()) {
            return ItemInteractionResult.SUCCESS;
        }

        if (!(level.getBlockEntity(pos) instanceof FuelPortBlockEntity port)) {
            return ItemInteractionResult.FAIL;
        }

        // A nozzle still docked here blocks a second one; if none is found the flag is stale, so
        // the block entity and state are cleared before docking continues.
        if (state.getValue(CONNECTED)) {
            FuelNozzleEntity connected = findConnectedNozzle(level, pos, port);
            if (connected != null) {
                player.sendSystemMessage(Component.literal("This fuel port already has a nozzle connected."));
                return ItemInteractionResult.FAIL;
            }

            port.clearConnectedNozzle();
            // Reassigned so the final setValue builds on the cleared state rather than the
            // original.
            state = state.setValue(CONNECTED, false);
            level.setBlock(pos, state, Block.UPDATE_ALL);
        }

        // The entity is found by its holder UUID matching the player, not from the held stack.
        FuelNozzleEntity nozzle = findHeldNozzle(level, pos, player);
        if (nozzle == null) {
            player.sendSystemMessage(Component.literal("The deployed nozzle could not be found."));
            return ItemInteractionResult.FAIL;
        }

        // On failure the port stays unconnected, because nothing has been written yet.
        if (!nozzle.dockToPort(pos, player)) {
            player.sendSystemMessage(Component.literal("The fuel nozzle could not connect to this port."));
            return ItemInteractionResult.FAIL;
        }

        // The UUID is stored before CONNECTED is set, so findConnectedNozzle can match this exact
        // nozzle later.
        port.setConnectedNozzleUuid(nozzle.getUUID());
        level.setBlock(pos, state.setValue(CONNECTED, true), Block.UPDATE_ALL);
        player.sendSystemMessage(Component.literal("Fuel nozzle locked into the port."));
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // Only the open face of a connected port responds; the client reports success without
        // changes.
        if (hitResult.getDirection() != state.getValue(FACING)) {
            return InteractionResult.PASS;
        }

        if (!state.getValue(CONNECTED)) {
            return InteractionResult.PASS;
        }

        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }

        if (!(level.getBlockEntity(pos) instanceof FuelPortBlockEntity port)) {
            return InteractionResult.PASS;
        }

        return disconnectNozzle(state, level, pos, player, port);
    }

    private InteractionResult disconnectNozzle(BlockState state, Level level, BlockPos pos, Player player, FuelPortBlockEntity port) {
        // undockToPlayer hands the nozzle to this player, and the main hand must be empty first.
        if (!player.getMainHandItem().isEmpty()) {
            player.sendSystemMessage(Component.literal("Your main hand must be empty to remove the nozzle."));
            return InteractionResult.FAIL;
        }

        FuelNozzleEntity nozzle = findConnectedNozzle(level, pos, port);
        // No matching nozzle means the link is stale; it is cleared and the click counts as
        // success with no message.
        if (nozzle == null) {
            port.clearConnectedNozzle();
            level.setBlock(pos, state.setValue(CONNECTED, false), Block.UPDATE_ALL);
            return InteractionResult.SUCCESS;
        }

        // If the nozzle cannot be handed over, the port keeps its UUID and CONNECTED flag.
        if (!nozzle.undockToPlayer(player)) {
            return InteractionResult.FAIL;
        }

        port.clearConnectedNozzle();
        level.setBlock(pos, state.setValue(CONNECTED, false), Block.UPDATE_ALL);
        player.sendSystemMessage(Component.literal("Fuel nozzle released."));
        return InteractionResult.SUCCESS;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Acts only when a different block replaces this one, on the server and while connected;
        // it must run before super.onRemove, which removes the block entity holding the UUID.
        if (!state.is(newState.getBlock()) && !level.isClientSide() && state.getValue(CONNECTED)
                && level.getBlockEntity(pos) instanceof FuelPortBlockEntity port) {
            FuelNozzleEntity nozzle = findConnectedNozzle(level, pos, port);
            if (nozzle != null) {
                nozzle.releaseFromBrokenPort();
            }
        }

        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Nullable
    private FuelNozzleEntity findHeldNozzle(Level level, BlockPos pos, Player player) {
        for (FuelNozzleEntity nozzle : findLoadedNozzles(level)) {
            if (nozzle.getHolderUuid().filter(player.getUUID()::equals).isPresent()) {
                return nozzle;
            }
        }

        return null;
    }

    @Nullable
    private FuelNozzleEntity findConnectedNozzle(Level level, BlockPos pos, FuelPortBlockEntity port) {
        Optional<UUID> uuid = port.getConnectedNozzleUuid();
        for (FuelNozzleEntity nozzle : findLoadedNozzles(level)) {
            if (nozzle.isDocked() && nozzle.getDockedPortPosition().equals(pos)
                    && uuid.map(value -> value.equals(nozzle.getUUID())).orElse(true)) {
                return nozzle;
            }
        }

        return null;
    }

    /**
     * With a sub-level container the scan covers its main level plus every sub-level, otherwise
     * only the given level; non-server levels add nothing.
     */
    private static List<FuelNozzleEntity> findLoadedNozzles(Level level) {
        List<FuelNozzleEntity> result = new ArrayList<>();
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container != null) {
            collectNozzles(container.getLevel(), result);
            for (SubLevel subLevel : container.getAllSubLevels()) {
                collectNozzles(subLevel.getLevel(), result);
            }
        } else {
            collectNozzles(level, result);
        }

        return result;
    }

    private static void collectNozzles(Level level, List<FuelNozzleEntity> result) {
        // On the client this yields nothing, which is why every caller runs server-side.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        for (Entity entity : serverLevel.getAllEntities()) {
            if (entity instanceof FuelNozzleEntity nozzle
                    && result.stream().noneMatch(existing -> existing.getUUID().equals(nozzle.getUUID()))) {
                result.add(nozzle);
            }
        }
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The block entity holds the connected nozzle's UUID that findConnectedNozzle compares
        // against.
        return new FuelPortBlockEntity(pos, state);
    }
}
