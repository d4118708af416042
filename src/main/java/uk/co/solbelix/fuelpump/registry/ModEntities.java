/*
 * Registers the fuel nozzle entity type under the fuelpump namespace, with its hitbox, fire
 * immunity and network tracking settings.
 */
package uk.co.solbelix.fuelpump.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import uk.co.solbelix.fuelpump.entity.FuelNozzleEntity;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "fuelpump");

    public static final DeferredHolder<EntityType<?>, EntityType<FuelNozzleEntity>> FUEL_NOZZLE = ENTITY_TYPES.register(
            "fuel_nozzle",
            () -> EntityType.Builder.<FuelNozzleEntity>of(FuelNozzleEntity::new, MobCategory.MISC)
                    .sized(0.8F, 0.6F)
                    .fireImmune()
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("fuelpump:fuel_nozzle"));

    private ModEntities() {
    }
}
