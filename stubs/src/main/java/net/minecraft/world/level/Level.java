// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.Entity;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;

/**
 * A flat world kept in memory: stone below y 64 and air above, unless a block was set. Changes run
 * onRemove, the block entity, onPlace and the client update in the order the game runs them.
 */
public abstract class Level implements LevelAccessor {
    public static final int GROUND = 64;
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };
    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;
    private final DamageSources damageSources = new DamageSources();
    public final RandomSource random = RandomSource.create();
    /** Every sound played here, in order; the stand-in host plays none. */
    public final List<Sound> sounds = new ArrayList<>();
    /** Every particle effect shown here, in order; the stand-in host draws none. */
    public final List<Particle> particles = new ArrayList<>();

    public record Sound(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) {
    }

    public record Particle(ParticleOptions type, double x, double y, double z, int count) {
    }

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    // Dimensions and chunks: the stand-in has one dimension, and all of its chunks are loaded.
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return true;
    }

    public boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** The biome at a place: the stand-in world is all plains. */
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos) {
        return net.minecraft.core.Holder.direct(net.minecraft.world.level.biome.Biome.PLAINS);
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return new LevelChunk(this, chunkX, chunkZ);
    }

    /** Whether no block's collision shape meets the box. */
    public boolean noCollision(Entity entity, AABB box) {
        // Only blocks count here; the game also checks colliding entities and the world border.
        for (int x = (int) Math.floor(box.minX); x < box.maxX; x++) {
            for (int y = (int) Math.floor(box.minY); y < box.maxY; y++) {
                for (int z = (int) Math.floor(box.minZ); z < box.maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB shape : getBlockState(pos).getCollisionShape(this, pos).toAabbs()) {
                        if (shape.move(x, y, z).intersects(box)) return false;
                    }
                }
            }
        }
        return true;
    }

    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }

    public long getGameTime() {
        return gameTime;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) return state;
        return (pos.getY() < GROUND ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    /**
     * Any y is stored here; the game returns false for a place outside the build height.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        blocks.put(pos, state);
        if (!isClientSide) old.onRemove(this, pos, state, (flags & 64) != 0);
        else if (old.hasBlockEntity() && !old.is(state.getBlock())) removeBlockEntity(pos);
        if (!getBlockState(pos).is(state.getBlock())) return false;
        if (state.hasBlockEntity()) {
            BlockEntity blockEntity = getBlockEntity(pos);
            if (blockEntity == null) blockEntity = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
            else blockEntity.setBlockState(state);
            // A block may make a block entity for some of its states only (null for the others).
            if (blockEntity != null && blockEntity.getLevel() != this) setBlockEntity(blockEntity);
        }
        if (!isClientSide) state.onPlace(this, pos, old, (flags & 64) != 0);
        if ((flags & 2) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & 1) != 0 && !isClientSide) updateNeighborsAt(pos, state.getBlock());
        if (!isClientSide && (flags & 16) == 0) updateNeighbourShapes(pos, state, flags);
        return true;
    }

    /** Each neighbour's shape follows the changed block, as its block's updateShape says. */
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbourPos = pos.relative(direction);
            BlockState neighbour = getBlockState(neighbourPos);
            BlockState updated = neighbour.updateShape(direction.getOpposite(), state, this, neighbourPos, pos);
            // No depth limit here; the game stops these chained updates after 512 levels.
            if (updated != neighbour) setBlock(neighbourPos, updated, flags & ~33);
        }
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always air here; the game puts back the block's fluid, so a waterlogged block leaves
        // water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3 | (isMoving ? 64 : 0));
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        BlockEntity blockEntity = getBlockEntity(pos);
        if (dropBlock) Block.dropResources(state, this, pos, blockEntity);
        // Air again, where the game leaves the fluid behind and shows a break effect.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Tells the client of a changed block; only the server level has one to tell. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** The block entities within one chunk column, for the chunk view of the stand-in world. */
    public Map<BlockPos, BlockEntity> blockEntitiesInChunk(int chunkX, int chunkZ) {
        Map<BlockPos, BlockEntity> found = new LinkedHashMap<>();
        blockEntities.forEach((pos, blockEntity) -> {
            if (pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ) found.put(pos, blockEntity);
        });
        return found;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
        if (old != blockEntity) blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    /** What the block at the place offers from that side (NeoForge's addition to the level), or null. */
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    // Finding entities by id (the fuel pump's nozzle holder and moving targets).
    public Entity getEntity(UUID id) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(id)) return entity;
        }
        return null;
    }

    public Player getPlayerByUUID(UUID id) {
        return getEntity(id) instanceof Player player ? player : null;
    }

    /** The entities in an area, as the world holds them: one that was removed is gone at once. */
    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && entity.isAlive() && entity.getBoundingBox().intersects(area) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    /** Plays a sound for everyone near but the given player (who plays it on their own side). */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new Sound(sound, source, x, y, z, volume, pitch));
    }

    public void addParticle(ParticleOptions type, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        particles.add(new Particle(type, x, y, z, 1));
    }

    /** Traces a straight line block by block, in the order it crosses them, to the first shape that it meets. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] across = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            cell[axis] = (int) Math.floor(start[axis]);
            step[axis] = delta[axis] > 0 ? 1 : delta[axis] < 0 ? -1 : 0;
            across[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(delta[axis]);
            double toEdge = step[axis] > 0 ? cell[axis] + 1 - start[axis] : start[axis] - cell[axis];
            next[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : toEdge * across[axis];
        }
        while (true) {
            BlockHitResult hit = clipBlock(context, new BlockPos(cell[0], cell[1], cell[2]), from, to);
            if (hit != null) return hit;
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            if (next[axis] > 1.0) break;
            cell[axis] += step[axis];
            next[axis] += across[axis];
        }
        return BlockHitResult.miss(to, entryFace(delta), new BlockPos((int) Math.floor(to.x), (int) Math.floor(to.y), (int) Math.floor(to.z)));
    }

    private BlockHitResult clipBlock(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
        BlockHitResult nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (AABB local : context.getBlockShape(getBlockState(pos), this, pos).toAabbs()) {
            AABB box = local.move(pos.getX(), pos.getY(), pos.getZ());
            Vec3 point = box.clip(from, to).orElse(null);
            if (point == null || point.distanceTo(from) >= nearestDistance) continue;
            nearestDistance = point.distanceTo(from);
            double[] at = {point.x, point.y, point.z};
            double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
            double[] min = {box.minX, box.minY, box.minZ};
            double[] max = {box.maxX, box.maxY, box.maxZ};
            Direction face = entryFace(delta);
            for (Direction side : Direction.values()) {
                int axis = side.getAxis().ordinal();
                int sign = side.getStepX() + side.getStepY() + side.getStepZ();
                double plane = sign > 0 ? max[axis] : min[axis];
                if (Math.abs(at[axis] - plane) < 1.0E-7 && delta[axis] * sign < 0) face = side;
            }
            nearest = new BlockHitResult(point, face, pos, false);
        }
        return nearest;
    }

    /** The face that a movement meets first on its longest axis: the one looking back against it. */
    private static Direction entryFace(double[] delta) {
        Direction face = Direction.UP;
        double longest = -1;
        for (Direction side : Direction.values()) {
            int axis = side.getAxis().ordinal();
            double against = -delta[axis] * (side.getStepX() + side.getStepY() + side.getStepZ());
            if (against > longest) {
                longest = against;
                face = side;
            }
        }
        return face;
    }


    // Neighbour updates, redstone signals and scheduled block ticks.
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();

    private record ScheduledTick(BlockPos pos, Block block, long due) {
    }

    /** Tells the six blocks around a place that it changed. */
    public void updateNeighborsAt(BlockPos pos, Block changed) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            getBlockState(neighbor).neighborChanged(this, neighbor, changed, pos, false);
        }
    }

    /** Whether a block next to the place gives it redstone power. */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            // Only the neighbour's own signal counts here; the game also counts power led through
            // a solid neighbouring block.
            if (getBlockState(neighbor).getSignal(this, neighbor, direction) > 0) return true;
        }
        return false;
    }

    /** Asks for the block's tick at the place after a delay, if the block is still there then. */
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // Repeats are kept, so the block may tick more than once; the game drops a tick already
        // pending for the same place and block.
        scheduledTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay));
    }

    private void runScheduledTicks() {
        List<ScheduledTick> due = scheduledTicks.stream().filter(t -> t.due() <= gameTime).toList();
        scheduledTicks.removeAll(due);
        for (ScheduledTick tick : due) {
            BlockState state = getBlockState(tick.pos());
            if (state.is(tick.block()) && this instanceof ServerLevel server) state.tick(server, tick.pos(), random);
        }
    }

    // Explosions, and the damage they do.
    /** What an explosion may break: NONE no block, TNT every breakable block in its reach. */
    public enum ExplosionInteraction {
        NONE, TNT
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    /**
     * An explosion of the given power at a point. Unless it breaks no blocks, every breakable block
     * whose centre lies within the power, in blocks, is removed; every entity within twice that is
     * hurt, the more the nearer it stands. The client's copy does nothing: the server's changes reach it.
     */
    public void explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        if (isClientSide) return;
        if (interaction != ExplosionInteraction.NONE) {
            int reach = (int) Math.ceil(radius);
            BlockPos centre = BlockPos.containing(x, y, z);
            for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-reach, -reach, -reach), centre.offset(reach, reach, reach))) {
                BlockState state = getBlockState(pos);
                // A plain sphere: unlike the game, blast resistance is not weighed, so any
                // breakable block goes, and nothing drops.
                if (Vec3.atCenterOf(pos).distanceTo(new Vec3(x, y, z)) <= radius && !state.isAir() && state.getDestroySpeed(this, pos) >= 0) {
                    removeBlock(pos, false);
                }
            }
        }
        double diameter = radius * 2.0;
        AABB area = new AABB(x - diameter, y - diameter, z - diameter, x + diameter, y + diameter, z + diameter);
        for (Entity entity : getEntities(null, area, Entity::isAlive)) {
            double distance = Math.sqrt(entity.distanceToSqr(x, y, z)) / diameter;
            if (distance > 1.0) continue;
            double impact = 1.0 - distance;
            // The game's formula at full exposure, since no block shields an entity here. Radius
            // 4, entity 4 away: impact 0.5, damage 0.375 * 7 * 8 + 1 = 22.
            entity.hurt(damageSources.explosion(source, source), (float) ((impact * impact + impact) / 2.0 * 7.0 * diameter + 1.0));
        }
    }

    /** One game tick: every block entity's ticker, as its block returns it, then every entity. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        runScheduledTicks();
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (blockEntity.isRemoved()) continue;
            BlockState state = getBlockState(blockEntity.getBlockPos());
            BlockEntityTicker ticker = state.getTicker(this, blockEntity.getType());
            if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
        }
        entities.removeIf(entity -> !entity.isAlive());
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isAlive()) continue;
            entity.setOldPos();
            entity.tickCount++;
            entity.tick();
        }
    }

    // The loaded world, entities by kind and id.
    public boolean isClientSide() {
        return isClientSide;
    }

    /** The stand-in world is held in memory whole: every position is loaded. */
    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    public int getMinBuildHeight() {
        return -64;
    }

    public List<Entity> getEntities(Entity except, AABB area) {
        return getEntities(except, area, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> kind, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getEntities(null, area, kind::isInstance)) if (filter.test(kind.cast(entity))) found.add(kind.cast(entity));
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> kind, AABB area) {
        return getEntitiesOfClass(kind, area, entity -> true);
    }

    /** Every entity in the level, whatever its place. */
    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    /** The nearest player within the distance (any distance when it is negative), or null. */
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativeOnly) {
        Player nearest = null;
        // The boolean is ignored here; the game always skips spectators, and skips creative
        // players when it is true.
        double best = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Entity entity : entities) {
            if (!(entity instanceof Player player) || !entity.isAlive()) continue;
            double d = entity.distanceToSqr(x, y, z);
            if (d <= best) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    /** Capabilities are looked up afresh on each call, so there is nothing cached to drop. */
    public void invalidateCapabilities(BlockPos pos) {
    }

    public net.minecraft.world.level.material.FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** Breaks the block as the entity's doing; the stand-in keeps no record of who broke it. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        return destroyBlock(pos, dropBlock);
    }

    /** One above the highest block of the column that counts as its surface for this kind of height. */
    public int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        int top = GROUND - 1;
        for (BlockPos pos : blocks.keySet()) if (pos.getX() == x && pos.getZ() == z) top = Math.max(top, pos.getY());
        for (int y = top; y >= getMinBuildHeight(); y--) {
            if (type.isOpaque(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return getMinBuildHeight();
    }
}
