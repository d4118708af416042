/*
 * Lets fluid pass between two linked endpoint blocks that need not touch. The fluid handler that
 * this block exposes reaches no tank of its own. Each call instead looks for a real handler behind
 * the partner endpoint and forwards the call to it. That search starts at the partner's backing
 * block. It takes that block's handler directly, or walks outward through the connected pipe
 * network when that block is a pipe. The pair and backing positions are saved to disk and sent to
 * clients through the block-update tag.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class DiagonalPipeEndpointBlockEntity extends BlockEntity {
    /**
     * Position of the partner endpoint; fluid handed to this block is routed to whatever lies
     * behind that partner, so both ends must be configured to point at each other for two-way
     * flow.
     */
    private BlockPos pair;
    /**
     * Block this endpoint is mounted against; it is read by the partner's search, not by this
     * endpoint's own bridge.
     */
    private BlockPos backing;
    /**
     * Proxy handler with no storage; every method runs a fresh search, so results follow changes
     * in the world but cost a walk per call.
     */
    private final IFluidHandler bridge = new IFluidHandler() {
        private IFluidHandler target() { return findRemoteHandler(h -> true); }
        // With no remote handler it still reports one empty tank of capacity 0 rather than zero
        // tanks.
        public int getTanks() { IFluidHandler h = target(); return h == null ? 1 : h.getTanks(); }
        public FluidStack getFluidInTank(int tank) { IFluidHandler h = target(); return h == null ? FluidStack.EMPTY : h.getFluidInTank(tank); }
        public int getTankCapacity(int tank) { IFluidHandler h = target(); return h == null ? 0 : h.getTankCapacity(tank); }
        public boolean isFluidValid(int tank, FluidStack stack) { IFluidHandler h = target(); return h != null && h.isFluidValid(tank, stack); }
        // Chooses the first handler that would accept at least one unit in simulation, then
        // applies the caller's real action to that same handler.
        public int fill(FluidStack stack, FluidAction action) {
            IFluidHandler h = findRemoteHandler(candidate -> candidate.fill(stack, FluidAction.SIMULATE) > 0);
            return h == null ? 0 : h.fill(stack, action);
        }
        public FluidStack drain(FluidStack stack, FluidAction action) {
            IFluidHandler h = findRemoteHandler(candidate -> !candidate.drain(stack, FluidAction.SIMULATE).isEmpty());
            return h == null ? FluidStack.EMPTY : h.drain(stack, action);
        }
        public FluidStack drain(int maxDrain, FluidAction action) {
            IFluidHandler h = findRemoteHandler(candidate -> !candidate.drain(maxDrain, FluidAction.SIMULATE).isEmpty());
            return h == null ? FluidStack.EMPTY : h.drain(maxDrain, action);
        }
    };

    // Searches from the paired endpoint's backing block, following connected Create pipes, for a usable fluid handler.
    private IFluidHandler findRemoteHandler(Predicate<IFluidHandler> usable) {
        // Any missing piece (no level, no partner, partner not an endpoint, partner without
        // backing) yields null, which the bridge turns into empty or zero results.
        if (level == null || pair == null || !(level.getBlockEntity(pair) instanceof DiagonalPipeEndpointBlockEntity other) || other.backing == null) return null;
        BlockPos first = other.backing;
        if (!isCreatePipe(first)) {
            // The side asked for is the face of the backing block nearest the partner. For
            // example, partner at (0,1,0) and backing at (0,0,0) give offset (0,1,0), so UP.
            IFluidHandler direct = handlerAt(first, Direction.getNearest(
                other.worldPosition.subtract(first).getX(),
                other.worldPosition.subtract(first).getY(),
                other.worldPosition.subtract(first).getZ()));
            // Refusing this endpoint's own bridge stops the search from handing a call back to the
            // proxy that made it.
            return direct != null && direct != bridge && usable.test(direct) ? direct : null;
        }
        // Breadth-first walk, so the closest usable handler along the pipes wins; each step
        // carries its pipe distance from the backing block.
        ArrayDeque<Step> open = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        open.add(new Step(first.immutable(), 0));
        seen.add(first.immutable());
        while (!open.isEmpty()) {
            Step current = open.removeFirst();
            for (Direction d : Direction.values()) {
                BlockPos next = current.pos().relative(d);
                // Positions in unloaded chunks are skipped rather than loaded.
                if (!level.hasChunkAt(next) || seen.contains(next)) continue;
                if (isCreatePipe(next)) {
                    // Pipes beyond depth 64 are not queued, but the neighbours of depth-64 pipes
                    // are still tested as handlers.
                    if (current.depth() < 64 && seen.add(next.immutable())) open.addLast(new Step(next.immutable(), current.depth() + 1));
                } else if (!(level.getBlockEntity(next) instanceof DiagonalPipeEndpointBlockEntity)) {
                    IFluidHandler candidate = handlerAt(next, d.getOpposite());
                    if (candidate != null && candidate != bridge && usable.test(candidate)) return candidate;
                    // A non-pipe that fails the test is marked seen so a second pipe touching it
                    // does not query it again.
                    seen.add(next.immutable());
                }
            }
        }
        return null;
    }

    /**
     * Falls back from the preferred side to the unsided lookup, then to each direction in enum
     * order, returning the first handler found.
     */
    private IFluidHandler handlerAt(BlockPos pos, Direction preferred) {
        IFluidHandler h = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, preferred);
        if (h == null) h = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
        if (h == null) for (Direction d : Direction.values()) { h = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, d); if (h != null) return h; }
        return h;
    }

    /**
     * A block counts as a pipe only if its registry namespace is one of the three listed and its
     * path contains one of the two pipe fragments.
     */
    private boolean isCreatePipe(BlockPos pos) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
        String ns = id.getNamespace();
        String path = id.getPath();
        return (ns.equals("create") || ns.equals("dndesires") || ns.equals("create_dragons_plus")) && (path.contains("fluid_pipe") || path.contains("encased_pipe"));
    }
    private record Step(BlockPos pos, int depth) {}
    public DiagonalPipeEndpointBlockEntity(BlockPos pos, BlockState state) { super(TorchCannon.DIAGONAL_PIPE_ENDPOINT_BE.get(), pos, state); }
    /**
     * Stores copies that cannot change, then forces a block update so clients receive the new
     * positions.
     */
    public void configure(BlockPos pair, BlockPos backing) { this.pair = pair.immutable(); this.backing = backing.immutable(); setChanged(); if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL); }
    public BlockPos pair() { return pair; } public BlockPos backing() { return backing; } public IFluidHandler bridge() { return bridge; }
    /**
     * Positions are stored as packed longs, and absent keys mean unset.
     */
    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) { super.saveAdditional(tag, registries); if (pair != null) tag.putLong("Pair", pair.asLong()); if (backing != null) tag.putLong("Backing", backing.asLong()); }
    /**
     * A missing key resets the field to null instead of keeping a stale value.
     */
    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) { super.loadAdditional(tag, registries); pair = tag.contains("Pair") ? BlockPos.of(tag.getLong("Pair")) : null; backing = tag.contains("Backing") ? BlockPos.of(tag.getLong("Backing")) : null; }
    /**
     * The client update tag is the full saved data, so clients see pair and backing too.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
