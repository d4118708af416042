/*
 * Runs a kinetic pump block that holds one fluid tank and, on hose-carrying variants, a spawned
 * nozzle entity on a length of hose. Each server tick reads power from the block state, moves
 * fluid through neighbouring handlers or Create-style pipe runs, and then drives the hose. Pay-out
 * grows the allowed length; retract shrinks it and docks the nozzle near the anchor. Reels find an
 * adjacent supply block, mirror its power and mode, and shuttle fluid between the two tanks. Fluid
 * also moves through a docked port or is poured into or scooped from the world, and the tank and
 * hose state are saved and synced to clients.
 */
package uk.co.solbelix.fuelpump.blockentity;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.PhysicalCraneEndBlockEntity;
import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.physics.object.rope.RopeHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import uk.co.solbelix.fuelpump.block.FuelPumpBlock;
import uk.co.solbelix.fuelpump.block.FuelPumpPartBlock;
import uk.co.solbelix.fuelpump.block.ModularPumpBlock;
import uk.co.solbelix.fuelpump.block.ReelMode;
import uk.co.solbelix.fuelpump.block.SuctionIntakeBlock;
import uk.co.solbelix.fuelpump.compat.SableSubLevelCompat;
import uk.co.solbelix.fuelpump.entity.FuelNozzleEntity;
import uk.co.solbelix.fuelpump.registry.ModBlockEntities;
import uk.co.solbelix.fuelpump.registry.ModBlocks;
import uk.co.solbelix.fuelpump.registry.ModFluids;
import uk.co.solbelix.fuelpump.registry.ModItems;

/**
 * Also acts as a rope strand holder, so the hose rope behaviour can anchor a strand at the points
 * this class reports.
 */
public class FuelPumpBlockEntity extends KineticBlockEntity implements RopeStrandHolderBlockEntity {

    /**
     * Default hose cap in blocks; modular blocks supply their own limit through hoseLimit().
     */
    public static final float MAX_HOSE_LENGTH = 150.0F;
    /**
     * Retracting docks the nozzle once the allowed length falls to this and the nozzle lies within
     * 1.2 blocks of the anchor. It is also the floor for the measured nozzle distance.
     */
    private static final float DOCKING_DISTANCE = 0.75F;
    /**
     * Hose length per tick at 64 rpm, and the upper clamp; see calculateRewindAmount.
     */
    private static final float MAX_REWIND_PER_TICK = 0.06F;
    private static final float MAX_PAY_OUT_PER_TICK = 0.06F;
    /**
     * Tank size in millibuckets for every variant except the compact pump, which gets 1000.
     */
    public static final int FUEL_CAPACITY = 64000;
    /**
     * Fluid moved per tick at up to 64 rpm; the rate scales linearly above that.
     */
    private static final int BASE_TRANSFER_PER_TICK = 50;
    /**
     * Per-call limit for reel-to-supply moves, passive network moves and docked-port intake.
     */
    private static final int MAX_TRANSFER_PER_TICK = 250;
    /**
     * Cap that calculateFluidTransferRate applies to port and side transfers.
     */
    private static final int MAX_INTAKE_PER_TICK = 250;

    /**
     * Breadth-first liquid scan state for collectLiquid, kept across ticks so each call resumes
     * where the last one stopped; it is reset when the nozzle moves far or docks.
     */
    private final ArrayDeque<BlockPos> intakeFrontier = new ArrayDeque<>();
    private final HashSet<BlockPos> intakeVisited = new HashSet<>();
    /**
     * Block the current scan started from; moving the nozzle more than 4 blocks from it restarts
     * the scan.
     */
    private BlockPos intakeOrigin;
    /**
     * First fluid the scan meets; cells of any other fluid are skipped until a rescan.
     */
    private Fluid intakeFluid;

    private boolean hoseDeployed;
    /**
     * Mirror of the PUMP_ENABLED block property where present; tick overwrites it from the state
     * on each server tick.
     */
    private boolean pumpEnabled;

    /**
     * An unset direction defaults to filling for suction reels and to delivering for everything
     * else.
     */
    public boolean isFilling() { return filling != null ? filling : isSuction(); }

    /**
     * 0 means unpowered, 1 filling and 2 delivering; power comes from the supply pump when this is
     * a reel.
     */
    public int getFluidMode() { return !isSystemPowered() ? 0 : isFilling() ? 1 : 2; }

    /**
     * Mode 0 switches power off but keeps the stored direction, so switching back on resumes it. A
     * reel forwards the whole change to its supply; a pump unit also pushes direction and power to
     * each adjacent reel that names it as supply.
     */
    public void setFluidMode(int mode) {
        if (mode < 0 || mode > 2) return;
        if (mode != 0) filling = mode == 1;
        // Forwarding to the supply lets the pump-unit branch below reach sibling reels as well as
        // this one.
        FuelPumpBlockEntity source = supplyPump();
        if (source != null) source.setFluidMode(mode);
        else setSystemPower(mode != 0);
        if (level != null && getBlockState().is(ModBlocks.PUMP_UNIT.get())) {
            for (Direction side : Direction.values()) {
                BlockEntity blockEntity = level.getBlockEntity(worldPosition.relative(side));
                // Only reels whose supply is this block are changed, so a reel fed by another pump
                // is left alone.
                if (blockEntity instanceof FuelPumpBlockEntity reel && reel.isReel() && reel.supplyPump() == this) {
                    if (mode != 0) reel.filling = mode == 1;
                    reel.setPumpEnabled(mode != 0);
                }
            }
        }
        setChanged(); sendData();
    }

    /**
     * Null until a mode is chosen or loaded; isFilling supplies the default.
     */
    private Boolean filling;
    /**
     * How far the nozzle may be from the anchor, in blocks, clamped to getMaxHoseLength.
     */
    private float availableHoseLength = MAX_HOSE_LENGTH;
    /**
     * Set on the first retract tick, after the length has been cut to the nozzle's real distance;
     * cleared by any other mode.
     */
    private boolean rewindStarted;
    /**
     * Outcome of the last docked-port or side transfer, saved with the block.
     */
    private int lastTransferredAmount;
    private String lastTransferStatus = "IDLE";
    /**
     * Client-only animation angles in degrees; the previous value is kept for partial-tick
     * interpolation.
     */
    private float previousReelAngle;
    private float reelAngle;
    /**
     * Created in addBehaviours and null before then, so each user checks it.
     */
    private RopeStrandHolderBehavior hoseRope;
    private long nextPhysicalHoseAttempt;
    /**
     * Hose endpoint being assembled, with its body and the tick after which the rope may be
     * connected to it.
     */
    private PhysicalCraneEndBlockEntity pendingHoseConnector;
    private ServerSubLevel pendingHoseBody;
    private long pendingHoseReadyTick;
    /**
     * Saved with the block; set whenever ensureAeronauticsHose clears the rope.
     */
    private boolean aeronauticsHoseRepairApplied;

    private final FluidTank fuelTank;

    public FuelPumpBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FUEL_PUMP.get(), pos, state);
        // Compact pumps hold 1000 mB; every other variant holds FUEL_CAPACITY.
        int capacity = state.is(ModBlocks.COMPACT_PUMP.get()) ? 1000 : FUEL_CAPACITY;
        fuelTank = new FluidTank(capacity) {
            @Override
            public boolean isFluidValid(FluidStack stack) {
                // Delivery reels carry anything. Otherwise air machines take only compressed air,
                // and every other block takes anything except compressed air.
                if (FuelPumpBlockEntity.this.getBlockState().is(ModBlocks.DELIVERY_REEL.get())) return true;
                boolean airMachine = FuelPumpBlockEntity.this.getBlockState().is(ModBlocks.AIR_COMPRESSOR.get())
                        || FuelPumpBlockEntity.this.getBlockState().is(ModBlocks.COMPRESSED_AIR_TANK.get());
                return airMachine == stack.is(ModFluids.COMPRESSED_AIR.get());
            }

            @Override
            protected void onContentsChanged() {
                // Every fill or drain marks the block dirty and pushes an update to clients.
                setChanged();
                sendData();
            }
        };
    }

    public boolean isHoseDeployed() { return hoseDeployed; }
    public boolean isMounted() { return false; }

    /**
     * Looks through a signal-flare cannon to the hose module it carries; any other block entity,
     * or null, is returned as found.
     */
    public static BlockEntity resolve(Level level, BlockPos pos) {
        BlockEntity found = level.getBlockEntity(pos);
        return found instanceof SignalFlareCannonBlockEntity crane ? crane.getHoseModule() : found;
    }

    /**
     * Mounted pumps are not real world blocks, so the state is swapped in memory and synced;
     * otherwise the world block is replaced with UPDATE_ALL (update neighbours and clients).
     */
    protected void applyPumpState(BlockState state) {
        if (isMounted()) {
            setBlockState(state);
            setChanged();
            sendData();
        } else {
            level.setBlock(worldPosition, state, Block.UPDATE_ALL);
        }
    }
    public boolean isModular() { return getBlockState().getBlock() instanceof ModularPumpBlock; }
    public boolean isSuction() { return getBlockState().is(ModBlocks.SUCTION_REEL.get()); }
    public Item getNozzleItem() { return isSuction() ? ModItems.SUCTION_INTAKE.get() : ModItems.FUEL_NOZZLE.get(); }
    /**
     * Suction reels and delivery reels count as reels, and only reels look for a supply pump.
     */
    public boolean isReel() { return isSuction() || getBlockState().is(ModBlocks.DELIVERY_REEL.get()); }
    public float getMaxHoseLength() { return getBlockState().getBlock() instanceof ModularPumpBlock block ? block.hoseLimit() : MAX_HOSE_LENGTH; }

    /**
     * Anchor offsets: suction reels hang 0.57 below centre; delivery reels sit 0.86 up, 0.51
     * forward and 0.28 toward the counter-clockwise side; others sit 0.51 forward and 0.12 below
     * centre. The point is then converted by SableSubLevelCompat.toWorldPosition, because nozzle
     * positions are compared against it. Example: a plain pump at (10,64,10) facing north gives a
     * local point of (10.5, 64.38, 9.99).
     */
    public Vec3 getHoseAnchor() {
        Direction facing = getBlockState().getValue(FuelPumpBlock.FACING);
        Vec3 local;
        if (isSuction()) local = Vec3.atCenterOf(worldPosition).add(0.0, -0.57, 0.0);
        else if (getBlockState().is(ModBlocks.DELIVERY_REEL.get())) {
            Direction right = facing.getCounterClockWise();
            local = Vec3.atLowerCornerOf(worldPosition).add(0.5, 0.86, 0.5)
                    .add(facing.getStepX() * 0.51, 0.0, facing.getStepZ() * 0.51)
                    .add(right.getStepX() * 0.28, 0.0, right.getStepZ() * 0.28);
        } else {
            local = Vec3.atCenterOf(worldPosition).add(facing.getStepX() * 0.51, -0.12, facing.getStepZ() * 0.51);
        }
        return SableSubLevelCompat.toWorldPosition(level, local);
    }

    public RopeStrandHolderBehavior getBehavior() { return hoseRope; }

    @Override
    public Vec3 getAttachmentPoint(final BlockPos ignored, final net.minecraft.world.level.block.state.BlockState ignoredState) {
        Direction facing = getBlockState().getValue(FuelPumpBlock.FACING);
        if (getBlockState().is(ModBlocks.DELIVERY_REEL.get())) {
            Direction right = facing.getCounterClockWise();
            return Vec3.atLowerCornerOf(worldPosition).add(0.5, 0.86, 0.5)
                    .add(facing.getStepX() * 0.51, 0.0, facing.getStepZ() * 0.51)
                    .add(right.getStepX() * 0.28, 0.0, right.getStepZ() * 0.28);
        }
        return isSuction()
                ? Vec3.atCenterOf(worldPosition).add(0.0, -0.57, 0.0)
                : Vec3.atCenterOf(worldPosition).add(facing.getStepX() * 0.51, -0.12, facing.getStepZ() * 0.51);
    }

    @Override
    public Vec3 getVisualAttachmentPoint(final BlockPos ignored, final net.minecraft.world.level.block.state.BlockState ignoredState) {
        return getHoseAnchor();
    }

    /**
     * Stows a handed-back nozzle the way retracting would, then stops the reel.
     */
    public void returnNozzle(FuelNozzleEntity nozzle) { dockNozzle(nozzle); setReelMode(ReelMode.STOP); }

    /**
     * Only unmounted reels have a supply: the first neighbour, in Direction.values() order, that
     * is a pump unit, air compressor or compressed air tank. Pump units and tanks get null here,
     * which ends the forwarding in setFluidMode.
     */
    private FuelPumpBlockEntity supplyPump() {
        if (level == null || !isReel() || isMounted()) return null;
        for (Direction side : Direction.values()) {
            if (level.getBlockEntity(worldPosition.relative(side)) instanceof FuelPumpBlockEntity candidate
                    && (candidate.getBlockState().is(ModBlocks.PUMP_UNIT.get())
                    || candidate.getBlockState().is(ModBlocks.AIR_COMPRESSOR.get())
                    || candidate.getBlockState().is(ModBlocks.COMPRESSED_AIR_TANK.get()))) return candidate;
        }
        return null;
    }

    /**
     * Reels run at their supply's speed, so a reel needs no rotation of its own.
     */
    protected float operatingSpeed() { FuelPumpBlockEntity supply = supplyPump(); return supply != null ? supply.getSpeed() : getSpeed(); }

    /**
     * Flips the supply's power when there is a supply, otherwise this block's power.
     */
    public void toggleSystemPower() {
        FuelPumpBlockEntity source = supplyPump();
        if (source != null) source.setPumpEnabled(!source.isPumpEnabled()); else setPumpEnabled(!isPumpEnabled());
    }

    /**
     * Zero rpm is treated as 64, so reels still move at the base rate without rotation. Example:
     * at 0 rpm the hose pays out 0.06 blocks per tick.
     */
    private float reelSpeed() { float rpm = operatingSpeed(); return rpm == 0.0F ? 64.0F : rpm; }

    /**
     * Per-tick work for modular blocks, in this order: air generation, suction stow clean-up,
     * supply sync and transfer, liquid intake, then the passive pipe network.
     */
    private void tickModularSupply() {
        if (!isModular()) return;
        // Compressors make |rpm|/2 mB of air per tick, clamped to 5..100. For example, 64 rpm
        // makes 32, 4 rpm makes 5 and 256 rpm makes 100.
        if (getBlockState().is(ModBlocks.AIR_COMPRESSOR.get()) && Math.abs(getSpeed()) >= 1.0F && pumpEnabled)
            fuelTank.fill(new FluidStack(ModFluids.COMPRESSED_AIR.get(), Math.max(5, Math.min(100, (int) Math.abs(getSpeed()) / 2))), IFluidHandler.FluidAction.EXECUTE);
        // A deployed suction hose must not leave its intake block stowed underneath.
        if (isSuction() && !isMounted() && hoseDeployed) {
            BlockPos stow = worldPosition.below();
            if (level.getBlockState(stow).is(ModBlocks.SUCTION_INTAKE.get())) level.removeBlock(stow, false);
        }
        // Keeps the length inside a limit that depends on the current block.
        availableHoseLength = Math.min(availableHoseLength, getMaxHoseLength());
        FuelPumpBlockEntity supply = supplyPump();
        if (supply != null) {
            // A reel follows its supply's power state on every tick.
            if (isPumpEnabled() != supply.isPumpEnabled()) setPumpEnabled(supply.isPumpEnabled());
            if (supply.isPumpEnabled()) {
                // Filling pushes the reel's tank into the supply; delivering pulls from the supply
                // into the reel. Both move up to 250 mB per tick.
                if (isFilling()) transferBetween(fuelTank, supply.fuelTank, MAX_TRANSFER_PER_TICK);
                else transferBetween(supply.fuelTank, fuelTank, MAX_TRANSFER_PER_TICK);
            }
        }
        if (isFilling() && pumpEnabled) collectLiquid();
        // Reels with a supply skip the network, because their supply runs it.
        if (getBlockState().is(ModBlocks.PUMP_UNIT.get()) || getBlockState().is(ModBlocks.AIR_COMPRESSOR.get())
                || getBlockState().is(ModBlocks.COMPRESSED_AIR_TANK.get()) || (isReel() && supply == null)) tickPassiveMainBodyNetwork();
    }

    /**
     * Every other tick, tries the top, back and both side ports in turn, each reached directly or
     * through pipes, and stops at the first port that moves fluid. Filling reaches only 6 pipes
     * deep; delivering reaches 60.
     */
    private void tickPassiveMainBodyNetwork() {
        if (level == null || level.isClientSide || level.getGameTime() % 2L != 0L) return;
        Direction facing = getBlockState().getValue(FuelPumpBlock.FACING);
        Direction[] ports = {Direction.UP, facing.getOpposite(), facing.getClockWise(), facing.getCounterClockWise()};
        boolean foundExternal = false;
        boolean movedAny = false;
        int pipeReach = isFilling() ? 6 : 60;
        for (Direction port : ports) {
            IFluidHandler external = findHandlerThroughCreatePipes(worldPosition.relative(port), port.getOpposite(), pipeReach);
            // A port whose search leads back to this tank is ignored.
            if (external == null || external == fuelTank) continue;
            foundExternal = true;
            boolean moved = isFilling()
                    ? transferBetween(fuelTank, external, MAX_TRANSFER_PER_TICK)
                    : transferBetween(external, fuelTank, MAX_TRANSFER_PER_TICK);
            if (!moved) continue;
            movedAny = true;
            break;
        }
        // When a handler was found but nothing moved, the run counts as done. That covers filling
        // with fluid still left, and delivering with this tank and every attached reel empty. In
        // either case power goes off and the direction is kept.
        if (foundExternal && !movedAny) {
            if (isFilling() && fuelTank.getFluidAmount() > 0) {
                setFluidMode(0);
            } else if (!isFilling() && fuelTank.isEmpty() && connectedReelsEmpty()) {
                setFluidMode(0);
            }
        }
    }

    /**
     * Returns true unless an adjacent reel supplied by this block still holds fluid; with no level
     * it reports empty.
     */
    private boolean connectedReelsEmpty() {
        if (level == null) return true;
        for (Direction side : Direction.values()) {
            if (level.getBlockEntity(worldPosition.relative(side)) instanceof FuelPumpBlockEntity reel
                    && reel.isReel()
                    && reel.supplyPump() == this
                    && !reel.fuelTank.isEmpty()) return false;
        }
        return true;
    }

    /**
     * Returns the handler directly at start, unless start is one of the module's pumps (null) or a
     * Create pipe. In that case it walks pipes breadth-first up to maxPipes deep and returns the
     * first non-pump handler touching the run, or null.
     */
    private IFluidHandler findHandlerThroughCreatePipes(BlockPos start, Direction entrySide, int maxPipes) {
        IFluidHandler direct = findFluidHandler(start, entrySide);
        if (!isCreatePipe(start)) return level.getBlockEntity(start) instanceof FuelPumpBlockEntity ? null : direct;
        ArrayDeque<PipeReachStep> open = new ArrayDeque<>();
        HashSet<BlockPos> visited = new HashSet<>();
        // The start pipe counts as depth 1, and a pipe is queued only while the current depth is
        // below maxPipes.
        open.add(new PipeReachStep(start.immutable(), 1));
        // Seeding visited with this block stops the search from wandering back through the pump
        // itself.
        visited.add(worldPosition);
        while (!open.isEmpty()) {
            PipeReachStep step = open.removeFirst();
            // A position can be queued twice from different pipes; the second copy is skipped
            // here.
            if (!visited.add(step.pos())) continue;
            for (Direction direction : Direction.values()) {
                BlockPos next = step.pos().relative(direction);
                if (visited.contains(next) || !level.hasChunkAt(next)) continue;
                // Once the depth limit is reached, further pipes fall through to the handler check
                // instead of being followed.
                if (isCreatePipe(next) && step.distance() < maxPipes) {
                    open.addLast(new PipeReachStep(next.immutable(), step.distance() + 1));
                    continue;
                }
                IFluidHandler handler = findFluidHandler(next, direction.getOpposite());
                // This tank and other pumps are skipped, so the search never returns another
                // pump's tank.
                if (handler != null && handler != fuelTank && !(level.getBlockEntity(next) instanceof FuelPumpBlockEntity)) return handler;
            }
        }
        return null;
    }

    /**
     * A block counts as a pipe if its registry path contains "fluid_pipe" in any namespace, or if
     * it is an encased pipe from a Create-family namespace or class. For example, a path of
     * copper_pipe outside those namespaces does not match.
     */
    private boolean isCreatePipe(BlockPos pos) {
        var key = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
        String namespace = key.getNamespace();
        String path = key.getPath();
        String className = level.getBlockState(pos).getBlock().getClass().getName();
        boolean createFamily = "create".equals(namespace) || namespace.startsWith("create_")
                || "dndesires".equals(namespace) || className.startsWith("com.simibubi.create.");
        return path.contains("fluid_pipe") || (createFamily && path.contains("pipe") && path.contains("encased"));
    }

    /**
     * Simulates the drain and the fill first, so only what the target will accept leaves the
     * source, and pours back whatever the real fill still refuses. Returns true when anything
     * arrived. Example: the source has 400, the limit is 250 and the target has room for 100; 250
     * is previewed, then 100 is drained and filled.
     */
    private static boolean transferBetween(IFluidHandler source, IFluidHandler target, int limit) {
        FluidStack preview = source.drain(limit, IFluidHandler.FluidAction.SIMULATE);
        if (preview.isEmpty() || preview.getAmount() <= 0) return false;
        int accepted = target.fill(preview, IFluidHandler.FluidAction.SIMULATE);
        if (accepted <= 0) return false;
        FluidStack drained = source.drain(accepted, IFluidHandler.FluidAction.EXECUTE);
        int filled = target.fill(drained, IFluidHandler.FluidAction.EXECUTE);
        // Refunding keeps fluid from vanishing when the executed fill takes less than the
        // simulation promised.
        if (filled < drained.getAmount()) {
            drained.shrink(filled);
            source.fill(drained, IFluidHandler.FluidAction.EXECUTE);
        }
        return filled > 0;
    }

    /**
     * A delivering nozzle out in the open pours a bucket at a time: the tank's fluid stands as a
     * source block where the nozzle is, if that space can take it.
     */
    private void emptyIntoWorld(FuelNozzleEntity entity) {
        // Only whole buckets are poured; a tank below 1000 mB keeps its remainder.
        FluidStack bucket = fuelTank.drain(1000, IFluidHandler.FluidAction.SIMULATE);
        BlockPos target = entity.blockPosition();
        BlockState poured = bucket.getFluid().defaultFluidState().createLegacyBlock();
        // Skips fluids whose block form is air, spots that cannot be replaced, and spots already
        // holding fluid, so existing liquid is not overwritten.
        if (bucket.getAmount() < 1000 || poured.isAir() || !level.getBlockState(target).canBeReplaced()
                || !level.getFluidState(target).isEmpty()) return;
        // The tank is drained only after the block has actually been placed.
        if (level.setBlock(target, poured, 3)) fuelTank.drain(1000, IFluidHandler.FluidAction.EXECUTE);
    }

    /**
     * Fills the tank from wherever the nozzle is. A docked nozzle pulls from the port's attached
     * handler. A loose nozzle takes water without removing it, or else scans the connected liquid
     * breadth-first and lifts one source block per call, with the scan state kept in the intake
     * fields between calls.
     */
    private void collectLiquid() {
        FuelNozzleEntity nozzle = findNozzle();
        // Without a nozzle, the scan state is discarded.
        if (nozzle == null) { intakeFrontier.clear(); intakeVisited.clear(); intakeOrigin = null; return; }
        if (nozzle.isDocked()) {
            // Docking also discards the scan, so undocking always starts a fresh one.
            intakeFrontier.clear(); intakeVisited.clear(); intakeOrigin = null;
            FuelPortBlockEntity port = findDockedPort(nozzle);
            if (port != null) {
                IFluidHandler source = port.getAttachedFluidHandler();
                if (source != null) transferBetween(source, fuelTank, MAX_TRANSFER_PER_TICK);
            }
            return;
        }
        // Liquid scans are expensive; only run them every fourth tick.
        if (level.getGameTime() % 4L != 0L) return;
        BlockPos intake = nozzle.blockPosition();
        for (BlockPos adjacent : new BlockPos[]{intake, intake.above(), intake.below(), intake.north(), intake.south(), intake.east(), intake.west()}) {
            if (!level.hasChunkAt(adjacent)) continue;
            FluidState fluid = level.getFluidState(adjacent);
            // A water source touching the intake fills one bucket without being picked up, and the
            // call ends whether or not the tank had room.
            if (fluid.isSource() && fluid.getType() == Fluids.WATER) {
                FluidStack water = new FluidStack(Fluids.WATER, 1000);
                if (fuelTank.fill(water, IFluidHandler.FluidAction.SIMULATE) == 1000) {
                    fuelTank.fill(water, IFluidHandler.FluidAction.EXECUTE);
                }
                return;
            }
        }
        // The scan restarts on first use, when the nozzle has moved more than 4 blocks from its
        // origin (squared distance over 16), or once the frontier has run dry on a 40-tick
        // boundary. Because this code only runs on ticks divisible by 4, those boundaries are
        // multiples of 40.
        if (intakeOrigin == null || intakeOrigin.distSqr(intake) > 16.0 || (intakeFrontier.isEmpty() && level.getGameTime() % 40L == 0L)) {
            intakeFrontier.clear();
            intakeVisited.clear();
            intakeFluid = null;
            intakeOrigin = intake;
            intakeFrontier.add(intake);
            // The intake and its six neighbours seed the frontier.
            for (Direction face : Direction.values()) intakeFrontier.add(intake.relative(face));
        }

        // At most 64 frontier entries are examined per call, to bound the cost.
        for (int scanned = 0; scanned < 64 && !intakeFrontier.isEmpty(); scanned++) {
            BlockPos frontierPos = intakeFrontier.peek();
            // An unloaded cell halts the scan in place; it stays at the head of the frontier and
            // is retried on the next call.
            if (!level.hasChunkAt(frontierPos)) return;
            BlockState state = level.getBlockState(frontierPos);
            FluidState fluid = state.getFluidState();
            // Dry cells and cells of another fluid are dropped without spreading through them.
            if (fluid.isEmpty() || (intakeFluid != null && !intakeFluid.isSame(fluid.getType()))) { intakeFrontier.remove(); continue; }
            FluidStack bucket = new FluidStack(fluid.getType(), 1000);
            // A full tank stops the scan before the source is removed, so the scan resumes at the
            // same cell later.
            if (fluid.isSource() && fuelTank.fill(bucket, IFluidHandler.FluidAction.SIMULATE) < 1000) return;
            intakeFluid = fluid.getType();
            intakeFrontier.remove();
            // Duplicates can sit in the frontier, but only the first visit spreads.
            if (!intakeVisited.add(frontierPos)) continue;
            // Spreading stops after 16384 visited cells, and only reaches cells within 32 blocks
            // of the origin (squared distance 1024).
            if (intakeVisited.size() < 16384) {
                for (Direction face : Direction.values()) { BlockPos next = frontierPos.relative(face); if (next.distSqr(intakeOrigin) <= 1024.0 && !intakeVisited.contains(next)) intakeFrontier.add(next); }
            }
            // Flowing cells are walked through, but only source blocks are taken. A successful
            // pickup adds one bucket of the scanned fluid and ends the call.
            if (fluid.isSource() && state.getBlock() instanceof BucketPickup pickup) {
                ItemStack collected = pickup.pickupBlock(null, level, frontierPos, state);
                if (!collected.isEmpty()) { fuelTank.fill(bucket, IFluidHandler.FluidAction.EXECUTE); return; }
            }
        }
    }

    /**
     * Stowing tears down any rope, resets the length to 1.2 blocks and clears rewind; a fresh
     * deploy also starts at 1.2. On the server, the STORED_NOZZLE block property is then set to
     * the opposite of the deployed flag.
     */
    public void setHoseDeployed(boolean hoseDeployed) {
        boolean wasDeployed = this.hoseDeployed;
        this.hoseDeployed = hoseDeployed;
        if (!hoseDeployed) {
            if (hoseRope != null && hoseRope.isAttached()) {
                if (hoseRope.getAttachedStrand() != null) {
                    // An attached strand is destroyed; a bare attachment is only detached.
                    hoseRope.destroyRope(null, hoseRope.getAttachmentPoint(), false);
                } else {
                    hoseRope.detachRope();
                }
            }
            availableHoseLength = 1.2F;
            rewindStarted = false;
        } else if (!wasDeployed) {
            availableHoseLength = 1.2F;
            rewindStarted = false;
        }
        if (level != null && !level.isClientSide() && getBlockState().hasProperty(FuelPumpBlock.STORED_NOZZLE)
                && getBlockState().getValue(FuelPumpBlock.STORED_NOZZLE).booleanValue() == hoseDeployed) {
            applyPumpState(getBlockState().setValue(FuelPumpBlock.STORED_NOZZLE, !hoseDeployed));
        }
        setChanged(); sendData();
    }

    /**
     * Sets both the supply and this block, so the reel and its supply agree.
     */
    public void setSystemPower(boolean enabled) { FuelPumpBlockEntity supply = supplyPump(); if (supply != null) supply.setPumpEnabled(enabled); setPumpEnabled(enabled); }
    /**
     * A pump unit passes the mode on to each adjacent reel it supplies.
     */
    public void setPanelReelMode(ReelMode mode) { setReelMode(mode); if (level != null && getBlockState().is(ModBlocks.PUMP_UNIT.get())) for (Direction side : Direction.values()) if (level.getBlockEntity(worldPosition.relative(side)) instanceof FuelPumpBlockEntity reel && reel.isReel() && reel.supplyPump() == this) reel.setPanelReelMode(mode); }
    public boolean isSystemPowered() { FuelPumpBlockEntity supply = supplyPump(); return supply != null ? supply.isPumpEnabled() : isPumpEnabled(); }
    public boolean isPumpEnabled() { return pumpEnabled; }

    /**
     * Called when the nozzle is pulled farther than the current length. It grows the length to the
     * request clamped to 1.2..max, never shrinks it, and syncs on even ticks. Example: with length
     * 5, a request of 10 returns 10, while a request of 0.5 returns 5 unchanged.
     */
    public float allowPassivePayOut(double requiredLength) {
        float wanted = (float) Math.min(getMaxHoseLength(), Math.max(1.2, requiredLength));
        if (wanted > availableHoseLength) {
            availableHoseLength = wanted;
            rewindStarted = false;
            setChanged();
            if (level != null && level.getGameTime() % 2L == 0L) sendData();
        }
        return availableHoseLength;
    }

    private void moveNativeHose(int direction, int steps) {
        if (!(level instanceof ServerLevel server)) return;
        if (hoseRope == null || hoseRope.getAttachedStrand() == null) return;
        for (int actions = 0; actions < Math.min(32, steps); actions++) {
            PhysicalCraneEndBlockEntity.windHarpoonRope(server, hoseRope, direction);
        }
    }

    /**
     * Keeps an owned rope strand near the allowed length, measuring the strand as its point count
     * minus one plus its extension. If the strand is more than 0.3 blocks short, it winds out one
     * step per tick; if more than 0.5 blocks too long, it winds in one step, but only while
     * retracting.
     */
    private void synchronizeNativeHoseLength(ServerLevel server) {
        if (hoseRope == null || hoseRope.getOwnedStrand() == null) return;
        ServerRopeStrand strand = hoseRope.getOwnedStrand();
        double nativeLength = Math.max(0, strand.getPoints().size() - 1) + strand.getExtension();
        double difference = availableHoseLength - nativeLength;
        if (difference > 0.3) {
            int steps = 1;
            for (int i = 0; i < steps; i++) {
                PhysicalCraneEndBlockEntity.windHarpoonRope(server, hoseRope, 1);
            }
        } else if (difference < -0.5 && isRetracting()) {
            int steps = 1;
            for (int i = 0; i < steps; i++) {
                PhysicalCraneEndBlockEntity.windHarpoonRope(server, hoseRope, -1);
            }
        }
    }


    /**
     * Writes the flag and, on the server, mirrors it into the PUMP_ENABLED block property, since
     * tick reads power back from that property.
     */
    public void setPumpEnabled(boolean pumpEnabled) {
        this.pumpEnabled = pumpEnabled;

        if (level != null
                && !level.isClientSide()
                && getBlockState().hasProperty(FuelPumpBlock.PUMP_ENABLED)
                && getBlockState().getValue(FuelPumpBlock.PUMP_ENABLED).booleanValue() != pumpEnabled) {
            applyPumpState(getBlockState().setValue(FuelPumpBlock.PUMP_ENABLED, pumpEnabled));
        }

        setChanged();
        sendData();
    }
    /**
     * Blocks without the property always report STOP.
     */
    public ReelMode getReelMode() {
        BlockState state = getBlockState();
        return state.hasProperty(FuelPumpBlock.REEL_MODE) ? state.getValue(FuelPumpBlock.REEL_MODE) : ReelMode.STOP;
    }
    public boolean isPayingOut() { return reelSpeed() != 0.0F && getReelMode() == ReelMode.PAY_OUT; }
    public boolean isRetracting() { return reelSpeed() != 0.0F && getReelMode() == ReelMode.RETRACT; }

    /**
     * Any non-STOP mode first makes a player holding the nozzle drop it. Paying out on a stowed
     * reel spawns a fresh nozzle 0.8 below the anchor and deploys the hose; a suction reel needs
     * the space below to be free or to hold its own intake block, which is then removed. The
     * REEL_MODE property changes only when the mode differs, and each change resets the rewind
     * flag.
     */
    public void setReelMode(ReelMode mode) {
        if (level != null && !level.isClientSide && mode != ReelMode.STOP) {
            FuelNozzleEntity deployed = findNozzle();
            Player holder = deployed == null ? null : deployed.getHolder();
            if (holder != null) deployed.dropFromHolder(holder);
        }
        if (mode == ReelMode.PAY_OUT && level != null && !level.isClientSide && isReel() && !hoseDeployed && findNozzle() == null) {
            BlockPos stow = worldPosition.below();
            if (isSuction() && !isMounted() && !level.getBlockState(stow).canBeReplaced() && !level.getBlockState(stow).is(ModBlocks.SUCTION_INTAKE.get())) return;
            FuelNozzleEntity nozzle = new FuelNozzleEntity(level, worldPosition);
            Vec3 start = getHoseAnchor().add(0.0, -0.8, 0.0);
            nozzle.setPos(start.x, start.y, start.z);
            // If the world refuses the entity, the hose stays stowed and the mode is left
            // unchanged.
            if (!level.addFreshEntity(nozzle)) return;
            setHoseDeployed(true);
            availableHoseLength = 1.2F;
            if (isSuction() && !isMounted() && level.getBlockState(stow).is(ModBlocks.SUCTION_INTAKE.get())) level.removeBlock(stow, false);
        }
        if (getReelMode() != mode) {
            rewindStarted = false;
            if (level != null && !level.isClientSide()
                    && getBlockState().hasProperty(FuelPumpBlock.REEL_MODE)
                    && getBlockState().getValue(FuelPumpBlock.REEL_MODE) != mode) {
                applyPumpState(getBlockState().setValue(FuelPumpBlock.REEL_MODE, mode));
            }
            setChanged(); sendData();
        }
    }
    public float getAvailableHoseLength() { return availableHoseLength; }
    /**
     * Clamps the value to the range 0..max hose length.
     */
    public void setAvailableHoseLength(float availableHoseLength) { this.availableHoseLength = Math.max(0.0F, Math.min(getMaxHoseLength(), availableHoseLength)); setChanged(); sendData(); }
    public float getReelSpeed() { return reelSpeed(); }
    public boolean isReceivingRotation() { return reelSpeed() != 0.0F; }
    public IFluidHandler getFluidHandler() { return fuelTank; }
    public FluidTank getFuelTank() { return fuelTank; }
    public int getLastTransferredAmount() { return lastTransferredAmount; }
    public String getLastTransferStatus() { return lastTransferStatus; }
    /**
     * Interpolates between the last and current tick angles for smooth rendering.
     */
    public float getReelAngle(float partialTick) { return Mth.lerp(partialTick, previousReelAngle, reelAngle); }
    public boolean shouldShowStoredNozzle() { return !hoseDeployed; }

    /**
     * Clients only animate the reel. On the server, the order is: power and stored-nozzle sync
     * from the block state, visual states, modular supply, side transfers, then nozzle and hose
     * handling.
     */
    @Override
    public void tick() {
        // Mounted pumps skip the kinetic base tick.
        if (!isMounted()) super.tick();
        if (level == null) return;
        if (level.isClientSide()) {
            tickClientReelAnimation();
            return;
        }

        // The block property is the source of truth for power, so a change made by setting the
        // block state takes effect here.
        if (getBlockState().hasProperty(FuelPumpBlock.PUMP_ENABLED)) {
            pumpEnabled = getBlockState().getValue(FuelPumpBlock.PUMP_ENABLED);
        }
        if (getBlockState().hasProperty(FuelPumpBlock.STORED_NOZZLE)) {
            boolean shouldBeStored = !hoseDeployed;
            if (getBlockState().getValue(FuelPumpBlock.STORED_NOZZLE) != shouldBeStored) {
                applyPumpState(getBlockState().setValue(FuelPumpBlock.STORED_NOZZLE, shouldBeStored));
            }
        }
        if (!isMounted()) {
            updateIndustrialVisualStates();
        }
        tickModularSupply();
        // Modular blocks other than the compact pump rely on tickModularSupply instead of side
        // transfers.
        if (!isModular() || getBlockState().is(ModBlocks.COMPACT_PUMP.get())) tickPoweredSideTransfer();

        if (!hoseDeployed) {
            rewindStarted = false;
            lastTransferStatus = "NO_HOSE";
        } else {
                FuelNozzleEntity nozzle = findNozzle();
                if (nozzle == null) {
                    // A deployed hose whose nozzle can no longer be found is stowed.
                    setHoseDeployed(false);
                } else {
                    if (level instanceof ServerLevel server) {
                        ensureAeronauticsHose(server, nozzle);
                        synchronizeNativeHoseLength(server);
                    }

                    if (nozzle.isDocked()) {
                        // Docked transfers run only when powered, and the direction decides
                        // between pulling from and pushing to the port.
                        if (pumpEnabled) {
                            if (isFilling()) transferFuelFromDockedPort(nozzle);
                            else transferFuelToDockedPort(nozzle);
                        }
                    }

                    // An undocked, delivering nozzle pours one bucket every 4 ticks, unless the
                    // tank holds compressed air.
                    if (!nozzle.isDocked() && pumpEnabled && !isFilling() && !fuelTank.getFluid().is(ModFluids.COMPRESSED_AIR.get()) && level.getGameTime() % 4L == 0L) emptyIntoWorld(nozzle);

                    ReelMode reelMode = getReelMode();

                    // Retracting within 1.35 blocks of the anchor docks at once, ahead of the
                    // length-based check below.
                    if (reelMode == ReelMode.RETRACT && nozzle.position().distanceTo(getHoseAnchor()) <= 1.35D) {
                        dockNozzle(nozzle);
                        setReelMode(ReelMode.STOP);
                    } else if (reelMode == ReelMode.STOP) {
                        rewindStarted = false;
                    } else if (nozzle.isDocked()) {
                        rewindStarted = false;
                    } else if (reelMode == ReelMode.PAY_OUT) {
                        rewindStarted = false;
                        // Example: 32 rpm adds 0.03 blocks per tick, so 10 blocks of hose takes
                        // about 333 ticks.
                        float payOutAmount = calculatePayOutAmount();
                        if (payOutAmount <= 0.0F) {
                            return;
                        }

                        availableHoseLength = Math.min(
                                getMaxHoseLength(),
                                availableHoseLength + payOutAmount
                        );

                        setChanged();

                        if (level.getGameTime() % 2L == 0L) {
                            sendData();
                        }
                    } else {
                        // On the first retract tick, the allowed length is cut to the nozzle's
                        // real distance, so slack is removed before winding starts.
                        if (!rewindStarted) {
                            availableHoseLength = Math.min(
                                    availableHoseLength,
                                    getActualNozzleDistance(nozzle)
                            );
                            rewindStarted = true;
                            setChanged();
                            sendData();
                        }

                        // Example: at 64 rpm the hose reels in 0.06 blocks per tick, so 6 blocks
                        // take 100 ticks.
                        float rewindAmount = calculateRewindAmount();
                        if (rewindAmount <= 0.0F) {
                            return;
                        }
                        availableHoseLength = Math.max(
                                0.0F,
                                availableHoseLength - rewindAmount
                        );

                        setChanged();
                        if (level.getGameTime() % 2L == 0L) {
                            sendData();
                        }

                        // Docking needs both a short allowed length and the nozzle itself close to
                        // the anchor, so a nozzle held far away is not docked.
                        if (availableHoseLength <= DOCKING_DISTANCE && nozzle.position().distanceTo(getHoseAnchor()) <= 1.2D) {
                            dockNozzle(nozzle);
                        }
                    }
                }
        }
    }

    /**
     * On every other powered tick, tries up, down and both sides through at most 5 pipes. The
     * first face that moves fluid records success and ends the tick; otherwise a failure status is
     * kept.
     */
    private void tickPoweredSideTransfer() {
        if (level == null || level.isClientSide || !pumpEnabled || level.getGameTime() % 2L != 0L) return;
        Direction facing = getBlockState().getValue(FuelPumpBlock.FACING);
        for (Direction fluidFace : new Direction[]{Direction.UP, Direction.DOWN, facing.getClockWise(), facing.getCounterClockWise()}) {
            boolean moved = transferThroughCreatePipes(worldPosition.relative(fluidFace), fluidFace.getOpposite(), 5, isFilling());
            if (moved) {
                lastTransferStatus = isFilling() ? "SIDE_OUTPUT_OK" : "SIDE_INPUT_OK";
                setChanged(); sendData(); return;
            }
        }
        lastTransferStatus = isFilling() ? "NO_OUTPUT_TARGET" : "NO_INPUT_FLUID";
    }

    /**
     * Unlike findHandlerThroughCreatePipes, this tries a transfer at every handler it meets and
     * keeps searching until one moves fluid. A pipe past the depth limit is neither followed nor
     * treated as a handler. A non-pipe start is handled directly, without the pump exclusion.
     */
    private boolean transferThroughCreatePipes(BlockPos start, Direction entrySide, int maxPipes, boolean output) {
        if (!isCreatePipe(start)) {
            IFluidHandler external = findFluidHandler(start, entrySide);
            return external != null && external != fuelTank && (output
                    ? transferBetween(fuelTank, external, calculateFluidTransferRate())
                    : transferBetween(external, fuelTank, calculateFluidTransferRate()));
        }
        ArrayDeque<PipeTransferStep> open = new ArrayDeque<>();
        HashSet<BlockPos> visited = new HashSet<>();
        open.addLast(new PipeTransferStep(start.immutable(), 1));
        // Seeding visited with this position keeps the walk from re-entering the pump.
        visited.add(worldPosition.immutable());
        while (!open.isEmpty()) {
            PipeTransferStep step = open.removeFirst();
            if (!visited.add(step.pos())) continue;
            for (Direction direction : Direction.values()) {
                BlockPos next = step.pos().relative(direction);
                if (visited.contains(next) || !level.hasChunkAt(next)) continue;
                if (isCreatePipe(next)) {
                    if (step.distance() < maxPipes) open.addLast(new PipeTransferStep(next.immutable(), step.distance() + 1));
                } else {
                    IFluidHandler external = findFluidHandler(next, direction.getOpposite());
                    if (external != null && external != fuelTank && !(level.getBlockEntity(next) instanceof FuelPumpBlockEntity)) {
                        boolean moved = output
                                ? transferBetween(fuelTank, external, calculateFluidTransferRate())
                                : transferBetween(external, fuelTank, calculateFluidTransferRate());
                        if (moved) return true;
                    }
                }
            }
        }
        return false;
    }



    /**
     * Server-side only. Sets FUEL_INPUT_CONNECTED when any of up, down or the sides reaches a
     * handler within 5 pipes, and sets FUEL_LEVEL to a 0..4 fill gauge. It also mirrors
     * STORED_NOZZLE onto a vintage top block above or an industrial reel on the counter-clockwise
     * side.
     */
    private void updateIndustrialVisualStates() {
        if (level == null || level.isClientSide()) return;

        BlockState current = getBlockState();
        Direction facing = current.getValue(FuelPumpBlock.FACING);

        Direction[] inputs = {
                Direction.UP,
                Direction.DOWN,
                facing.getClockWise(),
                facing.getCounterClockWise()
        };

        boolean connected = false;
        for (Direction input : inputs) {
            if (findHandlerThroughCreatePipes(
                    worldPosition.relative(input),
                    input.getOpposite(),
                    5
            ) != null) {
                connected = true;
                break;
            }
        }

        boolean powered = current.getValue(FuelPumpBlock.PUMP_ENABLED);
        int amount = fuelTank.getFluidAmount();
        // Any fluid shows at least 1; otherwise the gauge is ceil(amount*4/capacity). For 64000
        // mB: 1 mB gives 1, 16000 gives 1, 16001 gives 2 and a full tank gives 4.
        int fuelLevel = amount <= 0
                ? 0
                : Math.max(
                1,
                Math.min(
                        4,
                        (int) Math.ceil(amount * 4.0D / fuelTank.getCapacity())
                )
        );

        // Each property is written only when it differs, which avoids a block update on every
        // tick.
        if (current.hasProperty(FuelPumpBlock.FUEL_INPUT_CONNECTED)
                && current.getValue(FuelPumpBlock.FUEL_INPUT_CONNECTED) != connected) {
            current = current.setValue(FuelPumpBlock.FUEL_INPUT_CONNECTED, connected);
            level.setBlock(worldPosition, current, Block.UPDATE_ALL);
        }

        if (current.hasProperty(FuelPumpBlock.FUEL_LEVEL)
                && current.getValue(FuelPumpBlock.FUEL_LEVEL) != fuelLevel) {
            current = current.setValue(FuelPumpBlock.FUEL_LEVEL, fuelLevel);
            // current carries the earlier change forward, so this write does not undo the
            // connection flag.
            level.setBlock(worldPosition, current, Block.UPDATE_ALL);
        }

        if (current.is(ModBlocks.FUEL_PUMP_VINTAGE.get())) {
            BlockPos topPos = worldPosition.above();
            BlockState topState = level.getBlockState(topPos);

            if (topState.is(ModBlocks.FUEL_PUMP_VINTAGE_TOP.get())) {
                boolean stored = current.getValue(FuelPumpBlock.STORED_NOZZLE);
                if (topState.getValue(FuelPumpPartBlock.STORED_NOZZLE) != stored) {
                    level.setBlock(
                            topPos,
                            topState.setValue(FuelPumpPartBlock.STORED_NOZZLE, stored),
                            3
                    );
                }
            }

            // Vintage pumps never reach the industrial branch.
            return;
        }

        if (current.is(ModBlocks.FUEL_PUMP_INDUSTRIAL.get())) {
            BlockPos reelPos = worldPosition.relative(facing.getCounterClockWise());
            BlockState reelState = level.getBlockState(reelPos);

            if (reelState.is(ModBlocks.FUEL_PUMP_INDUSTRIAL_REEL.get())) {
                boolean stored = current.getValue(FuelPumpBlock.STORED_NOZZLE);
                if (reelState.getValue(FuelPumpPartBlock.STORED_NOZZLE) != stored) {
                    level.setBlock(
                            reelPos,
                            reelState.setValue(FuelPumpPartBlock.STORED_NOZZLE, stored),
                            3
                    );
                }
            }
        }
    }

    /**
     * Docking connectors from the simulated namespace are never treated as fluid handlers.
     * Otherwise the preferred side is tried first, then the sideless capability, then each side in
     * Direction.values() order.
     */
    protected IFluidHandler findFluidHandler(BlockPos position, Direction preferredSide) {
        if (level == null) return null;
        var id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(position).getBlock());

        if ("simulated".equals(id.getNamespace())
                && ("docking_connector".equals(id.getPath())
                || "paired_docking_connector".equals(id.getPath()))) {
            return null;
        }

        IFluidHandler handler = level.getCapability(Capabilities.FluidHandler.BLOCK, position, preferredSide);

        if (handler == null) {
            handler = level.getCapability(Capabilities.FluidHandler.BLOCK, position, null);
        }

        if (handler == null) {
            for (Direction side : Direction.values()) {
                handler = level.getCapability(Capabilities.FluidHandler.BLOCK, position, side);
                if (handler != null) return handler;
            }
        }

        return handler;
    }

    /**
     * Pushes up to the rpm-based rate into the docked port's attached handler, recording the
     * amount and a status string at each failure point. Any amount the executed fill refuses goes
     * back into this tank.
     */
    private void transferFuelToDockedPort(FuelNozzleEntity nozzle) {
        lastTransferredAmount = 0;

        if (level == null) {
            lastTransferStatus = "NO_LEVEL";
            return;
        }

        BlockPos targetPos = nozzle.getDockedPortPosition();
        FuelPortBlockEntity port = findDockedPort(nozzle);

        if (port == null) {
            lastTransferStatus = "NO_PORT";
            return;
        }

        if (!port.hasConnectedNozzle()) {
            lastTransferStatus = "PORT_NOT_CONNECTED";
            return;
        }

        IFluidHandler target = port.getAttachedFluidHandler();
        if (target == null) {
            lastTransferStatus = "NO_TARGET_TANK";
            return;
        }

        int transferLimit = calculateFluidTransferRate();

        FluidStack simulatedDrain = fuelTank.drain(
                transferLimit,
                IFluidHandler.FluidAction.SIMULATE
        );

        if (simulatedDrain.isEmpty()) {
            lastTransferStatus = "PUMP_EMPTY";
            return;
        }

        // Only what the target takes in simulation is drained for real.
        int accepted = target.fill(simulatedDrain, IFluidHandler.FluidAction.SIMULATE);
        if (accepted <= 0) {
            lastTransferStatus = "TARGET_REJECTED";
            return;
        }

        FluidStack drained = fuelTank.drain(
                accepted,
                IFluidHandler.FluidAction.EXECUTE
        );

        if (drained.isEmpty()) {
            lastTransferStatus = "DRAIN_FAILED";
            return;
        }

        int actuallyFilled = target.fill(drained, IFluidHandler.FluidAction.EXECUTE);

        // The refund keeps the remainder in this tank rather than losing it.
        if (actuallyFilled < drained.getAmount()) {
            FluidStack remainder = drained.copy();
            remainder.setAmount(drained.getAmount() - actuallyFilled);
            fuelTank.fill(remainder, IFluidHandler.FluidAction.EXECUTE);
        }

        lastTransferredAmount = actuallyFilled;

        if (actuallyFilled > 0) {
            lastTransferStatus = "TRANSFER_OK";
            setChanged();

            // Sync is throttled to even ticks while fuel flows.
            if (level.getGameTime() % 2L == 0L) {
                sendData();
            }
        } else {
            lastTransferStatus = "TARGET_REJECTED";
        }
    }

    /**
     * Mirror of transferFuelToDockedPort: pulls from the port's handler into this tank and refunds
     * the source on a short fill.
     */
    private void transferFuelFromDockedPort(FuelNozzleEntity nozzle) {
        lastTransferredAmount = 0;
        if (level == null) {
            lastTransferStatus = "NO_LEVEL";
            return;
        }

        BlockPos sourcePos = nozzle.getDockedPortPosition();
        FuelPortBlockEntity port = findDockedPort(nozzle);
        if (port == null) {
            lastTransferStatus = "NO_PORT";
            return;
        }
        if (!port.hasConnectedNozzle()) {
            lastTransferStatus = "PORT_NOT_CONNECTED";
            return;
        }

        IFluidHandler source = port.getAttachedFluidHandler();
        if (source == null) {
            lastTransferStatus = "NO_SOURCE_TANK";
            return;
        }

        int transferLimit = calculateFluidTransferRate();
        FluidStack preview = source.drain(transferLimit, IFluidHandler.FluidAction.SIMULATE);
        if (preview.isEmpty() || preview.getAmount() <= 0) {
            lastTransferStatus = "SOURCE_EMPTY";
            return;
        }

        int accepted = fuelTank.fill(preview, IFluidHandler.FluidAction.SIMULATE);
        if (accepted <= 0) {
            lastTransferStatus = "PUMP_TANK_REJECTED";
            return;
        }

        FluidStack drained = source.drain(accepted, IFluidHandler.FluidAction.EXECUTE);
        if (drained.isEmpty()) {
            lastTransferStatus = "SOURCE_EMPTY";
            return;
        }

        int actuallyFilled = fuelTank.fill(drained, IFluidHandler.FluidAction.EXECUTE);
        if (actuallyFilled < drained.getAmount()) {
            FluidStack remainder = drained.copy();
            remainder.setAmount(drained.getAmount() - actuallyFilled);
            source.fill(remainder, IFluidHandler.FluidAction.EXECUTE);
        }

        lastTransferredAmount = actuallyFilled;
        if (actuallyFilled > 0) {
            lastTransferStatus = "TRANSFER_OK";
            setChanged();
            if (level.getGameTime() % 2L == 0L) sendData();
        } else {
            lastTransferStatus = "PUMP_TANK_REJECTED";
        }
    }
    /**
     * Gives 50 mB per tick up to 64 rpm, then 50 * rpm/64, capped at 250; reels use their supply's
     * speed. Examples: 0 rpm gives 50, 128 rpm gives 100, and 512 rpm gives 400, which is capped
     * to 250.
     */
    private int calculateFluidTransferRate() {
        float rpm = Math.abs(operatingSpeed());

        int rate = Math.round(
                BASE_TRANSFER_PER_TICK * Math.max(1.0F, rpm / 64.0F)
        );

        return Math.min(MAX_INTAKE_PER_TICK, rate);
    }

    /**
     * Measures from the anchor to the holding player when the nozzle is held, otherwise to the
     * nozzle, clamped to 0.75..max hose length.
     */
    private float getActualNozzleDistance(FuelNozzleEntity nozzle) {
        Vec3 pumpConnection = getHoseAnchor();
        Player holder = nozzle.getHolder();
        Vec3 nozzlePosition = holder != null ? holder.position() : nozzle.position();

        double distance = pumpConnection.distanceTo(nozzlePosition);
        return (float) Math.max(DOCKING_DISTANCE, Math.min(getMaxHoseLength(), distance));
    }

    /**
     * Computes (|rpm|/64) * 0.06 per tick, clamped to 0.0125..0.06. For example, 16 rpm gives
     * 0.015, while 8 rpm would give 0.0075 and is raised to 0.0125.
     */
    private float calculateRewindAmount() {
        float rpm = Math.abs(reelSpeed());

        if (rpm <= 0.0F) {
            return 0.0F;
        }

        float rewindAmount = (rpm / 64.0F) * MAX_REWIND_PER_TICK;
        return Math.max(0.0125F, Math.min(MAX_REWIND_PER_TICK, rewindAmount));
    }
    /**
     * Uses the same curve as calculateRewindAmount, for paying out.
     */
    private float calculatePayOutAmount() {
        float rpm = Math.abs(reelSpeed());

        if (rpm <= 0.0F) {
            return 0.0F;
        }

        float payOutAmount = (rpm / 64.0F) * MAX_PAY_OUT_PER_TICK;
        return Math.max(0.0125F, Math.min(MAX_PAY_OUT_PER_TICK, payOutAmount));
    }

    /**
     * Scans every entity in the main level and in each sub-level's level for nozzles bound to this
     * position within 128 blocks of the anchor (squared 16384), deduplicated by UUID. The nearest
     * is kept; each other match is discarded and its holder loses one nozzle item, so after this
     * call one such nozzle remains.
     */
    public FuelNozzleEntity findNozzle() {
        if (level == null) return null;
        Vec3 anchor = getHoseAnchor();
        List<FuelNozzleEntity> nozzles = new ArrayList<>();
        for (Level candidateLevel : loadedSableLevels()) {
            if (!(candidateLevel instanceof ServerLevel serverLevel)) continue;
            for (Entity entity : serverLevel.getAllEntities()) {
                if (entity instanceof FuelNozzleEntity nozzle
                        && nozzle.getPumpPosition().equals(worldPosition)
                        && nozzle.position().distanceToSqr(anchor) <= 16384.0D
                        && nozzles.stream().noneMatch(existing -> existing.getUUID().equals(nozzle.getUUID()))) {
                    nozzles.add(nozzle);
                }
            }
        }
        if (nozzles.isEmpty()) return null;
        FuelNozzleEntity keeper = nozzles.stream()
                .min(Comparator.comparingDouble(nozzle -> nozzle.position().distanceToSqr(anchor)))
                .orElse(nozzles.getFirst());
        for (FuelNozzleEntity nozzle : nozzles) {
            if (nozzle == keeper) continue;
            Player duplicateHolder = nozzle.getHolder();
            if (duplicateHolder != null) removeOneNozzleItem(duplicateHolder);
            nozzle.discard();
        }
        return keeper;
    }

    /**
     * The port must be at the nozzle's docked position in one of the loaded levels and must record
     * this nozzle's UUID.
     */
    private FuelPortBlockEntity findDockedPort(FuelNozzleEntity nozzle) {
        if (level == null || nozzle == null || !nozzle.isDocked()) return null;
        BlockPos portPos = nozzle.getDockedPortPosition();
        for (Level candidateLevel : loadedSableLevels()) {
            if (candidateLevel.getBlockEntity(portPos) instanceof FuelPortBlockEntity port
                    && port.getConnectedNozzleUuid().map(nozzle.getUUID()::equals).orElse(false)) {
                return port;
            }
        }
        return null;
    }

    /**
     * Lists the main level first, then each distinct sub-level level; without a sub-level
     * container, it lists only this block's level.
     */
    private List<Level> loadedSableLevels() {
        List<Level> levels = new ArrayList<>();
        if (level == null) return levels;
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            levels.add(level);
            return levels;
        }
        levels.add(container.getLevel());
        for (SubLevel subLevel : container.getAllSubLevels()) {
            Level candidate = subLevel.getLevel();
            if (!levels.contains(candidate)) levels.add(candidate);
        }
        return levels;
    }

    /**
     * Suction reels first need the space below to be free or to hold an intake block; when it is
     * blocked, the reel stops and the nozzle stays out. Otherwise an intake block owned from above
     * is placed. Then the holder loses one nozzle item, the entity is removed and the hose is
     * stowed.
     */
    private void dockNozzle(FuelNozzleEntity nozzle) {
        if (isSuction() && !isMounted()) {
            Direction side = Direction.DOWN;
            BlockPos stow = worldPosition.relative(side);
            if (!level.getBlockState(stow).canBeReplaced() && !level.getBlockState(stow).is(ModBlocks.SUCTION_INTAKE.get())) {
                setReelMode(ReelMode.STOP);
                return;
            }
            level.setBlock(stow,
                    ModBlocks.SUCTION_INTAKE.get().defaultBlockState()
                            .setValue(SuctionIntakeBlock.OWNER, side.getOpposite()),
                    3);
        }
        Player holder = nozzle.getHolder();
        if (holder != null) removeOneNozzleItem(holder);
        nozzle.discard();
        setHoseDeployed(false);
    }

    /**
     * Shrinks the first nozzle stack found by one, clearing the slot when it empties.
     */
    private static void removeOneNozzleItem(Player player) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (ModItems.isNozzle(stack)) {
                stack.shrink(1);
                if (stack.isEmpty()) player.getInventory().setItem(slot, ItemStack.EMPTY);
                player.getInventory().setChanged();
                return;
            }
        }
    }

    /**
     * Advances the angle by |rpm|/8 degrees per tick, clamped to 1..32, negative while paying out
     * and positive while retracting. Example: 0 rpm is read as 64 and turns 8 degrees per tick.
     */
    private void tickClientReelAnimation() {
        previousReelAngle = reelAngle;

        if (reelSpeed() == 0.0F) return;

        ReelMode mode = getReelMode();

        if (mode == ReelMode.STOP) return;

        float direction = mode == ReelMode.PAY_OUT ? -1.0F : 1.0F;

        // Client-side visual smoothing. Reel position authority remains server-side.
        float degreesPerTick = Math.min(
                32.0F,
                Math.max(1.0F, Math.abs(reelSpeed()) * 0.125F)
        );

        // Java's % keeps the sign, so paying out leaves the angle between -360 and 0.
        reelAngle = (reelAngle + direction * degreesPerTick) % 360.0F;
    }

    /**
     * Registers the hose rope behaviour; this is where hoseRope gets its value.
     */
    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        hoseRope = new RopeStrandHolderBehavior(this);
        behaviours.add(hoseRope);
    }

    /**
     * tick calls this with the server level on every tick while a nozzle is out, so the rope state
     * is reset on each such tick.
     */
    private void ensureAeronauticsHose(ServerLevel server, FuelNozzleEntity nozzle) {
        if (hoseRope == null) return;
        if (server != null) {
            // On a server level any physical hose rope and pending endpoint are cleared.
            if (hoseRope.isAttached()) {
                if (hoseRope.getAttachedStrand() != null) {
                    hoseRope.destroyRope(null, hoseRope.getAttachmentPoint(), false);
                } else {
                    hoseRope.detachRope();
                }
            }
            pendingHoseConnector = null;
            pendingHoseBody = null;
            aeronauticsHoseRepairApplied = true;
            return;
        }
        if (!aeronauticsHoseRepairApplied) {
            aeronauticsHoseRepairApplied = true;
            if (hoseRope.isAttached()) {
                if (hoseRope.getAttachedStrand() != null) {
                    hoseRope.destroyRope(null, hoseRope.getAttachmentPoint(), false);
                } else {
                    hoseRope.detachRope();
                }
            }
            setChanged();
        }
        if (hoseRope.isAttached() && hoseRope.getAttachedStrand() == null) {
            hoseRope.detachRope();
        }
        if (!hoseRope.isAttached()) {
            if (pendingHoseConnector != null) {
                if (server.getGameTime() >= pendingHoseReadyTick) finishAeronauticsHose(server, nozzle);
            } else if (server.getGameTime() >= nextPhysicalHoseAttempt) {
                nextPhysicalHoseAttempt = server.getGameTime() + 20L;
                Vec3 wanted = nozzle.getHolder() != null
                        ? nozzle.getHolder().getEyePosition()
                        .add(nozzle.getHolder().getLookAngle().scale(1.35))
                        .add(0.0, -0.35, 0.0)
                        : nozzle.position();
                BlockPos endPos = BlockPos.containing(wanted);
                if (!server.getBlockState(endPos).canBeReplaced()) {
                    endPos = BlockPos.containing(wanted.add(0.0, 1.0, 0.0));
                }
                if (server.getBlockState(endPos).canBeReplaced()) {
                    server.setBlock(endPos, TorchCannon.PHYSICAL_HARPOON_ANCHOR.get().defaultBlockState(), Block.UPDATE_ALL);
                    ServerSubLevel endpointBody = SubLevelAssemblyHelper.assembleBlocks(
                            server, endPos, List.of(endPos), new BoundingBox3i(endPos, endPos)
                    );
                    BlockPos endpointPlotPos = endpointBody.getPlot().getCenterBlock();
                    if (endpointBody.getLevel().getBlockEntity(endpointPlotPos) instanceof PhysicalCraneEndBlockEntity connector) {
                        connector.followFuelNozzle(nozzle.getUUID());
                        pendingHoseConnector = connector;
                        pendingHoseBody = endpointBody;
                        pendingHoseReadyTick = server.getGameTime() + 12L;
                    }
                }
            }
        }
    }

    private void finishAeronauticsHose(ServerLevel server, FuelNozzleEntity nozzle) {
        PhysicalCraneEndBlockEntity connector = pendingHoseConnector;
        ServerSubLevel endpointBody = pendingHoseBody;
        pendingHoseConnector = null;
        pendingHoseBody = null;
        if (connector == null || endpointBody == null || connector.isRemoved() || !hoseRope.createRope(connector.getRopeHolder(), false)) {
            nextPhysicalHoseAttempt = server.getGameTime() + 20L;
            return;
        }
        ServerRopeStrand strand = hoseRope.getAttachedStrand();
        if (strand != null) {
            RopeHandle.AttachmentPoint start = hoseRope.ownsRope()
                    ? RopeHandle.AttachmentPoint.START
                    : RopeHandle.AttachmentPoint.END;
            RopeHandle.AttachmentPoint end = hoseRope.ownsRope()
                    ? RopeHandle.AttachmentPoint.END
                    : RopeHandle.AttachmentPoint.START;
            strand.setAttachment(
                    start,
                    JOMLConversion.toJOML(getAttachmentPoint(worldPosition, getBlockState())),
                    sublevelBodyAt(server, worldPosition)
            );
            strand.setAttachment(
                    end,
                    JOMLConversion.toJOML(connector.getAttachmentPoint(connector.getBlockPos(), connector.getBlockState())),
                    endpointBody
            );
            strand.wakeUp();
        }
        setChanged();
        sendData();
    }

    /**
     * Finds the server sub-level whose plot contains pos. Returns null when there is no container,
     * pos is out of bounds, or the plot has no server sub-level.
     */
    private static ServerSubLevel sublevelBodyAt(ServerLevel level, BlockPos pos) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null || !container.inBounds(pos)) return null;
        LevelPlot plot = container.getPlot(new ChunkPos(pos));
        return plot != null && plot.getSubLevel() instanceof ServerSubLevel body ? body : null;
    }

    /**
     * Saves the resolved direction, so a default from isFilling becomes explicit after the first
     * save.
     */
    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        tag.putBoolean("Filling", isFilling());
        tag.putBoolean("HoseDeployed", hoseDeployed);
        tag.putBoolean("PumpEnabled", pumpEnabled);
        tag.putFloat("AvailableHoseLength", availableHoseLength);
        tag.putBoolean("RewindStarted", rewindStarted);
        tag.putBoolean("AeronauticsHoseRepairApplied", aeronauticsHoseRepairApplied);
        tag.putInt("LastTransferredAmount", lastTransferredAmount);
        tag.putString("LastTransferStatus", lastTransferStatus);
        tag.put("FuelTank", fuelTank.writeToNBT(registries, new CompoundTag()));
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        hoseDeployed = tag.getBoolean("HoseDeployed");
        // A missing Filling tag restores the unset default.
        filling = tag.contains("Filling") ? tag.getBoolean("Filling") : null;
        pumpEnabled = tag.getBoolean("PumpEnabled");
        // The PUMP_ENABLED block property overrides the saved flag.
        if (getBlockState().hasProperty(FuelPumpBlock.PUMP_ENABLED)) {
            pumpEnabled = getBlockState().getValue(FuelPumpBlock.PUMP_ENABLED);
        }
        rewindStarted = tag.getBoolean("RewindStarted");
        aeronauticsHoseRepairApplied = tag.getBoolean("AeronauticsHoseRepairApplied");
        lastTransferredAmount = tag.getInt("LastTransferredAmount");
        lastTransferStatus = tag.contains("LastTransferStatus") ? tag.getString("LastTransferStatus") : "IDLE";
        if (tag.contains("FuelTank")) fuelTank.readFromNBT(registries, tag.getCompound("FuelTank"));
        // The saved length is clamped to the current limit; a tag without it starts at full
        // length.
        if (tag.contains("AvailableHoseLength")) {
            availableHoseLength = Math.max(0.0F, Math.min(getMaxHoseLength(), tag.getFloat("AvailableHoseLength")));
        } else {
            availableHoseLength = getMaxHoseLength();
        }
    }
}
