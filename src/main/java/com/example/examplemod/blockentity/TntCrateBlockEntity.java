/*
 * Holds a placed explosive charge's state: a crate's bundle count, outgoing wire links to other
 * charges, a countdown fuse and the player currently wiring it. signalNetwork walks the wire links
 * breadth-first and lights each linked crate with a delay that grows with wire length. tick counts
 * each lit fuse down on the server and calls detonateNetwork when it runs out. Detonation explodes
 * the cluster of face-touching charges, lights other charges nearby with a longer random fuse, and
 * removes the whole cluster before any explosion goes off. State changes go through sync so they
 * are saved and sent to clients.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.DynamiteBundleBlock;
import com.example.examplemod.block.DynamiteStickPileBlock;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class TntCrateBlockEntity extends BlockEntity {
    private UUID wiringPlayer;
    private final Set<BlockPos> wireLinks = new HashSet<>();

    /**
     * Ticks left before detonation; -1 means unlit, and tick counts down any value of 0 or more.
     */
    private int fuse = -1;
    /**
     * Bundles in a crate, from 0 to 9; blast power uses it only when the block is a crate, while
     * other charge blocks take their COUNT property.
     */
    private int bundles = 9;
    private boolean crateInitialised;

    public TntCrateBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.TNT_CRATE_BE.get(), pos, state);
    }

    public UUID wiringPlayer() {
        return wiringPlayer;
    }

    public Set<BlockPos> wireLinks() {
        // Returns an unmodifiable copy, so callers can only add links through addWire.
        return Set.copyOf(wireLinks);
    }

    public Vec3 wireStart() {
        return Vec3.atCenterOf(worldPosition).add(0, 0.22, 0);
    }

    public int bundles() {
        return bundles;
    }

    /**
     * Refills a crate by one bundle; other charge blocks and a full crate of 9 are refused with
     * false.
     */
    public boolean addBundle() {
        if (getBlockState().is(TorchCannon.TNT_CRATE.get()) && bundles < 9) {
            bundles++;
            sync();
            return true;
        }
        return false;
    }

    /**
     * Takes one bundle out whatever the block type and returns it as a dynamite bundle item, or
     * EMPTY once the count is 0.
     */
    public ItemStack removeLastCharge() {
        if (bundles > 0) {
            bundles--;
            sync();
            return new ItemStack(TorchCannon.DYNAMITE_BUNDLE_ITEM.get());
        }
        return ItemStack.EMPTY;
    }

    public boolean hasExplosives() {
        // Non-crate charges always count as armed; a crate needs at least one bundle, so an
        // emptied crate is removed on detonation without a blast.
        return !getBlockState().is(TorchCannon.TNT_CRATE.get()) || bundles > 0;
    }

    public void beginWire(Player player) {
        wiringPlayer = player.getUUID();
        sync();
    }

    public void finishWire() {
        wiringPlayer = null;
        sync();
    }

    /**
     * Links are one-way: only this crate's set gains the position, and signalNetwork follows links
     * from the crate that holds them. The wiring player is cleared even when the link already
     * existed and false is returned.
     */
    public boolean addWire(BlockPos other) {
        boolean added = wireLinks.add(other.immutable());
        wiringPlayer = null;
        if (added) sync();
        return added;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, TntCrateBlockEntity crate) {
        if (level.isClientSide || crate.fuse < 0) return;
        // Pre-decrement means a fuse of 1 fires on the next tick, and a fuse scheduled at 0 also
        // fires because it drops to -1.
        if (--crate.fuse <= 0) {
            crate.detonateNetwork();
        }
    }

    public void schedule(int ticks) {
        // Only lights an unlit charge or shortens a fuse: with 40 ticks left, schedule(60) does
        // nothing and schedule(10) sets 10.
        if (fuse < 0 || ticks < fuse) {
            fuse = ticks;
            sync();
        }
    }

    public void signalNetwork() {
        if (!(level instanceof ServerLevel server)) return;
        Set<BlockPos> visited = new HashSet<>();
        ArrayDeque<Node> queue = new ArrayDeque<>();
        // The starting crate fires after 2 ticks, and each hop adds its own delay on top.
        queue.add(new Node(worldPosition, 2));
        while (!queue.isEmpty()) {
            Node node = queue.remove();
            // A position is marked visited when first taken from the queue, so a crate reached
            // twice keeps the fuse from its first visit; positions without this block entity are
            // skipped but still marked.
            if (!visited.add(node.pos()) || !(server.getBlockEntity(node.pos()) instanceof TntCrateBlockEntity charge)) {
                continue;
            }
            charge.schedule(node.ticks());
            for (BlockPos next : charge.wireLinks) {
                // One tick per 4 blocks of straight-line wire, rounded up, with 2 at least: a
                // 20-block link adds 5 ticks and a 3-block link adds 2.
                int delay = Math.max(2, (int) Math.ceil(Math.sqrt(node.pos().distSqr(next)) / 4.0));
                queue.add(new Node(next, node.ticks() + delay));
            }
        }
    }

    public void detonateNetwork() {
        // Flood-fills face-adjacent charge blocks from here; the whole touching cluster explodes
        // together in this call.
        if (!(level instanceof ServerLevel server) || !isCharge(server.getBlockState(worldPosition))) return;
        Set<BlockPos> immediate = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(worldPosition);
        while (!queue.isEmpty()) {
            BlockPos p = queue.remove();
            if (!immediate.add(p)) continue;
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                if (isCharge(server.getBlockState(n))) queue.add(n);
            }
        }
        // Charges within 5 blocks that are outside the cluster are lit with 55 to 85 ticks,
        // because nextInt(31) gives 0 to 30, so they go off later rather than at once.
        BlockPos.betweenClosed(worldPosition.offset(-5, -5, -5), worldPosition.offset(5, 5, 5)).forEach(candidate -> {
            if (!immediate.contains(candidate)
                    && candidate.distSqr(worldPosition) <= 25
                    && isCharge(server.getBlockState(candidate))
                    && server.getBlockEntity(candidate) instanceof TntCrateBlockEntity other) {
                other.schedule(55 + server.random.nextInt(31));
            }
        });
        // Power is read before removal because the block states and bundle counts are gone once
        // the cluster is removed.
        Map<BlockPos, Float> blasts = new HashMap<>();
        for (BlockPos p : immediate) {
            if (server.getBlockEntity(p) instanceof TntCrateBlockEntity charge && charge.hasExplosives()) {
                BlockState chargeState = server.getBlockState(p);
                float power;
                if (chargeState.is(TorchCannon.DYNAMITE_STICK_PILE.get())) {
                    // Each stick adds 0.38 and each bundle below adds 0.75; a full crate of 9
                    // bundles gives 1.75 + 9 × 0.62 = 7.33.
                    power = 1.2F + chargeState.getValue(DynamiteStickPileBlock.COUNT) * 0.38F;
                } else if (chargeState.is(TorchCannon.DYNAMITE_BUNDLE.get())) {
                    power = 1.6F + chargeState.getValue(DynamiteBundleBlock.COUNT) * 0.75F;
                } else if (chargeState.is(TorchCannon.LARGE_DYNAMITE_BUNDLE.get())) {
                    power = 3.4F;
                } else {
                    power = 1.75F + charge.bundles * 0.62F;
                }
                blasts.put(p, power);
            }
        }
        // Every cluster block is cleared before the first blast, so no explosion hits a charge
        // whose power is already counted.
        for (BlockPos p : immediate) server.removeBlock(p, false);
        for (Map.Entry<BlockPos, Float> blast : blasts.entrySet()) {
            BlockPos p = blast.getKey();
            server.explode(null, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5,
                    blast.getValue(), Level.ExplosionInteraction.TNT);
        }
    }

    private static boolean isCharge(BlockState state) {
        return state.is(TorchCannon.TNT_CRATE.get())
                || state.is(TorchCannon.DYNAMITE_BUNDLE.get())
                || state.is(TorchCannon.DYNAMITE_STICK_PILE.get())
                || state.is(TorchCannon.LARGE_DYNAMITE_BUNDLE.get());
    }

    private void sync() {
        setChanged();
        // UPDATE_ALL both causes a block update and sends the change to clients, so the renderer sees
        // the new bundle count, fuse and wires.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (wiringPlayer != null) tag.putUUID("WiringPlayer", wiringPlayer);
        tag.putLongArray("WireLinks", wireLinks.stream().mapToLong(BlockPos::asLong).toArray());
        tag.putInt("Fuse", fuse);
        tag.putInt("Bundles", bundles);
        tag.putBoolean("CrateInitialised", true);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        wiringPlayer = tag.hasUUID("WiringPlayer") ? tag.getUUID("WiringPlayer") : null;
        // Cleared first so loading a tag into an entity that already has links replaces them
        // instead of merging.
        wireLinks.clear();
        for (long link : tag.getLongArray("WireLinks")) wireLinks.add(BlockPos.of(link));
        // Older saves stored a single plunger link
        if (tag.contains("Plunger")) wireLinks.add(BlockPos.of(tag.getLong("Plunger")));
        fuse = tag.contains("Fuse") ? tag.getInt("Fuse") : -1;
        crateInitialised = tag.getBoolean("CrateInitialised");
        // A missing count means a full crate of 9; stored values are clamped, so 12 loads as 9 and
        // -3 as 0.
        bundles = tag.contains("Bundles")
                ? Math.min(9, Math.max(0, tag.getInt("Bundles")))
                : 9;
    }

    @Override
    public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients get the same custom fields as the save, including links, fuse and wiring player.
        return saveCustomOnly(registries);
    }

    /**
     * A queued position paired with the tick count its fuse should be set to.
     */
    private record Node(BlockPos pos, int ticks) {}
}
