/*
 * Registers the client renderers on the renderer registration event: FuelNozzleRenderer for the
 * fuel nozzle entity type and FuelPumpBlockEntityRenderer for the fuel pump block entity type.
 */
package uk.co.solbelix.fuelpump.client;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

import uk.co.solbelix.fuelpump.registry.ModBlockEntities;
import uk.co.solbelix.fuelpump.registry.ModEntities;

public final class ClientModEvents {
    private ClientModEvents() {
    }

    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.FUEL_NOZZLE.get(), FuelNozzleRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.FUEL_PUMP.get(), FuelPumpBlockEntityRenderer::new);
    }
}
