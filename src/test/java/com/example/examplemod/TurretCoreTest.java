package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.example.examplemod.block.FieldGunBlock;
import com.example.examplemod.block.MultiCannonControlBaseBlock;
import com.example.examplemod.block.SignalFlareCannonBaseBlock;
import com.example.examplemod.block.VisualUtilityBlock;
import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;
import com.example.examplemod.item.FiringCordItem;
import com.example.examplemod.item.TurretHeadItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import standin.Host;

class TurretCoreTest {
    private final Host host = Host.start();

    private void hold(Item item, int count) {
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
    }

    /** The player uses the held stack on a face of a block. */
    private void use(BlockPos pos, Direction face) {
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos, face);
    }

    /** Places a base of the item's kind on the ground, its block at pos, and answers its block entity. */
    private SignalFlareCannonBlockEntity base(Item baseItem, BlockPos pos) {
        hold(baseItem, 1);
        use(pos.below(), Direction.UP);
        return (SignalFlareCannonBlockEntity) host.level().getBlockEntity(pos);
    }

    private String lastMessage() {
        return host.player().actionBarMessages.getLast().getString();
    }

    private int dropped(Item item) {
        return host.level().getEntities(null, new AABB(-64, 0, -64, 64, 128, 64), e -> e instanceof ItemEntity).stream()
                .map(e -> ((ItemEntity) e).getItem()).filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    private int count(Item item) {
        int total = 0;
        for (int slot = 0; slot < host.player().getInventory().getContainerSize(); slot++) {
            ItemStack stack = host.player().getInventory().getItem(slot);
            if (stack.is(item)) total += stack.getCount();
        }
        return total;
    }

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

    @Test
    void basesMountOnWhatHoldsThemMultiBasesFillTheirCellsOrRefuseAndPartsPassToTheirRoot() {
        hold(TorchCannon.SIGNAL_FLARE_CANNON_ITEM.get(), 2);
        use(new BlockPos(0, 63, 0), Direction.UP);
        BlockState floor = host.level().getBlockState(new BlockPos(0, 64, 0));
        assertEquals(Direction.UP, floor.getValue(SignalFlareCannonBaseBlock.MOUNT_FACE));
        assertFalse(floor.getValue(SignalFlareCannonBaseBlock.UPSIDE_DOWN));
        host.level().setBlock(new BlockPos(4, 70, 0), Blocks.STONE.defaultBlockState(), 3);
        use(new BlockPos(4, 70, 0), Direction.DOWN);
        BlockState ceiling = host.level().getBlockState(new BlockPos(4, 69, 0));
        assertEquals(Direction.DOWN, ceiling.getValue(SignalFlareCannonBaseBlock.MOUNT_FACE));
        assertTrue(ceiling.getValue(SignalFlareCannonBaseBlock.UPSIDE_DOWN));

        // A medium base fills its 2x2; a large base with a stone in one of its 3x3 cells is refused.
        hold(TorchCannon.MEDIUM_CANNON_CONTROL_BASE_ITEM.get(), 1);
        BlockPos medium = new BlockPos(10, 64, 10);
        use(medium.below(), Direction.UP);
        assertTrue(host.level().getBlockState(medium).is(TorchCannon.MEDIUM_CANNON_CONTROL_BASE.get()));
        int parts = 0;
        for (BlockPos cell : BlockPos.betweenClosed(medium.offset(-1, 0, -1), medium.offset(1, 0, 1))) {
            if (host.level().getBlockState(cell).is(TorchCannon.MEDIUM_CANNON_CONTROL_BASE_PART.get())) parts++;
        }
        assertEquals(3, parts);
        hold(TorchCannon.LARGE_CANNON_CONTROL_BASE_ITEM.get(), 1);
        BlockPos large = new BlockPos(20, 64, 20);
        host.level().setBlock(large.offset(1, 0, 1), Blocks.STONE.defaultBlockState(), 3);
        use(large.below(), Direction.UP);
        assertTrue(host.level().getBlockState(large).isAir());
        assertEquals(1, host.player().getMainHandItem().getCount());

        // A click on a part answers from the root; breaking a part takes the whole base.
        BlockPos part = BlockPos.betweenClosed(medium.offset(-1, 0, -1), medium.offset(1, 0, 1)).iterator().next();
        for (BlockPos cell : BlockPos.betweenClosed(medium.offset(-1, 0, -1), medium.offset(1, 0, 1))) {
            if (host.level().getBlockState(cell).is(TorchCannon.MEDIUM_CANNON_CONTROL_BASE_PART.get())) part = cell;
        }
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        use(part, Direction.UP);
        assertEquals("No cannon head installed.", lastMessage());
        host.breakBlock(host.player(), part);
        for (BlockPos cell : BlockPos.betweenClosed(medium.offset(-1, 0, -1), medium.offset(1, 0, 1))) {
            assertTrue(host.level().getBlockState(cell).isAir(), cell.toString());
        }
        assertEquals(1, dropped(TorchCannon.MEDIUM_CANNON_CONTROL_BASE_ITEM.get()));
    }

    @Test
    void headItemsInstallWhereTheyFitTheWrenchGivesThemBackWithTheirSuppliesAndTheHeadItemFitsAMediumBase() {
        SignalFlareCannonBlockEntity small = base(TorchCannon.SIGNAL_FLARE_CANNON_ITEM.get(), new BlockPos(0, 64, 0));
        hold(TorchCannon.GATLING_CANNON_HEAD_ITEM.get(), 1);
        use(new BlockPos(0, 64, 0), Direction.UP);
        assertEquals("That head needs a completed 2x2 medium base.", lastMessage());
        assertEquals(1, host.player().getMainHandItem().getCount());
        assertFalse(small.hasInstalledHead());

        hold(TorchCannon.SMALL_ROCKET_LAUNCHER_HEAD_ITEM.get(), 1);
        use(new BlockPos(0, 64, 0), Direction.UP);
        assertEquals("small_rocket_launcher", small.getInstalledHead());
        assertTrue(host.player().getMainHandItem().isEmpty());
        hold(TorchCannon.SMALL_LAUNCHER_ROCKET.get(), 2);
        use(new BlockPos(0, 64, 0), Direction.UP);
        use(new BlockPos(0, 64, 0), Direction.UP);
        hold(TorchCannon.CANNON_WRENCH.get(), 1);
        use(new BlockPos(0, 64, 0), Direction.UP);
        assertFalse(small.hasInstalledHead());
        assertEquals(1, count(TorchCannon.SMALL_ROCKET_LAUNCHER_HEAD_ITEM.get()));
        assertEquals(2, count(TorchCannon.SMALL_LAUNCHER_ROCKET.get()));

        SignalFlareCannonBlockEntity medium = base(TorchCannon.MEDIUM_CANNON_CONTROL_BASE_ITEM.get(), new BlockPos(10, 64, 10));
        hold(TorchCannon.GATLING_CANNON_HEAD_ITEM.get(), 1);
        use(new BlockPos(10, 64, 10), Direction.UP);
        assertEquals("gatling", medium.getInstalledHead());
        assertEquals("Installed Gatling Cannon head.", lastMessage());

        // Sneaking with a wrench in the other hand, the head item stands its head block on the base.
        SignalFlareCannonBlockEntity other = base(TorchCannon.MEDIUM_CANNON_CONTROL_BASE_ITEM.get(), new BlockPos(20, 64, 20));
        hold(TorchCannon.TORCH_CANNON_HEAD_ITEM.get(), 1);
        host.player().setShiftKeyDown(true);
        use(new BlockPos(20, 64, 20), Direction.UP);
        assertTrue(host.player().getMainHandItem().is(TorchCannon.TORCH_CANNON_HEAD_ITEM.get()));
        host.player().setItemInHand(InteractionHand.OFF_HAND, new ItemStack(TorchCannon.CANNON_WRENCH.get()));
        use(new BlockPos(20, 64, 20), Direction.UP);
        BlockState head = host.level().getBlockState(new BlockPos(20, 65, 20));
        assertTrue(head.is(TorchCannon.TORCH_CANNON_HEAD.get()));
        assertEquals(other.getBlockState().getValue(VisualUtilityBlock.FACING), head.getValue(VisualUtilityBlock.FACING));
        assertTrue(host.player().getMainHandItem().isEmpty());
    }
}
