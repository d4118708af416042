/*
 * Simulates a rope-tethered harpoon that a cannon block fires, that sticks into blocks or
 * entities, and that a winch pulls back toward the cannon's drum. armLaunch stores a velocity and
 * holds the harpoon still; tick releases it once the host block entity reports a physical rope.
 * While the harpoon flies, tick lays rope points along its path, and onHit anchors it through the
 * host and hands that path over. Each server tick finds the drum, changes the paid-out length by
 * the winch mode, pulls when the rope is taut and cuts loose when no drum is found. syncRopeState
 * copies server fields into synced entity data, and client-side getters read that data.
 */
package com.example.examplemod.entity;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.HarpoonCannonBlockEntity;
import com.example.examplemod.blockentity.LandingHarpoonBlockEntity;
import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;

import dev.ryanhcode.sable.Sable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Extends Snowball, so unanchored flight and hit detection run through the vanilla
 * thrown-projectile tick.
 */
public class HarpoonProjectile extends Snowball {
    /**
     * Each accessor mirrors a server field; the public getters read these on the client, which
     * never runs the rope logic.
     */
    private static final EntityDataAccessor<BlockPos> DATA_CANNON_POS =
            SynchedEntityData.defineId(HarpoonProjectile.class, EntityDataSerializers.BLOCK_POS);
    private static final EntityDataAccessor<Float> DATA_PAID_OUT =
            SynchedEntityData.defineId(HarpoonProjectile.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_CUT_LOOSE =
            SynchedEntityData.defineId(HarpoonProjectile.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_ANCHORED =
            SynchedEntityData.defineId(HarpoonProjectile.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> DATA_STUCK_YAW =
            SynchedEntityData.defineId(HarpoonProjectile.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_STUCK_PITCH =
            SynchedEntityData.defineId(HarpoonProjectile.class, EntityDataSerializers.FLOAT);

    /**
     * BlockPos.ZERO stands for no host: getRopeOrigin and hasClientPhysicalRope treat it as
     * detached, and every release path resets it to this value.
     */
    private BlockPos cannonPos = BlockPos.ZERO;
    /**
     * Length of rope currently let out. Tension starts once the drum distance passes it, and the
     * winch keeps it between 1 and maximumLength.
     */
    private double paidOut = 8.0;
    private double maximumLength = 128.0;
    private boolean anchored;
    private boolean cutLoose;
    private float stuckYaw;
    private float stuckPitch;
    /**
     * -1 reels in, 0 holds and 1 pays out, kept in that range by setWinchMode.
     */
    private byte winchMode;
    /**
     * Set when an entity is struck; each server tick moves the harpoon onto that entity.
     */
    private UUID attachedEntityId;
    /**
     * Non-null while a launch is armed but held, waiting for the host's rope.
     */
    private Vec3 pendingLaunchVelocity;
    /**
     * Point the rope trail last reached; it only moves forward in whole 0.65-block steps.
     */
    private Vec3 lastRopeTrailPosition;
    private final List<Vec3> physicalRopeFlightPath = new ArrayList<>();
    /**
     * Counts ticks on which the rope was ready while a launch is held.
     */
    private int connectedLaunchDelay;

    public HarpoonProjectile(EntityType<? extends HarpoonProjectile> type, Level level) {
        super(type, level);
        setItem(new ItemStack(TorchCannon.HARPOON.get()));
    }

    public HarpoonProjectile(
            Level level,
            double x,
            double y,
            double z,
            BlockPos cannonPos,
            double maximumLength) {
        this(TorchCannon.HARPOON_PROJECTILE.get(), level);
        setPos(x, y, z);
        this.cannonPos = cannonPos.immutable();
        // Clamped to 8..250, so a request of 300 gives 250 and a request of 4 gives 8. paidOut
        // starts at full length, so no tension applies until the rope is reeled shorter.
        this.maximumLength = Math.min(
                250.0,
                Math.max(8, maximumLength));
        this.paidOut = this.maximumLength;
        syncRopeState();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_CANNON_POS, BlockPos.ZERO);
        builder.define(DATA_PAID_OUT, 8.0F);
        builder.define(DATA_CUT_LOOSE, false);
        builder.define(DATA_ANCHORED, false);
        builder.define(DATA_STUCK_YAW, 0.0F);
        builder.define(DATA_STUCK_PITCH, 0.0F);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.035;
    }

    @Override
    protected void onHit(HitResult hit) {
        if (level().isClientSide || anchored) {
            return;
        }

        Vec3 flight = getDeltaMovement().normalize();
        // Normalising a zero vector gives zero, so a stalled harpoon takes the reversed face
        // normal instead; a hit on a block's top face gives straight down.
        if (flight.lengthSqr() < 0.001 && hit instanceof BlockHitResult blockHit) {
            flight = Vec3.atLowerCornerOf(blockHit.getDirection().getNormal()).scale(-1.0);
        }
        if (flight.lengthSqr() < 0.001) {
            flight = getFlightFacing();
        }

        // Yaw comes from atan2(x, z) and pitch is negative when rising: flight (1, 0, 0) gives yaw
        // 90, and (0, 1, 0) gives pitch -90.
        stuckYaw = (float) (Math.atan2(flight.x, flight.z) * 180.0 / Math.PI);
        stuckPitch = (float) (-Math.atan2(
                flight.y,
                Math.sqrt(flight.x * flight.x + flight.z * flight.z)) * 180.0 / Math.PI);
        setYRot(stuckYaw);
        setXRot(stuckPitch);

        if (hit instanceof EntityHitResult entityHit) {
            Entity target = entityHit.getEntity();
            attachedEntityId = target.getUUID();
            anchored = true;
            setNoGravity(true);
            setDeltaMovement(Vec3.ZERO);
            // Sits 1.3 blocks back from the impact point against the flight direction.
            setPos(hit.getLocation().subtract(flight.scale(1.3)));
        } else if (hit instanceof BlockHitResult blockHit) {
            ServerLevel server = (ServerLevel) level();
            var host = server.getBlockEntity(cannonPos);
            // Landing harpoons break through foliage and fragile blocks instead of anchoring to them
            if (host instanceof LandingHarpoonBlockEntity) {
                BlockPos struck = blockHit.getBlockPos();
                BlockState state = server.getBlockState(struck);
                // Blocks that can be replaced, or that pistons destroy, count as washable.
                boolean waterWashable = state.canBeReplaced()
                        || state.getPistonPushReaction() == PushReaction.DESTROY;
                if (!state.isAir()
                        && !state.hasBlockEntity()
                        && (state.is(BlockTags.LEAVES) || waterWashable)) {
                    // Breaks the block with drops, then moves 0.2 past the hit point and returns
                    // without anchoring, so the harpoon keeps flying.
                    server.destroyBlock(struck, true, this);
                    setPos(blockHit.getLocation().add(flight.scale(0.2)));
                    return;
                }
            }
            // Anchoring needs the host to accept the hit; any other host leaves connected false,
            // and the method returns without anchoring or syncing.
            boolean connected = host instanceof HarpoonCannonBlockEntity cannon
                    ? cannon.anchorHarpoon(server, blockHit)
                    : host instanceof SignalFlareCannonBlockEntity mount
                            && mount.anchorHarpoon(server, blockHit);
            if (!connected) {
                return;
            }
            anchored = true;
            setNoGravity(true);
            setDeltaMovement(Vec3.ZERO);
            setPos(blockHit.getLocation().subtract(flight.scale(1.3)));
        }

        // Only a HarpoonCannonBlockEntity host receives the recorded path, with the tail added as
        // its last point.
        if (anchored && level() instanceof ServerLevel server
                && server.getBlockEntity(cannonPos) instanceof HarpoonCannonBlockEntity cannon) {
            physicalRopeFlightPath.add(getTailPosition());
            cannon.settleRopeAlongFlightPath(physicalRopeFlightPath);
        }
        syncRopeState();
    }

    @Override
    public void tick() {
        // An armed launch stays frozen without gravity. The counter never resets on unready ticks,
        // so the launch fires on the fourth tick that finds the rope ready.
        if (pendingLaunchVelocity != null) {
            setNoGravity(true);
            setDeltaMovement(Vec3.ZERO);
            if (level() instanceof ServerLevel server && physicalRopeReady(server)) {
                ++connectedLaunchDelay;
                if (connectedLaunchDelay >= 4) {
                    Vec3 launch = pendingLaunchVelocity;
                    pendingLaunchVelocity = null;
                    connectedLaunchDelay = 0;
                    setNoGravity(false);
                    setDeltaMovement(launch);
                }
            }
            syncRopeState();
            return;
        }

        // An anchored harpoon skips the vanilla tick, so it neither moves nor checks for
        // collisions.
        if (!anchored) {
            super.tick();
        } else {
            setNoGravity(true);
            setDeltaMovement(Vec3.ZERO);
        }

        if (!(level() instanceof ServerLevel server)) {
            return;
        }

        // Follows the attached entity at 55% of its height. If the entity can't be found, the
        // harpoon detaches and gravity returns.
        Entity attached = attachedEntityId == null ? null : server.getEntity(attachedEntityId);
        if (attached != null) {
            setPos(attached.position().add(0.0, attached.getBbHeight() * 0.55, 0.0));
        } else if (attachedEntityId != null) {
            attachedEntityId = null;
            anchored = false;
            setNoGravity(false);
        }

        Vec3 drum = findDrum(server);
        // Without a drum the rope is cut only once; later ticks just return, because cutLoose is
        // then set.
        if (drum == null) {
            if (!cutLoose) {
                cutRope();
            }
            return;
        }

        double distance = drum.distanceTo(position());
        // Rope is laid only while the harpoon flies free and still tethered.
        if (!anchored && !cutLoose && physicalRopeReady(server)) {
            payOutPhysicalRope(server, distance);
        }
        if (winchMode < 0) {
            // The winch moves 0.22 blocks a tick, so reeling from 8 down to the 1-block floor
            // takes about 32 ticks.
            paidOut = Math.max(1.0, paidOut - 0.22);
        } else if (winchMode > 0) {
            paidOut = Math.min(maximumLength, paidOut + 0.22);
        }

        // At full length a landing-harpoon host anchors the harpoon where it is; any other host
        // lets the shot go.
        if (!anchored && !cutLoose && distance >= maximumLength) {
            if (server.getBlockEntity(cannonPos) instanceof LandingHarpoonBlockEntity) {
                anchored = true;
                setNoGravity(true);
                setDeltaMovement(Vec3.ZERO);
                syncRopeState();
                return;
            }
            releaseMissedShot(server);
            return;
        }
        if (!cutLoose && distance > paidOut) {
            applyTension(drum, attached, distance - paidOut);
        }
        syncRopeState();

        // Reeling in to within 1.15 blocks of the drum counts as recovered: the host is told and
        // the harpoon is removed.
        if (!cutLoose && winchMode < 0 && distance < 1.15) {
            notifyRecovered(server);
            discard();
        }
    }

    /**
     * For a HarpoonCannonBlockEntity host, lays points every 0.65 blocks along the distance
     * travelled since the last trail point, at most 12 per tick. A 2.0-block move adds 3 points
     * and leaves 0.05 for the next tick. A 10-block move is capped at 12 points, leaving 2.2
     * blocks behind. A SignalFlareCannonBlockEntity host is instead given the whole drum distance.
     */
    private void payOutPhysicalRope(ServerLevel server, double requiredLength) {
        var host = server.getBlockEntity(cannonPos);
        if (host instanceof HarpoonCannonBlockEntity cannon) {
            Vec3 current = position();
            if (lastRopeTrailPosition == null) {
                lastRopeTrailPosition = current;
            }
            Vec3 travelled = current.subtract(lastRopeTrailPosition);
            double distance = travelled.length();
            if (distance >= 0.65) {
                Vec3 direction = travelled.scale(1.0 / distance);
                int points = Math.min(12, (int) Math.floor(
                        distance / 0.65));
                for (int i = 1; i <= points; ++i) {
                    Vec3 point = lastRopeTrailPosition.add(direction.scale(
                            i * 0.65));
                    physicalRopeFlightPath.add(point);
                    cannon.addFlightRopePoint(point);
                }
                lastRopeTrailPosition = lastRopeTrailPosition.add(direction.scale(
                        points * 0.65));
            }
        } else if (host instanceof SignalFlareCannonBlockEntity mount) {
            mount.payOutPhysicalHarpoonRope(requiredLength);
        }
    }

    private boolean physicalRopeReady(ServerLevel server) {
        // False when the cannon's chunk is unloaded or the host is neither cannon type.
        if (!server.isLoaded(cannonPos)) {
            return false;
        }
        var host = server.getBlockEntity(cannonPos);
        if (host instanceof HarpoonCannonBlockEntity cannon) {
            return cannon.hasPhysicalRope();
        }
        if (host instanceof SignalFlareCannonBlockEntity mount) {
            return mount.hasPhysicalHarpoonRope();
        }
        return false;
    }

    /**
     * Resets the rope path so it starts at the current position, and turns the harpoon toward the
     * velocity so it faces its shot while held. Near-zero velocities keep the old rotation.
     */
    public void armLaunch(Vec3 velocity) {
        pendingLaunchVelocity = velocity;
        lastRopeTrailPosition = position();
        physicalRopeFlightPath.clear();
        physicalRopeFlightPath.add(position());
        connectedLaunchDelay = 0;
        if (velocity.lengthSqr() > 1.0E-6) {
            setYRot((float) (Math.atan2(velocity.x, velocity.z) * 180.0 / Math.PI));
            setXRot((float) (-Math.atan2(
                    velocity.y,
                    Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z)) * 180.0 / Math.PI));
        }
        setNoGravity(true);
        setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Null when cut loose, when the host is unloaded or of another type, or when it gives no drum.
     * Otherwise the drum point is passed through Sable's projectOutOfSubLevel.
     */
    private Vec3 findDrum(ServerLevel level) {
        if (cutLoose || !level.isLoaded(cannonPos)) {
            return null;
        }
        var host = level.getBlockEntity(cannonPos);
        Vec3 local = host instanceof HarpoonCannonBlockEntity cannon
                ? cannon.getDrumPosition()
                : host instanceof SignalFlareCannonBlockEntity mount
                        ? mount.getDrumPosition()
                        : null;
        return local == null
                ? null
                : Sable.HELPER.projectOutOfSubLevel(level, local);
    }

    private void applyTension(Vec3 drum, Entity attached, double excess) {
        Vec3 towardDrum = drum.subtract(position());
        // Skips a drum that is almost on the harpoon, where the direction would be undefined.
        if (towardDrum.lengthSqr() < 0.001) {
            return;
        }
        // Pull is 0.08 plus 0.08 per block of excess, capped at 0.42: 2 blocks gives 0.24, and 5
        // blocks would give 0.48 but is capped.
        Vec3 pull = towardDrum.normalize().scale(Math.min(0.42, 0.08 + excess * 0.08));
        // A struck entity takes the pull in place of the harpoon; a harpoon anchored in a block
        // doesn't move.
        if (attached != null) {
            attached.setDeltaMovement(attached.getDeltaMovement().add(pull));
        } else if (!anchored) {
            setDeltaMovement(getDeltaMovement().add(pull));
        }
    }

    private void notifyRecovered(ServerLevel level) {
        var host = level.getBlockEntity(cannonPos);
        if (host instanceof HarpoonCannonBlockEntity cannon) {
            cannon.recovered();
        } else if (host instanceof SignalFlareCannonBlockEntity mount) {
            mount.recoveredHarpoon();
        }
    }

    /**
     * Tells the host the shot is lost, then detaches the same way cutRope does.
     */
    private void releaseMissedShot(ServerLevel level) {
        var host = level.getBlockEntity(cannonPos);
        if (host instanceof HarpoonCannonBlockEntity cannon) {
            cannon.releasedHarpoon();
        } else if (host instanceof SignalFlareCannonBlockEntity mount) {
            mount.releasedHarpoon();
        }
        cutLoose = true;
        winchMode = 0;
        cannonPos = BlockPos.ZERO;
        setNoGravity(false);
        syncRopeState();
    }

    public void setWinchMode(int mode) {
        // Clamps any input to -1..1, so 5 becomes 1 and -3 becomes -1.
        winchMode = (byte) Math.max(-1, Math.min(1, mode));
    }

    public void reel(double amount) {
        // Shortens the rope at once and switches the winch to reel in, so later ticks keep
        // shortening it.
        paidOut = Math.max(1.0, paidOut - amount);
        winchMode = -1;
        syncRopeState();
    }

    /**
     * Gravity is restored only when not anchored, so a harpoon stuck in a block stays put after
     * the cut.
     */
    public void cutRope() {
        cutLoose = true;
        winchMode = 0;
        cannonPos = BlockPos.ZERO;
        syncRopeState();
        if (!anchored) {
            setNoGravity(false);
        }
    }

    /**
     * Like cutRope, but it also drops any armed launch and its counter.
     */
    public void releaseCannonControl() {
        cutLoose = true;
        winchMode = 0;
        cannonPos = BlockPos.ZERO;
        pendingLaunchVelocity = null;
        connectedLaunchDelay = 0;
        syncRopeState();
        if (!anchored) {
            setNoGravity(false);
        }
    }

    public boolean isCutLoose() {
        return level().isClientSide ? entityData.get(DATA_CUT_LOOSE) : cutLoose;
    }

    public boolean isAnchored() {
        return level().isClientSide ? entityData.get(DATA_ANCHORED) : anchored;
    }

    @Override
    public boolean isPickable() {
        // Anchored harpoons can't be targeted.
        return !isAnchored() && super.isPickable();
    }

    public float getStuckYaw() {
        return level().isClientSide ? entityData.get(DATA_STUCK_YAW) : stuckYaw;
    }

    public float getStuckPitch() {
        return level().isClientSide ? entityData.get(DATA_STUCK_PITCH) : stuckPitch;
    }

    /**
     * Point 1.3 blocks behind the harpoon along its flight facing.
     */
    public Vec3 getTailPosition() {
        return position().subtract(getFlightFacing().scale(1.3));
    }

    /** The way the harpoon points along its flight: its look with x turned back, since a projectile's yaw mirrors x. */
    public Vec3 getFlightFacing() {
        return getLookAngle().multiply(-1.0, 1.0, 1.0);
    }

    /**
     * Null when cut loose or there is no loaded host. A host of another type gives a point 0.65
     * above its block centre.
     */
    public Vec3 getRopeOrigin() {
        if (isCutLoose()) {
            return null;
        }
        BlockPos pos = level().isClientSide ? entityData.get(DATA_CANNON_POS) : cannonPos;
        if (pos.equals(BlockPos.ZERO) || !level().isLoaded(pos)) {
            return null;
        }
        var host = level().getBlockEntity(pos);
        if (host instanceof HarpoonCannonBlockEntity cannon) {
            return cannon.getDrumPosition();
        }
        if (host instanceof SignalFlareCannonBlockEntity mount) {
            return mount.getDrumPosition();
        }
        return Vec3.atCenterOf(pos)
                .add(0.0, 0.65, 0.0);
    }

    public boolean hasClientPhysicalRope() {
        // The server asks the host directly; the client checks whether the host's behaviour holds
        // a client strand.
        if (!level().isClientSide) {
            return physicalRopeReady((ServerLevel) level());
        }
        BlockPos pos = entityData.get(DATA_CANNON_POS);
        if (pos.equals(BlockPos.ZERO) || !level().isLoaded(pos)) {
            return false;
        }
        var host = level().getBlockEntity(pos);
        if (host instanceof HarpoonCannonBlockEntity cannon) {
            return cannon.getBehavior() != null
                    && cannon.getBehavior().getClientStrand() != null;
        }
        if (host instanceof SignalFlareCannonBlockEntity mount) {
            return mount.getBehavior() != null
                    && mount.getBehavior().getClientStrand() != null;
        }
        return false;
    }

    /**
     * Slack is the paid-out length minus the straight distance, never below zero: 10 paid out over
     * 7 blocks gives 3.
     */
    public double getRopeSlack(Vec3 origin, Vec3 projectilePosition) {
        double length = level().isClientSide
                ? entityData.get(DATA_PAID_OUT)
                : paidOut;
        return Math.max(0.0, length - origin.distanceTo(projectilePosition));
    }

    /**
     * Must run after any change to these fields, or clients keep stale values; paidOut is narrowed
     * to float.
     */
    private void syncRopeState() {
        entityData.set(DATA_CANNON_POS, cannonPos);
        entityData.set(DATA_PAID_OUT, (float) paidOut);
        entityData.set(DATA_CUT_LOOSE, cutLoose);
        entityData.set(DATA_ANCHORED, anchored);
        entityData.set(DATA_STUCK_YAW, stuckYaw);
        entityData.set(DATA_STUCK_PITCH, stuckPitch);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putLong("CannonPos", cannonPos.asLong());
        tag.putDouble("PaidOut", paidOut);
        tag.putDouble("MaximumLength", maximumLength);
        tag.putBoolean("Anchored", anchored);
        tag.putBoolean("CutLoose", cutLoose);
        tag.putByte("WinchMode", winchMode);
        tag.putFloat("StuckYaw", stuckYaw);
        tag.putFloat("StuckPitch", stuckPitch);
        if (attachedEntityId != null) {
            tag.putUUID("AttachedEntity", attachedEntityId);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing key reads as 0, which decodes to BlockPos.ZERO, the no-host value. A missing
        // maximum length clamps to 8.
        cannonPos = BlockPos.of(tag.getLong("CannonPos"));
        paidOut = tag.getDouble("PaidOut");
        maximumLength = Math.min(
                250.0,
                Math.max(8, tag.getDouble("MaximumLength")));
        anchored = tag.getBoolean("Anchored");
        cutLoose = tag.getBoolean("CutLoose");
        winchMode = tag.getByte("WinchMode");
        stuckYaw = tag.getFloat("StuckYaw");
        stuckPitch = tag.getFloat("StuckPitch");
        // Left unchanged when the tag has no attached entity.
        if (tag.hasUUID("AttachedEntity")) {
            attachedEntityId = tag.getUUID("AttachedEntity");
        }
        // Copies the loaded values into the synced data so clients match the saved state.
        syncRopeState();
    }
}
