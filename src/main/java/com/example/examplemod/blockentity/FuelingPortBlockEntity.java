/*
 * Holds one fluid tank of up to 16,000 units, which other blocks fill or drain through the handler
 * returned by fluidHandler. On each server tick it pushes at most 100 units to the first neighbour
 * that accepts any. A neighbour recognised as a Create-style fluid pipe is searched breadth-first,
 * up to 5 pipes deep, for a fluid handler beyond it. Every change to the tank or to the connected
 * source goes through changed, which marks the entity dirty and sends a block update. The fluid,
 * amount and source survive saving and loading through NBT.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.FuelingPortBlock;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

/** Single-tank fluid intake that pushes its contents into neighbouring handlers or through Create fluid pipes. */
public class FuelingPortBlockEntity extends BlockEntity {
    private static final int CAPACITY = 16_000;
    private static final int TRANSFER_RATE = 100;

    /**
     * The only storage for the port; Tank.fill/drain and tick resize it in place or replace it,
     * and it is FluidStack.EMPTY when nothing is held.
     */
    private FluidStack tank = FluidStack.EMPTY;
    /**
     * Stays null until connect is called; it is saved and loaded but does not affect the transfer
     * logic in this class.
     */
    private BlockPos source;
    /**
     * One shared instance, so tick can compare against it by identity to avoid filling the port
     * from its own tank.
     */
    private final IFluidHandler handler = new Tank();

    public FuelingPortBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.FUELING_PORT_BE.get(), pos, state);
    }

    /**
     * The side is ignored, so every face exposes the same tank for both filling and draining.
     */
    public IFluidHandler fluidHandler(@Nullable Direction side) {
        return handler;
    }

    public BlockPos source() {
        return source;
    }

    public void connect(BlockPos pos) {
        // Storing an immutable copy stops a mutable cursor passed in by the caller from moving the
        // stored position later.
        source = pos.immutable();
        changed();
    }

    public static void tick(Level level, BlockPos pos, BlockState state, FuelingPortBlockEntity port) {
        // Transfers happen only on the server, and an empty tank skips all neighbour lookups.
        if (level.isClientSide || port.tank.isEmpty()) {
            return;
        }
        Direction facing = state.getValue(FuelingPortBlock.FACING);
        // Search order: back face first, then vertical, then horizontal. For example, a port
        // facing north tries south first; DOWN, UP and the side opposite the facing can appear
        // twice, which only repeats a lookup.
        Direction[] order = {
                facing.getOpposite(), Direction.DOWN, Direction.UP,
                Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST
        };
        for (Direction direction : order) {
            BlockPos receiverPos = pos.relative(direction);
            // The port's own position goes into the pipe search so the walk never turns back into
            // the port.
            IFluidHandler receiver = isCreateFluidPipe(level, receiverPos)
                    ? findReceiverThroughPipes(level, pos, receiverPos, 5)
                    : level.getCapability(Capabilities.FluidHandler.BLOCK, receiverPos, direction.getOpposite());
            if (receiver == null || receiver == port.handler) {
                continue;
            }
            // For example, a tank holding 250 offers 100, and one holding 40 offers all 40.
            int offered = Math.min(TRANSFER_RATE, port.tank.getAmount());
            // Only the accepted amount is removed, so a receiver taking 60 of 100 leaves 40 more
            // in the tank.
            int accepted = receiver.fill(port.tank.copyWithAmount(offered), IFluidHandler.FluidAction.EXECUTE);
            if (accepted > 0) {
                port.tank.shrink(accepted);
                port.changed();
                // At most one receiver is served per tick.
                return;
            }
        }
    }

    @Nullable
    private static IFluidHandler findReceiverThroughPipes(Level level, BlockPos portPos, BlockPos firstPipe, int maxPipes) {
        // The depth counts pipes from the first pipe, which is depth 1.
        record PipeStep(BlockPos pos, int depth) {}
        ArrayDeque<PipeStep> open = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        open.addLast(new PipeStep(firstPipe.immutable(), 1));
        // Marking the port as visited stops it from being returned as its own receiver.
        visited.add(portPos.immutable());
        visited.add(firstPipe.immutable());

        while (!open.isEmpty()) {
            PipeStep step = open.removeFirst();
            for (Direction direction : Direction.values()) {
                BlockPos next = step.pos().relative(direction);
                if (visited.contains(next)) continue;
                if (isCreateFluidPipe(level, next)) {
                    // Pipes are expanded up to maxPipes deep; with 5, pipes at depth 5 are scanned
                    // but no depth-6 pipe is queued. A pipe is marked visited only when it is
                    // queued.
                    if (step.depth() < maxPipes && visited.add(next.immutable())) {
                        open.addLast(new PipeStep(next.immutable(), step.depth() + 1));
                    }
                    continue;
                }
                // Fuel pump block entities are never chosen as receivers, and the search does not
                // continue through them.
                if (level.getBlockEntity(next) instanceof FuelPumpBlockEntity) {
                    continue;
                }
                IFluidHandler receiver = level.getCapability(Capabilities.FluidHandler.BLOCK, next, direction.getOpposite());
                // Falls back to the unsided capability when the face-specific lookup finds none.
                if (receiver == null) receiver = level.getCapability(Capabilities.FluidHandler.BLOCK, next, null);
                // The first handler found in breadth-first order wins, so nearer targets come
                // before farther ones.
                if (receiver != null) return receiver;
            }
        }
        // When this returns null, tick moves on to the next direction.
        return null;
    }

    private static boolean isCreateFluidPipe(Level level, BlockPos pos) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
        String namespace = id.getNamespace();
        String path = id.getPath();
        boolean createFamily = "create".equals(namespace) || namespace.startsWith("create_")
                || "dndesires".equals(namespace) || "create_dragons_plus".equals(namespace);
        // A path containing "fluid_pipe" matches in any namespace, while encased pipes match only
        // in the listed Create-family namespaces; for example "create_x:encased_pipe" matches but
        // "other:encased_pipe" does not.
        return path.contains("fluid_pipe") || (createFamily && path.contains("pipe") && path.contains("encased"));
    }

    private void changed() {
        setChanged();
        // The level is null until the entity is placed in a world, so only the dirty mark applies
        // then.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty tank writes no Fluid key, so loading leaves the tank as it was (EMPTY for a new
        // entity).
        if (!tank.isEmpty()) {
            tag.putString("Fluid", BuiltInRegistries.FLUID.getKey(tank.getFluid()).toString());
            tag.putInt("Amount", tank.getAmount());
        }
        if (source != null) tag.putLong("Source", source.asLong());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("Fluid")) {
            var fluid = BuiltInRegistries.FLUID.get(ResourceLocation.parse(tag.getString("Fluid")));
            tank = new FluidStack(fluid, tag.getInt("Amount"));
        }
        source = tag.contains("Source") ? BlockPos.of(tag.getLong("Source")) : null;
    }

    private class Tank implements IFluidHandler {
        @Override public int getTanks() { return 1; }
        /**
         * Returns a copy so callers cannot change the stored stack; the tank index is ignored.
         */
        @Override public FluidStack getFluidInTank(int tank) { return FuelingPortBlockEntity.this.tank.copy(); }
        @Override public int getTankCapacity(int tank) { return CAPACITY; }
        /**
         * Any fluid is reported valid, but fill still refuses a fluid that differs from the
         * current contents.
         */
        @Override public boolean isFluidValid(int tank, FluidStack stack) { return true; }
        @Override public int fill(FluidStack stack, IFluidHandler.FluidAction action) {
            // Refuses an empty stack, or a fluid or component set different from what is already
            // held.
            if (stack.isEmpty() || (!tank.isEmpty() && !FluidStack.isSameFluidSameComponents(tank, stack))) return 0;
            // For example, a tank at 15,950 offered 100 takes 50; SIMULATE returns the same number
            // without changing anything.
            int filled = Math.min(stack.getAmount(), CAPACITY - tank.getAmount());
            if (action.execute() && filled > 0) {
                // An empty tank copies the incoming stack, so the new contents keep its
                // components.
                if (tank.isEmpty()) tank = stack.copyWithAmount(filled); else tank.grow(filled);
                changed();
            }
            return filled;
        }
        @Override public FluidStack drain(FluidStack stack, IFluidHandler.FluidAction action) {
            // Drains only when the requested stack matches the contents by fluid and components,
            // then delegates to the amount-based drain.
            return tank.isEmpty() || !FluidStack.isSameFluidSameComponents(tank, stack)
                    ? FluidStack.EMPTY : drain(stack.getAmount(), action);
        }
        @Override public FluidStack drain(int amount, IFluidHandler.FluidAction action) {
            if (tank.isEmpty()) return FluidStack.EMPTY;
            // The drained amount is capped at the contents, so asking for 500 from 120 yields 120.
            int drained = Math.min(amount, tank.getAmount());
            FluidStack result = tank.copyWithAmount(drained);
            if (action.execute()) {
                tank.shrink(drained);
                changed();
            }
            return result;
        }
    }
}
