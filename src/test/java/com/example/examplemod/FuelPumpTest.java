/*
 * Drives the fuel pump, fueling port, nozzle and hose blocks end to end on a running Host. Blocks
 * are placed either by player use or set directly, the world is ticked, and fluid amounts, block
 * states and action-bar messages are checked. Most tests start from pumpWithSupply, which leaves a
 * pump at PUMP drawing from a water-filled Create tank three blocks east. An empty-hand use on the
 * pump then switches it on and hands out a bound nozzle. The assertions expect 100 mB a tick into
 * a pump or out of a port into pipes, and 50 mB a tick from a pump to a linked port or contraption
 * tank.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import com.example.examplemod.block.FuelPumpBlock;
import com.example.examplemod.blockentity.FuelPumpBlockEntity;
import com.example.examplemod.blockentity.PhysicalFuelNozzleBlockEntity;
import com.example.examplemod.item.FuelNozzleItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllEntityTypes;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import standin.Host;
import standin.RecordingBuffers;

class FuelPumpTest {
    /**
     * PORT lies five blocks south of PUMP, inside the hose reach that the link tests depend on.
     * The later port at PORT plus four south is nine blocks away, which is outside that reach.
     */
    private static final BlockPos PUMP = new BlockPos(3, 64, 0);
    private static final BlockPos PORT = new BlockPos(3, 64, 5);
    /**
     * Origin of the contraption's own block grid, where the carried fueling port sits;
     * handlePlayerInteraction is given it as the clicked block.
     */
    private static final BlockPos LOCAL = new BlockPos(0, 0, 0);

    /**
     * Built with each test instance, so under JUnit's default per-method lifecycle every test runs
     * on its own Host and no block or fluid state carries over.
     */
    private final Host host = Host.start();

    /** The player, looking south, uses a stack on a face of a block and keeps what is left in hand. */
    private ItemStack use(ItemStack held, BlockPos pos, Direction face) {
        host.player().setItemInHand(InteractionHand.MAIN_HAND, held);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos, face);
        // The hand is read back instead of returning held, so the result shows what the use left:
        // an empty stack when the item was used up or handed over, or a new nozzle when an empty
        // hand used the pump.
        return host.player().getItemInHand(InteractionHand.MAIN_HAND);
    }

    /**
     * side picks the face the handler is asked for. Tests pass null for tanks and ports where the
     * face is not under test, and a face where the pump's per-side answer matters.
     */
    private IFluidHandler fluid(BlockPos pos, Direction side) {
        return host.level().getCapability(Capabilities.FluidHandler.BLOCK, pos, side);
    }

    private int stored(BlockPos pos) {
        // Reads tank 0 only, so it suits single-tank handlers, and it fails if no handler is
        // present at pos.
        return fluid(pos, null).getFluidInTank(0).getAmount();
    }

    private String lastMessage() {
        // getLast throws on an empty list, so call this only after an action that posts a message.
        return host.player().actionBarMessages.getLast().getString();
    }

    /** Places a small pump facing north (towards the player) and a Create tank of water beside it through two pipes. */
    private FuelPumpBlockEntity pumpWithSupply() {
        // Yaw 0 faces the player south, so the pump placed next turns north to face back at the
        // player, as the first use test asserts.
        host.player().setYRot(0);
        // Using the item on the top face of the block below puts the pump at PUMP.
        use(new ItemStack(TorchCannon.SMALL_FUEL_PUMP_ITEM.get()), PUMP.below(), Direction.UP);
        // Pipes at x 4 and 5 and the tank at x 6 form a straight run east of the pump.
        host.level().setBlock(PUMP.relative(Direction.EAST), AllBlocks.FLUID_PIPE.defaultBlockState(), 3);
        host.level().setBlock(PUMP.relative(Direction.EAST, 2), AllBlocks.FLUID_PIPE.defaultBlockState(), 3);
        host.level().setBlock(PUMP.relative(Direction.EAST, 3), AllBlocks.FLUID_TANK.defaultBlockState(), 3);
        // 8000 mB covers every pull in these tests; for example, 5 ticks at 100 mB leave 7500.
        fluid(PUMP.relative(Direction.EAST, 3), null).fill(new FluidStack(Fluids.WATER, 8000), IFluidHandler.FluidAction.EXECUTE);
        FuelPumpBlockEntity pump = (FuelPumpBlockEntity) host.level().getBlockEntity(PUMP);
        // Every test built on this helper runs the pump at speed 64.
        pump.setSpeed(64);
        return pump;
    }

    @Test
    void startRegistersTheFuelBlocksAndItemsAndServesTheirFluidHandlers() {
        // Each name is checked under the torchcannon namespace, and the name doubles as the
        // failure message so a missing block is named.
        for (String block : new String[] {"fuel_pump", "small_fuel_pump", "fuel_hose_reel", "fueling_port", "physical_fuel_nozzle", "diagonal_pipe_endpoint"}) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("torchcannon", block)), block);
        }
        assertEquals(TorchCannon.FUEL_NOZZLE.get(), BuiltInRegistries.ITEM.get(ResourceLocation.parse("torchcannon:fuel_nozzle")));
        assertEquals(TorchCannon.DIAGONAL_FLUID_PIPE.get(), BuiltInRegistries.ITEM.get(ResourceLocation.parse("torchcannon:diagonal_fluid_pipe")));
        assertEquals(TorchCannon.PHYSICAL_FUEL_NOZZLE_BE.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.parse("torchcannon:physical_fuel_nozzle")));

        // Set directly rather than used, so no facing comes from the player and the default state
        // decides which side is the front.
        host.level().setBlock(PUMP, TorchCannon.FUEL_PUMP.get().defaultBlockState(), 3);
        host.level().setBlock(PORT, TorchCannon.FUELING_PORT.get().defaultBlockState(), 3);
        host.level().setBlock(PORT.above(2), TorchCannon.DIAGONAL_PIPE_ENDPOINT.get().defaultBlockState(), 3);
        assertNotNull(fluid(PUMP, Direction.UP));
        assertNull(fluid(PUMP, Direction.NORTH), "the front takes no pipe");
        assertEquals(1000, fluid(PORT, Direction.SOUTH).fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE));
        // Placed alone, the diagonal endpoint has no partner, so it accepts 0 of the 1000 mB
        // offered.
        assertEquals(0, fluid(PORT.above(2), null).fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE), "an unpaired end leads nowhere");
    }

    @Test
    void usingThePumpSwitchesItOnHandsOutOneBoundNozzleAndItPullsFuelThroughPipes() {
        FuelPumpBlockEntity pump = pumpWithSupply();
        assertEquals(Direction.NORTH, host.level().getBlockState(PUMP).getValue(FuelPumpBlock.FACING));
        // An empty hand on the front both activates the pump and puts a nozzle bound to PUMP into
        // the hand.
        ItemStack nozzle = use(ItemStack.EMPTY, PUMP, Direction.NORTH);
        assertTrue(host.level().getBlockState(PUMP).getValue(FuelPumpBlock.ACTIVE));
        assertTrue(FuelNozzleItem.belongsTo(nozzle, PUMP));
        assertTrue(pump.nozzleOut());

        // Five ticks at 100 mB a tick move 500 from the tank (8000 down to 7500) into the pump.
        host.tick(5);
        assertEquals(500, stored(PUMP));
        assertEquals(7500, stored(PUMP.relative(Direction.EAST, 3)));

        // A second empty-hand use while the nozzle is already out switches the pump off and hands
        // out nothing more.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, PUMP, Direction.NORTH);
        assertFalse(host.level().getBlockState(PUMP).getValue(FuelPumpBlock.ACTIVE));
        assertTrue(host.player().getItemInHand(InteractionHand.MAIN_HAND).isEmpty(), "one nozzle only");
        // While inactive the pump pulls nothing, so it still holds 500 five ticks later.
        host.tick(5);
        assertEquals(500, stored(PUMP));
    }

    @Test
    void theNozzleOnAPortLinksItAndFuelFlowsFiftyATickAndItGoesBackToItsPump() {
        pumpWithSupply();
        ItemStack nozzle = use(ItemStack.EMPTY, PUMP, Direction.NORTH);
        // Ten ticks fill the pump from the tank before any port exists.
        host.tick(10);
        host.level().setBlock(PORT, TorchCannon.FUELING_PORT.get().defaultBlockState(), 3);
        // Linking to the port takes the nozzle out of the hand.
        assertTrue(use(nozzle, PORT, Direction.NORTH).isEmpty());
        assertEquals("Nozzle connected. Switch the pump on.", lastMessage());
        // Four ticks at 50 mB a tick give the port 200.
        host.tick(4);
        assertEquals(200, stored(PORT));

        // This port sits at z 9, nine blocks south of the pump.
        host.level().setBlock(PORT.relative(Direction.SOUTH, 4), TorchCannon.FUELING_PORT.get().defaultBlockState(), 3);
        ItemStack second = new ItemStack(TorchCannon.FUEL_NOZZLE.get());
        // bind writes the pump position and dimension onto a fresh nozzle, so it belongs to the
        // same pump as the first one.
        FuelNozzleItem.bind(second, PUMP, host.level().dimension(), 7);
        // When the link is refused for reach, the nozzle stays in the hand.
        assertFalse(use(second, PORT.relative(Direction.SOUTH, 4), Direction.NORTH).isEmpty());
        assertEquals("Fuelling port is beyond the hose reach.", lastMessage());
        // Using a bound nozzle on its own pump returns it. The stack is used up, the pump switches
        // off and nozzleOut clears, even though the first nozzle still sits on the near port.
        assertTrue(use(second, PUMP, Direction.NORTH).isEmpty());
        assertEquals("Fuel nozzle returned to pump.", lastMessage());
        assertFalse(host.level().getBlockState(PUMP).getValue(FuelPumpBlock.ACTIVE));
        assertFalse(((FuelPumpBlockEntity) host.level().getBlockEntity(PUMP)).nozzleOut());

        // Takes a fresh nozzle, then a sneaking use in the air returns the hose without any target
        // block.
        use(ItemStack.EMPTY, PUMP, Direction.NORTH);
        host.player().setShiftKeyDown(true);
        host.useItem(host.player(), InteractionHand.MAIN_HAND);
        assertEquals("Fuel hose returned to its pump.", lastMessage());
        assertTrue(host.player().getItemInHand(InteractionHand.MAIN_HAND).isEmpty());
        assertFalse(((FuelPumpBlockEntity) host.level().getBlockEntity(PUMP)).nozzleOut());
    }

    @Test
    void aPortPassesItsFuelOnThroughPipesToATank() {
        // The tank is at z 6 with pipes at z 5 and 4. Using the port item on the north face of the
        // far pipe places the port at z 3.
        BlockPos tank = new BlockPos(0, 64, 6);
        host.level().setBlock(tank, AllBlocks.FLUID_TANK.defaultBlockState(), 3);
        host.level().setBlock(tank.relative(Direction.NORTH), AllBlocks.FLUID_PIPE.defaultBlockState(), 3);
        host.level().setBlock(tank.relative(Direction.NORTH, 2), AllBlocks.FLUID_PIPE.defaultBlockState(), 3);
        use(new ItemStack(TorchCannon.FUELING_PORT_ITEM.get()), tank.relative(Direction.NORTH, 2), Direction.NORTH);
        BlockPos port = tank.relative(Direction.NORTH, 3);
        fluid(port, null).fill(new FluidStack(Fluids.WATER, 250), IFluidHandler.FluidAction.EXECUTE);
        // The port passes 100 mB a tick into the pipes. After one tick, 150 stays and 100 has
        // reached the tank. The next two ticks move 100 and then the last 50, ending at 0 and 250.
        host.tick(1);
        assertEquals(150, stored(port));
        assertEquals(100, stored(tank));
        host.tick(2);
        assertEquals(0, stored(port));
        assertEquals(250, stored(tank));
    }

    @Test
    void whileTheNozzleIsOutThePumpRopesAPhysicalNozzleOnASubLevelThatHandsOutABoundNozzle() {
        FuelPumpBlockEntity pump = pumpWithSupply();
        use(ItemStack.EMPTY, PUMP, Direction.NORTH);
        // One tick is enough for the pump to create the hose sub-level and attach its rope.
        host.tick(1);
        assertTrue(pump.getBehavior().isAttached());
        // Takes the first sub-level in the container; this test creates no other, so it holds the
        // hose end.
        SubLevel hose = SubLevelContainer.getContainer(host.level()).getAllSubLevels().iterator().next();
        BlockPos end = hose.getPlot().getCenterBlock();
        assertTrue(host.level().getBlockState(end).is(TorchCannon.PHYSICAL_FUEL_NOZZLE.get()));
        // The physical nozzle records the pump it serves and shares that pump's rope strand
        // through its own rope holder.
        assertEquals(PUMP, ((PhysicalFuelNozzleBlockEntity) host.level().getBlockEntity(end)).getSourcePump());
        assertEquals(pump.getBehavior().getAttachedStrand(), ((PhysicalFuelNozzleBlockEntity) host.level().getBlockEntity(end)).getRopeHolder().getAttachedStrand());

        // Clears hotbar slot 0 before the physical nozzle is used with an empty hand.
        host.player().getInventory().setItem(0, ItemStack.EMPTY);
        // An empty-hand use on the top of the physical nozzle yields a nozzle bound to PUMP.
        assertTrue(FuelNozzleItem.belongsTo(use(ItemStack.EMPTY, end, Direction.UP), PUMP));
    }

    @Test
    void theNozzleLinksToAPortOnAContraptionWhoseTanksThePumpFillsUntilItMovesOutOfReach() {
        pumpWithSupply();
        ItemStack nozzle = use(ItemStack.EMPTY, PUMP, Direction.NORTH);
        host.tick(5);
        // The contraption is assembled by hand: a fueling port at LOCAL and one mounted 8000 mB
        // tank in its storage, placed four blocks south of the pump.
        AbstractContraptionEntity cart = AllEntityTypes.CONTRAPTION.create(host.level());
        Contraption carried = new Contraption();
        carried.getBlocks().put(LOCAL, TorchCannon.FUELING_PORT.get().defaultBlockState());
        FluidTank mounted = new FluidTank(8000);
        carried.getStorage().addFluidStorage(mounted);
        cart.setContraption(carried);
        cart.setPos(3, 64, 4);
        host.level().addFreshEntity(cart);

        // The player still holds the nozzle from the pump. Interacting with the carried port at
        // LOCAL links it and uses up that same stack.
        assertTrue(cart.handlePlayerInteraction(host.player(), LOCAL, InteractionHand.MAIN_HAND));
        assertEquals("Nozzle connected to moving contraption.", lastMessage());
        assertTrue(nozzle.isEmpty());
        // Two ticks at 50 mB fill the mounted tank to 100.
        host.tick(2);
        assertEquals(100, mounted.getFluidAmount());

        // At z 12 the cart is twelve blocks from the pump. One tick drops the link and no more
        // fuel arrives.
        cart.setPos(3, 64, 12);
        host.tick(1);
        assertFalse(((FuelPumpBlockEntity) host.level().getBlockEntity(PUMP)).nozzleOut(), "out of reach, the link drops");
        assertEquals(100, mounted.getFluidAmount());
    }

    @Test
    void pumpAndPortReachATankThroughFivePipesButNotSix() {
        // Runs the same layout with 5 and then 6 pipes, each on a new Host so the two runs share
        // no world state.
        for (int pipes : new int[] {5, 6}) {
            Host fresh = Host.start();
            BlockPos pump = new BlockPos(0, 70, 0);
            BlockPos port = new BlockPos(0, 80, 0);
            // The pump is set ACTIVE through its block state, with no player use and no speed
            // call.
            fresh.level().setBlock(pump, TorchCannon.SMALL_FUEL_PUMP.get().defaultBlockState().setValue(FuelPumpBlock.ACTIVE, true), 3);
            fresh.level().setBlock(port, TorchCannon.FUELING_PORT.get().defaultBlockState(), 3);
            // Pipes run east from both the pump at y 70 and the port at y 80, and a tank follows
            // the last pipe at pipes + 1.
            for (int i = 1; i <= pipes; i++) {
                fresh.level().setBlock(pump.relative(Direction.EAST, i), AllBlocks.FLUID_PIPE.defaultBlockState(), 3);
                fresh.level().setBlock(port.relative(Direction.EAST, i), AllBlocks.FLUID_PIPE.defaultBlockState(), 3);
            }
            fresh.level().setBlock(pump.relative(Direction.EAST, pipes + 1), AllBlocks.FLUID_TANK.defaultBlockState(), 3);
            fresh.level().setBlock(port.relative(Direction.EAST, pipes + 1), AllBlocks.FLUID_TANK.defaultBlockState(), 3);
            IFluidHandler source = fresh.level().getCapability(Capabilities.FluidHandler.BLOCK, pump.relative(Direction.EAST, pipes + 1), null);
            source.fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE);
            // The port gets 1000 mB to push out, and the source tank holds 1000 to be drawn.
            fresh.level().getCapability(Capabilities.FluidHandler.BLOCK, port, null).fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE);
            fresh.tick(1);
            // With 5 pipes, one tick moves 100 mB each way (source down to 900, the port's tank up
            // to 100). With 6 pipes nothing moves, so the reach ends between the two.
            int reached = pipes == 5 ? 100 : 0;
            assertEquals(1000 - reached, source.getFluidInTank(0).getAmount(), pipes + " pipes to the pump");
            assertEquals(reached, fresh.level().getCapability(Capabilities.FluidHandler.BLOCK, port.relative(Direction.EAST, pipes + 1), null).getFluidInTank(0).getAmount(), pipes + " pipes from the port");
        }
    }

    @Test
    void theHoseRendererDrawsATubeAlongTheClientsRopeStrand() {
        pumpWithSupply();
        use(ItemStack.EMPTY, PUMP, Direction.NORTH);
        host.tick(1);
        // Renders the client level's copy, whose strand is the client-side one.
        FuelPumpBlockEntity copy = (FuelPumpBlockEntity) host.client().level.getBlockEntity(PUMP);
        int points = copy.getBehavior().getClientStrand().getPoints().size();
        assertTrue(points >= 2);
        RecordingBuffers drawn = new RecordingBuffers();
        // RecordingBuffers collects the vertices written, grouped by render type.
        host.blockEntityRenderer(TorchCannon.FUEL_PUMP_BE.get()).render(copy, 0, new PoseStack(), drawn, 0xF000F0, 0);
        List<Vector3f> tube = drawn.vertices(RenderType.entityCutoutNoCull(ResourceLocation.withDefaultNamespace("textures/block/white_concrete.png")));
        // Each segment between consecutive strand points gives 10 four-vertex quads; for example,
        // 2 points give 40 vertices.
        assertEquals((points - 1) * 10 * 4, tube.size());
        // The first ring wraps the hose's start, a quarter block above the pump's centre.
        assertEquals(0.091, new Vector3f(0.5f, 0.75f, 0.5f).distance(tube.getFirst()), 0.001);
    }
}
