/*
 * Checks the explosive blocks, supply crates, blasting wire and thrown dynamite by driving a
 * player through Host and reading back the server level, the client's level and the player's
 * inventory. Each test builds a world by placing blocks with a held item, then uses crates,
 * charges and plungers by hand. Where a fuse or a flight matters, the test advances the world with
 * host.tick. Reading the block entity from host.client().level as well as host.level() shows that
 * crate contents reach the client. Wire spool clicks always come in pairs, the first picking a
 * device and the second joining it.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.example.examplemod.block.CannonAmmoCrateBlock;
import com.example.examplemod.block.CannonToolCrateBlock;
import com.example.examplemod.block.DynamiteBundleBlock;
import com.example.examplemod.block.DynamiteStickPileBlock;
import com.example.examplemod.block.LargeDynamiteBundleBlock;
import com.example.examplemod.block.TntCrateBlock;
import com.example.examplemod.blockentity.CannonAmmoCrateBlockEntity;
import com.example.examplemod.blockentity.CannonToolCrateBlockEntity;
import com.example.examplemod.blockentity.TntCrateBlockEntity;
import com.example.examplemod.entity.BundleDynamiteProjectile;
import com.example.examplemod.entity.SingleDynamiteProjectile;


import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import standin.Host;

class ExplosivesTest {
    /**
     * Placed blocks sit here, on top of the ground block at (3, 63, 3); later tests expect that
     * ground to be stone.
     */
    private static final BlockPos CRATE = new BlockPos(3, 64, 3);

    /**
     * JUnit makes a new test instance for each test method, so every test starts a separate Host
     * and world and shares no state with the others.
     */
    private final Host host = Host.start();

    /** The player, holding the given item (or nothing), uses it on a face of a block. */
    private InteractionResult use(ItemLike held, boolean sneaking, BlockPos pos, Direction face) {
        // Pins the main hand to hotbar slot 8 on every call, so each call overwrites that same
        // slot.
        host.player().getInventory().selected = 8;
        host.player().setShiftKeyDown(sneaking);
        // A fresh stack of 16 goes into the hand on each call. One item consumed therefore leaves
        // 15, and a refused use leaves 16.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, held == null ? ItemStack.EMPTY : new ItemStack(held, 16));
        return host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos, face);
    }

    /** The player places a block item on the ground at pos. */
    private void place(ItemLike item, BlockPos pos) {
        // The click lands on the top face of the block below pos, so there must be a solid block
        // under pos.
        use(item, false, pos.below(), Direction.UP);
    }

    private BlockState state(BlockPos pos) {
        return host.level().getBlockState(pos);
    }

    private int carried(Item item) {
        // Sums the counts over the whole main inventory list, the held slot included.
        return host.player().getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void startRegistersTheExplosivesTheCratesAndOneAmmoCratePerRound() {
        // Every id is checked under the mod's namespace, and the failure message names the one
        // that is missing.
        for (String block : List.of("tnt_crate", "dynamite_stick_pile", "dynamite_bundle", "large_dynamite_bundle", "blasting_plunger", "cannon_tool_crate")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath(TorchCannon.MODID, block)), block);
        }
        for (String item : List.of("dynamite_stick", "dynamite_bundle", "large_dynamite_bundle", "blasting_wire_spool", "tnt_crate", "blasting_plunger")) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath(TorchCannon.MODID, item)), item);
        }
        assertTrue(TorchCannon.AMMO_CRATES.size() > 10);
        for (var crate : TorchCannon.AMMO_CRATES) {
            // ITEM is a defaulted registry, so get on an unknown id returns air rather than null.
            // Comparing the key back with ammoId is what catches a round that isn't registered.
            Item round = BuiltInRegistries.ITEM.get(ResourceLocation.parse(crate.get().ammoId()));
            assertTrue(round != null && BuiltInRegistries.ITEM.getKey(round).toString().equals(crate.get().ammoId()), crate.get().ammoId());
            // Each crate's id must be its round's path plus "_crate", as with mortar_round and
            // mortar_round_crate.
            assertEquals(crate.getId().getPath(), BuiltInRegistries.ITEM.getKey(round).getPath() + "_crate");
        }
    }
    @Test
    void theAmmoCrateOpensToThePlayerHandsOutItsRoundsOneByOneAndClosesOnSneakUse() {
        Item round = TorchCannon.MORTAR_ROUND.get();
        place(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(TorchCannon.MODID, "mortar_round_crate")), CRATE);
        // In Minecraft a yaw of 90 points west. The facing check below expects WEST.
        host.player().setYRot(90);
        use(null, false, CRATE, Direction.UP);
        assertTrue(state(CRATE).getValue(CannonAmmoCrateBlock.OPEN));
        assertEquals(Direction.WEST, state(CRATE).getValue(CannonAmmoCrateBlock.FACING));
        // The use that opens the crate gives out no round.
        assertEquals(0, carried(round));
        // Of these six uses only four yield a round, so a fresh mortar crate holds four and
        // further uses give nothing.
        for (int i = 0; i < 6; i++) use(null, false, CRATE, Direction.UP);
        assertEquals(4, carried(round));
        // The client's copy also shows zero, so the emptied count has reached the client.
        CannonAmmoCrateBlockEntity copy = (CannonAmmoCrateBlockEntity) host.client().level.getBlockEntity(CRATE);
        assertEquals(0, copy.count());
        use(null, true, CRATE, Direction.UP);
        assertFalse(state(CRATE).getValue(CannonAmmoCrateBlock.OPEN));
        // Saving with full metadata and rebuilding through loadStatic shows that the empty count
        // survives a save and load instead of coming back full.
        CannonAmmoCrateBlockEntity loaded = (CannonAmmoCrateBlockEntity) net.minecraft.world.level.block.entity.BlockEntity.loadStatic(CRATE, state(CRATE),
                host.level().getBlockEntity(CRATE).saveWithFullMetadata(host.level().registryAccess()), host.level().registryAccess());
        assertEquals(0, loaded.count());
    }

    @Test
    void theToolCrateOpensHandsOutItsSevenToolsInOrderAndTakesOneBack() {
        place(TorchCannon.CANNON_TOOL_CRATE_ITEM.get(), CRATE);
        // The first empty-hand use only opens the crate. The eight after it hand out the seven
        // tools, and the last of them finds the crate empty.
        use(null, false, CRATE, Direction.UP);
        assertTrue(state(CRATE).getValue(CannonToolCrateBlock.OPEN));
        for (int i = 0; i < 8; i++) use(null, false, CRATE, Direction.UP);
        for (Item tool : CannonToolCrateBlockEntity.tools()) assertEquals(1, carried(tool), tool.toString());
        CannonToolCrateBlockEntity crate = (CannonToolCrateBlockEntity) host.level().getBlockEntity(CRATE);
        // Slot 0 is empty once its tool has been taken.
        assertFalse(crate.has(0));
        // Using the crate while holding the firing cord puts one back, so slot 3 is full again and
        // the held 16 drop to 15. The client's copy agrees.
        use(TorchCannon.FIRING_CORD.get(), false, CRATE, Direction.UP);
        assertTrue(crate.has(3));
        assertEquals(15, host.player().getItemInHand(InteractionHand.MAIN_HAND).getCount());
        assertTrue(((CannonToolCrateBlockEntity) host.client().level.getBlockEntity(CRATE)).has(3));
    }

    @Test
    void sneakUsingDynamitePlacesChargesAgainstTheFaceAndStacksSticksAndBundlesUpToTheirMaximum() {
        BlockPos ground = CRATE.below();
        // A sneaking use on the ground's top face puts the pile in the air block above. It faces
        // DOWN, towards the block it rests on.
        use(TorchCannon.DYNAMITE_STICK.get(), true, ground, Direction.UP);
        assertTrue(state(CRATE).is(TorchCannon.DYNAMITE_STICK_PILE.get()));
        assertEquals(Direction.DOWN, state(CRATE).getValue(DynamiteStickPileBlock.FACING));
        assertEquals(15, host.player().getItemInHand(InteractionHand.MAIN_HAND).getCount());
        // The first stick and five of these fill the pile to its maximum of six. The last two uses
        // on the full pile's top go into a new pile above it.
        for (int i = 0; i < 7; i++) use(TorchCannon.DYNAMITE_STICK.get(), true, CRATE, Direction.UP);
        assertEquals(6, state(CRATE).getValue(DynamiteStickPileBlock.COUNT));
        assertTrue(state(CRATE.above()).is(TorchCannon.DYNAMITE_STICK_PILE.get()));

        BlockPos wall = CRATE.relative(Direction.EAST, 2);
        host.level().setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        // The first bundle goes against the wall's west face, into the block west of the wall. The
        // next two click that bundle's own west face and stack into it, giving a count of 3. Its
        // FACING points EAST, towards the supporting wall.
        for (int i = 0; i < 3; i++) use(TorchCannon.DYNAMITE_BUNDLE_ITEM.get(), true, i == 0 ? wall : wall.relative(Direction.WEST), Direction.WEST);
        assertEquals(3, state(wall.relative(Direction.WEST)).getValue(DynamiteBundleBlock.COUNT));
        assertEquals(Direction.EAST, state(wall.relative(Direction.WEST)).getValue(DynamiteBundleBlock.FACING));

        BlockPos large = CRATE.relative(Direction.NORTH, 2);
        use(TorchCannon.LARGE_DYNAMITE_BUNDLE_ITEM.get(), true, large.below(), Direction.UP);
        // Clicking the top of the first large bundle puts the second into the block above rather
        // than into the same block.
        use(TorchCannon.LARGE_DYNAMITE_BUNDLE_ITEM.get(), true, large, Direction.UP);
        assertEquals(Direction.DOWN, state(large).getValue(LargeDynamiteBundleBlock.FACING));
        assertTrue(state(large.above()).is(TorchCannon.LARGE_DYNAMITE_BUNDLE.get()));
    }

    @Test
    void theTntCrateTakesBundlesUpToNineGivesTheLastBackAndOpensAndCloses() {
        place(TorchCannon.TNT_CRATE_ITEM.get(), CRATE);
        TntCrateBlockEntity crate = (TntCrateBlockEntity) host.level().getBlockEntity(CRATE);
        // This use only opens the crate. The two after it each take one bundle, so a new crate
        // starts with nine (9 - 2 = 7).
        use(null, false, CRATE, Direction.UP);
        assertTrue(state(CRATE).getValue(TntCrateBlock.OPEN));
        use(null, false, CRATE, Direction.UP);
        use(null, false, CRATE, Direction.UP);
        assertEquals(7, crate.bundles());
        assertEquals(2, carried(TorchCannon.DYNAMITE_BUNDLE_ITEM.get()));
        use(TorchCannon.DYNAMITE_BUNDLE_ITEM.get(), false, CRATE, Direction.UP);
        use(TorchCannon.DYNAMITE_BUNDLE_ITEM.get(), false, CRATE, Direction.UP);
        assertEquals(9, crate.bundles());
        // A full crate refuses the tenth bundle. The held stack therefore stays at the 16 the
        // helper put in.
        use(TorchCannon.DYNAMITE_BUNDLE_ITEM.get(), false, CRATE, Direction.UP);
        assertEquals(9, crate.bundles());
        assertEquals(16, host.player().getItemInHand(InteractionHand.MAIN_HAND).getCount());
        // The client's copy also shows 9.
        assertEquals(9, ((TntCrateBlockEntity) host.client().level.getBlockEntity(CRATE)).bundles());
        use(null, true, CRATE, Direction.UP);
        assertFalse(state(CRATE).getValue(TntCrateBlock.OPEN));
    }
    private TntCrateBlockEntity crate(BlockPos pos) {
        return (TntCrateBlockEntity) host.level().getBlockEntity(pos);
    }

    private String lastMessage() {
        return host.player().actionBarMessages.getLast().getString();
    }

    @Test
    void theWireSpoolJoinsCrateToCrateAndCrateToPlungerInTwoClicksAndRefusesAnythingElse() {
        BlockPos other = CRATE.relative(Direction.EAST, 6), plunger = CRATE.relative(Direction.WEST, 4), secondPlunger = CRATE.relative(Direction.NORTH, 4);
        for (BlockPos pos : List.of(CRATE, other)) place(TorchCannon.TNT_CRATE_ITEM.get(), pos);
        for (BlockPos pos : List.of(plunger, secondPlunger)) place(TorchCannon.BLASTING_PLUNGER_ITEM.get(), pos);
        Item spool = TorchCannon.BLASTING_WIRE_SPOOL.get();

        // The first click records who is wiring. The second click, on another charge, joins the
        // two both ways and clears that record.
        use(spool, false, CRATE, Direction.UP);
        assertEquals(host.player().getUUID(), crate(CRATE).wiringPlayer());
        assertEquals("Wire attached. Connect it to a charge or blasting plunger.", lastMessage());
        use(spool, false, other, Direction.UP);
        assertEquals(Set.of(other), crate(CRATE).wireLinks());
        assertEquals(Set.of(CRATE), crate(other).wireLinks());
        assertEquals(null, crate(CRATE).wiringPlayer());
        assertEquals("Blasting wire connected.", lastMessage());

        // Clicking the same crate twice starts a wire and then drops it, leaving no one wiring.
        use(spool, false, other, Direction.UP);
        use(spool, false, other, Direction.UP);
        assertEquals(null, crate(other).wiringPlayer());
        // Plunger first and crate second joins them. The crate then holds both its wires.
        use(spool, false, plunger, Direction.UP);
        use(spool, false, other, Direction.UP);
        assertEquals(Set.of(CRATE, plunger), crate(other).wireLinks());

        use(spool, false, plunger, Direction.UP);
        // Two plungers can't be joined, so the use fails and the player is told why.
        assertEquals(InteractionResult.FAIL, use(spool, false, secondPlunger, Direction.UP));
        assertEquals("Connect the plunger to a charge, or join two charges.", lastMessage());
        // A position holding neither a charge nor a plunger gets PASS, so the spool lets the use
        // go on.
        assertEquals(InteractionResult.PASS, use(spool, false, CRATE.relative(Direction.SOUTH, 3), Direction.UP));
    }

    @Test
    void thePlungerSetsOffTheWiredNetworkAfterTheFusesAndEmptyCratesGoWithoutABlast() {
        BlockPos far = CRATE.relative(Direction.SOUTH, 10), empty = CRATE.relative(Direction.EAST, 10), plunger = CRATE.relative(Direction.WEST, 10);
        for (BlockPos pos : List.of(CRATE, far, empty)) place(TorchCannon.TNT_CRATE_ITEM.get(), pos);
        place(TorchCannon.BLASTING_PLUNGER_ITEM.get(), plunger);
        // One use opens the crate and nine take out all its bundles, emptying it.
        for (int i = 0; i < 10; i++) use(null, false, empty, Direction.UP);
        assertEquals(0, crate(empty).bundles());
        Item spool = TorchCannon.BLASTING_WIRE_SPOOL.get();
        // The far and empty crates are wired only to CRATE, so the plunger reaches them through
        // it.
        for (BlockPos[] wire : new BlockPos[][] {{plunger, CRATE}, {CRATE, far}, {CRATE, empty}}) {
            use(spool, false, wire[0], Direction.UP);
            use(spool, false, wire[1], Direction.UP);
        }
        // Moves the player well clear of the blasts.
        host.player().setPos(-40, 64, -40);

        use(null, false, plunger, Direction.UP);
        host.tick(1);
        // After one tick nothing has gone off yet; by seven ticks every wired crate has. The fuses
        // end between those two points.
        assertTrue(state(CRATE).is(TorchCannon.TNT_CRATE.get()));
        host.tick(6);
        for (BlockPos charge : List.of(CRATE, far, empty)) assertTrue(state(charge).isAir(), charge.toString());
        assertTrue(state(CRATE.below()).isAir());
        assertTrue(state(far.below(2)).isAir());
        // The emptied crate is removed without a blast, so the stone under it stays.
        assertTrue(state(empty.below()).is(Blocks.STONE));
        assertTrue(state(plunger).is(TorchCannon.BLASTING_PLUNGER.get()));
    }
    @Test
    void thrownDynamiteLandsAndBlastsAsItsKindDoes() {
        // Grass west and leaves east of the stick's landing point test what a single stick clears.
        host.level().setBlock(CRATE.relative(Direction.WEST), Blocks.SHORT_GRASS.defaultBlockState(), 3);
        host.level().setBlock(CRATE.relative(Direction.EAST), Blocks.OAK_LEAVES.defaultBlockState(), 3);
        // The player stands two blocks east of where the stick falls, inside the blast.
        host.player().setPos(5.5, 64, 3.5);
        Snowball stick = new SingleDynamiteProjectile(host.level(), 3.5, 68, 3.5);
        BlockPos bundleAt = CRATE.relative(Direction.EAST, 10);
        Snowball bundle = new BundleDynamiteProjectile(host.level(), bundleAt.getX() + 0.5, 68, bundleAt.getZ() + 0.5);
        for (Snowball thrown : List.of(stick, bundle)) {
            // Both fall straight down from y 68 at 0.8 blocks a tick, so they land well within the
            // ten ticks.
            thrown.setDeltaMovement(new Vec3(0, -0.8, 0));
            host.level().addFreshEntity(thrown);
        }
        host.tick(10);
        assertFalse(stick.isAlive());
        assertFalse(bundle.isAlive());
        assertTrue(state(CRATE.relative(Direction.WEST)).isAir());
        assertTrue(state(CRATE.relative(Direction.EAST)).isAir());
        // The stick clears the plants beside it but not the stone below. The player is left at 6.0
        // health.
        assertTrue(state(CRATE.below()).is(Blocks.STONE));
        assertEquals(6.0f, host.player().getHealth());
        assertTrue(state(bundleAt.below()).isAir());
        // A bundle digs out the block under it but not three blocks down.
        assertTrue(state(bundleAt.below(3)).is(Blocks.STONE));
    }
    /** Draws the client's copy of the block entity at pos with the renderer that the client start bound to its type. */
    private int drawn(BlockPos pos, RenderType type) {
        // Counts only the vertices of the given render type, so a crate's wire and its contents
        // can be checked apart.
        return host.renderBlockEntity(pos, 0).vertices(type).size();
    }

    @Test
    void theRenderersDrawTheWireBetweenCratesAndWhatOpenCratesHold() {
        BlockPos other = CRATE.relative(Direction.EAST, 6);
        for (BlockPos pos : List.of(CRATE, other)) place(TorchCannon.TNT_CRATE_ITEM.get(), pos);
        use(TorchCannon.BLASTING_WIRE_SPOOL.get(), false, CRATE, Direction.UP);
        use(TorchCannon.BLASTING_WIRE_SPOOL.get(), false, other, Direction.UP);
        // A six-block wire is 108 spans of eight faces, each six strip vertices, drawn once, by one of its two crates.
        assertEquals(108 * 8 * 6, drawn(CRATE, RenderType.leash()) + drawn(other, RenderType.leash()));
        // A closed crate draws no solid geometry.
        assertEquals(0, drawn(CRATE, RenderType.solid()));
        use(null, false, CRATE, Direction.UP);
        use(null, false, CRATE, Direction.UP);
        // One use opens the crate and one takes a bundle. Eight remain, and the count works out to
        // four vertices each.
        assertEquals(8 * 4, drawn(CRATE, RenderType.solid()));

        BlockPos ammo = CRATE.relative(Direction.SOUTH, 3);
        place(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(TorchCannon.MODID, "mortar_round_crate")), ammo);
        use(null, false, ammo, Direction.UP);
        // Counted once the crate is open and still full of its four rounds.
        int full = drawn(ammo, RenderType.solid());
        for (int i = 0; i < 4; i++) use(null, false, ammo, Direction.UP);
        // Each mortar round is three boxes of six faces.
        assertEquals(4 * 3 * 24, full - drawn(ammo, RenderType.solid()));

        BlockPos tools = CRATE.relative(Direction.NORTH, 3);
        place(TorchCannon.CANNON_TOOL_CRATE_ITEM.get(), tools);
        use(null, false, tools, Direction.UP);
        int allTools = drawn(tools, RenderType.solid());
        // These two uses take two tools, and each taken tool removes four vertices.
        use(null, false, tools, Direction.UP);
        use(null, false, tools, Direction.UP);
        assertEquals(2 * 4, allTools - drawn(tools, RenderType.solid()));
    }
    @Test
    void chargesTouchingABlastGoWithItAndChargesWithinFiveBlocksAreLitForLater() {
        BlockPos plunger = CRATE.relative(Direction.WEST, 6), touching = CRATE.relative(Direction.EAST), near = CRATE.relative(Direction.EAST, 5);
        // The stick at CRATE is the only charge wired to the plunger. The bundle east of it
        // touches it, and the stick five blocks east does not.
        use(TorchCannon.DYNAMITE_STICK.get(), true, CRATE.below(), Direction.UP);
        use(TorchCannon.DYNAMITE_BUNDLE_ITEM.get(), true, touching.below(), Direction.UP);
        use(TorchCannon.DYNAMITE_STICK.get(), true, near.below(), Direction.UP);
        place(TorchCannon.BLASTING_PLUNGER_ITEM.get(), plunger);
        use(TorchCannon.BLASTING_WIRE_SPOOL.get(), false, plunger, Direction.UP);
        use(TorchCannon.BLASTING_WIRE_SPOOL.get(), false, CRATE, Direction.UP);

        use(null, false, plunger, Direction.UP);
        // Three ticks after the plunger, the wired stick and the touching bundle have both gone.
        host.tick(3);
        assertTrue(state(CRATE).isAir());
        assertTrue(state(touching).isAir());
        // The nearby stick is still standing and its ground is intact, so it was lit rather than
        // set off.
        assertTrue(state(near).is(TorchCannon.DYNAMITE_STICK_PILE.get()));
        assertTrue(state(near.below()).is(Blocks.STONE));
        host.tick(52);
        // It still stands 55 ticks after the plunger but has gone off by 86, ground included. Its
        // fuse ends between those two points.
        assertTrue(state(near).is(TorchCannon.DYNAMITE_STICK_PILE.get()));
        host.tick(31);
        assertTrue(state(near).isAir());
        assertTrue(state(near.below()).isAir());
    }
}
