/*
 * Tests the pulp machine: its registry names, the fluid and item handlers it exposes on each side,
 * the paper mash it makes from biomass and water while turning, hand filling and emptying, its
 * renderer output, and speed taken from a neighbouring machine. place puts a machine down by
 * player item use with the yaw fixed, and use returns whatever is left in the hand so tests can
 * check buckets and output. The tick counts fit about 1600/speed ticks a mash: 100 at speed 16, 50
 * at 32, and 12.5 at 128, covered by 13 ticks.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.PoseStack;

import com.example.examplemod.blockentity.PulpMachineBlockEntity;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import standin.Host;
import standin.RecordingBuffers;

class PulpMachineTest {
    private static final BlockPos MACHINE = new BlockPos(0, 64, 0);

    private final Host host = Host.start();

    private PulpMachineBlockEntity place(BlockPos pos) {
        // Fixes the player's yaw before placing, so any facing taken from it is the same in every
        // test.
        host.player().setYRot(0);
        use(new ItemStack(TorchCannon.PULP_MACHINE_ITEM.get()), pos.relative(Direction.DOWN), Direction.UP);
        return (PulpMachineBlockEntity) host.level().getBlockEntity(pos);
    }

    private ItemStack use(ItemStack held, BlockPos pos, Direction face) {
        host.player().setItemInHand(InteractionHand.MAIN_HAND, held);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos, face);
        // Returns the main-hand stack after the use, for example an empty bucket once the water is
        // poured in.
        return host.player().getItemInHand(InteractionHand.MAIN_HAND);
    }

    @Test
    void startRegistersTheMachineAndPaperMashAndServesWaterAndBiomassInAndPulpOutAtTheBottom() {
        assertEquals(TorchCannon.PULP_MACHINE.get(), BuiltInRegistries.BLOCK.get(ResourceLocation.parse("torchcannon:pulp_machine")));
        assertEquals(TorchCannon.PAPER_MASH.get(), BuiltInRegistries.ITEM.get(ResourceLocation.parse("torchcannon:paper_mash")));
        assertEquals(TorchCannon.PULP_MACHINE_BE.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.parse("torchcannon:pulp_machine")));
        PulpMachineBlockEntity machine = place(MACHINE);

        // The top face takes fluid: lava is refused with 0 filled and a full 1000 of water is
        // accepted.
        IFluidHandler water = host.level().getCapability(Capabilities.FluidHandler.BLOCK, MACHINE, Direction.UP);
        assertEquals(0, water.fill(new FluidStack(Fluids.LAVA, 1000), IFluidHandler.FluidAction.EXECUTE));
        assertEquals(1000, water.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE));
        IItemHandler side = host.level().getCapability(Capabilities.ItemHandler.BLOCK, MACHINE, Direction.EAST);
        IItemHandler bottom = host.level().getCapability(Capabilities.ItemHandler.BLOCK, MACHINE, Direction.DOWN);
        // The bottom refuses input: a remainder of 1 means nothing was taken.
        assertEquals(1, bottom.insertItem(0, new ItemStack(Items.SUGAR_CANE), false).getCount());
        // The side refuses a bucket but takes all three sugar cane, and nothing can be pulled back
        // out of it.
        assertEquals(1, side.insertItem(0, new ItemStack(Items.BUCKET), false).getCount());
        assertTrue(side.insertItem(0, new ItemStack(Items.SUGAR_CANE, 3), false).isEmpty());
        assertTrue(side.extractItem(0, 3, false).isEmpty());

        // At speed 128, 13 ticks turn 3 biomass and 250 water into one mash: 1000 - 250 = 750
        // left.
        machine.setSpeed(128);
        host.tick(13);
        assertEquals(1, bottom.extractItem(0, 64, false).getCount());
        assertEquals(750, machine.getWaterAmount());
    }

    @Test
    void aTurningMachineFilledByHandMakesOneMashForEachThreeBiomassAndAQuarterBucketAndHandsItOut() {
        PulpMachineBlockEntity machine = place(MACHINE);
        assertTrue(use(new ItemStack(Items.WATER_BUCKET), MACHINE, Direction.NORTH).is(Items.BUCKET));
        assertTrue(use(new ItemStack(Items.SUGAR_CANE, 7), MACHINE, Direction.NORTH).isEmpty());
        // With no speed set, 200 ticks produce nothing.
        host.tick(200);
        assertTrue(machine.getStack(3).isEmpty(), "standing still it makes nothing");

        machine.setSpeed(16);
        // At speed 16 a mash needs 100 ticks, so 99 is one short.
        host.tick(99);
        assertTrue(machine.getStack(3).isEmpty());
        host.tick(101);
        // 7 biomass give two mashes from 6, leaving 1 across input slots 0 to 2 and 1000 - 2 × 250
        // = 500 water, with output in slot 3.
        assertEquals(2, machine.getStack(3).getCount());
        assertEquals(1, machine.getStack(0).getCount() + machine.getStack(1).getCount() + machine.getStack(2).getCount());
        assertEquals(500, machine.getWaterAmount());
        host.tick(200);
        assertEquals(2, machine.getStack(3).getCount(), "one biomass left is not enough");

        // An empty-handed use takes the whole output stack into the hand.
        ItemStack taken = use(ItemStack.EMPTY, MACHINE, Direction.NORTH);
        assertTrue(taken.is(TorchCannon.PAPER_MASH.get()));
        assertEquals(2, taken.getCount());
        assertTrue(machine.getStack(3).isEmpty());
    }

    @Test
    void anItemTheMachineDoesNotTakeStaysInHandAndThePulpGoesIntoTheInventory() {
        PulpMachineBlockEntity machine = place(MACHINE);
        use(new ItemStack(Items.WATER_BUCKET), MACHINE, Direction.NORTH);
        use(new ItemStack(Items.SUGAR_CANE, 3), MACHINE, Direction.NORTH);
        machine.setSpeed(16);
        host.tick(200);
        // The machine refuses the lava bucket, and the mash goes to inventory slot 1 because the
        // main hand, hotbar slot 0, is taken.
        ItemStack held = use(new ItemStack(Items.LAVA_BUCKET), MACHINE, Direction.NORTH);
        assertTrue(held.is(Items.LAVA_BUCKET));
        assertEquals(1, held.getCount());
        assertTrue(host.player().getInventory().getItem(1).is(TorchCannon.PAPER_MASH.get()));
        assertTrue(machine.getStack(3).isEmpty());
    }

    @Test
    void aBucketGoesInOnlyWhereAWholeBucketFits() {
        PulpMachineBlockEntity machine = place(MACHINE);
        // Filling with a null side puts in 7500, so a further 1000 would overflow the 8000 the
        // renderer scales by.
        host.level().getCapability(Capabilities.FluidHandler.BLOCK, MACHINE, null).fill(new FluidStack(Fluids.WATER, 7500), IFluidHandler.FluidAction.EXECUTE);
        // The water bucket is refused whole, staying full, instead of being half poured.
        assertTrue(use(new ItemStack(Items.WATER_BUCKET), MACHINE, Direction.NORTH).is(Items.WATER_BUCKET));
        assertEquals(7500, machine.getWaterAmount());
    }

    @Test
    @SuppressWarnings("unchecked")
    void theRendererTurnsTheMixerAndDrawsTheWaterLevelAndTheBiomass() {
        PulpMachineBlockEntity machine = place(MACHINE);
        use(new ItemStack(Items.WATER_BUCKET), MACHINE, Direction.NORTH);
        machine.setSpeed(32);
        BlockEntityRenderer<PulpMachineBlockEntity> renderer = host.blockEntityRenderer(TorchCannon.PULP_MACHINE_BE.get());
        PulpMachineBlockEntity copy = (PulpMachineBlockEntity) host.client().level.getBlockEntity(MACHINE);
        RecordingBuffers before = new RecordingBuffers();
        // Renders the client copy at partial tick 0 with full-bright light and no overlay.
        renderer.render(copy, 0, new PoseStack(), before, 0xF000F0, 0);
        List<Vector3f> water = before.vertices(RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));
        assertEquals(4, water.size());
        // The water surface is one quad at height 0.18 + 0.58 × fill: 1000 / 8000 = 0.125 gives
        // 0.2525.
        for (Vector3f corner : water) assertEquals(0.18f + 0.58f * 1000 / 8000, corner.y, 1e-5);

        use(new ItemStack(Items.SUGAR_CANE, 2), MACHINE, Direction.NORTH);
        host.tick(5);
        RecordingBuffers after = new RecordingBuffers();
        renderer.render(copy, 0, new PoseStack(), after, 0xF000F0, 0);
        // Both canes share one slot, so they add only one item's 4 solid vertices.
        assertEquals(before.vertices(RenderType.solid()).size() + 4, after.vertices(RenderType.solid()).size(), "one item for the slot holding both");
        // After 5 ticks at speed 32 the mixer's geometry has moved.
        assertNotEquals(before.vertices(RenderType.solid()).get(1), after.vertices(RenderType.solid()).get(1), "the mixer turned");
    }

    @Test
    void aStillMachineTurnsWithASpinningHorizontalNeighbourOnly() {
        PulpMachineBlockEntity machine = place(MACHINE);
        PulpMachineBlockEntity neighbour = place(MACHINE.relative(Direction.EAST));
        use(new ItemStack(Items.WATER_BUCKET), MACHINE, Direction.NORTH);
        use(new ItemStack(Items.SUGAR_CANE, 3), MACHINE, Direction.NORTH);
        // A still machine takes its spinning east neighbour's speed with the sign flipped: -32
        // gives 32.
        neighbour.setSpeed(-32);
        assertEquals(32, machine.getMixerSpeed());
        // 50 ticks at that borrowed speed make one mash from the three biomass.
        host.tick(50);
        assertEquals(1, machine.getStack(3).getCount());

        neighbour.setSpeed(0);
        // With the side neighbour stopped, a machine spinning at 64 directly above gives no speed,
        // since only horizontal neighbours count.
        host.level().setBlock(MACHINE.above(1), TorchCannon.PULP_MACHINE.get().defaultBlockState(), 3);
        ((PulpMachineBlockEntity) host.level().getBlockEntity(MACHINE.above(1))).setSpeed(64);
        assertEquals(0, machine.getMixerSpeed());
    }
}
