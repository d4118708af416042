package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.example.examplemod.blockentity.CannonCabinetBlockEntity;
import com.example.examplemod.blockentity.WorkLightBaseBlockEntity;
import com.example.examplemod.control.CannonControlSessions;
import com.example.examplemod.item.ControllerLinking;
import com.example.examplemod.item.HandheldControllerItem;
import com.example.examplemod.item.LecternControlPanelItem;
import com.example.examplemod.network.WorkLightAimPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.lwjgl.glfw.GLFW;

import standin.Host;
import uk.co.solbelix.fuelpump.registry.ModItems;

/** The network and remote control: payloads, the handheld controller, the lectern panel and the work light. */
class RemoteControlTest {
    private static final BlockPos LIGHT = new BlockPos(2, 64, 0);
    private static final BlockPos CABINET = new BlockPos(-3, 64, 0);

    private final Host host = Host.start();

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(TorchCannon.MODID, path);
    }

    /** The player, facing north, places the item's block on the ground at pos. */
    private void place(ItemStack stack, BlockPos pos) {
        host.player().setYRot(180);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos.below(), Direction.UP);
    }

    private String lastMessage() {
        return host.player().actionBarMessages.getLast().getString();
    }

    /** The player, holding the stack, uses it on the top face of a block. */
    private void useOn(ItemStack stack, BlockPos pos) {
        host.player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos, Direction.UP);
    }

    /** The client looks at the top of the block and presses the use key. */
    private void pressUseOn(BlockPos pos) {
        host.client().hitResult = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        host.pressUse();
    }

    @Test
    void startRegistersThePayloadsAndTheWorkLight() {
        for (String path : List.of("control_input", "start_control", "end_control", "adjust_charge", "adjust_crane_boom", "adjust_crane_end",
                "harpoon_winch", "cycle_grenade_ammo", "edit_plot_mark", "update_scope_aim", "work_light_aim", "portable_radio_mast"))
            assertTrue(PayloadRegistrar.TO_SERVER.containsKey(id(path)), path);
        assertTrue(PayloadRegistrar.TO_CLIENT.keySet().containsAll(List.of(id("open_plotting_map"), id("firing_solution"))));
        for (String path : List.of("work_light_base", "work_light_pole", "work_light_head"))
            assertTrue(BuiltInRegistries.BLOCK.containsKey(id(path)), path);

        // A payload from the client goes through its codec to the server's handler.
        place(new ItemStack(TorchCannon.WORK_LIGHT_BASE_ITEM.get()), LIGHT);
        PacketDistributor.sendToServer(new WorkLightAimPayload(LIGHT, false, -30));
        assertEquals(330, ((WorkLightBaseBlockEntity) host.level().getBlockEntity(LIGHT)).getTurnDegrees());
        assertTrue(host.player().getItemInHand(InteractionHand.MAIN_HAND).isEmpty());
        assertTrue(BuiltInRegistries.ITEM.get(id("handheld_controller")) instanceof HandheldControllerItem);
        assertTrue(BuiltInRegistries.ITEM.get(id("lectern_control_panel")) instanceof LecternControlPanelItem);
        assertSame(TorchCannon.LECTERN_CONTROL_PANEL_BE.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("lectern_control_panel")));
    }

    @Test
    void theControllerLinksEachMachineWithItsMessageAndSaysSoOnNothingLinkable() {
        Map<Item, String> machines = new LinkedHashMap<>();
        machines.put(TorchCannon.SIGNAL_FLARE_CANNON_ITEM.get(), "Portable controller linked to this cannon.");
        machines.put(TorchCannon.CANNON.get(), "Portable controller linked to this cannon.");
        machines.put(TorchCannon.HARPOON_CANNON_ITEM.get(), "Portable controller linked to this cannon.");
        machines.put(TorchCannon.STABILISING_LEG_ITEM.get(), "Portable controller linked to this stabilising leg. Press use to control it; SPACE toggles it.");
        machines.put(TorchCannon.UNIVERSAL_BEARING_ITEM.get(), "Portable controller linked to this cannon.");
        machines.put(ModItems.FUEL_PUMP.get(), "Portable controller linked to this cannon.");
        machines.put(TorchCannon.WORK_LIGHT_BASE_ITEM.get(), "Portable controller linked to this searchlight.");
        // Sneaking, so that the machine's own use (a menu, a crank) gives way to the controller's.
        host.player().setShiftKeyDown(true);
        int x = -20;
        for (Map.Entry<Item, String> machine : machines.entrySet()) {
            BlockPos pos = new BlockPos(x += 6, 64, -4);
            place(new ItemStack(machine.getKey()), pos);
            ItemStack controller = new ItemStack(TorchCannon.HANDHELD_CONTROLLER.get());
            useOn(controller, pos);
            assertEquals(pos, ControllerLinking.getLinkedCannon(controller), machine.getKey().toString());
            assertEquals(machine.getValue(), lastMessage());
        }

        // On plain ground the use passes to the item in the air, which has no machine to control.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TorchCannon.HANDHELD_CONTROLLER.get()));
        pressUseOn(new BlockPos(0, 63, 8));
        assertEquals("This controller is not linked to a valid controllable machine.", lastMessage());
    }

    /** Places a cannon on the ground at pos, loads its torches and links a controller to it, which the player then holds. */
    private CannonCabinetBlockEntity linkedCabinet(BlockPos pos) {
        place(new ItemStack(TorchCannon.CANNON.get()), pos);
        CannonCabinetBlockEntity cabinet = (CannonCabinetBlockEntity) host.level().getBlockEntity(pos);
        cabinet.setItem(0, new ItemStack(TorchCannon.CANNON_TORCH.get(), 5));
        host.player().setShiftKeyDown(true);
        useOn(new ItemStack(TorchCannon.HANDHELD_CONTROLLER.get()), pos);
        host.player().setShiftKeyDown(false);
        return cabinet;
    }

    /** Holds a key down for some ticks, then lets it go. */
    private void hold(int key, int ticks) {
        host.pressKey(key);
        host.tick(ticks);
        host.releaseKey(key);
    }

    @Test
    void theLinkedControllerStartsASessionWhoseKeysTurnAndFireTheCabinetUntilShiftEndsIt() {
        CannonCabinetBlockEntity cabinet = linkedCabinet(CABINET);
        host.client().hitResult = null;
        host.pressUse();
        assertEquals(CABINET, CannonControlSessions.get(host.player()));

        int pitch = cabinet.getPitch();
        int yaw = cabinet.getYaw();
        hold(GLFW.GLFW_KEY_W, 3);
        hold(GLFW.GLFW_KEY_D, 2);
        assertEquals(pitch + 3, cabinet.getPitch());
        assertEquals(yaw + 2, cabinet.getYaw());
        // The client marks where the torch would land with red dust.
        assertTrue(host.client().level.particles.stream().anyMatch(p -> p.type() instanceof DustParticleOptions));

        hold(GLFW.GLFW_KEY_SPACE, 3);
        assertEquals(4, cabinet.getTorchAmmo());

        host.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        assertNull(CannonControlSessions.get(host.player()));
        hold(GLFW.GLFW_KEY_W, 2);
        assertEquals(pitch + 3, cabinet.getPitch());
    }
}
