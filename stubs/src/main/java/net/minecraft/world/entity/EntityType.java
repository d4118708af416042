// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;

/** A kind of entity with its size in blocks, and how to build one where the game spawns it. */
public final class EntityType<T extends Entity> {
    /**
     * ITEM has no factory here, so create gives null for it, where Minecraft builds an item
     * entity.
     */
    public static final EntityType<ItemEntity> ITEM = register("item", new EntityType<>(null, 0.25f, 0.25f));
    public static final EntityType<Player> PLAYER = register("player", new EntityType<>(null, 0.6f, 1.8f));
    public static final EntityType<Snowball> SNOWBALL = register("snowball", new EntityType<>(Snowball::new, 0.25f, 0.25f));
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = register("area_effect_cloud", new EntityType<>((type, level) -> new AreaEffectCloud(level, 0, 0, 0), 6.0f, 0.5f));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", new EntityType<>(LightningBolt::new, 0.0f, 0.0f));
    private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    private EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    /** A new entity of this type in a level, as the game makes one to spawn or load it. */
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType<T> type) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(name), type);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6f;
        private float height = 1.8f;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** How far away clients follow the entity, in chunks; the stand-in's client sees every entity. */
        public Builder<T> clientTrackingRange(int chunks) {
            return this;
        }

        /** Every how many ticks clients get the entity's position; the stand-in's client reads it each tick. */
        public Builder<T> updateInterval(int ticks) {
            return this;
        }

        /** Kept from burning; the stand-in sets no entity alight by itself. */
        public Builder<T> fireImmune() {
            return this;
        }

        public EntityType<T> build(String id) {
            return new EntityType<>(factory, width, height);
        }
    }
}
