// Stand-in for Simulated (a rope mod this mod builds on, not served here): only the members this mod calls.
package dev.simulated_team.simulated.content.blocks.rope.strand.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import dev.ryanhcode.sable.api.physics.object.rope.RopeHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.joml.Vector3d;

/**
 * A rope in a server level: its points in world space from START to END, how far its first segment
 * is paid out (0..1 of a block), and where each end is fastened. No physics moves the points.
 */
public class ServerRopeStrand {
    private final UUID uuid = UUID.randomUUID();
    private final ServerLevelRopeManager manager;
    private final List<Vector3d> points = new ArrayList<>();
    private final Map<RopeHandle.AttachmentPoint, Attachment> attachments = new EnumMap<>(RopeHandle.AttachmentPoint.class);
    private double extension = 1.0;

    /** An end fastened at a position of a sub-level's plot, or of the world when the sub-level is null. */
    public record Attachment(Vector3d position, ServerSubLevel subLevel) {
    }

    ServerRopeStrand(ServerLevelRopeManager manager, List<Vector3d> points) {
        this.manager = manager;
        this.points.addAll(points);
    }

    public UUID getUUID() {
        return uuid;
    }

    public List<Vector3d> getPoints() {
        return Collections.unmodifiableList(points);
    }

    /** Pays out one point at the START end, where the first segment begins. */
    public void addPoint(Vector3d point) {
        points.addFirst(new Vector3d(point));
    }

    public void removeFirstPoint() {
        if (!points.isEmpty()) points.removeFirst();
    }

    public double getExtension() {
        return extension;
    }

    public void updateFirstSegmentExtension(double extension) {
        this.extension = extension;
    }

    public void setAttachment(RopeHandle.AttachmentPoint point, Vector3d position, ServerSubLevel subLevel) {
        attachments.put(point, new Attachment(new Vector3d(position), subLevel));
    }

    public Attachment getAttachment(RopeHandle.AttachmentPoint point) {
        return attachments.get(point);
    }

    /** Tells the level the rope changed: its points go out to the client. */
    public void wakeUp() {
        manager.sync(this);
    }

    /** Fastens an end to a block: to the block's attachment point, in its sub-level when it names one. */
    public void addAttachment(net.minecraft.server.level.ServerLevel level, RopeAttachmentPoint point, RopeAttachment attachment) {
        ServerSubLevel subLevel = attachment.subLevelId() == null ? null
                : dev.ryanhcode.sable.api.sublevel.SubLevelContainer.getContainer(level).getSubLevel(attachment.subLevelId());
        net.minecraft.world.phys.Vec3 at = level.getBlockEntity(attachment.blockPos()) instanceof dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBlockEntity holder
                ? holder.getAttachmentPoint(attachment.blockPos(), level.getBlockState(attachment.blockPos()))
                : net.minecraft.world.phys.Vec3.atCenterOf(attachment.blockPos());
        setAttachment(point == RopeAttachmentPoint.START ? RopeHandle.AttachmentPoint.START : RopeHandle.AttachmentPoint.END,
                new Vector3d(at.x, at.y, at.z), subLevel);
    }
}
