package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.example.examplemod.block.FieldGunBlock;
import com.example.examplemod.block.MultiCannonControlBaseBlock;
import com.example.examplemod.block.SignalFlareCannonBaseBlock;
import com.example.examplemod.item.FiringCordItem;
import com.example.examplemod.item.TurretHeadItem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import standin.Host;

class TurretCoreTest {
    private final Host host = Host.start();

    private static ResourceLocation id(String namespace, String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    @Test
    void startRegistersTheBasesHeadsFieldGunProjectilesToolsLinkMenuAndTheFuelPumpModule() {
        assertInstanceOf(SignalFlareCannonBaseBlock.class, BuiltInRegistries.BLOCK.get(id("torchcannon", "signal_flare_cannon")));
        assertInstanceOf(MultiCannonControlBaseBlock.class, BuiltInRegistries.BLOCK.get(id("torchcannon", "large_cannon_control_base")));
        assertInstanceOf(FieldGunBlock.class, BuiltInRegistries.BLOCK.get(id("torchcannon", "field_gun")));
        assertInstanceOf(TurretHeadItem.class, BuiltInRegistries.ITEM.get(id("torchcannon", "gatling_cannon_head")));
        assertInstanceOf(FiringCordItem.class, BuiltInRegistries.ITEM.get(id("torchcannon", "firing_cord")));
        for (String block : List.of("medium_cannon_control_base_part", "harpoon_cannon", "landing_harpoon", "physical_crane_end",
                "physical_harpoon_anchor", "stabilising_leg", "universal_bearing", "universal_coupling_receiver")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(id("torchcannon", block)), block);
        }
        for (String entity : List.of("harpoon_projectile", "rocket_launcher_projectile", "small_rocket_projectile", "large_cannon_shell_projectile")) {
            assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id("torchcannon", entity)), entity);
        }
        assertTrue(BuiltInRegistries.MENU.containsKey(id("torchcannon", "cannon_link")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(id("torchcannon", "air_raid_siren")));
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("torchcannon", "black_smoke_grenade_rack")));
        for (String block : List.of("fuel_pump", "fuel_port", "compact_pump", "delivery_reel", "suction_intake")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(id("fuelpump", block)), block);
        }
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("fuelpump", "fuel_nozzle")));
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(id("fuelpump", "fuel_pump")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id("fuelpump", "fuel_nozzle")));
        assertTrue(BuiltInRegistries.FLUID.containsKey(id("fuelpump", "compressed_air")));
        assertNotNull(NeoForgeRegistries.FLUID_TYPES.get(id("fuelpump", "compressed_air")));
        assertTrue(BuiltInRegistries.MENU.containsKey(id("fuelpump", "fuel_pump_reel")));
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(id("fuelpump", "fuel_pump")));
    }
}
