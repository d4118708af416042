/*
 * Checks the rope bridge builder from placement to teardown. Ropes are strung directly between
 * Simulated rope connectors. The linking tool picks Rope A at the builder and Rope B beside the
 * second rope, planks are loaded by using a stack on the front face, and four front buttons build,
 * report, dismantle and reset. Deck sections are counted at y 65 after host ticks, since they are
 * laid over several ticks.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.example.examplemod.blockentity.RopeBridgeBuilderBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.simulated_team.simulated.content.items.rope.RopeItem.RopeItem;
import dev.simulated_team.simulated.index.SimBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import standin.Host;
import standin.RecordingBuffers;

class RopeBridgeTest {
    /**
     * The builder stands at x 4, between the parallel ropes at x 2 and x 6 used in both tests.
     */
    private static final BlockPos BUILDER = new BlockPos(4, 64, 0);

    /**
     * JUnit makes a new instance per test by default, so each test gets its own freshly started
     * Host.
     */
    private final Host host = Host.start();

    /** Strings a Simulated rope between two connectors, as its rope item does. */
    private void rope(BlockPos from, BlockPos to) {
        host.level().setBlock(from, SimBlocks.ROPE_CONNECTOR.get().defaultBlockState(), 3);
        host.level().setBlock(to, SimBlocks.ROPE_CONNECTOR.get().defaultBlockState(), 3);
        // createRope must return true, otherwise the test fails here, before any builder step
        // runs.
        assertTrue(RopeItem.getRopeHolder(host.level(), from).createRope(RopeItem.getRopeHolder(host.level(), to), false));
    }

    private String use(ItemStack held, BlockPos pos, Direction face) {
        host.player().setItemInHand(InteractionHand.MAIN_HAND, held);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos, face);
        return lastMessage();
    }

    /** Presses one of the four buttons on the builder's front (north) face, counted from the left. */
    private String press(int button) {
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // x runs from 4.875 for button 0 to 4.125 for button 3. Looking south onto the north face,
        // the left edge is the east side, where x is higher.
        Vec3 at = new Vec3(BUILDER.getX() + 1 - (button + 0.5) / 4.0, BUILDER.getY() + 0.5, BUILDER.getZ());
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, new BlockHitResult(at, Direction.NORTH, BUILDER, false));
        return lastMessage();
    }

    private String lastMessage() {
        // Returns an empty string when nothing has been reported, where getLast would throw.
        return host.player().actionBarMessages.isEmpty() ? "" : host.player().actionBarMessages.getLast().getString();
    }

    private int deckBlocks() {
        int count = 0;
        // Scans x 0 to 8 and z 0 to 12 at y 65, one below the ropes at y 66.
        for (int x = 0; x <= 8; x++) {
            for (int z = 0; z <= 12; z++) {
                if (host.level().getBlockState(new BlockPos(x, 65, z)).is(TorchCannon.ROPE_BRIDGE_DECK.get())) count++;
            }
        }
        return count;
    }

    @Test
    void theLinkingToolPairsTwoRopesAndTheButtonsBuildReportDismantleAndReset() {
        rope(new BlockPos(2, 66, 2), new BlockPos(2, 66, 10));
        rope(new BlockPos(6, 66, 2), new BlockPos(6, 66, 10));
        // The third rope, at y 70 over x 3, is there to be refused as crossing or too close.
        rope(new BlockPos(3, 70, 2), new BlockPos(3, 70, 10));
        // Yaw 0 faces the player south, which leaves the button face on the north side where press
        // clicks.
        host.player().setYRot(0);
        use(new ItemStack(TorchCannon.ROPE_BRIDGE_BUILDER_ITEM.get()), BUILDER.below(), Direction.UP);
        RopeBridgeBuilderBlockEntity builder = (RopeBridgeBuilderBlockEntity) host.level().getBlockEntity(BUILDER);

        ItemStack tool = new ItemStack(TorchCannon.BRIDGE_LINKING_TOOL.get());
        assertEquals("Rope A selected. Click beside the second rope.", use(tool, BUILDER, Direction.NORTH));
        assertEquals("Bridge Builder warning: ropes cross or are too close together", use(tool, new BlockPos(3, 70, 10), Direction.UP));
        // The refused pick leaves Rope B unset.
        assertNull(builder.selectedRopeB());
        assertEquals("Rope B selected. Load planks, then right-click the machine to build.", use(tool, new BlockPos(6, 66, 10), Direction.UP));

        assertEquals("Bridge Builder: 64 planks loaded", use(new ItemStack(Items.OAK_PLANKS, 64), BUILDER, Direction.NORTH));
        // All 64 planks are taken from the hand.
        assertTrue(host.player().getMainHandItem().isEmpty());
        // One plank per section: 64 − 45 leaves the 19 that the status reports.
        assertEquals("Bridge Builder: deploying 45 deck sections", press(0));
        host.tick(1);
        // 4 sections land on the first tick.
        assertEquals(4, deckBlocks());
        host.tick(11);
        // All 45 are down by tick twelve; at four a tick that takes ceil(45 / 4) = 12 ticks.
        assertEquals(45, deckBlocks());
        assertTrue(press(1).contains("Rope A: selected | Rope B: selected | Planks: 19"));
        RecordingBuffers drawn = new RecordingBuffers();
        host.blockEntityRenderer(TorchCannon.ROPE_BRIDGE_BUILDER_BE.get())
                .render((RopeBridgeBuilderBlockEntity) host.client().level.getBlockEntity(BUILDER), 0, new PoseStack(), drawn, 0xF000F0, 0);
        // The client renderer prints the plank count as four digits, so 19 becomes "0019".
        assertEquals("0019", drawn.texts().getFirst());

        assertEquals("Bridge Builder: dismantled 45 blocks and recovered the planks", press(2));
        assertEquals(0, deckBlocks());
        // Dismantling returns one plank per block: 19 + 45 = 64.
        assertEquals(64, builder.plankCount());
        assertEquals("Bridge Builder: rope selection cleared", press(3));
        assertNull(builder.selectedRopeA());
    }

    @Test
    void theBuilderRefusesWithoutRopesOrPlanksAndItsDeckFallsWhenARopeIsCut() {
        host.player().setYRot(0);
        use(new ItemStack(TorchCannon.ROPE_BRIDGE_BUILDER_ITEM.get()), BUILDER.below(), Direction.UP);
        ItemStack tool = new ItemStack(TorchCannon.BRIDGE_LINKING_TOOL.get());
        // Using the tool on any block other than a builder first gets this prompt.
        assertEquals("Click a Rope Bridge Builder first", use(tool, BUILDER.below(), Direction.UP));
        // With no ropes placed, the search from the builder finds nothing.
        assertEquals("Bridge Builder warning: no rope within 12 blocks", use(tool, BUILDER, Direction.NORTH));

        rope(new BlockPos(2, 66, 2), new BlockPos(2, 66, 10));
        rope(new BlockPos(6, 66, 2), new BlockPos(6, 66, 10));
        use(tool, BUILDER, Direction.NORTH);
        assertEquals("Bridge Builder: use the linking tool to select Rope B", press(0));
        use(tool, new BlockPos(6, 66, 10), Direction.UP);
        use(new ItemStack(Items.OAK_PLANKS, 40), BUILDER, Direction.NORTH);
        // 40 planks are 5 short of the 45 sections, so nothing is built.
        assertEquals("Bridge Builder needs 5 more planks", press(0));
        host.tick(2);
        assertEquals(0, deckBlocks());

        // 40 + 50 gives 90 planks; after the build, 90 − 45 = 45 remain.
        use(new ItemStack(Items.OAK_PLANKS, 50), BUILDER, Direction.NORTH);
        press(0);
        host.tick(1);
        // A second build while the first still deploys is refused, so its queued sections are not paid for twice.
        assertEquals("Bridge Builder: still deploying the previous build", press(0));
        host.tick(11);
        assertEquals(45, deckBlocks());
        assertEquals(45, ((RopeBridgeBuilderBlockEntity) host.level().getBlockEntity(BUILDER)).plankCount());
        // A reset clears only the selection; the deck falls once a selected rope is cut.
        press(3);
        host.tick(10);
        assertEquals(45, deckBlocks());
        use(tool, BUILDER, Direction.NORTH);
        use(tool, new BlockPos(6, 66, 10), Direction.UP);
        // Cutting Rope A brings the whole deck down within ten ticks.
        RopeItem.getRopeHolder(host.level(), new BlockPos(2, 66, 2)).destroyRope(null, Vec3.ZERO, false);
        host.tick(10);
        assertEquals(0, deckBlocks());
    }
}
