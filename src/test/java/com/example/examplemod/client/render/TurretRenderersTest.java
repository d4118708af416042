package com.example.examplemod.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;
import com.example.examplemod.entity.LargeCannonShellProjectile;
import com.example.examplemod.entity.RocketLauncherProjectile;
import com.example.examplemod.entity.SmallRocketProjectile;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import standin.Host;
import standin.RecordingBuffers;
import uk.co.solbelix.fuelpump.registry.ModItems;

class TurretRenderersTest {
    /** One block model drawn by the stand-in block renderer: the 24 corners of its box. */
    private static final int PART = 24;
    private final Host host = Host.start();
    /** A renderer that the client start (TorchCannonClient) bound, made afresh as a new client would. */
    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> BlockEntityRenderer<T> renderer(BlockEntityType<T> type) {
        return host.blockEntityRenderer(type);
    }

    /** Draws the client's copy of the block entity at a place, the pose standing at its block. */
    private static <T extends BlockEntity> RecordingBuffers draw(BlockEntityRenderer<T> renderer, BlockEntity copy) {
        RecordingBuffers drawn = new RecordingBuffers();
        PoseStack pose = new PoseStack();
        pose.translate(copy.getBlockPos().getX(), copy.getBlockPos().getY(), copy.getBlockPos().getZ());
        @SuppressWarnings("unchecked") T typed = (T) copy;
        renderer.render(typed, 0, pose, drawn, 0xF000F0, 0);
        return drawn;
    }

    @SuppressWarnings("unchecked")
    private <T extends Entity> List<Vector3f> draw(T entity) {
        EntityRenderer<T> renderer = host.entityRenderer((EntityType<T>) entity.getType());
        RecordingBuffers drawn = new RecordingBuffers();
        renderer.render(entity, 0, 0, new PoseStack(), drawn, 0xF000F0);
        return drawn.vertices(RenderType.solid());
    }

    private void use(Item item, int count, BlockPos pos) {
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos, Direction.UP);
    }

    /** A large base at x, on the ground, with the head item used on it as a player fits it. */
    private BlockPos fitted(int x, Item head) {
        BlockPos at = new BlockPos(x, 64, 0);
        use(TorchCannon.LARGE_CANNON_CONTROL_BASE_ITEM.get(), 1, at.below());
        use(head, 1, at);
        return at;
    }

    private SignalFlareCannonBlockEntity server(BlockPos at) {
        return (SignalFlareCannonBlockEntity) host.level().getBlockEntity(at);
    }

    private SignalFlareCannonBlockEntity copy(BlockPos at) {
        return (SignalFlareCannonBlockEntity) host.client().level.getBlockEntity(at);
    }

    /** The angle in degrees that a point turned by about a centre, seen along an axis. */
    private static double turned(Vector3f before, Vector3f after, Vector3f centre, Vector3f axis) {
        Vector3f from = new Vector3f(before).sub(centre);
        Vector3f to = new Vector3f(after).sub(centre);
        // Removing each offset's share along the axis leaves only the turn in the plane across it.
        // This needs a unit axis. The angle is unsigned, from 0 to 180.
        from.sub(new Vector3f(axis).mul(from.dot(axis)));
        to.sub(new Vector3f(axis).mul(to.dot(axis)));
        return Math.toDegrees(from.angle(to));
    }

    private static Vector3f centre(List<Vector3f> vertices) {
        Vector3f sum = new Vector3f();
        vertices.forEach(sum::add);
        // An empty list divides zero by zero and gives NaN, so callers pass at least one vertex.
        return sum.div(vertices.size());
    }

    /** How far the breech door (the fifth part, after the yoke, the two cylinders and the breech) has turned on its hinge: its upright edge, seen before and after. */
    private static double swung(List<Vector3f> before, List<Vector3f> after) {
        // Corners 0 and 4 of the fifth part span its upright edge. Comparing that edge as a
        // direction ignores any shift of the part and keeps only its turn.
        Vector3f edge = new Vector3f(before.get(4 * PART + 4)).sub(before.get(4 * PART));
        return Math.toDegrees(edge.angle(new Vector3f(after.get(4 * PART + 4)).sub(after.get(4 * PART))));
    }

    @Test
    void eachHeadOnABaseIsDrawnByItsRendererOrProfileAndTurnsWithTheClientCopysYawAndPitch() {
        // Head item, then the parts its renderer draws: the integrated cranes draw their mesh,
        // which ships blank.
        Map<Item, Integer> heads = new LinkedHashMap<>();
        heads.put(TorchCannon.SIGNAL_FLARE_CANNON_BARREL_ITEM.get(), 2);
        heads.put(TorchCannon.TORCH_CANNON_HEAD_ITEM.get(), 2);
        heads.put(TorchCannon.HARPOON_CANNON_HEAD_ITEM.get(), 2);
        heads.put(TorchCannon.FLAMETHROWER_TURRET_HEAD_ITEM.get(), 2);
        heads.put(TorchCannon.WATER_CANNON_TURRET_HEAD_ITEM.get(), 2);
        heads.put(TorchCannon.SEARCHLIGHT_TURRET_HEAD_ITEM.get(), 2);
        heads.put(TorchCannon.GRENADE_TURRET_HEAD_ITEM.get(), 6);
        heads.put(TorchCannon.AIR_RAID_SIREN_HEAD_ITEM.get(), 3);
        heads.put(TorchCannon.LARGE_CANNON_HEAD_ITEM.get(), 9);
        heads.put(TorchCannon.MORTAR_HEAD.get(), 1);
        heads.put(TorchCannon.GATLING_CANNON_HEAD_ITEM.get(), 3);
        heads.put(TorchCannon.SMALL_GATLING_HEAD.get(), 3);
        heads.put(TorchCannon.MEDIUM_AUTOCANNON_HEAD_ITEM.get(), 4);
        heads.put(TorchCannon.ROCKET_LAUNCHER_HEAD_ITEM.get(), 2);
        heads.put(TorchCannon.SMALL_ROCKET_LAUNCHER_HEAD_ITEM.get(), 2);
        heads.put(TorchCannon.CRANE_HEAD_ITEM.get(), 0);
        heads.put(TorchCannon.MEDIUM_CRANE_HEAD_ITEM.get(), 0);
        heads.put(TorchCannon.SMALL_PIVOT_CRANE_HEAD_ITEM.get(), 6);
        heads.put(TorchCannon.LARGE_CRANE_HEAD_ITEM.get(), 6);
        heads.put(TorchCannon.CREATE_COMPACT_CRANE_HEAD_ITEM.get(), 3);
        heads.put(TorchCannon.CREATE_ARTICULATED_CRANE_HEAD_ITEM.get(), 7);
        heads.put(TorchCannon.CREATE_TELESCOPIC_CRANE_HEAD_ITEM.get(), 7);
        BlockEntityRenderer<SignalFlareCannonBlockEntity> renderer = renderer(TorchCannon.SIGNAL_FLARE_CANNON_BE.get());
        int x = 0;
        for (Map.Entry<Item, Integer> head : heads.entrySet()) {
            // Bases stand 8 blocks apart, the nth head at x = 8n, in the map's insertion order.
            // The later checks find the flare at 8, the siren (eighth) at 64 and the gatling
            // (eleventh) at 88, so reordering the map moves them.
            BlockPos at = fitted(x += 8, head.getKey());
            // Each drawn part adds PART vertices, so a head that draws 3 parts yields 72.
            assertEquals(head.getValue() * PART, draw(renderer, copy(at)).vertices(RenderType.solid()).size(), head.getKey().toString());
        }
        // A base with no head draws nothing.
        use(TorchCannon.LARGE_CANNON_CONTROL_BASE_ITEM.get(), 1, new BlockPos(0, 63, 40));
        assertEquals(0, draw(renderer, copy(new BlockPos(0, 64, 40))).vertices(RenderType.solid()).size());

        // The flare: its yoke turns with the yaw about the mount's upright through the base's
        // centre, and its barrel lifts with the pitch about its trunnion.
        BlockPos at = new BlockPos(8, 64, 0);
        List<Vector3f> level = draw(renderer, copy(at)).vertices(RenderType.solid());
        // The server copy is changed but the client copy is drawn, so every check after this also
        // needs the change to reach the client.
        server(at).changePitch(30);
        List<Vector3f> pitched = draw(renderer, copy(at)).vertices(RenderType.solid());
        // The yoke, the first part, must not move with pitch.
        assertEquals(level.subList(0, PART), pitched.subList(0, PART));
        // The pivot is the block's centre in x and z at trunnion height, and pitch turns about the
        // x axis.
        assertEquals(30, turned(level.get(PART), pitched.get(PART), new Vector3f(8.5f, 64 + 0.88f + 0.3125f, 0.5f), new Vector3f(1, 0, 0)), 1e-3);
        server(at).changeYaw(90);
        List<Vector3f> aimed = draw(renderer, copy(at)).vertices(RenderType.solid());
        // This samples every sixth yoke corner. The centre's height does not matter, because the
        // projection drops the part along the upright axis.
        for (int i = 0; i < PART; i += 6) {
            assertEquals(90, turned(level.get(i), aimed.get(i), new Vector3f(8.5f, 0, 0.5f), new Vector3f(0, 1, 0)), 1e-3);
        }

        // A sounding siren's rotor (its third part) turns 42 degrees a tick about the way it faces.
        BlockPos siren = new BlockPos(8 * 8, 64, 0);
        // This sets the siren sounding, so the next tick turns its rotor.
        server(siren).fireControlPressed(host.player());
        List<Vector3f> before = draw(renderer, copy(siren)).vertices(RenderType.solid());
        host.tick(1);
        List<Vector3f> after = draw(renderer, copy(siren)).vertices(RenderType.solid());
        // The first two siren parts stay put while the rotor spins.
        assertEquals(before.subList(0, 2 * PART), after.subList(0, 2 * PART));
        // Corners 0 and 4 of the third part give the rotor's edge to compare across one tick.
        Vector3f upright = new Vector3f(before.get(2 * PART + 4)).sub(before.get(2 * PART));
        assertEquals(42, Math.toDegrees(upright.angle(new Vector3f(after.get(2 * PART + 4)).sub(after.get(2 * PART)))), 1e-3);
        // The gatling's two barrel clusters (after its body) turn 24 degrees a tick about their own axes.
        BlockPos gatling = new BlockPos(11 * 8, 64, 0);
        before = draw(renderer, copy(gatling)).vertices(RenderType.solid());
        host.tick(1);
        after = draw(renderer, copy(gatling)).vertices(RenderType.solid());
        for (int cluster = 1; cluster <= 2; cluster++) {
            // Corners 0 and 1 of each cluster give a cross edge. Its unsigned angle after one tick
            // should be 24.
            Vector3f across = new Vector3f(before.get(cluster * PART + 1)).sub(before.get(cluster * PART));
            assertEquals(24, Math.toDegrees(across.angle(new Vector3f(after.get(cluster * PART + 1)).sub(after.get(cluster * PART)))), 1e-3);
        }
    }

    @Test
    void theLargeCannonDrawsItsBreechDoorFiringCordAndRecoilAsItIsWorkedAndItsShellAlongItsFlight() {
        BlockPos at = fitted(0, TorchCannon.LARGE_CANNON_HEAD_ITEM.get());
        BlockEntityRenderer<SignalFlareCannonBlockEntity> renderer = renderer(TorchCannon.SIGNAL_FLARE_CANNON_BE.get());
        List<Vector3f> closed = draw(renderer, copy(at)).vertices(RenderType.solid());
        // The door swings on its hinge towards open a step each frame, 105 degrees in all.
        use(TorchCannon.CANNON_WRENCH.get(), 1, at);
        List<Vector3f> opening = draw(renderer, copy(at)).vertices(RenderType.solid());
        // The first frame after the wrench swings 0.12 of the way, 12.6 degrees.
        assertEquals(0.12 * 105, swung(closed, opening), 1e-3);
        // Draws advance the door here, not ticks, for twelve frames in all. At 12.6 degrees a
        // frame that would pass 151, so the door must be held at 105.
        for (int frame = 1; frame < 12; frame++) opening = draw(renderer, copy(at)).vertices(RenderType.solid());
        assertEquals(105, swung(closed, opening), 1e-3);
        // The first four parts do not move while the door swings.
        assertEquals(closed.subList(0, 4 * PART), opening.subList(0, 4 * PART));

        // The breech is worked in this order: shell, rammer, propellant, then the wrench to close.
        use(TorchCannon.LARGE_CANNON_SHELL.get(), 1, at);
        use(TorchCannon.CANNON_RAMMER.get(), 1, at);
        use(TorchCannon.LARGE_CANNON_PROPELLANT.get(), 1, at);
        use(TorchCannon.CANNON_WRENCH.get(), 1, at);
        // No leash vertices are drawn until the cord is fitted.
        assertEquals(0, draw(renderer, copy(at)).vertices(RenderType.leash()).size());
        use(TorchCannon.FIRING_CORD.get(), 1, at);
        // The cord runs from the firing pin to just under the eye of the player, as the client has it.
        List<Vector3f> cord = draw(renderer, copy(at)).vertices(RenderType.leash());
        List<Vector3f> cordEnd = new java.util.ArrayList<>();
        // This takes the last 48 cord vertices in eight groups of six and keeps the fourth and
        // fifth of each, 16 points. Their centre is the cord's far end.
        for (int i = cord.size() - 48; i < cord.size(); i += 6) cordEnd.addAll(cord.subList(i + 3, i + 5));
        // The hand point is 0.55 below the client player's eye.
        Vec3 hand = host.client().player.getEyePosition().add(0, -0.55, 0);
        assertEquals(new Vector3f((float) hand.x, (float) hand.y, (float) hand.z).distance(centre(cordEnd)), 0, 1e-4);

        // Pulling the cord fires: three ticks on, the chamber has recoiled 0.72 back along the barrel.
        List<Vector3f> loaded = draw(renderer, copy(at)).vertices(RenderType.solid());
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(TorchCannon.FIRING_CORD.get()));
        use(TorchCannon.FIRING_CORD.get(), 1, at);
        // The recoil is read three ticks after firing.
        host.tick(3);
        List<Vector3f> recoiled = draw(renderer, copy(at)).vertices(RenderType.solid());
        // The first corner of the sixth part, the chamber, has moved 0.72 from where it was
        // loaded.
        assertEquals(0.72, loaded.get(5 * PART).distance(recoiled.get(5 * PART)), 1e-4);
        // The first three parts stay fixed through the recoil.
        assertEquals(loaded.subList(0, 3 * PART), recoiled.subList(0, 3 * PART));

        // getFirst throws if the box holds no shell, so firing must have spawned one near the
        // origin.
        LargeCannonShellProjectile shell = host.level().getEntitiesOfClass(LargeCannonShellProjectile.class, new AABB(-64, 0, -64, 64, 256, 64)).getFirst();
        List<Vector3f> parts = draw(shell);
        assertEquals(4 * PART, parts.size());
        // The nose (the last part) sits ahead of the body along the shell's velocity.
        Vector3f ahead = centre(parts.subList(3 * PART, 4 * PART)).sub(centre(parts.subList(0, PART)));
        Vec3 velocity = shell.getDeltaMovement().normalize();
        // A dot product of 1 means the body-to-nose direction matches the unit velocity.
        assertEquals(1, ahead.normalize().dot(new Vector3f((float) velocity.x, (float) velocity.y, (float) velocity.z)), 1e-4);
    }

    /** Each vertex turned about the entity's origin, first by the heading's yaw, then by its pitch. */
    private static List<Vector3f> aimed(List<Vector3f> vertices, float yaw, float pitch) {
        // Each vertex is copied first, because rotateX and rotateY change the vector they act on.
        // Pitch is applied before yaw.
        return vertices.stream().map(v -> new Vector3f(v).rotateX((float) Math.toRadians(pitch)).rotateY((float) Math.toRadians(yaw))).toList();
    }

    private static void assertSame(List<Vector3f> expected, List<Vector3f> actual) {
        assertEquals(expected.size(), actual.size());
        // Vertices are matched by index within 1e-4 blocks.
        for (int i = 0; i < expected.size(); i++) assertEquals(0, expected.get(i).distance(actual.get(i)), 1e-4, "vertex " + i);
    }

    @Test
    void rocketsAndShellsDrawAlongTheirVelocityAMarkingShellDrawsNothingAndTheFieldGunDrawsItsMesh() {
        for (Entity rocket : List.of(new RocketLauncherProjectile(host.level(), 0.5, 70, 0.5), new SmallRocketProjectile(host.level(), 0.5, 70, 0.5),
                new LargeCannonShellProjectile(host.level(), 0.5, 70, 0.5))) {
            // A velocity along +z is the reference heading that the later draws are turned from.
            rocket.setDeltaMovement(new Vec3(0, 0, 1));
            List<Vector3f> south = draw(rocket);
            assertTrue(south.size() >= PART);
            // Speed does not count, only direction: (2, 0, 0) is a 90 degree yaw from south.
            rocket.setDeltaMovement(new Vec3(2, 0, 0));
            assertSame(aimed(south, 90, 0), draw(rocket));
            // Climbing at 45 degrees while heading south reads as a pitch of -45 in aimed.
            rocket.setDeltaMovement(new Vec3(0, 1, 1));
            assertSame(aimed(south, 0, -45), draw(rocket));
        }

        // A smoke shell that lands parks where it hit as a marker, and is no longer drawn.
        LargeCannonShellProjectile smoke = new LargeCannonShellProjectile(host.level(), 0.5, 70, 4.5);
        smoke.setSmokeMarker(true);
        smoke.setDeltaMovement(new Vec3(0, -1, 0));
        host.level().addFreshEntity(smoke);
        // While falling, the smoke shell draws its four parts like any shell.
        assertEquals(4 * PART, draw(smoke).size());
        // Ten ticks give the shell, dropped from y 70, time to land.
        host.tick(10);
        assertTrue(smoke.isMarking());
        assertEquals(0, draw(smoke).size());

        // The field gun draws the mesh it loads by name, which ships as a blank placeholder.
        BlockPos gun = new BlockPos(3, 64, 3);
        use(TorchCannon.FIELD_GUN_ITEM.get(), 1, gun.below());
        // The mesh resource exists, so the empty draw below means the mesh is blank, not that it
        // failed to load.
        assertTrue(Minecraft.getInstance().getResourceManager()
                .getResource(ResourceLocation.fromNamespaceAndPath("torchcannon", "models/source/field_gun.mesh.json")).isPresent());
        RecordingBuffers drawn = draw(renderer(TorchCannon.FIELD_GUN_BE.get()), host.client().level.getBlockEntity(gun));
        assertEquals(List.of(), drawn.vertices(RenderType.solid()));
    }

    @Test
    void aCraneDrawsABoomStagePerBlockOfExtensionWithTheEndFittedAndItsHoseModule() {
        BlockPos at = fitted(0, TorchCannon.CREATE_TELESCOPIC_CRANE_HEAD_ITEM.get());
        BlockEntityRenderer<SignalFlareCannonBlockEntity> renderer = renderer(TorchCannon.SIGNAL_FLARE_CANNON_BE.get());
        // The yoke, its two pistons (cylinder and rod each), the head and the root boom; nothing past it yet.
        assertEquals(7 * PART, draw(renderer, copy(at)).vertices(RenderType.solid()).size());
        use(TorchCannon.CRANE_BOOM_SEGMENT.get(), 2, at);
        for (int i = 0; i < 4; i++) server(at).changeCraneExtension(1);
        // Four single steps end at five, read from the client copy.
        assertEquals(5, copy(at).getCraneExtension());
        // Five boom stages and the hook at the tip.
        assertEquals((7 + 5 + 1) * PART, draw(renderer, copy(at)).vertices(RenderType.solid()).size());
        use(TorchCannon.CRANE_CLAW_ATTACHMENT.get(), 1, at);
        // A claw adds no parts beyond the hook.
        assertEquals((7 + 5 + 1) * PART, draw(renderer, copy(at)).vertices(RenderType.solid()).size());
        // The winch with its drum.
        use(TorchCannon.CRANE_WINCH_ATTACHMENT.get(), 1, at);
        assertEquals((7 + 5 + 2) * PART, draw(renderer, copy(at)).vertices(RenderType.solid()).size());
        // A hose reel: the housing and its drum at the tip, and the suction intake under a stowed suction hose.
        use(ModItems.DELIVERY_REEL.get(), 1, at);
        // A delivery reel adds no solid part; only the suction reel below adds one.
        assertEquals((7 + 5 + 2) * PART, draw(renderer, copy(at)).vertices(RenderType.solid()).size());
        use(ModItems.SUCTION_REEL.get(), 1, at);
        assertEquals((7 + 5 + 3) * PART, draw(renderer, copy(at)).vertices(RenderType.solid()).size());
    }
}
