/*
 * Drives the rope blocks and items through a Host that runs a level, a player and game ticks. The
 * tests cover the registry entries, the escape rope bag, the deployable rope box and the
 * deployable ladder box. Each test builds a small scene with setBlock, acts through the player's
 * use helper or by placing and removing redstone blocks, and advances time with host.tick. It then
 * reads back block states, the level's sub-levels and the rope strands. Timing matters: a rope
 * strand is only attached after a set number of ticks, so assertions are placed either side of
 * that point.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.example.examplemod.block.DeployableLadderBoxBlock;
import com.example.examplemod.block.DeployableRopeBoxBlock;
import com.example.examplemod.block.HangingRopeLadderBlock;
import com.example.examplemod.blockentity.EscapeRopeSackBlockEntity;

import dev.ryanhcode.sable.api.physics.object.rope.RopeHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;
import dev.simulated_team.simulated.content.items.rope.RopeItem.RopeItem;
import dev.simulated_team.simulated.index.SimBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import standin.Host;

class RopesTest {
    /**
     * JUnit creates a fresh test instance for each test method by default, so every test starts
     * its own Host and no scene carries over from another test.
     */
    private final Host host = Host.start();

    /**
     * useItemOn acts with whatever the main hand holds, so the stack is put there first; passing
     * ItemStack.EMPTY gives an empty-handed click.
     */
    private void use(ItemStack held, BlockPos pos, Direction face) {
        host.player().setItemInHand(InteractionHand.MAIN_HAND, held);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos, face);
    }

    /**
     * The tests count this container's sub-levels to tell whether a sack has been lifted out of
     * the block world.
     */
    private ServerSubLevelContainer subLevels() {
        return SubLevelContainer.getContainer(host.level());
    }

    /**
     * Each of the six ids must resolve both as a block and as an item under the mod's namespace;
     * the id is the failure message, so a miss names the entry.
     */
    @Test
    void startRegistersTheRopeBlocksTheirItemsAndBlockEntities() {
        for (String id : List.of("rope_bridge_builder", "rope_bridge_deck", "deployable_ladder_box", "hanging_rope_ladder", "deployable_rope_box", "escape_rope_sack")) {
            assertNotNull(BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath(TorchCannon.MODID, id)), id);
            assertNotNull(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(TorchCannon.MODID, id)), id);
        }
        // These two are items with no block, so they are checked by equality between the
        // registered holder's value and a lookup by the full namespaced string.
        assertEquals(TorchCannon.BRIDGE_LINKING_TOOL.get(), BuiltInRegistries.ITEM.get(ResourceLocation.parse("torchcannon:bridge_linking_tool")));
        assertEquals(TorchCannon.ESCAPE_ROPE_BAG.get(), BuiltInRegistries.ITEM.get(ResourceLocation.parse("torchcannon:escape_rope_bag")));
        // Only three of the six blocks carry a block entity type.
        for (String id : List.of("rope_bridge_builder", "deployable_rope_box", "escape_rope_sack")) {
            assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath(TorchCannon.MODID, id)), id);
        }
    }

    @Test
    void theEscapeRopeBagHangsTheSackAsASubLevelAndRopesItToTheConnectorAFewTicksLater() {
        // The wall stands at y 70, and clicking its north face places the connector in the air
        // cell north of it, the anchor; the sack is expected one cell below that.
        BlockPos wall = new BlockPos(0, 70, 0);
        host.level().setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        BlockPos anchor = wall.relative(Direction.NORTH);
        // A stack of two is used so the one bag consumed shows as a count of 1 afterwards.
        use(new ItemStack(TorchCannon.ESCAPE_ROPE_BAG.get(), 2), wall, Direction.NORTH);

        BlockState connector = host.level().getBlockState(anchor);
        assertTrue(connector.is(SimBlocks.ROPE_CONNECTOR.get()));
        assertEquals(Direction.NORTH, connector.getValue(DirectionalBlock.FACING));
        // The cell under the anchor is air because the sack block has been moved into its own
        // sub-level.
        assertTrue(host.level().getBlockState(anchor.below()).isAir(), "the sack left the world for its sub-level");
        assertEquals(1, host.player().getMainHandItem().getCount());
        // The scene creates no other sub-level, so the first one in the container is the sack's.
        ServerSubLevel sack = subLevels().getAllSubLevels().iterator().next();
        // After the move, the sack's block entity sits at the centre block of the sub-level's
        // plot, not under the anchor.
        EscapeRopeSackBlockEntity moved = (EscapeRopeSackBlockEntity) host.level().getBlockEntity(sack.getPlot().getCenterBlock());
        // The sub-level's pose maps the plot centre back onto the centre of the cell under the
        // anchor, so the sack hangs where it was placed; the two vectors are compared by their
        // printed form.
        assertEquals(Vec3.atCenterOf(anchor.below()).toString(), sack.logicalPose().transformPosition(Vec3.atCenterOf(sack.getPlot().getCenterBlock())).toString());

        // Eleven ticks in, the sack's holder has no strand yet; two ticks later, at thirteen in
        // total, the rope must be tied.
        host.tick(11);
        assertFalse(moved.getRopeHolder().isAttached());
        host.tick(2);
        // RopeItem.getRopeHolder finds the holder behaviour of the connector block at the anchor.
        RopeStrandHolderBehavior fixed = RopeItem.getRopeHolder(host.level(), anchor);
        ServerRopeStrand rope = fixed.getAttachedStrand();
        assertNotNull(rope);
        // Both ends report the very same strand object.
        assertEquals(rope, moved.getRopeHolder().getAttachedStrand());
        // The END attachment is on the sack's sub-level, while the START has no sub-level, so it
        // is fixed in the world at the connector.
        assertEquals(sack, rope.getAttachment(RopeHandle.AttachmentPoint.END).subLevel());
        assertNull(rope.getAttachment(RopeHandle.AttachmentPoint.START).subLevel());
        // Fifty metres of rope make 50 segments, which need 50 + 1 = 51 points.
        assertEquals(51, rope.getPoints().size(), "50 metres paid out");
    }

    @Test
    void theRopeBoxThrowsTheSackOutOnItsRopeAndSneakUsePacksItAllUp() {
        // The box is set straight into the world, and an empty-handed click on any face opens it.
        BlockPos box = new BlockPos(0, 70, 0);
        host.level().setBlock(box, TorchCannon.DEPLOYABLE_ROPE_BOX.get().defaultBlockState(), 3);
        use(ItemStack.EMPTY, box, Direction.NORTH);

        assertTrue(host.level().getBlockState(box).getValue(DeployableRopeBoxBlock.OPEN));
        // Opening puts a downward-facing outlet block in the cell under the box, and the strand is
        // looked up there.
        assertEquals(Direction.DOWN, host.level().getBlockState(box.below()).getValue(DirectionalBlock.FACING));
        host.tick(13);
        ServerRopeStrand rope = RopeItem.getRopeHolder(host.level(), box.below()).getAttachedStrand();
        // Thirteen ticks later the strand has 101 points for 100 metres, twice the bag's length.
        assertEquals(101, rope.getPoints().size(), "100 metres paid out");
        // The one sub-level is the thrown sack.
        assertEquals(1, subLevels().getAllSubLevels().size());

        // Shift is held from here on, so the next click is a sneak-use, which packs everything up.
        host.player().setShiftKeyDown(true);
        use(ItemStack.EMPTY, box, Direction.NORTH);
        assertFalse(host.level().getBlockState(box).getValue(DeployableRopeBoxBlock.OPEN));
        assertTrue(host.level().getBlockState(box.below()).isAir());
        assertTrue(subLevels().getAllSubLevels().isEmpty());
        // Packing removes the strand from the level's rope manager as well as the sack's sub-level
        // and the outlet block.
        assertTrue(ServerLevelRopeManager.getOrCreate(host.level()).getAllStrands().isEmpty());
    }

    @Test
    void theLadderBoxLetsDownAClimbableLadderThroughTrapdoorsTakesItBackAndTakesItAwayWhenBroken() {
        // The ceiling at y 80 is for mounting the box, and the trapdoor at y 75 lies in the
        // ladder's path.
        BlockPos ceiling = new BlockPos(0, 80, 0);
        BlockPos trapdoor = new BlockPos(0, 75, 0);
        host.level().setBlock(ceiling, Blocks.STONE.defaultBlockState(), 3);
        host.level().setBlock(trapdoor, Blocks.OAK_TRAPDOOR.defaultBlockState(), 3);
        // The box is placed by clicking the underside of the ceiling, so it lands at y 79 facing
        // DOWN.
        use(new ItemStack(TorchCannon.DEPLOYABLE_LADDER_BOX_ITEM.get()), ceiling, Direction.DOWN);
        BlockPos box = ceiling.below();
        assertEquals(Direction.DOWN, host.level().getBlockState(box).getValue(DirectionalBlock.FACING));

        // The first empty-handed click deploys the ladder and opens the trapdoor it passes
        // through.
        use(ItemStack.EMPTY, box, Direction.NORTH);
        assertTrue(host.level().getBlockState(box).getValue(DeployableLadderBoxBlock.OPEN));
        assertTrue(host.level().getBlockState(trapdoor).getValue(BlockStateProperties.OPEN));
        // Every cell from y 78 down to y 64 must hold a ladder, except the trapdoor's own cell at
        // y 75.
        for (int y = 64; y < 79; y++) {
            if (y != 75) assertTrue(host.level().getBlockState(new BlockPos(0, y, 0)).is(TorchCannon.HANGING_ROPE_LADDER.get()), "ladder at " + y);
        }
        // The ladder cell directly under the trapdoor is flagged TRAPDOOR_ABOVE.
        assertTrue(host.level().getBlockState(trapdoor.below()).getValue(HangingRopeLadderBlock.TRAPDOOR_ABOVE));
        host.player().setPos(0.5, 70, 0.5);
        assertTrue(host.player().onClimbable());
        // At y 75 the player stands in the open trapdoor's cell, not a ladder cell, and must still
        // count as climbing.
        host.player().setPos(0.5, 75, 0.5);
        assertTrue(host.player().onClimbable(), "the open trapdoor over the ladder is climbed too");

        // A second click retracts the ladder: the trapdoor shuts and the rung at y 70 is gone.
        use(ItemStack.EMPTY, box, Direction.NORTH);
        assertFalse(host.level().getBlockState(trapdoor).getValue(BlockStateProperties.OPEN));
        assertTrue(host.level().getBlockState(new BlockPos(0, 70, 0)).isAir());

        // A third click lets the ladder down again, so that breaking the box shows that it takes a
        // deployed ladder with it.
        use(ItemStack.EMPTY, box, Direction.NORTH);
        assertTrue(host.breakBlock(host.player(), box));
        assertTrue(host.level().getBlockState(new BlockPos(0, 70, 0)).isAir());
    }

    @Test
    void theLadderBoxHangsAtMostTwentyRungsAndTogglesOnlyOnARisingRedstoneEdge() {
        // The box is mounted under stone at y 101, so it hangs at y 100 with clear air below.
        BlockPos box = new BlockPos(0, 100, 0);
        host.level().setBlock(box.above(), Blocks.STONE.defaultBlockState(), 3);
        use(new ItemStack(TorchCannon.DEPLOYABLE_LADDER_BOX_ITEM.get()), box.above(), Direction.DOWN);
        use(ItemStack.EMPTY, box, Direction.NORTH);
        // The ladder reaches box.below(20), which is y 80, and stops, leaving y 79 empty: twenty
        // rungs at most.
        assertTrue(host.level().getBlockState(box.below(20)).is(TorchCannon.HANGING_ROPE_LADDER.get()));
        assertTrue(host.level().getBlockState(box.below(21)).isAir());

        // Powering the east side gives a rising edge, which toggles the open box shut.
        host.level().setBlock(box.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        assertFalse(host.level().getBlockState(box).getValue(DeployableLadderBoxBlock.OPEN));
        // Placing stone on the west side updates the box's neighbours while the redstone is still
        // there; with the signal held, that must not toggle again.
        host.level().setBlock(box.west(), Blocks.STONE.defaultBlockState(), 3);
        host.tick(4);
        assertFalse(host.level().getBlockState(box).getValue(DeployableLadderBoxBlock.OPEN), "a held signal does not toggle again");
        // Removing the redstone and waiting four ticks lets the box see a low signal, so
        // re-placing the redstone is a new rising edge and the box opens again.
        host.level().removeBlock(box.east(), false);
        host.tick(4);
        host.level().setBlock(box.east(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        assertTrue(host.level().getBlockState(box).getValue(DeployableLadderBoxBlock.OPEN));
        assertTrue(host.level().getBlockState(box.below()).is(TorchCannon.HANGING_ROPE_LADDER.get()));
        // The power is removed and the level ticked again, so the test ends with the box
        // unpowered.
        host.level().removeBlock(box.east(), false);
        host.tick(4);
    }

    @Test
    void aRopeBoxWithNoRoomStaysShutAndRedstoneThrowsAndPacksTheSack() {
        // Stone two cells under the box leaves room for the outlet but not for the sack below it.
        BlockPos box = new BlockPos(0, 90, 0);
        host.level().setBlock(box, TorchCannon.DEPLOYABLE_ROPE_BOX.get().defaultBlockState(), 3);
        host.level().setBlock(box.below(2), Blocks.STONE.defaultBlockState(), 3);
        use(ItemStack.EMPTY, box, Direction.NORTH);
        assertFalse(host.level().getBlockState(box).getValue(DeployableRopeBoxBlock.OPEN));
        // A refused opening leaves the box shut and puts no outlet in the cell under it.
        assertTrue(host.level().getBlockState(box.below()).isAir(), "no outlet is left behind");

        // With the stone gone, a redstone block above the box is a rising edge and opens it, just
        // as a click would.
        host.level().removeBlock(box.below(2), false);
        host.level().setBlock(box.above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        assertTrue(host.level().getBlockState(box).getValue(DeployableRopeBoxBlock.OPEN));
        host.tick(13);
        // After thirteen ticks the sack has been thrown into one sub-level.
        assertEquals(1, subLevels().getAllSubLevels().size());
        // The signal goes low for four ticks so the next redstone block is a fresh rising edge,
        // and that edge packs the sack back up.
        host.level().removeBlock(box.above(), false);
        host.tick(4);
        host.level().setBlock(box.above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        assertFalse(host.level().getBlockState(box).getValue(DeployableRopeBoxBlock.OPEN));
        assertTrue(subLevels().getAllSubLevels().isEmpty());
        host.level().removeBlock(box.above(), false);
        host.tick(4);
    }

    @Test
    void theEscapeRopeBagIsRefusedWithoutRoomForTheSack() {
        BlockPos wall = new BlockPos(0, 70, 0);
        host.level().setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        // Stone is put in the cell under the connector's spot, where the sack would hang.
        host.level().setBlock(wall.relative(Direction.NORTH).below(), Blocks.STONE.defaultBlockState(), 3);
        use(new ItemStack(TorchCannon.ESCAPE_ROPE_BAG.get()), wall, Direction.NORTH);
        // The bag is refused entirely: no connector is placed, the single bag stays in hand and no
        // sub-level appears.
        assertTrue(host.level().getBlockState(wall.relative(Direction.NORTH)).isAir());
        assertEquals(1, host.player().getMainHandItem().getCount());
        assertTrue(subLevels().getAllSubLevels().isEmpty());
    }
}
