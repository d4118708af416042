/*
 * On each server tick, runs fluid jobs for Butchery blocks in the 5x5 chunks around every player
 * in every level, doing nothing unless the "butcher" or "butchery" mod is loaded. serverTick picks
 * the chunks, and processChunk looks at each block entity and hands it to the matching job: brine
 * electrolysis, blood grate or item drain transfers, or emptying a blood cauldron into a
 * neighbouring pipe. Transfers find a receiver through findPipeTarget and findPipeTargetFrom,
 * which walk connected Create-family pipe blocks, and then move fluid through IFluidHandler
 * simulate/execute pairs. Electrolysis progress is kept in each basin's persistent data between
 * ticks.
 */
package com.example.examplemod.compat;

import com.example.examplemod.TorchCannon;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** Keeps Butchery's electrolysis and blood fluids moving near players. */
public final class ButcheryCompat {
    /**
     * Ids cover both the "butcher" and "butchery" namespaces, so one tick loop handles either mod.
     */
    private static final ResourceLocation BRINE_BASIN = id("butcher", "brinebasin");
    private static final ResourceLocation BLOOD_GRATE_TANK = id("butcher", "bloodgratetank");
    private static final ResourceLocation BLOOD_GRATE = id("butchery", "blood_grate");
    private static final ResourceLocation BLOOD_CAULDRON = id("butcher", "bloodcauldron");
    private static final ResourceLocation BRINE = id("butcher", "brinesolution");
    private static final ResourceLocation CHLORINE = id("butcher", "chlorine");
    private static final ResourceLocation BLOOD_LIQUID = id("butcher", "blood_liquid");
    private static final ResourceLocation BLOOD = id("butchery", "blood");
    /**
     * Persistent-data key for a basin's built-up electrolysis progress; it is cleared when a batch
     * finishes or the basin leaves state 1.
     */
    private static final String PROGRESS_KEY = "MechanicalMayhemFeChlorineProgress";
    /**
     * Progress grows by 1 to 12 per tick, so a fully charged connector finishes a batch in 100
     * ticks, and a nearly empty one takes close to 1200.
     */
    private static final double REQUIRED_PROGRESS = 1200.0;
    /**
     * Millibuckets offered per tick by each blood grate or item drain.
     */
    private static final int BLOOD_RATE = 50;
    /**
     * Limit on the positions the pipe search records as visited, so a large pipe network ends the
     * search early and returns null.
     */
    private static final int MAX_PIPE_BLOCKS = 256;
    /**
     * Static flag, so the log line below is written once per server run, not once per tick.
     */
    private static boolean announced;

    private ButcheryCompat() {}

    public static void serverTick(ServerTickEvent.Post event) {
        boolean oldButchery = ModList.get().isLoaded("butcher");
        boolean currentButchery = ModList.get().isLoaded("butchery");
        if (!oldButchery && !currentButchery) return;
        // Electrolysis only runs with the "butcher" namespace and "createaddition" both loaded.
        boolean electrical = oldButchery && ModList.get().isLoaded("createaddition");
        if (!announced) {
            announced = true;
            TorchCannon.LOGGER.info("Butchery compatibility enabled (3.5.6: {}, 5.2: {}, FE electrolysis: {})", oldButchery, currentButchery, electrical);
        }
        for (ServerLevel level : event.getServer().getAllLevels()) {
            // One set per level, so chunks shared by nearby players are processed once per tick.
            Set<Long> visitedChunks = new HashSet<>();
            for (ServerPlayer player : level.players()) {
                int pcx = player.chunkPosition().x;
                int pcz = player.chunkPosition().z;
                for (int cx = pcx - 2; cx <= pcx + 2; cx++) {
                    for (int cz = pcz - 2; cz <= pcz + 2; cz++) {
                        // Packs cx into the high 32 bits and cz into the low 32. The mask stops a
                        // negative cz from sign-extending over cx: cz = -1 gives
                        // 0x00000000ffffffff, not all ones.
                        long key = ((long) cx << 32) ^ (cz & 0xffffffffL);
                        if (!visitedChunks.add(key)) continue;
                        // getChunkNow only returns chunks that are already loaded, so this scan
                        // never loads or generates terrain.
                        LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                        if (chunk != null) processChunk(level, chunk, electrical);
                    }
                }
            }
        }
    }

    /**
     * The checks below are independent, so one block entity can start more than one job in the
     * same tick.
     */
    private static void processChunk(ServerLevel level, LevelChunk chunk, boolean electrical) {
        for (Map.Entry<BlockPos, BlockEntity> entry : chunk.getBlockEntities().entrySet()) {
            BlockPos pos = entry.getKey();
            BlockEntity be = entry.getValue();
            ResourceLocation type = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType());
            if (electrical && BRINE_BASIN.equals(type)) {
                tickElectrolysis(level, pos, be);
            }
            if (BLOOD_GRATE_TANK.equals(type) || BLOOD_GRATE.equals(type)) {
                transferBloodGrate(level, pos);
            }
            // Create item drains holding blood pass it on to neighbouring pipes or tanks.
            if (isPassiveBloodOutlet(level.getBlockState(pos))) {
                transferBloodOutlet(level, pos);
            }
            // A pipe checks all six neighbours for a blood cauldron, so a cauldron that touches
            // two pipes may be tried once from each.
            if (isCreateFluidPipe(level.getBlockState(pos))) {
                for (Direction direction : Direction.values()) {
                    BlockPos source = pos.relative(direction);
                    if (BLOOD_CAULDRON.equals(blockId(level.getBlockState(source)))) {
                        transferBloodCauldron(level, source, pos);
                    }
                }
            }
        }
    }

    /**
     * Works only while the basin's integer "blockstate" property is 1; any other value or a
     * missing property wipes saved progress. It also needs a createaddition block whose id
     * contains "connector" directly above the basin, and that block must hold some energy.
     */
    private static void tickElectrolysis(ServerLevel level, BlockPos basinPos, BlockEntity basin) {
        BlockState state = level.getBlockState(basinPos);
        IntegerProperty property = integerProperty(state, "blockstate");
        if (property == null || state.getValue(property) != 1) {
            basin.getPersistentData().remove(PROGRESS_KEY);
            return;
        }
        BlockPos connectorPos = basinPos.above();
        ResourceLocation connectorId = blockId(level.getBlockState(connectorPos));
        if (!"createaddition".equals(connectorId.getNamespace()) || !connectorId.getPath().contains("connector")) return;
        IEnergyStorage energy = energyAt(level, connectorPos);
        if (energy == null || energy.getEnergyStored() <= 0) return;
        // The floor of 1 avoids dividing by zero when the storage reports no capacity.
        int maximum = Math.max(1, energy.getMaxEnergyStored());
        // Example: 4000 of 10000 stored gives charge 0.4, so progress rises by 1 + 4.4 = 5.4 this
        // tick.
        double charge = Math.min(1.0, energy.getEnergyStored() / (double) maximum);
        double progress = basin.getPersistentData().getDouble(PROGRESS_KEY) + 1.0 + 11.0 * charge;
        basin.getPersistentData().putDouble(PROGRESS_KEY, progress);
        basin.setChanged();
        // Progress is saved before this check. If conversion then fails below, the total stays
        // over the limit and the basin tries again on every later tick.
        if (progress < REQUIRED_PROGRESS) return;

        // Brine and chlorine must both be registered fluids, and the conversion happens inside the
        // basin's own handler.
        IFluidHandler tank = fluidAt(level, basinPos, null);
        Fluid brine = BuiltInRegistries.FLUID.get(BRINE);
        Fluid chlorine = BuiltInRegistries.FLUID.get(CHLORINE);
        if (tank == null || brine == null || chlorine == null) return;

        // A simulated drain first, so nothing is taken unless a full 1000 mB of brine is ready.
        FluidStack preview = tank.drain(1000, IFluidHandler.FluidAction.SIMULATE);
        if (preview.getAmount() < 1000 || !BRINE.equals(BuiltInRegistries.FLUID.getKey(preview.getFluid()))) return;
        FluidStack removed = tank.drain(1000, IFluidHandler.FluidAction.EXECUTE);
        int accepted = tank.fill(new FluidStack(chlorine, 1000), IFluidHandler.FluidAction.EXECUTE);
        if (accepted != 1000) {
            // Take out any chlorine that did go in, then put the brine back when the chlorine did
            // not fit.
            if (accepted > 0) tank.drain(new FluidStack(chlorine, accepted), IFluidHandler.FluidAction.EXECUTE);
            tank.fill(removed, IFluidHandler.FluidAction.EXECUTE);
            return;
        }
        // State 2 marks the finished batch, and UPDATE_ALL notifies neighbours and clients.
        level.setBlock(basinPos, state.setValue(property, 2), Block.UPDATE_ALL);
        basin.getPersistentData().remove(PROGRESS_KEY);
        basin.setChanged();
        // Visual-only lightning above the basin marks the finished electrolysis.
        LightningBolt flash = EntityType.LIGHTNING_BOLT.create(level);
        if (flash != null) {
            flash.moveTo(Vec3.atBottomCenterOf(basinPos.above()));
            flash.setVisualOnly(true);
            level.addFreshEntity(flash);
        }
    }

    /**
     * Moves up to BLOOD_RATE mB of blood from the grate to the first receiver found next to it or
     * along its pipes.
     */
    private static void transferBloodGrate(ServerLevel level, BlockPos sourcePos) {
        IFluidHandler source = fluidAt(level, sourcePos, null);
        if (source == null) return;
        FluidStack preview = source.drain(BLOOD_RATE, IFluidHandler.FluidAction.SIMULATE);
        if (preview.isEmpty() || !isBlood(preview)) return;
        IFluidHandler target = findPipeTarget(level, sourcePos, preview);
        if (target == null) return;
        move(source, target, BLOOD_RATE);
    }

    private static void transferBloodOutlet(ServerLevel level, BlockPos sourcePos) {
        IFluidHandler source = fluidAt(level, sourcePos, null);
        if (source == null) return;
        FluidStack preview = source.drain(BLOOD_RATE, IFluidHandler.FluidAction.SIMULATE);
        if (preview.isEmpty() || !isBlood(preview)) return;
        // Only move blood when a handler other than the drain itself accepts it.
        IFluidHandler target = findPipeTarget(level, sourcePos, preview);
        if (target == null || target == source) return;
        move(source, target, BLOOD_RATE);
    }

    /**
     * A blood cauldron has no handler used here, so a 1000 mB blood_liquid stack is made up for
     * it. It is pushed only if the target takes all 1000 in simulation, and the block becomes an
     * empty vanilla cauldron only when the real fill also takes 1000.
     */
    private static void transferBloodCauldron(ServerLevel level, BlockPos cauldronPos, BlockPos firstPipe) {
        Fluid blood = BuiltInRegistries.FLUID.get(BLOOD_LIQUID);
        if (blood == null) return;
        FluidStack bucket = new FluidStack(blood, 1000);
        IFluidHandler target = findPipeTargetFrom(level, cauldronPos, firstPipe, bucket);
        if (target == null || target.fill(bucket, IFluidHandler.FluidAction.SIMULATE) < 1000) return;
        if (target.fill(bucket, IFluidHandler.FluidAction.EXECUTE) == 1000) {
            level.setBlock(cauldronPos, Blocks.CAULDRON.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * Checks the six neighbours in Direction.values() order and returns the first hit. A pipe
     * neighbour starts a network search; any other neighbour is asked directly, through the side
     * that faces the source.
     */
    private static IFluidHandler findPipeTarget(ServerLevel level, BlockPos source, FluidStack offered) {
        for (Direction direction : Direction.values()) {
            BlockPos next = source.relative(direction);
            if (isCreateFluidPipe(level.getBlockState(next))) {
                IFluidHandler result = findPipeTargetFrom(level, source, next, offered);
                if (result != null) return result;
            } else {
                IFluidHandler direct = fluidAt(level, next, direction.getOpposite());
                if (canAccept(direct, offered)) return direct;
            }
        }
        return null;
    }

    /**
     * Breadth-first search over pipe blocks starting at firstPipe. The source is marked visited at
     * the start, so it is never offered its own fluid. Pipes are queued, and every non-pipe
     * neighbour is tried at once, so the nearest accepting handler wins.
     */
    private static IFluidHandler findPipeTargetFrom(ServerLevel level, BlockPos source, BlockPos firstPipe, FluidStack offered) {
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        open.add(firstPipe.immutable());
        visited.add(source.immutable());
        // Only the source and pipe positions are added to visited, so the limit counts pipes and
        // not the handlers that were tried.
        while (!open.isEmpty() && visited.size() <= MAX_PIPE_BLOCKS) {
            BlockPos pipe = open.removeFirst();
            // A position can be queued twice before it is handled, and the add check drops the
            // repeat. A firstPipe that is not a pipe ends the search with null.
            if (!visited.add(pipe) || !isCreateFluidPipe(level.getBlockState(pipe))) continue;
            for (Direction direction : Direction.values()) {
                BlockPos next = pipe.relative(direction);
                if (visited.contains(next)) continue;
                if (isCreateFluidPipe(level.getBlockState(next))) {
                    open.addLast(next.immutable());
                } else {
                    IFluidHandler handler = fluidAt(level, next, direction.getOpposite());
                    if (canAccept(handler, offered)) return handler;
                }
            }
        }
        return null;
    }

    /**
     * Drains only what the target says it will take. Example: the source offers 50 and the target
     * takes 30, so 30 is drained and filled. Anything the real fill refuses goes back into the
     * source. Returns true if any fluid arrived.
     */
    private static boolean move(IFluidHandler source, IFluidHandler target, int amount) {
        FluidStack preview = source.drain(amount, IFluidHandler.FluidAction.SIMULATE);
        if (preview.isEmpty()) return false;
        int accepted = target.fill(preview, IFluidHandler.FluidAction.SIMULATE);
        if (accepted <= 0) return false;
        FluidStack drained = source.drain(accepted, IFluidHandler.FluidAction.EXECUTE);
        int filled = target.fill(drained, IFluidHandler.FluidAction.EXECUTE);
        if (filled < drained.getAmount()) {
            source.fill(drained.copyWithAmount(drained.getAmount() - filled), IFluidHandler.FluidAction.EXECUTE);
        }
        return filled > 0;
    }

    private static boolean canAccept(IFluidHandler handler, FluidStack offered) {
        return handler != null && handler.fill(offered, IFluidHandler.FluidAction.SIMULATE) > 0;
    }

    /**
     * Matches the two known blood ids, plus any fluid in either Butchery namespace whose path
     * contains "blood".
     */
    private static boolean isBlood(FluidStack stack) {
        ResourceLocation fluid = BuiltInRegistries.FLUID.getKey(stack.getFluid());
        return BLOOD_LIQUID.equals(fluid) || BLOOD.equals(fluid)
                || (("butcher".equals(fluid.getNamespace()) || "butchery".equals(fluid.getNamespace())) && fluid.getPath().contains("blood"));
    }

    /**
     * Tries the preferred side (which may be null), then all six sides in order, then no side, so
     * a handler exposed on any face is found.
     */
    private static IFluidHandler fluidAt(ServerLevel level, BlockPos pos, Direction preferred) {
        IFluidHandler handler = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, preferred);
        if (handler != null) return handler;
        for (Direction direction : Direction.values()) {
            handler = level.getCapability(Capabilities.FluidHandler.BLOCK, pos, direction);
            if (handler != null) return handler;
        }
        return level.getCapability(Capabilities.FluidHandler.BLOCK, pos, null);
    }

    /**
     * Tries DOWN first, the face of the connector that looks at the basin below it, then no side,
     * then each side.
     */
    private static IEnergyStorage energyAt(ServerLevel level, BlockPos pos) {
        IEnergyStorage storage = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.DOWN);
        if (storage != null) return storage;
        storage = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, null);
        if (storage != null) return storage;
        for (Direction direction : Direction.values()) {
            storage = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, direction);
            if (storage != null) return storage;
        }
        return null;
    }

    /**
     * Counts any path containing "fluid_pipe", plus the hatch, pump and valve, in the three
     * Create-family namespaces, as pipe blocks the search may pass through.
     */
    private static boolean isCreateFluidPipe(BlockState state) {
        ResourceLocation id = blockId(state);
        String namespace = id.getNamespace();
        boolean createFamily = "create".equals(namespace) || "dndesires".equals(namespace) || "create_dragons_plus".equals(namespace);
        return createFamily && (id.getPath().contains("fluid_pipe")
                || id.getPath().equals("fluid_hatch")
                || id.getPath().equals("mechanical_pump")
                || id.getPath().equals("fluid_valve"));
    }

    /**
     * Only create:item_drain counts as a passive outlet.
     */
    private static boolean isPassiveBloodOutlet(BlockState state) {
        ResourceLocation id = blockId(state);
        return "create".equals(id.getNamespace()) && "item_drain".equals(id.getPath());
    }

    /**
     * Returns null when the block has no property with this name or the property is not an
     * integer; tickElectrolysis treats null as an inactive basin.
     */
    private static IntegerProperty integerProperty(BlockState state, String name) {
        Property<? extends Comparable<?>> property = state.getBlock().getStateDefinition().getProperty(name);
        return property instanceof IntegerProperty integer ? integer : null;
    }

    private static ResourceLocation blockId(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock());
    }

    private static ResourceLocation id(String namespace, String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }
}
