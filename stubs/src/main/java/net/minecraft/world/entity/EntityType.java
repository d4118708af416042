// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;

/** A kind of entity with its size in blocks. */
public final class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = register("item", new EntityType<>(0.25f, 0.25f));
    public static final EntityType<Player> PLAYER = register("player", new EntityType<>(0.6f, 1.8f));
    public static final EntityType<Snowball> SNOWBALL = register("snowball", new EntityType<>(0.25f, 0.25f));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt", new EntityType<>(LightningBolt::new, 0.0f, 0.0f));
    private final float width;
    private final float height;
    private BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(float width, float height) {
        this.width = width;
        this.height = height;
    }

    private EntityType(BiFunction<EntityType<T>, Level, T> factory, float width, float height) {
        this(width, height);
        this.factory = factory;
    }

    /** A new entity of this type in the level, not yet added to it; null for a type the game does not build this way. */
    public T create(Level level) {
        return factory == null ? null : factory.apply(this, level);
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
}
