package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.example.examplemod.blockentity.PhysicalCraneEndBlockEntity;
import com.example.examplemod.item.CraneEndHandleItem;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.constraint.FixedConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlock;
import dev.simulated_team.simulated.content.items.rope.RopeItem.RopeItem;
import dev.simulated_team.simulated.index.SimBlocks;
import dev.simulated_team.simulated.index.SimItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import standin.Host;

class CranesTest {
    private final Host host = Host.start();

    private void use(ItemStack held, BlockPos pos, Direction face) {
        host.player().setItemInHand(InteractionHand.MAIN_HAND, held);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos, face);
    }

    private PhysicsPipeline pipeline() {
        return SubLevelContainer.getContainer(host.level()).physicsSystem().getPipeline();
    }

    @Test
    void aCraneEndIsCarriedByItsHandleFastenedToABlockReleasedAndTakesARopesSecondEnd() {
        BlockPos at = new BlockPos(0, 66, 2);
        host.level().setBlock(at, TorchCannon.PHYSICAL_CRANE_END.get().defaultBlockState(), 3);
        ServerSubLevel body = SubLevelAssemblyHelper.assembleBlocks(host.level(), at, List.of(at), new BoundingBox3i(at, at));
        BlockPos endPos = body.getPlot().getCenterBlock();
        PhysicalCraneEndBlockEntity end = (PhysicalCraneEndBlockEntity) host.level().getBlockEntity(endPos);

        use(ItemStack.EMPTY, endPos, Direction.UP);
        ItemStack handle = host.player().getMainHandItem();
        assertTrue(handle.is(TorchCannon.CRANE_END_HANDLE.get()));
        assertEquals(end, CraneEndHandleItem.resolve(host.player(), handle));
        host.tick(1);
        assertTrue(end.isCarriedBy(host.player()));
        assertTrue(pipeline().getLinearVelocity(body, new org.joml.Vector3d()).length() > 0, "the end is drawn toward the hold point");

        BlockPos post = new BlockPos(3, 63, 0);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, post, Direction.UP);
        assertTrue(host.player().getMainHandItem().isEmpty(), "the handle is used up");
        assertFalse(end.isCarriedBy(host.player()));
        host.tick(1);
        PhysicsConstraintHandle fastening = pipeline().getConstraints().getFirst();
        assertInstanceOf(FixedConstraintConfiguration.class, fastening.configuration());
        assertEquals(body, fastening.bodyA());
        assertNull(fastening.bodyB(), "fastened to the world's block");
        assertEquals(Direction.UP, host.level().getBlockState(endPos).getValue(RopeConnectorBlock.FACING));

        use(ItemStack.EMPTY, endPos, Direction.UP);
        assertTrue(pipeline().getConstraints().isEmpty(), "picking it up again unfastens it");
        host.dropSelected(host.player());
        assertFalse(end.isCarriedBy(host.player()), "dropping the handle releases it");
        assertTrue(host.player().getMainHandItem().isEmpty());

        use(ItemStack.EMPTY, endPos, Direction.UP);
        host.tick(1);
        assertTrue(end.isCarriedBy(host.player()));
        host.player().setPos(20.5, 64, 20.5);
        host.tick(1);
        assertFalse(end.isCarriedBy(host.player()), "going more than 8 blocks away releases it");

        BlockPos knot = new BlockPos(-3, 64, 0);
        host.level().setBlock(knot, SimBlocks.ROPE_CONNECTOR.getDefaultState().setValue(RopeConnectorBlock.FACING, Direction.UP), 3);
        host.player().getInventory().clearContent();
        ItemStack rope = new ItemStack(SimItems.ROPE, 4);
        use(rope, knot, Direction.UP);
        use(rope, endPos, Direction.UP);
        assertTrue(end.getRopeHolder().isAttached());
        assertEquals(RopeItem.getRopeHolder(host.level(), knot).getOwnedStrand(), end.getRopeHolder().getAttachedStrand(), "the hook is the rope's second end");
        assertEquals(3, rope.getCount());
    }
}
