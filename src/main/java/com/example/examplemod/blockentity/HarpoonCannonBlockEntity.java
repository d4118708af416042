/*
 * Holds a harpoon cannon's aim angles, ammunition counts and the state of one deployed harpoon,
 * and turns the aim into a launch vector. Firing, by player or by power, spends one harpoon and
 * spawns a HarpoonProjectile at the muzzle. It then tries to build a physical rope: a temporary
 * anchor block is placed beside the harpoon and assembled into its own sub-level, and a few ticks
 * later finishFlightRope links the cannon's rope holder to it. serverTick drives the deferred work
 * each tick: finishing that link, winding, retrying rope creation, dragging a carried loose end
 * and tidying a holder left without a strand. Recovery, release, cutting and fastening all clear
 * activeHarpoon, and most also tear the rope down through detachAeronauticsRope.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.HarpoonCannonBlock;
import com.example.examplemod.entity.HarpoonProjectile;
import com.example.examplemod.item.CannonWrenchItem;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.physics.object.rope.RopeHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlock;
import dev.simulated_team.simulated.content.blocks.rope.rope_winch.RopeWinchBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;
import dev.simulated_team.simulated.content.items.rope.RopeItem.RopeItem;
import dev.simulated_team.simulated.index.SimBlocks;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import uk.co.solbelix.fuelpump.compat.SableSubLevelCompat;

public class HarpoonCannonBlockEntity extends KineticBlockEntity implements RopeStrandHolderBlockEntity {
    /**
     * Yaw in degrees, kept in (-180, 180] by changeYaw through wrap; pitch is clamped to [-45, 75]
     * by changePitch.
     */
    private int yaw;
    private int pitch;
    /**
     * Ammunition counts, each capped at 64 by its load method.
     */
    private int harpoons;
    private int rope;
    private int powder;
    /**
     * UUID of the harpoon currently out; null when none. Several methods clear it once the entity
     * lookup no longer resolves.
     */
    private UUID activeHarpoon;
    /**
     * Position of the anchor block placed by anchorHarpoon; detachAeronauticsRope removes that
     * block if it is still an anchor.
     */
    private BlockPos remoteConnectorPos;
    /**
     * Attempt counter (capped at 10) and tick countdown used by tryLinkPlacedConnector.
     */
    private int connectorLinkAttempts;
    private int connectorLinkCooldown;
    private RopeStrandHolderBehavior ropeHolder;
    /**
     * Game time before which createAeronauticsRope will not try again; each attempt pushes it 10
     * ticks ahead.
     */
    private long nextRopeAttempt;
    /**
     * hasPhysicalRope reports false until this tick, which finishFlightRope sets two ticks after
     * the strand is created.
     */
    private long physicalRopeReadyTick;
    /**
     * Connector, sub-level body and harpoon id saved by createAeronauticsRope and consumed once by
     * finishFlightRope at pendingFlightRopeTick. A non-null connector also blocks a second rope
     * attempt while one is pending.
     */
    private PhysicalCraneEndBlockEntity pendingFlightConnector;
    private ServerSubLevel pendingFlightBody;
    private UUID pendingFlightHarpoon;
    private long pendingFlightRopeTick;
    /**
     * Player carrying the cannon's loose rope end after pickUpLooseRope; serverTick moves the rope
     * end to that player each tick.
     */
    private UUID looseRopeCarrier;
    /**
     * Long.MIN_VALUE means no movement sound has played yet, so the first aim change always plays
     * one.
     */
    private long lastMovementSoundTick = Long.MIN_VALUE;
    /**
     * -1, 0 or 1, set from controlRope; a nonzero value winds the rope on every server tick.
     */
    private int winchDirection;

    public HarpoonCannonBlockEntity(BlockPos pos, BlockState state) { this(TorchCannon.HARPOON_CANNON_BE.get(), pos, state); }
    protected HarpoonCannonBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    public int getYaw() { return yaw; }
    public int getPitch() { return pitch; }
    public int getHarpoons() { return harpoons; }
    public int getRope() { return rope; }
    public int getPowder() { return powder; }
    /**
     * The mount face doubles as the "up" axis in getAimDirection and as the offset direction in
     * getDrumPosition.
     */
    public Direction getMountDirection() { return getBlockState().getValue(HarpoonCannonBlock.FACING); }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // ropeHolder stays null until behaviours are added, which is why most rope methods
        // null-check it.
        ropeHolder = new RopeStrandHolderBehavior(this);
        behaviours.add(ropeHolder);
    }

    @Override public RopeStrandHolderBehavior getBehavior() { return ropeHolder; }
    /**
     * The physics attachment point is the drum in the cannon's own coordinates; the visual point
     * converts it to a world position, which matters when the cannon sits in a sub-level.
     */
    public Vec3 getAttachmentPoint(BlockPos pos, BlockState state) { return getDrumPosition(); }
    public Vec3 getVisualAttachmentPoint(BlockPos pos, BlockState state) { return SableSubLevelCompat.toWorldPosition(level, getDrumPosition()); }

    /**
     * Adds only up to the room left below 64 and returns how many were taken: with 50 loaded and
     * 20 offered, 14 are added and 14 returned. A zero or negative amount changes nothing and is
     * returned as is.
     */
    public int loadHarpoons(int amount) {
        int added = Math.min(amount, 64 - harpoons);
        if (added > 0) { harpoons += added; changed(); }
        return added;
    }

    /**
     * Same capped fill as loadHarpoons.
     */
    public int loadRope(int amount) {
        int added = Math.min(amount, 64 - rope);
        if (added > 0) { rope += added; changed(); }
        return added;
    }

    public int loadPowder(int amount) {
        int added = Math.min(amount, 64 - powder);
        if (added > 0) { powder += added; changed(); }
        return added;
    }

    public void unloadTo(Player player) {
        // The refusal depends only on activeHarpoon being set, not on the entity still existing.
        if (activeHarpoon != null) { player.displayClientMessage(Component.literal("Reel the harpoon home before unloading"), true); return; }
        give(player, new ItemStack(TorchCannon.ROPED_HARPOON.get(), harpoons));
        give(player, new ItemStack(TorchCannon.ROPE.get(), rope));
        give(player, new ItemStack(Items.GUNPOWDER, powder));
        // Counts are zeroed only after all three stacks have been handed out.
        powder = 0; rope = 0; harpoons = 0; changed();
    }

    /**
     * An empty stack is skipped; whatever the inventory cannot take is dropped at the player.
     */
    private static void give(Player player, ItemStack stack) { if (!stack.isEmpty() && !player.addItem(stack)) player.drop(stack, false); }

    /**
     * No-op without a level; the counts are not reset here.
     */
    public void dropContents() {
        if (level == null) return;
        Containers.dropItemStack(level, worldPosition.getX()+.5, worldPosition.getY()+.5, worldPosition.getZ()+.5, new ItemStack(TorchCannon.ROPED_HARPOON.get(), harpoons));
        Containers.dropItemStack(level, worldPosition.getX()+.5, worldPosition.getY()+.5, worldPosition.getZ()+.5, new ItemStack(TorchCannon.ROPE.get(), rope));
        Containers.dropItemStack(level, worldPosition.getX()+.5, worldPosition.getY()+.5, worldPosition.getZ()+.5, new ItemStack(Items.GUNPOWDER, powder));
    }

    public void showStatus(Player player) {
        player.displayClientMessage(Component.literal("Harpoon Cannon  |  Roped Harpoons " + harpoons), true);
    }

    /**
     * Example: yaw 170 turned by +20 gives 190, which wrap maps to -170.
     */
    public void changeYaw(int amount) { yaw = wrap(yaw + amount); aimChanged(); }
    public void changePitch(int amount) { pitch = Math.max(-45, Math.min(75, pitch + amount)); aimChanged(); }

    /**
     * Pushes a block update so clients redraw the new aim, and throttles the movement sound on the
     * server to at most one per 6 game ticks.
     */
    private void aimChanged() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            if (!level.isClientSide && (lastMovementSoundTick == Long.MIN_VALUE || level.getGameTime() - lastMovementSoundTick >= 6)) {
                lastMovementSoundTick = level.getGameTime();
                level.playSound(null, worldPosition, SoundEvents.IRON_TRAPDOOR_OPEN, SoundSource.BLOCKS, 0.25f, 1.3f);
            }
        }
    }

    /**
     * Java's % keeps the dividend's sign, so both corrections are needed: -190 stays -190 after %,
     * then becomes 170; 540 becomes 180 and stays.
     */
    private static int wrap(int degrees) {
        degrees %= 360;
        if (degrees > 180) degrees -= 360;
        if (degrees <= -180) degrees += 360;
        return degrees;
    }

    /**
     * Builds a basis with up as the mount normal; forward is (0,0,-1) when mounted UP, (0,0,1)
     * when DOWN, and (0,1,0) for wall mounts; right is forward × up. Yaw turns forward toward
     * -right, then pitch tilts toward up. Example, mount UP: right is (1,0,0); yaw 90 gives
     * (-1,0,0); yaw 0 with pitch 45 gives about (0, 0.707, -0.707).
     */
    public Vec3 getAimDirection() {
        Direction mount = getMountDirection();
        Vec3 up = new Vec3(mount.getStepX(), mount.getStepY(), mount.getStepZ());
        Vec3 forward = mount.getAxis() == Direction.Axis.Y ? (mount == Direction.UP ? new Vec3(0, 0, -1) : new Vec3(0, 0, 1)) : new Vec3(0, 1, 0);
        Vec3 right = forward.cross(up).normalize();
        double yawRad = Math.toRadians(yaw);
        Vec3 flat = forward.scale(Math.cos(yawRad)).subtract(right.scale(Math.sin(yawRad))).normalize();
        double pitchRad = Math.toRadians(pitch);
        return flat.scale(Math.cos(pitchRad)).add(up.scale(Math.sin(pitchRad))).normalize();
    }

    /**
     * The drum sits 1.15 blocks from the block centre along the mount normal; it is both the rope
     * anchor and the base of the muzzle.
     */
    public Vec3 getDrumPosition() {
        Direction mount = getMountDirection();
        return Vec3.atCenterOf(worldPosition).add(new Vec3(mount.getStepX(), mount.getStepY(), mount.getStepZ()).scale(1.15));
    }

    public void fireControlPressed(ServerPlayer player) {
        if (!(level instanceof ServerLevel server)) return;
        // A stored id whose entity is gone counts as no harpoon; it is cleared so a new shot can
        // go.
        if (activeHarpoon != null && server.getEntity(activeHarpoon) != null) {
            player.displayClientMessage(Component.literal("Harpoon Cannon: line already deployed"), true);
            return;
        }
        activeHarpoon = null;
        if (harpoons < 1) {
            player.displayClientMessage(Component.literal("Harpoon Cannon needs 1 Roped Harpoon"), true);
            server.playSound(null, worldPosition, SoundEvents.DISPENSER_FAIL, SoundSource.BLOCKS, .6f, .8f);
            return;
        }
        harpoons--;
        changed();
        Vec3 dir = getAimDirection();
        // The muzzle is 1.55 blocks past the drum along the aim, and the launch speed is 2.65
        // blocks per tick.
        Vec3 muzzle = getDrumPosition().add(dir.scale(1.55));
        HarpoonProjectile shot = new HarpoonProjectile(server, muzzle.x, muzzle.y, muzzle.z, worldPosition, 128.0);
        Vec3 launchVelocity = dir.scale(2.65);
        shot.setOwner(player);
        shot.setDeltaMovement(launchVelocity);
        server.addFreshEntity(shot);
        activeHarpoon = shot.getUUID();
        // createAeronauticsRope reads the harpoon's velocity to pick sample cells, so
        // setDeltaMovement must come before this call.
        createAeronauticsRope(server, shot);
        shot.armLaunch(launchVelocity);
        changed();
        server.playSound(null, worldPosition, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 1.0f, 1.35f);
        server.sendParticles(ParticleTypes.SMOKE, muzzle.x, muzzle.y, muzzle.z, 12, .1, .1, .1, .04);
    }

    /**
     * Same flow as fireControlPressed without a player, owner or messages; returns whether a shot
     * left. Subclasses change the rope length, muzzle offset and rope mode through the three hooks
     * below.
     */
    protected boolean firePowered() {
        if (!(level instanceof ServerLevel server)) return false;
        if (activeHarpoon != null && server.getEntity(activeHarpoon) != null) return false;
        activeHarpoon = null;
        if (harpoons < 1) {
            server.playSound(null, worldPosition, SoundEvents.DISPENSER_FAIL, SoundSource.BLOCKS, 0.6f, 0.8f);
            return false;
        }
        harpoons--;
        Vec3 dir = getAimDirection();
        Vec3 muzzle = getDrumPosition().add(dir.scale(getPoweredLaunchDistance()));
        HarpoonProjectile shot = new HarpoonProjectile(server, muzzle.x, muzzle.y, muzzle.z, worldPosition, getPoweredRopeLength());
        Vec3 launchVelocity = dir.scale(2.65);
        shot.setDeltaMovement(launchVelocity);
        server.addFreshEntity(shot);
        activeHarpoon = shot.getUUID();
        if (usesPhysicalFlightRope()) {
            createAeronauticsRope(server, shot);
            shot.armLaunch(launchVelocity);
        } else { shot.setNoGravity(false); shot.setDeltaMovement(launchVelocity); }
        changed();
        server.playSound(null, worldPosition, SoundEvents.CROSSBOW_SHOOT, SoundSource.BLOCKS, 1.0f, 0.72f);
        server.sendParticles(ParticleTypes.SMOKE, muzzle.x, muzzle.y, muzzle.z, 8, .08, .08, .08, .03);
        return true;
    }

    /**
     * Defaults match the manual shot: 128.0 rope length, 1.55 muzzle offset, physical rope on.
     */
    protected double getPoweredRopeLength() { return 128.0; }
    protected double getPoweredLaunchDistance() { return 1.55; }
    protected boolean usesPhysicalFlightRope() { return true; }

    /**
     * Each successful call reels the harpoon by 2.0; if the id no longer resolves, it is cleared
     * and false is returned.
     */
    public boolean crank() {
        if (!(level instanceof ServerLevel server) || activeHarpoon == null) return false;
        Entity entity = server.getEntity(activeHarpoon);
        if (entity instanceof HarpoonProjectile harpoon) {
            harpoon.reel(2.0);
            server.playSound(null, worldPosition, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, .55f, 1.25f);
            return true;
        }
        activeHarpoon = null;
        changed();
        return false;
    }

    public int getWinchDirection() { return winchDirection; }
    public boolean hasDeployedHarpoon() {
        // True only on the server and only while the id resolves to a HarpoonProjectile.
        return level instanceof ServerLevel server && activeHarpoon != null && server.getEntity(activeHarpoon) instanceof HarpoonProjectile;
    }

    /**
     * Action 2 cuts the rope; any other value sets the winch direction from its sign.
     */
    public boolean controlRope(int action) {
        if (!(level instanceof ServerLevel server) || activeHarpoon == null) return false;
        Entity entity = server.getEntity(activeHarpoon);
        // A stale id resets everything: id, winch direction and rope.
        if (!(entity instanceof HarpoonProjectile harpoon)) {
            activeHarpoon = null; winchDirection = 0; detachAeronauticsRope(); changed(); return false;
        }

        if (action == 2) {
            winchDirection = 0;
            detachAeronauticsRope();
            harpoon.cutRope();
            activeHarpoon = null;
        } else {
            // The stored direction is only the sign, while the harpoon gets the raw value: action
            // -3 stores -1 and passes -3.
            winchDirection = Integer.signum(action);
            harpoon.setWinchMode(action);
        }
        changed();
        return true;
    }

    /**
     * Returns the recovered harpoon to stock, capped at 64, after tearing the rope down.
     */
    public void recovered() {
        activeHarpoon = null;
        detachAeronauticsRope();
        if (harpoons < 64) harpoons++;
        changed();
    }

    /**
     * Same teardown as recovered without returning a harpoon.
     */
    public void releasedHarpoon() {
        activeHarpoon = null;
        detachAeronauticsRope();
        changed();
    }

    private void detachAeronauticsRope() {
        safelyDestroyRope(ropeHolder);
        // The block is removed only if it is still the anchor type, so a block placed there since
        // is left alone.
        if (level instanceof ServerLevel server && remoteConnectorPos != null && server.getBlockState(remoteConnectorPos).is(TorchCannon.PHYSICAL_HARPOON_ANCHOR.get())) {
            server.removeBlock(remoteConnectorPos, false);
        }
        remoteConnectorPos = null;
        connectorLinkAttempts = 0;
        connectorLinkCooldown = 0;
        looseRopeCarrier = null;
    }

    /**
     * No-op for a null or unattached holder. With a strand the rope is destroyed; without one only
     * the attachment is dropped.
     */
    private static void safelyDestroyRope(RopeStrandHolderBehavior holder) {
        if (holder == null || !holder.isAttached()) return;
        if (holder.getAttachedStrand() != null) {
            holder.destroyRope(null, holder.getAttachmentPoint(), false);
        } else {
            holder.detachRope();
        }
    }

    public boolean hasPhysicalRope() {
        // A null level is treated as past the ready tick.
        return ropeHolder != null && ropeHolder.isAttached() && ropeHolder.getAttachedStrand() != null
                && (level == null || level.getGameTime() >= physicalRopeReadyTick);
    }

    public boolean anchorHarpoon(ServerLevel server, BlockHitResult hit) {
        // Already holding a strand counts as success, so repeated hits are harmless.
        if (ropeHolder != null && ropeHolder.isAttached() && ropeHolder.getAttachedStrand() != null) return true;
        if (ropeHolder == null) return false;
        BlockPos face = hit.getBlockPos();
        Direction direction = hit.getDirection();
        BlockPos support = face.relative(direction);
        // Needs a sturdy face on the hit block, a replaceable cell in front of it and no fluid in
        // that cell.
        if (!server.getBlockState(face).isFaceSturdy(server, face, direction) || !server.getBlockState(support).canBeReplaced() || !server.getFluidState(support).isEmpty()) return false;
        server.setBlock(support, TorchCannon.PHYSICAL_HARPOON_ANCHOR.get().defaultBlockState().setValue(RopeConnectorBlock.FACING, direction), Block.UPDATE_ALL);
        // If the placed block yields no anchor block entity, the block is removed and the anchor
        // fails.
        if (!(server.getBlockEntity(support) instanceof PhysicalCraneEndBlockEntity anchor)) { server.removeBlock(support, false); return false; }
        anchor.anchorHarpoon(worldPosition, face);
        // Remembered so detachAeronauticsRope can remove the anchor later.
        remoteConnectorPos = support.immutable();
        changed();
        return true;
    }

    /**
     * Attempts run on every third call: cooldown 0 allows an attempt and resets to 2, then the
     * next two calls count down to 0. At most 10 attempts are made.
     */
    private void tryLinkPlacedConnector(ServerLevel server) {
        if (remoteConnectorPos == null || ropeHolder == null || ropeHolder.isAttached() || connectorLinkAttempts >= 10) return;
        if (connectorLinkCooldown-- > 0) return;
        connectorLinkCooldown = 2;
        connectorLinkAttempts++;
        RopeStrandHolderBehavior remote = RopeItem.getRopeHolder(server, remoteConnectorPos);
        if (remote == null || remote.isAttached() || !ropeHolder.createRope(remote, true)) return;
        // Success forces the attempt count to the cap so no further links are tried.
        connectorLinkAttempts = 10;

        changed();
    }

    public void addFlightRopePoint(net.minecraft.world.phys.Vec3 worldPoint) {
        // Appends a world point to the live strand and wakes it so physics picks the change up;
        // nothing happens until hasPhysicalRope.
        if (!hasPhysicalRope()) return;
        var strand = ropeHolder.getAttachedStrand();
        if (strand == null) return;
        strand.addPoint(JOMLConversion.toJOML(worldPoint));
        strand.wakeUp();
    }

    /** Rewrites the underlying Aeronautics strand so it follows the recorded flight path. */
    public void settleRopeAlongFlightPath(java.util.List<net.minecraft.world.phys.Vec3> path) {
        if (!hasPhysicalRope() || path == null || path.isEmpty()) return;
        var strand = ropeHolder.getAttachedStrand();
        // Rewrites the strand only when this holder owns it.
        if (strand == null || !ropeHolder.ownsRope()) return;

        while (strand.getPoints().size() > 1) strand.removeFirstPoint();
        for (int i = path.size() - 1; i >= 0; i--) {
            strand.addPoint(JOMLConversion.toJOML(path.get(i)));
        }
        strand.updateFirstSegmentExtension(0.0);
        strand.wakeUp();
    }

    public boolean pickUpLooseRope(Player player, ItemStack wrench) {
        // Requires a live physical rope and an anchored harpoon.
        if (!(level instanceof ServerLevel) || !hasPhysicalRope() || activeHarpoon == null) return false;
        Entity entity = ((ServerLevel) level).getEntity(activeHarpoon);
        if (!(entity instanceof HarpoonProjectile harpoon) || !harpoon.isAnchored()) return false;

        looseRopeCarrier = player.getUUID();
        // Control passes from the cannon to the player: active harpoon, winch and pending flight
        // state are cleared, while the rope stays attached and serverTick follows
        // looseRopeCarrier.
        harpoon.releaseCannonControl();
        activeHarpoon = null;
        winchDirection = 0;
        pendingFlightConnector = null;
        pendingFlightBody = null;
        pendingFlightHarpoon = null;
        CannonWrenchItem.beginCarrying(player, wrench, worldPosition);
        player.displayClientMessage(Component.literal("Cannon end released. Use the wrench on an Aeronautics connector, winch, or block face."), true);
        changed();
        return true;
    }

    public boolean fastenedLooseRope(Player player, BlockPos face, Vec3 hit, Direction direction) {
        if (!(level instanceof ServerLevel server) || !hasPhysicalRope()) return false;

        // The clicked block is used if it already holds rope; otherwise a connector is placed in
        // the cell in front of the clicked face.
        BlockPos targetPos = face;
        RopeStrandHolderBehavior target = RopeItem.getRopeHolder(server, targetPos);
        boolean createdConnector = false;

        if (target == null) {
            targetPos = face.relative(direction);
            if (!server.getBlockState(targetPos).canBeReplaced()) {
                player.displayClientMessage(Component.literal("That face is blocked; choose a clear block face."), true);
                return false;
            }
            server.setBlock(targetPos, SimBlocks.ROPE_CONNECTOR.getDefaultState().setValue(RopeConnectorBlock.FACING, direction), Block.UPDATE_ALL);
            createdConnector = true;
            target = RopeItem.getRopeHolder(server, targetPos);
        }

        if (target == null || target.isAttached()) {
            // A connector placed by this call is removed again on every failure path, so no stray
            // block is left.
            if (createdConnector) server.removeBlock(targetPos, false);
            player.displayClientMessage(Component.literal(target == null
                    ? "A rope connector could not be placed there."
                    : "That connector already has a rope."), true);
            return false;
        }


        // Read before the transfer so the success message can name the target type.
        boolean targetWasWinch = server.getBlockEntity(targetPos) instanceof RopeWinchBlockEntity;
        if (!PhysicalCraneEndBlockEntity.transferHarpoonRope(server, ropeHolder, target, worldPosition, targetPos)) {
            if (createdConnector) server.removeBlock(targetPos, false);
            player.displayClientMessage(Component.literal("The rope could not reach that attachment point."), true);
            return false;
        }

        // The rope now belongs to the target, so carrier, harpoon, winch and link state are all
        // cleared.
        looseRopeCarrier = null;
        activeHarpoon = null;
        winchDirection = 0;
        remoteConnectorPos = null;
        connectorLinkAttempts = 0;
        connectorLinkCooldown = 0;
        changed();

        player.displayClientMessage(Component.literal(targetWasWinch
                ? "Harpoon rope connected to Aeronautics winch."
                : "Harpoon rope fastened to Aeronautics connector."), true);
        return true;
    }

    private void setLooseRopeEnd(Vec3 world, ServerSubLevel attachedBody) {
        ServerRopeStrand strand = ropeHolder.getAttachedStrand();
        // Moves the START point when this holder owns the strand and END otherwise, and pins it to
        // the given world point and body; serverTick passes no body.
        RopeHandle.AttachmentPoint end = ropeHolder.ownsRope() ? RopeHandle.AttachmentPoint.START : RopeHandle.AttachmentPoint.END;
        strand.setAttachment(end, JOMLConversion.toJOML(world), attachedBody);
        strand.wakeUp();
    }

    private void createAeronauticsRope(ServerLevel server, HarpoonProjectile harpoon) {
        // Skips if the holder is missing or attached, a link is already pending, or the 10-tick
        // backoff has not passed.
        if (ropeHolder == null || ropeHolder.isAttached() || pendingFlightConnector != null) return;
        if (server.getGameTime() < nextRopeAttempt) return;
        nextRopeAttempt = server.getGameTime() + 10L;

        // A near-zero velocity (squared length at most 1e-6) falls back to the harpoon's flight
        // facing.
        Vec3 direction = harpoon.getDeltaMovement().lengthSqr() > 1.0e-6
                ? harpoon.getDeltaMovement().normalize()
                : harpoon.getFlightFacing();
        BlockPos support = null;
        // Candidates in order: 2 blocks ahead, one above and one below that point, and 1.5 above
        // the harpoon; the first replaceable cell is used, otherwise the attempt ends.
        for (Vec3 sample : List.of(
                harpoon.position().add(direction.scale(2.0)),
                harpoon.position().add(direction.scale(2.0)).add(0, 1, 0),
                harpoon.position().add(direction.scale(2.0)).add(0, -1, 0),
                harpoon.position().add(0, 1.5, 0))) {
            BlockPos sampled = BlockPos.containing(sample);
            if (server.getBlockState(sampled).canBeReplaced()) { support = sampled; break; }
        }
        if (support == null) return;

        // Place a temporary connector near the harpoon that follows it in flight.
        server.setBlock(support, TorchCannon.PHYSICAL_HARPOON_ANCHOR.get().defaultBlockState(), Block.UPDATE_ALL);
        // If no connector block entity appears, the block is removed and the attempt ends.
        if (!(server.getBlockEntity(support) instanceof PhysicalCraneEndBlockEntity connector)) {
            server.removeBlock(support, false); return;
        }
        connector.followHarpoon(harpoon.getUUID());

        // Move the connector into its own sub-level first; linking is deferred until finishFlightRope.
        ServerSubLevel movedBody = SubLevelAssemblyHelper.assembleBlocks(server, support, List.of(support), new BoundingBox3i(support, support));
        // The code expects the assembled block at the plot's centre block inside the sub-level's
        // own level, so the follow target is set again on that copy.
        BlockPos plotPos = movedBody.getPlot().getCenterBlock();
        if (!(movedBody.getLevel().getBlockEntity(plotPos) instanceof PhysicalCraneEndBlockEntity plotConnector)) {
            // On failure any partial rope state is torn down and the next attempt waits 10 ticks.
            detachAeronauticsRope(); nextRopeAttempt = server.getGameTime() + 10L; return;
        }
        plotConnector.followHarpoon(harpoon.getUUID());
        pendingFlightConnector = plotConnector;
        pendingFlightBody = movedBody;
        pendingFlightHarpoon = harpoon.getUUID();
        // Linking waits 12 ticks after assembly.
        pendingFlightRopeTick = server.getGameTime() + 12L;
    }

    private void finishFlightRope(ServerLevel server) {
        if (pendingFlightConnector == null || server.getGameTime() < pendingFlightRopeTick) return;
        PhysicalCraneEndBlockEntity connector = pendingFlightConnector;
        ServerSubLevel body = pendingFlightBody;
        UUID id = pendingFlightHarpoon;
        // Pending fields are cleared before the checks, so a failed link is never retried with the
        // same connector; a new attempt waits 10 ticks.
        pendingFlightConnector = null; pendingFlightBody = null; pendingFlightHarpoon = null;
        Entity live = id == null ? null : server.getEntity(id);
        if (!(live instanceof HarpoonProjectile) || connector.isRemoved()
                || !ropeHolder.createRope(connector.getRopeHolder(), false)) {
            nextRopeAttempt = server.getGameTime() + 10L;
            return;
        }
        // Callers see hasPhysicalRope only two ticks after creation.
        physicalRopeReadyTick = server.getGameTime() + 2L;
        var strand = ropeHolder.getAttachedStrand();
        if (strand == null) return;
        RopeHandle.AttachmentPoint drumEnd = RopeHandle.AttachmentPoint.START;
        RopeHandle.AttachmentPoint harpoonEnd = RopeHandle.AttachmentPoint.END;
        // The drum end is pinned to the cannon's sub-level body, or to none when the cannon is not
        // in one; the harpoon end is pinned to the connector inside its moved body.
        strand.setAttachment(drumEnd,
                JOMLConversion.toJOML(getDrumPosition()),
                sublevelBodyAt(server, worldPosition));
        strand.setAttachment(harpoonEnd,
                JOMLConversion.toJOML(connector.getAttachmentPoint(connector.getBlockPos(), connector.getBlockState())), body);
        strand.wakeUp();
    }

    /**
     * Returns null when there is no container, the position is out of bounds, or the plot has no
     * server sub-level.
     */
    private static ServerSubLevel sublevelBodyAt(ServerLevel level, BlockPos pos) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null || !container.inBounds(pos)) return null;
        LevelPlot plot = container.getPlot(new ChunkPos(pos));
        return plot != null && plot.getSubLevel() instanceof ServerSubLevel body ? body : null;
    }

    /**
     * Order per tick: base kinetic tick, pending link completion, winding, rope retry for a flying
     * harpoon, carry-point update, then cleanup of a holder attached without a strand.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, HarpoonCannonBlockEntity cannon) {
        cannon.tick();
        if (level instanceof ServerLevel server) cannon.finishFlightRope(server);
        if (level instanceof ServerLevel server && cannon.winchDirection != 0) {
            PhysicalCraneEndBlockEntity.windHarpoonRope(server, cannon.ropeHolder, cannon.winchDirection);
        }
        // Retries only for a harpoon still in flight; createAeronauticsRope's pending check and
        // backoff limit this to one attempt per 10 ticks.
        if (level instanceof ServerLevel server && cannon.usesPhysicalFlightRope()
                && cannon.activeHarpoon != null && (cannon.ropeHolder == null || !cannon.ropeHolder.isAttached())) {
            Entity entity = server.getEntity(cannon.activeHarpoon);
            if (entity instanceof HarpoonProjectile harpoon && !harpoon.isAnchored()) cannon.createAeronauticsRope(server, harpoon);
        }
        if (level instanceof ServerLevel server && cannon.looseRopeCarrier != null && cannon.hasPhysicalRope()) {
            Player carrier = server.getPlayerByUUID(cannon.looseRopeCarrier);
            if (carrier != null) {
                // The carried end hangs 0.55 blocks in front of the player's eyes and 0.35 below.
                Vec3 carryPoint = carrier.getEyePosition().add(carrier.getLookAngle().scale(0.55)).add(0.0, -0.35, 0.0);
                cannon.setLooseRopeEnd(carryPoint, null);
            }
        }
        if (cannon.ropeHolder != null && cannon.ropeHolder.isAttached() && cannon.ropeHolder.getAttachedStrand() == null) {
            safelyDestroyRope(cannon.ropeHolder);
        }
    }

    /**
     * Clients run only the base kinetic tick.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, HarpoonCannonBlockEntity cannon) { cannon.tick(); }

    /**
     * Marks the entity for saving and pushes a block update so clients receive the new state.
     */
    private void changed() { setChanged(); if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL); }

    /**
     * Only aim, counts, winch direction, active harpoon id and remote connector are saved;
     * ActiveHarpoon and RemoteConnector are written only when set.
     */
    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putInt("Yaw", yaw); tag.putInt("Pitch", pitch);
        tag.putInt("Harpoons", harpoons); tag.putInt("Rope", rope); tag.putInt("Powder", powder);
        tag.putInt("WinchDirection", winchDirection);
        if (activeHarpoon != null) tag.putUUID("ActiveHarpoon", activeHarpoon);
        if (remoteConnectorPos != null) tag.putLong("RemoteConnector", remoteConnectorPos.asLong());
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Missing keys read back as 0, and the two optional keys as null.
        yaw = tag.getInt("Yaw"); pitch = tag.getInt("Pitch");
        harpoons = tag.getInt("Harpoons"); rope = tag.getInt("Rope"); powder = tag.getInt("Powder");
        winchDirection = tag.getInt("WinchDirection");
        activeHarpoon = tag.hasUUID("ActiveHarpoon") ? tag.getUUID("ActiveHarpoon") : null;
        remoteConnectorPos = tag.contains("RemoteConnector") ? BlockPos.of(tag.getLong("RemoteConnector")) : null;
    }
}
