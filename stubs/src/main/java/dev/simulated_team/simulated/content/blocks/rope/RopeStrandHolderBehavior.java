// Stand-in for Simulated (a rope mod this mod builds on, not served here): only the members this mod calls.
package dev.simulated_team.simulated.content.blocks.rope;

import java.util.UUID;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.object.rope.RopeHandle;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * A block entity's hold on one rope end: the strand it is attached to, and whether it owns it (the
 * owner holds the START end, where rope is paid out or wound in). The strand itself lives in the
 * level's rope manager; a holder whose strand was destroyed elsewhere stays attached until it is
 * detached.
 */
public class RopeStrandHolderBehavior extends BlockEntityBehaviour {
    private final SmartBlockEntity blockEntity;
    private UUID attached;
    private boolean owns;

    public RopeStrandHolderBehavior(SmartBlockEntity blockEntity) {
        this.blockEntity = blockEntity;
    }

    public boolean isAttached() {
        return attached != null;
    }

    public boolean ownsRope() {
        return attached != null && owns;
    }

    public ServerRopeStrand getAttachedStrand() {
        if (attached == null || !(blockEntity.getLevel() instanceof ServerLevel server)) return null;
        return ServerLevelRopeManager.getOrCreate(server).getStrand(attached);
    }

    public ServerRopeStrand getOwnedStrand() {
        return owns ? getAttachedStrand() : null;
    }

    /** Where the rope meets this holder's block, in its own level's or plot's coordinates. */
    public Vec3 getAttachmentPoint() {
        return ((RopeStrandHolderBlockEntity) blockEntity).getAttachmentPoint(blockEntity.getBlockPos(), blockEntity.getBlockState());
    }

    /**
     * Strings a new rope from this holder (its owner, at START) to the other (END), in a straight
     * line with a point every block at most. Refused when either end already holds a rope.
     * What the flag selects is not seen from this mod's calls; it is kept as given.
     */
    public boolean createRope(RopeStrandHolderBehavior other, boolean flag) {
        if (other == null || other == this || isAttached() || other.isAttached()
                || !(blockEntity.getLevel() instanceof ServerLevel server) || other.blockEntity.getLevel() != server) return false;
        ServerRopeStrand strand = ServerLevelRopeManager.getOrCreate(server).createStrand(
                JOMLConversion.toJOML(Sable.HELPER.projectOutOfSubLevel(server, getAttachmentPoint())),
                JOMLConversion.toJOML(Sable.HELPER.projectOutOfSubLevel(server, other.getAttachmentPoint())));
        attach(strand, true);
        other.attach(strand, false);
        strand.wakeUp();
        return true;
    }

    private void attach(ServerRopeStrand strand, boolean owner) {
        attached = strand.getUUID();
        owns = owner;
        ServerSubLevel body = Sable.HELPER.getContaining(blockEntity.getLevel(), getAttachmentPoint()) instanceof ServerSubLevel s ? s : null;
        strand.setAttachment(owner ? RopeHandle.AttachmentPoint.START : RopeHandle.AttachmentPoint.END,
                JOMLConversion.toJOML(getAttachmentPoint()), body);
        blockEntity.sendData();
    }

    /** Re-attaches this holder's end of its rope to a sub-level that its block has just been moved onto. */
    public void followOnto(ServerSubLevel subLevel) {
        ServerRopeStrand strand = getAttachedStrand();
        if (strand == null) return;
        strand.setAttachment(owns ? RopeHandle.AttachmentPoint.START : RopeHandle.AttachmentPoint.END,
                JOMLConversion.toJOML(getAttachmentPoint()), subLevel);
        strand.wakeUp();
    }

    /** Removes the attached rope from the level and lets go of it. No rope item is dropped here. */
    public void destroyRope(Player player, Vec3 at, boolean drop) {
        ServerRopeStrand strand = getAttachedStrand();
        if (strand != null && blockEntity.getLevel() instanceof ServerLevel server) ServerLevelRopeManager.getOrCreate(server).removeStrand(strand);
        detachRope();
    }

    /** Lets go of the rope, leaving the strand itself where it is. */
    public void detachRope() {
        attached = null;
        owns = false;
        blockEntity.sendData();
    }

    @Override
    public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        if (attached != null) tag.putUUID("HasRopeAttached", attached);
        tag.putBoolean("OwnStrand", owns);
    }

    @Override
    public void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        attached = tag.hasUUID("HasRopeAttached") ? tag.getUUID("HasRopeAttached") : null;
        owns = tag.getBoolean("OwnStrand");
    }

    /** Takes over a strand as its owner (START end); the strand itself is not moved. */
    public void takeOwnedStrand(ServerRopeStrand strand) {
        attached = strand.getUUID();
        owns = true;
    }

    /** On the client: the copy of the attached rope that reached this level, if any. */
    public dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientRopeStrand getClientStrand() {
        if (attached == null || !(blockEntity.getLevel() instanceof net.minecraft.client.multiplayer.ClientLevel client)) return null;
        return dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientLevelRopeManager.getOrCreate(client).getStrand(attached);
    }
}
