/*
 * Drives a freshly started game host through the mod's remote-control features and checks the
 * server and client state they leave behind. Helpers place blocks facing a set way, use items on
 * block tops, and press keys, scroll or click on the client. A machine is linked by a sneaking
 * controller use and taken over by a use aimed at nothing; after that, held keys reach the server
 * as control input. Payloads are sent with PacketDistributor and checked by reading block entities
 * on the very next line, so each send is handled before that line runs. Sessions are ended with
 * Shift, inside a test or in the AfterEach step.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.example.examplemod.block.WorkLightBaseBlock;
import com.example.examplemod.blockentity.CannonCabinetBlockEntity;
import com.example.examplemod.blockentity.HarpoonCannonBlockEntity;
import com.example.examplemod.blockentity.LecternControlPanelBlockEntity;
import com.example.examplemod.blockentity.WorkLightHeadBlockEntity;
import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;
import com.example.examplemod.client.screen.CannonCabinetScreen;
import com.example.examplemod.client.screen.CannonLinkScreen;
import com.example.examplemod.client.screen.WorkLightSliderScreen;
import com.mojang.blaze3d.vertex.PoseStack;
import com.example.examplemod.blockentity.WorkLightBaseBlockEntity;
import com.example.examplemod.control.CannonControlSessions;
import com.example.examplemod.item.ControllerLinking;
import com.example.examplemod.item.HandheldControllerItem;
import com.example.examplemod.item.LecternControlPanelItem;
import com.example.examplemod.blockentity.RadioMastBlockEntity;
import com.example.examplemod.entity.SignalFlareProjectile;
import com.example.examplemod.mixin.VistaViewFinderRemoteMixin;
import com.example.examplemod.network.ControlInputPayload;
import com.example.examplemod.network.PortableRadioMastPayload;
import com.example.examplemod.network.StartControlPayload;
import com.example.examplemod.network.WorkLightAimPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.mehvahdjukaar.vista.common.view_finder.ViewFinderBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import standin.Host;
import standin.RecordingBuffers;
import standin.vista.Vista;
import uk.co.solbelix.fuelpump.block.ReelMode;
import uk.co.solbelix.fuelpump.blockentity.FuelPumpBlockEntity;
import uk.co.solbelix.fuelpump.registry.ModItems;

/** The network and remote control: payloads, the handheld controller, the lectern panel and the work light. */
class RemoteControlTest {
    /**
     * The work light's spot, five blocks east of CABINET on the same row, so a light and a cabinet
     * can stand together in one test.
     */
    private static final BlockPos LIGHT = new BlockPos(2, 64, 0);
    private static final BlockPos CABINET = new BlockPos(-3, 64, 0);

    /**
     * Created as a field initialiser, so under JUnit's default per-method lifecycle each test gets
     * a host of its own.
     */
    private final Host host = Host.start();

    /** The client keeps its control session across worlds, as the game's client does: Shift ends it. */
    @AfterEach
    void endControl() {
        host.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
    }

    /**
     * Builds an id in the mod's namespace; for example, id("work_light_head") is used for the
     * registry checks.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(TorchCannon.MODID, path);
    }

    /** The player, facing north, places the item's block on the ground at pos. */
    private void place(ItemStack stack, BlockPos pos) {
        // Yaw 180 turns the player north. The use goes to the top face of the block below pos, so
        // the new block lands at pos itself.
        host.player().setYRot(180);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos.below(), Direction.UP);
    }

    private String lastMessage() {
        // Only the newest action-bar message is read; earlier messages stay in the list unchecked.
        return host.player().actionBarMessages.getLast().getString();
    }

    /** The player, holding the stack, uses it on the top face of a block. */
    private void useOn(ItemStack stack, BlockPos pos) {
        // Unlike place, this targets pos itself, so the use reaches the block already standing
        // there.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos, Direction.UP);
    }

    /** The client looks at the top of the block and presses the use key. */
    private void pressUseOn(BlockPos pos) {
        // Sets the client's crosshair target to the centre and top face of pos, so the client-side
        // use acts on that block rather than on the air.
        host.client().hitResult = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        host.pressUse();
    }

    /**
     * Checks registration by id: twelve server-bound payloads, two client-bound ones, the three
     * work light blocks, the controller and panel items, and the panel's block entity type.
     */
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
        // A turn of -30 degrees wraps to 330 on the server, which shows the payload was decoded
        // and applied; the next assertion shows that placing used up the single base item.
        PacketDistributor.sendToServer(new WorkLightAimPayload(LIGHT, false, -30));
        assertEquals(330, ((WorkLightBaseBlockEntity) host.level().getBlockEntity(LIGHT)).getTurnDegrees());
        assertTrue(host.player().getItemInHand(InteractionHand.MAIN_HAND).isEmpty());
        assertTrue(BuiltInRegistries.ITEM.get(id("handheld_controller")) instanceof HandheldControllerItem);
        assertTrue(BuiltInRegistries.ITEM.get(id("lectern_control_panel")) instanceof LecternControlPanelItem);
        assertSame(TorchCannon.LECTERN_CONTROL_PANEL_BE.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("lectern_control_panel")));
    }

    /**
     * Seven machines are placed six blocks apart along z = -4, starting at x = -14 (the first x +=
     * 6 turns -20 into -14). The LinkedHashMap keeps them in insertion order, so positions and
     * messages line up.
     */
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
            // The link is stored on the controller stack and read back with getLinkedCannon, even
            // for machines that are not cannons; the item's name labels any failing case.
            assertEquals(pos, ControllerLinking.getLinkedCannon(controller), machine.getKey().toString());
            assertEquals(machine.getValue(), lastMessage());
        }

        // On plain ground the use passes to the item in the air, which has no machine to control.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TorchCannon.HANDHELD_CONTROLLER.get()));
        // A fresh, unlinked controller is held, so the message comes from the missing link and not
        // from any machine placed earlier.
        pressUseOn(new BlockPos(0, 63, 8));
        assertEquals("This controller is not linked to a valid controllable machine.", lastMessage());
    }

    /** Links a controller to the machine (sneaking past its own use), which the player then holds. */
    private void link(BlockPos pos) {
        // Shift is set only for this use and cleared afterwards, so the later use that takes
        // control is a plain one.
        host.player().setShiftKeyDown(true);
        useOn(new ItemStack(TorchCannon.HANDHELD_CONTROLLER.get()), pos);
        host.player().setShiftKeyDown(false);
    }

    /** Links a controller to the machine and presses use with it, looking at nothing, to take control. */
    private void control(BlockPos pos) {
        link(pos);
        // A null hit result makes the use count as a use in the air, which the linked controller
        // turns into a start of control.
        host.client().hitResult = null;
        host.pressUse();
    }

    /** Places a cannon on the ground at pos, loads its torches and links a controller to it, which the player then holds. */
    private CannonCabinetBlockEntity linkedCabinet(BlockPos pos) {
        // Slot 0 gets five cannon torches so that shots can be counted: one shot takes the ammo
        // from 5 to 4.
        place(new ItemStack(TorchCannon.CANNON.get()), pos);
        CannonCabinetBlockEntity cabinet = (CannonCabinetBlockEntity) host.level().getBlockEntity(pos);
        cabinet.setItem(0, new ItemStack(TorchCannon.CANNON_TORCH.get(), 5));
        link(pos);
        return cabinet;
    }

    /** Holds a key down for some ticks, then lets it go. */
    private void hold(int key, int ticks) {
        // The key stays down across every tick in between, so keys that act once per tick act
        // ticks times; for example, three ticks of W add 3 to the pitch.
        host.pressKey(key);
        host.tick(ticks);
        host.releaseKey(key);
    }

    /**
     * Turning and firing go through the session. W and D step pitch and yaw by one per held tick,
     * three ticks of Space fire only one torch, and after Shift the same W leaves the pitch alone.
     */
    @Test
    void theLinkedControllerStartsASessionWhoseKeysTurnAndFireTheCabinetUntilShiftEndsIt() {
        CannonCabinetBlockEntity cabinet = linkedCabinet(CABINET);
        host.client().hitResult = null;
        host.pressUse();
        // The server keeps the session as the position the player controls, here CABINET.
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
        // Five loaded torches minus one shot leaves 4, so three held ticks of Space fire only
        // once.
        assertEquals(4, cabinet.getTorchAmmo());

        host.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        assertNull(CannonControlSessions.get(host.player()));
        hold(GLFW.GLFW_KEY_W, 2);
        assertEquals(pitch + 3, cabinet.getPitch());

        // A turret base fires its head: here a flare.
        BlockPos base = new BlockPos(4, 64, -6);
        place(new ItemStack(TorchCannon.SIGNAL_FLARE_CANNON_ITEM.get()), base);
        // Using the barrel item on the base installs its head, and the two cartridges load it; one
        // tick of Space then yields exactly one flare within eight blocks.
        useOn(new ItemStack(TorchCannon.SIGNAL_FLARE_CANNON_BARREL_ITEM.get()), base);
        useOn(new ItemStack(TorchCannon.FLARE_CARTRIDGE.get(), 2), base);
        control(base);
        hold(GLFW.GLFW_KEY_SPACE, 1);
        assertEquals(1, host.level().getEntities(null, new AABB(base).inflate(8), SignalFlareProjectile.class::isInstance).size());
    }

    /**
     * Each machine gets its own session in turn, ended by Shift before the next, so the wheel and
     * arrow keys are checked against the machine just taken over.
     */
    @Test
    void whileControllingTheWheelAndArrowsWorkTheChargeTheLightsHeightTheWinchTheCraneAndThePumpsReel() {
        CannonCabinetBlockEntity cabinet = linkedCabinet(CABINET);
        control(CABINET);
        int charge = cabinet.getPowderCharge();
        // One wheel notch raises the powder charge by one.
        host.scroll(1);
        assertEquals(charge + 1, cabinet.getPowderCharge());
        host.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);

        place(new ItemStack(TorchCannon.WORK_LIGHT_BASE_ITEM.get()), LIGHT);
        control(LIGHT);
        host.scroll(1);
        // On the work light, the wheel instead raises the base to height 1 and puts the head
        // directly on it, with no pole.
        assertEquals(1, host.level().getBlockState(LIGHT).getValue(WorkLightBaseBlock.HEIGHT));
        assertTrue(host.level().getBlockState(LIGHT.above()).is(TorchCannon.WORK_LIGHT_HEAD.get()));
        host.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);

        BlockPos harpoonPos = new BlockPos(0, 64, 6);
        place(new ItemStack(TorchCannon.HARPOON_CANNON_ITEM.get()), harpoonPos);
        // The roped harpoon and the gunpowder are loaded by using them on the cannon, so one tick
        // of Space can fire it.
        useOn(new ItemStack(TorchCannon.ROPED_HARPOON.get()), harpoonPos);
        useOn(new ItemStack(Items.GUNPOWDER), harpoonPos);
        HarpoonCannonBlockEntity harpoon = (HarpoonCannonBlockEntity) host.level().getBlockEntity(harpoonPos);
        control(harpoonPos);
        hold(GLFW.GLFW_KEY_SPACE, 1);
        assertTrue(harpoon.hasDeployedHarpoon());
        host.pressKey(GLFW.GLFW_KEY_UP);
        host.tick(2);
        // While Up is held the winch runs at -1; holding X for two ticks then clears the deployed
        // harpoon.
        assertEquals(-1, harpoon.getWinchDirection());
        host.releaseKey(GLFW.GLFW_KEY_UP);
        hold(GLFW.GLFW_KEY_X, 2);
        assertFalse(harpoon.hasDeployedHarpoon());
        host.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);

        // A crane head: the wheel runs its boom out, the arrows its winch.
        BlockPos cranePos = new BlockPos(6, 64, 6);
        place(new ItemStack(TorchCannon.SIGNAL_FLARE_CANNON_ITEM.get()), cranePos);
        SignalFlareCannonBlockEntity crane = (SignalFlareCannonBlockEntity) host.level().getBlockEntity(cranePos);
        // installHead sets the base's head directly, so the crane needs no barrel item.
        crane.installHead("crane_small");
        control(cranePos);
        int extension = crane.getCraneExtension();
        int end = crane.getCraneEndPosition();
        host.scroll(1);
        assertEquals(extension + 1, crane.getCraneExtension());
        hold(GLFW.GLFW_KEY_DOWN, 3);
        // Only the direction of the end position's change is checked, not the amount.
        assertTrue(crane.getCraneEndPosition() > end);
        host.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);

        BlockPos pumpPos = new BlockPos(-6, 64, 6);
        place(new ItemStack(ModItems.FUEL_PUMP.get()), pumpPos);
        FuelPumpBlockEntity pump = (FuelPumpBlockEntity) host.level().getBlockEntity(pumpPos);
        // The pump's power state is read first because Space toggles it; the last check is that it
        // flipped, whatever it started as.
        boolean powered = pump.isPumpEnabled();
        control(pumpPos);
        host.pressKey(GLFW.GLFW_KEY_UP);
        host.tick(1);
        // Up sets the reel to retract within one tick; the later Space both stops the reel and
        // toggles the pump.
        assertEquals(ReelMode.RETRACT, pump.getReelMode());
        host.releaseKey(GLFW.GLFW_KEY_UP);
        hold(GLFW.GLFW_KEY_SPACE, 3);
        assertEquals(ReelMode.STOP, pump.getReelMode());
        assertEquals(!powered, pump.isPumpEnabled());
    }

    /**
     * Checks two ways out of a session. Escape ends it and opens the pause menu, which the next
     * tick closes again. Opening any screen, here the cabinet's own menu, ends the session before
     * held keys are applied.
     */
    @Test
    void escapeEndsControlAndClosesTheGameMenuItOpenedAndAnyScreenOpeningEndsItToo() {
        CannonCabinetBlockEntity cabinet = linkedCabinet(CABINET);
        control(CABINET);
        host.pressKey(GLFW.GLFW_KEY_ESCAPE);
        host.releaseKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(CannonControlSessions.get(host.player()));
        assertInstanceOf(PauseScreen.class, host.client().screen);
        host.tick(1);
        assertNull(host.client().screen);

        control(CABINET);
        assertEquals(CABINET, CannonControlSessions.get(host.player()));
        // The cabinet's menu opens, with its screen on the client.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, CABINET, Direction.NORTH);
        assertInstanceOf(CannonCabinetScreen.class, host.client().screen);
        int pitch = cabinet.getPitch();
        host.pressKey(GLFW.GLFW_KEY_W);
        host.tick(2);
        assertNull(CannonControlSessions.get(host.player()));
        // With the screen open, two ticks of W leave the pitch where it was.
        assertEquals(pitch, cabinet.getPitch());
    }

    /**
     * Checks the server's refusals. A start at a position with no machine is refused, as is a
     * machine the held controller isn't linked to; only the linked one is accepted. A session
     * whose machine is removed is dropped on the next input, and a work light aim sent from nine
     * blocks away is ignored.
     */
    @Test
    void theServerRefusesControlOfNoMachineDropsASessionWhoseMachineIsGoneAndIgnoresAimFromAfar() {
        CannonCabinetBlockEntity cabinet = linkedCabinet(CABINET);
        PacketDistributor.sendToServer(new StartControlPayload(new BlockPos(20, 63, 20)));
        assertNull(CannonControlSessions.get(host.player()));
        // A cannon that the held controller is not linked to is refused.
        ItemStack controller = host.player().getMainHandItem();
        // Four blocks north of the linked cabinet, far enough that the two cabinets don't touch.
        BlockPos other = CABINET.relative(Direction.NORTH, 4);
        place(new ItemStack(TorchCannon.CANNON.get()), other);
        // place left a cannon item in hand, so the linked controller saved above is put back
        // before the request.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, controller);
        PacketDistributor.sendToServer(new StartControlPayload(other));
        assertNull(CannonControlSessions.get(host.player()));
        PacketDistributor.sendToServer(new StartControlPayload(CABINET));
        assertEquals(CABINET, CannonControlSessions.get(host.player()));
        // The cabinet object is kept after its block is removed, so its yaw can still be read; it
        // stays 0, so the input was not applied.
        host.level().removeBlock(CABINET, false);
        PacketDistributor.sendToServer(new ControlInputPayload((byte) 2, (byte) 0, false));
        assertNull(CannonControlSessions.get(host.player()));
        assertEquals(0, cabinet.getYaw());

        place(new ItemStack(TorchCannon.WORK_LIGHT_BASE_ITEM.get()), LIGHT);
        // The player stands nine blocks east of the light (block centres 2.5 and 11.5), and the
        // turn of 90 is ignored, leaving 0.
        host.player().setPos(LIGHT.getX() + 9.5, 64, LIGHT.getZ() + 0.5);
        PacketDistributor.sendToServer(new WorkLightAimPayload(LIGHT, false, 90));
        assertEquals(0, ((WorkLightBaseBlockEntity) host.level().getBlockEntity(LIGHT)).getTurnDegrees());
    }

    /**
     * Three heads go on bases four blocks apart, at x = -4, 0 and 4. After one wheel notch each
     * reports its setting: the grenade head in its supply status, the others on the action bar.
     * Only the start of each message is checked.
     */
    @Test
    void theWheelOnATurretBaseWorksWhatItsHeadHasTheAirburstDistanceTheRocketSizeOrTheGrenadeType() {
        Map<String, String> heads = new LinkedHashMap<>();
        heads.put("autocannon", "Airburst distance: 30m from cannon");
        heads.put("rocket_launcher", "Medium launcher selected: SMALL ROCKETS");
        heads.put("grenade", "Grenade head: SMOKE selected");
        int x = -8;
        for (Map.Entry<String, String> head : heads.entrySet()) {
            BlockPos pos = new BlockPos(x += 4, 64, -6);
            place(new ItemStack(TorchCannon.SIGNAL_FLARE_CANNON_ITEM.get()), pos);
            SignalFlareCannonBlockEntity base = (SignalFlareCannonBlockEntity) host.level().getBlockEntity(pos);
            base.installHead(head.getKey());
            control(pos);
            host.scroll(1);
            String shown = head.getKey().equals("grenade") ? base.supplyStatus() : lastMessage();
            assertTrue(shown.startsWith(head.getValue()), shown);
            host.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        }
    }

    /**
     * The panel item takes its link from a sneaking use on the cabinet and keeps it when placed.
     * The placed panel then starts control from a bare-handed use and draws the cannon's bearing
     * and pitch.
     */
    @Test
    @SuppressWarnings("unchecked")
    void theLecternPanelCarriesItsLinkToThePlacedPanelWhichControlsTheCannonAndShowsItsBearingAndPitch() {
        place(new ItemStack(TorchCannon.CANNON.get()), CABINET);
        CannonCabinetBlockEntity cabinet = (CannonCabinetBlockEntity) host.level().getBlockEntity(CABINET);
        host.player().setShiftKeyDown(true);
        useOn(new ItemStack(TorchCannon.LECTERN_CONTROL_PANEL_ITEM.get()), CABINET);
        host.player().setShiftKeyDown(false);
        assertEquals("Lectern control panel linked to cannon at -3, 64, 0. Place it down to use it.", lastMessage());
        BlockPos panel = new BlockPos(-3, 64, 3);
        // A panel already standing beside it keeps its own (empty) link.
        BlockPos older = panel.offset(-1, 0, -1);
        // The linked stack is saved before place puts a fresh panel item in hand, and the next
        // place hands it back.
        ItemStack linked = host.player().getMainHandItem();
        // An unlinked panel is placed first, one block west and one north of panel, to show that
        // placing the linked one copies its link only into the new block entity.
        place(new ItemStack(TorchCannon.LECTERN_CONTROL_PANEL_ITEM.get()), older);
        place(linked, panel);
        // Read from the client's level, so the link must have reached the client copy as well.
        LecternControlPanelBlockEntity copy = (LecternControlPanelBlockEntity) host.client().level.getBlockEntity(panel);
        assertEquals(CABINET, copy.getLinkedCannon());
        assertNull(((LecternControlPanelBlockEntity) host.level().getBlockEntity(older)).getLinkedCannon());

        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        pressUseOn(panel);
        assertEquals(CABINET, CannonControlSessions.get(host.player()));
        // Five held ticks of W raise the pitch five steps, which the renderer is expected to draw
        // as three digits, "005". The yaw is then set directly on the cabinet.
        hold(GLFW.GLFW_KEY_W, 5);
        cabinet.setYaw(90);

        BlockEntityRenderer<LecternControlPanelBlockEntity> renderer = host.blockEntityRenderer(TorchCannon.LECTERN_CONTROL_PANEL_BE.get());
        RecordingBuffers drawn = new RecordingBuffers();
        // Renders the client copy at partial tick 0 into RecordingBuffers, which keeps the drawn
        // texts in order for the check below.
        renderer.render(copy, 0, new PoseStack(), drawn, 0xF000F0, 0);
        // Yaw 90 aims the cabinet west: bearing 270.
        assertEquals(List.of("270", "005"), drawn.texts());

        // From afar, with no controller in hand, the panel's cannon is refused.
        host.pressKey(GLFW.GLFW_KEY_LEFT_SHIFT);
        // Standing 12 blocks east of the panel with an empty hand, the same start request is
        // refused.
        host.player().setPos(panel.getX() + 12.5, 64, panel.getZ() + 0.5);
        PacketDistributor.sendToServer(new StartControlPayload(CABINET));
        assertNull(CannonControlSessions.get(host.player()));
    }

    @Test
    void theWorkLightRisesAndLowersAimsByItsSliderLightsItsConeDrawsItsDialsAndLampAndGoesWithItsBase() {
        place(new ItemStack(TorchCannon.WORK_LIGHT_BASE_ITEM.get()), LIGHT);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Two bare-handed uses on the base's side raise it to height 2, with a pole one block
        // above and the head two above. One sneaking use then lowers it, leaving the head directly
        // on the base.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, LIGHT, Direction.EAST);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, LIGHT, Direction.EAST);
        assertEquals(2, host.level().getBlockState(LIGHT).getValue(WorkLightBaseBlock.HEIGHT));
        assertTrue(host.level().getBlockState(LIGHT.above()).is(TorchCannon.WORK_LIGHT_POLE.get()));
        assertTrue(host.level().getBlockState(LIGHT.above(2)).is(TorchCannon.WORK_LIGHT_HEAD.get()));
        host.player().setShiftKeyDown(true);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, LIGHT, Direction.EAST);
        host.player().setShiftKeyDown(false);
        BlockPos head = LIGHT.above();
        assertTrue(host.level().getBlockState(head).is(TorchCannon.WORK_LIGHT_HEAD.get()));
        assertTrue(host.level().getBlockState(LIGHT.above(2)).isAir());
        // The lit blocks appear only after ticks, so the checks wait five.
        host.tick(5);
        // Placed facing the player, south: the beam lights the air south of the lamp.
        assertTrue(host.level().getBlockState(head.relative(Direction.SOUTH, 3)).is(Blocks.LIGHT));

        // Records the solid-layer vertices of the head, and of the base with its dials, before any
        // tilt, to compare with the same renders after tilting.
        List<Vector3f> level = draw(head).vertices(RenderType.solid());
        List<Vector3f> dialsAtZero = draw(LIGHT).vertices(RenderType.solid());

        // The right half of the front face opens the tilt slider, its bar under the cursor; held
        // right-click drags it, and letting go closes it.
        host.client().mouseHandler.moveTo(427, 240);
        host.useItemOnClient(InteractionHand.MAIN_HAND, LIGHT, Direction.SOUTH);
        assertTrue(host.client().screen instanceof WorkLightSliderScreen);
        host.holdMouseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, true);
        host.client().mouseHandler.moveTo(548, 240);
        host.tick(1);
        // The tilt is stored on the base and copied to the head.
        assertEquals(45, ((WorkLightBaseBlockEntity) host.level().getBlockEntity(LIGHT)).getTiltDegrees());
        assertEquals(45, ((WorkLightHeadBlockEntity) host.level().getBlockEntity(head)).getTiltDegrees());
        host.holdMouseButton(GLFW.GLFW_MOUSE_BUTTON_RIGHT, false);
        // After the button is released, the screen closes within five ticks and the lit blocks
        // follow the new aim.
        host.tick(5);
        assertNull(host.client().screen);
        // Tilted up, the beam leaves the air in front of the lamp dark.
        assertTrue(host.level().getBlockState(head.relative(Direction.SOUTH, 3)).isAir());

        // The lamp and the tilt dial's needle are drawn turned by the new tilt; the turn dial's is not.
        List<Vector3f> tilted = draw(head).vertices(RenderType.solid());
        List<Vector3f> dials = draw(LIGHT).vertices(RenderType.solid());
        // For both the head and the base, the first 24 recorded vertices stay the same while the
        // next 24 change.
        assertEquals(level.subList(0, 24), tilted.subList(0, 24));
        assertNotEquals(level.subList(24, 48), tilted.subList(24, 48));
        assertEquals(dialsAtZero.subList(0, 24), dials.subList(0, 24));
        assertNotEquals(dialsAtZero.subList(24, 48), dials.subList(24, 48));

        // Breaking the base removes the head too and clears the lit blocks, checked three blocks
        // south of the head at its height and two blocks above that.
        host.breakBlock(host.player(), LIGHT);
        assertTrue(host.level().getBlockState(head).isAir());
        assertTrue(host.level().getBlockState(head.relative(Direction.SOUTH, 3).above(2)).isAir());
        assertTrue(host.level().getBlockState(head.relative(Direction.SOUTH, 3)).isAir());
    }

    /**
     * For each horizontal facing, a base is placed four blocks from the origin on the side
     * opposite that facing, with the player turned so the block faces that way. One bare-handed
     * use raises the head, and five ticks later the block three ahead of it is lit.
     */
    @Test
    void theLampLightsAheadOfItForEveryFacingAndItsAimWrapsTheTurnAndClampsTheTilt() {
        BlockPos base = null;
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            base = new BlockPos(0, 64, 0).relative(facing.getOpposite(), 4);
            host.player().setYRot(facing.getOpposite().toYRot());
            host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TorchCannon.WORK_LIGHT_BASE_ITEM.get()));
            host.useItemOn(host.player(), InteractionHand.MAIN_HAND, base.below(), Direction.UP);
            assertEquals(facing, host.level().getBlockState(base).getValue(WorkLightBaseBlock.FACING));
            host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            host.useItemOn(host.player(), InteractionHand.MAIN_HAND, base, Direction.UP);
            host.tick(5);
            assertTrue(host.level().getBlockState(base.above().relative(facing, 3)).is(Blocks.LIGHT), facing.toString());
        }

        WorkLightBaseBlockEntity controls = (WorkLightBaseBlockEntity) host.level().getBlockEntity(base);
        // A turn of 400 wraps to 40 (400 - 360), while tilts of 120 and -135 clamp to 90 and -90;
        // the head keeps the same tilt as the base.
        PacketDistributor.sendToServer(new WorkLightAimPayload(base, false, 400));
        PacketDistributor.sendToServer(new WorkLightAimPayload(base, true, 120));
        assertEquals(40, controls.getTurnDegrees());
        assertEquals(90, controls.getTiltDegrees());
        PacketDistributor.sendToServer(new WorkLightAimPayload(base, true, -135));
        assertEquals(-90, controls.getTiltDegrees());
        assertEquals(-90, ((WorkLightHeadBlockEntity) host.level().getBlockEntity(base.above())).getTiltDegrees());
    }

    @Test
    void anEastFacingLampLightsOnlyEastOfItAndATurnTakesTheConeRoundWithTheHead() {
        // With the player facing west, the base is placed facing east, towards the player.
        host.player().setYRot(Direction.WEST.toYRot());
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TorchCannon.WORK_LIGHT_BASE_ITEM.get()));
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, LIGHT.below(), Direction.UP);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, LIGHT, Direction.UP);
        host.tick(5);
        BlockPos head = LIGHT.above();
        assertTrue(host.level().getBlockState(head.relative(Direction.EAST, 3)).is(Blocks.LIGHT));
        // Counts lit blocks in a box west of the head: x from -18 to 1 (the head is at x = 2), y
        // within five of the head, and z from -5 to 5. None may be lit.
        int behind = 0;
        for (int x = head.getX() - 20; x < head.getX(); x++)
            for (int y = head.getY() - 5; y <= head.getY() + 5; y++)
                for (int z = -5; z <= 5; z++) if (host.level().getBlockState(new BlockPos(x, y, z)).is(Blocks.LIGHT)) behind++;
        assertEquals(0, behind);

        // A quarter turn, which the dials show clockwise from the front, swings the lamp from east to north.
        PacketDistributor.sendToServer(new WorkLightAimPayload(LIGHT, false, 90));
        host.tick(5);
        // Five ticks after the turn, the light has moved north and the east spot is dark.
        assertTrue(host.level().getBlockState(head.relative(Direction.NORTH, 3)).is(Blocks.LIGHT));
        assertTrue(host.level().getBlockState(head.relative(Direction.EAST, 3)).isAir());
    }

    /**
     * A sneaking bare-handed use on the client opens the mast's slider screen; clicks and drags on
     * it set the extension on the server, and a direct payload is clamped.
     */
    @Test
    void thePortableRadioMastsSliderSetsTheServersAntennaExtension() {
        BlockPos portable = new BlockPos(2, 64, 2);
        place(new ItemStack(TorchCannon.PORTABLE_RADIO_BASE_ITEM.get()), portable);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.player().setShiftKeyDown(true);
        host.useItemOnClient(InteractionHand.MAIN_HAND, portable, Direction.UP);
        Screen screen = host.client().screen;
        // The 280-pixel bar is centred, so its left edge sits at half of the leftover width; for a
        // screen width of 480 that is 100.
        int barLeft = (screen.width - 280) / 2;
        RadioMastBlockEntity radio = (RadioMastBlockEntity) host.level().getBlockEntity(portable);
        // A click at the middle of the bar, 140 pixels in, sets the extension to 19.5, half of the
        // 39 that a full bar gives.
        screen.mouseClicked(barLeft + 140, screen.height / 2.0, 0);
        assertEquals(19.5f, radio.getAntennaExtension());
        // Dragging to 400 pixels in, past the bar's right end, stops at the top value of 39.0.
        screen.mouseDragged(barLeft + 400, screen.height / 2.0, 0, 260, 0);
        assertEquals(39.0f, radio.getAntennaExtension());
        // Out of range values from a client are clamped.
        PacketDistributor.sendToServer(new PortableRadioMastPayload(portable, -5));
        assertEquals(0.0f, radio.getAntennaExtension());
    }

    /**
     * Checks linking and controlling a Vista viewfinder with the controller, and the mixin handler
     * that keeps the view valid while the linked controller is held.
     */
    @Test
    void theControllerSneakUsedOnAVistaViewfinderLinksItUsedControlsItAndTheMixinKeepsItValidWhileHeld() throws Exception {
        BlockPos camera = new BlockPos(3, 64, -3);
        // The viewfinder is set directly into the level with the usual update flags, 3.
        host.level().setBlock(camera, Vista.VIEWFINDER.get().defaultBlockState(), 3);
        ItemStack controller = new ItemStack(TorchCannon.HANDHELD_CONTROLLER.get());
        host.player().setShiftKeyDown(true);
        useOn(controller, camera);
        host.player().setShiftKeyDown(false);
        assertEquals("Controller linked to Vista Viewfinder. Right-click again to control it.", lastMessage());

        // A plain use in the air with the linked controller makes the player the viewfinder's
        // current user; the client copy names the client player too.
        host.useItem(host.player(), InteractionHand.MAIN_HAND);
        ViewFinderBlockEntity viewFinder = (ViewFinderBlockEntity) host.level().getBlockEntity(camera);
        assertEquals(host.player().getUUID(), viewFinder.getCurrentUser());
        assertEquals(host.client().player.getUUID(), ((ViewFinderBlockEntity) host.client().level.getBlockEntity(camera)).getCurrentUser());

        // Out of Vista's reach, its own check fails; the mixin's handler passes while the linked controller is held.
        host.player().setPos(40.5, 64, 0.5);
        assertFalse(viewFinder.stillValid(host.player()));
        // The handler is reached by reflection and made accessible, and an empty anonymous
        // subclass gives an instance to call it on.
        Method handler = VistaViewFinderRemoteMixin.class.getDeclaredMethod("torchcannon$allowLinkedRemoteView", Player.class, CallbackInfoReturnable.class);
        handler.setAccessible(true);
        VistaViewFinderRemoteMixin target = new VistaViewFinderRemoteMixin() { };
        // Created cancellable, so the handler may cancel it; a cancel with a return of true means
        // the view stays valid despite the distance.
        CallbackInfoReturnable<Boolean> held = new CallbackInfoReturnable<>("stillValid", true);
        handler.invoke(target, host.player(), held);
        assertTrue(held.isCancelled() && held.getReturnValue());
        // With an empty hand, the handler leaves the call alone, and Vista's own failing check
        // stands.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        CallbackInfoReturnable<Boolean> empty = new CallbackInfoReturnable<>("stillValid", true);
        handler.invoke(target, host.player(), empty);
        assertFalse(empty.isCancelled());
    }

    /**
     * A sneaking bare-handed use on the base opens its link menu; the rendered screen is checked
     * for its title, each action's label and the slot frames.
     */
    @Test
    void theLinkMenuOpenedFromATurretBaseShowsItsScreenWithTwoFrequencySlotsAnAction() {
        BlockPos base = new BlockPos(0, 64, -4);
        place(new ItemStack(TorchCannon.SIGNAL_FLARE_CANNON_ITEM.get()), base);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.player().setShiftKeyDown(true);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, base, Direction.NORTH);
        CannonLinkScreen screen = assertInstanceOf(CannonLinkScreen.class, host.client().screen);
        // The list must not be empty; otherwise the frame count below would only cover the
        // player's inventory.
        List<SignalFlareCannonBlockEntity.WirelessAction> actions = screen.getMenu().getActions();
        assertFalse(actions.isEmpty());

        // Renders the screen with the mouse at 0, 0 into GuiGraphics, which records texts and
        // fills in order; the title comes first.
        GuiGraphics graphics = host.renderScreen(0, 0);
        assertEquals("Wireless Base Control", graphics.texts.getFirst().text());
        for (SignalFlareCannonBlockEntity.WirelessAction action : actions)
            assertTrue(graphics.texts.stream().anyMatch(text -> text.text().equals(action.label)), action.label);
        // Each action's pair of slots, and the player's 36, are framed 18 pixels square.
        long frames = graphics.fills.stream().filter(fill -> fill.x2() - fill.x1() == 18 && fill.y2() - fill.y1() == 18).count();
        // Two frames per action plus 36 for the player's inventory; for three actions that is 42.
        assertEquals(actions.size() * 2 + 36, frames);
    }

    /**
     * Renders whatever block entity stands at pos on the client, looking up its renderer by type;
     * the unchecked cast lets one helper serve both the head and the base.
     */
    @SuppressWarnings("unchecked")
    private RecordingBuffers draw(BlockPos pos) {
        BlockEntity copy = host.client().level.getBlockEntity(pos);
        BlockEntityRenderer<BlockEntity> renderer = (BlockEntityRenderer<BlockEntity>) host.blockEntityRenderer(copy.getType());
        RecordingBuffers drawn = new RecordingBuffers();
        // Uses the same partial tick, light and overlay arguments as the panel render above, so
        // vertex lists from separate calls can be compared.
        renderer.render(copy, 0, new PoseStack(), drawn, 0xF000F0, 0);
        return drawn;
    }
}
