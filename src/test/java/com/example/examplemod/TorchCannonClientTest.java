/*
 * Drives the client side through Host. The tests capture what Host.main prints about renderer and
 * screen bindings, open each mod menu and check that the matching screen wraps the client player's
 * menu, and reach the mod's config screen from the pause screen. They also render every block
 * entity and entity type that has a renderer bound, and count the rope highlight particles.
 * Results are read from host.client(): its current screen, its player's container menu and its
 * level's particles. The setup and the checks both depend on host.tick to run client ticks.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.example.examplemod.client.screen.CannonCabinetScreen;
import com.example.examplemod.client.screen.CannonLinkScreen;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager;

import standin.Host;
import uk.co.solbelix.fuelpump.client.FuelPumpReelScreen;
import uk.co.solbelix.fuelpump.registry.ModItems;

class TorchCannonClientTest {
    private final Host host = Host.start();

    /**
     * The stack goes into the main hand first because useItemOn acts with whatever that hand
     * holds.
     */
    private void use(ItemStack stack, BlockPos pos, Direction face) {
        host.player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos, face);
    }

    /**
     * The expected strings list ids in alphabetical order, and the count in parentheses must equal
     * the number of ids in the brackets: 25, 7 and 3.
     */
    @Test
    void theStartPrintsTheRenderersAndScreensThatTheClientStartBound() {
        // System.out is swapped for a UTF-8 buffer while Host.main runs, and the finally block
        // restores it even if main throws, so later output is not swallowed.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            Host.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Each assertion takes the first line that starts with its heading; orElseThrow fails the
        // test if that heading was never printed.
        List<String> lines = printed.toString(StandardCharsets.UTF_8).lines().toList();
        assertEquals("Block entity renderers (25): [boardingramp:boarding_ramp_winder, fuelpump:fuel_pump, torchcannon:antenna_selector, "
                + "torchcannon:cannon_ammo_crate, torchcannon:cannon_cabinet, torchcannon:cannon_tool_crate, torchcannon:diagonal_pipe_endpoint, "
                + "torchcannon:field_gun, torchcannon:fuel_pump, torchcannon:harpoon_cannon, torchcannon:landing_harpoon, "
                + "torchcannon:lectern_control_panel, torchcannon:pulp_machine, torchcannon:radio_mast, torchcannon:rope_bridge_builder, "
                + "torchcannon:signal_flare_cannon, torchcannon:stabilising_leg, torchcannon:staff_stand, torchcannon:survey_balloon, "
                + "torchcannon:tnt_crate, torchcannon:tripod_scope, torchcannon:universal_bearing, torchcannon:wire_antenna_controller, "
                + "torchcannon:work_light_base, torchcannon:work_light_head]",
                lines.stream().filter(line -> line.startsWith("Block entity renderers")).findFirst().orElseThrow());
        assertEquals("Entity renderers (7): [fuelpump:fuel_nozzle, torchcannon:harpoon_projectile, torchcannon:large_cannon_shell_projectile, "
                + "torchcannon:rocket_launcher_projectile, torchcannon:small_rocket_projectile, torchcannon:survey_balloon_crate, torchcannon:whip_lash]",
                lines.stream().filter(line -> line.startsWith("Entity renderers")).findFirst().orElseThrow());
        assertEquals("Menu screens (3): [fuelpump:fuel_pump_reel, torchcannon:cannon_cabinet, torchcannon:cannon_link]",
                lines.stream().filter(line -> line.startsWith("Menu screens")).findFirst().orElseThrow());
    }

    @Test
    void theCabinetLinkAndReelMenusOpenTheirScreensAndTheModsListOpensTheConfigScreen() {
        // The cannon is placed by clicking the top of y 63, so it stands at y 64, and the
        // empty-handed click opens its cabinet menu.
        use(new ItemStack(TorchCannon.CANNON.get()), new BlockPos(0, 63, 0), Direction.UP);
        use(ItemStack.EMPTY, new BlockPos(0, 64, 0), Direction.NORTH);
        // assertSame ties the open screen to the very menu object the client player holds, not
        // just a screen of the right class.
        assertSame(host.client().player.containerMenu, assertInstanceOf(CannonCabinetScreen.class, host.client().screen).getMenu());
        // Each menu is closed before the next one so that the next assertion sees a newly opened
        // screen.
        host.client().player.closeContainer();

        // A sneaking, empty-handed click on the flare cannon opens its link menu instead of its
        // normal use.
        use(new ItemStack(TorchCannon.SIGNAL_FLARE_CANNON_ITEM.get()), new BlockPos(0, 63, -4), Direction.UP);
        host.player().setShiftKeyDown(true);
        use(ItemStack.EMPTY, new BlockPos(0, 64, -4), Direction.NORTH);
        assertSame(host.client().player.containerMenu, assertInstanceOf(CannonLinkScreen.class, host.client().screen).getMenu());
        host.client().player.closeContainer();

        BlockPos pump = new BlockPos(4, 64, 4);
        // Shift is cleared for the pump's placement, so placing it is not a sneak-use, and is set
        // again for the click that opens the reel menu.
        host.player().setShiftKeyDown(false);
        use(new ItemStack(ModItems.FUEL_PUMP.get()), pump.below(), Direction.UP);
        host.player().setShiftKeyDown(true);
        // The click is aimed at the face the placed pump reports as its FACING, which it takes on
        // placement.
        use(ItemStack.EMPTY, pump, host.level().getBlockState(pump).getValue(HorizontalDirectionalBlock.FACING));
        assertSame(host.client().player.containerMenu, assertInstanceOf(FuelPumpReelScreen.class, host.client().screen).getMenu());
        host.client().player.closeContainer();

        // From the pause screen's mods list, the mod's config button opens the loader's config
        // screen for it, which the client start offered on the mod's container; closing it goes back.
        host.pressKey(GLFW.GLFW_KEY_ESCAPE);
        Screen modList = host.client().screen;
        assertInstanceOf(PauseScreen.class, modList);
        assertInstanceOf(ConfigurationScreen.class, host.openModConfig("torchcannon"));
        host.client().screen.onClose();
        // Identity is checked, so closing must return to the same pause screen object, not a newly
        // built one.
        assertSame(modList, host.client().screen);
    }

    @Test
    void eachRendererTheClientStartBoundIsReachedByPlacingItsBlockOrSpawningItsEntity() {
        // Each block entity (or entity) type with a bound renderer, and whether it drew, in one run.
        Set<String> reached = new TreeSet<>();
        // Holds the types whose first render drew nothing, checked against an exact set at the
        // end.
        Set<String> drewNothing = new TreeSet<>();
        // Several blocks can share one block entity type; add returns false on a repeat, so each
        // type is placed and rendered once.
        Set<BlockEntityType<?>> types = new HashSet<>();
        // Each placement or spawn moves 8 blocks further along x so neighbouring scenes stay
        // apart.
        int x = 0;
        // Sorting the registry keys gives the same order on every run, so the x positions are
        // stable.
        for (ResourceLocation id : new TreeSet<>(BuiltInRegistries.BLOCK.keySet())) {
            Block block = BuiltInRegistries.BLOCK.get(id);
            // A block entity is made at BlockPos.ZERO only to learn its type; a block that is not
            // an EntityBlock gives null.
            BlockEntity made = block instanceof EntityBlock entityBlock ? entityBlock.newBlockEntity(BlockPos.ZERO, block.defaultBlockState()) : null;
            // Skipped are blocks with no block entity, types with no bound renderer and types
            // already handled.
            if (made == null || host.blockEntityRenderer(made.getType()) == null || !types.add(made.getType())) continue;
            BlockPos at = new BlockPos(x += 8, 64, 20);
            host.level().setBlock(at, block.defaultBlockState(), 3);
            String type = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(made.getType()).toString();
            reached.add(type);
            if (host.renderBlockEntity(at, 0).drawn() == 0) drewNothing.add(type);
        }
        // Entities go through the same steps after the blocks, continuing along the same x line at
        // y 66.
        for (ResourceLocation id : new TreeSet<>(BuiltInRegistries.ENTITY_TYPE.keySet())) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
            if (host.entityRenderer(type) == null) continue;
            Entity entity = type.create(host.level());
            entity.setPos(x += 8, 66, 20);
            host.level().addFreshEntity(entity);
            reached.add(id.toString());
            if (host.renderEntity(entity, 0).drawn() == 0) drewNothing.add(id.toString());
        }
        // The total must equal the 25 block entity renderers plus the 7 entity renderers that the
        // startup printout lists.
        assertEquals(25 + 7, reached.size());
        // As placed, a pipe end has no pair yet, a pump no hose out and a base no head; the field
        // gun and staff meshes ship blank.
        assertEquals(Set.of("torchcannon:diagonal_pipe_endpoint", "torchcannon:fuel_pump", "torchcannon:signal_flare_cannon",
                "torchcannon:field_gun", "torchcannon:staff_stand"), drewNothing);
    }

    @Test
    void eachClientTickHighlightsTheRopesNearAPlayerHoldingTheBridgeLinkingTool() {
        // A strand four blocks long at y 66 is created and woken so that the client has a live
        // rope to show.
        ServerLevelRopeManager.getOrCreate(host.level()).createStrand(new Vector3d(2, 66, 2), new Vector3d(6, 66, 2)).wakeUp();
        host.tick(2);
        // Two ticks with nothing special in hand show no particles.
        assertEquals(0, host.client().level.particles.size());
        // The tool goes into the client player's hand, the side that runs the highlight, and two
        // more ticks produce exactly five particles.
        host.client().player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TorchCannon.BRIDGE_LINKING_TOOL.get()));
        host.tick(2);
        assertEquals(5, host.client().level.particles.size());
    }
}
