/*
 * Runs a boarding ramp mod inside a live game and checks its behaviour: registration, placing the
 * two-block winder pair, and growing and shrinking the deck. It also covers several winders
 * sharing one ramp, tilting, carrying entities, breaking, reloading and the client renderer. Each
 * test places a ramp at WINDER, turns a winder at some speed, advances ticks and inspects the deck
 * laid south of the pair. The asserted numbers fit a ramp that, at speed 256, extends a quarter
 * block and tilts one degree per tick, with one fewer deck block than its extension.
 */
package com.example.boardingramp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import standin.Host;
import standin.RecordingBuffers;

class BoardingRampTest {
    private static final BlockPos WINDER = new BlockPos(0, 64, 0);

    /**
     * JUnit makes a new instance per test method by default, so each test starts its own host.
     */
    private final Host host = Host.start();

    /** The player looks south and uses a ramp item on the top of the ground block below pos. */
    private void place(BlockPos pos) {
        // Yaw 0 faces south, so the pair is laid from pos toward +Z.
        host.player().setYRot(0);
        // The stack is reset to four on each call, so a count of three afterward means exactly one
        // item was used.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BoardingRampMod.RAMP_ITEM.get(), 4));
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos.relative(Direction.DOWN), Direction.UP);
    }

    private RampWinderBlockEntity winder(BlockPos pos) {
        return (RampWinderBlockEntity) host.level().getBlockEntity(pos);
    }

    private BlockState deck(int lane, int distance, int up) {
        // Distance 1 is two blocks south of the winder, the first block past the elevation winder.
        // The up argument reaches raised segments.
        return host.level().getBlockState(WINDER.relative(Direction.EAST, lane).relative(Direction.SOUTH, distance + 1).above(up));
    }

    private int deckLength(int lane) {
        // Counts unbroken ground-level deck blocks from distance 1, so a raised first segment
        // gives 0.
        int length = 0;
        while (deck(lane, length + 1, 0).is(BoardingRampMod.RAMP_DECK.get())) length++;
        return length;
    }

    @Test
    void startRegistersTheRampAndPutsItsItemInTheFunctionalTab() {
        for (String block : List.of("boarding_ramp", "boarding_ramp_elevation_winder", "boarding_ramp_deck")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("boardingramp", block)), block);
        }
        assertEquals(BoardingRampMod.RAMP_ITEM.get(), BuiltInRegistries.ITEM.get(ResourceLocation.parse("boardingramp:boarding_ramp")));
        assertEquals(BoardingRampMod.WINDER_BE.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.parse("boardingramp:boarding_ramp_winder")));
        assertEquals(BoardingRampMod.RAMP_ITEM.get(), BuiltInRegistries.CREATIVE_MODE_TAB.get(CreativeModeTabs.FUNCTIONAL_BLOCKS.location()).getDisplayItems().getFirst().getItem());
    }

    @Test
    void placingStandsThePairFacingAwayFromThePlayerOnlyWhereThereIsRoom() {
        place(WINDER);
        BlockState extension = host.level().getBlockState(WINDER);
        BlockState elevation = host.level().getBlockState(WINDER.relative(Direction.SOUTH));
        assertTrue(extension.is(BoardingRampMod.EXTENSION_WINDER.get()));
        assertEquals(Direction.SOUTH, extension.getValue(RampWinderBlock.FACING));
        assertTrue(elevation.is(BoardingRampMod.ELEVATION_WINDER.get()));
        assertEquals(Direction.SOUTH, elevation.getValue(RampWinderBlock.FACING));
        assertEquals(3, host.player().getItemInHand(InteractionHand.MAIN_HAND).getCount());

        // Stone one block south leaves no room for the elevation winder, so nothing is placed and
        // the stack stays at four.
        BlockPos blocked = new BlockPos(5, 64, 0);
        host.level().setBlock(blocked.relative(Direction.SOUTH), Blocks.STONE.defaultBlockState(), 3);
        place(blocked);
        assertTrue(host.level().getBlockState(blocked).isAir());
        assertEquals(4, host.player().getItemInHand(InteractionHand.MAIN_HAND).getCount());
    }

    @Test
    void turningTheWinderExtendsAndRetractsTheDeckClearingPlantsAndStoppingAtSolidBlocks() {
        place(WINDER);
        // Grass and leaves sit at distances 2 and 3. A later length of 20 shows that both were
        // replaced by deck.
        host.level().setBlock(WINDER.relative(Direction.SOUTH, 3), Blocks.SHORT_GRASS.defaultBlockState(), 3);
        host.level().setBlock(WINDER.relative(Direction.SOUTH, 4), Blocks.OAK_LEAVES.defaultBlockState(), 3);
        winder(WINDER).setSpeed(256);
        host.tick(200);
        // Since 24 ticks give 6.0 elsewhere, 200 ticks would pass 21.0, so this is the ramp's full
        // length.
        assertEquals(20, deckLength(0));
        assertEquals(21.0, winder(WINDER).getExtension());
        winder(WINDER).setSpeed(-256);
        host.tick(40);
        // Forty ticks back take 10 off 21.0, which leaves 11.0 and ten deck blocks. Sixty more
        // would remove 15, so nothing is left.
        assertEquals(10, deckLength(0));
        host.tick(60);
        assertEquals(0, deckLength(0));

        // Stone at distance 6 stops the deck at five blocks and is left in place.
        host.level().setBlock(WINDER.relative(Direction.SOUTH, 7), Blocks.STONE.defaultBlockState(), 3);
        winder(WINDER).setSpeed(256);
        host.tick(100);
        assertEquals(5, deckLength(0));
        assertTrue(host.level().getBlockState(WINDER.relative(Direction.SOUTH, 7)).is(Blocks.STONE));
    }

    @Test
    void windersSideBySideMakeOneRampDrivenByTheFirst() {
        place(WINDER);
        place(WINDER.relative(Direction.EAST, 1));
        place(WINDER.relative(Direction.EAST, 2));
        // Only lane 0's winder is turned, yet all three lanes grow.
        winder(WINDER).setSpeed(256);
        host.tick(24);
        assertEquals(5, deckLength(0));
        assertEquals(5, deckLength(1));
        assertEquals(5, deckLength(2));
        // The ramp's extension is read on the eastmost winder, while the winder that was turned
        // reads 0.0.
        assertEquals(6.0, winder(WINDER.relative(Direction.EAST, 2)).getExtension());
        assertEquals(0.0, winder(WINDER).getExtension());
    }

    @Test
    void aWinderAddedAtTheLeadingSideTakesOverTheRampAndStopsItAtASolidBlockInItsLane() {
        place(WINDER);
        winder(WINDER).setSpeed(256);
        host.tick(24);
        winder(WINDER).setSpeed(0);
        assertEquals(5, deckLength(0));
        // Stone at lane 1, distance 4, lies in the path of the winder added next.
        BlockPos stone = WINDER.relative(Direction.EAST).relative(Direction.SOUTH, 5);
        host.level().setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        place(WINDER.relative(Direction.EAST));
        host.tick(2);
        // Within two ticks the new eastern winder holds the 6.0 extension. Both lanes shrink to
        // three blocks, the room before the stone.
        assertEquals(6.0, winder(WINDER.relative(Direction.EAST)).getExtension());
        assertEquals(3, deckLength(0));
        assertEquals(3, deckLength(1));
        assertTrue(host.level().getBlockState(stone).is(Blocks.STONE));
    }

    @Test
    void turningTheElevationWinderTiltsTheDeckUpToFortyFiveDegrees() {
        place(WINDER);
        winder(WINDER).setSpeed(256);
        // Twenty ticks give extension 5.0, that is four deck blocks, before tilting.
        host.tick(20);
        winder(WINDER).setSpeed(0);
        winder(WINDER.relative(Direction.SOUTH)).setSpeed(256);
        host.tick(60);
        // Sixty ticks at one degree each would pass 45, so the tilt stops there.
        assertEquals(45.0, winder(WINDER).getElevation());
        for (int d = 1; d <= 4; d++) {
            // At 45 degrees, segment d sits d blocks up. None stays at ground level, which is why
            // deckLength is 0.
            BlockState segment = deck(0, d, d);
            assertTrue(segment.is(BoardingRampMod.RAMP_DECK.get()), "segment " + d);
            assertEquals(2, segment.getValue(RampDeckBlock.RISE));
            assertEquals(0, segment.getValue(RampDeckBlock.START));
            assertEquals(16, segment.getValue(RampDeckBlock.END));
        }
        assertEquals(0, deckLength(0));
    }

    @Test
    void anEntityOnTheDeckIsCarriedAsItExtends() {
        place(WINDER);
        winder(WINDER).setSpeed(256);
        // After 16 ticks the deck covers distances 1 to 3, and the player stands on it at z 2.5.
        host.tick(16);
        host.player().setPos(0.5, 65.0, 2.5);
        host.player().fallDistance = 3;
        host.tick(8);
        // Eight more ticks add two blocks, taking the player from z 2.5 to 4.5 at the same height,
        // and reset the fall distance.
        assertEquals(4.5, host.player().getZ(), 1e-6);
        assertEquals(65.0, host.player().getY(), 1e-6);
        assertEquals(0, host.player().fallDistance);
    }

    @Test
    void breakingEitherWinderTakesTheWholeRampAndDropsOneItem() {
        // Breaks the extension winder in the first pass, then the elevation winder in a fresh
        // world.
        for (BlockPos broken : List.of(WINDER, WINDER.relative(Direction.SOUTH))) {
            Host world = broken.equals(WINDER) ? host : Host.start();
            world.player().setYRot(0);
            world.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BoardingRampMod.RAMP_ITEM.get()));
            world.useItemOn(world.player(), InteractionHand.MAIN_HAND, WINDER.relative(Direction.DOWN), Direction.UP);
            ((RampWinderBlockEntity) world.level().getBlockEntity(WINDER)).setSpeed(256);
            world.tick(24);
            world.breakBlock(world.player(), broken);
            assertTrue(world.level().getBlockState(WINDER).isAir());
            assertTrue(world.level().getBlockState(WINDER.relative(Direction.SOUTH)).isAir());
            // South 2 to 6 are the five deck blocks laid in 24 ticks.
            for (int d = 2; d <= 6; d++) assertTrue(world.level().getBlockState(WINDER.relative(Direction.SOUTH, d)).isAir());
            // Counts item entities within 8 blocks; exactly one ramp item may drop.
            List<ItemStack> drops = world.level().getEntities(null, new AABB(WINDER).inflate(8, 8, 8), e -> e instanceof ItemEntity)
                    .stream().map(e -> ((ItemEntity) e).getItem()).toList();
            assertEquals(1, drops.size());
            assertEquals(BoardingRampMod.RAMP_ITEM.get(), drops.getFirst().getItem());
        }
    }

    @Test
    void aSavedWinderKeepsItsRampAndRebuildsTheDeckOnItsNextTick() {
        place(WINDER);
        winder(WINDER).setSpeed(256);
        host.tick(24);
        winder(WINDER).setSpeed(0);
        // Ten ticks at -256 tilt the deck to -10 degrees, which the reload has to keep.
        winder(WINDER.relative(Direction.SOUTH)).setSpeed(-256);
        host.tick(10);
        winder(WINDER.relative(Direction.SOUTH)).setSpeed(0);
        RampWinderBlockEntity saved = winder(WINDER);
        BlockPos segment = WINDER.relative(Direction.SOUTH, 3);
        assertTrue(host.level().getBlockState(segment).is(BoardingRampMod.RAMP_DECK.get()));

        // The copy is taken from the full saved tag before a segment is removed, so the reloaded
        // winder must rebuild it.
        BlockEntity loaded = BlockEntity.loadStatic(WINDER, saved.getBlockState(), saved.saveWithFullMetadata(host.level().registryAccess()), host.level().registryAccess());
        host.level().removeBlock(segment, false);
        host.level().setBlockEntity(loaded);
        RampWinderBlockEntity reloaded = winder(WINDER);
        assertEquals(saved.getExtension(), reloaded.getExtension());
        assertEquals(saved.getElevation(), reloaded.getElevation());
        assertEquals(-10.0, reloaded.getElevation(), 1e-9);
        host.tick(1);
        assertTrue(host.level().getBlockState(segment).is(BoardingRampMod.RAMP_DECK.get()));
    }

    @Test
    @SuppressWarnings("unchecked")
    void theRendererTurnsTheClientWindersShaftAtTheSpeedTheServerSent() {
        place(WINDER);
        winder(WINDER).setSpeed(64);
        // The client copy shows 64 only if the server's update reached it.
        RampWinderBlockEntity copy = (RampWinderBlockEntity) host.client().level.getBlockEntity(WINDER);
        assertEquals(64, copy.getSpeed());
        BlockEntityRenderer<RampWinderBlockEntity> renderer = host.blockEntityRenderer(BoardingRampMod.WINDER_BE.get());
        RecordingBuffers before = new RecordingBuffers();
        // Rendering at the same partial tick before and after five ticks shows that the eight
        // solid vertices move as time passes.
        renderer.render(copy, 0, new PoseStack(), before, 0, 0);
        host.tick(5);
        RecordingBuffers after = new RecordingBuffers();
        renderer.render(copy, 0, new PoseStack(), after, 0, 0);
        assertEquals(8, after.vertices(RenderType.solid()).size());
        assertNotEquals(before.vertices(RenderType.solid()), after.vertices(RenderType.solid()));
    }
}
