/*
 * Places a rope anchor and a rope sack with one item use, turns the sack into its own Sable
 * sublevel, and a little later joins the two with a rope strand. useOn puts a rope connector
 * beside the clicked face and calls deployFromExistingAnchor, which places and assembles the sack
 * and queues a Pending entry. serverTick takes the server's post-tick event and finishes each due
 * entry, so the static PENDING list is the state these methods share.
 */
package com.example.examplemod.item;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.EscapeRopeSackBlockEntity;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.simulated_team.simulated.content.items.rope.RopeItem.RopeItem;
import dev.simulated_team.simulated.index.SimBlocks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class EscapeRopeBagItem extends Item {
    /**
     * A queued connection holds the anchor's level and position, the sack's sublevel, the game
     * tick from which connecting is tried, and the strand length already clamped to 1..100.
     */
    private record Pending(ServerLevel level, BlockPos anchor, ServerSubLevel body, long ready, int length) {}
    // Sacks assembled into sublevels that still wait for their rope strand to be connected.
    private static final List<Pending> PENDING = new ArrayList<>();
    public EscapeRopeBagItem(Properties properties) { super(properties); }
    public static void serverTick(ServerTickEvent.Post event) {
        Iterator<Pending> it = PENDING.iterator();
        // Entries from another server or not yet due are skipped. A removed sublevel can never
        // connect, so its entry is dropped at once.
        while (it.hasNext()) { Pending p = it.next(); if (p.level.getServer() != event.getServer() || p.level.getGameTime() < p.ready) continue; if (p.body.isRemoved()) { TorchCannon.LOGGER.error("Escape rope failed: sack sublevel was removed before connection"); it.remove(); continue; }
            // After assembly the sack lives at the centre block of the sublevel's plot, not at its
            // old world position.
            BlockPos movedPos = p.body.getPlot().getCenterBlock();
            if (!(p.body.getLevel().getBlockEntity(movedPos) instanceof EscapeRopeSackBlockEntity moved) || !moved.connectNow(p.level, p.anchor, p.body)) {
                // Retrying stops after ready plus 100 ticks. For an entry queued at tick 1000
                // (ready 1012), tick 1112 is the last retry and the entry is dropped at 1113.
                if (p.level.getGameTime() > p.ready + 100L) { TorchCannon.LOGGER.error("Escape rope failed: moving sack endpoint never accepted the strand at {}", p.anchor); it.remove(); }
                continue;
            }
            // The attachment point is in plot coordinates, and the logical pose maps it to where
            // the sack really is in the world.
            Vec3 sackWorld = p.body.logicalPose().transformPosition(moved.getAttachmentPoint(movedPos, moved.getBlockState()));
            moved.payOutTo(p.length, sackWorld); TorchCannon.LOGGER.info("Escape rope connected: {}m strand created at {}", p.length, p.anchor); it.remove(); }
    }
    public static boolean deployFromExistingAnchor(ServerLevel level, BlockPos anchor, BlockPos sack, int length) {
        // Only a replaceable block is overwritten; UPDATE_ALL updates neighbours and sends the change
        // to clients.
        if (!level.getBlockState(sack).canBeReplaced()) return false; level.setBlock(sack, TorchCannon.ESCAPE_ROPE_SACK.get().defaultBlockState(), Block.UPDATE_ALL);
        ServerSubLevel body = SubLevelAssemblyHelper.assembleBlocks(level, sack, List.of(sack), new BoundingBox3i(sack, sack));
        BlockPos movedPos = body.getPlot().getCenterBlock();
        if (!(body.getLevel().getBlockEntity(movedPos) instanceof EscapeRopeSackBlockEntity)) return false;
        // The first attempt waits 12 ticks. The clamp turns 0 into 1 and 250 into 100.
        PENDING.add(new Pending(level, anchor.immutable(), body, level.getGameTime() + 12L, Math.max(1, Math.min(100, length)))); return true;
    }
    @Override public InteractionResult useOn(UseOnContext context) {
        BlockPos anchor = context.getClickedPos().relative(context.getClickedFace()); BlockPos sack = anchor.below();
        // Both spots are checked on each side, so a blocked placement fails on client and server
        // alike.
        if (!context.getLevel().getBlockState(anchor).canBeReplaced() || !context.getLevel().getBlockState(sack).canBeReplaced()) return InteractionResult.FAIL;
        if (context.getLevel().isClientSide) return InteractionResult.SUCCESS; ServerLevel level = (ServerLevel) context.getLevel();
        level.setBlock(anchor, SimBlocks.ROPE_CONNECTOR.get().defaultBlockState().setValue(DirectionalBlock.FACING, context.getClickedFace()), Block.UPDATE_ALL);
        // If no rope holder is found or the sack cannot be deployed, the connector is removed
        // again so no lone anchor is left.
        if (RopeItem.getRopeHolder(level, anchor) == null || !deployFromExistingAnchor(level, anchor, sack, 50)) { level.removeBlock(anchor, false); return InteractionResult.FAIL; }
        level.playSound(null, anchor, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 1F, .7F); if (context.getPlayer() != null && !context.getPlayer().hasInfiniteMaterials()) context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
