// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private final Level level;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;
    private boolean noGravity;
    public float fallDistance;
    private UUID uuid = UUID.randomUUID();
    private float yRot;
    private float xRot;
    /** The turn it had before this tick, for drawing between ticks. */
    public float yRotO;
    public float xRotO;
    protected final SynchedEntityData entityData;
    /** Ticks lived; the level counts it up before each tick. */
    public int tickCount;
    private Vec3 oldPosition = Vec3.ZERO;
    /** Where it stood before this tick, as the game keeps it for drawing between ticks. */
    public double xOld;
    public double yOld;
    public double zOld;
    private static final java.util.concurrent.atomic.AtomicInteger ENTITY_COUNTER = new java.util.concurrent.atomic.AtomicInteger();
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    /** The number the game knows the entity by in a session, one for each entity. */
    public int getId() {
        return id;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    /**
     * Does nothing here, so fire never burns down and nothing falls. Minecraft counts fire ticks
     * down on each tick.
     */
    public void tick() {
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void setPos(Vec3 position) {
        this.position = position;
    }

    public void moveTo(Vec3 at) {
        position = at;
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(blockPosition());
    }

    public Vec3 position() {
        return position;
    }

    /** The height at a fraction of the entity's height above its feet. */
    public double getY(double scale) {
        return position.y + type.getHeight() * scale;
    }

    /** Where it stood before this tick; the level records it before each tick. */
    public void setOldPos() {
        oldPosition = position;
        xOld = position.x;
        yOld = position.y;
        zOld = position.z;
        yRotO = yRot;
        xRotO = xRot;
    }

    /** Where it is drawn between the last tick's place and this tick's. */
    public Vec3 getPosition(float partialTick) {
        return oldPosition.lerp(position, partialTick);
    }

    public Vec3 getEyePosition(float partialTick) {
        return getPosition(partialTick).add(0, getEyeHeight(), 0);
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    /** Adds to the entity's motion, as a knock or a pull does. */
    public void push(double x, double y, double z) {
        // Unlike Minecraft, this stub does not set hasImpulse, so the new motion is not marked for
        // sending to clients.
        deltaMovement = deltaMovement.add(x, y, z);
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean isPushable() {
        return false;
    }

    public AABB getBoundingBoxForCulling() {
        return getBoundingBox();
    }

    /** Drops a stack as an item entity at the entity's feet, raised by the offset. */
    public ItemEntity spawnAtLocation(ItemStack stack, float offsetY) {
        // This stub has no client-side check and no pickup delay. Minecraft returns null on the
        // client and gives the drop its default pickup delay.
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + offsetY, getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    /**
     * Moves by the given offset, stopped by the collision boxes of the blocks in the way: first
     * along y, then x, then z, as the game resolves a move.
     */
    public void move(MoverType type, Vec3 offset) {
        // The mover type and noPhysics are not read here. In Minecraft, an entity with noPhysics
        // moves straight through blocks.
        AABB box = getBoundingBox();
        List<AABB> obstacles = blockCollisions(box.expandTowards(offset.x, offset.y, offset.z));
        double dy = offset.y;
        for (AABB obstacle : obstacles) dy = clip(dy, box.minY, box.maxY, obstacle.minY, obstacle.maxY, overlaps(box.minX, box.maxX, obstacle.minX, obstacle.maxX) && overlaps(box.minZ, box.maxZ, obstacle.minZ, obstacle.maxZ));
        box = box.move(0, dy, 0);
        double dx = offset.x;
        for (AABB obstacle : obstacles) dx = clip(dx, box.minX, box.maxX, obstacle.minX, obstacle.maxX, overlaps(box.minY, box.maxY, obstacle.minY, obstacle.maxY) && overlaps(box.minZ, box.maxZ, obstacle.minZ, obstacle.maxZ));
        box = box.move(dx, 0, 0);
        double dz = offset.z;
        for (AABB obstacle : obstacles) dz = clip(dz, box.minZ, box.maxZ, obstacle.minZ, obstacle.maxZ, overlaps(box.minX, box.maxX, obstacle.minX, obstacle.maxX) && overlaps(box.minY, box.maxY, obstacle.minY, obstacle.maxY));
        verticalCollision = dy != offset.y;
        horizontalCollision = dx != offset.x || dz != offset.z;
        onGround = verticalCollision && offset.y < 0;
        position = position.add(new Vec3(dx, dy, dz));
    }

    private List<AABB> blockCollisions(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        for (int x = (int) Math.floor(area.minX); x < area.maxX; x++) {
            for (int y = (int) Math.floor(area.minY) - 1; y < area.maxY; y++) {
                for (int z = (int) Math.floor(area.minZ); z < area.maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB box : level.getBlockState(pos).getCollisionShape(level, pos).toAabbs()) boxes.add(box.move(x, y, z));
                }
            }
        }
        return boxes;
    }

    private static boolean overlaps(double min, double max, double otherMin, double otherMax) {
        return min < otherMax - 1.0E-7 && max > otherMin + 1.0E-7;
    }

    /** How far a box may go along one axis before it meets an obstacle that shares its other two axes. */
    private static double clip(double move, double min, double max, double obstacleMin, double obstacleMax, boolean sharesOtherAxes) {
        if (!sharesOtherAxes) return move;
        if (move > 0 && max <= obstacleMin + 1.0E-7) return Math.min(move, obstacleMin - max);
        if (move < 0 && min >= obstacleMax - 1.0E-7) return Math.max(move, obstacleMax - min);
        return move;
    }

    public AABB getBoundingBox() {
        EntityDimensions size = getDimensions(Pose.STANDING);
        double half = size.width() / 2.0;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + size.height(), getZ() + half);
    }

    public boolean isAlive() {
        return !removed;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void remove(RemovalReason reason) {
        removed = true;
    }

    /** Why an entity leaves the world; the stand-in world only discards, which is for good. */
    public enum RemovalReason {
        DISCARDED;

        public boolean shouldDestroy() {
            return true;
        }
    }

    /** Whether a look or a projectile can meet the entity; only living things by default. */
    public boolean isPickable() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    /** Hurts the entity, as an explosion or a blow does; an entity with no health takes no damage. */
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    /** The server of a server-side entity; null on the client. */
    public MinecraftServer getServer() {
        return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(getX(), getY(), getZ());
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    /** The unit vector the entity looks along: yaw 0 looks south (+z), pitch 90 straight down. */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(-yRot), pitch = Math.toRadians(-xRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public float getEyeHeight() {
        // Always 0.85 of the type's height here, so a player's eyes sit at 1.53. Minecraft gives
        // players 1.62.
        return type.getHeight() * 0.85f;
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getY() + getEyeHeight(), getZ());
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 at) {
        return distanceToSqr(at.x, at.y, at.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    // Removal, no-physics and impulse flags, size, fire, invisibility and glow.
    /** When set, the entity moves through blocks without meeting them. */
    public boolean noPhysics;
    /** Set when the entity was pushed, so its new motion goes to the clients. */
    public boolean hasImpulse;
    private int remainingFireTicks;

    public boolean isRemoved() {
        return !isAlive();
    }

    /** The entity's size, in the pose; the size of its type unless the entity says otherwise. */
    public EntityDimensions getDimensions(Pose pose) {
        return EntityDimensions.scalable(type.getWidth(), type.getHeight());
    }

    /** The bounding box follows getDimensions, which is read afresh each time. */
    public void refreshDimensions() {
    }

    public float getBbHeight() {
        return getDimensions(Pose.STANDING).height();
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20));
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    /** Invisibility only tells the game's renderers to skip the entity; none here asks, so it is not kept. */
    public void setInvisible(boolean invisible) {
    }

    /** The glow is an outline the client draws; nothing here draws it, so it is not kept. */
    public void setGlowingTag(boolean glowing) {
    }

    /** On the client: the server's new position to move toward over the given steps. */
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    /** Whether a player's attack can hit the entity. */
    public boolean isAttackable() {
        return true;
    }
}
