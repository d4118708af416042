/*
 * Checks the plotting table, the spotting scopes, the weapon linking tool and the table's map
 * screen by driving the client and the server halves of a Host. Uses run on the client first and
 * then on the server. The map screen is filled only after a tick delivers the server's
 * OpenPlottingMapPayload, which lastMap reads back from the payloads PacketDistributor records.
 * Links, plotted marks and scope sight lines are kept in the level's ExploredChunksData, keyed by
 * the table's position as a long. The tests read that data after each action to confirm the server
 * saw it. Screen checks render the open screen and look for fills or text of a given colour or
 * position.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.example.examplemod.block.PlottingTableBlock;
import com.example.examplemod.block.PlottingTablePartBlock;
import com.example.examplemod.block.TripodSpottingScopeBlock;
import com.example.examplemod.blockentity.TripodScopeBlockEntity;
import com.example.examplemod.blockentity.CannonCabinetBlockEntity;
import com.example.examplemod.blockentity.LecternControlPanelBlockEntity;
import com.example.examplemod.client.screen.PlottingMapScreen;
import com.example.examplemod.item.ScopePlottingLink;
import com.example.examplemod.map.ExploredChunksData;
import com.example.examplemod.network.OpenPlottingMapPayload;


import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.CameraType;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import org.lwjgl.glfw.GLFW;
import standin.RecordingBuffers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.Host;

/** The plotting table and its map, the spotting scopes and the fire-control linking tool. */
class FireControlTest {
    /**
     * Tables are placed here, resting on the ground block at y 63.
     */
    private static final BlockPos TABLE = new BlockPos(0, 64, 0);

    private final Host host = Host.start();

    /** The player, facing north, places the item's block on the ground at pos. */
    private void place(ItemStack stack, BlockPos pos) {
        host.player().setYRot(180);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Only the server half runs here, unlike use, because placing needs nothing shown on the
        // client.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos.below(), Direction.UP);
    }

    /** The player uses the item in hand (or the empty hand) on the top of a block, the client's half first. */
    private void use(ItemStack stack, BlockPos pos) {
        host.player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        // The client half goes first so that client-side effects, such as the scope view or the
        // map screen, start before the server acts.
        host.useItemOnClient(InteractionHand.MAIN_HAND, pos, Direction.UP);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos, Direction.UP);
    }

    /** The player opens the table's map: the client shows it once the server's data arrives, on its next tick. */
    private PlottingMapScreen openMap(BlockPos pos) {
        use(ItemStack.EMPTY, pos);
        host.tick(1);
        return (PlottingMapScreen) host.client().screen;
    }

    private OpenPlottingMapPayload lastMap() {
        // Keeps the last map payload sent. orElseThrow fails the test if no map was ever sent.
        return (OpenPlottingMapPayload) PacketDistributor.sent().stream().filter(p -> p instanceof OpenPlottingMapPayload).reduce((a, b) -> b).orElseThrow();
    }

    @Test
    void startRegistersTheTableItsPartsTheScopesAndTheLinkingTool() {
        assertInstanceOf(PlottingTableBlock.class, ((BlockItem) TorchCannon.PLOTTING_TABLE_ITEM.get()).getBlock());
        for (var part : List.of(TorchCannon.PLOTTING_TABLE_PART_1, TorchCannon.PLOTTING_TABLE_PART_2, TorchCannon.PLOTTING_TABLE_PART_3))
            assertInstanceOf(PlottingTablePartBlock.class, part.get());
        assertInstanceOf(TripodSpottingScopeBlock.class, ((BlockItem) TorchCannon.TRIPOD_SPOTTING_SCOPE_ITEM.get()).getBlock());
        assertTrue(TorchCannon.TRIPOD_SCOPE_BE.get().isValid(TorchCannon.TRIPOD_SPOTTING_SCOPE.get().defaultBlockState()));
        assertTrue(TorchCannon.TRIPOD_SPOTTING_SCOPE_UPPER.get() != null && TorchCannon.SPOTTING_SCOPE.get() != null);
    }

    @Test
    void tilesJoinUpToThreeByThreeAndUseOpensTheMapOfTheTerrainAround() {
        // Tiles go east from TABLE at x = 0, 1, 2 and 3.
        for (int x = 0; x < 4; x++) place(new ItemStack(TorchCannon.PLOTTING_TABLE_ITEM.get()), TABLE.offset(x, 0, 0));
        // A fourth tile in a row would make the table four wide: it is not placed.
        assertTrue(host.level().getBlockState(TABLE.offset(3, 0, 0)).isAir());
        // One tile south of the east end joins the table. The corner tile then reports WIDTH 3 and
        // DEPTH 2.
        place(new ItemStack(TorchCannon.PLOTTING_TABLE_ITEM.get()), TABLE.offset(2, 0, 0).south());
        BlockState corner = host.level().getBlockState(TABLE.offset(2, 0, 0).south());
        assertEquals(3, corner.getValue(PlottingTableBlock.WIDTH));
        assertEquals(2, corner.getValue(PlottingTableBlock.DEPTH));
        // The tile at TABLE is the root, and the one east of it has its EAST flag set.
        assertTrue(host.level().getBlockState(TABLE).getValue(PlottingTableBlock.ROOT));
        assertTrue(host.level().getBlockState(TABLE.east()).getValue(PlottingTableBlock.EAST));

        // A patch of grass north-west of the table shows on the map in the biome's grass colour.
        host.level().setBlock(new BlockPos(-5, 63, -5), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        use(ItemStack.EMPTY, TABLE.offset(2, 0, 0).south());
        // The client shows the map at once, waiting, and fills it when the server's data arrives.
        assertTrue(host.renderScreen(0, 0).fills.stream().noneMatch(f -> f.color() == (0xFF000000 | 0x91BD59)));
        host.tick(1);
        OpenPlottingMapPayload map = lastMap();
        assertEquals(TABLE.asLong(), map.tableKey());
        int grass = -1;
        // Keys pack x into the high 32 bits and z, masked to 32 bits, into the low ones. The grass
        // column at x = -5, z = -5 is found under (-5L << 32) | 0xFFFFFFFB, so entries are looked
        // up by block column.
        for (int i = 0; i < map.chunks().length; i++) if (map.chunks()[i] == ((long) -5 << 32 | (-5 & 0xFFFFFFFFL))) grass = map.colors()[i];
        assertEquals(0x91BD59, grass);
        assertTrue(map.chunks().length > 100_000, "the loaded ground around the table is captured");
        PlottingMapScreen screen = assertInstanceOf(PlottingMapScreen.class, host.client().screen);
        GuiGraphics drawn = host.renderScreen(0, 0);
        assertTrue(drawn.fills.stream().anyMatch(f -> f.color() == (0xFF000000 | 0x91BD59)), "the grass is drawn");
        // No cannon is linked yet, so the map's cannon list starts with this notice.
        assertTrue(drawn.texts.stream().anyMatch(t -> t.text().startsWith("No cannons linked")));
    }

    private ExploredChunksData data() {
        // computeIfAbsent returns the level's stored instance, so reads see what the server
        // recorded.
        return host.level().getDataStorage().computeIfAbsent(ExploredChunksData.FACTORY, ExploredChunksData.FILE_ID);
    }

    /** The player clicks a device with the linking tool, sneaking so that the device's own use gives way to the tool's. */
    private void link(ItemStack tool, BlockPos pos) {
        // Sneaking is turned off again afterwards, so later plain uses aren't sneaking.
        host.player().setShiftKeyDown(true);
        use(tool, pos);
        host.player().setShiftKeyDown(false);
    }

    private String lastMessage() {
        return host.player().actionBarMessages.getLast().getString();
    }

    @Test
    void aScopeUsedOnATableOrAPartOfItStoresTheTableLink() {
        place(new ItemStack(TorchCannon.PLOTTING_TABLE_ITEM.get()), TABLE);
        ItemStack scope = new ItemStack(TorchCannon.SPOTTING_SCOPE.get());
        // A hand-held scope used on the table stores the table's position in the stack.
        use(scope, TABLE);
        assertEquals(TABLE, ScopePlottingLink.get(host.player().getMainHandItem()));
        assertEquals("Spotting scope linked to this plotting table.", lastMessage());

        // A part east of a north-facing table's base links to that base.
        BlockPos base = new BlockPos(10, 64, 0);
        // Only the part block is set, with its default state. No base block exists at base, yet
        // the link resolves to base.
        host.level().setBlock(base.east(), TorchCannon.PLOTTING_TABLE_PART_1.get().defaultBlockState(), 3);
        ItemStack tripod = new ItemStack(TorchCannon.TRIPOD_SPOTTING_SCOPE_ITEM.get());
        use(tripod, base.east());
        assertEquals(base, ScopePlottingLink.get(host.player().getMainHandItem()));
        // Linking takes the place of placing, so no tripod appears on top of the part.
        assertTrue(host.level().getBlockState(base.east().above()).isAir(), "the tripod is not placed on the table");
    }

    @Test
    void aTripodScopeStandsWithRoomAboveAndDrawsItsSightLineUntilBroken() {
        place(new ItemStack(TorchCannon.PLOTTING_TABLE_ITEM.get()), TABLE);
        BlockPos roof = new BlockPos(4, 65, 4);
        host.level().setBlock(roof, Blocks.STONE.defaultBlockState(), 3);
        // The stone at y 65 blocks the tripod's upper half, so nothing is placed at y 64.
        place(new ItemStack(TorchCannon.TRIPOD_SPOTTING_SCOPE_ITEM.get()), roof.below());
        assertTrue(host.level().getBlockState(roof.below()).isAir(), "no room for the upper half");

        ItemStack tripod = new ItemStack(TorchCannon.TRIPOD_SPOTTING_SCOPE_ITEM.get());
        // The stack carries its table link, so placing the tripod records its sight line straight
        // away.
        ScopePlottingLink.set(tripod, TABLE);
        BlockPos scope = new BlockPos(4, 64, 8);
        place(tripod, scope);
        assertTrue(host.level().getBlockState(scope.above()).is(TorchCannon.TRIPOD_SPOTTING_SCOPE_UPPER.get()));
        // Placed facing the player (south), its line runs 64 blocks south from the scope's centre.
        assertEquals(List.of(new ExploredChunksData.PlotMark(3, 0xFF47D6D0, 4.5, 8.5, 4.5, 72.5)), data().marks(TABLE.asLong()));
        use(ItemStack.EMPTY, TABLE);
        // The map payload carries the scope line's kind as 3.
        assertEquals(3, lastMap().markKinds()[0]);

        host.breakBlock(host.player(), scope);
        // Breaking the scope removes its mark and its upper half.
        assertTrue(data().marks(TABLE.asLong()).isEmpty());
        assertTrue(host.level().getBlockState(scope.above()).isAir());
    }

    @Test
    void theLinkingToolPairsTwoDevicesInTheSavedDataAndOnBoth() {
        place(new ItemStack(TorchCannon.PLOTTING_TABLE_ITEM.get()), TABLE);
        BlockPos cannon = new BlockPos(0, 64, -10);
        place(new ItemStack(TorchCannon.CANNON.get()), cannon);
        BlockPos lectern = new BlockPos(3, 64, 0);
        place(new ItemStack(TorchCannon.LECTERN_CONTROL_PANEL_ITEM.get()), lectern);
        BlockPos scope = new BlockPos(-3, 64, 0);
        place(new ItemStack(TorchCannon.TRIPOD_SPOTTING_SCOPE_ITEM.get()), scope);
        ItemStack tool = new ItemStack(TorchCannon.WEAPON_LINKING_TOOL.get());

        // The first sneaking click picks a device and the second pairs it. The first click's
        // message prompts for the second.
        link(tool, cannon);
        assertEquals("Cannon selected. Click the second device.", lastMessage());
        link(tool, TABLE);
        assertEquals("Cannon linked to plotting table.", lastMessage());
        assertEquals(List.of(cannon.asLong()), data().linkedPositions(TABLE.asLong()));
        use(ItemStack.EMPTY, TABLE);
        // The cannon's name appears in the map payload's cannon list.
        assertEquals(List.of("Torch Cannon"), List.of(lastMap().cannonNames()));

        link(tool, lectern);
        link(tool, cannon);
        assertEquals("Lectern controller linked to cannon.", lastMessage());
        assertEquals(cannon, ((LecternControlPanelBlockEntity) host.level().getBlockEntity(lectern)).getLinkedCannon());

        // Clicking the upper half links the scope whose block entity is below it. The table then
        // holds a kind-3 line for it.
        link(tool, scope.above());
        link(tool, TABLE);
        assertEquals("Spotting scope linked to plotting table.", lastMessage());
        assertEquals(TABLE, ((TripodScopeBlockEntity) host.level().getBlockEntity(scope)).linkedPlottingTable());
        assertEquals(3, data().marks(TABLE.asLong()).getFirst().kind());

        // The ground block is none of the linkable devices, so the tool says so.
        link(tool, new BlockPos(6, 63, 6));
        assertEquals("That is not a cannon, plotting table, lectern controller or spotting scope.", lastMessage());
        // Clicking the same table twice cancels the selection instead of linking it to itself.
        link(tool, TABLE);
        link(tool, TABLE);
        assertEquals("Selection cancelled.", lastMessage());
    }

    /**
     * The player clicks the open map at a world point: the 427 by 240 window's map panel shows the
     * table at (309.5, 127.5), 151/420 pixels to a block.
     */
    private void clickMap(PlottingMapScreen screen, double x, double z) {
        // Worked example for world point (0.5, -40.5): mx = 309.5 + 0.5 × 151/420 ≈ 309.68, and my
        // = 127.5 - 40.5 × 151/420 ≈ 112.94.
        double mx = 309.5 + (x - TABLE.getX()) * 151 / 420.0, my = 127.5 + (z - TABLE.getZ()) * 151 / 420.0;
        screen.mouseClicked(mx, my, 0);
        screen.mouseReleased(mx, my, 0);
        // The tick lets the server's reply to the click reach the screen.
        host.tick(1);
    }

    private String status() {
        // The status line is the text drawn at y = 222. orElseThrow fails the test if none is
        // drawn there.
        return host.renderScreen(0, 0).texts.stream().filter(t -> t.y() == 222).findFirst().orElseThrow().text();
    }

    @Test
    void theMapsToolsAddAMarkAndEraseTheNearestOnTheServerToo() {
        place(new ItemStack(TorchCannon.PLOTTING_TABLE_ITEM.get()), TABLE);
        PlottingMapScreen screen = openMap(TABLE);
        screen.mouseClicked(300, 25, 0); // the red pencil
        // With the pencil chosen, a press, a drag of (20, 20) and a release draw one line from
        // (300, 100) to (320, 120).
        screen.mouseClicked(300, 100, 0);
        screen.mouseDragged(320, 120, 0, 20, 20);
        screen.mouseReleased(320, 120, 0);
        ExploredChunksData.PlotMark line = data().marks(TABLE.asLong()).getFirst();
        assertEquals(0, line.kind());
        assertEquals(0xFFE3473F, line.colour());
        // Only fills from y = 42 down are counted, below the row where the tools are clicked.
        assertTrue(host.renderScreen(0, 0).fills.stream().anyMatch(f -> f.color() == 0xFFE3473F && f.y1() >= 42), "the map shows the line");
        // TABLE sits at x = 0 and z = 0, so screen offsets turn straight into world coordinates.
        // (300 - 309.5) × 420/151 ≈ -26.42 blocks.
        assertEquals((300 - 309.5) * 420 / 151, line.startX(), 1e-9);
        assertEquals((120 - 127.5) * 420 / 151, line.endZ(), 1e-9);

        screen.mouseClicked(390, 25, 0); // the eraser
        // The eraser is clicked three blocks east of the line's end and removes that line, the
        // nearest mark.
        clickMap(screen, line.endX() + 3, line.endZ());
        assertTrue(data().marks(TABLE.asLong()).isEmpty());
        assertTrue(host.renderScreen(0, 0).fills.stream().noneMatch(f -> f.color() == 0xFFE3473F && f.y1() >= 42), "the map no longer shows it");
    }

    @Test
    void aTargetForALinkedCannonGetsAFiringSolutionTheCannonHitsWithOrNoneWhereTheGroundIsInTheWay() {
        place(new ItemStack(TorchCannon.PLOTTING_TABLE_ITEM.get()), TABLE);
        BlockPos cannon = new BlockPos(0, 64, -10);
        place(new ItemStack(TorchCannon.CANNON.get()), cannon);
        CannonCabinetBlockEntity cabinet = (CannonCabinetBlockEntity) host.level().getBlockEntity(cannon);
        cabinet.setPowderCharge(5);
        ItemStack tool = new ItemStack(TorchCannon.WEAPON_LINKING_TOOL.get());
        link(tool, cannon);
        link(tool, TABLE);
        PlottingMapScreen screen = openMap(TABLE);
        clickMap(screen, 0.5, -40.5);
        // Clicking a target before choosing a cannon only prompts.
        assertEquals("Select a linked cannon from the left panel first.", status());

        screen.mouseClicked(100, 75, 0); // the first cannon of the register
        clickMap(screen, 0.5, -40.5);
        // The target lies 31 blocks north of the cannon's centre, 40.5 - 9.5. The bearing is 000,
        // and the group captures the signed elevation.
        java.util.regex.Matcher solution = java.util.regex.Pattern.compile("CHARGE 0 \\| 000\u00B0 BEARING \\| ([+-]\\d+)\u00B0 ELEVATION \\| 31 BLOCKS \\| .*").matcher(status());
        assertTrue(solution.matches(), status());
        // Fired at that elevation, the torch lands at the target.
        cabinet.setYaw(0);
        cabinet.setPitch(Integer.parseInt(solution.group(1)));
        cabinet.setItem(0, new ItemStack(TorchCannon.CANNON_TORCH.get(), 1));
        cabinet.fireControlPressed(host.player());
        host.tick(100);
        int landed = 0;
        // Exactly one torch block must stand in the ten blocks around z = -40.
        for (int z = -45; z <= -36; z++) if (host.level().getBlockState(new BlockPos(0, 64, z)).is(TorchCannon.CANNON_TORCH_BLOCK.get())) landed++;
        assertEquals(1, landed);

        // A wall too high to lob over: the saved target has no clear solution now.
        for (int y = 64; y < 120; y++) host.level().setBlock(new BlockPos(0, y, -20), Blocks.STONE.defaultBlockState(), 3);
        screen.mouseClicked(100, 125, 0); // the first saved target
        host.tick(1);
        // Reselecting the saved target works its solution out again against the wall.
        assertEquals("No clear whole-degree solution reaches this target.", status());
    }

    @Test
    @SuppressWarnings("unchecked")
    void lookingThroughATripodScopeZoomsAndLeavingSendsTheAimToTheScopeAndTheMap() {
        BlockEntityRenderer<TripodScopeBlockEntity> renderer = host.blockEntityRenderer(TorchCannon.TRIPOD_SCOPE_BE.get());
        place(new ItemStack(TorchCannon.PLOTTING_TABLE_ITEM.get()), TABLE);
        ItemStack tripod = new ItemStack(TorchCannon.TRIPOD_SPOTTING_SCOPE_ITEM.get());
        ScopePlottingLink.set(tripod, TABLE);
        BlockPos scope = new BlockPos(0, 64, 3);
        place(tripod, scope);
        // The client's copy of the scope is what the renderer draws.
        TripodScopeBlockEntity copy = (TripodScopeBlockEntity) host.client().level.getBlockEntity(scope);

        host.client().options.setCameraType(CameraType.THIRD_PERSON_BACK);
        use(ItemStack.EMPTY, scope);
        // Looking through the scope switches to first person.
        assertEquals(CameraType.FIRST_PERSON, host.client().options.getCameraType());
        Host.Frame frame = host.renderFrame();
        // The view starts at 8x along the scope's aim (south), from its eyepiece.
        assertEquals(0.12f, frame.fovModifier());
        assertTrue(frame.camera().distanceTo(new Vec3(0.5, 65.4, 4.05)) < 1e-9, frame.camera().toString());
        assertFalse(frame.handDrawn());
        assertEquals(List.of(VanillaGuiLayers.HOTBAR), frame.layers());
        // The HUD shows the scope's bearing and its zoom.
        assertTrue(frame.hud().texts.stream().anyMatch(t -> t.text().equals("180\u00b0  8x")));
        RecordingBuffers drawn = new RecordingBuffers();
        renderer.render(copy, 0, new PoseStack(), drawn, 0xF000F0, 0);
        // The head is drawn only when nobody is looking through it.
        assertTrue(drawn.vertices(RenderType.solid()).isEmpty(), "the head is hidden while looked through");

        host.scroll(1);
        // Two scroll steps up narrow the view to 0.07, and four steps down from there widen it to
        // 0.45.
        host.scroll(1);
        assertEquals(0.07f, host.renderFrame().fovModifier());
        for (int i = 0; i < 4; i++) host.scroll(-1);
        assertEquals(0.45f, host.renderFrame().fovModifier());

        // Turned west and up, the player leaves with the use key: the scope and its line on the map take the aim.
        host.client().player.setYRot(90);
        host.client().player.setXRot(-20);
        // Pressing use again leaves the scope and sends the player's yaw and pitch to the server.
        host.pressUse();
        TripodScopeBlockEntity server = (TripodScopeBlockEntity) host.level().getBlockEntity(scope);
        assertEquals(90, server.yaw(), 1e-4);
        assertEquals(-20, server.pitch(), 1e-4);
        ExploredChunksData.PlotMark line = data().marks(TABLE.asLong()).getFirst();
        // The line now ends 64 blocks west in plan (0.5 - 64 = -63.5), with z unchanged at 3.5.
        assertEquals(0.5 - 64, line.endX(), 1e-9);
        assertEquals(3.5, line.endZ(), 1e-9);
        assertEquals(1.0f, host.renderFrame().fovModifier());
        assertEquals(CameraType.THIRD_PERSON_BACK, host.client().options.getCameraType());
        // The same buffers are reused. They were empty before, so any solid vertices now come from
        // the head being drawn again.
        renderer.render(copy, 0, new PoseStack(), drawn, 0xF000F0, 0);
        assertFalse(drawn.vertices(RenderType.solid()).isEmpty());

        // Escape leaves too; so does walking more than 6 blocks off, or the scope going.
        use(ItemStack.EMPTY, scope);
        // Looking through again keeps the player's yaw at 90, the aim the scope now stores.
        assertEquals(90, host.client().player.getYRot(), 1e-4);
        host.pressKey(GLFW.GLFW_KEY_ESCAPE);
        assertTrue(host.renderFrame().handDrawn());
        host.client().setScreen(null);
        use(ItemStack.EMPTY, scope);
        // z = 10 is 6.5 blocks from the scope's centre at 3.5, beyond the 6 allowed.
        host.client().player.setPos(0.5, 64, 10);
        host.tick(1);
        assertTrue(host.renderFrame().handDrawn());
        host.client().player.setPos(0.5, 64, 0.5);
        use(ItemStack.EMPTY, scope);
        host.breakBlock(host.player(), scope);
        host.tick(1);
        assertTrue(host.renderFrame().handDrawn());
    }

    @Test
    void editsNeedThePlayerNearTheTableAndSolutionsATargetInRange() {
        place(new ItemStack(TorchCannon.PLOTTING_TABLE_ITEM.get()), TABLE);
        BlockPos cannon = new BlockPos(0, 64, -10);
        place(new ItemStack(TorchCannon.CANNON.get()), cannon);
        ItemStack tool = new ItemStack(TorchCannon.WEAPON_LINKING_TOOL.get());
        link(tool, cannon);
        link(tool, TABLE);
        PlottingMapScreen screen = openMap(TABLE);
        screen.mouseClicked(100, 75, 0);
        clickMap(screen, 0.5, -230.5);
        // The target is 220.5 blocks from the cannon's centre, past the 200-block limit.
        assertEquals("Target is beyond the 200 block maximum range.", status());

        // Walked off more than 64 blocks with the map still open, the player's marks no longer reach the table.
        host.player().setPos(0.5, 64, 80.5);
        screen.mouseClicked(300, 25, 0);
        screen.mouseClicked(300, 100, 0);
        screen.mouseDragged(320, 120, 0, 20, 20);
        screen.mouseReleased(320, 120, 0);
        // The only stored mark is one of kind 4. The pencil line (kind 0) was never added.
        assertEquals(List.of(4), data().marks(TABLE.asLong()).stream().map(ExploredChunksData.PlotMark::kind).toList());
    }
}
