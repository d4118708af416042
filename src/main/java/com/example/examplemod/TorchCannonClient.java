/*
 * Client-side entry point for the torchcannon mod, loaded only on the physical client, so none of
 * it runs on a dedicated server. The constructor registers NeoForge's generic configuration screen
 * as the mod's config screen. One nested subscriber runs on the mod bus during loading. It binds
 * each block entity type and entity type to its renderer and each menu type to its screen, and
 * hands part of that work to the boarding ramp and fuel pump client code. The other subscriber
 * runs on the game bus and advances two client-only helpers after every client tick.
 */
package com.example.examplemod;

import com.example.boardingramp.BoardingRampMod;
import com.example.examplemod.client.BridgeRopeSelectionHighlight;
import com.example.examplemod.client.DiagonalPipePreview;
import com.example.examplemod.client.render.AntennaSelectorRenderer;
import com.example.examplemod.client.render.CannonAmmoCrateRenderer;
import com.example.examplemod.client.render.CannonCabinetRenderer;
import com.example.examplemod.client.render.CannonToolCrateRenderer;
import com.example.examplemod.client.render.DiagonalPipeRenderer;
import com.example.examplemod.client.render.FieldGunRenderer;
import com.example.examplemod.client.render.FuelPumpRenderer;
import com.example.examplemod.client.render.HarpoonCannonRenderer;
import com.example.examplemod.client.render.HarpoonProjectileRenderer;
import com.example.examplemod.client.render.LandingHarpoonRenderer;
import com.example.examplemod.client.render.LargeCannonShellProjectileRenderer;
import com.example.examplemod.client.render.LecternControlPanelRenderer;
import com.example.examplemod.client.render.PulpMachineRenderer;
import com.example.examplemod.client.render.RadioMastRenderer;
import com.example.examplemod.client.render.RocketLauncherProjectileRenderer;
import com.example.examplemod.client.render.RopeBridgeBuilderRenderer;
import com.example.examplemod.client.render.SignalFlareCannonRenderer;
import com.example.examplemod.client.render.SmallRocketProjectileRenderer;
import com.example.examplemod.client.render.StabilisingLegRenderer;
import com.example.examplemod.client.render.StaffStandRenderer;
import com.example.examplemod.client.render.SurveyBalloonCrateRenderer;
import com.example.examplemod.client.render.SurveyBalloonRenderer;
import com.example.examplemod.client.render.TntCrateRenderer;
import com.example.examplemod.client.render.TripodScopeRenderer;
import com.example.examplemod.client.render.UniversalBearingRenderer;
import com.example.examplemod.client.render.WhipLashProjectileRenderer;
import com.example.examplemod.client.render.WireAntennaControllerRenderer;
import com.example.examplemod.client.render.WorkLightBaseRenderer;
import com.example.examplemod.client.render.WorkLightHeadRenderer;
import com.example.examplemod.client.screen.CannonCabinetScreen;
import com.example.examplemod.client.screen.CannonLinkScreen;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import uk.co.solbelix.fuelpump.client.FuelPumpMenuClientEvents;

/**
 * Silences forRemoval deprecation warnings raised by framework APIs referenced in this class.
 */
@Mod(value = "torchcannon", dist = Dist.CLIENT)
@SuppressWarnings("removal")
public class TorchCannonClient {

    public TorchCannonClient(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
    }

    // Client screens + renderers only. Dedicated servers must not run these bus entries.
    @EventBusSubscriber(modid = "torchcannon", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class ClientModEvents {

        /**
         * Fires once on the mod bus while the client sets up renderers, after the registries are
         * filled, so every .get() on the deferred TorchCannon types resolves here. Each entry
         * pairs one type with a renderer constructor reference, which the game calls later to
         * build the actual renderer instance.
         */
        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            // The boarding ramp and fuel pump code register their own renderers through their
            // helpers, sharing this one event, before the cannon types below.
            BoardingRampMod.registerRenderer(event);
            uk.co.solbelix.fuelpump.client.ClientModEvents.registerRenderers(event);
            // Block entity renderers: blocks here that use RenderShape.INVISIBLE, such as the
            // radio mast, antenna selector and ammo crate blocks, are drawn only through these.
            event.registerBlockEntityRenderer(TorchCannon.CANNON_CABINET_BE.get(), CannonCabinetRenderer::new);
            event.registerBlockEntityRenderer(TorchCannon.HARPOON_CANNON_BE.get(), HarpoonCannonRenderer::new);
            event.registerBlockEntityRenderer(TorchCannon.LANDING_HARPOON_BE.get(), LandingHarpoonRenderer::new);
            event.registerBlockEntityRenderer(TorchCannon.FIELD_GUN_BE.get(), FieldGunRenderer::new);
            event.registerBlockEntityRenderer(TorchCannon.LECTERN_CONTROL_PANEL_BE.get(), LecternControlPanelRenderer::new);
            event.registerBlockEntityRenderer(TorchCannon.SIGNAL_FLARE_CANNON_BE.get(), SignalFlareCannonRenderer::new);
            event.registerBlockEntityRenderer(TorchCannon.WORK_LIGHT_HEAD_BE.get(), WorkLightHeadRenderer::new);
            event.registerBlockEntityRenderer(TorchCannon.WORK_LIGHT_BASE_BE.get(), WorkLightBaseRenderer::new);
            event.registerBlockEntityRenderer(TorchCannon.DIAGONAL_PIPE_ENDPOINT_BE.get(), DiagonalPipeRenderer::new);
            event.registerBlockEntityRenderer(TorchCannon.TRIPOD_SCOPE_BE.get(), TripodScopeRenderer::new);
            event.registerBlockEntityRenderer(TorchCannon.TNT_CRATE_BE.get(), TntCrateRenderer::new);
            event.registerBlockEntityRenderer(TorchCannon.CANNON_AMMO_CRATE_BE.get(), CannonAmmoCrateRenderer::new);
            event.registerBlockEntityRenderer(TorchCannon.CANNON_TOOL_CRATE_BE.get(), CannonToolCrateRenderer::new);
            event.registerBlockEntityRenderer(TorchCannon.PULP_MACHINE_BE.get(), PulpMachineRenderer::new);
            event.registerBlockEntityRenderer(TorchCannon.FUEL_PUMP_BE.get(), FuelPumpRenderer::new);
            event.registerBlockEntityRenderer(TorchCannon.ROPE_BRIDGE_BUILDER_BE.get(), RopeBridgeBuilderRenderer::new);
            event.registerBlockEntityRenderer(TorchCannon.SURVEY_BALLOON_BE.get(), SurveyBalloonRenderer::new);
            event.registerBlockEntityRenderer(TorchCannon.STAFF_STAND_BE.get(), StaffStandRenderer::new);
            event.registerBlockEntityRenderer(TorchCannon.UNIVERSAL_BEARING_BE.get(), UniversalBearingRenderer::new);
            event.registerBlockEntityRenderer(TorchCannon.STABILISING_LEG_BE.get(), StabilisingLegRenderer::new);
            event.registerBlockEntityRenderer(TorchCannon.RADIO_MAST_BE.get(), RadioMastRenderer::new);
            event.registerBlockEntityRenderer(TorchCannon.WIRE_ANTENNA_CONTROLLER_BE.get(), WireAntennaControllerRenderer::new);
            event.registerBlockEntityRenderer(TorchCannon.ANTENNA_SELECTOR_BE.get(), AntennaSelectorRenderer::new);
            // Entity renderers for the projectiles and the survey balloon crate entity; a new
            // entity type that the client must draw needs its own entry here too.
            event.registerEntityRenderer(TorchCannon.HARPOON_PROJECTILE.get(), HarpoonProjectileRenderer::new);
            event.registerEntityRenderer(TorchCannon.SURVEY_BALLOON_CRATE_ENTITY.get(), SurveyBalloonCrateRenderer::new);
            event.registerEntityRenderer(TorchCannon.ROCKET_LAUNCHER_PROJECTILE.get(), RocketLauncherProjectileRenderer::new);
            event.registerEntityRenderer(TorchCannon.SMALL_ROCKET_PROJECTILE.get(), SmallRocketProjectileRenderer::new);
            event.registerEntityRenderer(TorchCannon.LARGE_CANNON_SHELL_PROJECTILE.get(), LargeCannonShellProjectileRenderer::new);
            event.registerEntityRenderer(TorchCannon.WHIP_LASH_PROJECTILE.get(), WhipLashProjectileRenderer::new);
        }

        /**
         * Binds each menu type to a factory that the client calls whenever that menu is opened.
         * The factory builds a fresh screen from the synced menu, the player inventory and the
         * title.
         */
        @SubscribeEvent
        public static void registerMenuScreens(RegisterMenuScreensEvent event) {
            // Fuel pump screens are registered by that package's own helper, before the two cannon
            // screens.
            FuelPumpMenuClientEvents.registerScreens(event);
            event.register(TorchCannon.CANNON_CABINET_MENU.get(), (menu, inventory, title) -> new CannonCabinetScreen(menu, inventory, title));
            event.register(TorchCannon.CANNON_LINK_MENU.get(), (menu, inventory, title) -> new CannonLinkScreen(menu, inventory, title));
        }
    }

    /**
     * No bus is named, so this subscriber uses the default game event bus rather than the mod bus,
     * which is where per-tick events are posted.
     */
    @EventBusSubscriber(modid = "torchcannon", value = Dist.CLIENT)
    public static final class ClientGameEvents {

        /**
         * Post fires after each client tick, about twenty times a second, so the selection
         * highlight and then the pipe preview update once per tick in that order. Anything added
         * here runs every tick.
         */
        @SubscribeEvent
        public static void clientTick(ClientTickEvent.Post event) {
            BridgeRopeSelectionHighlight.tick();
            DiagonalPipePreview.tick();
        }
    }
}
