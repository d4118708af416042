/*
 * Drives the fuel pump machines end to end through a Host: the player places and clicks blocks,
 * the level ticks, and the tests read fluid amounts, block state properties, chat lines, menus,
 * screens and render buffers. The helpers build the common fixtures, chiefly a pump at PUMP whose
 * nozzle the player holds and a fuel port piped to a Create tank. clickNorthFace picks front-panel
 * controls by where the hit point falls on the north face. The tests cover nozzle hand-off,
 * docking and release, speed-scaled transfer, reel pay-out and retraction, unit and reel pairs,
 * the suction reel, the air compressor, renderers, the creative tab, a crane-mounted reel and
 * two-block placement. Most expected amounts are per-tick transfers read after Host.tick.
 */
package uk.co.solbelix.fuelpump;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import org.joml.Vector3f;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.SubLevel;
import standin.Host;
import standin.RecordingBuffers;
import uk.co.solbelix.fuelpump.block.FuelPortBlock;
import uk.co.solbelix.fuelpump.block.FuelPumpBlock;
import uk.co.solbelix.fuelpump.block.FuelPumpPartBlock;
import uk.co.solbelix.fuelpump.block.ReelMode;
import uk.co.solbelix.fuelpump.blockentity.CraneHoseModule;
import uk.co.solbelix.fuelpump.blockentity.FuelPumpBlockEntity;
import uk.co.solbelix.fuelpump.client.FuelPumpReelScreen;
import uk.co.solbelix.fuelpump.entity.FuelNozzleEntity;
import uk.co.solbelix.fuelpump.menu.FuelPumpReelMenu;
import uk.co.solbelix.fuelpump.registry.ModBlockEntities;
import uk.co.solbelix.fuelpump.registry.ModBlocks;
import uk.co.solbelix.fuelpump.registry.ModCreativeTabs;
import uk.co.solbelix.fuelpump.registry.ModEntities;
import uk.co.solbelix.fuelpump.registry.ModFluids;
import uk.co.solbelix.fuelpump.registry.ModItems;

class FuelPumpModuleTest {
    /**
     * Most tests put their pump here; ports, pumps and tanks are laid out at offsets east or west
     * of it.
     */
    private static final BlockPos PUMP = new BlockPos(0, 64, 3);

    /**
     * A fresh Host for each test, since JUnit makes a new instance for every test method by
     * default.
     */
    private final Host host = Host.start();

    /** The player, looking south, uses a stack on a face of a block and keeps what is left in hand. */
    private ItemStack use(ItemStack held, BlockPos pos, Direction face) {
        // The stack goes into the main hand first so useItemOn acts with it. The hand is read
        // again afterwards, so a used-up item shows as reduced or empty.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, held);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos, face);
        return host.player().getItemInHand(InteractionHand.MAIN_HAND);
    }

    private IFluidHandler fluid(BlockPos pos, Direction side) {
        // side picks the face queried. Tests pass null for Create tanks and a face for pumps and
        // ports, which give different handlers, or none, per face.
        return host.level().getCapability(Capabilities.FluidHandler.BLOCK, pos, side);
    }

    private BlockState state(BlockPos pos) {
        return host.level().getBlockState(pos);
    }

    private FuelPumpBlockEntity pump(BlockPos pos) {
        return (FuelPumpBlockEntity) host.level().getBlockEntity(pos);
    }

    /** The player clicks the north face of a block at a point across it (x) and up it (y). */
    private void clickNorthFace(BlockPos pos, double x, double y) {
        // z is the block's own z, the plane of its north face, so x and y are fractions across and
        // up that face. The tests use (0.2, 0.8) as the power switch, (0.2, 0.4) as the reel
        // switch and (0.85, 0.3) as the spot that hands out the classic pump's nozzle.
        Vec3 at = new Vec3(pos.getX() + x, pos.getY() + y, pos.getZ());
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, new BlockHitResult(at, Direction.NORTH, pos, false));
    }

    private String lastChat() {
        // getLast throws NoSuchElementException when no chat line has been sent yet, so call this
        // only after an action that answers in chat.
        return host.player().chatMessages.getLast().getString();
    }

    private List<FuelNozzleEntity> nozzles() {
        // Finds every nozzle within 64 blocks of PUMP in each direction.
        return host.level().getEntitiesOfClass(FuelNozzleEntity.class, new AABB(PUMP).inflate(64), nozzle -> true);
    }

    /** A classic pump facing the player, its nozzle taken into the player's hand. */
    private FuelNozzleEntity pumpWithNozzleInHand() {
        // The hand must be empty for the click at (0.85, 0.3) to hand out the nozzle. One tick
        // passes before the lookup, and the first nozzle found is returned, so callers assume only
        // one exists near PUMP.
        place(new ItemStack(ModItems.FUEL_PUMP.get()), PUMP);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        clickNorthFace(PUMP, 0.85, 0.3);
        host.tick(1);
        return nozzles().getFirst();
    }

    /** A fuel port facing north, with a Create tank behind it through two pipes. */
    private BlockPos portOnPipedTank(BlockPos port) {
        // Pipes one and two blocks south of the port lead to a Create tank three blocks south,
        // behind the port's north-facing front. Returns the tank's position so tests can read its
        // level.
        host.level().setBlock(port.relative(Direction.SOUTH), AllBlocks.FLUID_PIPE.defaultBlockState(), 3);
        host.level().setBlock(port.relative(Direction.SOUTH, 2), AllBlocks.FLUID_PIPE.defaultBlockState(), 3);
        host.level().setBlock(port.relative(Direction.SOUTH, 3), AllBlocks.FLUID_TANK.defaultBlockState(), 3);
        host.level().setBlock(port, ModBlocks.FUEL_PORT.get().defaultBlockState().setValue(FuelPortBlock.FACING, Direction.NORTH), 3);
        return port.relative(Direction.SOUTH, 3);
    }

    /** Places a block item on the ground at a position, facing the player (north). */
    private void place(ItemStack item, BlockPos pos) {
        // Yaw 0 turns the player south, so the placed block faces back north towards them. The
        // click goes on the top face of the block below pos.
        host.player().setYRot(0);
        use(item, pos.below(), Direction.UP);
    }

    @Test
    void startServesTheCompactPumpsTankOnItsSidesAndThePortsBackOnItsBackFace() {
        place(new ItemStack(ModItems.COMPACT_PUMP.get()), PUMP);
        assertEquals(Direction.NORTH, state(PUMP).getValue(FuelPumpBlock.FACING));
        // The compact pump hands out one shared handler on its top and east faces and none on its
        // front (north) or back, as the same-object checks show. It holds 1000 mB.
        IFluidHandler tank = pump(PUMP).getFluidHandler();
        assertSame(tank, fluid(PUMP, Direction.UP));
        assertSame(tank, fluid(PUMP, Direction.EAST));
        assertNull(fluid(PUMP, Direction.NORTH));
        assertNull(fluid(PUMP, Direction.SOUTH));
        assertEquals(1000, tank.getTankCapacity(0));

        BlockPos port = PUMP.relative(Direction.EAST, 3);
        // The port's back face, south, passes fluid into the tank right behind it: 250 filled
        // there shows up as 250 in that tank, while the front face offers no handler.
        host.level().setBlock(port.south(), AllBlocks.FLUID_TANK.defaultBlockState(), 3);
        host.level().setBlock(port, ModBlocks.FUEL_PORT.get().defaultBlockState().setValue(FuelPortBlock.FACING, Direction.NORTH), 3);
        assertNull(fluid(port, Direction.NORTH));
        assertEquals(250, fluid(port, Direction.SOUTH).fill(new FluidStack(Fluids.WATER, 250), IFluidHandler.FluidAction.EXECUTE));
        assertEquals(250, fluid(port.south(), null).getFluidInTank(0).getAmount());
    }

    @Test
    void theFrontPanelSwitchesThePumpCyclesTheReelAndASneakClickOpensTheReelMenuWithItsScreen() {
        place(new ItemStack(ModItems.FUEL_PUMP.get()), PUMP);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The first click on the power switch turns the pump on and posts the ON line. The reel
        // switch then moves from its starting mode to PAY_OUT.
        clickNorthFace(PUMP, 0.2, 0.8);
        assertTrue(state(PUMP).getValue(FuelPumpBlock.PUMP_ENABLED));
        assertTrue(pump(PUMP).isPumpEnabled());
        assertEquals("Fuel pump switched ON.", lastChat());
        clickNorthFace(PUMP, 0.2, 0.4);
        assertEquals(ReelMode.PAY_OUT, pump(PUMP).getReelMode());
        assertEquals("Hose reel: PAY OUT", lastChat());
        clickNorthFace(PUMP, 0.2, 0.8);
        assertFalse(state(PUMP).getValue(FuelPumpBlock.PUMP_ENABLED));
        assertEquals("Fuel pump switched OFF.", lastChat());

        // A sneak click in the middle of the face opens the reel menu on both server and client.
        // The client copy carries the pump position and the last reel and power state, here
        // PAY_OUT and off.
        host.player().setShiftKeyDown(true);
        clickNorthFace(PUMP, 0.5, 0.5);
        FuelPumpReelMenu menu = assertInstanceOf(FuelPumpReelMenu.class, host.player().containerMenu);
        FuelPumpReelMenu clientMenu = assertInstanceOf(FuelPumpReelMenu.class, host.client().player.containerMenu);
        assertEquals(PUMP, clientMenu.getPumpPosition());
        assertEquals(ReelMode.PAY_OUT, clientMenu.getDisplayedReelMode());
        assertFalse(clientMenu.isDisplayedPumpEnabled());
        assertEquals(PUMP, menu.getPumpPosition());

        FuelPumpReelScreen screen = assertInstanceOf(FuelPumpReelScreen.class, host.client().screen);
        // Buttons are found at offsets from centreX, 124 pixels right of the screen's left edge,
        // and from its top.
        int centreX = screen.getGuiLeft() + 124;
        int top = screen.getGuiTop();
        List<String> shown = host.renderScreen(0, 0).texts.stream().map(GuiGraphics.Text::text).toList();
        assertTrue(shown.containsAll(List.of("FUEL PUMP CONTROL", "FLUID: OFF", "HOSE REEL", "EMPTY", "FILL", "OFF", "IN", "STOP", "OUT")), shown.toString());
        // The button at (centreX, top + 71) sets filling and also switches the pump on. The one at
        // (centreX - 80, top + 120) selects RETRACT.
        screen.mouseClicked(centreX, top + 71, 0);
        assertTrue(pump(PUMP).isFilling());
        assertTrue(pump(PUMP).isPumpEnabled());
        screen.mouseClicked(centreX - 80, top + 120, 0);
        assertEquals(ReelMode.RETRACT, pump(PUMP).getReelMode());
        // One tick passes before the second render, which must show the filling label, the lit
        // lamp and the reel lever at IN.
        host.tick(1);
        GuiGraphics drawn = host.renderScreen(0, 0);
        assertTrue(drawn.texts.stream().anyMatch(text -> text.text().equals("FLUID: FILL TANK")));
        assertTrue(drawn.fills.stream().anyMatch(fill -> fill.color() == 0xFF55CC55), "the power lamp is lit");
        // The lever is a 6 by 16 pixel fill centred on centreX - 74, running from centreX - 77 to
        // centreX - 71 and from top + 117 to top + 133.
        assertTrue(drawn.fills.contains(new GuiGraphics.Fill(centreX - 74 - 3, top + 117, centreX - 74 + 3, top + 133, 0xFFC18B3A)), "the reel lever stands at IN");
    }

    @Test
    void theCradleOnTheVintageTopGivesTheNozzleWhichIsThrownDroppedAndPickedUpAgain() {
        place(new ItemStack(ModItems.FUEL_PUMP_VINTAGE.get()), PUMP);
        // Gunpowder in hand shows the nozzle takes the main hand while the held stack moves to
        // inventory slot 1.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GUNPOWDER));
        clickNorthFace(PUMP.above(), 0.8, 0.4);
        assertTrue(host.player().getMainHandItem().is(ModItems.FUEL_NOZZLE.get()));
        assertTrue(host.player().getInventory().getItem(1).is(Items.GUNPOWDER));
        FuelNozzleEntity nozzle = nozzles().getFirst();
        assertSame(host.player(), nozzle.getHolder());
        assertTrue(pump(PUMP).isHoseDeployed());
        // Two ticks pass before the base's STORED_NOZZLE reads false.
        host.tick(2);
        assertFalse(state(PUMP).getValue(FuelPumpBlock.STORED_NOZZLE));

        // Using the nozzle throws it: the holder is cleared and the hand emptied. 40 ticks then
        // let it land.
        host.useItem(host.player(), InteractionHand.MAIN_HAND);
        assertNull(nozzle.getHolder());
        assertTrue(host.player().getMainHandItem().isEmpty());
        host.tick(40);
        assertTrue(nozzle.onGround());
        assertEquals(1, nozzles().size());

        host.interactEntity(host.player(), InteractionHand.MAIN_HAND, nozzle);
        assertSame(host.player(), nozzle.getHolder());
        assertTrue(host.player().getMainHandItem().is(ModItems.FUEL_NOZZLE.get()));
        // Dropping the selected nozzle lets go of it, yet no item entity appears within 8 blocks;
        // the nozzle stays a single nozzle entity.
        host.dropSelected(host.player());
        assertNull(nozzle.getHolder());
        assertTrue(host.player().getMainHandItem().isEmpty());
        assertTrue(host.level().getEntitiesOfClass(ItemEntity.class, new AABB(PUMP).inflate(8), item -> true).isEmpty());
    }

    @Test
    void theNozzleDocksInThePortIsTakenBackByAnEmptyHandAndIsReleasedWhenThePortBreaksOrMovesOutOfReach() {
        FuelNozzleEntity nozzle = pumpWithNozzleInHand();
        BlockPos port = PUMP.relative(Direction.EAST, 3);
        portOnPipedTank(port);
        // Using the held nozzle on the port's front face docks it, empties the hand and sets
        // CONNECTED.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, port, Direction.NORTH);
        assertTrue(state(port).getValue(FuelPortBlock.CONNECTED));
        assertTrue(nozzle.isDocked());
        assertTrue(host.player().getMainHandItem().isEmpty());
        assertEquals("Fuel nozzle locked into the port.", lastChat());

        // With the hand now empty, the same click undocks it and gives it back.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, port, Direction.NORTH);
        assertFalse(state(port).getValue(FuelPortBlock.CONNECTED));
        assertSame(host.player(), nozzle.getHolder());
        assertTrue(host.player().getMainHandItem().is(ModItems.FUEL_NOZZLE.get()));

        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, port, Direction.NORTH);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Breaking the port the nozzle is docked in releases it with no holder and gravity back
        // on.
        host.breakBlock(host.player(), port);
        assertFalse(nozzle.isDocked());
        assertNull(nozzle.getHolder());
        assertFalse(nozzle.isNoGravity());

        // The player takes the nozzle back. The next port is assembled into a Sable sub-level, so
        // it is clicked at its plot position, not at floating.
        host.interactEntity(host.player(), InteractionHand.MAIN_HAND, nozzle);
        BlockPos floating = PUMP.relative(Direction.WEST, 3);
        host.level().setBlock(floating, ModBlocks.FUEL_PORT.get().defaultBlockState().setValue(FuelPortBlock.FACING, Direction.NORTH), 3);
        SubLevel ship = SubLevelAssemblyHelper.assembleBlocks(host.level(), floating, List.of(floating), new BoundingBox3i(floating, floating));
        BlockPos plotPort = ship.getPlot().getCenterBlock();
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, plotPort, Direction.NORTH);
        assertTrue(nozzle.isDocked());
        // After one tick the docked nozzle sits within one block of the port's world centre, not
        // of its plot position.
        host.tick(1);
        assertTrue(nozzle.position().distanceTo(Vec3.atCenterOf(floating)) < 1);
        // Moving the sub-level 200 blocks east takes the port out of reach, so the next tick
        // undocks the nozzle and clears CONNECTED on the plot block.
        ship.logicalPose().position().add(200, 0, 0);
        host.tick(1);
        assertFalse(nozzle.isDocked());
        assertFalse(state(plotPort).getValue(FuelPortBlock.CONNECTED));

        // Breaking the pump takes its docked nozzle away and frees the port.
        host.interactEntity(host.player(), InteractionHand.MAIN_HAND, nozzle);
        // The port was broken above, so a fresh one is placed on the same pipes.
        portOnPipedTank(port);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, port, Direction.NORTH);
        assertTrue(nozzle.isDocked());
        host.level().removeBlock(PUMP, false);
        host.tick(1);
        assertFalse(nozzle.isAlive());
        assertFalse(state(port).getValue(FuelPortBlock.CONNECTED));
    }

    @Test
    void aTurningPumpDeliversThroughTheDockedPortAtARateBySpeedAndFillsFromItInFillingMode() {
        FuelNozzleEntity nozzle = pumpWithNozzleInHand();
        BlockPos port = PUMP.relative(Direction.EAST, 3);
        BlockPos tank = portOnPipedTank(port);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, port, Direction.NORTH);
        FuelPumpBlockEntity pump = pump(PUMP);
        // Fuel goes in through the bottom face; 2000 mB covers every step below.
        fluid(PUMP, Direction.DOWN).fill(new FluidStack(Fluids.WATER, 2000), IFluidHandler.FluidAction.EXECUTE);
        // Worked rates into the tank behind the port: speed 128 moves 100 mB in a tick, 32 moves
        // 50 (100 to 150) and 1024 moves 250 (150 to 400). The pump reads 2000 - 100 = 1900, then
        // 1850, then 1600.
        pump.setSpeed(128);
        clickNorthFace(PUMP, 0.2, 0.8);
        host.tick(1);
        assertEquals(100, fluid(tank, null).getFluidInTank(0).getAmount());
        assertEquals(1900, pump.getFuelTank().getFluidAmount());
        pump.setSpeed(32);
        host.tick(1);
        assertEquals(150, fluid(tank, null).getFluidInTank(0).getAmount());
        pump.setSpeed(1024);
        host.tick(1);
        assertEquals(400, fluid(tank, null).getFluidInTank(0).getAmount());

        // Fluid mode 1 reverses the flow through the same docked port. At speed 1024 it pulls 250
        // back, leaving 150 in the tank and 1600 + 250 = 1850 in the pump, and the nozzle stays
        // docked.
        pump.setFluidMode(1);
        host.tick(1);
        assertEquals(150, fluid(tank, null).getFluidInTank(0).getAmount());
        assertEquals(1850, pump.getFuelTank().getFluidAmount());
        assertTrue(nozzle.isDocked());
    }

    @Test
    void aSwitchedOnPumpPullsFromAPipedTankBesideItEveryTwoTicksAndItsGaugesFollow() {
        place(new ItemStack(ModItems.FUEL_PUMP_VINTAGE.get()), PUMP);
        // Two pipes east of the vintage pump lead to a Create tank three blocks away.
        host.level().setBlock(PUMP.relative(Direction.EAST), AllBlocks.FLUID_PIPE.defaultBlockState(), 3);
        host.level().setBlock(PUMP.relative(Direction.EAST, 2), AllBlocks.FLUID_PIPE.defaultBlockState(), 3);
        BlockPos tank = PUMP.relative(Direction.EAST, 3);
        host.level().setBlock(tank, AllBlocks.FLUID_TANK.defaultBlockState(), 3);
        fluid(tank, null).fill(new FluidStack(Fluids.WATER, 8000), IFluidHandler.FluidAction.EXECUTE);
        // One tick sets FUEL_INPUT_CONNECTED; FUEL_LEVEL starts at 0 while the pump is empty.
        host.tick(1);
        assertTrue(state(PUMP).getValue(FuelPumpBlock.FUEL_INPUT_CONNECTED));
        assertEquals(0, state(PUMP).getValue(FuelPumpBlock.FUEL_LEVEL));
        host.tick(4);
        assertEquals(8000, fluid(tank, null).getFluidInTank(0).getAmount(), "switched off, nothing moves");

        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        clickNorthFace(PUMP, 0.2, 0.8);
        // Switched on at speed 64, ten ticks take 250 mB, leaving 8000 - 250 = 7750 in the tank,
        // and 250 mB reads as gauge level 1.
        pump(PUMP).setSpeed(64);
        host.tick(10);
        assertEquals(250, pump(PUMP).getFuelTank().getFluidAmount());
        assertEquals(7750, fluid(tank, null).getFluidInTank(0).getAmount());
        assertEquals(1, state(PUMP).getValue(FuelPumpBlock.FUEL_LEVEL));

        // Mode 1 sends the 250 back within ten ticks, and the gauge falls to 0.
        pump(PUMP).setFluidMode(1);
        host.tick(10);
        assertEquals(0, pump(PUMP).getFuelTank().getFluidAmount());
        assertEquals(0, state(PUMP).getValue(FuelPumpBlock.FUEL_LEVEL));
        // A 64000 mB fill brings the gauge to 4. Removing the tank clears FUEL_INPUT_CONNECTED
        // after one tick.
        pump(PUMP).getFuelTank().fill(new FluidStack(Fluids.LAVA, 64000), IFluidHandler.FluidAction.EXECUTE);
        host.level().removeBlock(tank, false);
        host.tick(1);
        assertEquals(4, state(PUMP).getValue(FuelPumpBlock.FUEL_LEVEL));
        assertFalse(state(PUMP).getValue(FuelPumpBlock.FUEL_INPUT_CONNECTED));

        // Taking the nozzle at the base's spot also clears STORED_NOZZLE on the top part.
        clickNorthFace(PUMP, 0.85, 0.3);
        host.tick(1);
        assertFalse(state(PUMP.above()).getValue(FuelPumpPartBlock.STORED_NOZZLE));
    }

    @Test
    void theReelPaysOutHoseThenWindsTheLooseNozzleBackAndStowsIt() {
        FuelNozzleEntity nozzle = pumpWithNozzleInHand();
        FuelPumpBlockEntity pump = pump(PUMP);
        // Walking the player to z -6, nine blocks north of the pump at z 3, draws out more than 9
        // blocks of hose with the held nozzle.
        host.player().setPos(0.5, 64, -6);
        host.tick(1);
        float held = pump.getAvailableHoseLength();
        assertTrue(held > 9, "the held nozzle drew the hose out behind the player: " + held);

        clickNorthFace(PUMP, 0.2, 0.4);
        assertEquals(ReelMode.PAY_OUT, pump.getReelMode());
        assertNull(nozzle.getHolder(), "the reel takes the nozzle out of the hand");
        assertTrue(host.player().getMainHandItem().isEmpty());
        // The first 20 ticks pass before measuring. The next 10 pay out 0.6 blocks, 0.06 a tick.
        host.tick(20);
        float before = pump.getAvailableHoseLength();
        host.tick(10);
        assertEquals(before + 0.6f, pump.getAvailableHoseLength(), 0.01f);

        // A second click on the reel switch moves on to RETRACT.
        clickNorthFace(PUMP, 0.2, 0.4);
        assertEquals(ReelMode.RETRACT, pump.getReelMode());
        host.tick(20);
        assertTrue(pump.getAvailableHoseLength() < held - 1, "winding in: " + pump.getAvailableHoseLength());
        // While winding in, the nozzle stays within the available hose length of the anchor, give
        // or take 0.5 blocks.
        assertTrue(nozzle.position().distanceTo(pump.getHoseAnchor()) <= pump.getAvailableHoseLength() + 0.5);
        // After 200 more ticks the nozzle is wound home: the entity is removed, the hose is no
        // longer deployed, the reel has stopped itself and the base shows a stored nozzle.
        host.tick(200);
        assertTrue(nozzle.isRemoved());
        assertFalse(pump.isHoseDeployed());
        assertEquals(ReelMode.STOP, pump.getReelMode());
        assertTrue(state(PUMP).getValue(FuelPumpBlock.STORED_NOZZLE));
    }

    @Test
    void aDeliveringNozzleLeftOutInTheOpenPoursTheTankOutAsASourceBlockWhereItLies() {
        FuelNozzleEntity nozzle = pumpWithNozzleInHand();
        // The nozzle is dropped where the player stands and given 20 ticks to land before any fuel
        // goes in.
        host.dropSelected(host.player());
        host.tick(20);
        // With 2500 mB and eight ticks, one water source appears where the nozzle lies, and the
        // tank drops by exactly 1000 to 1500, since the filled spot takes no more.
        fluid(PUMP, Direction.DOWN).fill(new FluidStack(Fluids.WATER, 2500), IFluidHandler.FluidAction.EXECUTE);
        clickNorthFace(PUMP, 0.2, 0.8);
        host.tick(8);
        assertTrue(state(nozzle.blockPosition()).is(Blocks.WATER));
        assertEquals(1500, pump(PUMP).getFuelTank().getFluidAmount(), "the spot is taken: one bucket only");
    }

    @Test
    void aPumpUnitAndItsReelShareItsPowerAndModeMoveFluidBetweenThemAndSwitchOffWhenNothingMoves() {
        // The pump unit sits on top of the delivery reel. Both are FuelPumpBlockEntity instances,
        // read here as supply and reel.
        BlockPos unit = PUMP.above();
        host.level().setBlock(unit, ModBlocks.PUMP_UNIT.get().defaultBlockState(), 3);
        host.level().setBlock(PUMP, ModBlocks.DELIVERY_REEL.get().defaultBlockState(), 3);
        FuelPumpBlockEntity supply = pump(unit);
        FuelPumpBlockEntity reel = pump(PUMP);
        // The reel starts with 1000 mB put in through its north face, while the unit is empty.
        fluid(PUMP, Direction.NORTH).fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Switching the unit on carries over to the reel after one tick. Delivery draws from the
        // empty supply, so the reel keeps its 1000.
        clickNorthFace(unit, 0.3, 0.8);
        assertTrue(supply.isPumpEnabled());
        host.tick(1);
        assertTrue(reel.isPumpEnabled());
        assertEquals(1000, reel.getFuelTank().getFluidAmount(), "delivering: the reel takes from the supply, which is empty");
        // The click at (0.8, 0.75) on the reel's face opens the reel menu for the reel's own
        // position.
        clickNorthFace(PUMP, 0.8, 0.75);
        FuelPumpReelMenu menu = assertInstanceOf(FuelPumpReelMenu.class, host.player().containerMenu);
        assertEquals(PUMP, menu.getPumpPosition());

        // FILL sets the unit to filling, and four ticks move the reel's 1000 mB up into it.
        menu.clickMenuButton(host.player(), FuelPumpReelMenu.FILL_BUTTON);
        assertTrue(supply.isFilling());
        host.tick(4);
        assertEquals(1000, supply.getFuelTank().getFluidAmount());
        assertEquals(0, reel.getFuelTank().getFluidAmount());

        // A full 8000 mB tank is piped to the unit's west side. Three ticks later both blocks are
        // off and the mode is back to 0.
        BlockPos tank = unit.relative(Direction.WEST, 2);
        host.level().setBlock(unit.relative(Direction.WEST), AllBlocks.FLUID_PIPE.defaultBlockState(), 3);
        host.level().setBlock(tank, AllBlocks.FLUID_TANK.defaultBlockState(), 3);
        fluid(tank, null).fill(new FluidStack(Fluids.WATER, 8000), IFluidHandler.FluidAction.EXECUTE);
        host.tick(3);
        assertFalse(supply.isPumpEnabled(), "the tank is full: the system switches itself off");
        assertFalse(reel.isPumpEnabled());
        assertEquals(0, reel.getFluidMode());

        // EMPTY switches the system back on in mode 2 and draws from the tank towards the reel,
        // which then holds at least 1000.
        menu.clickMenuButton(host.player(), FuelPumpReelMenu.EMPTY_BUTTON);
        assertTrue(supply.isPumpEnabled());
        host.tick(4);
        assertTrue(fluid(tank, null).getFluidInTank(0).getAmount() < 8000);
        assertTrue(reel.getFuelTank().getFluidAmount() >= 1000);
        assertEquals(2, reel.getFluidMode());

        // PAY_OUT sends out a nozzle that findNozzle then returns. STOP and PUMP_OFF work from the
        // same menu.
        menu.clickMenuButton(host.player(), FuelPumpReelMenu.PAY_OUT_BUTTON);
        assertEquals(ReelMode.PAY_OUT, reel.getReelMode());
        FuelNozzleEntity nozzle = reel.findNozzle();
        assertNotNull(nozzle);
        menu.clickMenuButton(host.player(), FuelPumpReelMenu.STOP_BUTTON);
        assertEquals(ReelMode.STOP, reel.getReelMode());
        menu.clickMenuButton(host.player(), FuelPumpReelMenu.PUMP_OFF_BUTTON);
        assertFalse(supply.isPumpEnabled());

        host.player().closeContainer();
        host.interactEntity(host.player(), InteractionHand.MAIN_HAND, nozzle);
        assertTrue(host.player().getMainHandItem().is(ModItems.FUEL_NOZZLE.get()));
        // Using the held nozzle on its own reel stows it: the entity goes, the hose is no longer
        // deployed and the hand is empty.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, PUMP, Direction.NORTH);
        assertTrue(nozzle.isRemoved(), "the nozzle used on its reel goes back in");
        assertFalse(reel.isHoseDeployed());
        assertTrue(host.player().getMainHandItem().isEmpty());
    }

    @Test
    void aReelOnASidePortIsNoOutsideTankFillPassesItThroughTheUnitIntoAPipedTankAndEmptyTakesItBack() {
        // Here the reel sits on the unit's east side, and a 7500 mB tank is piped to the unit's
        // west.
        BlockPos reelAt = PUMP.relative(Direction.EAST);
        BlockPos tank = PUMP.relative(Direction.WEST, 2);
        host.level().setBlock(PUMP, ModBlocks.PUMP_UNIT.get().defaultBlockState(), 3);
        host.level().setBlock(reelAt, ModBlocks.DELIVERY_REEL.get().defaultBlockState(), 3);
        host.level().setBlock(PUMP.relative(Direction.WEST), AllBlocks.FLUID_PIPE.defaultBlockState(), 3);
        host.level().setBlock(tank, AllBlocks.FLUID_TANK.defaultBlockState(), 3);
        fluid(tank, null).fill(new FluidStack(Fluids.WATER, 7500), IFluidHandler.FluidAction.EXECUTE);
        fluid(reelAt, Direction.NORTH).fill(new FluidStack(Fluids.WATER, 1000), IFluidHandler.FluidAction.EXECUTE);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        clickNorthFace(reelAt, 0.8, 0.75);
        FuelPumpReelMenu menu = assertInstanceOf(FuelPumpReelMenu.class, host.player().containerMenu);

        // FILL tops the tank up by 500 to 8000, leaving 1000 - 500 = 500 split between reel and
        // unit, after which the system switches off.
        menu.clickMenuButton(host.player(), FuelPumpReelMenu.FILL_BUTTON);
        host.tick(20);
        assertEquals(8000, fluid(tank, null).getFluidInTank(0).getAmount());
        assertEquals(500, pump(reelAt).getFuelTank().getFluidAmount() + pump(PUMP).getFuelTank().getFluidAmount());
        assertFalse(pump(PUMP).isPumpEnabled(), "the tank is full: the system switches itself off");

        // EMPTY reverses it: within six ticks the reel holds more than 500 and the tank less than
        // 8000.
        menu.clickMenuButton(host.player(), FuelPumpReelMenu.EMPTY_BUTTON);
        host.tick(6);
        assertTrue(pump(reelAt).getFuelTank().getFluidAmount() > 500);
        assertTrue(fluid(tank, null).getFluidInTank(0).getAmount() < 8000);
    }

    @Test
    void theSuctionReelTakesWaterWithoutEndAndOtherFluidsOneSourceBlockAtATime() {
        // The suction reel is placed by using it on the south face of a stone block north of
        // reelPos, with the player at (8.5, 64, 0.5) facing south. Its intake goes in the block
        // below.
        BlockPos reelPos = new BlockPos(8, 65, 3);
        host.level().setBlock(reelPos.relative(Direction.NORTH), Blocks.STONE.defaultBlockState(), 3);
        host.player().setYRot(0);
        host.player().setPos(8.5, 64, 0.5);
        use(new ItemStack(ModItems.SUCTION_REEL.get()), reelPos.relative(Direction.NORTH), Direction.SOUTH);
        assertTrue(state(reelPos).is(ModBlocks.SUCTION_REEL.get()));
        assertTrue(state(reelPos.below()).is(ModBlocks.SUCTION_INTAKE.get()));
        FuelPumpBlockEntity reel = pump(reelPos);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The switch at (0.3, 0.8) turns it on, already in filling mode. The lower click at (0.3,
        // 0.3) opens the reel menu, where PAY_OUT sends the stowed intake out.
        clickNorthFace(reelPos, 0.3, 0.8);
        assertTrue(reel.isPumpEnabled());
        assertTrue(reel.isFilling());
        clickNorthFace(reelPos, 0.3, 0.3);
        ((FuelPumpReelMenu) host.player().containerMenu).clickMenuButton(host.player(), FuelPumpReelMenu.PAY_OUT_BUTTON);
        assertTrue(state(reelPos.below()).isAir(), "the stowed intake went out as the head");
        BlockPos pool = new BlockPos(8, 64, 3);
        // A single water source sits west of the pool spot. In 20 ticks the head lands at the
        // pool, takes at least 4000 mB and leaves the water source where it was.
        host.level().setBlock(pool.relative(Direction.WEST), Blocks.WATER.defaultBlockState(), 3);
        host.tick(20);
        assertEquals(pool, reel.findNozzle().blockPosition());
        assertTrue(reel.getFuelTank().getFluidAmount() >= 4000);
        assertTrue(state(pool.relative(Direction.WEST)).is(Blocks.WATER));

        // With the water gone and the tank drained, two lava sources east of the pool are taken
        // one whole source at a time: 1000 mB after 4 ticks, 2000 after 8 more, and both blocks
        // end as air.
        host.level().removeBlock(pool.relative(Direction.WEST), false);
        reel.getFuelTank().drain(64000, IFluidHandler.FluidAction.EXECUTE);
        host.level().setBlock(pool.relative(Direction.EAST), Blocks.LAVA.defaultBlockState(), 3);
        host.level().setBlock(pool.relative(Direction.EAST, 2), Blocks.LAVA.defaultBlockState(), 3);
        host.tick(4);
        assertEquals(1000, reel.getFuelTank().getFluidAmount());
        host.tick(8);
        assertEquals(2000, reel.getFuelTank().getFluidAmount());
        assertTrue(state(pool.relative(Direction.EAST)).isAir());
        assertTrue(state(pool.relative(Direction.EAST, 2)).isAir());
    }

    @Test
    void theAirCompressorTurningAndSwitchedOnMakesCompressedAirBySpeed() {
        host.level().setBlock(PUMP, ModBlocks.AIR_COMPRESSOR.get().defaultBlockState(), 3);
        FuelPumpBlockEntity compressor = pump(PUMP);
        // Speed is set while still switched off, so 5 ticks make nothing.
        compressor.setSpeed(64);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.tick(5);
        assertEquals(0, compressor.getFuelTank().getFluidAmount(), "switched off");
        clickNorthFace(PUMP, 0.3, 0.7);
        assertTrue(compressor.isPumpEnabled());
        // Worked output per tick: speed 64 gives 32 mB, speed 4 adds 5 (37), 256 adds 100 (137)
        // and 0 adds nothing, all of it compressed air.
        host.tick(1);
        assertEquals(32, compressor.getFuelTank().getFluidAmount());
        assertTrue(compressor.getFuelTank().getFluid().is(ModFluids.COMPRESSED_AIR.get()));
        compressor.setSpeed(4);
        host.tick(1);
        assertEquals(37, compressor.getFuelTank().getFluidAmount());
        compressor.setSpeed(256);
        host.tick(1);
        assertEquals(137, compressor.getFuelTank().getFluidAmount());
        compressor.setSpeed(0);
        host.tick(1);
        assertEquals(137, compressor.getFuelTank().getFluidAmount());
        // A click at (0.7, 0.7), away from the switch at (0.3, 0.7), leaves the compressor
        // running.
        clickNorthFace(PUMP, 0.7, 0.7);
        assertTrue(compressor.isPumpEnabled(), "only the switch switches it");
    }

    @Test
    @SuppressWarnings("unchecked")
    void thePumpRendererDrawsTheGaugesSwitchAndSightGlassOnTheFrontFaceForEveryFacing() {
        // One renderer serves both the air compressor and the vintage pump, and each facing is
        // checked on both.
        BlockEntityRenderer<FuelPumpBlockEntity> renderer = host.blockEntityRenderer(ModBlockEntities.FUEL_PUMP.get());
        RenderType cutout = RenderType.entityCutout(TextureAtlas.LOCATION_BLOCKS);
        RenderType glass = RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS);
        for (Direction facing : new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            host.level().setBlock(PUMP, ModBlocks.AIR_COMPRESSOR.get().defaultBlockState().setValue(FuelPumpBlock.FACING, facing), 3);
            RecordingBuffers gauges = render(renderer, PUMP);
            // Eight cutout vertices make two quads, the needle and the switch, and all must lie on
            // the front.
            assertEquals(8, gauges.vertices(cutout).size(), "needle and switch");
            assertOnFront(gauges.vertices(cutout), facing);

            BlockPos vintage = PUMP.relative(Direction.EAST, 3);
            host.level().setBlock(vintage, ModBlocks.FUEL_PUMP_VINTAGE.get().defaultBlockState().setValue(FuelPumpBlock.FACING, facing), 3);
            // A vintage pump holding water draws one translucent quad of four vertices for its
            // sight glass, also on the front.
            pump(vintage).getFuelTank().fill(new FluidStack(Fluids.WATER, 32000), IFluidHandler.FluidAction.EXECUTE);
            RecordingBuffers sight = render(renderer, vintage);
            assertEquals(4, sight.vertices(glass).size());
            assertOnFront(sight.vertices(glass), facing);
        }

        // Filling the compressor with compressed air moves its needle. The first four cutout
        // vertices are the needle's quad, and upright means vertex 1 stands 2.1/32 of a block
        // above vertex 0.
        pump(PUMP).getFuelTank().fill(new FluidStack(ModFluids.COMPRESSED_AIR.get(), 32000), IFluidHandler.FluidAction.EXECUTE);
        List<Vector3f> needle = render(renderer, PUMP).vertices(cutout).subList(0, 4);
        assertEquals(needle.get(0).y() + 2.1f / 32f, needle.get(1).y(), 0.001f, "half full, the needle stands upright");
    }

    @Test
    @SuppressWarnings("unchecked")
    void theNozzleRendererDrawsTheHoseFromThePumpOutletToTheNozzle() {
        FuelNozzleEntity nozzle = pumpWithNozzleInHand();
        // The player walks to z -4, seven blocks north of the pump, drops the nozzle and waits 20
        // ticks, so hose runs between it and the pump.
        host.player().setPos(0.5, 64, -4);
        host.tick(1);
        host.dropSelected(host.player());
        host.tick(20);
        EntityRenderer<FuelNozzleEntity> renderer = host.entityRenderer(ModEntities.FUEL_NOZZLE.get());
        RecordingBuffers drawn = new RecordingBuffers();
        // Rendered at partial tick 1 with a fresh PoseStack, so hose vertices come out relative to
        // the nozzle's position.
        renderer.render(nozzle, 0, 1, new PoseStack(), drawn, 0xF000F0);

        List<Vector3f> hose = drawn.vertices(RenderType.entityCutoutNoCull(ResourceLocation.withDefaultNamespace("textures/block/white_concrete.png")));
        Vec3 origin = nozzle.position();
        // The outlet point is given in world space and shifted by the nozzle position into render
        // space; the head point is 0.18 above the nozzle's origin. Each end needs a vertex within
        // 0.15 of it, and more than 100 vertices show a hose of many segments.
        Vec3 outlet = new Vec3(0.5, 64.38, 3.01).subtract(origin);
        Vec3 head = new Vec3(0, 0.18, 0);
        assertTrue(hose.stream().anyMatch(v -> new Vec3(v.x(), v.y(), v.z()).distanceTo(outlet) < 0.15), "the hose leaves the pump's outlet");
        assertTrue(hose.stream().anyMatch(v -> new Vec3(v.x(), v.y(), v.z()).distanceTo(head) < 0.15), "and reaches the nozzle");
        assertTrue(hose.size() > 100);
    }

    /**
     * Renders the block entity held by the client level at pos, at partial tick 0 with a fresh
     * PoseStack, so vertices come out in the block's own space.
     */
    private static RecordingBuffers render(BlockEntityRenderer<FuelPumpBlockEntity> renderer, BlockPos pos) {
        RecordingBuffers buffers = new RecordingBuffers();
        renderer.render((FuelPumpBlockEntity) Minecraft.getInstance().level.getBlockEntity(pos), 0, new PoseStack(), buffers, 0xF000F0, 0);
        return buffers;
    }

    /** Every vertex, drawn in the block's own space, lies on the front half towards the face the block faces. */
    private static void assertOnFront(List<Vector3f> vertices, Direction facing) {
        for (Vector3f v : vertices) {
            // out is the vertex's distance from the block centre along the facing, in x and z
            // only; above 0.45 means within 0.05 of the front face. For EAST (x step 1), x 0.97
            // gives 0.47 and passes, while x 0.5 gives 0 and fails.
            double out = (v.x() - 0.5) * facing.getStepX() + (v.z() - 0.5) * facing.getStepZ();
            assertTrue(out > 0.45, facing + ": " + v);
        }
    }

    @Test
    void theCreativeTabListsThePumpsPortAndNozzleAndAHeldNozzleReachesFurther() {
        CreativeModeTab tab = ModCreativeTabs.FUEL_PUMP_TAB.get();
        // The tab lists exactly these five items, in this order, and nothing else.
        assertEquals(List.of(ModItems.FUEL_PUMP.get(), ModItems.FUEL_PUMP_VINTAGE.get(), ModItems.FUEL_PUMP_INDUSTRIAL.get(), ModItems.FUEL_PORT.get(), ModItems.FUEL_NOZZLE.get()),
                tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
        assertEquals("creativetab.fuelpump.fuel_pump", tab.getDisplayName().getString());
        assertTrue(tab.getIconItem().is(ModItems.FUEL_PUMP.get()));

        // Block reach is 4.5 by default and 8.0 with a nozzle or a suction intake in the main
        // hand; the same nozzle in the off hand adds no reach.
        assertEquals(4.5, host.player().blockInteractionRange());
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FUEL_NOZZLE.get()));
        assertEquals(8.0, host.player().blockInteractionRange());
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SUCTION_INTAKE.get()));
        assertEquals(8.0, host.player().blockInteractionRange());
        host.player().setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.FUEL_NOZZLE.get()));
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertEquals(4.5, host.player().blockInteractionRange(), "only from the main hand");
    }

    @Test
    void aHoseReelOnATurretCraneIsDrivenByControlTakesFluidFromBesideTheBaseAndIsSavedWithIt() {
        BlockPos base = new BlockPos(0, 64, 0);
        // The cannon item is used on the block below base, so the cannon stands at base. Two ticks
        // pass before the crane head and the delivery reel are fitted on its top.
        use(new ItemStack(TorchCannon.SIGNAL_FLARE_CANNON_ITEM.get()), base.below(), Direction.UP);
        host.tick(2);
        use(new ItemStack(TorchCannon.CREATE_COMPACT_CRANE_HEAD_ITEM.get()), base, Direction.UP);
        use(new ItemStack(ModItems.DELIVERY_REEL.get()), base, Direction.UP);
        SignalFlareCannonBlockEntity crane = (SignalFlareCannonBlockEntity) host.level().getBlockEntity(base);
        CraneHoseModule reel = crane.getHoseModule();
        assertNotNull(reel);

        // adjustCraneEnd(1) counts as control, so the reel pays out and a nozzle comes down. With
        // no further control, three ticks keep PAY_OUT and seven in all stop it.
        crane.adjustCraneEnd(1);
        assertEquals(ReelMode.PAY_OUT, reel.getReelMode());
        FuelNozzleEntity nozzle = reel.findNozzle();
        assertNotNull(nozzle, "paying out lowers a nozzle from the boom");
        host.tick(3);
        assertEquals(ReelMode.PAY_OUT, reel.getReelMode());
        host.tick(4);
        assertEquals(ReelMode.STOP, reel.getReelMode(), "control lapsed for more than five ticks");

        BlockPos tank = base.relative(Direction.EAST);
        host.level().setBlock(tank, AllBlocks.FLUID_TANK.defaultBlockState(), 3);
        fluid(tank, null).fill(new FluidStack(Fluids.WATER, 8000), IFluidHandler.FluidAction.EXECUTE);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // An empty-hand use on the base opens the reel menu for the crane's hose module.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, base, Direction.UP);
        FuelPumpReelMenu menu = assertInstanceOf(FuelPumpReelMenu.class, host.player().containerMenu);
        menu.clickMenuButton(host.player(), FuelPumpReelMenu.PUMP_ON_BUTTON);
        assertTrue(reel.isPumpEnabled());
        // Four ticks pull at least 1000 mB from the tank east of the base, and the tank has lost
        // exactly what the module took.
        host.tick(4);
        int taken = reel.getFuelTank().getFluidAmount();
        assertTrue(taken >= 1000, "about 250 a tick from the tank beside the base: " + taken);
        assertEquals(8000 - taken, fluid(tank, null).getFluidInTank(0).getAmount());

        // The saved tag nests the module's tank under HoseModule, then FuelTank, then amount. The
        // client level's copy of the crane shows the same amount and a deployed hose.
        CompoundTag saved = crane.saveWithoutMetadata(host.level().registryAccess());
        assertEquals(taken, saved.getCompound("HoseModule").getCompound("FuelTank").getInt("amount"));
        SignalFlareCannonBlockEntity copy = (SignalFlareCannonBlockEntity) host.client().level.getBlockEntity(base);
        assertEquals(taken, copy.getHoseModule().getFuelTank().getFluidAmount());
        assertTrue(copy.getHoseModule().isHoseDeployed());
    }

    @Test
    void machinesWithASecondBlockAreRefusedWhereItHasNoRoomAndTheWrenchWillNotTurnThemIntoABlock() {
        // Stone above PUMP leaves the vintage pump's top part no room, so nothing is placed and
        // the item is not used up.
        host.level().setBlock(PUMP.above(), Blocks.STONE.defaultBlockState(), 3);
        place(new ItemStack(ModItems.FUEL_PUMP_VINTAGE.get()), PUMP);
        assertTrue(state(PUMP).isAir());
        assertEquals(1, host.player().getMainHandItem().getCount());

        BlockPos industrial = PUMP.relative(Direction.EAST, 4);
        // The industrial pump puts its reel to its west. Stone north of it blocks the turn the
        // wrench would make, so it keeps facing NORTH with the reel still to the west.
        host.level().setBlock(industrial.relative(Direction.NORTH), Blocks.STONE.defaultBlockState(), 3);
        place(new ItemStack(ModItems.FUEL_PUMP_INDUSTRIAL.get()), industrial);
        use(new ItemStack(AllItems.WRENCH), industrial, Direction.UP);
        assertEquals(Direction.NORTH, state(industrial).getValue(FuelPumpBlock.FACING), "its reel would turn into the stone");
        assertTrue(state(industrial.relative(Direction.WEST)).is(ModBlocks.FUEL_PUMP_INDUSTRIAL_REEL.get()));

        BlockPos suction = PUMP.relative(Direction.WEST, 4);
        // A suction reel placed at ground level has solid ground where its intake would go, so it
        // is refused.
        place(new ItemStack(ModItems.SUCTION_REEL.get()), suction);
        assertTrue(state(suction).isAir(), "the ground leaves the intake no room");
    }

    @Test
    void thePortTakesOneNozzleOnItsFrontOnlyGivesItBackToAnEmptyHandAndIsNotPickedUpWhileConnected() {
        FuelNozzleEntity nozzle = pumpWithNozzleInHand();
        BlockPos port = PUMP.relative(Direction.EAST, 3);
        portOnPipedTank(port);
        // A nozzle used on the top face is ignored; only the front face docks it.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, port, Direction.UP);
        assertFalse(nozzle.isDocked(), "the side of the port takes nothing");
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, port, Direction.NORTH);
        assertTrue(nozzle.isDocked());

        // Holding anything, here gunpowder, stops the nozzle being taken back, and the chat says
        // why.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GUNPOWDER));
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, port, Direction.NORTH);
        assertTrue(nozzle.isDocked());
        assertEquals("Your main hand must be empty to remove the nozzle.", lastChat());

        // A sneaking wrench click, which would pick the port up, is refused while a nozzle is
        // docked.
        host.player().setShiftKeyDown(true);
        use(new ItemStack(AllItems.WRENCH), port, Direction.NORTH);
        assertTrue(state(port).is(ModBlocks.FUEL_PORT.get()));
        assertEquals("Disconnect the fuel nozzle before picking up the fuel port.", lastChat());
        host.player().setShiftKeyDown(false);

        // A second pump hands out a second nozzle, which the occupied port turns away, so it stays
        // in hand.
        BlockPos second = PUMP.relative(Direction.WEST, 3);
        place(new ItemStack(ModItems.FUEL_PUMP.get()), second);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        clickNorthFace(second, 0.85, 0.3);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, port, Direction.NORTH);
        assertEquals("This fuel port already has a nozzle connected.", lastChat());
        assertTrue(host.player().getMainHandItem().is(ModItems.FUEL_NOZZLE.get()));
    }

    @Test
    void aHeldNozzleIsDroppedPastTheHoseOrWhenTheHandChangesAndGoesWithItsPump() {
        FuelNozzleEntity nozzle = pumpWithNozzleInHand();
        // Clicking the same spot again while the nozzle is out reports it as already deployed and
        // makes no second one.
        clickNorthFace(PUMP, 0.85, 0.3);
        assertEquals("The nozzle is already deployed.", lastChat());
        assertEquals(1, nozzles().size());

        // Changing the selected hotbar slot lets go of the nozzle on the next tick and leaves no
        // nozzle item in the inventory.
        host.player().getInventory().selected = 1;
        host.tick(1);
        assertNull(nozzle.getHolder(), "the hand let go of it");
        assertFalse(host.player().getInventory().items.stream().anyMatch(ModItems::isNozzle));
        host.player().getInventory().selected = 0;

        BlockPos compact = PUMP.relative(Direction.EAST, 4);
        place(new ItemStack(ModItems.COMPACT_PUMP.get()), compact);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The compact pump hands out its nozzle at (0.7, 0.5). Standing 14 blocks north keeps it
        // in hand, while 16 blocks drops it.
        clickNorthFace(compact, 0.7, 0.5);
        FuelNozzleEntity held = pump(compact).findNozzle();
        assertSame(host.player(), held.getHolder());
        host.player().setPos(compact.getX() + 0.5, 64, compact.getZ() - 14);
        host.tick(1);
        assertSame(host.player(), held.getHolder());
        host.player().setPos(compact.getX() + 0.5, 64, compact.getZ() - 16);
        host.tick(1);
        assertNull(held.getHolder(), "past the compact pump's 15 blocks of hose");

        // held.interact takes the nozzle back. Breaking the compact pump then removes it and
        // empties the hand.
        held.interact(host.player(), InteractionHand.MAIN_HAND);
        host.player().setPos(0.5, 64, 0.5);
        host.breakBlock(host.player(), compact);
        assertTrue(held.isRemoved());
        assertTrue(host.player().getMainHandItem().isEmpty(), "the pump takes its nozzle with it");
    }

    @Test
    void airMachinesHoldOnlyCompressedAirAndPumpsNeverTakeIt() {
        // Three machines are stacked: an air tank, a compact pump and a delivery reel. Offering
        // 100 mB of each fluid to each one shows what it accepts.
        host.level().setBlock(PUMP, ModBlocks.COMPRESSED_AIR_TANK.get().defaultBlockState(), 3);
        host.level().setBlock(PUMP.above(), ModBlocks.COMPACT_PUMP.get().defaultBlockState(), 3);
        host.level().setBlock(PUMP.above(2), ModBlocks.DELIVERY_REEL.get().defaultBlockState(), 3);
        FluidStack air = new FluidStack(ModFluids.COMPRESSED_AIR.get(), 100);
        FluidStack water = new FluidStack(Fluids.WATER, 100);
        assertEquals(0, pump(PUMP).getFuelTank().fill(water, IFluidHandler.FluidAction.EXECUTE));
        assertEquals(100, pump(PUMP).getFuelTank().fill(air, IFluidHandler.FluidAction.EXECUTE));
        assertEquals(0, pump(PUMP.above()).getFuelTank().fill(air, IFluidHandler.FluidAction.EXECUTE));
        assertEquals(100, pump(PUMP.above()).getFuelTank().fill(water, IFluidHandler.FluidAction.EXECUTE));
        assertEquals(100, pump(PUMP.above(2)).getFuelTank().fill(air, IFluidHandler.FluidAction.EXECUTE), "a delivery reel carries either");
    }

    @Test
    void theTwoBlockPumpsStandTheirPartTurnWithTheWrenchAndBreakTogether() {
        place(new ItemStack(ModItems.FUEL_PUMP_VINTAGE.get()), PUMP);
        assertTrue(state(PUMP.above()).is(ModBlocks.FUEL_PUMP_VINTAGE_TOP.get()));
        assertEquals(Direction.NORTH, state(PUMP.above()).getValue(FuelPumpPartBlock.FACING));
        // A wrench used on the east face turns the base to face east, and the top part follows.
        use(new ItemStack(AllItems.WRENCH), PUMP, Direction.EAST);
        assertEquals(Direction.EAST, state(PUMP).getValue(FuelPumpBlock.FACING));
        assertEquals(Direction.EAST, state(PUMP.above()).getValue(FuelPumpPartBlock.FACING));
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Breaking the top part takes the base with it.
        host.breakBlock(host.player(), PUMP.above());
        assertTrue(state(PUMP).isAir());
        assertTrue(state(PUMP.above()).isAir());

        BlockPos industrial = PUMP.relative(Direction.EAST, 4);
        // Facing north, the industrial pump has its reel to the west. The wrench moves the reel to
        // the north side and clears the west block, and breaking the pump takes the reel too.
        place(new ItemStack(ModItems.FUEL_PUMP_INDUSTRIAL.get()), industrial);
        assertTrue(state(industrial.west()).is(ModBlocks.FUEL_PUMP_INDUSTRIAL_REEL.get()));
        use(new ItemStack(AllItems.WRENCH), industrial, Direction.UP);
        assertTrue(state(industrial.west()).isAir());
        assertTrue(state(industrial.north()).is(ModBlocks.FUEL_PUMP_INDUSTRIAL_REEL.get()));
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.breakBlock(host.player(), industrial);
        assertTrue(state(industrial.north()).isAir());
        assertFalse(state(industrial).is(ModBlocks.FUEL_PUMP_INDUSTRIAL.get()));
    }
}
