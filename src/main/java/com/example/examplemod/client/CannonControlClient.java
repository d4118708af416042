/*
 * Lets the local player take over a remote block entity from the client. A use-item press with the
 * linked controller item, or on a lectern control panel, starts a control session. While the
 * session lasts, each client tick reads the raw keyboard, turns it into aim, fire, winch and crane
 * packets for the server, and holds the normal key mappings released. The static fields hold the
 * one session's state, which every handler shares: beginControl sets them, clearControlState
 * resets them, and endControl resets them and also tells the server. Scrolling becomes per-block
 * adjustment packets, and for cabinet cannons a simulated trajectory marks the predicted impact
 * with red dust particles.
 */
package com.example.examplemod.client;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.CannonCabinetBlockEntity;
import com.example.examplemod.blockentity.HarpoonCannonBlockEntity;
import com.example.examplemod.blockentity.LecternControlPanelBlockEntity;
import com.example.examplemod.network.ControlInputPayload;
import com.example.examplemod.network.EndControlPayload;
import com.example.examplemod.network.StartControlPayload;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "torchcannon", value = Dist.CLIENT)
public final class CannonControlClient {
    /**
     * Downward velocity per full tick in the aim preview; it is scaled by TRAJECTORY_STEP, so each
     * sub-step removes 0.0125 from the vertical velocity.
     */
    private static final double TORCH_GRAVITY = 0.05;
    /**
     * Fraction of a tick simulated per step, so four steps make one tick of flight.
     */
    private static final double TRAJECTORY_STEP = 0.25;
    /**
     * Caps the simulation at 420 quarter-ticks, which is 105 ticks of flight; a shot still
     * airborne after that gets no marker.
     */
    private static final int MAX_TRAJECTORY_STEPS = 420;

    /**
     * True from beginControl until endControl or clearControlState; every handler except
     * onInteraction returns at once while it is false.
     */
    private static boolean controlling = false;
    /**
     * Space state from the previous tick, used for edge detection so that single-shot heads fire
     * once per press instead of every tick.
     */
    private static boolean spaceWasDown = false;
    /**
     * Previous-tick state of X, so a held X sends only one cut packet.
     */
    private static boolean cutWasDown = false;
    /**
     * Set by Escape so that the pause screen opened by that same press is closed by the queued
     * task, and so that onClientTick does not treat it as a new screen and end control a second
     * time.
     */
    private static boolean suppressPauseOnce = false;
    /**
     * The block whose entity type decides which controls apply; it is stored immutable and is null
     * outside a session.
     */
    private static net.minecraft.core.BlockPos activeCannonPos = null;
    /**
     * Counts full control ticks in a session; the even/odd check sends winch and crane-end packets
     * only on every second tick.
     */
    private static int markerTick = 0;

    /**
     * Red dust with scale 1.35, shared by every particle of the block outline and the reticle.
     */
    private static final DustParticleOptions TARGET_RED = new DustParticleOptions(
        new org.joml.Vector3f(1.0F, 0.02F, 0.02F), 1.35F
    );

    private CannonControlClient() {
    }

    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        // Only use presses (right click) are handled; attack and pick presses pass through
        // untouched.
        if (!event.isUseItem()) {
            return;
        }

        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            return;
        }

        net.minecraft.world.InteractionHand hand = event.getHand();
        net.minecraft.world.item.ItemStack held = minecraft.player.getItemInHand(hand);

        // During a session, using the controller again ends it and consumes the click; other items
        // behave normally, and no new session can start until this one ends.
        if (controlling) {
            if (held.is(TorchCannon.HANDHELD_CONTROLLER.get())) {
                endControl(true);
                event.setCanceled(true);
            }
            return;
        }

        // An unlinked controller starts nothing and leaves the click to normal handling.
        if (held.is(TorchCannon.HANDHELD_CONTROLLER.get())) {
            net.minecraft.core.BlockPos linked = com.example.examplemod.item.ControllerLinking
                .getLinkedCannon(held);
            if (linked == null) {
                return;
            }

            // If the crosshair is on a block that resolves to a cannon base, only the linked
            // cannon starts control, and then the click is consumed; clicking a different cannon
            // returns without starting remote control and without cancelling the click.
            if (minecraft.hitResult instanceof BlockHitResult blockHit) {
                net.minecraft.core.BlockPos clicked = blockHit.getBlockPos();
                net.minecraft.core.BlockPos clickedCannon = com.example.examplemod.item
                        .ControllerLinking.findCannonBase(minecraft.level, clicked);
                if (clickedCannon != null) {
                    if (clickedCannon.equals(linked)) {
                        beginControl(linked);
                        event.setCanceled(true);
                    }
                    return;
                }
            }

            // When the player is looking at air or at a non-cannon block, control starts remotely
            // on the stored link after resolving it to its base, but the click is not cancelled
            // here.
            net.minecraft.core.BlockPos resolved = com.example.examplemod.item
                .ControllerLinking.findCannonBase(minecraft.level, linked);
            if (com.example.examplemod.item.ControllerLinking.isValidCannon(minecraft.level, resolved)) {
                beginControl(resolved);
            }
            return;
        }

        // Without the controller, a use press on a lectern control panel starts control of its
        // linked cannon; an unlinked panel leaves resolved null, which is passed to isValidCannon
        // as is, and the click is never cancelled on this path.
        if (minecraft.hitResult instanceof BlockHitResult blockHit
                && minecraft.level.getBlockState(blockHit.getBlockPos()).is(TorchCannon.LECTERN_CONTROL_PANEL.get())
                && minecraft.level.getBlockEntity(blockHit.getBlockPos()) instanceof LecternControlPanelBlockEntity panel) {
            net.minecraft.core.BlockPos linked = panel.getLinkedCannon();
            net.minecraft.core.BlockPos resolved = linked == null
                    ? null
                    : com.example.examplemod.item.ControllerLinking.findCannonBase(minecraft.level, linked);
            if (com.example.examplemod.item.ControllerLinking.isValidCannon(minecraft.level, resolved)) {
                beginControl(resolved);
            }
        }
    }

    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        if (!controlling) {
            return;
        }

        // Either shift key ends the session on press only; repeat and release events are ignored,
        // and the early return keeps shift from reaching the Escape check.
        if (event.getKey() == GLFW.GLFW_KEY_LEFT_SHIFT || event.getKey() == GLFW.GLFW_KEY_RIGHT_SHIFT) {
            if (event.getAction() == GLFW.GLFW_PRESS) {
                endControl(true);
            }
            return;
        }

        // The same Escape press also opens the pause screen, so the flag is set and a task is
        // queued on the main thread that closes a PauseScreen if one is showing, then clears the
        // flag in either case.
        if (event.getKey() == GLFW.GLFW_KEY_ESCAPE && event.getAction() == GLFW.GLFW_PRESS) {
            endControl(true);
            suppressPauseOnce = true;
            net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
            minecraft.execute(() -> {
                if (suppressPauseOnce && minecraft.screen instanceof net.minecraft.client.gui.screens.PauseScreen) {
                    minecraft.setScreen(null);
                }
                suppressPauseOnce = false;
            });
        }
    }

    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        if (!controlling) {
            return;
        }

        // A zero vertical delta, such as a horizontal-only scroll, is neither handled nor
        // cancelled.
        double scroll = event.getScrollDeltaY();
        if (scroll == 0.0D) {
            return;
        }

        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        // Branches are tried in order and the first match wins: a moving-half bearing, a work
        // light or a cabinet sends a charge adjustment; a flare cannon sends a boom adjustment for
        // a crane head, an ammo cycle for the grenade head, and a charge adjustment for the
        // autocannon or rocket launcher. Only the sign of the scroll counts, so a delta of 3.0
        // still sends 1.
        if (activeCannonPos != null
                && minecraft.level != null
                && minecraft.level.getBlockEntity(activeCannonPos)
                        instanceof com.example.examplemod.blockentity.UniversalBearingBlockEntity bearing
                && bearing.isMovingHalf()) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new com.example.examplemod.network.AdjustChargePayload((byte) (scroll > 0.0D ? 1 : -1))
            );
        } else if (activeCannonPos != null
                && minecraft.level != null
                && minecraft.level.getBlockEntity(activeCannonPos)
                        instanceof com.example.examplemod.blockentity.WorkLightBaseBlockEntity) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new com.example.examplemod.network.AdjustChargePayload((byte) (scroll > 0.0D ? 1 : -1))
            );
        } else if (activeCannonPos != null
                && minecraft.level != null
                && minecraft.level.getBlockEntity(activeCannonPos)
                        instanceof com.example.examplemod.blockentity.CannonCabinetBlockEntity) {
            byte delta = (byte) (scroll > 0.0D ? 1 : -1);
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new com.example.examplemod.network.AdjustChargePayload(delta)
            );
        } else if (activeCannonPos != null
                && minecraft.level != null
                && minecraft.level.getBlockEntity(activeCannonPos)
                        instanceof com.example.examplemod.blockentity.SignalFlareCannonBlockEntity crane
                && com.example.examplemod.blockentity.SignalFlareCannonBlockEntity.isCraneHead(
                        crane.getInstalledHead())) {
            byte delta = (byte) (scroll > 0.0D ? 1 : -1);
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new com.example.examplemod.network.AdjustCraneBoomPayload(delta)
            );
        } else if (activeCannonPos != null
                && minecraft.level != null
                && minecraft.level.getBlockEntity(activeCannonPos)
                        instanceof com.example.examplemod.blockentity.SignalFlareCannonBlockEntity grenadeLauncher
                && grenadeLauncher.getInstalledHead().equals("grenade")) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new com.example.examplemod.network.CycleGrenadeAmmoPayload((byte) (scroll > 0.0D ? 1 : -1))
            );
        } else if (activeCannonPos != null
                && minecraft.level != null
                && minecraft.level.getBlockEntity(activeCannonPos)
                        instanceof com.example.examplemod.blockentity.SignalFlareCannonBlockEntity autocannonLauncher
                && autocannonLauncher.getInstalledHead().equals("autocannon")) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new com.example.examplemod.network.AdjustChargePayload((byte) (scroll > 0.0D ? 1 : -1))
            );
        } else if (activeCannonPos != null
                && minecraft.level != null
                && minecraft.level.getBlockEntity(activeCannonPos)
                        instanceof com.example.examplemod.blockentity.SignalFlareCannonBlockEntity rocketLauncher
                && rocketLauncher.getInstalledHead().equals("rocket_launcher")) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new com.example.examplemod.network.AdjustChargePayload((byte) (scroll > 0.0D ? 1 : -1))
            );
        }
        // Any non-zero scroll is cancelled during a session, even when no branch matched, so the
        // hotbar selection never changes while controlling.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Pre event) {
        if (!controlling) {
            return;
        }

        net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
        // If the player or level is gone, local state is dropped directly, without sending an end
        // packet.
        if (minecraft.player == null || minecraft.level == null) {
            clearControlState();
            return;
        }

        // Any screen opening ends control, except the pause screen from the Escape press whose
        // closure is still pending.
        if (minecraft.screen != null
                && !(minecraft.screen instanceof net.minecraft.client.gui.screens.PauseScreen && suppressPauseOnce)) {
            endControl(true);
            return;
        }

        if (activeCannonPos == null) {
            endControl(true);
            return;
        }

        net.minecraft.world.level.block.entity.BlockEntity activeEntity =
            minecraft.level.getBlockEntity(activeCannonPos);
        // The block entity is looked up once, and each pattern yields null or false for a
        // different type; if nothing matches, for example because the block was broken, the
        // session ends.
        CannonCabinetBlockEntity cannon = activeEntity instanceof CannonCabinetBlockEntity cabinet ? cabinet : null;
        HarpoonCannonBlockEntity harpoon = activeEntity instanceof HarpoonCannonBlockEntity harpoonEntity
                ? harpoonEntity : null;
        com.example.examplemod.blockentity.SignalFlareCannonBlockEntity flare =
            activeEntity instanceof com.example.examplemod.blockentity.SignalFlareCannonBlockEntity signal
                    ? signal : null;
        boolean pumpControl = activeEntity instanceof uk.co.solbelix.fuelpump.blockentity.FuelPumpBlockEntity;
        boolean workLightControl = activeEntity instanceof com.example.examplemod.blockentity.WorkLightBaseBlockEntity;
        boolean stabilisingLegControl = activeEntity
            instanceof com.example.examplemod.blockentity.StabilisingLegBlockEntity;
        boolean maleCouplerControl = activeEntity instanceof com.example.examplemod.blockentity
            .UniversalBearingBlockEntity bearing && bearing.isMovingHalf();

        if (cannon == null
            && harpoon == null
            && flare == null
            && !pumpControl
            && !workLightControl
            && !stabilisingLegControl
            && !maleCouplerControl) {
            endControl(true);
            return;
        }

        // Raw GLFW polling reads fixed physical keys, so rebinding does not change the controls;
        // key mappings would also be unreliable because they are forced up every tick.
        long window = minecraft.getWindow().getWindow();
        boolean w = isDown(window, GLFW.GLFW_KEY_W);
        boolean s = isDown(window, GLFW.GLFW_KEY_S);
        boolean a = isDown(window, GLFW.GLFW_KEY_A);
        boolean d = isDown(window, GLFW.GLFW_KEY_D);
        boolean space = isDown(window, GLFW.GLFW_KEY_SPACE);
        boolean arrowUp = isDown(window, GLFW.GLFW_KEY_UP);
        boolean arrowDown = isDown(window, GLFW.GLFW_KEY_DOWN);
        boolean cut = isDown(window, GLFW.GLFW_KEY_X);

        // A pump uses only the arrows and space: yaw is always 0, pitch is 1 for up, -1 for down
        // and 0 for both or neither, and fire is set on the press edge. The early return skips
        // aiming, winch and preview, and also leaves markerTick unchanged.
        if (pumpControl) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new ControlInputPayload(
                    (byte) 0,
                    (byte) (arrowUp == arrowDown ? 0 : arrowUp ? 1 : -1),
                    space && !spaceWasDown
                )
            );
            spaceWasDown = space;
            suppressNormalKeyboardControls(minecraft);
            return;
        }

        byte yawDelta = 0;
        byte pitchDelta = 0;
        // A cabinet or harpoon mounted facing down sets controlSign to -1, which flips every yaw
        // and pitch delta.
        boolean upsideDown = (cannon != null && cannon.getMountDirection() == net.minecraft.core.Direction.DOWN)
                || (harpoon != null && harpoon.getMountDirection() == net.minecraft.core.Direction.DOWN);
        int controlSign = upsideDown ? -1 : 1;

        // Opposing keys cancel, so A with D gives yaw 0; each delta is ±2, and for example D on a
        // downward-mounted cannon gives yaw -2.
        if (a && !d) {
            yawDelta = (byte) (-2 * controlSign);
        }
        if (d && !a) {
            yawDelta = (byte) (2 * controlSign);
        }
        if (w && !s) {
            pitchDelta = (byte) (2 * controlSign);
        }
        if (s && !w) {
            pitchDelta = (byte) (-2 * controlSign);
        }

        // Continuous heads fire on every tick that space is held, while other heads fire only on
        // the tick space goes down; holding space for three ticks sends fire three times with
        // flame and once with any non-continuous head.
        boolean continuousHead = false;
        if (flare != null) {
            String installedHead = flare.getInstalledHead();
            continuousHead = installedHead.equals("flame")
                    || installedHead.equals("water")
                    || installedHead.equals("air_raid_siren")
                    || com.example.examplemod.blockentity.SignalFlareCannonBlockEntity
                        .isAutomaticHead(installedHead);
        }

        boolean fire = space && (continuousHead || !spaceWasDown);
        // Updated right after fire is computed, so the next tick compares against this tick's
        // state.
        spaceWasDown = space;

        // Winch controls apply to a harpoon cannon and to a flare cannon with the harpoon head.
        boolean harpoonControl = harpoon != null
                || (flare != null && flare.getInstalledHead().equals("harpoon"));
        // The winch action is sent on every even tick, including 0 when neither or both arrows are
        // held; up maps to -1 and down to 1, the reverse of the pump mapping.
        if (harpoonControl && markerTick % 2 == 0) {
            byte winchAction = (byte) (arrowUp == arrowDown ? 0 : arrowUp ? -1 : 1);
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new com.example.examplemod.network.HarpoonWinchPayload(winchAction)
            );
        }
        // X sends action 2 once per press, on the tick it goes down.
        if (harpoonControl && cut && !cutWasDown) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new com.example.examplemod.network.HarpoonWinchPayload((byte) 2)
            );
        }
        // Tracked on every tick, even without harpoon control, so the edge check always compares
        // against the previous tick.
        cutWasDown = cut;

        // A crane head's end adjustment uses the same even-tick rate and arrow mapping as the
        // winch.
        if (flare != null && com.example.examplemod.blockentity.SignalFlareCannonBlockEntity
                .isCraneHead(flare.getInstalledHead()) && markerTick % 2 == 0) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new com.example.examplemod.network.AdjustCraneEndPayload(
                        (byte) (arrowUp == arrowDown ? 0 : arrowUp ? -1 : 1)
                )
            );
        }

        // The aim and fire packet goes out only when there is something to send, so idle ticks
        // send nothing.
        if (yawDelta != 0 || pitchDelta != 0 || fire) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new ControlInputPayload(yawDelta, pitchDelta, fire)
            );
        }

        // Incremented only on ticks that reach this point, so pump ticks do not advance it.
        markerTick++;
        // The preview is redrawn every tick because each dot is a short-lived particle.
        if (cannon != null) {
            drawAimPreview(minecraft, cannon);
        }
        suppressNormalKeyboardControls(minecraft);
    }

    /**
     * Forces the movement, jump, sneak, inventory, chat, hotbar and other listed mappings up, so
     * the keys that steer the block do not also act on the player. It runs after the GLFW reads on
     * every control tick, because key events can set the mappings down again.
     */
    private static void suppressNormalKeyboardControls(net.minecraft.client.Minecraft minecraft) {
        minecraft.options.keyUp.setDown(false);
        minecraft.options.keyDown.setDown(false);
        minecraft.options.keyLeft.setDown(false);
        minecraft.options.keyRight.setDown(false);
        minecraft.options.keyJump.setDown(false);
        minecraft.options.keyShift.setDown(false);
        minecraft.options.keySprint.setDown(false);
        minecraft.options.keyInventory.setDown(false);
        minecraft.options.keyDrop.setDown(false);
        minecraft.options.keySwapOffhand.setDown(false);
        minecraft.options.keyChat.setDown(false);
        minecraft.options.keyCommand.setDown(false);
        minecraft.options.keyPlayerList.setDown(false);
        minecraft.options.keyAdvancements.setDown(false);
        minecraft.options.keySpectatorOutlines.setDown(false);
        minecraft.options.keySaveHotbarActivator.setDown(false);
        minecraft.options.keyLoadHotbarActivator.setDown(false);
        for (net.minecraft.client.KeyMapping hotbarKey : minecraft.options.keyHotbarSlots) {
            hotbarKey.setDown(false);
        }
    }

    /**
     * Steps the shot forward from the muzzle, clipping each segment against block colliders, and
     * at the first hit draws an outline of that block and a reticle on the hit face.
     */
    private static void drawAimPreview(net.minecraft.client.Minecraft minecraft, CannonCabinetBlockEntity cannon) {
        if (minecraft.level == null || minecraft.player == null) {
            return;
        }

        net.minecraft.core.Direction mount = cannon.getMountDirection();
        net.minecraft.world.phys.Vec3 aimDirection = cannon.getAimDirection().normalize();
        // The turret centre is one block from the base along the mount direction, and the
        // projectile starts 1.34 blocks out from there along the aim.
        net.minecraft.world.phys.Vec3 turretCentre = net.minecraft.world.phys.Vec3
            .atCenterOf(cannon.getBlockPos())
            .add(mount.getStepX(), mount.getStepY(), mount.getStepZ());
        net.minecraft.world.phys.Vec3 position =
            turretCentre.add(aimDirection.scale(1.34D));
        net.minecraft.world.phys.Vec3 velocity = aimDirection.scale(cannon.getMuzzleSpeed());
        net.minecraft.world.phys.Vec3 impact = null;
        net.minecraft.core.Direction impactFace = null;
        net.minecraft.core.BlockPos impactBlock = null;
        // Converts the per-tick drag of 0.99 into a per-step factor of 0.99^0.25 ≈ 0.9975, so four
        // steps together apply 0.99.
        double airDragPerStep = Math.pow(0.99D, TRAJECTORY_STEP);

        for (int step = 0; step < MAX_TRAJECTORY_STEPS; step++) {
            // Velocity is in blocks per tick, so each step moves a quarter of it.
            net.minecraft.world.phys.Vec3 next = position.add(velocity.scale(TRAJECTORY_STEP));
            // Fluids are ignored, so the predicted path passes through water; the player is the
            // context entity for the clip.
            BlockHitResult hit = minecraft.level.clip(
                new net.minecraft.world.level.ClipContext(
                    position,
                    next,
                    net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE,
                    minecraft.player
                )
            );
            if (hit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK) {
                impact = hit.getLocation();
                impactFace = hit.getDirection();
                impactBlock = hit.getBlockPos();
                break;
            }

            position = next;
            // Drag is applied before gravity on each step.
            velocity = velocity.scale(airDragPerStep).add(0.0D, -TORCH_GRAVITY * TRAJECTORY_STEP, 0.0D);
            // Stops once the path is 8 blocks below the minimum build height, which then counts as
            // no impact.
            if (position.y < minecraft.level.getMinBuildHeight() - 8) {
                break;
            }
        }

        // Without a hit within the step cap, nothing is drawn this tick.
        if (impact == null || impactFace == null || impactBlock == null) {
            return;
        }

        drawTargetBlockOutline(minecraft, impactBlock);

        net.minecraft.world.phys.Vec3 normal = new net.minecraft.world.phys.Vec3(
            impactFace.getStepX(),
            impactFace.getStepY(),
            impactFace.getStepZ()
        );
        // Offset 0.025 out from the face so the dots are not inside the block.
        net.minecraft.world.phys.Vec3 centre = impact.add(normal.scale(0.025D));
        // Builds two unit axes in the face plane, seeding with X for top and bottom faces and with
        // Y for side faces so the seed is never parallel to the normal. For normal (0,1,0):
        // tangentB = (0,1,0)×(1,0,0) = (0,0,-1), then tangentA = (0,0,-1)×(0,1,0) = (1,0,0).
        net.minecraft.world.phys.Vec3 tangentA = Math.abs(normal.y) > 0.5D
            ? new net.minecraft.world.phys.Vec3(1.0D, 0.0D, 0.0D)
            : new net.minecraft.world.phys.Vec3(0.0D, 1.0D, 0.0D);
        net.minecraft.world.phys.Vec3 tangentB = normal.cross(tangentA).normalize();
        tangentA = tangentB.cross(normal).normalize();

        addRedDot(minecraft, centre);

        double radius = 0.2D;
        // A ring of 16 dots of radius 0.2 around the centre dot.
        for (int i = 0; i < 16; i++) {
            double angle = Math.PI * 2.0D * i / 16.0D;
            net.minecraft.world.phys.Vec3 p = centre
                .add(tangentA.scale(Math.cos(angle) * radius))
                .add(tangentB.scale(Math.sin(angle) * radius));
            addRedDot(minecraft, p);
        }

        double armStart = 0.25D;
        double armEnd = 0.39D;
        // Four arms outside the ring, with dots at 0.25, 0.305 and 0.36; the next value, 0.415,
        // passes 0.39, so each arm has three dots.
        for (double distance = armStart; distance <= armEnd; distance += 0.055D) {
            addRedDot(minecraft, centre.add(tangentA.scale(distance)));
            addRedDot(minecraft, centre.add(tangentA.scale(-distance)));
            addRedDot(minecraft, centre.add(tangentB.scale(distance)));
            addRedDot(minecraft, centre.add(tangentB.scale(-distance)));
        }
    }

    /**
     * Traces the 12 edges of the block's box grown by 0.012 on every side, so the dots sit just
     * outside its faces.
     */
    private static void drawTargetBlockOutline(
        net.minecraft.client.Minecraft minecraft,
        net.minecraft.core.BlockPos pos
    ) {
        double minX = pos.getX() - 0.012D;
        double minY = pos.getY() - 0.012D;
        double minZ = pos.getZ() - 0.012D;
        double maxX = pos.getX() + 1.012D;
        double maxY = pos.getY() + 1.012D;
        double maxZ = pos.getZ() + 1.012D;
        double step = 0.125D;

        // t runs from 0 to 1 in eighths, and the 1.0001 bound keeps t = 1 inside; each edge gets 9
        // dots, 108 particles per tick in total, with corners drawn more than once.
        for (double t = 0.0D; t <= 1.0001D; t += step) {
            double x = minX + (maxX - minX) * t;
            double y = minY + (maxY - minY) * t;
            double z = minZ + (maxZ - minZ) * t;

            addRedDot(minecraft, new net.minecraft.world.phys.Vec3(x, minY, minZ));
            addRedDot(minecraft, new net.minecraft.world.phys.Vec3(x, minY, maxZ));
            addRedDot(minecraft, new net.minecraft.world.phys.Vec3(x, maxY, minZ));
            addRedDot(minecraft, new net.minecraft.world.phys.Vec3(x, maxY, maxZ));

            addRedDot(minecraft, new net.minecraft.world.phys.Vec3(minX, y, minZ));
            addRedDot(minecraft, new net.minecraft.world.phys.Vec3(minX, y, maxZ));
            addRedDot(minecraft, new net.minecraft.world.phys.Vec3(maxX, y, minZ));
            addRedDot(minecraft, new net.minecraft.world.phys.Vec3(maxX, y, maxZ));

            addRedDot(minecraft, new net.minecraft.world.phys.Vec3(minX, minY, z));
            addRedDot(minecraft, new net.minecraft.world.phys.Vec3(minX, maxY, z));
            addRedDot(minecraft, new net.minecraft.world.phys.Vec3(maxX, minY, z));
            addRedDot(minecraft, new net.minecraft.world.phys.Vec3(maxX, maxY, z));
        }
    }

    private static void addRedDot(
        net.minecraft.client.Minecraft minecraft,
        net.minecraft.world.phys.Vec3 position
    ) {
        if (minecraft.level != null) {
            minecraft.level.addParticle(TARGET_RED, position.x, position.y, position.z, 0.0D, 0.0D, 0.0D);
        }
    }

    private static boolean isDown(long window, int key) {
        return GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS;
    }

    /**
     * The edge trackers start false, so space or X already held at the start counts as a fresh
     * press on the first tick; the start packet is sent only while a connection exists.
     */
    private static void beginControl(net.minecraft.core.BlockPos cannonPos) {
        controlling = true;
        activeCannonPos = cannonPos.immutable();
        spaceWasDown = false;
        cutWasDown = false;
        markerTick = 0;
        if (net.minecraft.client.Minecraft.getInstance().getConnection() != null) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new StartControlPayload(activeCannonPos)
            );
        }
    }

    /**
     * Does nothing outside a session, so repeated triggers never send duplicate end packets; with
     * notifyServer false only local state is cleared.
     */
    private static void endControl(boolean notifyServer) {
        if (!controlling) {
            return;
        }

        clearControlState();
        if (notifyServer && net.minecraft.client.Minecraft.getInstance().getConnection() != null) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(new EndControlPayload());
        }
    }

    /**
     * Resets every session field without any packet; onClientTick calls it directly when the world
     * is gone.
     */
    private static void clearControlState() {
        controlling = false;
        activeCannonPos = null;
        spaceWasDown = false;
        cutWasDown = false;
        markerTick = 0;
    }
}
