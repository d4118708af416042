/*
 * Registers FuelPumpReelScreen as the client screen for the fuel pump reel menu type when
 * RegisterMenuScreensEvent fires.
 */
package uk.co.solbelix.fuelpump.client;

import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import uk.co.solbelix.fuelpump.registry.ModMenus;

/** Client menu screen registration. */
public final class FuelPumpMenuClientEvents {
    private FuelPumpMenuClientEvents() {
    }

    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.FUEL_PUMP_REEL.get(), (menu, inventory, title) -> new FuelPumpReelScreen(menu, inventory, title));
    }
}
