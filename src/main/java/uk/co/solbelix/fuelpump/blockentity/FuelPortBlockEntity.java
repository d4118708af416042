/*
 * Tracks which fuel nozzle is connected to a fuel port and exposes a fluid handler that forwards
 * every call to whatever handler sits behind the port. The nozzle UUID changes through the
 * setters, each of which marks the entity dirty, and it is saved under the "ConnectedNozzle" key.
 * The forwarding handler looks up its target again on every call and caches nothing, so changes to
 * neighbouring blocks apply at once. The lookup checks the block behind the port, skips docking
 * connectors, searches breadth-first through Create-style fluid pipes, and then tries capability
 * queries on several sides.
 */
package uk.co.solbelix.fuelpump.blockentity;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

import uk.co.solbelix.fuelpump.block.FuelPortBlock;
import uk.co.solbelix.fuelpump.registry.ModBlockEntities;

public class FuelPortBlockEntity extends BlockEntity {
    private UUID connectedNozzleUuid;
    /**
     * When no target is found, the endpoint reports one tank holding nothing with capacity 0,
     * fills 0 and drains EMPTY, so no fluid moves.
     */
    private final IFluidHandler pipeEndpoint = new IFluidHandler() {
        private IFluidHandler target() {
            return getAttachedFluidHandler();
        }

        @Override
        public int getTanks() {
            IFluidHandler handler = target();
            return handler == null ? 1 : handler.getTanks();
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            IFluidHandler handler = target();
            return handler == null ? FluidStack.EMPTY : handler.getFluidInTank(tank);
        }

        @Override
        public int getTankCapacity(int tank) {
            IFluidHandler handler = target();
            return handler == null ? 0 : handler.getTankCapacity(tank);
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            IFluidHandler handler = target();
            // Returns true when nothing is attached, but fill still returns 0 in that case.
            return handler == null || handler.isFluidValid(tank, stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            IFluidHandler handler = target();
            return handler == null ? 0 : handler.fill(resource, action);
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            IFluidHandler handler = target();
            return handler == null ? FluidStack.EMPTY : handler.drain(resource, action);
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            IFluidHandler handler = target();
            return handler == null ? FluidStack.EMPTY : handler.drain(maxDrain, action);
        }
    };

    public FuelPortBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FUEL_PORT.get(), pos, state);
    }

    public Optional<UUID> getConnectedNozzleUuid() {
        return Optional.ofNullable(this.connectedNozzleUuid);
    }

    /**
     * setChanged marks the entity dirty so the new UUID reaches saveAdditional.
     */
    public void setConnectedNozzleUuid(UUID uuid) {
        this.connectedNozzleUuid = uuid;
        this.setChanged();
    }

    public void clearConnectedNozzle() {
        this.connectedNozzleUuid = null;
        this.setChanged();
    }

    public boolean hasConnectedNozzle() {
        return this.connectedNozzleUuid != null;
    }

    public IFluidHandler getPipeEndpoint() {
        return pipeEndpoint;
    }

    @Nullable
    public IFluidHandler getAttachedFluidHandler() {
        // With no level there are no neighbours to query.
        if (this.level == null) {
            return null;
        }

        // Falls back to NORTH if the current block state has no FACING property.
        Direction front = this.getBlockState().hasProperty(FuelPortBlock.FACING)
                ? this.getBlockState().getValue(FuelPortBlock.FACING)
                : Direction.NORTH;
        Direction back = front.getOpposite();
        // The target is the block directly behind the port, one step opposite the facing
        // direction.
        BlockPos targetPos = this.worldPosition.relative(back);

        if (isAeronauticsDockingConnector(targetPos)) {
            // Docking connectors are never used as the attached fluid handler.
            return null;
        }

        // If the pipe search finds nothing, lookup falls through to the capability queries on the
        // pipe block itself.
        if (this.isCreateFluidPipe(targetPos)) {
            IFluidHandler throughPipes = this.findHandlerThroughCreatePipes(targetPos);
            if (throughPipes != null) {
                return throughPipes;
            }
        }

        // The side passed is front, which is the target block's face that points back at the port.
        IFluidHandler explicit = this.level.getCapability(Capabilities.FluidHandler.BLOCK, targetPos, front);
        if (explicit != null) {
            return explicit;
        }

        IFluidHandler anyFace = this.level.getCapability(Capabilities.FluidHandler.BLOCK, targetPos, null);
        if (anyFace != null) {
            return anyFace;
        }

        // Last resort: the first non-null handler in Direction.values() order, DOWN, UP, NORTH,
        // SOUTH, WEST, EAST.
        for (Direction direction : Direction.values()) {
            IFluidHandler handler = this.level.getCapability(Capabilities.FluidHandler.BLOCK, targetPos, direction);
            if (handler != null) {
                return handler;
            }
        }

        return null;
    }

    @Nullable
    private IFluidHandler findHandlerThroughCreatePipes(BlockPos firstPipe) {
        // Breadth-first search, so a handler with fewer pipes between it and the port wins, and
        // ties go by Direction order. The first pipe has depth 1, and pipes are queued only from
        // nodes below depth 5. A depth-5 pipe's non-pipe neighbours are still checked, so handlers
        // up to five pipes away can be found.
        ArrayDeque<PipeSearchNode> open = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        open.add(new PipeSearchNode(firstPipe.immutable(), 1));
        visited.add(firstPipe.immutable());

        while (!open.isEmpty()) {
            PipeSearchNode node = open.removeFirst();

            for (Direction direction : Direction.values()) {
                BlockPos neighbour = node.pos.relative(direction);
                // Skipping the port's own position keeps the search from resolving to the port.
                if (neighbour.equals(this.worldPosition)) {
                    continue;
                }

                if (this.isCreateFluidPipe(neighbour)) {
                    // The depth test runs first, so visited only grows for pipes that are actually
                    // queued. visited.add returns false for a pipe already seen, which stops loops
                    // in pipe networks.
                    if (node.depth < 5 && visited.add(neighbour.immutable())) {
                        open.addLast(new PipeSearchNode(neighbour.immutable(), node.depth + 1));
                    }
                    continue;
                }

                // Fuel pump block entities and docking connectors are never returned as handlers,
                // even when they touch a pipe.
                if (this.level.getBlockEntity(neighbour) instanceof FuelPumpBlockEntity || this.isAeronauticsDockingConnector(neighbour)) {
                    continue;
                }

                // Asks first for the face pointing back at the pipe, then for the side-less
                // capability.
                IFluidHandler handler = this.level.getCapability(Capabilities.FluidHandler.BLOCK, neighbour, direction.getOpposite());
                if (handler == null) {
                    handler = this.level.getCapability(Capabilities.FluidHandler.BLOCK, neighbour, null);
                }
                if (handler != null) {
                    return handler;
                }
            }
        }

        return null;
    }

    /**
     * A block counts as a pipe if its registry path contains "fluid_pipe" in any namespace. It
     * also counts if its path contains both "pipe" and "encased" and it belongs to the Create
     * family: namespace "create", a "create_" prefix, "dndesires", or a class in
     * com.simibubi.create.
     */
    private boolean isCreateFluidPipe(BlockPos pos) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this.level.getBlockState(pos).getBlock());
        String namespace = id.getNamespace();
        String path = id.getPath();
        String className = this.level.getBlockState(pos).getBlock().getClass().getName();

        boolean createFamily = "create".equals(namespace)
                || namespace.startsWith("create_")
                || "dndesires".equals(namespace)
                || className.startsWith("com.simibubi.create.");

        return path.contains("fluid_pipe")
                || (createFamily && path.contains("pipe") && path.contains("encased"));
    }

    /**
     * Matches only the "simulated" namespace with path docking_connector or
     * paired_docking_connector.
     */
    private boolean isAeronauticsDockingConnector(BlockPos pos) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this.level.getBlockState(pos).getBlock());
        return "simulated".equals(id.getNamespace())
                && ("docking_connector".equals(id.getPath()) || "paired_docking_connector".equals(id.getPath()));
    }

    /**
     * depth counts pipes from the port, with the first pipe behind the port at 1.
     */
    private record PipeSearchNode(BlockPos pos, int depth) {
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The key is written only when a nozzle is set, and loading treats a missing key as null,
        // so "no nozzle" survives a save and load.
        if (this.connectedNozzleUuid != null) {
            tag.putUUID("ConnectedNozzle", this.connectedNozzleUuid);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Resets to null when the key is absent, so any value held before loading does not
        // survive.
        this.connectedNozzleUuid = tag.hasUUID("ConnectedNozzle") ? tag.getUUID("ConnectedNozzle") : null;
    }
}
