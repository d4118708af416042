package uk.co.solbelix.fuelpump.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import uk.co.solbelix.fuelpump.menu.FuelPumpReelMenu;

/**
 * Registers menu types under the "fuelpump" namespace.
 */
public final class ModMenus {
    /**
     * A DeferredRegister takes effect only once it has been registered on the mod event bus.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "fuelpump");

    /** The reel menu; its client copy is built from the position, power and reel mode the server writes. */
    public static final DeferredHolder<MenuType<?>, MenuType<FuelPumpReelMenu>> FUEL_PUMP_REEL =
            MENUS.register("fuel_pump_reel", () -> IMenuTypeExtension.create(FuelPumpReelMenu::new));

    /**
     * Holds registrations only and is never instantiated.
     */
    private ModMenus() {
    }
}
