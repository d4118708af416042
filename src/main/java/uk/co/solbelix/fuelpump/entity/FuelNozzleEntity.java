/*
 * Models a pump's fuel hose nozzle as an entity that is held by a player, docked in a fuel port,
 * or lying loose, and keeps the hose between it and its pump block within length. Synced entity
 * data carries the pump position, holder UUID, docked flag, port position and rendered hose
 * length, and the same values are saved to NBT. On the server, tick() first discards the nozzle if
 * its pump is gone, then handles each state: it pins a docked nozzle to its port or snaps it off
 * when out of reach, keeps a held nozzle in front of the holder, and runs gravity and hose-pull
 * for a loose one. Clients mostly follow the synced flags and smooth positions received through
 * lerpTo(). Picking up, docking and dropping also move nozzle items in and out of the player's
 * inventory.
 */
package uk.co.solbelix.fuelpump.entity;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import uk.co.solbelix.fuelpump.block.FuelPortBlock;
import uk.co.solbelix.fuelpump.blockentity.FuelPortBlockEntity;
import uk.co.solbelix.fuelpump.blockentity.FuelPumpBlockEntity;
import uk.co.solbelix.fuelpump.compat.SableSubLevelCompat;
import uk.co.solbelix.fuelpump.registry.ModEntities;
import uk.co.solbelix.fuelpump.registry.ModItems;

public class FuelNozzleEntity extends Entity {
    // Game time up to which followPhysicalHose() drives this nozzle's position;
    // until then the dropped nozzle skips its own gravity and friction.
    private long physicalHoseDrivenUntil = Long.MIN_VALUE;

    // Consecutive ticks the docked port could not be found.  Docking is only
    // cleared once this exceeds 40.
    private int missingDockTicks;

    /**
     * Hose length reported by getCurrentHoseLength() when no pump block entity resolves at the
     * pump position.
     */
    public static final double MAX_HOSE_LENGTH = 150.0;
    /**
     * Fallback from getMaximumHoseLength() when the pump cannot be resolved; it decides when a
     * docked nozzle snaps off.
     */
    private static final double MAX_DOCKED_DISTANCE = 40.0;
    /**
     * Negative, so the docked position moves 0.1 blocks against the port's facing, back into the
     * port block: facing east (stepX 1) gives a centre x minus 0.1.
     */
    private static final double DOCKED_NOZZLE_OUTWARD_OFFSET = -0.1;
    private static final double DOCKED_NOZZLE_VERTICAL_OFFSET = -0.01;

    /**
     * Synced so clients can resolve the pump too, which isSuctionHead() and getPickupItem() need
     * for hitbox size and held-item checks.
     */
    private static final EntityDataAccessor<BlockPos> PUMP_POSITION =
            SynchedEntityData.defineId(FuelNozzleEntity.class, EntityDataSerializers.BLOCK_POS);

    /**
     * Empty means nobody holds the nozzle. getDimensions() and isPickable() also read this
     * presence. getHolder() turns the UUID back into a Player on each call.
     */
    private static final EntityDataAccessor<Optional<UUID>> HOLDER_UUID =
            SynchedEntityData.defineId(FuelNozzleEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    private static final EntityDataAccessor<Boolean> DOCKED =
            SynchedEntityData.defineId(FuelNozzleEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Meaningful only while DOCKED is true; clearDockingState() resets it to BlockPos.ZERO.
     */
    private static final EntityDataAccessor<BlockPos> DOCKED_PORT_POSITION =
            SynchedEntityData.defineId(FuelNozzleEntity.class, EntityDataSerializers.BLOCK_POS);

    /**
     * Written by the server in updateRenderedHoseLength() and clamped to 0..50 by the setter; the
     * 0.75 default equals the minimum natural length used there.
     */
    private static final EntityDataAccessor<Float> RENDERED_HOSE_LENGTH =
        SynchedEntityData.defineId(FuelNozzleEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Client-side smoothing state: lerpTo() sets it and the client branch of tick() uses it up.
     */
    private Vec3 interpolationTarget = Vec3.ZERO;
    private int interpolationSteps;

    public FuelNozzleEntity(EntityType<? extends FuelNozzleEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Creates a nozzle bound to the pump at pumpPos, ready to be spawned.
     */
    public FuelNozzleEntity(Level level, BlockPos pumpPos) {
        this(ModEntities.FUEL_NOZZLE.get(), level);
        setPumpPosition(pumpPos);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(PUMP_POSITION, BlockPos.ZERO);
        builder.define(HOLDER_UUID, Optional.empty());
        builder.define(RENDERED_HOSE_LENGTH, 0.75F);
        builder.define(DOCKED, false);
        builder.define(DOCKED_PORT_POSITION, BlockPos.ZERO);
    }

    public BlockPos getPumpPosition() {
        return this.entityData.get(PUMP_POSITION);
    }

    public void setPumpPosition(BlockPos pos) {
        this.entityData.set(PUMP_POSITION, pos);
    }

    public Optional<UUID> getHolderUuid() {
        return this.entityData.get(HOLDER_UUID);
    }

    /**
     * refreshDimensions() is required because getDimensions() depends on whether a holder is set;
     * it shrinks the hitbox to 0.01.
     */
    public void setHolder(Player player) {
        // A held nozzle cannot occupy a port, so any docking is cleared first.
        this.clearDockingState();

        this.entityData.set(HOLDER_UUID, Optional.of(player.getUUID()));
        this.refreshDimensions();
    }

    /**
     * Refreshing restores the normal or suction-head hitbox now that no holder is set.
     */
    public void clearHolder() {
        this.entityData.set(HOLDER_UUID, Optional.empty());
        this.refreshDimensions();
    }

    /**
     * Reads the port position and resolves the port before clearing the flags, because
     * findDockedPort() returns null once DOCKED is false and the position is reset to zero.
     * Clients only clear their synced copies; the server also unlinks the port and switches its
     * CONNECTED property off.
     */
    public void clearDockingState() {
        if (!this.isDocked()) return;

        BlockPos portPos = this.getDockedPortPosition();
        DockedPortRef dockedPort = this.findDockedPort();

        this.entityData.set(DOCKED, false);
        this.entityData.set(DOCKED_PORT_POSITION, BlockPos.ZERO);
        this.missingDockTicks = 0;

        if (level().isClientSide()) return;

        // If the port cannot be resolved, the stored position is still checked in this entity's
        // own level so a stale CONNECTED state can be turned off.
        Level portLevel = dockedPort == null ? level() : dockedPort.level();

        // Remove the port's link to this nozzle.
        if (dockedPort != null) {
            dockedPort.port().clearConnectedNozzle();
        }

        BlockState portState = portLevel.getBlockState(portPos);
        if (portState.hasProperty(FuelPortBlock.CONNECTED)
            && portState.getValue(FuelPortBlock.CONNECTED)) {
            // Flag 3 notifies neighbours and sends the change to clients.
            portLevel.setBlock(
                portPos,
                portState.setValue(FuelPortBlock.CONNECTED, false),
                3
            );
        }
    }

    public boolean isDocked() {
        return this.entityData.get(DOCKED);
    }

    public BlockPos getDockedPortPosition() {
        return this.entityData.get(DOCKED_PORT_POSITION);
    }

    /**
     * Only the current holder can dock, and only while the main hand holds this pump's nozzle
     * item; otherwise nothing changes and false is returned. The item is removed from the hand
     * because the entity itself now sits in the port.
     */
    public boolean dockToPort(BlockPos portPos, Player holder) {
        if (this.isDocked() || this.getHolder() != holder) return false;

        if (!holder.getMainHandItem().is(this.getPickupItem())) return false;

        holder.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        this.clearHolder();
        this.entityData.set(DOCKED, true);
        this.entityData.set(DOCKED_PORT_POSITION, portPos);
        this.setInvisible(false);
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);

        // Places the nozzle at the port at once instead of waiting for the next tick.
        this.moveToDockedPosition();
        return true;
    }
    
    /**
     * No-op if not docked; otherwise drops the nozzle in place with gravity back on.
     */
    public void releaseFromBrokenPort() {
        if (!this.isDocked()) return;

        this.clearDockingState();
        this.setInvisible(false);
        this.setNoGravity(false);
        this.setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Docking is cleared first, so setHolder()'s own clear is a no-op. The nozzle item is equipped
     * before setHolder() so the main-hand check in tickHeldNozzle() passes on the next tick.
     */
    public boolean undockToPlayer(Player player) {
        if (!this.isDocked()) return false;

        this.clearDockingState();

        equipNozzlePreservingHeldItem(player);

        this.setHolder(player);
        this.setInvisible(false);
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);
        this.setPos(player.getX(), player.getY(), player.getZ());

        return true;
    }

    /**
     * Compares world-space anchors, so a port on a moving sub-level is measured where it really
     * is. For example, with no resolvable pump the limit is 40, and a port 45 blocks from the
     * anchor snaps off.
     */
    private boolean shouldSnapOffDockedPort() {
        if (!this.isDocked()) return false;
        
        Vec3 pumpAnchor = this.getPumpConnectionPosition();
        Vec3 dockAnchor = this.getDockedWorldPosition();

        return pumpAnchor.distanceTo(dockAnchor) > this.getMaximumHoseLength();
    }
    
    /**
     * Builds the position in the port level's own frame, then converts it with
     * SableSubLevelCompat.toWorldPosition. A port without FACING counts as facing north. Example:
     * a port at (10,64,10) facing north (stepZ -1) gives (10.5, 64.5, 10.6).
     */
    private Vec3 getDockedWorldPosition() {
        BlockPos portPos = this.getDockedPortPosition();
        DockedPortRef dockedPort = findDockedPort();
        Level portLevel = dockedPort == null ? level() : dockedPort.level();

        BlockState portState = portLevel.getBlockState(portPos);
        Direction facing = portState.hasProperty(FuelPortBlock.FACING)
            ? portState.getValue(FuelPortBlock.FACING)
            : Direction.NORTH;

        Vec3 portOriginFrameCenter = Vec3.atCenterOf(portPos).add(
            facing.getStepX() * DOCKED_NOZZLE_OUTWARD_OFFSET,
            facing.getStepY() * DOCKED_NOZZLE_OUTWARD_OFFSET,
            facing.getStepZ() * DOCKED_NOZZLE_OUTWARD_OFFSET
        );

        return SableSubLevelCompat.toWorldPosition(
            portLevel,
            portOriginFrameCenter
        );
    }

    private void snapOffDockedPort() {
        // Must be computed before clearDockingState(), which resets the port position to zero.
        Vec3 worldDockPos = this.getDockedWorldPosition();

        this.clearDockingState();
        this.clearHolder();
        this.setInvisible(false);
        this.setNoGravity(false);
        // A small downward push starts the fall away from the port.
        this.setDeltaMovement(0.0, -0.05, 0.0);
        this.setPos(
                worldDockPos.x,
                worldDockPos.y,
                worldDockPos.z
        );
    }

    /**
     * Gives a 40-tick grace period while the port cannot be found, such as while its level is not
     * loaded. On the server, missing ticks 1 to 40 keep the dock and the 41st clears it. Clients
     * never count.
     */
    private void moveToDockedPosition() {
        DockedPortRef dockedPort = this.findDockedPort();
        if (dockedPort == null) {
            if (!level().isClientSide() && ++this.missingDockTicks > 40) {
                this.clearDockingState();
            }
            return;
        }

        this.missingDockTicks = 0;

        Vec3 worldDockPos = this.getDockedWorldPosition();

        this.setPos(
            worldDockPos.x,
            worldDockPos.y,
            worldDockPos.z
        );
    }

    /**
     * Searches this entity's level first, then the Sable container's main level, then each
     * sub-level. Only the first check accepts a port with no connected nozzle (orElse(true)); the
     * others require the port to name this nozzle's UUID. Returns null when not docked, not found,
     * or there is no container.
     */
    private @Nullable DockedPortRef findDockedPort() {
        if (!this.isDocked()) return null;

        BlockPos portPos = this.getDockedPortPosition();
        UUID nozzleUuid = this.getUUID();

        if (level().getBlockEntity(portPos) instanceof FuelPortBlockEntity local
            && local.getConnectedNozzleUuid().map(nozzleUuid::equals).orElse(true)) {
            return new DockedPortRef(level(), local);
        }

        SubLevelContainer container = SubLevelContainer.getContainer(level());
        if (container == null) return null;

        Level mainLevel = container.getLevel();
        if (mainLevel.getBlockEntity(portPos) instanceof FuelPortBlockEntity port
            && port.getConnectedNozzleUuid().map(nozzleUuid::equals).orElse(false)) {
            return new DockedPortRef(mainLevel, port);
        }

        for (SubLevel subLevel : container.getAllSubLevels()) {
            Level portLevel = subLevel.getLevel();
            if (portLevel.getBlockEntity(portPos) instanceof FuelPortBlockEntity port
                && port.getConnectedNozzleUuid().map(nozzleUuid::equals).orElse(false)) {
                return new DockedPortRef(portLevel, port);
            }
        }
        return null;
    }
    /**
     * Pairs a port with the Level it was found in, since a port on a sub-level lives in a
     * different Level than the nozzle.
     */
    private record DockedPortRef(Level level, FuelPortBlockEntity port) {}

    public float getRenderedHoseLength() {
        return this.entityData.get(RENDERED_HOSE_LENGTH);
    }

    public void setRenderedHoseLength(float length) {
        // For example, a request of 63.2 is stored as 50.
        this.entityData.set(RENDERED_HOSE_LENGTH, Mth.clamp(length, 0.0F, 50.0F));
    }
    
    public @Nullable Player getHolder() {
        Optional<UUID> uuid = this.getHolderUuid();
        // Null when no UUID is set or that player is not in this level.
        return uuid.isEmpty() ? null : this.level().getPlayerByUUID(uuid.get());
    }

    /**
     * Modular pumps supply their own hose anchor. Other pumps use a point 0.65 above the block
     * centre, converted to world space: a pump at (0,64,0) gives (0.5, 65.15, 0.5) before
     * conversion.
     */
    private Vec3 getPumpConnectionPosition() {
        if (FuelPumpBlockEntity.resolve(level(), this.getPumpPosition()) instanceof FuelPumpBlockEntity pump
            && pump.isModular()) {
            return pump.getHoseAnchor();
        }

        Vec3 stored = Vec3.atCenterOf(this.getPumpPosition())
            .add(0.0, 0.65, 0.0);
        return SableSubLevelCompat.toWorldPosition(level(), stored);
    }

    public double getMaximumHoseLength() {
        if (FuelPumpBlockEntity.resolve(level(), this.getPumpPosition()) instanceof FuelPumpBlockEntity pump) {
            return pump.getMaxHoseLength();
        }

        return MAX_DOCKED_DISTANCE;
    }

    public Item getPickupItem() {
        if (FuelPumpBlockEntity.resolve(level(), this.getPumpPosition()) instanceof FuelPumpBlockEntity be) {
            return be.getNozzleItem();
        }

        return ModItems.FUEL_NOZZLE.get();
    }
    
    public boolean isSuctionHead() {
        // Returns false instead of resolving the pump when entity data or the level is not
        // available yet.
        if (this.entityData == null || this.level() == null) return false;

        if (FuelPumpBlockEntity.resolve(level(), this.getPumpPosition()) instanceof FuelPumpBlockEntity pump) {
            return pump.isSuction();
        }

        return false;
    }
    
    /**
     * Clamps the pump's available length into [0, max]: available 60 with max 50 gives 50, and
     * available -2 gives 0.
     */
    private double getCurrentHoseLength() {
        if (FuelPumpBlockEntity.resolve(level(), this.getPumpPosition()) instanceof FuelPumpBlockEntity pump) {
            return Math.max(
                0.0,
                Math.min(
                    pump.getMaxHoseLength(),
                    pump.getAvailableHoseLength()
                )
            );
        }

        return MAX_HOSE_LENGTH;
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Off-hand clicks pass, so one click is handled once; the client reports success and
        // leaves all state changes to the server.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        
        // Any player can pull a docked nozzle out, not only the one who docked it.
        if (this.isDocked()) {
            return this.releaseFromPort(player);
        }

        Player holder = this.getHolder();

        if (holder != null) {
            if (holder == player) {
                return InteractionResult.CONSUME;
            }

            player.sendSystemMessage(Component.literal("Another player is already holding this nozzle."));
            return InteractionResult.FAIL;
        }

        // Equip before setHolder() so the held-nozzle tick sees the item in hand.
        this.equipNozzlePreservingHeldItem(player);
        this.setHolder(player);
        this.setInvisible(false);
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);

        player.sendSystemMessage(Component.literal("You picked up the fuel nozzle."));

        return InteractionResult.SUCCESS;
    }
    
    private InteractionResult releaseFromPort(Player player) {
        BlockPos portPos = this.getDockedPortPosition();
        
        // Fails when undocking does not happen, such as when the nozzle is no longer docked.
        if (!this.undockToPlayer(player)) {
            return InteractionResult.FAIL;
        }

        player.sendSystemMessage(Component.literal("Fuel nozzle released."));
        return InteractionResult.SUCCESS;
    }
    
    //Preserve items
    private void equipNozzlePreservingHeldItem(Player player) {
        // An empty hand or one already holding the nozzle item is simply overwritten with one
        // fresh nozzle item. Any other held stack is copied, moved to an empty slot, or dropped,
        // and then the nozzle item takes the selected slot.
        ItemStack heldItem = player.getMainHandItem();

        if (heldItem.isEmpty() || heldItem.is(this.getPickupItem())) {
            player.setItemInHand(
                    InteractionHand.MAIN_HAND,
                    new ItemStack(this.getPickupItem())
            );
            return;
        }

        ItemStack displacedItem = heldItem.copy();
        // The selected slot is skipped because the nozzle item is about to go there.
        int selectedSlot = player.getInventory().selected;

        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        boolean stored = false;
        // Vanilla inventory slots 0-35 are the hotbar and main storage; capping at 36 keeps armour
        // and off-hand slots out of the search.
        int mainInventorySize = Math.min(36, player.getInventory().getContainerSize());

        // Prefer an empty hotbar/main-inventory slot before the selected slot is
        // occupied by the nozzle.  If the inventory is full, the item is dropped
        // rather than being destroyed.
        for (int slot = 0; slot < mainInventorySize; slot++) {
            if (slot == selectedSlot) continue;
            if (!player.getInventory().getItem(slot).isEmpty()) continue;

            player.getInventory().setItem(slot, displacedItem);
            player.getInventory().setChanged();
            stored = true;
            break;
        }

        if (!stored) {
            this.dropItemInFrontOfPlayer(player, displacedItem);
        }

        player.setItemInHand(
            InteractionHand.MAIN_HAND,
            new ItemStack(this.getPickupItem())
        );
    }

    private void dropItemInFrontOfPlayer(Player player, ItemStack stack) {
        // Spawns 0.6 blocks along the look direction from the eyes and 0.25 lower, with a 20-tick
        // pickup delay.
        Vec3 spawnPos = player.getEyePosition()
            .add(player.getLookAngle().scale(0.6));

        ItemEntity dropped = new ItemEntity(
            level(),
            spawnPos.x,
            spawnPos.y - 0.25,
            spawnPos.z,
            stack
        );

        dropped.setDeltaMovement(
            player.getLookAngle().scale(0.15).add(0.0, 0.08, 0.0)
        );
        dropped.setPickUpDelay(20);
        level().addFreshEntity(dropped);
    }

    @Override
    public void tick() {
        // Order matters: the pump-existence check may discard the entity, docking is resolved
        // before holder logic, and only the last branch runs client interpolation.
        super.tick();

        if (!level().isClientSide()) {
            // On the first server tick the hitbox is recomputed from the loaded holder and pump
            // state.
            if (this.tickCount == 1) this.refreshDimensions();
            this.checkPumpStillExists();
            if (this.isRemoved()) return;
        }

        Player holder = this.getHolder();
        // Holding wins over docking when both are set.
        if (holder != null && this.isDocked()) {
            this.clearDockingState();
        }
        
        if (this.isDocked()) {
            // Snap-off is decided only on the server; clients follow the synced DOCKED flag.
            if (!level().isClientSide() && this.shouldSnapOffDockedPort()) {
                this.snapOffDockedPort();
                return;
            }

            this.moveToDockedPosition();
            this.setInvisible(false);
            this.setNoGravity(true);
            this.setDeltaMovement(Vec3.ZERO);
            return;
        }

        if (!level().isClientSide()) {
            // Server-only; clients receive the value through synced data.
            this.updateRenderedHoseLength(holder);
        }

        if (holder != null) {
            this.tickHeldNozzle(holder);
            return;
        }

        if (!level().isClientSide()) {
            // Server physics for a loose nozzle; clients only interpolate below.
            this.tickDroppedNozzle();
            return;
        }

        // Each tick covers 1/steps of the remaining gap. With 3 steps it moves 1/3, then 1/2 of
        // the rest, then the whole rest, and ends exactly on the target.
        if (this.interpolationSteps > 0) {
            Vec3 current = this.position();
            Vec3 next = current.lerp(this.interpolationTarget, 1.0 / this.interpolationSteps);
            this.setPos(next);
            --this.interpolationSteps;
        }
    }

    @Override
    public void lerpTo(double x, double y, double z, float yaw, float pitch, int steps) {
        // Store the target; the client moves toward it step by step in tick().
        this.interpolationTarget = new Vec3(x, y, z);
        // A request of 0 steps becomes 1, which jumps straight to the target on the next client
        // tick.
        this.interpolationSteps = Math.max(1, steps);
        this.setYRot(yaw);
        this.setXRot(pitch);
    }

    /**
     * The natural length is the straight distance plus 0.35 slack, at least 0.75. The rendered
     * length only shrinks while retracting. Example with no reel motion: distance 10, reel 8 and
     * current 6 give natural 10.35 > 6, so the target is min(10.35, 8) = 8.
     */
    private void updateRenderedHoseLength(@Nullable Player holder) {
        Vec3 pumpEnd = this.getPumpConnectionPosition();
        Vec3 nozzleEnd = holder != null ? holder.position() : this.position();
        double naturalDistance = pumpEnd.distanceTo(nozzleEnd);

        float naturalLength = (float) Math.max(0.75, naturalDistance + 0.35);
        float reelLength = (float) this.getCurrentHoseLength();
        float current = this.getRenderedHoseLength();

        boolean payingOut = false;
        boolean retracting = false;

        if (FuelPumpBlockEntity.resolve(level(), this.getPumpPosition()) instanceof FuelPumpBlockEntity pump) {
            payingOut = pump.isPayingOut();
            retracting = pump.isRetracting();
        }

        float target;
        if (retracting) {
            // While retracting, follow the reel length but never drop below the
            // straight-line distance.
            target = Math.max(naturalLength, reelLength);
        } else if (payingOut) {
            // Paying out never shortens the hose and grows it to the reel length.
            target = Math.max(current, reelLength);
        } else if (naturalLength > current) {
            // With no reel motion, the hose grows toward the natural length but never past the
            // reel length, and never shortens.
            target = Math.min(naturalLength, reelLength);
        } else {
            target = current;
        }

        // Skipping tiny changes avoids resyncing an unchanged value every tick.
        if (Math.abs(target - current) > 0.001F) {
            this.setRenderedHoseLength(target);
        }
    }

    /**
     * Runs on both sides. It keeps the nozzle 1.25 blocks along the look direction and 0.35 below
     * eye height, and drops it once the main hand no longer holds the nozzle item, for example
     * after a slot change.
     */
    private void tickHeldNozzle(Player holder) {
        Vec3 eyePos = holder.getEyePosition();
        Vec3 look = holder.getLookAngle();

        Vec3 handPos = eyePos
                .add(look.scale(1.25))
                .add(0.0, -0.35, 0.0);

        this.setPos(handPos.x, handPos.y, handPos.z);
        this.setDeltaMovement(Vec3.ZERO);
        this.setInvisible(false);
        this.setNoGravity(true);

        ItemStack mainHand = holder.getMainHandItem();

        if (!mainHand.is(getPickupItem())) {
            dropFromHolder(holder);
            return;
        }

        if (!level().isClientSide()) {
            this.enforceHolderHoseLimit(holder);
        }
    }

    /**
     * When the pump is not retracting, allowPassivePayOut() decides the allowed length from the
     * needed length and replaces the reel length. Going more than 0.05 past the limit makes the
     * holder drop the nozzle; the player is never pulled.
     */
    private void enforceHolderHoseLimit(Player holder) {
        Vec3 pumpPos = getPumpConnectionPosition();
        Vec3 playerPos = holder.position();

        Vec3 separation = playerPos.subtract(pumpPos);
        double distance = separation.length();
        double maximum = this.getCurrentHoseLength();

        if (FuelPumpBlockEntity.resolve(level(), this.getPumpPosition()) instanceof FuelPumpBlockEntity pump
            && !pump.isRetracting()) {

            maximum = pump.allowPassivePayOut(distance + 0.35);
        }

        if (distance <= maximum + 0.05 || distance < 0.0001) {
            return;
        }

        dropFromHolder(holder);
    }

    /**
     * While followPhysicalHose() is in control, the nozzle's own physics are skipped.
     */
    private void tickDroppedNozzle() {
        if (level().getGameTime() <= this.physicalHoseDrivenUntil) {
            // followPhysicalHose() controls movement; skip the usual friction
            // and gravity.
            this.setInvisible(false);
            this.setNoGravity(true);
            return;
        }

        this.setInvisible(false);
        this.setNoGravity(false);

        Vec3 velocity = this.getDeltaMovement();

        // In the air, horizontal speed decays by 0.98 and gravity adds -0.04 per tick: (0.1, 0, 0)
        // becomes (0.098, -0.04, 0). On the ground, vertical speed is zeroed and horizontal speed
        // decays by 0.70.
        if (!this.onGround()) {
            this.setDeltaMovement(
                    velocity.x * 0.98,
                    velocity.y - 0.04,
                    velocity.z * 0.98
            );
        } else {
            this.setDeltaMovement(
                    velocity.x * 0.70,
                    0.0,
                    velocity.z * 0.70
            );
        }

        this.move(MoverType.SELF, this.getDeltaMovement());

        if (!level().isClientSide()) {
            this.enforceDroppedHoseLimit();
        }
    }

    /**
     * Grants a window through gameTime + 2, so if calls stop, the nozzle's own physics resume
     * after about two ticks. hasImpulse marks the new velocity to be sent to clients.
     */
    public void followPhysicalHose(Vec3 worldPosition, Vec3 worldVelocity) {
        this.physicalHoseDrivenUntil = level().getGameTime() + 2L;
        this.setPos(worldPosition.x, worldPosition.y, worldPosition.z);
        this.setDeltaMovement(worldVelocity);
        this.setNoGravity(true);
        this.setInvisible(false);
        this.hasImpulse = true;
    }

    /**
     * Unlike the held case, this pulls the nozzle back toward a point on the pump-to-nozzle line
     * at the allowed distance. It moves at most 0.4 blocks per tick and removes only outward
     * velocity. Example: pump at the origin, nozzle at (12,0,0) and max 10 give a move of
     * (-0.4,0,0), and a velocity of (0.3,0,0) becomes zero.
     */
    private void enforceDroppedHoseLimit() {
        Vec3 pumpPos = getPumpConnectionPosition();
        Vec3 nozzlePos = this.position();

        Vec3 hose = nozzlePos.subtract(pumpPos);
        double distance = hose.length();
        double maximum = this.getCurrentHoseLength();
        
        if (FuelPumpBlockEntity.resolve(level(), this.getPumpPosition()) instanceof FuelPumpBlockEntity pump
            && !pump.isRetracting()) {

            maximum = pump.allowPassivePayOut(distance + 0.35);
        }

        if (distance <= maximum || distance < 0.0001) {
            return;
        }

        Vec3 direction = hose.normalize();
        Vec3 softTarget = pumpPos.add(direction.scale(maximum));
        Vec3 correction = softTarget.subtract(this.position());

        double correctionStrength = Math.min(0.4, correction.length());
        Vec3 correctionVector = correction.normalize().scale(correctionStrength);

        this.move(MoverType.SELF, correctionVector);

        Vec3 velocity = this.getDeltaMovement();
        double outwardSpeed = velocity.dot(direction);

        if (outwardSpeed > 0.0) {
            this.setDeltaMovement(velocity.subtract(direction.scale(outwardSpeed)));
        }
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // A held nozzle gets a near-zero box; a suction head gets 0.9 by 0.95; otherwise the
        // entity type's size applies.
        if (this.getHolderUuid().isPresent()) {
            return EntityDimensions.scalable(0.01F, 0.01F);
        }

        return isSuctionHead()
                ? EntityDimensions.scalable(0.9F, 0.95F)
                : super.getDimensions(pose);
    }

    /**
     * If the pump block entity no longer resolves, the holder loses one nozzle item, any port link
     * is cleared, and the entity is discarded.
     */
    private void checkPumpStillExists() {
        BlockPos pumpPos = this.getPumpPosition();

        if (!(FuelPumpBlockEntity.resolve(level(), pumpPos)
                instanceof FuelPumpBlockEntity)) {

            Player holder = this.getHolder();

            if (holder != null) {
                removeOneNozzleItem(holder);
            }

            this.clearDockingState();
            this.discard();
        }
    }
    
    public void dropFromHolder(Player holder) {
        // Takes the first nozzle item found in the inventory, not necessarily the one in the main
        // hand.
        this.removeOneNozzleItem(holder);
        this.clearHolder();
        this.setInvisible(false);
        this.setNoGravity(false);

        // The nozzle is placed 1.15 above the holder's feet and 0.8 along the look direction, with
        // a gentle 0.15 push.
        Vec3 dropPos = holder.position()
            .add(0.0, 1.15, 0.0)
            .add(holder.getLookAngle().scale(0.8));

        this.setPos(dropPos.x, dropPos.y, dropPos.z);
        this.setDeltaMovement(holder.getLookAngle().scale(0.15));
    }

    public void throwFromHolder(Player holder) {
        // Replaces the drop velocity with a stronger 0.30 throw plus 0.10 upward.
        this.dropFromHolder(holder);
        this.setDeltaMovement(
                holder.getLookAngle()
                        .scale(0.30)
                        .add(0.0, 0.10, 0.0)
        );
    }

    private void removeOneNozzleItem(Player player) {
        // Scans every inventory slot, armour and off-hand included, shrinks the first stack that
        // ModItems.isNozzle accepts by one, then stops. It does nothing if none is found.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);

            if (!ModItems.isNozzle(stack)) {
                continue;
            }

            stack.shrink(1);

            if (stack.isEmpty()) {
                player.getInventory().setItem(i, ItemStack.EMPTY);
            }

            player.getInventory().setChanged();
            return;
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Pump and port positions keep their defaults when absent, and a missing Docked key reads
        // as false.
        if (tag.contains("PumpX")) {
            this.setPumpPosition(new BlockPos(
                tag.getInt("PumpX"),
                tag.getInt("PumpY"),
                tag.getInt("PumpZ")
            ));
        }

        this.entityData.set(DOCKED, tag.getBoolean("Docked"));

        if (tag.contains("DockedPortX")) {
            this.entityData.set(
                DOCKED_PORT_POSITION,
                new BlockPos(
                    tag.getInt("DockedPortX"),
                    tag.getInt("DockedPortY"),
                    tag.getInt("DockedPortZ")
                )
            );
        }

        if (tag.contains("RenderedHoseLength")) {
            // Goes through the setter so loaded values are clamped to 0..50.
            this.setRenderedHoseLength(tag.getFloat("RenderedHoseLength"));
        } else {
            this.setRenderedHoseLength(0.75F);
        }
        if (tag.hasUUID("HolderUuid")) {
            // Written directly rather than through setHolder(), so loading does not clear docking
            // or refresh the hitbox; tick 1 refreshes it.
            this.entityData.set(HOLDER_UUID, Optional.of(tag.getUUID("HolderUuid")));
        } else {
            this.clearHolder();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        BlockPos pumpPos = this.getPumpPosition();

        tag.putInt("PumpX", pumpPos.getX());
        tag.putInt("PumpY", pumpPos.getY());
        tag.putInt("PumpZ", pumpPos.getZ());
        tag.putFloat("RenderedHoseLength", this.getRenderedHoseLength());
        
        tag.putBoolean("Docked", this.isDocked());

        BlockPos dockedPos = this.getDockedPortPosition();
        // The port position is written even when not docked, in which case it is BlockPos.ZERO.
        tag.putInt("DockedPortX", dockedPos.getX());
        tag.putInt("DockedPortY", dockedPos.getY());
        tag.putInt("DockedPortZ", dockedPos.getZ());
        
        this.getHolderUuid().ifPresent(uuid ->
            tag.putUUID("HolderUuid", uuid)
        );
    }

    @Override
    public boolean isPickable() {
        // A held nozzle cannot be targeted; docked and loose nozzles can.
        return this.getHolderUuid().isEmpty();
    }

    @Override
    public boolean isAttackable() {
        // The nozzle can never be attacked.
        return false;
    }
}
