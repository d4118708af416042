/*
 * Fills one internal tank of up to 16000 units from neighbouring fluid handlers or through short
 * runs of Create pipes. While active, it pushes up to 50 units per tick through a hose to one of
 * three endpoints: a fueling port at a fixed block, a contraption entity's fluid storage, or a
 * fueling port inside a Sable sub-level. takeNozzle, connect, connectMoving and connectSable each
 * set one endpoint and clear the others, and disconnect clears them all; each of these calls sync
 * so clients see the change. The static tick checks that the endpoint still exists and is within
 * reach, refills the tank, then transfers fuel. While the nozzle is out, it also keeps a
 * rope-linked physical nozzle in place.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.FuelPumpBlock;
import com.example.examplemod.item.FuelNozzleItem;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlockEntity;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

public class FuelPumpBlockEntity extends KineticBlockEntity implements RopeStrandHolderBlockEntity {
    /**
     * The tank is EMPTY rather than null. TankHandler.fill keeps it at or below 16000 units of a
     * single fluid.
     */
    private FluidStack tank = FluidStack.EMPTY;
    private BlockPos target;
    /**
     * This is the UUID of the player carrying the nozzle. tick clears it once that player no
     * longer holds a nozzle belonging to this pump, but nozzleOut stays true.
     */
    private UUID holder;
    /**
     * Holds the UUID of either a contraption entity or a Sable sub-level. tick first tries to
     * resolve it as an entity and falls back to the sub-level container.
     */
    private UUID movingTarget;
    /**
     * A block position local to movingTarget; for a sub-level it is an offset from the plot's
     * centre block.
     */
    private BlockPos movingLocal;
    private boolean nozzleOut;
    private RopeStrandHolderBehavior hoseRope;
    /**
     * Game time before which ensurePhysicalHose will not retry. It is not written to NBT, so after
     * a reload it starts at 0 and a retry can happen at once.
     */
    private long nextRopeAttempt;
    /**
     * A single handler instance lets pullFuelSupply and findSourceThroughPipes skip the pump's own
     * handler by identity.
     */
    private final IFluidHandler handler = new TankHandler();

    public FuelPumpBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.FUEL_PUMP_BE.get(), pos, state);
    }

    /**
     * A null side gets the handler. The front and back faces get null, so fluid can only connect
     * through the top, bottom and two lateral faces.
     */
    public IFluidHandler fluidHandler(@Nullable Direction side) {
        if (side == null) return handler;
        Direction facing = getBlockState().getValue(FuelPumpBlock.FACING);
        return side == facing || side == facing.getOpposite() ? null : handler;
    }
    public boolean nozzleOut() { return nozzleOut; }
    public boolean active() { return getBlockState().getValue(FuelPumpBlock.ACTIVE); }
    /**
     * Returns null for the small pump or with no level. Otherwise it returns the first adjacent
     * hose reel found in Direction.values() order.
     */
    public BlockPos reelPosition() {
        if (level == null || getBlockState().is(TorchCannon.SMALL_FUEL_PUMP.get())) return null;
        for (Direction d : Direction.values()) {
            if (level.getBlockState(worldPosition.relative(d)).is(TorchCannon.FUEL_HOSE_REEL.get())) return worldPosition.relative(d);
        }
        return null;
    }

    /**
     * The small pump always reaches 7 blocks. The large pump reaches 40 blocks with a reel and 0
     * without one, and a reach of 0 makes tick disconnect any endpoint.
     */
    public int maxReach(Level level) {
        if (getBlockState().is(TorchCannon.SMALL_FUEL_PUMP.get()))
            return 7;
        return reelPosition() == null ? 0 : 40;
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        hoseRope = new RopeStrandHolderBehavior(this);
        behaviours.add(hoseRope);
    }
    @Override public RopeStrandHolderBehavior getBehavior() { return hoseRope; }
    /**
     * The hose hangs 0.25 blocks above the centre of the reel, or of the pump when there is no
     * reel.
     */
    public Vec3 getAttachmentPoint(BlockPos ignored, BlockState state) {
        BlockPos reel = reelPosition();
        return Vec3.atCenterOf(reel == null ? worldPosition : reel).add(0, 0.25, 0);
    }

    /**
     * Leaves no transfer endpoint, so tick moves no fuel while a player carries the nozzle.
     */
    public void takeNozzle(UUID id) {
        holder = id;
        nozzleOut = true;
        target = null;
        movingTarget = null;
        movingLocal = null;
        sync();
    }

    public void connect(BlockPos pos) {
        target = pos.immutable();
        holder = null;
        movingTarget = null;
        movingLocal = null;
        nozzleOut = true;
        sync();
    }

    public void connectMoving(UUID entity, BlockPos local) {
        target = null;
        holder = null;
        movingTarget = entity;
        movingLocal = local.immutable();
        nozzleOut = true;
        sync();
    }

    /**
     * UPDATE_ALL notifies neighbours and sends the state change to clients.
     */
    public void toggle() {
        if (level != null) {
            level.setBlock(worldPosition, getBlockState().cycle(FuelPumpBlock.ACTIVE), Block.UPDATE_ALL);
        }
    }

    /**
     * The body matches connectMoving; tick tells the two apart by whether the UUID resolves to a
     * contraption entity.
     */
    public void connectSable(UUID subLevel, BlockPos local) {
        target = null;
        holder = null;
        movingTarget = subLevel;
        movingLocal = local.immutable();
        nozzleOut = true;
        sync();
    }

    public Vec3Pair hose() {
        BlockPos reel = reelPosition();
        return new Vec3Pair(reel == null ? worldPosition : reel, target, holder, movingTarget, movingLocal);
    }
    public void disconnect() {
        target = null;
        holder = null;
        movingTarget = null;
        movingLocal = null;
        nozzleOut = false;
        // Switching ACTIVE off stops supply pulling once the hose is stowed. UPDATE_ALL also
        // notifies neighbours and clients.
        if (level != null && active()) level.setBlock(worldPosition, getBlockState().setValue(FuelPumpBlock.ACTIVE, false), Block.UPDATE_ALL);
        sync();
    }

    /**
     * The steps run in order: keep the physical hose, validate the fixed port, validate the
     * holder, resolve a moving endpoint, check reach, refill, then push fuel.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, FuelPumpBlockEntity pump) {
        if (level.isClientSide) return;
        pump.tick();
        if (pump.nozzleOut && level instanceof ServerLevel server) pump.ensurePhysicalHose(server);
        // A fixed target whose fueling port block entity has gone ends the connection.
        if (pump.target != null && !(level.getBlockEntity(pump.target) instanceof FuelingPortBlockEntity)) {
            pump.disconnect();
            return;
        }

        if (pump.holder != null) {
            Player player = level.getPlayerByUUID(pump.holder);
            // The nozzle counts as carried if either hand holds one that belongs to this pump's
            // position.
            boolean carrying = player != null && (FuelNozzleItem.belongsTo(player.getMainHandItem(), pos) || FuelNozzleItem.belongsTo(player.getOffhandItem(), pos));
            if (!carrying) pump.holder = null;
        }
        AbstractContraptionEntity moving = null;
        SubLevel sable = null;
        Vec3 movingEnd = null;
        BlockPos sablePlotPos = null;
        if (pump.movingTarget != null && level instanceof ServerLevel server) {
            Entity entity = server.getEntity(pump.movingTarget);
            if (entity instanceof AbstractContraptionEntity ace && pump.movingLocal != null) {
                moving = ace;
                // Converts the centre of the local block to a world position, using a partial tick
                // of 1.
                movingEnd = ace.toGlobalVector(Vec3.atCenterOf(pump.movingLocal), 1f);
            } else if (pump.movingLocal != null) {
                // An ID that does not resolve to a loaded contraption entity is looked up as a
                // sub-level. If neither exists, the pump disconnects.
                var found = SubLevelContainer.getContainer(server).getSubLevel(pump.movingTarget);
                if (found == null) {
                    pump.disconnect();
                    return;
                }
                sable = found;
                // The port's block entity lives at this plot position; movingEnd is only its
                // transformed world position, used for reach.
                sablePlotPos = found.getPlot().getCenterBlock().offset(pump.movingLocal);
                movingEnd = found.logicalPose().transformPosition(Vec3.atCenterOf(pump.movingLocal));
            }
        }

        int reach = pump.maxReach(level);
        var end = pump.target;
        // Distances are compared squared. For example, with reach 40 the limit is 1600, and a
        // target 30 blocks off on both x and z gives 1800, which disconnects.
        if ((end != null && (reach <= 0 || pos.distSqr(end) > reach * reach)) ||
                (movingEnd != null && (reach <= 0 || movingEnd.distanceToSqr(Vec3.atCenterOf(pos)) > reach * reach))) {
            pump.disconnect();
            return;
        }

        // Refilling happens whenever the pump is active, even with no endpoint connected.
        if (state.getValue(FuelPumpBlock.ACTIVE)) pump.pullFuelSupply(level, state);
        if (!state.getValue(FuelPumpBlock.ACTIVE) || pump.tank.isEmpty() || (end == null && moving == null && sable == null)) return;
        if (moving != null) {
            // At most 50 units are offered per tick; a tank holding 30 offers 30. The tank shrinks
            // only by what the receiver accepted.
            int move = Math.min(50, pump.tank.getAmount());
            int accepted = moving.getContraption().getStorage().getFluids().fill(pump.tank.copyWithAmount(move), IFluidHandler.FluidAction.EXECUTE);
            if (accepted > 0) { pump.tank.shrink(accepted); pump.sync(); }
            return;
        }
        // If no fueling port sits at the plot position, the tick ends here because end is null for
        // sub-level connections.
        if (sable != null && sablePlotPos != null && level.getBlockEntity(sablePlotPos) instanceof FuelingPortBlockEntity port) {
            int move = Math.min(50, pump.tank.getAmount());
            int accepted = port.fluidHandler(null).fill(pump.tank.copyWithAmount(move), IFluidHandler.FluidAction.EXECUTE);
            if (accepted > 0) { pump.tank.shrink(accepted); pump.sync(); }
            return;
        }
        if (end == null || !(level.getBlockEntity(end) instanceof FuelingPortBlockEntity port)) return;
        int move = Math.min(50, pump.tank.getAmount());
        FluidStack offered = pump.tank.copyWithAmount(move);
        int accepted = port.fluidHandler(null).fill(offered, IFluidHandler.FluidAction.EXECUTE);
        if (accepted > 0) {
            pump.tank.shrink(accepted);
            pump.sync();
        }
    }

    /**
     * Does nothing once the tank is full. It asks for at most 100 units per tick; with 15950
     * stored, it asks for 50.
     */
    private void pullFuelSupply(Level level, BlockState state) {
        if (tank.getAmount() >= 16000) return;
        Direction facing = state.getValue(FuelPumpBlock.FACING);
        // These are the same four faces fluidHandler exposes; front and back are excluded.
        Direction[] inputs = { Direction.UP, Direction.DOWN, facing.getClockWise(), facing.getCounterClockWise() };
        for (Direction input : inputs) {
            BlockPos start = worldPosition.relative(input);
            IFluidHandler external = isCreateFluidPipe(level, start)
                    ? findSourceThroughPipes(level, start, 5)
                    : level.getCapability(Capabilities.FluidHandler.BLOCK, start, input.getOpposite());
            if (external == null || external == handler) continue;
            // A simulated drain reveals which fluid is offered, and a simulated fill checks that
            // it matches the tank before anything moves.
            FluidStack preview = external.drain(Math.min(100, 16000 - tank.getAmount()), IFluidHandler.FluidAction.SIMULATE);
            if (preview.isEmpty()) continue;
            int accepted = handler.fill(preview, IFluidHandler.FluidAction.SIMULATE);
            if (accepted <= 0) continue;
            FluidStack drained = external.drain(accepted, IFluidHandler.FluidAction.EXECUTE);
            if (!drained.isEmpty()) {
                handler.fill(drained, IFluidHandler.FluidAction.EXECUTE);
                // Returns after the first successful transfer, so at most one source feeds the
                // pump each tick.
                return;
            }
        }
    }

    // Breadth-first walk through up to maxPipes connected Create pipes, returning the first neighbour that can be drained.
    @Nullable
    private IFluidHandler findSourceThroughPipes(Level level, BlockPos firstPipe, int maxPipes) {
        ArrayDeque<PipeStep> open = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        open.addLast(new PipeStep(firstPipe.immutable(), 1));
        // Marking the pump visited stops the search from stepping back into the pump's own block.
        visited.add(worldPosition.immutable());
        visited.add(firstPipe.immutable());
        while (!open.isEmpty()) {
            var step = open.removeFirst();
            for (Direction direction : Direction.values()) {
                var next = step.pos().relative(direction);
                if (visited.contains(next)) continue;
                if (isCreateFluidPipe(level, next)) {
                    // Depth counts pipes from the pump, starting at 1. With maxPipes 5, pipes
                    // beyond the fifth are never queued.
                    if (step.depth() < maxPipes && visited.add(next.immutable()))
                        open.addLast(new PipeStep(next.immutable(), step.depth() + 1));
                    continue;
                }
                var source = level.getCapability(Capabilities.FluidHandler.BLOCK, next, direction.getOpposite());
                // Falls back to the side-less capability when the face-specific query returns
                // null.
                if (source == null) source = level.getCapability(Capabilities.FluidHandler.BLOCK, next, null);
                // A source counts only if a simulated drain of 1 unit returns fluid.
                if (source != null && source != handler && !source.drain(1, IFluidHandler.FluidAction.SIMULATE).isEmpty())
                    return source;
            }
        }
        return null;
    }

    /**
     * A block counts as a pipe if its registry namespace is one of three mod IDs and its path
     * contains "fluid_pipe" or "encased_pipe".
     */
    private static boolean isCreateFluidPipe(Level level, BlockPos pos) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
        String namespace = id.getNamespace();
        String path = id.getPath();
        boolean createFamily = "create".equals(namespace) || "dndesires".equals(namespace) || "create_dragons_plus".equals(namespace);
        return createFamily && (path.contains("fluid_pipe") || path.contains("encased_pipe"));
    }

    private void ensurePhysicalHose(ServerLevel server) {
        // Skips the work while the rope is attached, and otherwise tries at most once every 20
        // ticks.
        if (hoseRope == null || hoseRope.isAttached() || server.getGameTime() < nextRopeAttempt) return;
        nextRopeAttempt = server.getGameTime() + 20;
        Vec3 start = getAttachmentPoint(worldPosition, getBlockState());
        Vec3 wanted = start.add(0, -1.0, 0);
        var player = holder == null ? null : server.getPlayerByUUID(holder);
        // With a holder present, the nozzle goes 1.75 blocks along the player's look direction,
        // raised by 0.2.
        if (player != null) wanted = player.position().add(player.getLookAngle().scale(1.75)).add(0, 0.2, 0);
        var endPos = BlockPos.containing(wanted);
        // Falls back to one block below the attachment point, and gives up if that block is also
        // occupied.
        if (!server.getBlockState(endPos).canBeReplaced()) endPos = BlockPos.containing(start.add(0, -1.0, 0));
        if (!server.getBlockState(endPos).canBeReplaced()) return;
        server.setBlock(endPos, TorchCannon.PHYSICAL_FUEL_NOZZLE.get().defaultBlockState(), Block.UPDATE_ALL);
        if (!(server.getBlockEntity(endPos) instanceof RopeConnectorBlockEntity connector)
                || !hoseRope.createRope(connector.getRopeHolder(), false)) { server.removeBlock(endPos, false); return; }
        if (connector instanceof PhysicalFuelNozzleBlockEntity nozzle) nozzle.setSourcePump(worldPosition);
        // Hands the single nozzle block to Sable's assembly helper with a one-block bounding box.
        SubLevelAssemblyHelper.assembleBlocks(server, endPos, List.of(endPos), new BoundingBox3i(endPos, endPos));
        sync();
    }

    /**
     * setChanged marks the entity for saving, and sendBlockUpdated makes the server send
     * getUpdatePacket to clients.
     */
    private void sync() { setChanged(); if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL); }

    @Override protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // The fluid is stored as its registry ID plus its amount; an empty tank writes neither
        // key.
        if (!tank.isEmpty()) { tag.putString("Fluid", BuiltInRegistries.FLUID.getKey(tank.getFluid()).toString()); tag.putInt("Amount", tank.getAmount()); }
        if (target != null) tag.putLong("Target", target.asLong());
        if (holder != null) tag.putUUID("Holder", holder);
        if (movingTarget != null) tag.putUUID("MovingTarget", movingTarget);
        if (movingLocal != null) tag.putLong("MovingLocal", movingLocal.asLong());
        tag.putBoolean("NozzleOut", nozzleOut);
    }
    /**
     * Absent keys reset their fields to null or empty, so an update packet also clears endpoints
     * the server has dropped.
     */
    @Override protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        if (tag.contains("Fluid")) {
            Fluid fluid = BuiltInRegistries.FLUID.get(ResourceLocation.parse(tag.getString("Fluid")));
            tank = new FluidStack(fluid, tag.getInt("Amount"));
        } else tank = FluidStack.EMPTY;
        target = tag.contains("Target") ? BlockPos.of(tag.getLong("Target")) : null;
        holder = tag.hasUUID("Holder") ? tag.getUUID("Holder") : null;
        movingTarget = tag.hasUUID("MovingTarget") ? tag.getUUID("MovingTarget") : null;
        movingLocal = tag.contains("MovingLocal") ? BlockPos.of(tag.getLong("MovingLocal")) : null;
        nozzleOut = tag.getBoolean("NozzleOut");
    }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    /**
     * The client update tag carries the same custom fields that write saves.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveCustomOnly(registries); }

    private class TankHandler implements IFluidHandler {
        @Override public int getTanks() { return 1; }
        /**
         * Returns a copy, so callers cannot change the tank by editing the returned stack.
         */
        @Override public FluidStack getFluidInTank(int tank) { return FuelPumpBlockEntity.this.tank.copy(); }
        @Override public int getTankCapacity(int tank) { return 16000; }
        @Override public boolean isFluidValid(int tank, FluidStack stack) { return true; }
        @Override public int fill(FluidStack resource, FluidAction action) {
            // Rejects empty input and other fluids. With 15980 stored and 100 offered, it accepts
            // 20.
            if (resource.isEmpty() || (!tank.isEmpty() && !FluidStack.isSameFluidSameComponents(tank, resource))) return 0;
            int amount = Math.min(resource.getAmount(), 16000 - tank.getAmount());
            if (action.execute() && amount > 0) {
                if (tank.isEmpty()) tank = resource.copyWithAmount(amount); else tank.grow(amount);
                sync();
            }
            return amount;
        }
        @Override public FluidStack drain(FluidStack resource, FluidAction action) {
            // Draining by stack only succeeds when the requested fluid matches the tank's.
            if (tank.isEmpty() || !FluidStack.isSameFluidSameComponents(tank, resource)) return FluidStack.EMPTY;
            return drain(resource.getAmount(), action);
        }
        @Override public FluidStack drain(int maxDrain, FluidAction action) {
            if (tank.isEmpty()) return FluidStack.EMPTY;
            int drained = Math.min(maxDrain, tank.getAmount());
            FluidStack out = tank.copyWithAmount(drained);
            // Only EXECUTE changes the tank and syncs; SIMULATE just reports the amount.
            if (action.execute()) { tank.shrink(drained); sync(); }
            return out;
        }
    }

    /**
     * Any of target, holder, movingTarget and movingLocal may be null; start is the reel position
     * if one exists, else the pump's.
     */
    public record Vec3Pair(BlockPos start, BlockPos target, UUID holder, UUID movingTarget, BlockPos movingLocal) {}
}
