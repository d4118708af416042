/*
 * Rope connector that ties itself to a fixed connector elsewhere and then lengthens the rope. A
 * caller first records an anchor and a due time. Each server tick then retries the link until it
 * succeeds. Linking attaches one rope end at the anchor in world space and the other end to this
 * block, in local coordinates of the moving sub-level that holds it. The rope is then extended to
 * 50 points. The count of points paid out and any pending anchor are saved, so a link interrupted
 * by unloading resumes afterwards.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;

import dev.ryanhcode.sable.api.physics.object.rope.RopeHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;
import dev.simulated_team.simulated.content.items.rope.RopeItem.RopeItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Rope connector carried by a moving sack.
 *
 * After a short delay it ropes itself to a fixed connector at the pending anchor,
 * attaching one end in world space and the other to the sack's moving sub-level,
 * then pays out rope points up to {@link #MAX} metres.
 */
public class EscapeRopeSackBlockEntity extends RopeConnectorBlockEntity {
    /**
     * Upper bound on paid-out rope points, in the units that payOutTo takes.
     */
    private static final int MAX = 100;
    /**
     * Rope points already paid out; kept at 1 or more so payOutTo never counts from zero.
     */
    private int paid = 1;
    private BlockPos pendingAnchor;
    /**
     * Absolute game time at which the next link attempt may run.
     */
    private long connectAt;

    public EscapeRopeSackBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.ESCAPE_ROPE_SACK_BE.get(), pos, state);
    }

    public void connectAfterClientReady(BlockPos anchor) {
        pendingAnchor = anchor.immutable();
        // Waits 12 ticks from now; without a level it stores the bare value 12, which any later
        // game time has already passed.
        connectAt = level == null ? 12 : level.getGameTime() + 12;
        setChanged();
    }

    public boolean connectNow(ServerLevel server, BlockPos anchor, ServerSubLevel movingBody) {
        RopeStrandHolderBehavior fixed = RopeItem.getRopeHolder(server, anchor);
        // Refuses if either end already has a rope, so a retry never stacks a second strand.
        if (fixed == null || movingBody == null || fixed.isAttached() || getRopeHolder().isAttached()) return false;
        if (!fixed.createRope(getRopeHolder(), false)) return false;
        ServerRopeStrand strand = fixed.getAttachedStrand();
        if (strand == null) return false;

        // The end owned by the strand creator is START, so the two sides are chosen opposite each
        // other based on which holder owns the rope.
        RopeHandle.AttachmentPoint fixedSide = fixed.ownsRope() ? RopeHandle.AttachmentPoint.START : RopeHandle.AttachmentPoint.END;
        RopeHandle.AttachmentPoint sackSide = fixed.ownsRope() ? RopeHandle.AttachmentPoint.END : RopeHandle.AttachmentPoint.START;
        Vec3 fixedWorld = fixed.getAttachmentPoint();
        Vec3 sackLocal = getAttachmentPoint(worldPosition, getBlockState());
        // World position of the sack right now, used only as the spawn point for newly added rope
        // points.
        Vec3 sackWorld = movingBody.logicalPose().transformPosition(sackLocal);

        // The fixed end has no sub-level, so its point is in world coordinates; the sack end is
        // given local coordinates plus the body that moves it.
        strand.setAttachment(fixedSide, JOMLConversion.toJOML(fixedWorld), null);
        strand.setAttachment(sackSide, JOMLConversion.toJOML(sackLocal), movingBody);
        // Starts the count from the strand's existing points, minus one, so payOutTo only adds the
        // difference.
        paid = Math.max(1, strand.getPoints().size() - 1);
        // Example: a fresh strand of 4 points gives paid 3, so paying out to 50 appends 47 points
        // at the sack.
        payOutTo(50, sackWorld);
        pendingAnchor = null;
        strand.wakeUp();
        setChanged();
        return true;
    }

    /**
     * Returns the server sub-level whose plot contains this block's chunk, or null when the block
     * is outside the sub-level bounds or not on a server.
     */
    private ServerSubLevel body() {
        if (!(level instanceof ServerLevel server)) return null;
        ServerSubLevelContainer container = SubLevelContainer.getContainer(server);
        if (container == null || !container.inBounds(worldPosition)) return null;
        LevelPlot plot = container.getPlot(new ChunkPos(worldPosition));
        return plot != null && plot.getSubLevel() instanceof ServerSubLevel serverSubLevel ? serverSubLevel : null;
    }

    private void finishConnection() {
        if (!(level instanceof ServerLevel server) || pendingAnchor == null || server.getGameTime() < connectAt) return;
        // A failed attempt, such as a missing body or an anchor still busy, is retried 10 ticks
        // later rather than every tick.
        if (!connectNow(server, pendingAnchor, body())) connectAt = server.getGameTime() + 10;
    }

    public void payOutTo(int metres, Vec3 spoolWorld) {
        ServerRopeStrand strand = getRopeHolder() == null ? null : getRopeHolder().getAttachedStrand();
        if (strand == null) return;
        // The request is clamped to 1..MAX. Points are only ever added, so asking for fewer than
        // already paid out changes nothing. For example, 500 becomes 100.
        int target = Math.max(1, Math.min(MAX, metres));
        Vector3d spoolPoint = JOMLConversion.toJOML(spoolWorld);
        while (paid < target) {
            // Each point gets its own vector copy of the spool position.
            strand.addPoint(new Vector3d(spoolPoint));
            paid++;
        }
        strand.wakeUp();
        setChanged();
    }

    @Override public void tick() {
        super.tick();
        // Linking runs only on the server side.
        if (level == null || level.isClientSide) return;
        finishConnection();
    }

    @Override protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // The pending anchor and its due time are written only while a link is outstanding.
        tag.putInt("PaidOutMetres", paid);
        if (pendingAnchor != null) {
            tag.putLong("PendingAnchor", pendingAnchor.asLong());
            tag.putLong("ConnectAt", connectAt);
        }
    }

    @Override protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // The stored count is clamped to 1..MAX on load.
        if (tag.contains("PaidOutMetres")) paid = Math.max(1, Math.min(MAX, tag.getInt("PaidOutMetres")));
        if (tag.contains("PendingAnchor")) {
            pendingAnchor = BlockPos.of(tag.getLong("PendingAnchor"));
            connectAt = tag.getLong("ConnectAt");
        }
    }
}
