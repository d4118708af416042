/*
 * Drives a three-block cannon (cabinet, turret and barrel) through a Host that runs a server
 * level, its player and a client-side copy, and checks the results. Helpers place the cannon by
 * using its item on a block face, fetch the cabinet's block entity at a fixed position, and scan a
 * large box around the origin for dropped stacks or torch projectiles. JUnit Jupiter makes a new
 * test instance for each test method, so each test starts from its own Host. The tests cover
 * registration, placement, the menu and its shift-click sorting, saving and dropping contents,
 * ammo limits, aim limits and firing, where shots land, wrench dismantling and rendering.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import com.example.examplemod.block.CannonCabinetBlock;
import com.example.examplemod.block.CannonTurretBlock;
import com.example.examplemod.blockentity.CannonCabinetBlockEntity;
import com.example.examplemod.client.screen.CannonCabinetScreen;
import com.example.examplemod.entity.CannonTorchProjectile;
import com.example.examplemod.menu.CannonCabinetMenu;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllItems;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import standin.Host;
import standin.RecordingBuffers;

class CannonCabinetTest {
    /** The cabinet stands on the ground, mounted on the top face of the stone below it. */
    private static final BlockPos CABINET = new BlockPos(0, 64, 0);

    /**
     * Created when the instance is created, so every test method gets a fresh level and player.
     */
    private final Host host = Host.start();

    private void hold(Item item, int count) {
        // Replaces whatever was in the main hand rather than adding to it.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
    }

    /** The player uses a cannon item on a face of a block. */
    private void placeCannon(BlockPos support, Direction face) {
        // Exactly one cannon, so a successful placement leaves the hand empty and a refused one
        // leaves a count of 1.
        hold(TorchCannon.CANNON.get(), 1);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, support, face);
    }

    private CannonCabinetBlockEntity cabinet() {
        // The cast fails loudly if the block entity at CABINET is of another type.
        return (CannonCabinetBlockEntity) host.level().getBlockEntity(CABINET);
    }

    private List<ItemStack> dropped() {
        // The box spans 64 blocks each way horizontally and heights 0 to 128, covering every place
        // these tests can drop items; the null means no entity is excluded.
        return host.level().getEntities(null, new AABB(-64, 0, -64, 64, 128, 64), e -> e instanceof ItemEntity).stream()
                .map(e -> ((ItemEntity) e).getItem()).toList();
    }

    private int droppedCount(Item item) {
        // Counts are summed because one drop may be split across several item entities.
        return dropped().stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    private List<Entity> torchesInFlight() {
        // Same box as dropped(), but kept as entities so tests can read position, motion and
        // owner.
        return host.level().getEntities(null, new AABB(-64, 0, -64, 64, 128, 64), e -> e instanceof CannonTorchProjectile);
    }

    @Test
    void startRegistersTheCannonItsPartsTorchesAndMenu() {
        // Seven block ids in the torchcannon namespace; the id is passed as the failure message so
        // a missing one is named.
        for (String block : List.of("cannon_cabinet", "cannon_turret", "cannon_barrel", "cannon_yaw_render", "cannon_barrel_render", "cannon_torch", "cannon_wall_torch")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("torchcannon", block)), block);
        }
        // assertSame checks that the registry lookup returns the very instance the holder
        // supplies, not just an equal one.
        assertSame(TorchCannon.CANNON.get(), BuiltInRegistries.ITEM.get(ResourceLocation.parse("torchcannon:cannon")));
        assertSame(TorchCannon.CANNON_TORCH.get(), BuiltInRegistries.ITEM.get(ResourceLocation.parse("torchcannon:cannon_torch")));
        assertSame(TorchCannon.CANNON_CABINET_BE.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.parse("torchcannon:cannon_cabinet")));
        assertSame(TorchCannon.CANNON_CABINET_MENU.get(), BuiltInRegistries.MENU.get(ResourceLocation.parse("torchcannon:cannon_cabinet")));
    }

    @Test
    void placingOnAWallStandsTheCabinetWithTurretAndBarrelOutwardFromIt() {
        // With stone at (0, 65, 0) and the east face clicked, the cabinet goes to (1, 65, 0), the
        // turret to (2, 65, 0) and the barrel to (3, 65, 0), all facing east.
        BlockPos wall = new BlockPos(0, 65, 0);
        host.level().setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        placeCannon(wall, Direction.EAST);
        assertEquals(Direction.EAST, host.level().getBlockState(wall.relative(Direction.EAST)).getValue(CannonCabinetBlock.FACING));
        assertTrue(host.level().getBlockState(wall.relative(Direction.EAST, 2)).is(TorchCannon.CANNON_TURRET.get()));
        assertEquals(Direction.EAST, host.level().getBlockState(wall.relative(Direction.EAST, 2)).getValue(CannonTurretBlock.FACING));
        assertTrue(host.level().getBlockState(wall.relative(Direction.EAST, 3)).is(TorchCannon.CANNON_BARREL.get()));
        assertInstanceOf(CannonCabinetBlockEntity.class, host.level().getBlockEntity(wall.relative(Direction.EAST)));
        assertTrue(host.player().getItemInHand(InteractionHand.MAIN_HAND).isEmpty());
    }

    @Test
    void placingIsRefusedWhereTheBarrelHasNoRoom() {
        // Stone at (0, 66, 0) is exactly where the barrel would go, so the whole placement is
        // refused and neither cabinet nor turret appears.
        host.level().setBlock(CABINET.above(2), Blocks.STONE.defaultBlockState(), 3);
        placeCannon(CABINET.below(), Direction.UP);
        assertTrue(host.level().getBlockState(CABINET).isAir());
        assertTrue(host.level().getBlockState(CABINET.above()).isAir());
        assertEquals(1, host.player().getItemInHand(InteractionHand.MAIN_HAND).getCount());
    }

    @Test
    void useOpensTheMenuOnBothSidesWithItsScreenAndShiftClickSortsTheSupplies() {
        // Placement empties the main hand, so the later use on the cabinet is made with an empty
        // hand.
        placeCannon(CABINET.below(), Direction.UP);
        host.player().getInventory().setItem(1, new ItemStack(TorchCannon.CANNON_TORCH.get(), 20));
        host.player().getInventory().setItem(2, new ItemStack(Items.GUNPOWDER, 10));
        host.player().getInventory().setItem(3, new ItemStack(Items.BUCKET, 1));
        host.player().getInventory().setItem(4, new ItemStack(Items.OAK_PLANKS, 7));
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, CABINET, Direction.NORTH);

        CannonCabinetMenu menu = assertInstanceOf(CannonCabinetMenu.class, host.player().containerMenu);
        // Twelve cabinet slots first, then the player's 36: main inventory at 12 to 38 and the
        // hotbar at 39 to 47.
        assertEquals(12 + 36, menu.slots.size());
        // Opening the menu on the server must also open a matching menu on the client, bound to
        // the client level's copy of the cabinet.
        CannonCabinetMenu clientMenu = assertInstanceOf(CannonCabinetMenu.class, host.client().player.containerMenu);
        assertSame(host.client().level.getBlockEntity(CABINET), clientMenu.getCabinet());
        CannonCabinetScreen screen = assertInstanceOf(CannonCabinetScreen.class, host.client().screen);
        assertSame(clientMenu, screen.getMenu());

        // Hotbar slot n is menu slot 39 + n.
        host.shiftClick(host.player(), 40);
        // Inventory slot 2 (gunpowder) is menu slot 41 and slot 3 (bucket) is menu slot 42; the
        // planks in slot 4 are never clicked.
        host.shiftClick(host.player(), 41);
        host.shiftClick(host.player(), 42);
        // 20 torches fill slot 0 to its limit of 16 and put the remaining 4 in slot 1; gunpowder
        // goes to slot 8, and the bucket is not accepted, so it stays in inventory slot 3.
        assertEquals(16, cabinet().getItem(0).getCount());
        assertEquals(4, cabinet().getItem(1).getCount());
        assertEquals(10, cabinet().getItem(8).getCount());
        assertEquals(20, cabinet().getTorchAmmo());
        assertEquals(10, cabinet().getGunpowderCount());
        assertTrue(host.player().getInventory().getItem(3).is(Items.BUCKET));

        // A tick sends the menu's slots to the client: the cabinet's three stacks and the player's bucket and planks are drawn.
        host.tick(1);
        GuiGraphics graphics = new GuiGraphics();
        // Mouse at (0, 0) and partial tick 0; the title is matched by its exact text.
        screen.render(graphics, 0, 0, 0);
        assertTrue(graphics.texts.stream().anyMatch(text -> text.text().equals("Cannon Torches")));
        assertEquals(5, graphics.items.size());
    }

    @Test
    void closingReopeningAndSavingKeepTheContentsAndBreakingDropsThem() {
        placeCannon(CABINET.below(), Direction.UP);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, CABINET, Direction.NORTH);
        CannonCabinetMenu menu = (CannonCabinetMenu) host.player().containerMenu;
        // Hotbar slot 0 is menu slot 39 and hotbar slot 5 is menu slot 44, the two shift-clicks
        // below.
        host.player().getInventory().setItem(0, new ItemStack(TorchCannon.CANNON_TORCH.get(), 7));
        host.player().getInventory().setItem(5, new ItemStack(Items.GUNPOWDER, 3));
        host.shiftClick(host.player(), 39);
        host.shiftClick(host.player(), 44);
        // Writing slot 0 directly overrides the 7 torches just moved, so every later check expects
        // 9.
        menu.slots.get(0).set(new ItemStack(TorchCannon.CANNON_TORCH.get(), 9));
        // Closing must clear the menu on both the server and the client player.
        host.player().closeContainer();
        assertNull(host.player().containerMenu);
        assertNull(host.client().player.containerMenu);

        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, CABINET, Direction.NORTH);
        CannonCabinetMenu reopened = assertInstanceOf(CannonCabinetMenu.class, host.player().containerMenu);
        assertEquals(9, reopened.slots.get(0).getItem().getCount());
        assertEquals(3, reopened.slots.get(8).getItem().getCount());

        // A full save and load through the registry access checks that both the torch and
        // gunpowder counts survive serialisation.
        BlockEntity loaded = BlockEntity.loadStatic(CABINET, cabinet().getBlockState(), cabinet().saveWithFullMetadata(host.level().registryAccess()), host.level().registryAccess());
        assertEquals(9, ((CannonCabinetBlockEntity) loaded).getTorchAmmo());
        assertEquals(3, ((CannonCabinetBlockEntity) loaded).getGunpowderCount());

        // The reopened menu is still open when the block breaks; the tick afterwards is what
        // clears it.
        host.breakBlock(host.player(), CABINET);
        assertEquals(9, droppedCount(TorchCannon.CANNON_TORCH.get()));
        assertEquals(3, droppedCount(Items.GUNPOWDER));
        host.tick(1);
        assertNull(host.player().containerMenu);
    }

    @Test
    void torchSlotsHoldSixteenEachAndTheLastTwelve() {
        placeCannon(CABINET.below(), Direction.UP);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, CABINET, Direction.NORTH);
        // 64 + 64 = 128 torches offered; seven slots of 16 plus a last slot of 12 take 124, so the
        // second stack keeps 4.
        host.player().getInventory().setItem(0, new ItemStack(TorchCannon.CANNON_TORCH.get(), 64));
        host.player().getInventory().setItem(1, new ItemStack(TorchCannon.CANNON_TORCH.get(), 64));
        host.shiftClick(host.player(), 39);
        host.shiftClick(host.player(), 40);
        for (int slot = 0; slot < 7; slot++) assertEquals(16, cabinet().getItem(slot).getCount());
        assertEquals(12, cabinet().getItem(7).getCount());
        assertEquals(CannonCabinetBlockEntity.MAX_TORCH_AMMO, cabinet().getTorchAmmo());
        assertEquals(4, host.player().getInventory().getItem(1).getCount());
    }

    @Test
    void aimStaysInItsLimitsAndFiringLaunchesATorchThatStandsWhereItLands() {
        placeCannon(CABINET.below(), Direction.UP);
        CannonCabinetBlockEntity cannon = cabinet();
        // Pitch is clamped to between -45 and 75.
        cannon.changePitch(100);
        assertEquals(75, cannon.getPitch());
        cannon.changePitch(-200);
        assertEquals(-45, cannon.getPitch());
        // Powder charge is clamped to between 1 and 5, leaving it at 1 for the first shot below.
        cannon.changePowderCharge(9);
        assertEquals(5, cannon.getPowderCharge());
        cannon.changePowderCharge(-9);
        assertEquals(1, cannon.getPowderCharge());
        // Yaw wraps rather than clamps: 200 becomes 200 - 360 = -160.
        cannon.changeYaw(200);
        assertEquals(-160, cannon.getYaw());

        cannon.setYaw(0);
        cannon.setPitch(0);
        // Five torches in slot 0; one firing uses exactly one.
        cannon.setItem(0, new ItemStack(TorchCannon.CANNON_TORCH.get(), 5));
        cannon.fireControlPressed(host.player());
        assertEquals(4, cannon.getTorchAmmo());
        CannonTorchProjectile torch = (CannonTorchProjectile) torchesInFlight().getFirst();
        // Yaw 0 on a floor mount aims north, from 1.34 blocks out of the turret's centre.
        assertEquals(0.5, torch.getX(), 1e-9);
        // The turret's centre is (0.5, 65.5, 0.5), so 1.34 north gives z = 0.5 - 1.34 = -0.84 at
        // the same height.
        assertEquals(65.5, torch.getY(), 1e-9);
        assertEquals(-0.84, torch.getZ(), 1e-9);
        // With charge 1 the launch speed is 1.15 blocks per tick; the wall test's charge of 5
        // gives 2.15.
        assertEquals(1.15, torch.getDeltaMovement().length(), 1e-9);
        assertSame(host.player(), torch.getOwner());

        // Forty ticks is enough for the shot to land; exactly one standing torch must appear on
        // the ground row y = 64 north of the cabinet.
        host.tick(40);
        assertTrue(torchesInFlight().isEmpty());
        int standing = 0;
        for (int z = -40; z < 0; z++) if (host.level().getBlockState(new BlockPos(0, 64, z)).is(TorchCannon.CANNON_TORCH_BLOCK.get())) standing++;
        assertEquals(1, standing);
    }

    @Test
    void aTorchThatHitsAWallHangsOnItAndChargeSpeedsTheShot() {
        placeCannon(CABINET.below(), Direction.UP);
        CannonCabinetBlockEntity cannon = cabinet();
        // A stone column at z = -6 from y 64 to 71 stands in the line of a level shot north.
        for (int y = 64; y < 72; y++) host.level().setBlock(new BlockPos(0, y, -6), Blocks.STONE.defaultBlockState(), 3);
        cannon.setItem(0, new ItemStack(TorchCannon.CANNON_TORCH.get(), 2));
        cannon.setPowderCharge(5);
        cannon.fireControlPressed(host.player());
        assertEquals(2.15, torchesInFlight().getFirst().getDeltaMovement().length(), 1e-9);
        host.tick(10);
        assertTrue(host.level().getBlockState(new BlockPos(0, 65, -5)).is(TorchCannon.CANNON_WALL_TORCH_BLOCK.get()));
        // The torch hangs on the air block south of the stone, at (0, 65, -5), facing south, away
        // from the wall.
        assertEquals(Direction.SOUTH, host.level().getBlockState(new BlockPos(0, 65, -5)).getValue(WallTorchBlock.FACING));
    }

    @Test
    void aTorchThatHitsSomeoneIsGoneAndPlacesNothing() {
        placeCannon(CABINET.below(), Direction.UP);
        ServerPlayer target = new ServerPlayer(host.level());
        // The target stands at (0.5, 64, -4.5), in the path of the default level shot north.
        target.setPos(0.5, 64, -4.5);
        host.level().addFreshEntity(target);
        cabinet().setItem(0, new ItemStack(TorchCannon.CANNON_TORCH.get(), 1));
        cabinet().fireControlPressed(host.player());
        host.tick(40);
        assertTrue(torchesInFlight().isEmpty());
        // No block at all may appear on the ground row, not even a torch where the player was hit.
        for (int z = -40; z < 0; z++) assertTrue(host.level().getBlockState(new BlockPos(0, 64, z)).isAir());
    }

    @Test
    void aSteepShotClearsTheBarrel() {
        placeCannon(CABINET.below(), Direction.UP);
        // At the upper pitch limit of 75 the shot must start outside the barrel, which occupies y
        // 66 to 67.
        cabinet().setPitch(75);
        cabinet().setItem(0, new ItemStack(TorchCannon.CANNON_TORCH.get(), 1));
        cabinet().fireControlPressed(host.player());
        host.tick(1);
        assertEquals(1, torchesInFlight().size());
        // After one tick the torch is above the barrel's top at y 67, so it was not caught by the
        // barrel.
        assertTrue(torchesInFlight().getFirst().getY() > 67);
    }

    @Test
    void withNoTorchesTheCannonDoesNotFire() {
        placeCannon(CABINET.below(), Direction.UP);
        // Only gunpowder, in slot 8; a refused shot must not consume any of it.
        cabinet().setItem(8, new ItemStack(Items.GUNPOWDER, 4));
        cabinet().fireControlPressed(host.player());
        assertTrue(torchesInFlight().isEmpty());
        assertEquals(4, cabinet().getGunpowderCount());
        assertEquals("Torch Cannon: no Cannon Torches loaded", host.player().actionBarMessages.getLast().getString());
    }

    @Test
    void aWrenchOnTheTurretDismantlesTheCannonAndGivesItBack() {
        placeCannon(CABINET.below(), Direction.UP);
        cabinet().setItem(0, new ItemStack(TorchCannon.CANNON_TORCH.get(), 3));
        hold(AllItems.WRENCH, 1);
        // The wrench is used on the turret, the middle block.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, CABINET.above(), Direction.NORTH);
        // All three blocks, at heights 64, 65 and 66, must be gone.
        for (int up = 0; up < 3; up++) assertTrue(host.level().getBlockState(CABINET.above(up)).isAir());
        assertEquals(1, droppedCount(TorchCannon.CANNON.get()));
        // Both the cannon item and the cabinet's loaded torches drop.
        assertEquals(3, droppedCount(TorchCannon.CANNON_TORCH.get()));
    }

    @Test
    void aWrenchOnTheBarrelDismantlesTooButGivesNothingInCreative() {
        placeCannon(CABINET.below(), Direction.UP);
        // In creative mode neither the cannon item nor the contents drop.
        host.player().setCreative(true);
        hold(AllItems.WRENCH, 1);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, CABINET.above(2), Direction.NORTH);
        for (int up = 0; up < 3; up++) assertTrue(host.level().getBlockState(CABINET.above(up)).isAir());
        assertTrue(dropped().isEmpty());
    }

    @Test
    void aWrenchOnABarrelWithNoCabinetBehindItDoesNothing() {
        BlockPos barrel = new BlockPos(3, 64, 3);
        // A barrel set alone, with no cabinet two blocks below it.
        host.level().setBlock(barrel, TorchCannon.CANNON_BARREL.get().defaultBlockState(), 3);
        hold(AllItems.WRENCH, 1);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, barrel, Direction.NORTH);
        assertTrue(host.level().getBlockState(barrel).is(TorchCannon.CANNON_BARREL.get()));
        // Only the cannon item is checked, since nothing else could drop here.
        assertFalse(dropped().stream().anyMatch(stack -> stack.is(TorchCannon.CANNON.get())));
    }
    /** The angle in degrees that a point turned by about a centre, seen along an axis. */
    private static double turned(Vector3f before, Vector3f after, Vector3f centre, Vector3f axis) {
        // Both points are measured from the centre of rotation.
        Vector3f from = new Vector3f(before).sub(centre);
        Vector3f to = new Vector3f(after).sub(centre);
        // Removes the part along the axis, leaving only the movement in the plane around it; this
        // needs a unit axis, as both callers pass.
        from.sub(new Vector3f(axis).mul(from.dot(axis)));
        to.sub(new Vector3f(axis).mul(to.dot(axis)));
        // The angle between the projected vectors, in the range 0 to 180 degrees, so the direction
        // of the turn is not checked.
        return Math.toDegrees(from.angle(to));
    }

    @Test
    @SuppressWarnings("unchecked")
    void theRendererDrawsTheGaugesYawPieceAndBarrelAtTheClientCopysAim() {
        placeCannon(CABINET.below(), Direction.UP);
        cabinet().setItem(0, new ItemStack(TorchCannon.CANNON_TORCH.get(), 16));
        cabinet().setItem(1, new ItemStack(TorchCannon.CANNON_TORCH.get(), 4));
        cabinet().setItem(8, new ItemStack(Items.GUNPOWDER, 10));
        BlockEntityRenderer<CannonCabinetBlockEntity> renderer = host.blockEntityRenderer(TorchCannon.CANNON_CABINET_BE.get());
        // The client level's copy is what gets rendered, so the aim checks below rely on server
        // changes reaching it.
        CannonCabinetBlockEntity copy = (CannonCabinetBlockEntity) host.client().level.getBlockEntity(CABINET);

        RecordingBuffers level = new RecordingBuffers();
        // Partial tick 0, full-bright packed light 0xF000F0 and overlay 0.
        renderer.render(copy, 0, new PoseStack(), level, 0xF000F0, 0);
        // The gauges read torch ammo 16 + 4 = 20 and gunpowder 10, each padded to three digits.
        assertEquals(List.of("020", "010"), level.texts());
        List<Vector3f> solid = level.vertices(RenderType.solid());
        // Vertex 0 is taken as a point on the yaw piece and vertex half as a point on the barrel,
        // so the two parts must emit their solid vertices in that order and in equal numbers.
        int half = solid.size() / 2;

        cabinet().setYaw(90);
        cabinet().setPitch(30);
        // The server-side change is visible on the client copy at once, without a tick.
        assertEquals(90, copy.getYaw());
        RecordingBuffers aimed = new RecordingBuffers();
        renderer.render(copy, 0, new PoseStack(), aimed, 0xF000F0, 0);
        List<Vector3f> turned = aimed.vertices(RenderType.solid());
        // The yaw piece turns about the turret's upright axis through its centre; the barrel also
        // lifts by the pitch about its pivot, on the axis that the yaw turned with it.
        assertEquals(90, turned(solid.get(0), turned.get(0), new Vector3f(0.5f, 1.5f, 0.5f), new Vector3f(0, 1, 0)), 1e-3);
        // Applies the 90 degree yaw to the unaimed barrel vertex about the vertical line x = 0.5,
        // z = 0.5, so only the pitch remains.
        Vector3f unpitched = new Vector3f(solid.get(half)).sub(0.5f, 0, 0.5f).rotateY((float) Math.toRadians(90)).add(0.5f, 0, 0.5f);
        // The pitch pivot is (0.4375, 1.534375, 0.5) and its axis is -Z, the horizontal axis after
        // the yaw has turned with the barrel.
        assertEquals(30, turned(unpitched, turned.get(half), new Vector3f(0.4375f, 1.534375f, 0.5f), new Vector3f(0, 0, -1)), 1e-3);
    }
}
