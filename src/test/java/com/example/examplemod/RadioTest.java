/*
 * Exercises the radio blocks inside a Host world. Blocks are placed by using items on the ground,
 * and Create Addition wire is laid by clicking exact terminal offsets. Results are read from
 * action-bar text, energy capabilities, block states and client-side block-entity copies. Each
 * scenario runs in a fixed order: place, then wire, then tick the host, then read link lamps or
 * energy. The last test renders client copies into RecordingBuffers and counts vertices per
 * texture or render type, which turns lamp colours and drawn wires into numbers.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.block.AntennaBaseBlock;
import com.example.examplemod.block.WireAntennaControllerBlock;
import com.example.examplemod.blockentity.AntennaSelectorBlockEntity;
import com.example.examplemod.blockentity.RadioMastBlockEntity;
import com.example.examplemod.blockentity.WireAntennaControllerBlockEntity;
import com.example.examplemod.client.screen.PortableRadioMastScreen;
import com.example.examplemod.network.PortableRadioMastPayload;
import com.mrh0.createaddition.CreateAddition;
import com.mrh0.createaddition.energy.IWireNode;
import com.simibubi.create.AllItems;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Host;
import standin.RecordingBuffers;

/**
 * Each test builds its own layout around the radio base at RADIO. Every block sits on the y 64
 * layer, so place can click the top face of the block below it.
 */
class RadioTest {
    private static final BlockPos RADIO = new BlockPos(0, 64, 0);

    /**
     * JUnit makes a new instance for each test method by default, so each test starts from its own
     * freshly started Host and no placed blocks carry over.
     */
    private final Host host = Host.start();

    /**
     * Keeps every test block on the same layer as RADIO; only x and z vary.
     */
    private static BlockPos at(int x, int z) {
        return new BlockPos(x, 64, z);
    }

    /** The player, looking south, places a block item on the ground at the place. */
    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> T place(ItemLike item, BlockPos pos) {
        // The item to place replaces whatever the main hand held before.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // Clicking the top face of the block below pos puts the new block at pos itself.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos.below(), Direction.UP);
        // Unchecked cast to whatever type the caller assigns; returns null if no block entity
        // stands at pos afterwards.
        return (T) host.level().getBlockEntity(pos);
    }

    /**
     * Every radio test puts the base at RADIO, so terminal clicks and energy lookups there find
     * it.
     */
    private RadioMastBlockEntity radio() {
        return place(TorchCannon.RADIO_BASE_ITEM.get(), RADIO);
    }

    /** The player uses what is in the hand (sneaking or not) on the top face of a block. */
    private void use(ItemLike item, BlockPos pos, boolean sneaking) {
        // A null item means an empty hand, which is how the tests switch blocks with a plain
        // right-click.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, item == null ? ItemStack.EMPTY : new ItemStack(item));
        // Sneaking is set only for this use.
        host.player().setShiftKeyDown(sneaking);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos, Direction.UP);
        // Clearing it here keeps a later place or click from being made while sneaking.
        host.player().setShiftKeyDown(false);
    }

    /** The player clicks the held item on one wire terminal of a block; the antenna base is only reached sneaking. */
    private void click(BlockPos pos, int node) {
        // Terminal offsets are relative to the block centre, hence the 0.5 added on each axis
        // below. The cast requires pos to hold a wire-node block entity.
        Vec3 offset = ((IWireNode) host.level().getBlockEntity(pos)).getNodeOffset(node);
        // The flag is recomputed on every click, so a wire's second end is clicked without
        // sneaking unless it is also an antenna base.
        host.player().setShiftKeyDown(host.level().getBlockState(pos).is(TorchCannon.ANTENNA_BASE.get()));
        // The hit vector lands exactly on the terminal, so the block can tell which node was
        // clicked.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.getX() + 0.5 + offset.x, pos.getY() + 0.5 + offset.y, pos.getZ() + 0.5 + offset.z), Direction.UP, pos, false));
        host.player().setShiftKeyDown(false);
    }

    /** Lays a wire from a spool between two terminals, as a player clicks one then the other. */
    private void wire(Item spool, BlockPos from, int fromNode, BlockPos to, int toNode) {
        // The spool stays in hand across both clicks: the first starts a wire at one terminal and
        // the second ends it at the other.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(spool));
        click(from, fromNode);
        click(to, toNode);
    }

    private String actionBar() {
        // Reads only the newest action-bar message. getLast throws NoSuchElementException when
        // nothing has been sent, so call this only after an action that reports.
        return host.player().actionBarMessages.getLast().getString();
    }

    private IEnergyStorage energy(BlockPos pos) {
        // Queries the energy capability from the top side. The result is null where the block
        // exposes none, which the registration test relies on.
        return host.level().getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.UP);
    }

    private List<ItemStack> drops(BlockPos around) {
        // The box reaches 4 blocks sideways and 20 up and down from around, so items dropped by
        // mast parts stacked above a base are caught too. Older drops are included, so callers
        // compare counts.
        return host.level().getEntities(null, new AABB(around).inflate(4, 20, 4), e -> e instanceof ItemEntity)
                .stream().map(e -> ((ItemEntity) e).getItem()).toList();
    }

    /**
     * Checks thirteen ids that must exist as both block and item, and six that are items only. It
     * then checks that each of nineteen blocks set directly gets a RADIO_MAST_BE block entity.
     */
    @Test
    void startRegistersEveryRadioBlockAndItemWithTheMastBlockEntityForEachBlockThatMakesOne() {
        for (String id : List.of("radio_base", "portable_radio_base", "radio_receiver", "speaker_horn", "antenna_base", "antenna_selector",
                "wire_antenna_controller", "medical_tray", "medical_bed", "iv_stand", "medium_antenna_base", "signal_relay", "tabletop_transponder")) {
            // The id is the failure message, so a failing assertion names the missing entry.
            assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("torchcannon", id)), id);
            assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath("torchcannon", id)), id);
        }
        for (String id : List.of("radio_mast_top", "radio_mast_segment", "radio_wire_spool", "antenna_wire_spool", "radio_wire", "antenna_wire")) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath("torchcannon", id)), id);
        }
        int x = 0;
        for (var block : List.of(TorchCannon.RADIO_BASE, TorchCannon.PORTABLE_RADIO_BASE, TorchCannon.RADIO_RECEIVER, TorchCannon.SPEAKER_HORN,
                TorchCannon.ANTENNA_BASE, TorchCannon.MEDICAL_TRAY, TorchCannon.MEDICAL_SUPPLY_BARREL, TorchCannon.MEDICAL_BED,
                TorchCannon.BANDAGE_ROLL, TorchCannon.FIRST_AID_BOX, TorchCannon.IV_STAND, TorchCannon.MEDICINE_BOTTLE,
                TorchCannon.MEDIUM_ANTENNA_BASE, TorchCannon.MEDIUM_ANTENNA_CENTER, TorchCannon.MEDIUM_ANTENNA_TOP, TorchCannon.RADIO_TRANSPONDER,
                TorchCannon.SIGNAL_AMPLIFIER, TorchCannon.SIGNAL_RELAY, TorchCannon.TABLETOP_TRANSPONDER)) {
            // x += 2 puts the blocks two apart starting at x 2, clear of RADIO at x 0 and of each
            // other.
            BlockPos pos = at(x += 2, 0);
            // Flag 3 is the usual setBlock combination: it updates neighbours and sends the change
            // to clients.
            host.level().setBlock(pos, block.get().defaultBlockState(), 3);
            assertEquals(TorchCannon.RADIO_MAST_BE.get(), host.level().getBlockEntity(pos).getType(), block.getId().toString());
        }
        radio();
        assertEquals(10000, energy(RADIO).getMaxEnergyStored());
        // x 10 holds the fifth block set in the loop, the antenna base. It shares the mast block
        // entity type but exposes no energy store.
        assertNull(energy(at(10, 0)), "only the radio base stores energy");
    }

    @Test
    void radioBaseCyclesOffSendReceiveAndChargesFromAWiredConnectorThenBurnsWhileOn() {
        RadioMastBlockEntity radio = radio();
        // Each empty-handed use steps the mode: off, send, receive, then back to off. The message
        // shows stored and maximum FE.
        use(null, RADIO, false);
        assertEquals("Radio switched on — 0 / 10000 FE", actionBar());
        assertTrue(radio.isRadioSending());
        use(null, RADIO, false);
        assertTrue(radio.isRadioReceiving());
        use(null, RADIO, false);
        assertEquals("Radio switched off — 0 / 10000 FE", actionBar());

        BlockPos connector = at(3, 0);
        place(CreateAddition.SMALL_CONNECTOR_ITEM.get(), connector);
        // The connector is charged with 4000 FE before wiring, so the radio has a source to draw
        // from.
        energy(connector).receiveEnergy(4000, false);
        // Copper spool from connector node 0 to radio node 0, the radio's power terminal.
        wire(CreateAddition.COPPER_SPOOL.get(), connector, 0, RADIO, 0);
        assertTrue(radio.hasConnection(0));
        // After two ticks one transfer of 500 FE, the per-offer cap, has arrived.
        host.tick(2);
        assertEquals(500, radio.getEnergyStored());
        // Seven more ticks bring seven more transfers of 500 FE, 3500 in all, for a total of 4000
        // FE. That drains the connector to 0.
        host.tick(7);
        assertEquals(4000, radio.getEnergyStored());
        assertEquals(0, energy(connector).getEnergyStored());

        // One use switches the radio to sending. Over 20 ticks the charge falls from 4000 to 3900
        // FE, which is 100 FE or 5 FE a tick, with nothing refilling it.
        use(null, RADIO, false);
        host.tick(20);
        assertEquals(3900, radio.getEnergyStored());
    }

    @Test
    void radioStoreTakesAtMost500AnOfferAndHolds10000() {
        IEnergyStorage store = energy(radio().getBlockPos());
        // An 800 FE offer is cut to the 500 FE cap.
        assertEquals(500, store.receiveEnergy(800, false));
        // After the first 500 FE, nineteen more offers fill the 10000 FE store; the last six of
        // these twenty-five offers add nothing.
        for (int i = 0; i < 25; i++) store.receiveEnergy(500, false);
        assertEquals(10000, store.getEnergyStored());
        // A full store accepts 0.
        assertEquals(0, store.receiveEnergy(500, false));
    }

    @Test
    void festiveWireFromTheRadioToAnAntennaLightsTheLinkLampAndTheAntennaReportsItsRange() {
        RadioMastBlockEntity radio = radio();
        BlockPos connector = at(4, 0);
        BlockPos antennaPos = at(8, 0);
        place(CreateAddition.SMALL_CONNECTOR_ITEM.get(), connector);
        RadioMastBlockEntity antenna = place(TorchCannon.ANTENNA_BASE_ITEM.get(), antennaPos);
        // With no wire attached, the link lamp reads 0.
        host.tick(1);
        assertEquals(0, radio.getRadioLinkState());
        // Festive spool from radio node 1, its radio terminal, to connector node 0. The state is 1
        // while the wire ends at a connector with no antenna beyond it.
        wire(CreateAddition.FESTIVE_SPOOL.get(), RADIO, 1, connector, 0);
        host.tick(1);
        assertEquals(1, radio.getRadioLinkState());
        // Continuing from connector node 1 to the antenna's node 1 completes the chain and raises
        // the state to 3.
        wire(CreateAddition.FESTIVE_SPOOL.get(), connector, 1, antennaPos, 1);
        host.tick(1);
        assertEquals(3, radio.getRadioLinkState());
        // Reads the copy in the client level, so the state must have been synced by this tick.
        assertEquals(3, ((RadioMastBlockEntity) host.client().level.getBlockEntity(RADIO)).getRadioLinkState(), "the lamp's state reaches the client");

        // Sneak-using the mast top fits it, and the plain use after it makes the antenna report.
        // With only the top fitted, the range is 10 m.
        use(TorchCannon.RADIO_MAST_TOP_ITEM.get(), antennaPos, true);
        use(null, antennaPos, false);
        assertEquals("Selected and linked to Radio Base — range 10 m / 1000 m", actionBar());
        // The antenna's lamp shows the same state 3 as the radio.
        assertEquals(3, antenna.getRadioLinkState());
    }

    @Test
    void mastItemsRaiseTheAntennaWhichBreakingClearsAndASneakingWrenchRefunds() {
        BlockPos base = at(4, 0);
        RadioMastBlockEntity antenna = place(TorchCannon.ANTENNA_BASE_ITEM.get(), base);
        // A segment before the top is refused; the final height of 4 below confirms it added
        // nothing.
        use(TorchCannon.RADIO_MAST_SEGMENT_ITEM.get(), base, true);
        assertEquals("Fit the radio mast top first.", actionBar());
        use(TorchCannon.RADIO_MAST_TOP_ITEM.get(), base, true);
        // The top plus three segments give height 4, a mast part in each of the four blocks above
        // the base, and a range of 208 m.
        for (int i = 0; i < 3; i++) use(TorchCannon.RADIO_MAST_SEGMENT_ITEM.get(), base, true);
        assertEquals(4, host.level().getBlockState(base).getValue(AntennaBaseBlock.HEIGHT));
        for (int y = 1; y <= 4; y++) assertTrue(host.level().getBlockState(base.above(y)).is(TorchCannon.RADIO_MAST_PART.get()));
        assertEquals(208, antenna.getSmallAntennaRangeMetres());

        // Breaking the base removes every mast part stacked above it.
        host.breakBlock(host.player(), base);
        for (int y = 1; y <= 4; y++) assertTrue(host.level().getBlockState(base.above(y)).isAir());

        place(TorchCannon.ANTENNA_BASE_ITEM.get(), base);
        use(TorchCannon.RADIO_MAST_TOP_ITEM.get(), base, true);
        use(TorchCannon.RADIO_MAST_SEGMENT_ITEM.get(), base, true);
        // Counts the drops already on the ground, so the wrench's refund is the stacks that appear
        // after them.
        int before = drops(base).size();
        // A sneaking wrench removes the base and its two-high mast. The new drops are exactly one
        // top and one segment, in that order, with no base item among them.
        use(AllItems.WRENCH, base, true);
        assertTrue(host.level().getBlockState(base).isAir());
        assertTrue(host.level().getBlockState(base.above(2)).isAir());
        List<ItemStack> refund = drops(base).subList(before, drops(base).size());
        assertEquals(List.of("1 torchcannon:radio_mast_top", "1 torchcannon:radio_mast_segment"), refund.stream().map(ItemStack::toString).toList());
    }

    @Test
    void sneakingEmptyHandedOnThePortableBaseOpensItsScreenWhoseSliderSetsAndSendsTheExtension() {
        BlockPos portable = at(2, 0);
        place(TorchCannon.PORTABLE_RADIO_BASE_ITEM.get(), portable);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Client-side use with an empty hand; without sneaking, no screen opens.
        host.useItemOnClient(InteractionHand.MAIN_HAND, portable, Direction.UP);
        assertNull(host.client().screen, "not sneaking");
        host.player().setShiftKeyDown(true);
        host.useItemOnClient(InteractionHand.MAIN_HAND, portable, Direction.UP);
        assertTrue(host.client().screen instanceof PortableRadioMastScreen);
        Screen screen = host.client().screen;

        // The slider bar is 280 px wide and centred, so barLeft is its left edge.
        int barLeft = (screen.width - 280) / 2;
        // A click 140 px in, the bar's middle, sets half of the 39.0 maximum: 19.5, sent as 195
        // tenths.
        screen.mouseClicked(barLeft + 140, screen.height / 2.0, 0);
        // The client copy has already changed, with no tick in between.
        RadioMastBlockEntity copy = (RadioMastBlockEntity) host.client().level.getBlockEntity(portable);
        assertEquals(19.5f, copy.getAntennaExtension());
        assertEquals(new PortableRadioMastPayload(portable, 195), PacketDistributor.sent().getLast());
        // A drag to 400 px in, past the right end, clamps to 39.0, which is 390 tenths.
        screen.mouseDragged(barLeft + 400, screen.height / 2.0, 0, 260, 0);
        assertEquals(39.0f, copy.getAntennaExtension());
        // A drag 30 px left of the bar clamps to 0.
        screen.mouseDragged(barLeft - 30, screen.height / 2.0, 0, -430, 0);
        assertEquals(0.0f, copy.getAntennaExtension());
        // Each change sends one payload, in order.
        assertEquals(List.of(195, 390, 0), PacketDistributor.sent().stream().map(p -> ((PortableRadioMastPayload) p).tenths()).toList());
    }

    @Test
    void antennaSelectorStepsItsChannelsLightsLiveTerminalsAndCutsItsWiresWhenBroken() {
        RadioMastBlockEntity radio = radio();
        BlockPos selectorPos = at(4, 0);
        BlockPos antennaPos = at(8, 0);
        AntennaSelectorBlockEntity selector = place(TorchCannon.ANTENNA_SELECTOR_ITEM.get(), selectorPos);
        RadioMastBlockEntity antenna = place(TorchCannon.ANTENNA_BASE_ITEM.get(), antennaPos);
        // Radio node 1 feeds selector node 1. Selector node 2, the first channel, leads to the
        // antenna.
        wire(CreateAddition.FESTIVE_SPOOL.get(), RADIO, 1, selectorPos, 1);
        wire(CreateAddition.FESTIVE_SPOOL.get(), selectorPos, 2, antennaPos, 1);
        host.tick(2);
        // Lamps 1 and 2 read 3, for the live radio side and the selected channel with an antenna.
        // The unwired lamps 3 and 4 read 0.
        assertEquals(List.of(3, 3, 0, 0), List.of(selector.getLamp(1), selector.getLamp(2), selector.getLamp(3), selector.getLamp(4)));
        assertEquals(3, radio.getRadioLinkState());

        // One use steps from channel 1 on node 2 to channel 2 on node 3. Channel k sits on node k
        // + 1, so the three channels use nodes 2 to 4.
        use(null, selectorPos, false);
        assertEquals("Antenna channel 2 of 3 selected — no antenna wire attached", actionBar());
        host.tick(2);
        assertEquals(3, selector.getSelectedNode());
        // Node 2 keeps its wire but is no longer selected, so its lamp drops to 2. The radio's
        // state also drops to 2, because the chosen channel reaches no antenna.
        assertEquals(2, selector.getLamp(2));
        assertEquals(2, radio.getRadioLinkState());
        // The client copy shows the same lamp value.
        assertEquals(2, ((AntennaSelectorBlockEntity) host.client().level.getBlockEntity(selectorPos)).getLamp(2));

        // Breaking the selector cuts both wires at their far ends and drops one festive spool per
        // wire, two in all.
        host.breakBlock(host.player(), selectorPos);
        assertFalse(radio.hasConnection(1));
        assertFalse(antenna.hasConnection(1));
        assertEquals(2, drops(selectorPos).stream().filter(s -> s.is(CreateAddition.FESTIVE_SPOOL.get())).count());
    }

    @Test
    void wireAntennaControllerReportsItsRadioAndAValidLoopAndABrokenOne() {
        RadioMastBlockEntity radio = radio();
        BlockPos controllerPos = at(4, 0);
        BlockPos first = at(4, 6);
        BlockPos second = at(10, 6);
        WireAntennaControllerBlockEntity controller = place(TorchCannon.WIRE_ANTENNA_CONTROLLER_ITEM.get(), controllerPos);
        place(CreateAddition.SMALL_CONNECTOR_ITEM.get(), first);
        place(CreateAddition.SMALL_CONNECTOR_ITEM.get(), second);
        // Festive spool from radio node 1 to controller node 0, the controller's radio terminal.
        wire(CreateAddition.FESTIVE_SPOOL.get(), RADIO, 1, controllerPos, 0);
        // Electrum leaves from node 1, the loop's outgoing end, and the last leg below returns
        // into node 2.
        wire(CreateAddition.ELECTRUM_SPOOL.get(), controllerPos, 1, first, 0);
        wire(CreateAddition.ELECTRUM_SPOOL.get(), first, 1, second, 0);
        wire(CreateAddition.ELECTRUM_SPOOL.get(), second, 1, controllerPos, 2);
        host.tick(2);
        use(null, controllerPos, false);
        // 6 m out, 6 m across and 8.49 m back: 20.49 m of antenna wire at 50 m a metre.
        assertEquals("Radio connected — loop valid — range 1024 m / 5000 m", actionBar());
        // Both state properties read 2 when the radio and the loop are good. Terminal light 1
        // reads 3 and the radio's link state reads 3.
        assertEquals(2, host.level().getBlockState(controllerPos).getValue(WireAntennaControllerBlock.RADIO_LINK));
        assertEquals(2, host.level().getBlockState(controllerPos).getValue(WireAntennaControllerBlock.LOOP_LINK));
        assertEquals(3, controller.getTerminalLight(1));
        assertEquals(3, radio.getRadioLinkState());

        // Breaking second leaves only the leg out to first. The loop then reads invalid with range
        // 0 and LOOP_LINK 1, and the terminal lights read 3 for the radio, 1 for the loop start
        // and 0 for the return.
        host.breakBlock(host.player(), second);
        host.tick(1);
        use(null, controllerPos, false);
        assertEquals("Radio connected — loop needs an intermediate connector and a return path — range 0 m / 5000 m", actionBar());
        assertEquals(1, host.level().getBlockState(controllerPos).getValue(WireAntennaControllerBlock.LOOP_LINK));
        assertEquals(List.of(3, 1, 0), List.of(controller.getTerminalLight(0), controller.getTerminalLight(1), controller.getTerminalLight(2)));
    }

    @Test
    void aLongWireAntennaLoopReachesNoFurtherThan5000Metres() {
        BlockPos controllerPos = at(0, 0);
        WireAntennaControllerBlockEntity controller = place(TorchCannon.WIRE_ANTENNA_CONTROLLER_ITEM.get(), controllerPos);
        // Seven connectors spaced 15 m apart around a 30 m square, with the controller at the
        // remaining corner.
        List<BlockPos> loop = List.of(at(15, 0), at(30, 0), at(30, 15), at(30, 30), at(15, 30), at(0, 30), at(0, 15));
        for (BlockPos connector : loop) place(CreateAddition.SMALL_CONNECTOR_ITEM.get(), connector);
        wire(CreateAddition.ELECTRUM_SPOOL.get(), controllerPos, 1, loop.getFirst(), 0);
        // Eight 15 m legs: controller to the first connector, six between neighbours, and the last
        // back into node 2, for 120 m.
        for (int i = 1; i < loop.size(); i++) wire(CreateAddition.ELECTRUM_SPOOL.get(), loop.get(i - 1), 1, loop.get(i), 0);
        wire(CreateAddition.ELECTRUM_SPOOL.get(), loop.getLast(), 1, controllerPos, 2);
        host.tick(1);
        // No radio is wired here, and the loop still counts as valid.
        assertTrue(controller.isLoopValid());
        // The range is held at the 5000 m cap.
        assertEquals(5000, controller.getRangeMetres(), "120 m of wire would give 6000 m");
    }

    @Test
    void aSavedSelectorKeepsItsChannelAndWires() {
        radio();
        BlockPos selectorPos = at(4, 0);
        AntennaSelectorBlockEntity selector = place(TorchCannon.ANTENNA_SELECTOR_ITEM.get(), selectorPos);
        wire(CreateAddition.FESTIVE_SPOOL.get(), RADIO, 1, selectorPos, 1);
        // One use selects node 3 before saving, so the copy can show that the selection survived.
        use(null, selectorPos, false);
        // The round trip through saveWithFullMetadata and loadStatic builds a new block entity
        // from the saved tag alone.
        BlockEntity loaded = BlockEntity.loadStatic(selectorPos, selector.getBlockState(), selector.saveWithFullMetadata(host.level().registryAccess()),
                host.level().registryAccess());
        AntennaSelectorBlockEntity copy = (AntennaSelectorBlockEntity) loaded;
        assertEquals(3, copy.getSelectedNode());
        // The node 1 record keeps the far block's position and the far node index, RADIO's node 1.
        assertEquals(RADIO, copy.getLocalNode(1).getPos());
        assertEquals(1, copy.getLocalNode(1).getOtherIndex());
        // Node 2 was never wired and stays unwired after loading.
        assertFalse(copy.hasConnection(2));
    }

    @Test
    void hornLampsShowThePaNetworkFromNoWireToALivePoweredReceiver() {
        radio();
        BlockPos hub = at(4, 0);
        BlockPos paPos = at(4, 4);
        BlockPos hornPos = at(8, 0);
        place(CreateAddition.SMALL_CONNECTOR_ITEM.get(), hub);
        RadioMastBlockEntity pa = place(TorchCannon.RADIO_RECEIVER_ITEM.get(), paPos);
        RadioMastBlockEntity horn = place(TorchCannon.SPEAKER_HORN_ITEM.get(), hornPos);
        // Radio node 1 and receiver node 1 both run to the hub connector. The horn is not wired
        // yet, so both its lamps read 0.
        wire(CreateAddition.FESTIVE_SPOOL.get(), RADIO, 1, hub, 0);
        wire(CreateAddition.FESTIVE_SPOOL.get(), paPos, 1, hub, 1);
        host.tick(1);
        assertEquals(List.of(0, 0), List.of(horn.getHornNodeState(0), horn.getHornNodeState(1)));
        // Once the horn's node 1 joins the hub, that lamp reads 2 while the receiver is off.
        wire(CreateAddition.FESTIVE_SPOOL.get(), hornPos, 1, hub, 2);
        host.tick(1);
        assertEquals(2, horn.getHornNodeState(1), "the receiver is off");
        assertEquals(3, pa.getRadioLinkState(), "the receiver reaches a horn");
        // A use switches the receiver on, but the radio base holds no energy. The receiver stays
        // unpowered and the horn lamp stays at 2.
        use(null, paPos, false);
        host.tick(1);
        assertFalse(pa.hasPower());
        assertEquals(2, horn.getHornNodeState(1), "the radio base has no charge");
        // 500 FE into the radio powers the receiver after one tick. Horn lamp 1 turns to 3, and
        // lamp 0 stays at 0 because nothing is wired to it.
        energy(RADIO).receiveEnergy(500, false);
        host.tick(1);
        assertTrue(pa.hasPower());
        assertEquals(3, horn.getHornNodeState(1));
        assertEquals(0, horn.getHornNodeState(0));
    }

    @Test
    void eachTerminalRefusesTheWrongSpoolWithItsMessage() {
        RadioMastBlockEntity radio = radio();
        BlockPos controllerPos = at(4, 0);
        BlockPos selectorPos = at(-4, 0);
        WireAntennaControllerBlockEntity controller = place(TorchCannon.WIRE_ANTENNA_CONTROLLER_ITEM.get(), controllerPos);
        place(TorchCannon.ANTENNA_SELECTOR_ITEM.get(), selectorPos);
        // Electrum is refused on radio node 1, radio node 0 and controller node 0. Festive is
        // refused on controller node 2 and selector node 0. Each refusal names the wire that
        // terminal takes, and none leaves a connection.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CreateAddition.ELECTRUM_SPOOL.get()));
        click(RADIO, 1);
        assertEquals("This terminal only accepts radio wire.", actionBar());
        click(RADIO, 0);
        assertEquals("This terminal only accepts power wire.", actionBar());
        click(controllerPos, 0);
        assertEquals("This terminal only accepts radio wire.", actionBar());
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CreateAddition.FESTIVE_SPOOL.get()));
        click(controllerPos, 2);
        assertEquals("This terminal only accepts antenna wire.", actionBar());
        click(selectorPos, 0);
        assertEquals("This terminal only accepts power wire.", actionBar());
        assertFalse(radio.hasConnection(0) || radio.hasConnection(1) || controller.hasConnection(0) || controller.hasConnection(2));

        // After a real festive wire fills selector node 1, a fresh click there reports the
        // terminal as occupied and leaves the radio's wire in place.
        wire(CreateAddition.FESTIVE_SPOOL.get(), RADIO, 1, selectorPos, 1);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CreateAddition.FESTIVE_SPOOL.get()));
        click(selectorPos, 1);
        assertEquals("This wire terminal is already occupied.", actionBar());
        assertNotNull(radio.getLocalNode(1));
    }

    private static RecordingBuffers draw(BlockEntityRenderer<? super BlockEntity> renderer, BlockEntity copy) {
        RecordingBuffers drawn = new RecordingBuffers();
        // Renders at partial tick 0 with full-bright packed light 0xF000F0 and overlay argument 0,
        // recording every vertex by render type.
        renderer.render(copy, 0, new PoseStack(), drawn, 0xF000F0, 0);
        return drawn;
    }

    private static int lampVertices(RecordingBuffers drawn, String texture) {
        // dark_metal is the only mod texture; every other lamp colour is a vanilla block texture.
        String path = texture.equals("dark_metal") ? "torchcannon:textures/block/dark_metal.png" : "minecraft:textures/block/" + texture + ".png";
        // Counts the vertices drawn with the cutout, no-cull entity render type for that texture.
        // Each lamp face adds 4.
        return drawn.vertices(RenderType.entityCutoutNoCull(ResourceLocation.parse(path))).size();
    }

    /** The test meshes (src/test/resources) hold one triangle for each lamp face, drawn as a four-corner quad. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void theRenderersDrawTheRadioBlocksWithTheirLampsAndWiresAndTheItemRendererTheRadioItems() {
        radio();
        BlockPos selectorPos = at(4, 0);
        BlockPos antennaPos = at(8, 0);
        BlockPos controllerPos = at(4, 4);
        place(TorchCannon.ANTENNA_SELECTOR_ITEM.get(), selectorPos);
        place(TorchCannon.ANTENNA_BASE_ITEM.get(), antennaPos);
        place(TorchCannon.WIRE_ANTENNA_CONTROLLER_ITEM.get(), controllerPos);
        // Selector node 1 goes to the radio, node 2 to the antenna and node 3 to the controller's
        // radio terminal; node 4 stays empty.
        wire(CreateAddition.FESTIVE_SPOOL.get(), RADIO, 1, selectorPos, 1);
        wire(CreateAddition.FESTIVE_SPOOL.get(), selectorPos, 2, antennaPos, 1);
        wire(CreateAddition.FESTIVE_SPOOL.get(), selectorPos, 3, controllerPos, 0);
        host.tick(2);
        var client = host.client().level;

        RecordingBuffers selector = draw((BlockEntityRenderer) host.blockEntityRenderer(TorchCannon.ANTENNA_SELECTOR_BE.get()), client.getBlockEntity(selectorPos));
        // Two lit lamps at 4 vertices each give 8. Node 3 and node 4 give one red lamp and one
        // dark lamp.
        assertEquals(8, lampVertices(selector, "lime_concrete"), "the radio side and the selected channel");
        assertEquals(4, lampVertices(selector, "red_concrete"), "a controller without a loop");
        assertEquals(4, lampVertices(selector, "dark_metal"));
        // 15 leash vertices means 5 per wire.
        assertEquals(15, selector.vertices(RenderType.leash()).size(), "three wires, each drawn to its middle");

        // The controller draws its radio terminal lime, its two loop terminals dark at 4 vertices
        // each, and one wire of 5 leash vertices.
        RecordingBuffers controller = draw((BlockEntityRenderer) host.blockEntityRenderer(TorchCannon.WIRE_ANTENNA_CONTROLLER_BE.get()), client.getBlockEntity(controllerPos));
        assertEquals(4, lampVertices(controller, "lime_concrete"), "the radio terminal");
        assertEquals(8, lampVertices(controller, "dark_metal"));
        assertEquals(5, controller.vertices(RenderType.leash()).size());

        BlockEntityRenderer<RadioMastBlockEntity> masts = host.blockEntityRenderer(TorchCannon.RADIO_MAST_BE.get());
        // The radio draws one lamp and one wire, the wire to the selector.
        RecordingBuffers radio = draw((BlockEntityRenderer) masts, client.getBlockEntity(RADIO));
        assertEquals(4, lampVertices(radio, "lime_concrete"), "the link lamp");
        assertEquals(5, radio.vertices(RenderType.leash()).size());
        RecordingBuffers antenna = draw((BlockEntityRenderer) masts, client.getBlockEntity(antennaPos));
        // 24 vertices are six faces of 4: the lamp is drawn as a whole solid block.
        assertEquals(24, antenna.vertices(RenderType.solid()).size(), "the link lamp block");

        RecordingBuffers item = host.renderItem(new ItemStack(TorchCannon.ANTENNA_SELECTOR_ITEM.get()), ItemDisplayContext.GUI);
        // Four dark lamps at 4 vertices each give 16.
        assertEquals(16, lampVertices(item, "dark_metal"), "the item shows its lamps unlit");
    }
}
