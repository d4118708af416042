/*
 * Drives a stabilising leg whose horizontal and vertical extension each run from 0 to STAGE_TICKS.
 * The leg moves one step per server tick, by direct control, by held redstone-link channels, or by
 * an automatic deploy or retract sequence. That sequence starts on a rising neighbour redstone
 * edge or a toggle-channel pulse. After moving, tick updates the DEPLOYED block state, and
 * applyGroundReaction checks whether the foot pad touches ground and adds upward and small angular
 * velocity to the Sable physics body containing the block. Frequency items sit in two slots per
 * action; any edit rebuilds the link receivers whose strengths tick reads.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.StabilisingLegBlock;
import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;

import java.util.Arrays;
import java.util.List;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class StabilisingLegBlockEntity extends BlockEntity {
    /**
     * Full extension on either axis; each step is one unit, so a full run on one axis takes 20
     * ticks.
     */
    public static final int STAGE_TICKS = 20;

    /**
     * Order is load-bearing: index i matches receiver i, wirelessStrengths[i], wirelessPulses[i]
     * and frequency slots 2i and 2i+1, and tick reads indices 0 to 3 as out, in, down, up and
     * index 4 as the toggle.
     */
    private static final List<SignalFlareCannonBlockEntity.WirelessAction> ACTIONS = List.of(
            SignalFlareCannonBlockEntity.WirelessAction.STABILISER_OUT,
            SignalFlareCannonBlockEntity.WirelessAction.STABILISER_IN,
            SignalFlareCannonBlockEntity.WirelessAction.STABILISER_DOWN,
            SignalFlareCannonBlockEntity.WirelessAction.STABILISER_UP,
            SignalFlareCannonBlockEntity.WirelessAction.STABILISER_TOGGLE
    );

    private int horizontal;
    private int vertical;
    /**
     * Vertical value seen by the previous applyGroundReaction; -1 means none yet, so the first
     * call counts no downward step. It is not saved, so this also holds after a load.
     */
    private int supportPreviousVertical = -1;

    private java.util.UUID physicalFootBody;
    private dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle physicalFootJoint;
    /**
     * Direction of the automatic sequence, true meaning extend; tick only acts on it while
     * automaticActive is set.
     */
    private boolean automaticDeploying;
    private boolean automaticActive;
    /**
     * Last neighbour redstone state, kept so that only a rising edge triggers a toggle.
     */
    private boolean powered;
    private final int[] wirelessStrengths = new int[ACTIONS.size()];
    /**
     * Set when a channel goes from zero to a positive strength; tick consumes only the toggle
     * channel's entry.
     */
    private final boolean[] wirelessPulses = new boolean[ACTIONS.size()];
    private final ActionReceiver[] receivers = new ActionReceiver[ACTIONS.size()];
    /**
     * Suppresses the container's change hook while loadAdditional fills the slots, so a load does
     * not rebuild receivers or resend data.
     */
    private boolean loading;

    /**
     * Each action's two slots form the frequency pair that keys one receiver; any edit rebuilds
     * every receiver, marks this block entity dirty and pushes an update.
     */
    private final SimpleContainer wirelessFrequencies = new SimpleContainer(ACTIONS.size() * 2) {
        @Override
        public void setChanged() {
            super.setChanged();
            if (!loading) {
                refreshReceivers();
                StabilisingLegBlockEntity.this.setChanged();
                sync();
            }
        }
    };

    public StabilisingLegBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.STABILISING_LEG_BE.get(), pos, state);
    }

    /**
     * Returns horizontal divided by STAGE_TICKS, clamped to 0..1; for example 10 gives 0.5.
     */
    public float horizontalExtension(float partial) {
        return Math.max(0F, Math.min(1F, horizontal / (float) STAGE_TICKS));
    }

    public float verticalExtension(float partial) {
        return Math.max(0F, Math.min(1F, vertical / (float) STAGE_TICKS));
    }

    public net.minecraft.world.Container getWirelessFrequencyContainer() { return wirelessFrequencies; }
    public List<SignalFlareCannonBlockEntity.WirelessAction> getWirelessActions() { return ACTIONS; }

    /**
     * The message reads automaticDeploying after toggle() has chosen the direction.
     */
    public void toggle(Player player) {
        toggle();
        player.displayClientMessage(Component.literal(automaticDeploying
                ? "Stabilising leg fully deploying"
                : "Stabilising leg fully retracting"), true);
    }

    /**
     * Moves each axis at most one step in the sign of its argument and cancels any automatic
     * sequence. It resends only on a real change: an axis already at 20 given +1 stays put and
     * reports no change.
     */
    public void control(int horizontalDirection, int verticalDirection) {
        automaticActive = false;
        // The non-short-circuit | makes both axes adjust even when the first one changed.
        boolean changed = adjustHorizontal(horizontalDirection) | adjustVertical(verticalDirection);
        if (changed) {
            setChanged();
            sync();
        }
    }

    private void toggle() {
        // Deploys unless both axes are already full, in which case it retracts; horizontal 20 with
        // vertical 5 still deploys.
        automaticDeploying = horizontal != STAGE_TICKS || vertical != STAGE_TICKS;
        automaticActive = true;
        setChanged();
        sync();
    }

    private boolean adjustHorizontal(int direction) {
        int before = horizontal;
        // Integer.signum limits any input to a single step, and the clamp keeps the value in
        // 0..STAGE_TICKS.
        horizontal = Math.max(0, Math.min(STAGE_TICKS, horizontal + Integer.signum(direction)));
        return before != horizontal;
    }

    private boolean adjustVertical(int direction) {
        int before = vertical;
        vertical = Math.max(0, Math.min(STAGE_TICKS, vertical + Integer.signum(direction)));
        return before != vertical;
    }

    /**
     * Server-only, in this order: redstone edge, toggle-channel pulse, movement, DEPLOYED state,
     * ground reaction, then one save and sync if anything changed.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, StabilisingLegBlockEntity leg) {
        if (level.isClientSide) {
            return;
        }

        boolean signal = level.hasNeighborSignal(pos);
        // Only a rising edge toggles; a held signal does nothing further until it drops and
        // returns.
        if (signal && !leg.powered) {
            leg.toggle();
        }
        if (signal != leg.powered) {
            leg.powered = signal;
            leg.setChanged();
        }

        boolean manual = false;
        boolean changed = false;
        // Channels 0 to 3 are held-signal controls, and any active one puts the leg in manual mode
        // for this tick.
        for (int i = 0; i < 4; i++) {
            if (leg.wirelessStrengths[i] > 0) {
                manual = true;
            }
        }

        // The toggle channel acts on its rising-edge pulse, cleared here so each pulse fires once.
        if (leg.wirelessPulses[4]) {
            leg.wirelessPulses[4] = false;
            leg.toggle();
        }

        // Manual input overrides and cancels automatic motion; out beats in and down beats up when
        // both are held.
        if (manual) {
            leg.automaticActive = false;
            int h = leg.wirelessStrengths[0] > 0 ? 1 : leg.wirelessStrengths[1] > 0 ? -1 : 0;
            int v = leg.wirelessStrengths[2] > 0 ? 1 : leg.wirelessStrengths[3] > 0 ? -1 : 0;
            changed = leg.adjustHorizontal(h) | leg.adjustVertical(v);
        } else if (leg.automaticActive && leg.automaticDeploying) {
            if (leg.horizontal < STAGE_TICKS) {
                changed = leg.adjustHorizontal(1);
            } else if (leg.vertical < STAGE_TICKS) {
                changed = leg.adjustVertical(1);
            } else {
                leg.automaticActive = false;
            }
        } else if (leg.automaticActive) {
            if (leg.vertical > 0) {
                changed = leg.adjustVertical(-1);
            } else if (leg.horizontal > 0) {
                changed = leg.adjustHorizontal(-1);
            } else {
                leg.automaticActive = false;
            }
        }

        // DEPLOYED mirrors "both axes full", and the block is rewritten only when the property
        // differs.
        boolean deployed = leg.horizontal == STAGE_TICKS && leg.vertical == STAGE_TICKS;
        if (state.hasProperty(StabilisingLegBlock.DEPLOYED) && state.getValue(StabilisingLegBlock.DEPLOYED) != deployed) {
            level.setBlock(pos, state.setValue(StabilisingLegBlock.DEPLOYED, deployed), Block.UPDATE_ALL);
            changed = true;
        }

        // Clean up any physical foot body or joint left over from saved data.
        if (leg.physicalFootBody != null || leg.physicalFootJoint != null) {
            leg.removePhysicalFoot((ServerLevel) level);
        }
        // Runs every server tick, whether or not the leg moved.
        leg.applyGroundReaction((ServerLevel) level);

        if (changed) {
            leg.setChanged();
            leg.sync();
        }
    }

    /**
     * Acts only when the block sits inside a Sable ServerSubLevel. It places the pad in local
     * coordinates from the extension, transforms it to world space, finds ground under it, and
     * while in contact adds velocity toward a capped upward target.
     */
    private void applyGroundReaction(ServerLevel server) {
        double h = horizontalExtension(0F);
        double v = verticalExtension(0F);
        // Counts only growth since the last call: vertical 7 then 8 gives 1, while any decrease
        // gives 0.
        int verticalStep = supportPreviousVertical < 0 ? 0 : Math.max(0, vertical - supportPreviousVertical);
        this.supportPreviousVertical = vertical;

        dev.ryanhcode.sable.sublevel.SubLevel owner = dev.ryanhcode.sable.Sable.HELPER.getContaining(this);
        if (!(owner instanceof dev.ryanhcode.sable.sublevel.ServerSubLevel body)) return;

        Direction facing = getBlockState().getValue(StabilisingLegBlock.FACING);
        // The pad centre moves 0.375 + 1.5·h out along the facing and 0.25 + 1.5·v down from the
        // block centre; at full extension that is 1.875 out and 1.75 down.
        Vec3 localPad = Vec3.atCenterOf(worldPosition).add(facing.getStepX() * (0.375D + 1.5D * h), -0.25D - 1.5D * v, facing.getStepZ() * (0.375D + 1.5D * h));
        Vec3 worldPad = body.logicalPose().transformPosition(localPad);
        // The pad bottom sits 0.21875 above the block's floor, lowered by 1.5·v.
        Vec3 localPadBottom = new Vec3(localPad.x, worldPosition.getY() + 0.21875D - 1.5D * v, localPad.z);
        Vec3 worldPadBottom = body.logicalPose().transformPosition(localPadBottom);
        double padBottom = worldPadBottom.y;

        BlockPos sample = BlockPos.containing(worldPad.x, padBottom, worldPad.z);
        double groundTop = Double.NEGATIVE_INFINITY;
        // Scans seven blocks, from 3 above the sample to 3 below, skipping empty shapes. It keeps
        // the highest collision top lying within 2.25 of the pad bottom.
        for (int dy = 3; dy >= -3; dy--) {
            BlockPos groundPos = sample.offset(0, dy, 0);
            net.minecraft.world.phys.shapes.VoxelShape shape = server.getBlockState(groundPos).getCollisionShape(server, groundPos);
            if (shape.isEmpty()) continue;
            double top = groundPos.getY() + shape.max(Direction.Axis.Y);
            if (top <= padBottom + 2.25D && top >= padBottom - 2.25D && top > groundTop) {
                groundTop = top;
            }
        }
        double contactClearance = 0.10D;
        // No reaction if no ground was found (groundTop is still negative infinity) or the pad
        // bottom is more than 0.10 above it.
        if (!Double.isFinite(groundTop) || padBottom >= groundTop + contactClearance) return;

        // Depth including the clearance, capped at 1.25; ground top 64.0 and pad bottom 63.95 give
        // 0.15.
        double penetration = Math.min(1.25D, groundTop + contactClearance - padBottom);

        // While the pad is in contact with the ground, undo this tick's downward extension.
        if (verticalStep > 0) {
            this.vertical = Math.max(0, this.vertical - verticalStep);
            // Resetting the baseline stops the next call from counting the undone step again.
            this.supportPreviousVertical = this.vertical;
            setChanged();
        }

        var physicsPipeline = dev.ryanhcode.sable.api.sublevel.SubLevelContainer.getContainer(server).physicsSystem().getPipeline();
        org.joml.Vector3d velocity = physicsPipeline.getLinearVelocity(body, new org.joml.Vector3d());

        // Push toward a bounded upward velocity target rather than applying a raw force.
        double extensionSpeed = verticalStep * 1.5D;
        // verticalStep still holds this tick's original step. With step 1 and penetration 0.15 the
        // target is 1.5 + 0.14 + 0.48 = 2.12; at zero vertical velocity, lift = min(0.55,
        // 2.12·0.42 ≈ 0.89) = 0.55.
        double targetUp = Math.min(3.00D, extensionSpeed + 0.14D + penetration * 3.20D);
        double lift = Math.min(0.55D, Math.max(0.0D, (targetUp - velocity.y) * 0.42D));
        // Nothing is added once the body already rises at or above the target.
        if (lift <= 0.001D) return;

        org.joml.Vector3dc localMassCentre = body.getMassTracker().getCenterOfMass();
        Vec3 massCentre = body.logicalPose().transformPosition(new Vec3(localMassCentre.x(), localMassCentre.y(), localMassCentre.z()));
        // Small torque from lifting at the pad, damped by the current spin and clamped.
        Vec3 lever = worldPadBottom.subtract(massCentre);
        Vec3 moment = lever.cross(new Vec3(0.0D, lift, 0.0D)).scale(0.012D);
        org.joml.Vector3d spin = physicsPipeline.getAngularVelocity(body, new org.joml.Vector3d());
        // The yaw component is forced to zero, and pitch and roll are damped by 0.055 of the
        // current spin before the 0.065 length cap.
        org.joml.Vector3d angular = new org.joml.Vector3d(moment.x - spin.x * 0.055D, 0.0D, moment.z - spin.z * 0.055D);
        if (angular.length() > 0.065D) angular.normalize(0.065D);

        physicsPipeline.addLinearAndAngularVelocity(body, new org.joml.Vector3d(0.0D, lift, 0.0D), angular);
        physicsPipeline.wakeUp(body);
    }

    /**
     * Removes the joint if it is still valid and the foot sub-level if it is found by UUID, then
     * clears both fields so later calls do nothing.
     */
    private void removePhysicalFoot(ServerLevel server) {
        if (physicalFootJoint != null && physicalFootJoint.isValid()) {
            physicalFootJoint.remove();
        }
        physicalFootJoint = null;
        if (physicalFootBody != null) {
            var container = dev.ryanhcode.sable.api.sublevel.SubLevelContainer.getContainer(server);
            dev.ryanhcode.sable.sublevel.SubLevel foot = container.getSubLevel(physicalFootBody);
            if (foot != null) {
                container.removeSubLevel(foot, dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason.REMOVED);
            }
            physicalFootBody = null;
        }
    }

    /**
     * sendBlockUpdated leads clients to receive getUpdatePacket, whose tag carries the full saved
     * state.
     */
    private void sync() {
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Receivers are built here, not in loadAdditional, because refreshReceivers needs the
        // level, which is not available during the load.
        refreshReceivers();
    }

    @Override
    public void setRemoved() {
        unloadReceivers();
        if (level instanceof ServerLevel server) {
            removePhysicalFoot(server);
        }
        super.setRemoved();
    }

    /**
     * The array is cleared even on the client, where nothing was registered.
     */
    private void unloadReceivers() {
        if (level != null && !level.isClientSide) {
            for (ActionReceiver receiver : receivers) {
                if (receiver != null) Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, receiver);
            }
        }
        Arrays.fill(receivers, null);
    }

    /**
     * Server-only. It rebuilds a receiver for every action, but registers one only if at least one
     * of its two slots holds an item. Strengths reset to zero so a removed channel does not stay
     * held.
     */
    private void refreshReceivers() {
        if (level == null || level.isClientSide) return;
        unloadReceivers();
        Arrays.fill(wirelessStrengths, 0);
        for (int i = 0; i < ACTIONS.size(); i++) {
            ItemStack first = wirelessFrequencies.getItem(i * 2);
            ItemStack second = wirelessFrequencies.getItem(i * 2 + 1);
            ActionReceiver receiver = new ActionReceiver(i, first, second);
            receivers[i] = receiver;
            if (!first.isEmpty() || !second.isEmpty()) Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, receiver);
        }
    }

    /**
     * Receive-only link endpoint for one action index, keyed by the pair of frequency items
     * captured when it was built.
     */
    private final class ActionReceiver implements IRedstoneLinkable {
        private final int index;
        private final Couple<RedstoneLinkNetworkHandler.Frequency> key;

        private ActionReceiver(int index, ItemStack first, ItemStack second) {
            this.index = index;
            this.key = Couple.create(
                    RedstoneLinkNetworkHandler.Frequency.of(first),
                    RedstoneLinkNetworkHandler.Frequency.of(second)
            );
        }

        @Override public int getTransmittedStrength() { return 0; }

        @Override
        public void setReceivedStrength(int strength) {
            // A zero-to-positive transition raises the pulse; later strength changes while
            // positive do not.
            if (strength > 0 && wirelessStrengths[index] == 0) {
                wirelessPulses[index] = true;
            }
            wirelessStrengths[index] = strength;
        }

        @Override public boolean isListening() { return true; }
        /**
         * Counts as alive only while this block entity is not removed and still has a level.
         */
        @Override public boolean isAlive() { return !StabilisingLegBlockEntity.this.isRemoved() && level != null; }
        @Override public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() { return key; }
        @Override public BlockPos getLocation() { return StabilisingLegBlockEntity.this.worldPosition; }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Horizontal", horizontal);
        tag.putInt("Vertical", vertical);
        tag.putBoolean("AutomaticDeploying", automaticDeploying);
        tag.putBoolean("AutomaticActive", automaticActive);
        tag.putBoolean("Powered", powered);
        if (physicalFootBody != null) tag.putUUID("PhysicalFootBody", physicalFootBody);

        CompoundTag wireless = new CompoundTag();
        for (int i = 0; i < wirelessFrequencies.getContainerSize(); i++) {
            wireless.put("Slot" + i, wirelessFrequencies.getItem(i).saveOptional(registries));
        }
        tag.put("WirelessFrequencies", wireless);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clamped so that out-of-range saved values cannot break the 0..STAGE_TICKS range.
        horizontal = Math.max(0, Math.min(STAGE_TICKS, tag.getInt("Horizontal")));
        vertical = Math.max(0, Math.min(STAGE_TICKS, tag.getInt("Vertical")));
        automaticDeploying = tag.getBoolean("AutomaticDeploying");
        automaticActive = tag.getBoolean("AutomaticActive");
        powered = tag.getBoolean("Powered");
        physicalFootBody = tag.hasUUID("PhysicalFootBody") ? tag.getUUID("PhysicalFootBody") : null;
        physicalFootJoint = null;
        loading = true;
        CompoundTag wireless = tag.getCompound("WirelessFrequencies");
        for (int i = 0; i < wirelessFrequencies.getContainerSize(); i++) {
            wirelessFrequencies.setItem(i, ItemStack.parseOptional(registries, wireless.getCompound("Slot" + i)));
        }
        loading = false;
    }

    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { CompoundTag tag = super.getUpdateTag(registries); saveAdditional(tag, registries); return tag; }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    /**
     * The client applies the whole tag through loadAdditional; the loading flag keeps the slot
     * writes from triggering the container hook.
     */
    @Override public void onDataPacket(net.minecraft.network.Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        CompoundTag tag = packet.getTag();
        if (tag != null) loadAdditional(tag, registries);
    }
}
