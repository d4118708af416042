/*
 * Couples two bearing blocks, a movable aiming half and a fixed receiver half, so that the physics
 * bodies carrying them become jointed together. The movable half is steered by wireless-link
 * channels or direct calls (yaw, pitch, telescope, fire). A pulse makes it search nearby
 * sub-levels and the main level for an unlinked, powered receiver, and it marks both as linked if
 * its telescope tip lands within reach of that receiver's face. The movable half then owns the
 * physics joint: each server tick it reels the receiver in on a rebuilt fixed constraint while
 * retracting the telescope, swaps to a joint over the linear axes once aligned, and afterwards
 * keeps its aim and roll matched to the receiver. Link state, aim angles and frequency items are
 * saved to NBT and sent whole to clients on every sync.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.UniversalBearingBlock;
import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.constraint.ConstraintJointAxis;
import dev.ryanhcode.sable.api.physics.constraint.FixedConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.GenericConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class UniversalBearingBlockEntity extends BlockEntity {

    /**
     * Half-size of the box used to find sub-levels overlapping the search; a candidate face must
     * also lie within MAX_BALL_DISTANCE of this bearing's own face to be chosen.
     */
    private static final double SEARCH_RADIUS = 8.5;
    private static final double MAX_BALL_DISTANCE = 8.5;
    /**
     * Telescope extension cap in blocks (0.625). adjustTelescope moves in steps of 1/16, so there
     * are ten steps from fully in to fully out, and loadAdditional clamps saved values to this
     * range.
     */
    private static final float MAX_TELESCOPE_TRAVEL = 10.0F / 16.0F;
    private static final float TELESCOPE_SPEED = 1.0F / 40.0F;
    /**
     * Distance from the block centre to the aiming tip at zero extension. The tip sits
     * MALE_FACE_DISTANCE + telescopeTravel along the aim, e.g. 0.625 + 0.375 = 1.0 block out after
     * six extension steps.
     */
    private static final double MALE_FACE_DISTANCE = 5.0 / 8.0;
    /**
     * Offset from the block centre to a coupling face along the physical facing, which puts the
     * face on the centre of the neighbouring block.
     */
    private static final double FEMALE_FACE_DISTANCE = 1.0;

    /**
     * Last seen neighbour redstone signal. serverTick compares the live signal against it to
     * detect rising and falling edges, and on a fixed half it is what makes isReady true.
     */
    private boolean powered;
    private boolean connected;
    /**
     * Set on the movable half of a linked pair; only the owner runs the docking and following
     * logic and holds the constraint handles.
     */
    private boolean jointOwner;
    private boolean pendingDock;
    /**
     * While true, the owner reels the receiver in each tick instead of only following it. It is
     * set on connect and by the recovery path, and cleared once the final joint is created.
     */
    private boolean retractingDock;
    /**
     * Id of the sub-level holding the partner, null when the partner sits in the main level;
     * together with partnerPos it is how resolvePartner finds the partner again after a reload.
     */
    private UUID partnerBody;
    private BlockPos partnerPos;
    /**
     * Constraint between the two bodies: during docking a fixed constraint rebuilt each tick,
     * afterwards the constraint made by createJoint.
     */
    private PhysicsConstraintHandle jointA;
    private PhysicsConstraintHandle jointB;
    /**
     * Game time before which a missing jointA does not restart docking, so recovery attempts
     * happen at most once per 20 ticks.
     */
    private long nextRecovery;
    private float aimYaw;
    private float aimPitch;
    /**
     * Twist of the aiming shaft about its own axis in degrees. It is changed only while linked, to
     * line up the two faces' up directions, and reset to zero on unlink.
     */
    private float shaftRoll;
    private float telescopeTravel;
    /**
     * The list order defines the index used by every wireless array and by serverTick: 0 up, 1
     * down, 2 left, 3 right, 4 coupler in, 5 coupler out, 6 fire.
     */
    private static final List<SignalFlareCannonBlockEntity.WirelessAction> ACTIONS =
            List.of(
                    SignalFlareCannonBlockEntity.WirelessAction.AIM_UP,
                    SignalFlareCannonBlockEntity.WirelessAction.AIM_DOWN,
                    SignalFlareCannonBlockEntity.WirelessAction.AIM_LEFT,
                    SignalFlareCannonBlockEntity.WirelessAction.AIM_RIGHT,
                    SignalFlareCannonBlockEntity.WirelessAction.COUPLER_IN,
                    SignalFlareCannonBlockEntity.WirelessAction.COUPLER_OUT,
                    SignalFlareCannonBlockEntity.WirelessAction.FIRE
            );
    /**
     * Latest strength per action from the redstone link network; serverTick treats any value above
     * zero as held.
     */
    private final int[] wirelessStrengths = new int[ACTIONS.size()];
    /**
     * Set on a transition of an action's strength from 0 to positive; only the fire slot is read,
     * and it is consumed once per tick.
     */
    private final boolean[] wirelessPulses = new boolean[ACTIONS.size()];
    private final ActionReceiver[] receivers = new ActionReceiver[ACTIONS.size()];
    /**
     * Suppresses the container's change hook while loadAdditional refills slots one by one, since
     * SimpleContainer.setItem calls setChanged for each slot.
     */
    private boolean loading;
    /**
     * Set when the chunk unloads so setRemoved can tell an unload from a real removal.
     */
    private boolean unloading;
    /**
     * Two slots per action, with slots 2i and 2i+1 forming the frequency pair for action i, so 14
     * slots for the seven actions. Any edit re-registers the link receivers, marks the block
     * entity dirty and pushes the new items to clients.
     */
    private final SimpleContainer wirelessFrequencies = new SimpleContainer(ACTIONS.size() * 2) {
        @Override
        public void setChanged() {
            super.setChanged();
            if (!loading) {
                refreshReceivers();
                UniversalBearingBlockEntity.this.setChanged();
                sync();
            }
        }
    };

    public UniversalBearingBlockEntity(final BlockPos pos, final BlockState state) {
        super(TorchCannon.UNIVERSAL_BEARING_BE.get(), pos, state);
    }

    public boolean isConnected() {
        return this.connected;
    }
    public boolean isDocking() {
        return this.pendingDock;
    }

    /**
     * A block entity counts as the movable half exactly when its state is the universal bearing
     * block; any other state using this entity, such as the coupling receiver, is the fixed half.
     */
    public boolean isMovingHalf() {
        return this.getBlockState().is(TorchCannon.UNIVERSAL_BEARING.get());
    }

    /**
     * A fixed half accepts a link only while it has a neighbour redstone signal; the movable half
     * is never ready.
     */
    public boolean isReady() {
        return !this.isMovingHalf() && this.powered;
    }
    public float getAimYaw() {
        return this.aimYaw;
    }

    public float getAimPitch() {
        return this.aimPitch;
    }

    public float getShaftRoll() {
        return this.shaftRoll;
    }

    public float getTelescopeTravel() {
        return this.telescopeTravel;
    }

    public Container getWirelessFrequencyContainer() {
        return this.wirelessFrequencies;
    }

    public List<SignalFlareCannonBlockEntity.WirelessAction> getWirelessActions() {
        return ACTIONS;
    }

    /**
     * Steps the aim 2 degrees per call in the sign direction of each argument, ignoring magnitude.
     * Yaw wraps into the range -180 to 180 and pitch is clamped to ±80. Only an unlinked movable
     * half responds; while linked, the joint logic drives the aim.
     */
    public void controlAim(final int yaw, final int pitch) {
        if (!this.isMovingHalf() || this.connected) return;

        this.aimYaw = Mth.wrapDegrees(this.aimYaw + Integer.signum(yaw) * 2.0F);
        this.aimPitch = Mth.clamp(this.aimPitch + Integer.signum(pitch) * 2.0F, -80.0F, 80.0F);
        this.sync();
    }

    /**
     * Moves the telescope one 1/16 step per call, out for positive and in for negative, clamped to
     * 0..0.625. It syncs only if the value actually changed, so holding the input at a limit sends
     * no updates.
     */
    public void adjustTelescope(final int direction) {
        if (!this.isMovingHalf() || this.connected || direction == 0) return;

        final float before = this.telescopeTravel;
        this.telescopeTravel = Mth.clamp(
                this.telescopeTravel + Integer.signum(direction) * 0.0625F,
                0.0F, MAX_TELESCOPE_TRAVEL
        );
        if (before != this.telescopeTravel) this.sync();
    }
    /**
     * Lets other code trigger the fire action directly; it does nothing on clients or on the fixed
     * half.
     */
    public void controlPulse() {
        if (this.isMovingHalf() && this.level instanceof ServerLevel server) {
            this.onMalePulse(server);
        }
    }

    /**
     * Runs every server tick for both halves. The order is: wireless inputs for the movable half,
     * then redstone edges, then the update of the stored powered flag, and only then the joint
     * work for a linked owner.
     */
    public static void serverTick(final Level level, final BlockPos pos, final BlockState state, final UniversalBearingBlockEntity bearing) {
        if (!(level instanceof final ServerLevel server)) return;
        if (bearing.isMovingHalf()) {
            // Right (index 3) wins over left (2), and up (0) over down (1), when both are held;
            // each held tick moves the aim by 2 degrees through controlAim.
            final int yaw = bearing.wirelessStrengths[3] > 0 ? 1 : bearing.wirelessStrengths[2] > 0 ? -1 : 0;
            final int pitch = bearing.wirelessStrengths[0] > 0 ? 1 : bearing.wirelessStrengths[1] > 0 ? -1 : 0;
            if (yaw != 0 || pitch != 0) bearing.controlAim(yaw, pitch);

            // Coupler out (5) extends and coupler in (4) retracts, one 1/16 step per tick while
            // held.
            final int telescope = bearing.wirelessStrengths[5] > 0 ? 1 : bearing.wirelessStrengths[4] > 0 ? -1 : 0;
            if (telescope != 0) bearing.adjustTelescope(telescope);

            // Clearing the flag before acting makes one wireless rising edge fire exactly once,
            // even though the strength stays high.
            if (bearing.wirelessPulses[6]) {
                bearing.wirelessPulses[6] = false;
                bearing.onMalePulse(server);
            }
        }

        // The movable half fires on a rising edge of its own signal. The fixed half, on a falling
        // edge, drops its link or cancels a pending dock. Because powered is updated only
        // afterwards, these checks see the previous tick's value.
        final boolean signal = level.hasNeighborSignal(pos);
        if (bearing.isMovingHalf()) {
            if (signal && !bearing.powered) bearing.onMalePulse(server);
        } else if (!signal && bearing.powered) {
            if (bearing.connected) bearing.disconnectPair(server);
            else if (bearing.pendingDock) {
                bearing.pendingDock = false;
                bearing.sync();
            }
        }
        if (signal != bearing.powered) {
            bearing.powered = signal;
            bearing.sync();
        }
        // While docking, the owner keeps reeling in; once docked, it follows the receiver's
        // orientation.
        if (bearing.connected && bearing.jointOwner && bearing.retractingDock) {
            bearing.retractDockedFemale(server);
        }
        else if (bearing.connected && bearing.jointOwner) {
            // A missing or invalid joint, as after a reload where handles start null, sends the
            // owner back into docking, which rebuilds the constraint. nextRecovery limits this to
            // once per 20 ticks, and the return skips following for that tick.
            if (bearing.jointA == null || !bearing.jointA.isValid()) {
                if (server.getGameTime() >= bearing.nextRecovery) {
                    bearing.nextRecovery = server.getGameTime() + 20L;
                    bearing.retractingDock = true;
                    bearing.sync();
                    return;
                }
            }

            bearing.followDockedReceiver(server);
        }
    }

    /**
     * A pulse toggles the link: a linked movable half unlinks, and an unlinked one takes the
     * nearest eligible receiver and links only if the aimed tip already touches it.
     */
    private void onMalePulse(final ServerLevel server) {
        if (this.connected) {
            this.disconnectPair(server);
            return;
        }
        final UniversalBearingBlockEntity other = this.findPartner(server);
        if (other != null && other.isReady() && this.readyToSnap(server, other)) this.connectPair(server, other);
    }
    /**
     * Compares the telescope tip, taken to world space through the movable body's pose when there
     * is one, with the receiver's face; they must be within 0.5 blocks. Both halves on the same
     * body are rejected, while both in the main level (both bodies null) pass this check.
     */
    private boolean readyToSnap(final ServerLevel server, final UniversalBearingBlockEntity other) {
        final ServerSubLevel maleBody = this.body(server);
        final ServerSubLevel femaleBody = other.body(server);
        if (femaleBody == maleBody && maleBody != null) return false;

        final Vec3 direction = this.aimDirection(server);

        final Vec3 ballLocal = ballCentre(this.worldPosition, this.getBlockState());
        final Vec3 ballWorld = maleBody == null ? ballLocal : maleBody.logicalPose().transformPosition(ballLocal);

        final Vec3 maleTip = ballWorld.add(direction.scale(MALE_FACE_DISTANCE + this.telescopeTravel));

        final Vec3 femaleFace = femaleBody == null
                ? couplingFace(other.worldPosition, other.getBlockState())
                : femaleBody.logicalPose().transformPosition(couplingFace(other.worldPosition, other.getBlockState()));

        return femaleFace.distanceTo(maleTip) <= 0.5;
    }
    /**
     * Steers a receiver on its own body toward the tip by adding velocity instead of using a
     * constraint. It links once the face is within 0.12 of the tip and the receiver faces back
     * along the aim to within about 26 degrees (dot below -0.9).
     */
    private void pullFemaleIntoDock(final ServerLevel server) {
        final UniversalBearingBlockEntity other = this.findPartner(server);
        if (other == null || !other.isReady()) return;

        final ServerSubLevel maleBody = this.body(server);
        final ServerSubLevel femaleBody = other.body(server);
        if (femaleBody == null || femaleBody == maleBody) return;

        final Vec3 direction = this.aimDirection(server);
        final Vec3 ballLocal = ballCentre(this.worldPosition, this.getBlockState());
        final Vec3 ballWorld = maleBody == null ? ballLocal : maleBody.logicalPose().transformPosition(ballLocal);
        final Vec3 maleTip = ballWorld.add(direction.scale(MALE_FACE_DISTANCE + this.telescopeTravel));

        final Vec3 femaleFace = femaleBody.logicalPose().transformPosition(
                couplingFace(other.worldPosition, other.getBlockState())
        );
        final Vec3 error = maleTip.subtract(femaleFace);

        final Vec3 femaleDirection = worldDirection(femaleBody, other.getBlockState());
        final double alignment = femaleDirection.dot(direction);

        if (error.length() < 0.12 && alignment < -0.9) {
            this.connectPair(server, other);
            return;
        }

        final PhysicsPipeline pipeline = SubLevelContainer.getContainer(server).physicsSystem().getPipeline();
        final Vector3d maleVelocity = maleBody == null
                ? new Vector3d()
                : pipeline.getLinearVelocity(maleBody, new Vector3d());
        final Vector3d femaleVelocity = pipeline.getLinearVelocity(femaleBody, new Vector3d());

        // The target velocity is 0.75 of the position error, capped at 0.65, plus the movable
        // body's own velocity so the pair keeps moving together; an error of 2 blocks gives 1.5,
        // which is capped to 0.65.
        Vector3d desired = new Vector3d(error.x, error.y, error.z).mul(0.75);
        if (desired.length() > 0.65) desired.normalize(0.65);
        desired.add(maleVelocity);

        // Only 32% of the gap between target and current velocity is applied, capped at 0.22,
        // which damps the approach instead of setting the velocity outright.
        Vector3d correction = desired.sub(femaleVelocity).mul(0.32);
        if (correction.length() > 0.22) correction.normalize(0.22);

        // The turn axis is the face direction crossed with the reversed aim, so its length grows
        // with misalignment. Subtracting 0.16 of the current spin damps the turn, and the result
        // is capped at 0.055.
        final Vec3 turnAxis = femaleDirection.cross(direction.scale(-1.0));
        final Vector3d femaleSpin = pipeline.getAngularVelocity(femaleBody, new Vector3d());
        Vector3d angular = new Vector3d(turnAxis.x, turnAxis.y, turnAxis.z)
                .mul(0.45)
                .sub(femaleSpin.mul(0.16));
        if (angular.length() > 0.055) angular.normalize(0.055);

        pipeline.addLinearAndAngularVelocity(femaleBody, correction, angular);
        pipeline.wakeUp(femaleBody);
    }
    /**
     * World distance between the two coupling faces, using each body's pose where there is one.
     */
    private double contactDistance(final ServerLevel server, final UniversalBearingBlockEntity other) {
        final ServerSubLevel a = this.body(server);
        final ServerSubLevel b = other.body(server);

        final Vec3 aFace = a == null ? couplingFace(this.worldPosition, this.getBlockState())
                : a.logicalPose().transformPosition(couplingFace(this.worldPosition, this.getBlockState()));
        final Vec3 bFace = b == null ? couplingFace(other.worldPosition, other.getBlockState())
                : b.logicalPose().transformPosition(couplingFace(other.worldPosition, other.getBlockState()));
        return aFace.distanceTo(bFace);
    }
    /**
     * Dot product of the two physical facings in world space; -1 means the faces point straight at
     * each other.
     */
    private double facingAlignment(final ServerLevel server, final UniversalBearingBlockEntity other) {
        final ServerSubLevel a = this.body(server);
        final ServerSubLevel b = other.body(server);

        final Vec3 ad = a == null ? localDirection(this.getBlockState()) : worldDirection(a, this.getBlockState());
        final Vec3 bd = b == null ? localDirection(other.getBlockState()) : worldDirection(b, other.getBlockState());
        return ad.dot(bd);
    }

    /**
     * Accepts a receiver only when the face-to-face gap is within the telescope extension plus 0.1
     * and lies within about 23 degrees of the aim (dot above 0.92). Faces closer than 0.1 count as
     * reachable in any direction.
     */
    private boolean canReach(final ServerLevel server, final UniversalBearingBlockEntity other) {
        final double required = this.contactDistance(server, other);
        if (required > this.telescopeTravel + 0.1) return false;

        final ServerSubLevel ownBody = this.body(server);
        final ServerSubLevel otherBody = other.body(server);
        final Vec3 origin = ownBody == null ? couplingFace(this.worldPosition, this.getBlockState())
                : ownBody.logicalPose().transformPosition(couplingFace(this.worldPosition, this.getBlockState()));
        final Vec3 target = otherBody == null ? couplingFace(other.worldPosition, other.getBlockState())
                : otherBody.logicalPose().transformPosition(couplingFace(other.worldPosition, other.getBlockState()));

        final Vec3 toTarget = target.subtract(origin);
        if (toTarget.lengthSqr() < 0.01) return true;
        final Vec3 direction = this.aimDirection(server);
        return direction.dot(toTarget.normalize()) > 0.92;
    }

    /**
     * The local forward (-Z) is turned by aimRotation and then carried through the body's pose.
     * Subtracting the transformed origin leaves only the rotation, since transformPosition also
     * applies the translation.
     */
    private Vec3 aimDirection(final ServerLevel server) {
        final Vector3d local = this.aimRotation().transform(new Vector3d(0.0, 0.0, -1.0)).normalize();
        final Vec3 localDirection = new Vec3(local.x, local.y, local.z);
        final ServerSubLevel ownBody = this.body(server);
        if (ownBody == null) return localDirection;

        final Vec3 zero = ownBody.logicalPose().transformPosition(Vec3.ZERO);
        return ownBody.logicalPose().transformPosition(localDirection).subtract(zero).normalize();
    }

    /**
     * Same as aimDirection, but for the shaft's up (+Y), which the roll checks compare against the
     * receiver's up.
     */
    private Vec3 aimUp(final ServerLevel server) {
        final Vector3d local = this.aimRotation().transform(new Vector3d(0.0, 1.0, 0.0)).normalize();
        final Vec3 localUp = new Vec3(local.x, local.y, local.z);
        final ServerSubLevel ownBody = this.body(server);
        if (ownBody == null) return localUp;

        final Vec3 zero = ownBody.logicalPose().transformPosition(Vec3.ZERO);
        return ownBody.logicalPose().transformPosition(localUp).subtract(zero).normalize();
    }

    /**
     * Composes the placement with yaw about Y (negated, so a positive yaw turns forward toward
     * local +X), then pitch about X, then roll about Z. With all angles zero, forward equals the
     * block's physical facing.
     */
    private Quaterniond aimRotation() {
        return placementRotation(this.getBlockState()).mul(new Quaterniond()
                .rotateY(Math.toRadians(-this.aimYaw))
                .rotateX(Math.toRadians(this.aimPitch))
                .rotateZ(Math.toRadians(this.shaftRoll)));
    }

    /**
     * Guards: the halves are on different bodies (two main-level halves pass), neither is linked,
     * there is one of each kind, and the fixed half is ready. The movable half becomes the owner
     * and enters docking, and each side stores its partner as body id plus position.
     */
    private boolean connectPair(final ServerLevel server, final UniversalBearingBlockEntity other) {
        final ServerSubLevel ownBody = this.body(server);
        final ServerSubLevel otherBody = other.body(server);
        if ((ownBody == otherBody && ownBody != null) || this.connected || other.connected) return false;
        if (this.isMovingHalf() == other.isMovingHalf()) return false;
        if (!(this.isMovingHalf() ? other : this).isReady()) return false;
        final boolean owner = this.isMovingHalf();

        this.connected = true;
        this.partnerBody = otherBody == null ? null : otherBody.getUniqueId();
        this.partnerPos = other.worldPosition.immutable();
        this.jointOwner = owner;
        this.pendingDock = false;

        other.connected = true;
        other.partnerBody = ownBody == null ? null : ownBody.getUniqueId();
        other.partnerPos = this.worldPosition.immutable();
        other.jointOwner = !owner;
        other.pendingDock = false;
        final UniversalBearingBlockEntity master = this.isMovingHalf() ? this : other;
        master.retractingDock = true;

        this.sync();
        other.sync();
        return true;
    }
    /**
     * One docking step, run each tick by the owner; it does nothing unless the halves sit on two
     * distinct bodies. It turns the aim at most 2 degrees toward the receiver's reversed facing,
     * corrects roll, replaces the fixed constraint and retracts the telescope.
     */
    private void retractDockedFemale(final ServerLevel server) {
        final UniversalBearingBlockEntity receiver = this.resolvePartner(server);
        if (receiver == null) return;

        final ServerSubLevel maleBody = this.body(server);
        final ServerSubLevel femaleBody = receiver.body(server);
        if (maleBody == null || femaleBody == null || maleBody == femaleBody) return;

        final Vec3 femaleDirection = worldDirection(femaleBody, receiver.getBlockState());
        this.alignMaleAimToReceiver(maleBody, femaleDirection.scale(-1.0), 2.0F);

        final Vec3 direction = this.aimDirection(server);

        final Vec3 ballLocal = ballCentre(this.worldPosition, this.getBlockState());
        final Vec3 ballWorld = maleBody.logicalPose().transformPosition(ballLocal);
        final Vec3 maleFace = ballWorld.add(direction.scale(MALE_FACE_DISTANCE + this.telescopeTravel));
        final Vec3 femaleFace = femaleBody.logicalPose().transformPosition(
                couplingFace(receiver.worldPosition, receiver.getBlockState())
        );
        final Vec3 error = maleFace.subtract(femaleFace);
        final double alignment = femaleDirection.dot(direction);

        final Vec3 targetFemaleDirection = direction.scale(-1.0);
        final Vec3 maleUp = this.aimUp(server);
        final Vec3 femaleUp = worldUp(femaleBody, receiver.getBlockState());
        // Both up vectors are projected onto the plane across the target axis before comparing
        // them, so only twist about the shaft counts. The signed angle comes from atan2 of the
        // triple product and the dot product.
        final Vec3 maleFaceUp = maleUp.subtract(targetFemaleDirection.scale(maleUp.dot(targetFemaleDirection))).normalize();
        final Vec3 femaleFaceUp =
                femaleUp.subtract(targetFemaleDirection.scale(femaleUp.dot(targetFemaleDirection))).normalize();
        final double rollAlignment = femaleFaceUp.dot(maleFaceUp);
        final double rollError = Math.atan2(
                direction.dot(maleFaceUp.cross(femaleFaceUp)),
                rollAlignment
        );
        // Roll is corrected gradually at 18% of the error per tick, capped at 3 degrees; an error
        // of 10 degrees gives a step of -1.8 degrees.
        if (Math.abs(rollError) > 0.002) {
            final float rollStep = (float) Mth.clamp(-Math.toDegrees(rollError) * 0.18, -3.0, 3.0);
            this.shaftRoll = Mth.wrapDegrees(this.shaftRoll + rollStep);
            this.sync();
        }

        final PhysicsPipeline pipeline = SubLevelContainer.getContainer(server).physicsSystem().getPipeline();
        // The fixed constraint is removed and recreated every tick, so its male anchor follows the
        // shrinking telescope. Anchors are in each body's local block coordinates.
        if (this.jointA != null && this.jointA.isValid()) this.jointA.remove();

        final Vector3d localDirection = this.aimRotation().transform(new Vector3d(0.0, 0.0, -1.0)).normalize();
        // The male anchor is the ball centre plus (0.625 + travel) along the local forward; at
        // full extension that is 1.25 blocks out.
        final Vector3d maleAnchor = JOMLConversion.toJOML(ballLocal).fma(MALE_FACE_DISTANCE + this.telescopeTravel, localDirection);
        final Vector3d femaleAnchor = JOMLConversion.toJOML(
                couplingFace(receiver.worldPosition, receiver.getBlockState())
        );
        // Target relative orientation: the shaft frame turned half a turn about Y so the faces
        // oppose, followed by the inverse of the receiver's placement.
        final Quaterniond relativeOrientation = this.aimRotation()
                .mul(new Quaterniond().rotateY(Math.PI))
                .mul(placementRotation(receiver.getBlockState()).invert());

        this.jointA = pipeline.addConstraint(
                maleBody,
                femaleBody,
                new FixedConstraintConfiguration(maleAnchor, femaleAnchor, relativeOrientation)
        );
        if (this.jointA != null) this.jointA.setContactsEnabled(false);
        pipeline.wakeUp(maleBody);
        pipeline.wakeUp(femaleBody);

        // Retracts 0.01 per tick, so a full 0.625 extension takes 63 ticks to pull in.
        if (this.telescopeTravel > 0.0F) {
            this.telescopeTravel = Math.max(0.0F, this.telescopeTravel - 0.01F);
            this.sync();
        }

        // Docking finishes only with the telescope fully in, the faces within 0.08, facings
        // opposed to within about 8 degrees (dot below -0.99), roll matched to within about 8
        // degrees, and a joint actually created; otherwise it retries next tick.
        if (this.telescopeTravel <= 0.0F
                && error.length() < 0.08
                && alignment < -0.99
                && rollAlignment > 0.99
                && this.createJoint(server, receiver)) {
            this.retractingDock = false;
            this.sync();
            receiver.sync();
        }
    }
    /**
     * Converts a world target into yaw and pitch. The inverse body rotation gives a body-local
     * direction and the inverse placement gives the shaft's unrotated frame; then pitch = asin(y)
     * and yaw = atan2(x, -z), so (1,0,0) gives yaw 90 and pitch 0. Each angle moves by at most
     * maxStep, and pitch stays within ±80.
     */
    private void alignMaleAimToReceiver(
            final ServerSubLevel maleBody,
            final Vec3 targetWorld,
            final float maxStep
    ) {
        final Vec3 bodyDirection = maleBody.logicalPose()
                .transformNormalInverse(targetWorld)
                .normalize();
        final Vector3d manualDirection = placementRotation(this.getBlockState()).invert()
                .transform(new Vector3d(bodyDirection.x, bodyDirection.y, bodyDirection.z))
                .normalize();

        final float targetPitch = (float) Math.toDegrees(Math.asin(Mth.clamp(manualDirection.y, -1.0, 1.0)));
        final float targetYaw = (float) Math.toDegrees(Math.atan2(manualDirection.x, -manualDirection.z));
        final float yawError = Mth.wrapDegrees(targetYaw - this.aimYaw);
        final float pitchError = targetPitch - this.aimPitch;

        final float oldYaw = this.aimYaw;
        final float oldPitch = this.aimPitch;
        this.aimYaw = Mth.wrapDegrees(this.aimYaw + Mth.clamp(yawError, -maxStep, maxStep));
        this.aimPitch = Mth.clamp(this.aimPitch + Mth.clamp(pitchError, -maxStep, maxStep), -80.0F, 80.0F);
        if (oldYaw != this.aimYaw || oldPitch != this.aimPitch) this.sync();
    }
    /**
     * After docking, it keeps the aim opposite the receiver's facing and the roll matched. A step
     * limit of 180 degrees and an unclamped roll correction let both values catch up within one
     * tick.
     */
    private void followDockedReceiver(final ServerLevel server) {
        final UniversalBearingBlockEntity receiver = this.resolvePartner(server);
        if (receiver == null) return;

        final ServerSubLevel maleBody = this.body(server);
        final ServerSubLevel femaleBody = receiver.body(server);
        if (maleBody == null || femaleBody == null || maleBody == femaleBody) return;

        final Vec3 femaleDirection = worldDirection(femaleBody, receiver.getBlockState());
        this.alignMaleAimToReceiver(maleBody, femaleDirection.scale(-1.0), 180.0F);
        final Vec3 direction = this.aimDirection(server);
        final Vec3 targetFemaleDirection = direction.scale(-1.0);
        final Vec3 maleUp = this.aimUp(server);
        final Vec3 femaleUp = worldUp(femaleBody, receiver.getBlockState());
        final Vec3 maleFaceUp = maleUp.subtract(targetFemaleDirection.scale(maleUp.dot(targetFemaleDirection))).normalize();
        final Vec3 femaleFaceUp =
                femaleUp.subtract(targetFemaleDirection.scale(femaleUp.dot(targetFemaleDirection))).normalize();
        final double rollError = Math.atan2(
                direction.dot(maleFaceUp.cross(femaleFaceUp)),
                maleFaceUp.dot(femaleFaceUp)
        );
        if (Math.abs(rollError) > 0.001) {
            this.shaftRoll = Mth.wrapDegrees(this.shaftRoll + (float) -Math.toDegrees(rollError));
            this.sync();
        }
    }
    /**
     * Joint handles live on the owner, so whichever side calls, the owner's handles are removed.
     * Both sides then reset their link state, and a partner that no longer resolves is simply
     * skipped.
     */
    private void disconnectPair(final ServerLevel server) {
        final UniversalBearingBlockEntity other = this.resolvePartner(server);
        if (this.jointOwner) this.removeJoint();
        else if (other != null) other.removeJoint();

        this.clearLink();
        if (other != null) {
            other.clearLink();
            other.sync();
        }
        this.sync();
    }

    /**
     * Rebuilds the joint only when the partner resolves and still considers itself linked.
     */
    private boolean restoreJoint(final ServerLevel server) {
        final UniversalBearingBlockEntity other = this.resolvePartner(server);
        if (other == null || !other.connected) return false;

        return this.createJoint(server, other);
    }
    /**
     * Adds a generic constraint over the three linear axes between the movable ball centre and a
     * point 1.625 blocks out along the receiver's facing. That point is 0.625 past the receiver's
     * face, where the ball lies when the retracted tip touches the face. The docking constraint is
     * removed first and nextRecovery is pushed 20 ticks ahead.
     */
    private boolean createJoint(final ServerLevel server, final UniversalBearingBlockEntity other) {
        final ServerSubLevel aBody = this.body(server);
        final ServerSubLevel bBody = other.body(server);
        if (aBody == null || bBody == null || aBody == bBody) return false;
        final UniversalBearingBlockEntity moving = this.isMovingHalf() ? this : other;
        final UniversalBearingBlockEntity receiver = this.isMovingHalf() ? other : this;

        final ServerSubLevel movingBody = moving.body(server);
        final ServerSubLevel receiverBody = receiver.body(server);
        if (movingBody == null || receiverBody == null || movingBody == receiverBody) return false;

        final Vec3 movingBall = ballCentre(moving.worldPosition, moving.getBlockState());
        final Vec3 receiverAnchor = receiverBallCounterpart(receiver.worldPosition, receiver.getBlockState());
        final ServerSubLevelContainer container = SubLevelContainer.getContainer(server);
        final PhysicsPipeline pipeline = container.physicsSystem().getPipeline();

        final EnumSet<ConstraintJointAxis> linearAxes = EnumSet.of(
                ConstraintJointAxis.LINEAR_X, ConstraintJointAxis.LINEAR_Y, ConstraintJointAxis.LINEAR_Z
        );
        this.removeJoint();
        this.jointA = pipeline.addConstraint(
                movingBody,
                receiverBody,
                new GenericConstraintConfiguration(
                        JOMLConversion.toJOML(movingBall),
                        JOMLConversion.toJOML(receiverAnchor),
                        new Quaterniond(),
                        new Quaterniond(),
                        linearAxes
                )
        );
        if (this.jointA != null) this.jointA.setContactsEnabled(false);
        this.jointB = null;
        this.nextRecovery = server.getGameTime() + 20L;
        return this.jointA != null;
    }

    /**
     * For a bearing on a body, each other overlapping sub-level is searched by mapping this face
     * into that sub-level's block space and scanning 21x13x21 positions around it. Then 21x21x21
     * main-level positions are scanned. The closest unlinked, ready bearing of the opposite kind
     * whose face is within 8.5 blocks wins.
     */
    private UniversalBearingBlockEntity findPartner(final ServerLevel server) {
        final ServerSubLevel ownBody = this.body(server);
        if (ownBody == null) return this.findStaticPartner(server);
        final Vec3 ownLocal = couplingFace(this.worldPosition, this.getBlockState());
        final Vec3 ownWorld = ownBody.logicalPose().transformPosition(ownLocal);

        final BoundingBox3d bounds = new BoundingBox3d(new AABB(ownWorld, ownWorld).inflate(SEARCH_RADIUS));
        UniversalBearingBlockEntity best = null;
        double bestDistance = Double.MAX_VALUE;

        for (final SubLevel candidate : Sable.HELPER.getAllIntersecting(server, bounds)) {
            if (!(candidate instanceof final ServerSubLevel otherBody) || otherBody == ownBody) continue;
            final Vec3 guess = otherBody.logicalPose().transformPositionInverse(ownWorld);
            final BlockPos centre = BlockPos.containing(guess);

            for (final BlockPos p : BlockPos.betweenClosed(
                    centre.offset(-10, -6, -10), centre.offset(10, 6, 10)
            )) {
                if (!(otherBody.getLevel().getBlockEntity(p) instanceof final UniversalBearingBlockEntity other)
                        || other.connected || other.isMovingHalf() == this.isMovingHalf() || !other.isReady()) continue;

                final Vec3 otherWorld =
                        otherBody.logicalPose().transformPosition(couplingFace(other.worldPosition, other.getBlockState()));
                final double distance = ownWorld.distanceTo(otherWorld);
                if (distance > MAX_BALL_DISTANCE || distance >= bestDistance) continue;
                best = other;
                bestDistance = distance;
            }
        }
        final BlockPos worldCentre = BlockPos.containing(ownWorld);

        for (final BlockPos p : BlockPos.betweenClosed(
                worldCentre.offset(-10, -10, -10), worldCentre.offset(10, 10, 10)
        )) {
            if (!(server.getBlockEntity(p) instanceof final UniversalBearingBlockEntity other)) continue;
            // Only bearings not contained in any sub-level are taken here; sub-level bearings are
            // measured in the loop above through their pose.
            if (other.connected || other.isMovingHalf() == this.isMovingHalf() || !other.isReady() || bodyOf(other) != null) continue;

            final double distance = ownWorld.distanceTo(couplingFace(other.worldPosition, other.getBlockState()));
            if (distance <= MAX_BALL_DISTANCE && distance < bestDistance) {
                best = other;
                bestDistance = distance;
            }
        }

        return best;
    }

    /**
     * Counterpart of findPartner for a bearing in the main level: a main-level scan around its own
     * position, then each overlapping sub-level with this face mapped into that sub-level's
     * coordinates, 21 blocks per side each time.
     */
    private UniversalBearingBlockEntity findStaticPartner(final ServerLevel server) {
        UniversalBearingBlockEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        final Vec3 ownFace = couplingFace(this.worldPosition, this.getBlockState());

        for (final BlockPos p : BlockPos.betweenClosed(
                this.worldPosition.offset(-10, -10, -10), this.worldPosition.offset(10, 10, 10)
        )) {
            if (p.equals(this.worldPosition)
                    || !(server.getBlockEntity(p) instanceof final UniversalBearingBlockEntity other)
                    || other.connected || bodyOf(other) != null || other.isMovingHalf() == this.isMovingHalf() || !other.isReady())
                continue;
            final double distance = ownFace.distanceTo(couplingFace(other.worldPosition, other.getBlockState()));
            if (distance <= MAX_BALL_DISTANCE && distance < bestDistance) {
                best = other;
                bestDistance = distance;
            }
        }
        final BoundingBox3d bounds = new BoundingBox3d(
                new AABB(ownFace, ownFace).inflate(SEARCH_RADIUS)
        );
        for (final SubLevel candidate : Sable.HELPER.getAllIntersecting(server, bounds)) {
            if (!(candidate instanceof final ServerSubLevel otherBody)) continue;
            final BlockPos centre = BlockPos.containing(otherBody.logicalPose().transformPositionInverse(ownFace));
            for (final BlockPos p : BlockPos.betweenClosed(
                    centre.offset(-10, -10, -10), centre.offset(10, 10, 10)
            )) {
                if (!(otherBody.getLevel().getBlockEntity(p) instanceof final UniversalBearingBlockEntity other)
                        || other.connected || other.isMovingHalf() == this.isMovingHalf() || !other.isReady())
                    continue;
                final Vec3 face = otherBody.logicalPose()
                        .transformPosition(couplingFace(other.worldPosition, other.getBlockState()));
                final double distance = ownFace.distanceTo(face);
                if (distance <= MAX_BALL_DISTANCE && distance < bestDistance) {
                    best = other;
                    bestDistance = distance;
                }
            }
        }

        return best;
    }

    private static ServerSubLevel bodyOf(final UniversalBearingBlockEntity bearing) {
        final SubLevel found = Sable.HELPER.getContaining(bearing);
        return found instanceof final ServerSubLevel body ? body : null;
    }

    /**
     * The receiver block's FACING points opposite its physical facing, so it is reversed here; all
     * geometry goes through this method.
     */
    private static Direction physicalDirection(final BlockState state) {
        final Direction direction = state.getValue(UniversalBearingBlock.FACING);
        return state.is(TorchCannon.UNIVERSAL_COUPLING_RECEIVER.get()) ? direction.getOpposite() : direction;
    }

    /**
     * Shortest rotation taking -Z onto the physical facing, which makes -Z the shaft's forward in
     * aimRotation.
     */
    private static Quaterniond placementRotation(final BlockState state) {
        final Direction d = physicalDirection(state);
        return new Quaterniond().rotationTo(
                new Vector3d(0.0, 0.0, -1.0),
                new Vector3d(d.getStepX(), d.getStepY(), d.getStepZ())
        );
    }

    /**
     * For example, a block at (0,0,0) with physical facing east gives (1.5, 0.5, 0.5).
     */
    private static Vec3 couplingFace(final BlockPos pos, final BlockState state) {
        final Direction direction = physicalDirection(state);
        return Vec3.atCenterOf(pos).add(
                direction.getStepX() * FEMALE_FACE_DISTANCE,
                direction.getStepY() * FEMALE_FACE_DISTANCE,
                direction.getStepZ() * FEMALE_FACE_DISTANCE
        );
    }

    private static Vec3 ballCentre(final BlockPos pos, final BlockState state) {
        return Vec3.atCenterOf(pos);
    }

    /**
     * Lies on the same line as couplingFace but 1.625 blocks from the centre; a block at (0,0,0)
     * facing up gives (0.5, 2.125, 0.5).
     */
    private static Vec3 receiverBallCounterpart(final BlockPos pos, final BlockState state) {
        final Direction direction = physicalDirection(state);
        final double offset = MALE_FACE_DISTANCE + 1.0;
        return Vec3.atCenterOf(pos).add(
                direction.getStepX() * offset,
                direction.getStepY() * offset,
                direction.getStepZ() * offset
        );
    }

    /**
     * The physical facing turned by the body's pose, with the transformed origin subtracted to
     * drop the translation.
     */
    private static Vec3 worldDirection(final ServerSubLevel body, final BlockState state) {
        final Vec3 origin = body.logicalPose().transformPosition(Vec3.ZERO);
        final Direction d = physicalDirection(state);
        return body.logicalPose().transformPosition(new Vec3(d.getStepX(), d.getStepY(), d.getStepZ()))
                .subtract(origin).normalize();
    }

    /**
     * The block's up (+Y after placement) turned by the body's pose, used to match roll between
     * the halves.
     */
    private static Vec3 worldUp(final ServerSubLevel body, final BlockState state) {
        final Vector3d local = placementRotation(state).transform(new Vector3d(0.0, 1.0, 0.0));
        final Vec3 origin = body.logicalPose().transformPosition(Vec3.ZERO);
        return body.logicalPose().transformPosition(new Vec3(local.x, local.y, local.z))
                .subtract(origin).normalize();
    }

    private static Vec3 localDirection(final BlockState state) {
        final Direction d = physicalDirection(state);
        return new Vec3(d.getStepX(), d.getStepY(), d.getStepZ());
    }

    private ServerSubLevel body(final ServerLevel server) {
        final SubLevel found = Sable.HELPER.getContaining(this);
        return found instanceof final ServerSubLevel b ? b : null;
    }

    /**
     * Looks the partner up by stored position: in the main level when no body id was stored,
     * otherwise in the level of the sub-level with that id. It returns null if any step misses.
     */
    private UniversalBearingBlockEntity resolvePartner(final ServerLevel server) {
        if (this.partnerPos == null) return null;
        if (this.partnerBody == null) return server.getBlockEntity(this.partnerPos)
                instanceof final UniversalBearingBlockEntity other ? other : null;
        final SubLevel body = SubLevelContainer.getContainer(server).getSubLevel(this.partnerBody);

        return body != null && body.getLevel().getBlockEntity(this.partnerPos)
                instanceof final UniversalBearingBlockEntity other ? other : null;
    }

    /**
     * Orders two endpoints by body id, breaking ties with the packed block position.
     */
    private static int compareEndpoint(final UUID a, final BlockPos ap, final UUID b, final BlockPos bp) {
        final int c = a.compareTo(b);

        return c != 0 ? c : Long.compare(ap.asLong(), bp.asLong());
    }

    private void removeJoint() {
        if (this.jointA != null && this.jointA.isValid()) this.jointA.remove();
        if (this.jointB != null && this.jointB.isValid()) this.jointB.remove();
        this.jointA = null;
        this.jointB = null;
    }

    /**
     * Also drops any joint and resets roll; callers sync afterwards.
     */
    private void clearLink() {
        this.removeJoint();
        this.connected = false;
        this.jointOwner = false;
        this.pendingDock = false;
        this.retractingDock = false;
        this.shaftRoll = 0.0F;
        this.partnerBody = null;
        this.partnerPos = null;
        this.setChanged();
    }

    /**
     * setChanged marks the data for saving, and sendBlockUpdated with full flags makes the server
     * send this block entity's update packet to clients watching it.
     */
    private void sync() {
        this.setChanged();
        if (this.level != null) this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        this.refreshReceivers();
    }

    @Override
    public void onChunkUnloaded() {
        this.unloading = true;
        super.onChunkUnloaded();
    }

    @Override
    public void setRemoved() {
        this.unloadReceivers();
        // A removed bearing unlinks its partner as well, so no half-link is left behind. An
        // unloading bearing only drops its joint handles and keeps its saved link.
        if (this.level instanceof final ServerLevel server && this.connected && !this.unloading) this.disconnectPair(server);
        else this.removeJoint();
        super.setRemoved();
    }

    /**
     * Unregisters each existing receiver on the server, then empties the array on either side.
     */
    private void unloadReceivers() {
        if (this.level != null && !this.level.isClientSide) {
            for (final ActionReceiver receiver : this.receivers) {
                if (receiver != null) {
                    Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(this.level, receiver);
                }
            }
        }
        Arrays.fill(this.receivers, null);
    }

    /**
     * Rebuilds all seven receivers from the current slots and clears held strengths; this runs
     * only for the movable half on the server. A receiver whose two slots are both empty is kept
     * in the array but not registered.
     */
    private void refreshReceivers() {
        if (this.level == null || this.level.isClientSide || !this.isMovingHalf()) return;
        this.unloadReceivers();
        Arrays.fill(this.wirelessStrengths, 0);

        for (int i = 0; i < ACTIONS.size(); i++) {
            final ItemStack first = this.wirelessFrequencies.getItem(i * 2);
            final ItemStack second = this.wirelessFrequencies.getItem(i * 2 + 1);
            final ActionReceiver receiver = new ActionReceiver(i, first, second);
            this.receivers[i] = receiver;

            if (!first.isEmpty() || !second.isEmpty()) {
                Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(this.level, receiver);
            }
        }
    }

    /**
     * Listener for one action: it exposes the action's slot pair as its network key, transmits
     * nothing, and writes the received strength into the action's index.
     */
    private final class ActionReceiver implements IRedstoneLinkable {

        private final int index;
        private final Couple<RedstoneLinkNetworkHandler.Frequency> key;

        private ActionReceiver(final int index, final ItemStack first, final ItemStack second) {
            this.index = index;
            this.key = Couple.create(RedstoneLinkNetworkHandler.Frequency.of(first),
                    RedstoneLinkNetworkHandler.Frequency.of(second));
        }

        @Override
        public int getTransmittedStrength() {
            return 0;
        }

        @Override
        public void setReceivedStrength(final int strength) {
            // A rise from 0 records a pulse before the new strength is stored, so repeated
            // positive updates do not trigger it again.
            if (strength > 0 && UniversalBearingBlockEntity.this.wirelessStrengths[this.index] == 0) {
                UniversalBearingBlockEntity.this.wirelessPulses[this.index] = true;
            }
            UniversalBearingBlockEntity.this.wirelessStrengths[this.index] = strength;
        }

        @Override
        public boolean isListening() {
            return true;
        }

        /**
         * Reports itself dead once the block entity is removed or has no level.
         */
        @Override
        public boolean isAlive() {
            return !UniversalBearingBlockEntity.this.isRemoved() && UniversalBearingBlockEntity.this.level != null;
        }

        @Override
        public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() {
            return this.key;
        }

        @Override
        public BlockPos getLocation() {
            return UniversalBearingBlockEntity.this.worldPosition;
        }
    }

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("Powered", this.powered);
        tag.putBoolean("Connected", this.connected);
        tag.putBoolean("JointOwner", this.jointOwner);
        tag.putBoolean("PendingDock", this.pendingDock);
        tag.putBoolean("RetractingDock", this.retractingDock);
        tag.putFloat("AimYaw", this.aimYaw);
        tag.putFloat("AimPitch", this.aimPitch);
        tag.putFloat("ShaftRoll", this.shaftRoll);
        tag.putFloat("TelescopeTravel", this.telescopeTravel);
        if (this.partnerBody != null) tag.putUUID("PartnerBody", this.partnerBody);
        if (this.partnerPos != null) tag.putLong("PartnerPos", this.partnerPos.asLong());
        final CompoundTag wireless = new CompoundTag();
        for (int i = 0; i < this.wirelessFrequencies.getContainerSize(); i++) {
            wireless.put("Slot" + i, this.wirelessFrequencies.getItem(i).saveOptional(registries));
        }
        tag.put("WirelessFrequencies", wireless);
    }

    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.powered = tag.getBoolean("Powered");
        this.connected = tag.getBoolean("Connected");
        this.jointOwner = tag.getBoolean("JointOwner");
        this.pendingDock = tag.getBoolean("PendingDock");
        this.retractingDock = tag.getBoolean("RetractingDock");
        this.aimYaw = tag.getFloat("AimYaw");
        this.aimPitch = tag.getFloat("AimPitch");
        this.shaftRoll = tag.getFloat("ShaftRoll");
        this.telescopeTravel = Mth.clamp(
                tag.getFloat("TelescopeTravel"),
                0.0F, MAX_TELESCOPE_TRAVEL
        );
        this.partnerBody = tag.hasUUID("PartnerBody") ? tag.getUUID("PartnerBody") : null;
        this.partnerPos = tag.contains("PartnerPos")
                ? BlockPos.of(tag.getLong("PartnerPos"))
                : null;
        // Constraint handles are not stored, so they start null; for a linked owner this triggers
        // the recovery path in serverTick, which re-docks and rebuilds the joint.
        this.jointA = null;
        this.jointB = null;
        // Slots are refilled with loading set, so each setItem neither re-registers receivers nor
        // syncs partway through the load.
        this.loading = true;
        final CompoundTag wireless = tag.getCompound("WirelessFrequencies");
        for (int i = 0; i < this.wirelessFrequencies.getContainerSize(); i++) {
            this.wirelessFrequencies.setItem(
                    i,
                    ItemStack.parseOptional(registries, wireless.getCompound("Slot" + i))
            );
        }
        this.loading = false;
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        final CompoundTag tag = super.getUpdateTag(registries);
        this.saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void onDataPacket(
            final Connection connection,
            final ClientboundBlockEntityDataPacket packet,
            final HolderLookup.Provider registries
    ) {
        // The client applies the same load path used for saved data.
        final CompoundTag tag = packet.getTag();
        if (tag != null) this.loadAdditional(tag, registries);
    }
}
