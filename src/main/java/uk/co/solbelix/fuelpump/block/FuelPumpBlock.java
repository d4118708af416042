/*
 * Acts as the controller block of a fuel pump. It is a kinetic block that turns about its facing
 * axis and takes a shaft only on its back face, and it owns a pump block entity. For the vintage
 * and industrial variants it also keeps a companion part block in step: placement is refused if
 * the companion spot is occupied, wrenching moves the companion, and removal deletes it along with
 * every nozzle entity tied to this pump. Front-face clicks are split by hit position into a power
 * toggle, a reel-mode cycle and a nozzle holder, while a sneak-click opens a control menu. The
 * state properties mirror the pump entity's settings, so both are written together.
 */
package uk.co.solbelix.fuelpump.block;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.content.kinetics.base.KineticBlock;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import uk.co.solbelix.fuelpump.blockentity.FuelPumpBlockEntity;
import uk.co.solbelix.fuelpump.compat.SableSubLevelCompat;
import uk.co.solbelix.fuelpump.entity.FuelNozzleEntity;
import uk.co.solbelix.fuelpump.menu.FuelPumpReelMenu;
import uk.co.solbelix.fuelpump.registry.ModBlockEntities;
import uk.co.solbelix.fuelpump.registry.ModBlocks;
import uk.co.solbelix.fuelpump.registry.ModItems;

public class FuelPumpBlock extends KineticBlock implements EntityBlock, IWrenchable {
    public static final MapCodec<FuelPumpBlock> CODEC = simpleCodec(FuelPumpBlock::new);
    /**
     * Front face of the pump; the rotation axis, the shaft side, the click areas and the companion
     * position are all derived from it.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty PUMP_ENABLED = BooleanProperty.create("pump_enabled");
    public static final BooleanProperty STORED_NOZZLE = BooleanProperty.create("stored_nozzle");
    public static final BooleanProperty FUEL_INPUT_CONNECTED = BooleanProperty.create("fuel_input_connected");
    public static final IntegerProperty FUEL_LEVEL = IntegerProperty.create("fuel_level", 0, 4);
    public static final EnumProperty<ReelMode> REEL_MODE = EnumProperty.create("reel_mode", ReelMode.class);

    /**
     * Half-width in blocks of the cube searched for this pump's nozzles; a nozzle farther away is
     * neither deduplicated nor destroyed.
     */
    private static final double NOZZLE_SEARCH_RANGE = 128.0;

    public FuelPumpBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PUMP_ENABLED, false)
                .setValue(STORED_NOZZLE, true)
                .setValue(FUEL_INPUT_CONNECTED, false)
                .setValue(FUEL_LEVEL, 0)
                .setValue(REEL_MODE, ReelMode.STOP));
    }

    @Override
    protected MapCodec<? extends KineticBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(FACING).getAxis();
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        Direction front = state.getValue(FACING);

        // For example, a pump facing north accepts a shaft only on its south face.
        return face == front.getOpposite();
    }

    @Override
    public BlockState getRotatedBlockState(BlockState originalState, Direction targetedFace) {
        if (!originalState.hasProperty(FACING)) {
            return originalState;
        }

        // Wrenching always turns the block clockwise, whatever face was clicked; the companion is
        // moved separately in onWrenched.
        return originalState.setValue(FACING, originalState.getValue(FACING).getClockWise());
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The front faces the placing player, so the direction the player looks is reversed.
        BlockState placed = defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(PUMP_ENABLED, false)
                .setValue(STORED_NOZZLE, true)
                .setValue(FUEL_INPUT_CONNECTED, false)
                .setValue(FUEL_LEVEL, 0)
                .setValue(REEL_MODE, ReelMode.STOP);
        BlockPos companion = getCompanionPosition(context.getClickedPos(), placed);

        // Returning null cancels placement so the companion never overwrites a non-replaceable
        // block; variants without a companion skip this check.
        if (companion != null && !context.getLevel().getBlockState(companion).canBeReplaced()) {
            return null;
        }

        return placed;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);

        if (!level.isClientSide()) {
            // Only the server places the companion, and the client receives it as a normal block
            // update.
            placeCompanion(level, pos, state);
        }
    }

    @Override
    public InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockPos oldCompanion = getCompanionPosition(pos, state);
        BlockState rotated = getRotatedBlockState(state, context.getClickedFace());
        BlockPos newCompanion = getCompanionPosition(pos, rotated);

        // Checked before anything is removed, so a blocked rotation leaves the old companion in
        // place; the vintage top stays above, so its old and new spots match and it skips the
        // check.
        if (newCompanion != null && !newCompanion.equals(oldCompanion) && !level.getBlockState(newCompanion).canBeReplaced()) {
            return InteractionResult.PASS;
        }

        if (!level.isClientSide() && oldCompanion != null) {
            // The old companion is removed before rotating so a fresh one can be placed with the
            // new facing.
            level.removeBlock(oldCompanion, false);
        }

        InteractionResult result = super.onWrenched(state, context);

        if (!level.isClientSide() && result.consumesAction()) {
            // Re-reads the state now in the level rather than using `rotated`, and re-places the
            // companion only when the wrench actually acted.
            placeCompanion(level, pos, level.getBlockState(pos));
        }

        return result;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PUMP_ENABLED, STORED_NOZZLE, FUEL_INPUT_CONNECTED, FUEL_LEVEL, REEL_MODE);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (level.isClientSide()) {
            // The client only reports success; every decision below is made on the server.
            return InteractionResult.SUCCESS;
        }

        if (!(level.getBlockEntity(pos) instanceof FuelPumpBlockEntity pump)) {
            return InteractionResult.PASS;
        }

        // The buffer writes position, enabled flag, then reel-mode ordinal, and the client-side
        // menu must read them in that same order.
        if (player.isShiftKeyDown() && hitResult.getDirection() == state.getValue(FACING)) {
            if (player instanceof ServerPlayer serverPlayer) {
                MenuProvider provider = new SimpleMenuProvider(
                        (containerId, inventory, menuPlayer) -> new FuelPumpReelMenu(containerId, inventory, pos),
                        Component.literal("Fuel Pump Control"));

                serverPlayer.openMenu(provider, buffer -> {
                    buffer.writeBlockPos(pos);
                    buffer.writeBoolean(pump.isPumpEnabled());
                    buffer.writeVarInt(pump.getReelMode().ordinal());
                });
            }

            return InteractionResult.SUCCESS;
        }

        if (hitResult.getDirection() == state.getValue(FACING)) {
            // Hit offsets are taken from the block's minimum corner, so on the block they fall
            // within 0 to 1.
            double localY = hitResult.getLocation().y - pos.getY();
            double worldX = hitResult.getLocation().x - pos.getX();
            double worldZ = hitResult.getLocation().z - pos.getZ();
            Direction facing = state.getValue(FACING);
            // Horizontal hit position across the front face, independent of facing
            double localX = switch (facing) {
                case NORTH -> worldX;
                case SOUTH -> 1.0 - worldX;
                case EAST -> worldZ;
                case WEST -> 1.0 - worldZ;
                default -> worldX;
            };
            // Industrial pumps keep their controls on the right of the face (localX at least
            // 0.54), while the others keep them on the left (at most 0.42); for example, localX
            // 0.3 on a vintage pump is in the control column.
            double controlEdge = state.is(ModBlocks.FUEL_PUMP_INDUSTRIAL.get()) ? 0.54 : 0.42;
            boolean controlColumn = state.is(ModBlocks.FUEL_PUMP_INDUSTRIAL.get())
                    ? localX >= controlEdge
                    : localX <= controlEdge;

            // The top band toggles power; block state and block entity are both written so the
            // rendered state and pump logic agree.
            if (controlColumn && localY >= 0.64) {
                boolean enabled = !state.getValue(PUMP_ENABLED);
                BlockState updated = state.setValue(PUMP_ENABLED, enabled);
                level.setBlock(pos, updated, UPDATE_ALL);
                pump.setPumpEnabled(enabled);
                player.sendSystemMessage(Component.literal(enabled ? "Fuel pump switched ON." : "Fuel pump switched OFF."));

                return InteractionResult.SUCCESS;
            }

            // The middle band cycles the reel mode through ReelMode.next(); clicks below 0.18 fall
            // through to the nozzle-holder check.
            if (controlColumn && localY >= 0.18 && localY < 0.64) {
                ReelMode nextMode = state.getValue(REEL_MODE).next();
                BlockState updated = state.setValue(REEL_MODE, nextMode);
                level.setBlock(pos, updated, UPDATE_ALL);
                pump.setReelMode(nextMode);
                String message = switch (nextMode) {
                    case PAY_OUT -> "Hose reel: PAY OUT";
                    case STOP -> "Hose reel: STOP";
                    case RETRACT -> "Hose reel: RETRACT";
                };
                player.sendSystemMessage(Component.literal(message));

                return InteractionResult.SUCCESS;
            }
        }

        // Clicks on other faces, or on front areas that are neither controls nor the holder, are
        // not handled.
        if (!isNozzleHolderClick(state, pos, hitResult)) {
            return InteractionResult.PASS;
        }

        List<FuelNozzleEntity> existingNozzles = findNozzlesForPump(level, pos);

        // If several nozzles point at this pump, the first is kept and the rest are discarded, so
        // at most one remains.
        if (existingNozzles.size() > 1) {
            FuelNozzleEntity keeper = existingNozzles.getFirst();

            for (FuelNozzleEntity nozzle : existingNozzles) {
                if (nozzle != keeper) {
                    nozzle.discard();
                }
            }

            existingNozzles = List.of(keeper);
        }

        // A live nozzle already exists, so the flag is re-asserted and no second nozzle is
        // created.
        if (!existingNozzles.isEmpty()) {
            pump.setHoseDeployed(true);
            player.sendSystemMessage(Component.literal("The nozzle is already deployed."));

            return InteractionResult.SUCCESS;
        }

        // No nozzle was found, so a leftover deployed flag is cleared before a new one is handed
        // out.
        if (pump.isHoseDeployed()) {
            pump.setHoseDeployed(false);
        }

        // The main-hand item is moved away before it is replaced by the nozzle item.
        stashHeldItemOrDrop(player);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(pump.getNozzleItem()));

        // The nozzle entity starts at the player, is held by them, and is invisible and
        // gravity-free.
        FuelNozzleEntity newNozzle = new FuelNozzleEntity(level, pos);
        newNozzle.setPos(player.getX(), player.getY(), player.getZ());
        newNozzle.setHolder(player);
        newNozzle.setInvisible(true);
        newNozzle.setNoGravity(true);

        if (!level.addFreshEntity(newNozzle)) {
            // Spawning was rejected, so the nozzle item just given is taken back (the first nozzle
            // found in the inventory) and the hose stays undeployed.
            removeOneNozzleItem(player);
            player.sendSystemMessage(Component.literal("The fuel nozzle could not be deployed."));

            return InteractionResult.FAIL;
        }

        pump.setHoseDeployed(true);
        player.sendSystemMessage(Component.literal("Fuel nozzle equipped."));

        return InteractionResult.SUCCESS;
    }

    /**
     * Moves the main-hand stack into the first empty slot other than the selected one, or drops it
     * in front of the player when none is free.
     */
    private static void stashHeldItemOrDrop(Player player) {
        ItemStack held = player.getMainHandItem();

        if (held.isEmpty()) {
            return;
        }

        ItemStack moved = held.copy();
        int selectedSlot = player.getInventory().selected;
        // The hand is emptied before searching; the copy taken above keeps the item.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        // Capped at 36 so only the main and hotbar slots are used, never the armour or offhand
        // slots that follow them in the player inventory.
        int ordinarySlotCount = Math.min(36, player.getInventory().getContainerSize());

        for (int slot = 0; slot < ordinarySlotCount; slot++) {
            if (slot == selectedSlot) {
                continue;
            }

            if (player.getInventory().getItem(slot).isEmpty()) {
                player.getInventory().setItem(slot, moved);
                player.getInventory().setChanged();

                return;
            }
        }

        dropItemInFrontOfPlayer(player, moved);
    }

    private static void dropItemInFrontOfPlayer(Player player, ItemStack stack) {
        // Spawns 0.6 blocks ahead of the eyes and 0.25 lower, with a small forward and upward
        // push.
        var position = player.getEyePosition().add(player.getLookAngle().scale(0.6));
        ItemEntity dropped = new ItemEntity(player.level(), position.x, position.y - 0.25, position.z, stack);
        dropped.setDeltaMovement(player.getLookAngle().scale(0.15).add(0, 0.08, 0));
        // A 20-tick pickup delay stops the player from collecting the item again at once.
        dropped.setPickUpDelay(20);
        player.level().addFreshEntity(dropped);
    }

    /**
     * The holder is the region from localX 0.72 to 0.98 and height 0.08 to 0.66 on the front face;
     * for example, on a south-facing pump a world x offset of 0.2 gives localX 0.8, which is
     * inside.
     */
    private boolean isNozzleHolderClick(BlockState state, BlockPos pos, BlockHitResult hitResult) {
        Direction facing = state.getValue(FACING);

        if (hitResult.getDirection() != facing) {
            return false;
        }

        double worldX = hitResult.getLocation().x - pos.getX();
        double worldY = hitResult.getLocation().y - pos.getY();
        double worldZ = hitResult.getLocation().z - pos.getZ();

        // South and west offsets are mirrored so localX grows the same way across the front face
        // for every facing.
        double localX = switch (facing) {
            case NORTH -> worldX;
            case SOUTH -> 1.0 - worldX;
            case EAST -> worldZ;
            case WEST -> 1.0 - worldZ;
            default -> worldX;
        };

        return localX >= 0.72 && localX <= 0.98
                && worldY >= 0.08 && worldY <= 0.66;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only runs when the block is replaced by a different block, not on state changes such as
        // toggling PUMP_ENABLED, and only on the server.
        if (!state.is(newState.getBlock()) && !level.isClientSide()) {
            BlockPos companion = getCompanionPosition(pos, state);

            if (companion != null) {
                level.removeBlock(companion, false);
            }

            // Each nozzle's holder also loses one nozzle item.
            destroyPumpNozzles(level, pos);
        }

        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    /**
     * The vintage companion sits above; the industrial one sits counter-clockwise of the facing,
     * for example west of a north-facing pump. Any other block instance has none and gets null.
     */
    @Nullable
    private BlockPos getCompanionPosition(BlockPos pos, BlockState state) {
        if (this == ModBlocks.FUEL_PUMP_VINTAGE.get()) {
            return pos.above();
        }

        if (this == ModBlocks.FUEL_PUMP_INDUSTRIAL.get()) {
            return pos.relative(state.getValue(FACING).getCounterClockWise());
        }

        return null;
    }

    /**
     * Overwrites the companion spot unconditionally, so callers must already have checked that it
     * is replaceable.
     */
    private void placeCompanion(Level level, BlockPos pos, BlockState state) {
        BlockPos companion = getCompanionPosition(pos, state);

        if (companion == null) {
            return;
        }

        BlockState partState;

        if (this == ModBlocks.FUEL_PUMP_VINTAGE.get()) {
            partState = ModBlocks.FUEL_PUMP_VINTAGE_TOP.get()
                    .defaultBlockState()
                    .setValue(FuelPumpPartBlock.FACING, state.getValue(FACING));
        } else {
            // This branch is the industrial reel, which also copies STORED_NOZZLE; only the two
            // variants reach here, because the position is null for any other block.
            partState = ModBlocks.FUEL_PUMP_INDUSTRIAL_REEL.get()
                    .defaultBlockState()
                    .setValue(FuelPumpPartBlock.FACING, state.getValue(FACING))
                    .setValue(FuelPumpPartBlock.STORED_NOZZLE, state.getValue(STORED_NOZZLE));
        }

        level.setBlock(companion, partState, UPDATE_ALL);
    }

    private static List<FuelNozzleEntity> findNozzlesForPump(Level level, BlockPos pumpPosition) {
        // Searches a zero-size box at the pump centre, as converted by
        // SableSubLevelCompat.toWorldPosition and inflated by NOZZLE_SEARCH_RANGE, keeping nozzles
        // whose stored pump position equals the given one.
        return level.getEntitiesOfClass(
                FuelNozzleEntity.class,
                new AABB(SableSubLevelCompat.toWorldPosition(level, Vec3.atCenterOf(pumpPosition)), SableSubLevelCompat.toWorldPosition(level, Vec3.atCenterOf(pumpPosition)))
                        .inflate(NOZZLE_SEARCH_RANGE),
                nozzle -> nozzle.getPumpPosition().equals(pumpPosition)
        );
    }

    private static void destroyPumpNozzles(Level level, BlockPos pumpPosition) {
        List<FuelNozzleEntity> nozzles = findNozzlesForPump(level, pumpPosition);
        // Ensures each holder loses at most one nozzle item even when linked to several nozzles.
        Set<UUID> cleanedPlayers = new HashSet<>();

        for (FuelNozzleEntity nozzle : nozzles) {
            Player holder = nozzle.getHolder();

            if (holder != null && cleanedPlayers.add(holder.getUUID())) {
                removeOneNozzleItem(holder);
            }

            // Docking state is cleared before the entity is discarded.
            nozzle.clearDockingState();
            nozzle.discard();
        }
    }

    /**
     * Scans every inventory slot in order and shrinks the first nozzle stack by one, writing EMPTY
     * when it runs out; it does nothing if no nozzle is found.
     */
    private static void removeOneNozzleItem(Player player) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);

            if (ModItems.isNozzle(stack)) {
                stack.shrink(1);

                if (stack.isEmpty()) {
                    player.getInventory().setItem(slot, ItemStack.EMPTY);
                }

                player.getInventory().setChanged();

                return;
            }
        }
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FuelPumpBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the pump block entity type gets a ticker; the level side is not checked, so tick
        // runs wherever the ticker is requested.
        return type != ModBlockEntities.FUEL_PUMP.get() ? null : (tickerLevel, tickerPos, tickerState, blockEntity) -> {
            if (blockEntity instanceof FuelPumpBlockEntity pump) {
                pump.tick();
            }
        };
    }
}
