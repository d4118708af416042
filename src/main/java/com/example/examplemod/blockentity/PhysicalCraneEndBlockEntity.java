/*
 * Steers a rope connector block that sits on a physics sub-level body and pulls that body toward
 * whichever target is active. Each server tick it first runs the harpoon-anchor logic. It then
 * checks, in order, a fuel nozzle, a harpoon projectile, a fastened block and a carrying player,
 * acting only on the first that is set. The UUID and position fields are the shared state that
 * selects the mode, and release clears the carrier, projectile and fastening fields but leaves the
 * nozzle and anchor fields. Static helpers create, transfer and wind ropes for other holders. The
 * write and read methods persist the fastening and harpoon state.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.entity.HarpoonProjectile;
import com.example.examplemod.item.CraneEndHandleItem;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.constraint.FixedConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.api.physics.object.rope.RopeHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlock;
import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachment;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachmentPoint;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;
import dev.simulated_team.simulated.service.SimConfigService;

import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

import uk.co.solbelix.fuelpump.compat.SableSubLevelCompat;
import uk.co.solbelix.fuelpump.entity.FuelNozzleEntity;

/// A rope connector end on a physics body. It can be carried by a player,
/// follow a harpoon or fuel nozzle, or be fastened to a block.
public class PhysicalCraneEndBlockEntity extends RopeConnectorBlockEntity {

    /**
     * UUID of the player holding this end's handle item; never written to the tag, so after a
     * reload the end is no longer carried.
     */
    private UUID carrier;
    /**
     * Projectile being followed; tick clears it when the entity is gone or cut loose.
     */
    private UUID harpoonProjectile;
    /**
     * Nozzle being followed; tick checks it before every other mode, so while set it overrides
     * following, fastening and carrying.
     */
    private UUID fuelNozzle;
    /**
     * Absolute game time before which harpoon following is skipped.
     */
    private long harpoonFollowAfterTick;
    /**
     * Launcher position; a non-null value turns on tickHarpoonAnchor.
     */
    private BlockPos harpoonSource;
    private BlockPos harpoonSupport;
    /**
     * Counts rope-link tries; at 10 retries stop, and success or abandonHarpoon jumps it straight
     * to 10.
     */
    private int harpoonLinkAttempts;
    /**
     * Ticks to skip between link tries; not saved, so it starts at 0 after a load.
     */
    private int harpoonLinkCooldown;
    private BlockPos fastenedBlock;   // block this end is fastened to
    private Vec3 fastenedPoint;       // contact on that block's face, centred on the block
    /**
     * Handle of the fixed joint built in tick; not saved, and rebuilt whenever it is null or
     * invalid.
     */
    private PhysicsConstraintHandle fastening;

    public PhysicalCraneEndBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.PHYSICAL_CRANE_END_BE.get(), pos, state);
    }

    /**
     * Finds the server sub-level whose plot holds pos by looking up the plot of pos's chunk.
     * Returns null when there is no container, pos is out of bounds, no plot exists, or the
     * sub-level is not server-side, so a plain world block gives null.
     */
    private ServerSubLevel bodyAt(BlockPos pos) {
        SubLevelContainer container = SubLevelContainer.getContainer((Level) level);
        if (container == null || !container.inBounds(pos)) {
            return null;
        }
        LevelPlot plot = container.getPlot(new ChunkPos(pos));
        return plot != null && plot.getSubLevel() instanceof ServerSubLevel body ? body : null;
    }

    public boolean isCarriedBy(Player player) {
        // False when nobody carries this end, since equals(null) is false.
        return player.getUUID().equals(carrier);
    }

    public void followHarpoon(UUID projectile) {
        // release first, so carrying or fastening ends before following starts.
        release();
        harpoonProjectile = projectile;
        // Following starts 20 ticks later; at game time 1000 it begins at 1020. Without a level
        // the bare value 20 is stored as the start time.
        harpoonFollowAfterTick = level == null ? 20L : level.getGameTime() + 20L;
        setChanged();
    }

    public void followFuelNozzle(UUID nozzle) {
        // release clears the other follow and fastening fields; the nozzle field it sets here then
        // wins in tick.
        release();
        fuelNozzle = nozzle;
        setChanged();
    }

    public boolean isFuelNozzleEndpoint() {
        // Stays true until tick sees the nozzle entity missing or dead.
        return fuelNozzle != null;
    }

    /// Anchors this end after a harpoon hit. The rope to the launcher at
    /// `source` is linked on later ticks, and this end is removed once
    /// `support` has turned to air.
    public void anchorHarpoon(BlockPos source, BlockPos support) {
        // Also clears harpoonProjectile, so following ends and only the anchor logic runs.
        release();
        // Immutable copies so a later change to a mutable position passed in cannot move the
        // stored ones.
        harpoonSource = source.immutable();
        harpoonSupport = support.immutable();
        // Resetting both counters lets the first link try happen on the next tick.
        harpoonLinkAttempts = 0;
        harpoonLinkCooldown = 0;
        setChanged();
    }

    /// Drops any attached rope and stops following or relinking a harpoon.
    public void abandonHarpoon() {
        if (getBehavior() != null && getBehavior().isAttached()) {
            // An attached strand is destroyed outright; otherwise the behaviour is only detached.
            if (getBehavior().getAttachedStrand() != null) {
                getBehavior().destroyRope(null, getBehavior().getAttachmentPoint(), false);
            } else {
                getBehavior().detachRope();
            }
        }
        harpoonProjectile = null;
        harpoonSource = null;
        harpoonSupport = null;
        // 10 matches the cap in tickHarpoonAnchor, so no further link tries are made.
        harpoonLinkAttempts = 10;
        setChanged();
        // Pushes the cleared rope state to clients.
        notifyUpdate();
    }

    /**
     * Runs every server tick before the body lookup, so it works even when this end is not on a
     * physics body.
     */
    private void tickHarpoonAnchor(ServerLevel server) {
        if (harpoonSource == null) {
            return;
        }
        // Once the supporting block is gone, the rope and this end are removed.
        if (harpoonSupport != null && server.hasChunkAt(harpoonSupport)
            && server.getBlockState(harpoonSupport).isAir()) {
            // The checks above need the chunk loaded, so an unloaded support is never taken as
            // air.
            if (getBehavior() != null && getBehavior().isAttached()) {
                if (getBehavior().getAttachedStrand() != null) {
                    getBehavior().destroyRope(null, getBehavior().getAttachmentPoint(), false);
                } else {
                    getBehavior().detachRope();
                }
            }
            // Removing the block ends this block entity; nothing more is done this tick.
            server.removeBlock(worldPosition, false);
            return;
        }

        // Retry linking the rope to the launcher a limited number of times.
        if (getBehavior() == null || getBehavior().isAttached()) {
            return;
        }
        // Attempts are checked first, so at 10 the cooldown stops counting. The cooldown is
        // post-decremented: with 2 the next tick skips (2→1), the one after skips (1→0), the third
        // passes (0→-1) and resets it to 2, so a try happens at most every third tick.
        if (harpoonLinkAttempts >= 10 || harpoonLinkCooldown-- > 0) {
            return;
        }
        // Reset before the chunk check, so an unloaded launcher also waits out the cooldown.
        harpoonLinkCooldown = 2;
        if (!server.hasChunkAt(harpoonSource)) {
            return;
        }
        BlockEntity sourceEntity = server.getBlockEntity(harpoonSource);
        // Accepts a harpoon cannon, a signal flare cannon or any rope strand holder as the
        // launcher; any other block entity gives null and no try.
        RopeStrandHolderBehavior sourceHolder = sourceEntity instanceof HarpoonCannonBlockEntity cannon
            ? cannon.getBehavior()
            : sourceEntity instanceof SignalFlareCannonBlockEntity mount
                ? mount.getBehavior()
            : sourceEntity instanceof RopeStrandHolderBlockEntity holder
                ? holder.getBehavior() : null;
        // A launcher that already has a rope is not counted as a failed try.
        if (sourceHolder == null || sourceHolder.isAttached()) {
            return;
        }
        // Counted only when both ends are free, so ten failed createRope calls end the retries.
        harpoonLinkAttempts++;
        // The launcher owns the new rope and this end is its far end.
        if (createHarpoonRope(server, sourceHolder, getRopeHolder())) {
            harpoonLinkAttempts = 10;
            setChanged();
        }
    }

    /// Creates the rope with the global maximum rope range temporarily raised
    /// to cover the distance between both ends. The previous limit is restored
    /// afterwards.
    public static boolean createHarpoonRope(
        ServerLevel server,
        RopeStrandHolderBehavior owner,
        RopeStrandHolderBehavior end
    ) {
        // The server-wide maximum rope range setting, changed in place for the duration of the
        // call.
        var config = SimConfigService.INSTANCE.server().blocks.maxRopeRange;
        Double previous = config.get();
        // Both points are projected out of any sub-level, so the distance is measured in world
        // space.
        Vec3 ownerPoint = Sable.HELPER.projectOutOfSubLevel(server, owner.getAttachmentPoint());
        Vec3 endPoint = Sable.HELPER.projectOutOfSubLevel(server, end.getAttachmentPoint());
        // Example: ends 30 apart with a limit of 24 gives a required 32, so the limit is 32 during
        // createRope and back to 24 after it, even if createRope throws.
        double required = ownerPoint.distanceTo(endPoint) + 2.0D;
        try {
            if (required > previous) {
                config.set(required);
            }
            return owner.createRope(end, true);
        } finally {
            // Same test as above, so the setting is written back only if it was raised.
            if (required > previous) {
                config.set(previous);
            }
        }
    }

    /// Moves the rope owned by `oldOwner` to `newOwner` and re-attaches its
    /// start at the new owner's position.
    public static boolean transferHarpoonRope(
        ServerLevel server,
        RopeStrandHolderBehavior oldOwner,
        RopeStrandHolderBehavior newOwner,
        BlockPos oldOwnerPos,
        BlockPos newOwnerPos
    ) {
        // Returns false and changes nothing when there is no old owner, it owns no strand, or the
        // new owner is missing or already attached.
        ServerRopeStrand strand = oldOwner == null ? null : oldOwner.getOwnedStrand();
        if (strand == null || newOwner == null || newOwner.isAttached()) {
            return false;
        }

        // The owner's end of a strand is its start.
        RopeAttachmentPoint side = RopeAttachmentPoint.START;
        SubLevel containing = Sable.HELPER.getContaining(server, newOwner.getAttachmentPoint());
        // Null when the new owner is in the plain world rather than on a sub-level.
        UUID subLevelId = containing == null ? null : containing.getUniqueId();

        newOwner.takeOwnedStrand(strand);
        // Reads a tag marking the strand as owned, so the new owner's state matches what a load of
        // an owning holder would give.
        CompoundTag ownerTag = new CompoundTag();
        ownerTag.putBoolean("OwnStrand", true);
        ownerTag.putUUID("HasRopeAttached", strand.getUUID());
        newOwner.read(ownerTag, server.registryAccess(), false);

        // The old owner lets go only after the new one has taken the strand.
        oldOwner.detachRope();
        if (server.getBlockEntity(oldOwnerPos) instanceof SmartBlockEntity oldBe) {
            oldBe.notifyUpdate();
        }

        // Re-anchors the strand's start to the new owner's block, on its sub-level if it has one.
        strand.addAttachment(
            server,
            side,
            new RopeAttachment(
                side,
                subLevelId,
                newOwnerPos
            )
        );
        strand.wakeUp();
        // Syncs the new owner's rope state to clients.
        if (server.getBlockEntity(newOwnerPos) instanceof SmartBlockEntity be) {
            be.notifyUpdate();
        }
        return true;
    }

    /// Reels the owned rope in or out by a fixed step, removing or adding
    /// rope points whenever a whole segment is crossed.
    public static void windHarpoonRope(ServerLevel server, RopeStrandHolderBehavior holder, int direction) {
        // A positive direction pays out rope, a negative one reels it in; zero does nothing.
        if (holder == null || direction == 0) {
            return;
        }
        ServerRopeStrand strand = holder.getOwnedStrand();
        if (strand == null) {
            return;
        }
        // Each call moves the first segment by 0.22 per unit of direction. Example: 0.9 paying out
        // gives 1.12, and the loop below adds a point and leaves 0.12.
        double extension = strand.getExtension() + direction * 0.22;
        // Reeling in from 0.1 gives -0.12, which drops the first point and leaves 0.88; at least
        // two points are always kept.
        while (extension < 0.0 && strand.getPoints().size() > 2) {
            strand.removeFirstPoint();
            extension += 1.0;
        }
        while (extension > 1.0) {
            // Each new point is placed at the holder's attachment point in world space.
            Vec3 worldPoint = Sable.HELPER.projectOutOfSubLevel(server, holder.getAttachmentPoint());
            strand.addPoint(JOMLConversion.toJOML(worldPoint));
            extension -= 1.0;
        }
        // With two points left the removal loop cannot absorb a negative value, so -0.12 becomes
        // 0.15 here.
        if (strand.getPoints().size() <= 2) {
            // The shortest rope keeps a minimum first-segment length.
            extension = Math.max(0.15, extension);
        }
        strand.updateFirstSegmentExtension(extension);
        strand.wakeUp();
    }

    public boolean pickUp(Player player, InteractionHand hand) {
        // Refused when someone already carries it, the hand is not empty, or this end is not on a
        // physics body.
        if (carrier != null || !player.getItemInHand(hand).isEmpty() || bodyAt(worldPosition) == null) {
            return false;
        }
        // A player already holding a crane end handle cannot take another.
        if (player.getMainHandItem().is(TorchCannon.CRANE_END_HANDLE.get())
            || player.getOffhandItem().is(TorchCannon.CRANE_END_HANDLE.get())) {
            return false;
        }
        // Ends any following or fastening before carrying starts.
        release();
        carrier = player.getUUID();
        ItemStack stack = new ItemStack(TorchCannon.CRANE_END_HANDLE.get());
        CompoundTag tag = new CompoundTag();
        // The handle records this block's packed position and its dimension id. tick keeps
        // carrying only while a handle in either hand resolves back to this block entity.
        tag.putLong("CraneEnd", worldPosition.asLong());
        tag.putString("Dimension", level.dimension().location().toString());
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        player.setItemInHand(hand, stack);
        setChanged();
        return true;
    }

    public void release() {
        // Leaves fuelNozzle and the harpoon anchor fields as they are.
        carrier = null;
        harpoonProjectile = null;
        fastenedBlock = null;
        fastenedPoint = null;
        clearConstraint();
        // Wakes the body so the simulation reacts at once to the removed joint or the end of
        // steering.
        if (level instanceof ServerLevel server) {
            ServerSubLevel body = bodyAt(worldPosition);
            if (body != null) {
                SubLevelContainer.getContainer(server).physicsSystem().getPipeline().wakeUp(body);
            }
        }
        setChanged();
    }

    private void clearConstraint() {
        // Can be called repeatedly; with no handle it only nulls the field.
        if (fastening != null) {
            fastening.remove();
        }
        fastening = null;
    }

    /// Fastens this end to the block the player aimed at. The constraint is
    /// created on a later tick, where `fastenedBlock` is resolved to its
    /// sub-level; blocks on this end's own body are refused.
    public boolean attachTo(BlockPos block, Vec3 point, Direction face) {
        // Refuses air and this block's own position.
        if (level.getBlockState(block).isAir() || block.equals(worldPosition)) {
            return false;
        }
        ServerSubLevel body = bodyAt(worldPosition);
        // Refuses when this end is not on a body, or when the target is on the same body; a plain
        // world block gives null and is accepted.
        if (body == null || body == bodyAt(block)) {
            return false;
        }
        // Ends carrying and drops any old joint so tick builds a new one against the new block.
        carrier = null;
        fastenedBlock = block.immutable();
        fastenedPoint = centredContact(block, point, face);
        clearConstraint();
        // Turns the block to face the clicked face, so the rope eye and the joint plate line up
        // with it before the rope end is moved.
        level.setBlock(worldPosition,
            getBlockState().setValue(RopeConnectorBlock.FACING, face), Block.UPDATE_ALL);
        syncRopeEye();
        setChanged();
        return true;
    }

    /// Keeps the hit point's coordinate along the face's axis and centres the
    /// other two on the block.
    private static Vec3 centredContact(BlockPos block, Vec3 point, Direction face) {
        // Example: UP face of the block at (4,10,7) hit at (4.3,11.0,7.8) gives (4.5,11.0,7.5).
        Vec3 centre = block.getCenter();
        return switch (face.getAxis()) {
            case X -> new Vec3(point.x, centre.y, centre.z);
            case Y -> new Vec3(centre.x, point.y, centre.z);
            case Z -> new Vec3(centre.x, centre.y, point.z);
        };
    }

    /**
     * In the block's own coordinates; for a NORTH facing the eye is the centre plus (0,0,-0.3125).
     * The joint plate in tick sits 0.375 the other way.
     */
    @Override
    public Vec3 getAttachmentPoint(BlockPos pos, BlockState state) {
        // The rope eye sits out from the block centre along the facing.
        Direction face = state.getValue(RopeConnectorBlock.FACING);
        return pos.getCenter().add(face.getStepX() * 0.3125, face.getStepY() * 0.3125, face.getStepZ() * 0.3125);
    }

    /// The attachment point converted to world space, for drawing the rope.
    public Vec3 getVisualAttachmentPoint(BlockPos pos, BlockState state) {
        return SableSubLevelCompat.toWorldPosition(level, getAttachmentPoint(pos, state));
    }

    /// Moves the attached rope's end to this block's attachment point.
    private void syncRopeEye() {
        // Does nothing unless a strand is attached.
        if (getBehavior() == null || !getBehavior().isAttached()) {
            return;
        }
        ServerRopeStrand strand = getBehavior().getAttachedStrand();
        if (strand == null) {
            return;
        }
        // Moves the owner's side, START, when this end owns the rope, and END otherwise, onto the
        // current eye, tied to this end's body.
        strand.setAttachment(
            getBehavior().ownsRope()
                ? RopeHandle.AttachmentPoint.START
                : RopeHandle.AttachmentPoint.END,
            JOMLConversion.toJOML(getAttachmentPoint(worldPosition, getBlockState())),
            bodyAt(worldPosition)
        );
        strand.wakeUp();
    }

    /**
     * Runs the anchor logic first, then returns unless this end is on a body. After that only the
     * first active mode runs, and every mode branch returns.
     */
    @Override
    public void tick() {
        super.tick();
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        tickHarpoonAnchor(server);
        ServerSubLevel body = bodyAt(worldPosition);
        if (body == null) {
            return;
        }
        PhysicsPipeline pipeline = SubLevelContainer.getContainer(server).physicsSystem().getPipeline();

        if (fuelNozzle != null) {
            Entity entity = server.getEntity(fuelNozzle);
            if (!(entity instanceof FuelNozzleEntity nozzle) || !entity.isAlive()) {
                fuelNozzle = null;
                setChanged();
                return;
            }
            // World position of this block's centre, taken through the body's logical pose.
            Vec3 current = body.logicalPose().transformPosition(worldPosition.getCenter());
            // With nobody holding the nozzle, the nozzle follows the hose: it gets a point 0.22
            // below this end and the body velocity scaled by 0.05.
            if (nozzle.getHolder() == null) {
                Vector3d velocity = pipeline.getLinearVelocity(body, new Vector3d());
                nozzle.followPhysicalHose(current.subtract(0.0, 0.22, 0.0),
                    new Vec3(velocity.x, velocity.y, velocity.z).scale(0.05));
                pipeline.wakeUp(body);
                return;
            }
            // Target is 1.25 ahead of the holder's eyes and 0.35 lower.
            Vec3 desired = nozzle.getHolder().getEyePosition()
                .add(nozzle.getHolder().getLookAngle().scale(1.25))
                .add(0.0, -0.35, 0.0);
            Vec3 error = desired.subtract(current);
            // Steer towards a point in front of the holder, matching the nozzle's motion.
            Vector3d speed = JOMLConversion.toJOML(nozzle.getDeltaMovement().scale(20.0)
                .add(error.scale(15.0)));
            if (speed.length() > 40.0) {
                // Capped at 40 along the same direction.
                speed.normalize(40.0);
            }
            // Adds 0.85 of the gap to the wanted speed, with no spin; example: moving at 2 toward
            // a target of 6 adds 3.4, giving 5.4.
            Vector3d delta = speed.sub(pipeline.getLinearVelocity(body, new Vector3d())).mul(0.85);
            pipeline.addLinearAndAngularVelocity(body, delta, new Vector3d());
            pipeline.wakeUp(body);
            return;
        }

        if (harpoonProjectile != null) {
            // Does nothing until the delay set in followHarpoon has passed.
            if (server.getGameTime() < harpoonFollowAfterTick) {
                return;
            }
            Entity entity = server.getEntity(harpoonProjectile);
            if (!(entity instanceof HarpoonProjectile harpoon) || harpoon.isCutLoose()) {
                harpoonProjectile = null;
                setChanged();
                return;
            }
            // Steer towards the harpoon's tail, matching its velocity.
            Vec3 current = body.logicalPose().transformPosition(worldPosition.getCenter());
            Vec3 desired = harpoon.getTailPosition();
            Vec3 error = desired.subtract(current);
            // Stiffer than carrying: gain 14 on the error, cap 80, and 0.9 of the gap closed each
            // tick.
            Vec3 desiredVelocity = harpoon.getDeltaMovement().scale(20.0).add(error.scale(14.0));
            Vector3d speed = JOMLConversion.toJOML(desiredVelocity);
            if (speed.length() > 80.0) {
                speed.normalize(80.0);
            }
            Vector3d delta = speed.sub(pipeline.getLinearVelocity(body, new Vector3d())).mul(0.9);
            pipeline.addLinearAndAngularVelocity(body, delta, new Vector3d());
            pipeline.wakeUp(body);
            return;
        }

        if (fastenedBlock != null) {
            // Wait until the fastened block's chunk is loaded.
            if (!server.hasChunkAt(fastenedBlock)) {
                return;
            }
            // A fastened block that turned to air ends the fastening through release.
            if (server.getBlockState(fastenedBlock).isAir()) {
                release();
                return;
            }
            // Rebuilt when no joint exists yet, for example after a load, or when the old one has
            // become invalid.
            if (fastening == null || !fastening.isValid()) {
                ServerSubLevel target = bodyAt(fastenedBlock);
                // The fastened block has moved onto this end's own body, so the fastening is
                // dropped.
                if (target == body) {
                    release();
                    return;
                }
                // The joint sits on the plate behind the block centre, opposite the facing.
                Direction face = getBlockState().getValue(RopeConnectorBlock.FACING);
                // The joint pins this point on the body to fastenedPoint on the target with an
                // identity rotation.
                Vec3 plateContact = worldPosition.getCenter().add(
                    face.getStepX() * -0.375,
                    face.getStepY() * -0.375,
                    face.getStepZ() * -0.375);
                fastening = pipeline.addConstraint(body, target, new FixedConstraintConfiguration(
                    JOMLConversion.toJOML(plateContact),
                    JOMLConversion.toJOML(fastenedPoint),
                    new Quaterniond()));
                // The facing may have changed since the rope was placed, so the rope end is moved
                // to the current eye.
                syncRopeEye();
            }
            return;
        }

        if (carrier == null) {
            return;
        }
        Player player = server.getPlayerByUUID(carrier);
        // A missing or dead carrier ends carrying.
        if (player == null || !player.isAlive()) {
            release();
            return;
        }
        // Either hand counts, but the handle must resolve to this exact block entity; a handle for
        // another end does not count.
        boolean holds = Stream.of(player.getMainHandItem(), player.getOffhandItem())
            .anyMatch(stack -> stack.is(TorchCannon.CRANE_END_HANDLE.get())
                && CraneEndHandleItem.resolve(player, stack) == this);
        if (!holds) {
            release();
            return;
        }
        Vec3 current = body.logicalPose().transformPosition(worldPosition.getCenter());
        // Hold the end in front of the player's view.
        Vec3 intent = player.getEyePosition().add(player.getLookAngle().scale(1.7)).add(0.0, -0.35, 0.0);
        Vec3 error = intent.subtract(current);
        // More than 8 blocks from the target (squared length 64) drops the end.
        if (error.lengthSqr() > 64.0) {
            release();
            return;
        }
        // Blend towards the desired velocity rather than setting it outright.
        Vector3d speed = JOMLConversion.toJOML(error.scale(5.0));
        if (speed.length() > 6.0) {
            speed.normalize(6.0);
        }
        Vector3d delta = speed.sub(pipeline.getLinearVelocity(body, new Vector3d())).mul(0.4);
        pipeline.addLinearAndAngularVelocity(body, delta, new Vector3d());
        pipeline.wakeUp(body);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        if (fastenedBlock != null) {
            tag.putLong("FastenedBlock", fastenedBlock.asLong());
            tag.putDouble("FastenedX", fastenedPoint.x);
            tag.putDouble("FastenedY", fastenedPoint.y);
            tag.putDouble("FastenedZ", fastenedPoint.z);
        }
        if (harpoonProjectile != null) {
            tag.putUUID("HarpoonProjectile", harpoonProjectile);
        }
        if (fuelNozzle != null) {
            tag.putUUID("FuelNozzle", fuelNozzle);
        }
        if (harpoonProjectile != null) {
            tag.putLong("HarpoonFollowAfter", harpoonFollowAfterTick);
        }
        if (harpoonSource != null) {
            tag.putLong("HarpoonSource", harpoonSource.asLong());
        }
        if (harpoonSupport != null) {
            tag.putLong("HarpoonSupport", harpoonSupport.asLong());
        }
        tag.putInt("HarpoonLinkAttempts", harpoonLinkAttempts);
        // The carrier and the constraint handle are not saved.
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // Missing keys read as null or 0, so an old tag with no attempt count allows fresh link
        // tries.
        super.read(tag, registries, clientPacket);
        // Cleared first, so a tag without FastenedBlock drops a stale fastening.
        fastenedBlock = null;
        fastenedPoint = null;
        harpoonProjectile = tag.hasUUID("HarpoonProjectile") ? tag.getUUID("HarpoonProjectile") : null;
        fuelNozzle = tag.hasUUID("FuelNozzle") ? tag.getUUID("FuelNozzle") : null;
        harpoonFollowAfterTick = tag.contains("HarpoonFollowAfter") ? tag.getLong("HarpoonFollowAfter") : 0L;
        harpoonSource = tag.contains("HarpoonSource") ? BlockPos.of(tag.getLong("HarpoonSource")) : null;
        harpoonSupport = tag.contains("HarpoonSupport") ? BlockPos.of(tag.getLong("HarpoonSupport")) : null;
        harpoonLinkAttempts = tag.getInt("HarpoonLinkAttempts");
        if (tag.contains("FastenedBlock")) {
            fastenedBlock = BlockPos.of(tag.getLong("FastenedBlock"));
            fastenedPoint = new Vec3(
                tag.getDouble("FastenedX"), tag.getDouble("FastenedY"), tag.getDouble("FastenedZ"));
            // Re-centre the loaded contact on the block.
            fastenedPoint = centredContact(fastenedBlock, fastenedPoint,
                getBlockState().getValue(RopeConnectorBlock.FACING));
        }
    }

    @Override
    public void remove() {
        // Drops the joint so it does not outlive this block entity.
        clearConstraint();
        super.remove();
    }
}
