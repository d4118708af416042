/*
 * Registers one creative tab under the fuelpump namespace. The pump item supplies its icon, and
 * its title comes from a translation key. The tab lists exactly five items, and no others from the
 * mod.
 */
package uk.co.solbelix.fuelpump.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "fuelpump");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> FUEL_PUMP_TAB = CREATIVE_TABS.register("fuel_pump",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("creativetab.fuelpump.fuel_pump"))
                    .icon(() -> ModItems.FUEL_PUMP.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // Items appear in the order they are accepted: the three pump variants,
                        // then the port, then the nozzle.
                        output.accept(ModItems.FUEL_PUMP.get());
                        output.accept(ModItems.FUEL_PUMP_VINTAGE.get());
                        output.accept(ModItems.FUEL_PUMP_INDUSTRIAL.get());
                        output.accept(ModItems.FUEL_PORT.get());
                        output.accept(ModItems.FUEL_NOZZLE.get());
                    })
                    .build());

    private ModCreativeTabs() {
    }
}
