/*
 * Runs on every even client game tick, and only while the bridge linking tool is in either hand.
 * It reads up to two selected rope UUIDs from the tool's custom data. It then walks all client
 * rope strands twice: first to spawn coloured dust along each strand that has a point within 40
 * blocks, then to find the one rope point nearest a 32-block look ray, within 1.5 blocks. The
 * helpers keep no state and read the current Minecraft instance. paint and marker rely on tick
 * having already checked that the level is non-null.
 */
package com.example.examplemod.client;

import com.example.examplemod.TorchCannon;

import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientRopePoint;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientRopeStrand;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.joml.Vector3f;

/** Client-only feedback for rope bridge selection.
 *
 * While the linking tool is held, nearby rope points are highlighted (selected ropes in orange,
 * others in green) and the rope point closest to the player's line of sight gets a white marker. */
public final class BridgeRopeSelectionHighlight {
    private BridgeRopeSelectionHighlight() {}

    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        // The level null check also protects paint and marker, which use minecraft.level directly.
        // The modulo test skips odd game ticks, halving how often particles spawn.
        if (minecraft.level == null || minecraft.player == null || minecraft.level.getGameTime() % 2L != 0L) return;

        // The main hand wins when it holds the tool. Otherwise the offhand is taken, and the next
        // check returns if that is not the tool either.
        ItemStack stack = minecraft.player.getMainHandItem().is(TorchCannon.BRIDGE_LINKING_TOOL.get())
            ? minecraft.player.getMainHandItem()
            : minecraft.player.getOffhandItem();
        if (!stack.is(TorchCannon.BRIDGE_LINKING_TOOL.get())) return;

        // A missing component falls back to an empty tag, so both selections stay null.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        UUID selected = tag.hasUUID("SelectedRopeA") ? tag.getUUID("SelectedRopeA") : null;
        UUID selectedEnd = tag.hasUUID("SelectedRopeB") ? tag.getUUID("SelectedRopeB") : null;
        ClientLevelRopeManager rope = ClientLevelRopeManager.getOrCreate(minecraft.level);
        Vec3 player = minecraft.player.position();

        for (ClientRopeStrand strand : rope.getAllStrands()) {
            if (!withinRange(strand, player, 40.0)) continue;
            // equals with a null argument is false, so with nothing selected every strand in range
            // is painted green.
            boolean active = strand.getUuid().equals(selected) || strand.getUuid().equals(selectedEnd);
            Vector3f colour = active ? new Vector3f(1.0F, 0.42F, 0.03F) : new Vector3f(0.05F, 1.0F, 0.12F);
            paint(strand, colour);
        }

        Vec3 eye = minecraft.player.getEyePosition();
        Vec3 look = minecraft.player.getLookAngle();
        Vec3 end = eye.add(look.scale(32.0));
        ClientRopeStrand hovered = null;
        Vec3 hoveredPoint = null;
        // Distances here are squared, so a point counts only if it is strictly under 1.5 blocks
        // from the ray; 1.2 blocks gives 1.44, which is below 2.25.
        double bestDistance = 1.5 * 1.5;
        // This pass ignores the 40-block range; only the ray length limits which points can win.
        for (ClientRopeStrand strand : rope.getAllStrands()) {
            for (ClientRopePoint point : strand.getPoints()) {
                Vector3d translated = point.position();
                Vec3 candidate = new Vec3(translated.x, translated.y, translated.z);
                double distance = distanceToSegmentSqr(candidate, eye, end);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    hovered = strand;
                    hoveredPoint = candidate;
                }
            }
        }
        if (hovered != null) {
            marker(hoveredPoint);
        }
    }

    private static void paint(ClientRopeStrand strand, Vector3f colour) {
        Minecraft minecraft = Minecraft.getInstance();
        int count = 0;
        // The post-increment test breaks once the old count is 301, so each strand gets at most
        // 302 particles.
        for (ClientRopePoint point : strand.getPoints()) {
            Vector3d translated = point.position();
            minecraft.level.addParticle(new DustParticleOptions(colour, 2.0F), translated.x, translated.y, translated.z, 0.0, 0.0, 0.0);
            // Keep local, transient feedback bounded even for very long ropes.
            if (count++ > 300) break;
        }
    }

    private static void marker(Vec3 position) {
        if (position == null) return;
        Minecraft minecraft = Minecraft.getInstance();
        DustParticleOptions white = new DustParticleOptions(new Vector3f(1.0F, 1.0F, 1.0F), 3.2F);
        minecraft.level.addParticle(white, position.x, position.y, position.z, 0.0, 0.0, 0.0);
        // Four extra particles, each offset 0.08 along x or y, form a small plus around the point.
        minecraft.level.addParticle(white, position.x + 0.08, position.y, position.z, 0.0, 0.0, 0.0);
        minecraft.level.addParticle(white, position.x - 0.08, position.y, position.z, 0.0, 0.0, 0.0);
        minecraft.level.addParticle(white, position.x, position.y + 0.08, position.z, 0.0, 0.0, 0.0);
        minecraft.level.addParticle(white, position.x, position.y - 0.08, position.z, 0.0, 0.0, 0.0);
    }

    /**
     * Compares squared distances and returns on the first point in range; a strand with no points
     * is never in range.
     */
    private static boolean withinRange(ClientRopeStrand strand, Vec3 player, double range) {
        double rangeSqr = range * range;
        for (ClientRopePoint point : strand.getPoints()) {
            Vector3d translated = point.position();
            if (player.distanceToSqr(translated.x, translated.y, translated.z) <= rangeSqr) return true;
        }
        return false;
    }

    /**
     * Projects the point onto the segment and clamps t to the range 0 to 1, so points behind the
     * eye or past the end measure to the nearer endpoint. For example, with a segment from (0,0,0)
     * to (10,0,0) and the point (12,1,0), t is 1.2, clamps to 1, and the squared distance is 5.
     */
    private static double distanceToSegmentSqr(Vec3 point, Vec3 from, Vec3 to) {
        Vec3 segment = to.subtract(from);
        double t = point.subtract(from).dot(segment) / segment.lengthSqr();
        t = Math.max(0.0, Math.min(1.0, t));
        return point.distanceToSqr(from.add(segment.scale(t)));
    }
}
