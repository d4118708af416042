package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.example.examplemod.blockentity.WorkLightBaseBlockEntity;
import com.example.examplemod.network.WorkLightAimPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import standin.Host;

/** The network and remote control: payloads, the handheld controller, the lectern panel and the work light. */
class RemoteControlTest {
    private static final BlockPos LIGHT = new BlockPos(2, 64, 0);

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
    }
}
