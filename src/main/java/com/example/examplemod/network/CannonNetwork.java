/*
 * Registers the mod's network payloads. It implements the server handlers that turn client input
 * into changes on cannons, mounts, lights, scopes, radio masts, pumps and plotting tables, plus
 * two client handlers that open or update the plotting map screen. The control handlers find the
 * block the player is driving through CannonControlSessions, so handleStartControl must accept a
 * StartControlPayload before input, charge, crane, winch or ammo packets do anything.
 * Plotting-table edits and scope aims share one ExploredChunksData stored under a fixed key.
 * Firing solutions come from simulating every whole-degree pitch tick by tick, ranking by miss
 * distance and taking the first unobstructed path.
 */
package com.example.examplemod.network;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.WorkLightBaseBlock;
import com.example.examplemod.blockentity.CannonCabinetBlockEntity;
import com.example.examplemod.blockentity.HarpoonCannonBlockEntity;
import com.example.examplemod.blockentity.LecternControlPanelBlockEntity;
import com.example.examplemod.blockentity.RadioMastBlockEntity;
import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;
import com.example.examplemod.blockentity.StabilisingLegBlockEntity;
import com.example.examplemod.blockentity.TripodScopeBlockEntity;
import com.example.examplemod.blockentity.UniversalBearingBlockEntity;
import com.example.examplemod.blockentity.WorkLightBaseBlockEntity;
import com.example.examplemod.blockentity.WorkLightHeadBlockEntity;
import com.example.examplemod.client.screen.PlottingMapScreen;
import com.example.examplemod.control.CannonControlSessions;
import com.example.examplemod.entity.LargeCannonShellProjectile;
import com.example.examplemod.item.ControllerLinking;
import com.example.examplemod.map.ExploredChunksData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import uk.co.solbelix.fuelpump.block.ReelMode;
import uk.co.solbelix.fuelpump.blockentity.FuelPumpBlockEntity;
import uk.co.solbelix.fuelpump.compat.SableSubLevelCompat;

/**
 * Holds only static registration code, handlers and ballistic helpers, with no per-instance state.
 */
public final class CannonNetwork {
    private CannonNetwork() {
    }

    /**
     * Registers every payload type against protocol version "1". The to-server types are handled
     * inline or by the static methods below. The two to-client types use enqueueWork, so their
     * screen changes run on the client main thread instead of the network thread.
     */
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(ControlInputPayload.TYPE, ControlInputPayload.STREAM_CODEC, CannonNetwork::handleControlInput);
        registrar.playToServer(StartControlPayload.TYPE, StartControlPayload.STREAM_CODEC, CannonNetwork::handleStartControl);
        // Opens a fresh plotting map from the arrays sent by the server, replacing whatever screen
        // is open.
        registrar.playToClient(OpenPlottingMapPayload.TYPE, OpenPlottingMapPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> Minecraft.getInstance().setScreen(new PlottingMapScreen(payload.centerX(), payload.centerY(), payload.centerZ(), payload.tableKey(), payload.chunks(), payload.colors(), payload.markKinds(), payload.markColors(), payload.markCoordinates(), payload.cannonCoordinates(), payload.cannonKeys(), payload.cannonNames(), payload.cannonRanges(), payload.cannonBearings(), payload.cannonPitches()))));
        registrar.playToClient(FiringSolutionPayload.TYPE, FiringSolutionPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> {
            Screen currentScreen = Minecraft.getInstance().screen;
            // A solution that arrives after the player has closed the plotting map is dropped.
            if (currentScreen instanceof PlottingMapScreen screen) {
                screen.setFiringSolution(payload.valid(), payload.bearing(), payload.pitch(), payload.range(), payload.propellant(), payload.message());
            }
        }));
        // Edits a table's plot marks. Operation 0 adds a mark, 1 erases the mark nearest (startX,
        // startZ), and 2 changes nothing but still requests a firing solution.
        registrar.playToServer(EditPlotMarkPayload.TYPE, EditPlotMarkPayload.STREAM_CODEC, (payload, context) -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer player)) return;
            Vec3 playerWorld = SableSubLevelCompat.toWorldPosition(player.level(), player.position());
            Vec3 tableWorld = SableSubLevelCompat.toWorldPosition(player.level(), Vec3.atCenterOf(payload.tablePos()));
            // Both positions are first mapped through SableSubLevelCompat.toWorldPosition, so the
            // 64-block limit (4096 squared) compares points in the same frame.
            if (playerWorld.distanceToSqr(tableWorld) > 64 * 64) return;
            // computeIfAbsent creates the saved data on first use under this key. The scope
            // handler reads the same key, so both edit one shared instance.
            ExploredChunksData data = player.serverLevel().getDataStorage().computeIfAbsent(ExploredChunksData.FACTORY, "torchcannon_explored_chunks");
            if (payload.operation() == 0) {
                data.addMark(payload.tablePos().asLong(), new ExploredChunksData.PlotMark(payload.kind(), payload.colour(), payload.startX(), payload.startZ(), payload.endX(), payload.endZ()));
            } else if (payload.operation() == 1) {
                data.eraseNearest(payload.tablePos().asLong(), payload.startX(), payload.startZ());
            }
            // Java binds && before ||, so this means (add with kind 4) or operation 2. The mark's
            // start coordinates become the target.
            if (payload.operation() == 0 && payload.kind() == 4 || payload.operation() == 2) sendFiringSolution(player, payload.tablePos(), payload.startX(), payload.startZ(), payload.selectedCannon(), data);
        });
        registrar.playToServer(UpdateScopeAimPayload.TYPE, UpdateScopeAimPayload.STREAM_CODEC, (payload, context) -> {
            Player contextPlayer = context.player();
            // The squared block distance of 64 limits aiming to 8 blocks of the scope.
            if (!(contextPlayer instanceof ServerPlayer player) || player.blockPosition().distSqr(payload.pos()) > 64.0D) return;
            BlockEntity blockEntity = player.level().getBlockEntity(payload.pos());
            if (blockEntity instanceof TripodScopeBlockEntity scope) {
                // Yaw is wrapped into -180..180 and pitch clamped to ±80 before being stored. A
                // yaw of 370, for example, becomes 10.
                float yaw = Mth.wrapDegrees(payload.yaw());
                float pitch = Math.max(-80.0F, Math.min(80.0F, payload.pitch()));
                scope.setAim(yaw, pitch);
                ExploredChunksData data = player.serverLevel().getDataStorage().computeIfAbsent(ExploredChunksData.FACTORY, "torchcannon_explored_chunks");
                // Records the scope's aim in the shared saved data, keyed by the scope block's
                // centre X and Z.
                data.updateScope(payload.pos().getX() + 0.5D, payload.pos().getZ() + 0.5D, yaw);
            }
        });
        registrar.playToServer(WorkLightAimPayload.TYPE, WorkLightAimPayload.STREAM_CODEC, (payload, context) -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer player)) return;
            Vec3 playerWorld = SableSubLevelCompat.toWorldPosition(player.level(), player.position());
            Vec3 lightWorld = SableSubLevelCompat.toWorldPosition(player.level(), Vec3.atCenterOf(payload.pos()));
            // Unlike the table check, 64.0 here is already squared, so the light must be within 8
            // blocks.
            if (playerWorld.distanceToSqr(lightWorld) > 64.0D) return;
            BlockEntity blockEntity = player.level().getBlockEntity(payload.pos());
            if (!(blockEntity instanceof WorkLightBaseBlockEntity controls)) return;
            // The client sends an absolute angle. Tilt is clamped to -90..90 and turn is
            // normalised to 0..359, so a turn of -30 becomes 330.
            int target = payload.tilt() ? Mth.clamp(payload.value(), -90, 90) : Math.floorMod(payload.value(), 360);
            // The controls only accept relative changes, so the delta from the current angle is
            // applied. With turn at 300 and target 330, turnBy(30) runs.
            if (payload.tilt()) controls.tiltBy(target - controls.getTiltDegrees());
            else controls.turnBy(target - controls.getTurnDegrees());
            BlockState state = player.level().getBlockState(payload.pos());
            if (state.getBlock() instanceof WorkLightBaseBlock) {
                int height = state.getValue(WorkLightBaseBlock.HEIGHT);
                if (height > 0) {
                    BlockEntity headEntity = player.level().getBlockEntity(payload.pos().above(height));
                    // The head sits HEIGHT blocks above the base. It copies the angles read back
                    // from the base after the change, so base and head agree.
                    if (headEntity instanceof WorkLightHeadBlockEntity head) head.setAim(controls.getTurnDegrees(), controls.getTiltDegrees());
                }
            }
        });
        registrar.playToServer(PortableRadioMastPayload.TYPE, PortableRadioMastPayload.STREAM_CODEC, (payload, context) -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer player) || player.blockPosition().distSqr(payload.pos()) > 64.0D) return;
            BlockState state = player.level().getBlockState(payload.pos());
            // Only a portable radio base block is accepted, even when another radio mast entity
            // sits at that position.
            if (!state.is(TorchCannon.PORTABLE_RADIO_BASE.get())) return;
            BlockEntity blockEntity = player.level().getBlockEntity(payload.pos());
            // The value arrives in tenths and is clamped to 0..390, giving 0.0 to 39.0. For
            // example, 125 becomes 12.5.
            if (blockEntity instanceof RadioMastBlockEntity radio) radio.setAntennaExtension(Mth.clamp(payload.tenths(), 0, 390) / 10.0F);
        });
        registrar.playToServer(AdjustChargePayload.TYPE, AdjustChargePayload.STREAM_CODEC, CannonNetwork::handleAdjustCharge);
        registrar.playToServer(AdjustCraneBoomPayload.TYPE, AdjustCraneBoomPayload.STREAM_CODEC, CannonNetwork::handleAdjustCraneBoom);
        registrar.playToServer(AdjustCraneEndPayload.TYPE, AdjustCraneEndPayload.STREAM_CODEC, CannonNetwork::handleAdjustCraneEnd);
        registrar.playToServer(HarpoonWinchPayload.TYPE, HarpoonWinchPayload.STREAM_CODEC, CannonNetwork::handleHarpoonWinch);
        registrar.playToServer(CycleGrenadeAmmoPayload.TYPE, CycleGrenadeAmmoPayload.STREAM_CODEC, CannonNetwork::handleCycleGrenadeAmmo);
        registrar.playToServer(EndControlPayload.TYPE, EndControlPayload.STREAM_CODEC, CannonNetwork::handleEndControl);
    }

    /**
     * Computes a bearing, pitch and charge from the cannon selected on the table to the target
     * X/Z, and always answers the player with exactly one FiringSolutionPayload. Long.MIN_VALUE in
     * selected means no cannon was chosen.
     */
    private static void sendFiringSolution(ServerPlayer player, BlockPos table, double targetX, double targetZ, long selected, ExploredChunksData data) {
        BlockPos cannon = selected == Long.MIN_VALUE ? null : BlockPos.of(selected);
        // The cannon must be one of the positions linked to this table and still pass
        // ControllerLinking.isValidCannon.
        if (cannon == null || !data.linkedPositions(table.asLong()).contains(cannon.asLong()) || !ControllerLinking.isValidCannon(player.level(), cannon)) {
            PacketDistributor.sendToPlayer(player, new FiringSolutionPayload(false, 0, 0, 0, 0, "Select a linked cannon from the left panel first."));
            return;
        }
        // Distances and heights use the cannon block's centre in world space, so later maths is
        // independent of any sub-level frame.
        Vec3 cannonWorld = SableSubLevelCompat.toWorldPosition(player.level(), Vec3.atCenterOf(cannon));
        double cx = cannonWorld.x;
        double cz = cannonWorld.z;
        double dx = targetX - cx;
        double dz = targetZ - cz;
        double range = Math.hypot(dx, dz);
        // atan2(dx, -dz) puts 0° at negative Z and 90° at positive X. A target 10 blocks toward +X
        // gives 90, and one toward -X gives -90, which floorMod turns into 270.
        int bearing = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(dx, -dz))), 360);
        // The half-block margin still accepts targets whose rounded range shows as 200.
        if (range > 200.5D) {
            PacketDistributor.sendToPlayer(player, new FiringSolutionPayload(false, bearing, 0, (int) Math.round(range), 0, "Target is beyond the 200 block maximum range."));
            return;
        }

        // The target height is the top of the motion-blocking heightmap at the target column. The
        // cannon's Y only serves to build the BlockPos and does not affect the column.
        int targetY = player.serverLevel().getHeight(Heightmap.Types.MOTION_BLOCKING, BlockPos.containing(targetX, cannonWorld.y, targetZ).getX(), BlockPos.containing(targetX, cannonWorld.y, targetZ).getZ());
        // Defaults cover mounts with other heads and any other block entity: one charge numbered
        // 0, speed 1.65, gravity 0.05, pitch from -25.
        double speed = 1.65D;
        double gravity = 0.05D;
        double barrelLength = 0.74D;
        double startBaseY = cannonWorld.y + 0.5D;
        int firstCharge = 0;
        int lastCharge = 0;
        int minPitch = -25;
        BlockEntity entity = player.level().getBlockEntity(cannon);
        // Only a large_cannon head varies its propellant. It tries charges 1 to 4, each with its
        // own speed from LargeCannonShellProjectile.speedForCharge.
        boolean variable = entity instanceof SignalFlareCannonBlockEntity mount && mount.getInstalledHead().equals("large_cannon");
        // Any SignalFlareCannon mount tops out at 70°, everything else at 75°.
        int maxPitch = entity instanceof SignalFlareCannonBlockEntity ? 70 : 75;
        if (variable) {
            firstCharge = 1;
            lastCharge = 4;
            gravity = 0.01D;
            barrelLength = 3.25D;
            startBaseY = cannonWorld.y + 1.15D;
        } else if (entity instanceof SignalFlareCannonBlockEntity mount && mount.getInstalledHead().equals("mortar")) {
            speed = 2.20D;
            gravity = 0.04D;
            barrelLength = 1.45D;
            startBaseY = cannonWorld.y + 1.35D;
            // The mortar head may not fire below 5°.
            minPitch = 5;
        } else if (entity instanceof CannonCabinetBlockEntity cabinet) {
            // A cannon cabinet supplies its own muzzle speed rather than a fixed one.
            speed = cabinet.getMuzzleSpeed();
            gravity = 0.05D;
            barrelLength = 1.34D;
            startBaseY = cannonWorld.y + 1.0D;
        }
        List<BallisticCandidate> candidates = new ArrayList<>();
        // Each charge is tried at every whole degree in range. The large cannon runs 4 × 96 = 384
        // simulations, and a mortar runs 66.
        for (int charge = firstCharge; charge <= lastCharge; charge++) {
            double shotSpeed = variable ? LargeCannonShellProjectile.speedForCharge(charge) : speed;
            for (int pitch = minPitch; pitch <= maxPitch; pitch++) {
                double impact = impactDistance(shotSpeed, gravity, barrelLength, startBaseY, targetY, pitch);
                // Pitches that never come down through the target height return NaN and are
                // skipped. The error is the horizontal miss in blocks.
                if (Double.isFinite(impact)) candidates.add(new BallisticCandidate(charge, pitch, shotSpeed, Math.abs(impact - range), impact));
            }
        }
        // List.sort is stable, so among equal errors lower charges and then lower pitches come
        // first.
        candidates.sort(Comparator.comparingDouble(BallisticCandidate::error));
        BallisticCandidate chosen = null;
        for (BallisticCandidate candidate : candidates) {
            // The list is sorted, so once one candidate misses by more than 4.25 blocks no later
            // one can qualify. Obstruction checks run only on close candidates.
            if (candidate.error() > 4.25D) break;
            if (trajectoryClear(player, cx, cz, startBaseY, targetX, targetZ, targetY, candidate.speed(), gravity, barrelLength, candidate.pitch())) {
                chosen = candidate;
                break;
            }
        }
        if (chosen == null) {
            PacketDistributor.sendToPlayer(player, new FiringSolutionPayload(false, bearing, 0, (int) Math.round(range), 0, "No clear whole-degree solution reaches this target."));
            return;
        }

        BallisticCandidate alternate = null;
        for (BallisticCandidate candidate : candidates) {
            // An alternative needs a different charge, a miss of at most 3 blocks and a clear
            // path. Only the large cannon has more than one charge, so other mounts never get one.
            if (candidate.charge() == chosen.charge() || !(candidate.error() <= 3.0D) || !trajectoryClear(player, cx, cz, startBaseY, targetX, targetZ, targetY, candidate.speed(), gravity, barrelLength, candidate.pitch())) continue;
            alternate = candidate;
            break;
        }

        String arc = chosen.pitch() >= 40 ? "HIGH ARC" : "LOW ARC";
        // %+d always prints a sign, giving text such as "LOW ARC | ALT C3 +42°" or "HIGH ARC | ALT
        // C1 -5°".
        if (alternate != null) arc += " | ALT C" + alternate.charge() + " " + String.format("%+d", alternate.pitch()) + "°";
        PacketDistributor.sendToPlayer(player, new FiringSolutionPayload(true, bearing, chosen.pitch(), (int) Math.round(range), chosen.charge(), arc));
    }

    /**
     * Simulates the shell in the vertical plane of the shot, starting at the muzzle tip one barrel
     * length out along the pitch. It returns the horizontal distance from the cannon centre where
     * the shell falls through targetY, or NaN if that does not happen within 800 ticks.
     */
    private static double impactDistance(double speed, double gravity, double barrelLength, double startBaseY, double targetY, int pitch) {
        double angle = Math.toRadians(pitch);
        double x = barrelLength * Math.cos(angle);
        double y = startBaseY + (barrelLength * Math.sin(angle));
        double vx = speed * Math.cos(angle);
        double vy = speed * Math.sin(angle);
        // A shot that starts below the target and never climbs to it must not count as an impact.
        // An impact needs the shell to have been at or above targetY first.
        boolean roseAbove = y >= targetY;
        for (int tick = 0; tick < 800; tick++) {
            double previousX = x;
            double previousY = y;
            x += vx;
            y += vy;
            if (y >= targetY) roseAbove = true;
            // An impact is a descending step that crosses from above targetY to at or below it. A
            // shell that starts above and only rises does not count.
            if (roseAbove && previousY > targetY && y <= targetY && vy < 0.0D) {
                // Interpolates linearly within the crossing tick. With previousY 5, y -1 and
                // targetY 2, part is 3/6 = 0.5, so the impact is halfway along that step.
                double part = (previousY - targetY) / (previousY - y);
                return previousX + ((x - previousX) * part);
            }
            // Each tick moves first, then applies 0.99 drag to both components, and then subtracts
            // gravity from the vertical speed.
            vx *= 0.99D;
            vy = (vy * 0.99D) - gravity;
        }
        return Double.NaN;
    }

    /**
     * Replays the same flight as impactDistance along the straight line from cannon to target. It
     * checks world blocks along the path and returns false at the first solid block or if the
     * flight lasts 800 ticks.
     */
    private static boolean trajectoryClear(ServerPlayer player, double startX, double startZ, double startBaseY, double targetX, double targetZ, double targetY, double speed, double gravity, double barrelLength, int pitch) {
        double range = Math.hypot(targetX - startX, targetZ - startZ);
        // Unit direction on the ground from cannon to target, used to turn travelled distance into
        // X/Z coordinates.
        double ux = (targetX - startX) / range;
        double uz = (targetZ - startZ) / range;
        double angle = Math.toRadians(pitch);
        double travel = barrelLength * Math.cos(angle);
        double y = startBaseY + (barrelLength * Math.sin(angle));
        double vx = speed * Math.cos(angle);
        double vy = speed * Math.sin(angle);
        boolean roseAbove = y >= targetY;
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        for (int tick = 0; tick < 800; tick++) {
            double oldTravel = travel;
            double oldY = y;
            travel += vx;
            y += vy;
            if (y >= targetY) roseAbove = true;
            // Samples about four points per block of path moved in this tick. A 1.65-block step
            // gives ceil(6.6) = 7 samples, and a tiny step still gives one.
            int samples = Math.max(1, (int) Math.ceil(Math.hypot(travel - oldTravel, y - oldY) * 4.0D));
            for (int sample = 1; sample <= samples; sample++) {
                double part = (double) sample / samples;
                double distance = oldTravel + ((travel - oldTravel) * part);
                double py = oldY + ((y - oldY) * part);
                // Points within 4 blocks of the cannon or within 1.75 blocks of the target are not
                // checked, so the cannon's own blocks and the target's surroundings do not block
                // the shot.
                if (distance < 4.0D || range - distance < 1.75D) continue;
                probe.set((int) Math.floor(startX + (ux * distance)), (int) Math.floor(py), (int) Math.floor(startZ + (uz * distance)));
                BlockState state = player.serverLevel().getBlockState(probe);
                // Only blocks that are not air, not replaceable and have a collision shape count
                // as obstructions, so things like grass or fluids are ignored.
                if (!state.isAir() && !state.canBeReplaced() && !state.getCollisionShape(player.serverLevel(), probe).isEmpty()) return false;
            }
            // The sampled path reached the target height while falling without hitting anything,
            // so the path is clear.
            if (roseAbove && oldY > targetY && y <= targetY && vy < 0.0D) return true;
            // A shell that overshoots the target by more than 8 blocks without hitting anything is
            // also treated as clear.
            if (travel > range + 8.0D) return true;
            vx *= 0.99D;
            vy = (vy * 0.99D) - gravity;
        }
        return false;
    }

    /**
     * Applies one tick of movement and fire input to the block the player is controlling. Only the
     * sign of each delta is used, so a yawDelta of 37 counts as 1.
     */
    private static void handleControlInput(ControlInputPayload payload, IPayloadContext context) {
        Player contextPlayer = context.player();
        if (!(contextPlayer instanceof ServerPlayer player)) {
            return;
        }

        BlockPos cannonPos = CannonControlSessions.get(player);
        // An ended session or an unloaded block stops control instead of leaving a stale session.
        if (cannonPos == null || !player.level().isLoaded(cannonPos)) {
            CannonControlSessions.stop(player);
            return;
        }

        int yaw = Integer.signum(payload.yawDelta());
        int pitch = Integer.signum(payload.pitchDelta());
        // Block entity types are tested in this order, and the first match handles the input.
        if (player.level().getBlockEntity(cannonPos) instanceof StabilisingLegBlockEntity leg) {
            // The leg receives pitch with its sign reversed.
            if (yaw != 0 || pitch != 0) leg.control(yaw, -pitch);
            if (payload.fire()) leg.toggle(player);
        } else if (player.level().getBlockEntity(cannonPos) instanceof UniversalBearingBlockEntity bearing) {
            if (yaw != 0 || pitch != 0) {
                bearing.controlAim(yaw, pitch);
            }
            if (payload.fire()) {
                bearing.controlPulse();
            }
        } else if (player.level().getBlockEntity(cannonPos) instanceof FuelPumpBlockEntity pump) {
            // Every packet resets the reel mode. Positive pitch retracts, negative pays out, and
            // zero stops, so releasing the keys halts the reel.
            pump.setReelMode(pitch > 0 ? ReelMode.RETRACT : pitch < 0 ? ReelMode.PAY_OUT : ReelMode.STOP);
            if (payload.fire()) pump.toggleSystemPower();
        } else if (player.level().getBlockEntity(cannonPos) instanceof WorkLightBaseBlockEntity light) {
            // Each input step moves the light 2°. Turning is reversed relative to yaw.
            if (yaw != 0) light.turnBy(-yaw * 2);
            if (pitch != 0) light.tiltBy(pitch * 2);
            BlockState state = player.level().getBlockState(cannonPos);
            if (state.getBlock() instanceof WorkLightBaseBlock) {
                int height = state.getValue(WorkLightBaseBlock.HEIGHT);
                if (height > 0) {
                    if (player.level().getBlockEntity(cannonPos.above(height)) instanceof WorkLightHeadBlockEntity head) {
                        // Keeps the head, HEIGHT blocks up, aimed the same as the base, as the aim
                        // handler above does.
                        head.setAim(light.getTurnDegrees(), light.getTiltDegrees());
                    }
                }
            }
        } else if (player.level().getBlockEntity(cannonPos) instanceof CannonCabinetBlockEntity cannon) {
            if (yaw != 0) {
                cannon.changeYaw(yaw);
            }
            if (pitch != 0) {
                cannon.changePitch(pitch);
            }
            if (payload.fire()) {
                cannon.fireControlPressed(player);
            }
        } else if (player.level().getBlockEntity(cannonPos) instanceof HarpoonCannonBlockEntity harpoon) {
            if (yaw != 0) harpoon.changeYaw(yaw);
            if (pitch != 0) harpoon.changePitch(pitch);
            if (payload.fire()) harpoon.fireControlPressed(player);
        } else if (player.level().getBlockEntity(cannonPos) instanceof SignalFlareCannonBlockEntity flare) {
            // An upside-down mount inverts both control axes.
            int mountSign = flare.isUpsideDown() ? -1 : 1;
            // Yaw is negated before the mount sign applies, so an upside-down mount turns the
            // opposite way to an upright one.
            if (yaw != 0) flare.changeYaw(-yaw * mountSign);
            if (pitch != 0) flare.changePitch(pitch * mountSign);
            if (payload.fire()) flare.fireControlPressed(player);
        } else {
            // Control ends when the block is no longer a controllable type.
            CannonControlSessions.stop(player);
        }
    }

    /**
     * Uses one scroll-style input for a different setting on each block type, passing only the
     * delta's sign.
     */
    private static void handleAdjustCharge(AdjustChargePayload payload, IPayloadContext context) {
        Player contextPlayer = context.player();
        if (!(contextPlayer instanceof ServerPlayer player)) {
            return;
        }

        BlockPos cannonPos = CannonControlSessions.get(player);
        if (cannonPos == null || !player.level().isLoaded(cannonPos)) {
            CannonControlSessions.stop(player);
            return;
        }

        BlockEntity target = player.level().getBlockEntity(cannonPos);
        int delta = Integer.signum(payload.delta());
        if (target instanceof UniversalBearingBlockEntity bearing) {
            // The telescope, height and airburst changes receive the sign even when it is 0.
            bearing.adjustTelescope(delta);
        } else if (target instanceof WorkLightBaseBlockEntity) {
            WorkLightBaseBlock.adjustHeight(player.level(), cannonPos, player, delta);
        } else if (target instanceof SignalFlareCannonBlockEntity mount && mount.getInstalledHead().equals("autocannon")) {
            mount.adjustAutocannonAirburstHeight(delta, player);
        } else if (target instanceof SignalFlareCannonBlockEntity mount && mount.getInstalledHead().equals("rocket_launcher")) {
            // The rocket launcher ignores the delta and steps to its next ammo on any packet.
            mount.cycleRocketLauncherAmmo(player);
        } else if (target instanceof CannonCabinetBlockEntity cannon) {
            // The powder charge only changes on a non-zero delta.
            if (delta != 0) cannon.changePowderCharge(delta);
        } else {
            CannonControlSessions.stop(player);
        }
    }

    private static void handleAdjustCraneBoom(AdjustCraneBoomPayload payload, IPayloadContext context) {
        Player contextPlayer = context.player();
        if (!(contextPlayer instanceof ServerPlayer player)) return;
        BlockPos cannonPos = CannonControlSessions.get(player);
        if (cannonPos == null || !player.level().isLoaded(cannonPos)) {
            CannonControlSessions.stop(player);
            return;
        }
        if (player.level().getBlockEntity(cannonPos) instanceof SignalFlareCannonBlockEntity crane && SignalFlareCannonBlockEntity.isCraneHead(crane.getInstalledHead())) {
            // The raw delta is passed on, unlike the crane end handler, which passes only its
            // sign.
            crane.changeCraneExtension(payload.delta());
        }
    }

    private static void handleAdjustCraneEnd(AdjustCraneEndPayload payload, IPayloadContext context) {
        Player contextPlayer = context.player();
        if (!(contextPlayer instanceof ServerPlayer player)) return;
        BlockPos cannonPos = CannonControlSessions.get(player);
        // A missing or unloaded session block is ignored here without ending the session, and the
        // same holds for the winch and grenade handlers.
        if (cannonPos == null || !player.level().isLoaded(cannonPos)) return;
        if (player.level().getBlockEntity(cannonPos) instanceof SignalFlareCannonBlockEntity crane && SignalFlareCannonBlockEntity.isCraneHead(crane.getInstalledHead())) {
            crane.adjustCraneEnd(Integer.signum(payload.delta()));
        }
    }

    private static void handleHarpoonWinch(HarpoonWinchPayload payload, IPayloadContext context) {
        Player contextPlayer = context.player();
        if (!(contextPlayer instanceof ServerPlayer player)) return;
        BlockPos cannonPos = CannonControlSessions.get(player);
        if (cannonPos == null || !player.level().isLoaded(cannonPos)) return;
        // Clamps the action to -1..2, so 5 becomes 2 and -3 becomes -1.
        int action = Math.max(-1, Math.min(2, payload.action()));
        BlockEntity blockEntity = player.level().getBlockEntity(cannonPos);
        // A dedicated harpoon cannon and a mount carrying a harpoon head take the same action
        // value.
        if (blockEntity instanceof HarpoonCannonBlockEntity harpoon) {
            harpoon.controlRope(action);
        } else if (blockEntity instanceof SignalFlareCannonBlockEntity mount && mount.getInstalledHead().equals("harpoon")) {
            mount.controlHarpoonRope(action);
        }
    }

    private static void handleCycleGrenadeAmmo(CycleGrenadeAmmoPayload payload, IPayloadContext context) {
        Player contextPlayer = context.player();
        if (!(contextPlayer instanceof ServerPlayer player)) return;
        BlockPos cannonPos = CannonControlSessions.get(player);
        if (cannonPos == null || !player.level().isLoaded(cannonPos)) return;
        if (player.level().getBlockEntity(cannonPos) instanceof SignalFlareCannonBlockEntity launcher && launcher.getInstalledHead().equals("grenade")) {
            launcher.cycleGrenadeAmmo();
        }
    }

    /**
     * Starts a control session only for a cannon the player holds a link to. Any rejection also
     * stops a session the player may already have.
     */
    private static void handleStartControl(StartControlPayload payload, IPayloadContext context) {
        Player contextPlayer = context.player();
        if (!(contextPlayer instanceof ServerPlayer player)) {
            return;
        }

        // The client's position is first resolved to the cannon's base block, so a session always
        // stores the base.
        BlockPos cannonPos = ControllerLinking.findCannonBase(player.level(), payload.cannonPos());
        if (cannonPos == null || !ControllerLinking.isValidCannon(player.level(), cannonPos) || !hasControlLink(player, cannonPos)) {
            CannonControlSessions.stop(player);
            return;
        }

        CannonControlSessions.start(player, cannonPos);
    }

    /**
     * The client starts control from a held controller or a lectern panel it uses, so the cannon
     * must be the link of a controller in the player's hands or of a panel within 8 blocks.
     */
    private static boolean hasControlLink(ServerPlayer player, BlockPos cannonPos) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.getItemInHand(hand);
            BlockPos linked = ControllerLinking.getLinkedCannon(held);
            // Either hand counts. The controller's stored link is resolved to its base before
            // comparison, so a link to any part of the cannon matches.
            if (held.is(TorchCannon.HANDHELD_CONTROLLER.get()) && linked != null && cannonPos.equals(ControllerLinking.findCannonBase(player.level(), linked))) return true;
        }
        // Scans the 17×17×17 box around the player, but the squared-distance test keeps only
        // positions within 8 blocks.
        for (BlockPos pos : BlockPos.betweenClosed(player.blockPosition().offset(-8, -8, -8), player.blockPosition().offset(8, 8, 8))) {
            if (player.blockPosition().distSqr(pos) <= 64.0D && player.level().getBlockEntity(pos) instanceof LecternControlPanelBlockEntity panel
                    && panel.getLinkedCannon() != null && cannonPos.equals(ControllerLinking.findCannonBase(player.level(), panel.getLinkedCannon()))) return true;
        }
        return false;
    }

    /**
     * Ends the player's control session whatever block it was on.
     */
    private static void handleEndControl(EndControlPayload payload, IPayloadContext context) {
        Player contextPlayer = context.player();
        if (!(contextPlayer instanceof ServerPlayer player)) {
            return;
        }

        CannonControlSessions.stop(player);
    }

    /**
     * One simulated shot. speed is kept so obstruction checks replay that charge's velocity, error
     * is the absolute miss against the target range, and impactRange is the simulated landing
     * distance.
     */
    private record BallisticCandidate(int charge, int pitch, double speed, double error, double impactRange) {
    }
}
