/*
 * Registers the mod's two block-entity types under the fuelpump namespace. A single
 * FuelPumpBlockEntity type covers every modular machine and all three pump variants, so capability
 * wiring and other code that keys on FUEL_PUMP applies to all of them.
 */
package uk.co.solbelix.fuelpump.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import uk.co.solbelix.fuelpump.blockentity.FuelPortBlockEntity;
import uk.co.solbelix.fuelpump.blockentity.FuelPumpBlockEntity;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "fuelpump");

    /**
     * Nine blocks share this type and each creates a FuelPumpBlockEntity. A block that is left out
     * of this list gets no pump block entity from this type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FuelPumpBlockEntity>> FUEL_PUMP = BLOCK_ENTITY_TYPES.register(
            "fuel_pump",
            () -> BlockEntityType.Builder.of(FuelPumpBlockEntity::new, ModBlocks.COMPACT_PUMP.get(),
                    ModBlocks.PUMP_UNIT.get(), ModBlocks.DELIVERY_REEL.get(), ModBlocks.SUCTION_REEL.get(),
                    ModBlocks.AIR_COMPRESSOR.get(), ModBlocks.COMPRESSED_AIR_TANK.get(),
                    ModBlocks.FUEL_PUMP.get(), ModBlocks.FUEL_PUMP_VINTAGE.get(),
                    ModBlocks.FUEL_PUMP_INDUSTRIAL.get()).build(null));

    /**
     * The fuel port has its own type, valid only for the FUEL_PORT block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FuelPortBlockEntity>> FUEL_PORT = BLOCK_ENTITY_TYPES.register(
            "fuel_port",
            () -> BlockEntityType.Builder.of(FuelPortBlockEntity::new, ModBlocks.FUEL_PORT.get()).build(null));

    private ModBlockEntities() {
    }
}
