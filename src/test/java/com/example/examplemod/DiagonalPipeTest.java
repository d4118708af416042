/*
 * Checks a two-click diagonal fluid pipe: the first click on the ground selects, the second on
 * another block's face places an endpoint in front of each clicked face, and the action bar
 * reports the result. The tests cover the cost of a span, carrying fluid into the block behind the
 * far end, breaking the pair together, refused spans, the client preview outline and how the pipe
 * is rendered.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.example.examplemod.blockentity.DiagonalPipeEndpointBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllBlocks;

import net.createmod.catnip.outliner.Outliner;

import org.joml.Vector3f;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import standin.Host;
import standin.RecordingBuffers;

class DiagonalPipeTest {
    /**
     * The near endpoint goes on its top, at (2, 64, 2).
     */
    private static final BlockPos GROUND = new BlockPos(2, 63, 2);
    /**
     * With the bottom face clicked, the far endpoint goes at (6, 65, 5), below the tank.
     */
    private static final BlockPos TANK = new BlockPos(6, 66, 5);

    private final Host host = Host.start();

    /** Two clicks with the pipe stack in hand: the ground's top, then a face of the second block. */
    private String connect(ItemStack pipes, BlockPos second, Direction face) {
        host.player().setItemInHand(InteractionHand.MAIN_HAND, pipes);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, GROUND, Direction.UP);
        // Every connection attempt starts with this selection message.
        assertEquals("First diagonal-pipe connection selected.", host.player().actionBarMessages.getLast().getString());
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, second, face);
        // The last action bar message is the outcome of the second click.
        return host.player().actionBarMessages.getLast().getString();
    }

    @Test
    void twoClicksPlaceAPairThatCarriesFluidToTheBlockBehindTheFarEndAndBreakTogether() {
        host.level().setBlock(TANK, AllBlocks.FLUID_TANK.defaultBlockState(), 3);
        ItemStack pipes = new ItemStack(TorchCannon.DIAGONAL_FLUID_PIPE.get(), 8);
        assertEquals("Straight diagonal fluid pipe connected.", connect(pipes, TANK, Direction.DOWN));
        BlockPos near = GROUND.above();
        BlockPos far = TANK.below();
        assertTrue(host.level().getBlockState(near).is(TorchCannon.DIAGONAL_PIPE_ENDPOINT.get()));
        assertTrue(host.level().getBlockState(far).is(TorchCannon.DIAGONAL_PIPE_ENDPOINT.get()));
        // Endpoint centres (2.5, 64.5, 2.5) and (6.5, 65.5, 5.5) differ by (4, 1, 3), sqrt(26) ≈
        // 5.10 blocks, and placing used 6 of the 8 pipes.
        assertEquals(2, pipes.getCount(), "a span of about 5.1 blocks costs 6");

        IFluidHandler end = host.level().getCapability(Capabilities.FluidHandler.BLOCK, near, null);
        // All 500 mB go into the near end and reach the tank in the same call.
        assertEquals(500, end.fill(new FluidStack(Fluids.WATER, 500), IFluidHandler.FluidAction.EXECUTE));
        assertEquals(500, host.level().getCapability(Capabilities.FluidHandler.BLOCK, TANK, null).getFluidInTank(0).getAmount());

        // Breaking the far end must also remove the near one.
        host.breakBlock(host.player(), far);
        assertTrue(host.level().getBlockState(near).isAir());
    }

    @Test
    void tooLongBlockedOrShortSpansAreRefusedAndPlaceNothing() {
        ItemStack pipes = new ItemStack(TorchCannon.DIAGONAL_FLUID_PIPE.get(), 5);
        // A span of 33 blocks east is refused as invalid.
        assertEquals("That diagonal-pipe connection is invalid.", connect(pipes, GROUND.relative(Direction.EAST, 33), Direction.UP));
        // Five pipes are one short of the 6 this span needs.
        assertEquals("You need 6 diagonal pipes for that span.", connect(pipes, TANK, Direction.DOWN));
        // The line between endpoint centres passes x = 4.5 at y = 65.0, z = 4.0, inside this
        // block.
        host.level().setBlock(new BlockPos(4, 65, 4), Blocks.STONE.defaultBlockState(), 3);
        pipes.grow(3);
        assertEquals("That pipe would pass through a solid block.", connect(pipes, TANK, Direction.DOWN));
        // Refusals use no pipes: the 5 plus the 3 added stay at 8.
        assertEquals(8, pipes.getCount());
        assertFalse(host.level().getBlockState(GROUND.above()).is(TorchCannon.DIAGONAL_PIPE_ENDPOINT.get()));
    }

    @Test
    void whileTheItemIsHeldThePreviewDrawsTheGhostLineToTheFaceLookedAt() {
        ItemStack pipes = new ItemStack(TorchCannon.DIAGONAL_FLUID_PIPE.get(), 8);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, pipes);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, GROUND, Direction.UP);
        // The preview runs on the client, so the client player must hold the pipes and look at the
        // tank's bottom face.
        host.client().player.setItemInHand(InteractionHand.MAIN_HAND, pipes);
        host.client().hitResult = new BlockHitResult(Vec3.atCenterOf(TANK), Direction.DOWN, TANK, false);
        host.tick(1);
        Outliner.Outline ghost = Outliner.getInstance().getOutlines().values().iterator().next();
        // The ghost line runs between the centres of the two endpoint blocks that would be placed.
        assertEquals(Vec3.atCenterOf(GROUND.above()).toString(), ghost.start.toString());
        assertEquals(Vec3.atCenterOf(TANK.below()).toString(), ghost.end.toString());
        assertEquals(0xB56A45, ghost.color, "a clear span shows in pipe colour");

        host.level().setBlock(new BlockPos(4, 65, 4), Blocks.STONE.defaultBlockState(), 3);
        host.tick(1);
        // The same preview turns red once the stone blocks the line.
        assertEquals(0x8A3A32, Outliner.getInstance().getOutlines().values().iterator().next().color, "a blocked one in red");
    }

    @Test
    void theRendererDrawsThePipeOnceBetweenTheEndsInBlockLongSegments() {
        host.level().setBlock(TANK, AllBlocks.FLUID_TANK.defaultBlockState(), 3);
        connect(new ItemStack(TorchCannon.DIAGONAL_FLUID_PIPE.get(), 8), TANK, Direction.DOWN);
        BlockEntityRenderer<DiagonalPipeEndpointBlockEntity> renderer = host.blockEntityRenderer(TorchCannon.DIAGONAL_PIPE_ENDPOINT_BE.get());
        RecordingBuffers near = new RecordingBuffers();
        RecordingBuffers far = new RecordingBuffers();
        renderer.render((DiagonalPipeEndpointBlockEntity) host.client().level.getBlockEntity(GROUND.above()), 0, new PoseStack(), near, 0xF000F0, 0);
        renderer.render((DiagonalPipeEndpointBlockEntity) host.client().level.getBlockEntity(TANK.below()), 0, new PoseStack(), far, 0xF000F0, 0);
        // From halfway into the ground (2.5, 64, 2.5) to halfway into the tank (6.5, 66, 5.5): about 5.39 blocks, six segments of one box.
        assertEquals(6 * 24, near.vertices(RenderType.solid()).size());
        assertTrue(far.vertices(RenderType.solid()).isEmpty(), "the pair is drawn once");
        Vector3f first = near.vertices(RenderType.solid()).getFirst();
        // In block-local coordinates, (0.5, 0, 0.5) is the bottom centre of the near endpoint,
        // halfway into the ground per the start point above.
        assertTrue(new Vector3f(0.5f, 0f, 0.5f).distance(first) < 0.8f, "it starts at the ground's end: " + first);
    }
}
