/*
 * Exercises cranes and a harpoon built on physics sub-levels and rope strands, checking behaviour
 * through the physics pipeline's velocities and constraints. One test assembles a single crane-end
 * block into its own physics body and carries, fastens, drops and ropes it through a handle item.
 * The others fit heads onto a signal flare base with a shared helper, then check boom extension
 * limits, attachments and winching for a crane, and firing, anchoring, reeling and cutting for a
 * harpoon. Each test gets a fresh Host as a field of its own instance.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.example.examplemod.blockentity.PhysicalCraneEndBlockEntity;
import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;
import com.example.examplemod.entity.HarpoonProjectile;
import com.example.examplemod.item.CraneEndHandleItem;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.constraint.FixedConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.api.physics.constraint.RotaryConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.object.rope.RopeHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlock;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;
import dev.simulated_team.simulated.content.items.rope.RopeItem.RopeItem;
import dev.simulated_team.simulated.index.SimBlocks;
import dev.simulated_team.simulated.index.SimItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import standin.Host;

class CranesTest {
    private final Host host = Host.start();

    private void use(ItemStack held, BlockPos pos, Direction face) {
        // Tests later read counts from the stack they passed in, such as rope going from 4 to 3,
        // so that stack is what the player uses.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, held);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos, face);
    }

    private PhysicsPipeline pipeline() {
        // The constraint list and body velocities read in the tests come from this pipeline.
        return SubLevelContainer.getContainer(host.level()).physicsSystem().getPipeline();
    }

    @Test
    void aCraneEndIsCarriedByItsHandleFastenedToABlockReleasedAndTakesARopesSecondEnd() {
        BlockPos at = new BlockPos(0, 66, 2);
        host.level().setBlock(at, TorchCannon.PHYSICAL_CRANE_END.get().defaultBlockState(), 3);
        // Assembly moves the block into the new body's plot, so the block entity is then looked up
        // at the plot's centre block rather than at the original position.
        ServerSubLevel body = SubLevelAssemblyHelper.assembleBlocks(host.level(), at, List.of(at), new BoundingBox3i(at, at));
        BlockPos endPos = body.getPlot().getCenterBlock();
        PhysicalCraneEndBlockEntity end = (PhysicalCraneEndBlockEntity) host.level().getBlockEntity(endPos);

        // Using the end with an empty hand gives the player a handle item tied to that end.
        use(ItemStack.EMPTY, endPos, Direction.UP);
        ItemStack handle = host.player().getMainHandItem();
        assertTrue(handle.is(TorchCannon.CRANE_END_HANDLE.get()));
        assertEquals(end, CraneEndHandleItem.resolve(host.player(), handle));
        host.tick(1);
        assertTrue(end.isCarriedBy(host.player()));
        // Carrying only takes effect after a tick, and the end then has a nonzero velocity as it
        // is pulled.
        assertTrue(pipeline().getLinearVelocity(body, new org.joml.Vector3d()).length() > 0, "the end is drawn toward the hold point");

        BlockPos post = new BlockPos(3, 63, 0);
        // The handle is used on the top of (3, 63, 0), a ground block, to fasten the end there.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, post, Direction.UP);
        assertTrue(host.player().getMainHandItem().isEmpty(), "the handle is used up");
        assertFalse(end.isCarriedBy(host.player()));
        host.tick(1);
        // Fastening gives a fixed constraint from the end's body to the world, with no second
        // body.
        PhysicsConstraintHandle fastening = pipeline().getConstraints().getFirst();
        assertInstanceOf(FixedConstraintConfiguration.class, fastening.configuration());
        assertEquals(body, fastening.bodyA());
        assertNull(fastening.bodyB(), "fastened to the world's block");
        assertEquals(Direction.UP, host.level().getBlockState(endPos).getValue(RopeConnectorBlock.FACING));

        // Picking the end up again removes the fixed constraint before the handle is dropped.
        use(ItemStack.EMPTY, endPos, Direction.UP);
        assertTrue(pipeline().getConstraints().isEmpty(), "picking it up again unfastens it");
        host.dropSelected(host.player());
        assertFalse(end.isCarriedBy(host.player()), "dropping the handle releases it");
        assertTrue(host.player().getMainHandItem().isEmpty());

        use(ItemStack.EMPTY, endPos, Direction.UP);
        host.tick(1);
        assertTrue(end.isCarriedBy(host.player()));
        // From the end near (0, 66, 2), (20.5, 64, 20.5) is about 27 blocks away, well over the
        // 8-block limit.
        host.player().setPos(20.5, 64, 20.5);
        host.tick(1);
        assertFalse(end.isCarriedBy(host.player()), "going more than 8 blocks away releases it");

        BlockPos knot = new BlockPos(-3, 64, 0);
        host.level().setBlock(knot, SimBlocks.ROPE_CONNECTOR.getDefaultState().setValue(RopeConnectorBlock.FACING, Direction.UP), 3);
        // Clears the inventory so the rope use below starts from a known state.
        host.player().getInventory().clearContent();
        ItemStack rope = new ItemStack(SimItems.ROPE, 4);
        use(rope, knot, Direction.UP);
        // The first click starts a strand at the connector and the second attaches its far end to
        // the crane end; the pair uses one rope.
        use(rope, endPos, Direction.UP);
        assertTrue(end.getRopeHolder().isAttached());
        assertEquals(RopeItem.getRopeHolder(host.level(), knot).getOwnedStrand(), end.getRopeHolder().getAttachedStrand(), "the hook is the rope's second end");
        assertEquals(3, rope.getCount());
    }

    /** A signal flare base on the ground at the origin with a head fitted from its item. */
    private SignalFlareCannonBlockEntity baseWithHead(ItemStack head) {
        BlockPos base = new BlockPos(0, 64, 0);
        // Uses the base item on the top of the block below, so the base stands at (0, 64, 0).
        use(new ItemStack(TorchCannon.SIGNAL_FLARE_CANNON_ITEM.get()), base.below(), Direction.UP);
        // Two ticks pass before the head is fitted.
        host.tick(2);
        use(head, base, Direction.UP);
        return (SignalFlareCannonBlockEntity) host.level().getBlockEntity(base);
    }

    @Test
    void aTurretCraneExtendsWithinItsLimitsIsStoppedByABlockTakesAttachmentsAndWinchesItsPhysicalEnd() {
        SignalFlareCannonBlockEntity crane = baseWithHead(new ItemStack(TorchCannon.CREATE_COMPACT_CRANE_HEAD_ITEM.get()));
        assertEquals("crane_create_small", crane.getInstalledHead());
        ItemStack segments = new ItemStack(TorchCannon.CRANE_BOOM_SEGMENT.get(), 5);
        use(segments, crane.getBlockPos(), Direction.UP);
        // Five segments offered, two taken, three left in the stack.
        assertEquals(2, crane.getCraneSegments(), "a single base holds two boom segments");
        assertEquals(3, segments.getCount());
        for (int i = 0; i < 12; i++) crane.changeCraneExtension(1);
        // Twelve steps out stop at 10, that is 2 segments times 5 stages.
        assertEquals(10, crane.getCraneExtension(), "five stages a segment");
        crane.changePitch(100);
        // Pitch is clamped at 70; the following change of -70 brings it back to 0.
        assertEquals(70, crane.getPitch());
        crane.changePitch(-70);
        for (int i = 0; i < 12; i++) crane.changeCraneExtension(-1);
        // Twelve steps in stop at the lower limit of 1.
        assertEquals(1, crane.getCraneExtension());

        // A point 0.78 above the base centre and 3.5 blocks along the aim; stone placed there must
        // stop the boom before it reaches 5 stages.
        Vec3 ahead = crane.getBaseCenter().add(0, 0.78, 0).add(crane.getAimDirection().scale(3.5));
        BlockPos wall = BlockPos.containing(ahead);
        host.level().setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        for (int i = 0; i < 12; i++) crane.changeCraneExtension(1);
        assertTrue(crane.getCraneExtension() < 5, "the boom stops short of the stone: " + crane.getCraneExtension());
        host.level().removeBlock(wall, false);
        crane.changePitch(30);

        host.tick(25);
        // After 25 ticks the default hook hangs from the boom tip on a rotary constraint.
        assertInstanceOf(RotaryConstraintConfiguration.class, pipeline().getConstraints().getFirst().configuration(), "the hook hangs from the boom tip");
        use(new ItemStack(TorchCannon.CRANE_CLAW_ATTACHMENT.get()), crane.getBlockPos(), Direction.UP);
        assertEquals("claw", crane.getCraneAttachment());
        // Fitting the claw returns exactly one hook to the inventory and removes the hook's
        // constraint.
        assertEquals(1, host.player().getInventory().items.stream().filter(s -> s.is(TorchCannon.CRANE_HOOK_ATTACHMENT.get())).count(), "the hook comes back");
        assertTrue(pipeline().getConstraints().isEmpty());
        for (int i = 0; i < 8; i++) crane.adjustCraneEnd(1);
        // Eight steps close the claw only as far as its limit of 6.
        assertEquals(6, crane.getCraneEndPosition(), "the claw closes in six steps");

        use(new ItemStack(TorchCannon.CRANE_WINCH_ATTACHMENT.get()), crane.getBlockPos(), Direction.UP);
        assertEquals("winch", crane.getCraneAttachment());
        host.tick(25);
        assertTrue(crane.hasPhysicalCraneEnd());
        ServerRopeStrand rope = crane.getBehavior().getOwnedStrand();
        ServerSubLevel end = rope.getAttachment(RopeHandle.AttachmentPoint.END).subLevel();
        assertTrue(host.level().getBlockState(end.getPlot().getCenterBlock()).is(TorchCannon.PHYSICAL_CRANE_END.get()), "the rope holds the physical crane end");
        // The rope's point count before winching is the baseline for both checks below.
        int points = rope.getPoints().size();
        crane.adjustCraneEnd(1);
        host.tick(10);
        // One call followed by ten ticks leaves the end at 18, with more rope points than at the
        // baseline.
        assertEquals(18, crane.getCraneEndPosition());
        assertTrue(rope.getPoints().size() > points, "lowering pays rope out");
        crane.adjustCraneEnd(-1);
        host.tick(15);
        // One call the other way and fifteen ticks bring the end to 3, below the baseline point
        // count.
        assertEquals(3, crane.getCraneEndPosition());
        assertTrue(rope.getPoints().size() < points, "raising winds it in");
    }

    @Test
    void theHarpoonHeadOnABaseFiresAnchorsWinchesAndCuts() {
        SignalFlareCannonBlockEntity turret = baseWithHead(new ItemStack(TorchCannon.HARPOON_CANNON_HEAD_ITEM.get()));
        assertEquals("harpoon", turret.getInstalledHead());
        // Two roped harpoons are loaded into the head.
        use(new ItemStack(TorchCannon.ROPED_HARPOON.get(), 2), turret.getBlockPos(), Direction.UP);
        Vec3 aim = turret.getAimDirection();
        BlockPos wall = BlockPos.containing(turret.getDrumPosition().add(aim.scale(10)));
        // Builds a stone wall 5 wide and 6 high (b from -2 to 3) ten blocks along the aim from the
        // drum, spread sideways across the aim's horizontal direction.
        for (int a = -2; a <= 2; a++) for (int b = -2; b <= 3; b++) host.level().setBlock(wall.offset(aim.z != 0 ? a : 0, b, aim.x != 0 ? a : 0), Blocks.STONE.defaultBlockState(), 3);
        turret.fireControlPressed(host.player());
        host.tick(30);
        // The box spans 32 blocks each way horizontally and heights 0 to 128, around the turret at
        // the origin.
        List<HarpoonProjectile> shots = host.level().getEntitiesOfClass(HarpoonProjectile.class, new AABB(-32, 0, -32, 32, 128, 32), h -> true);
        HarpoonProjectile harpoon = shots.getFirst();
        assertTrue(harpoon.isAnchored());
        ServerRopeStrand rope = turret.getBehavior().getOwnedStrand();
        org.joml.Vector3d far = rope.getAttachment(RopeHandle.AttachmentPoint.END).position();
        // The block holding the rope's far end must be the anchor block.
        BlockPos anchor = BlockPos.containing(far.x, far.y, far.z);
        assertTrue(host.level().getBlockState(anchor).is(TorchCannon.PHYSICAL_HARPOON_ANCHOR.get()));
        // The anchor's neighbour in the direction nearest to the aim must be stone from the wall.
        assertTrue(host.level().getBlockState(anchor.relative(Direction.getNearest(aim.x, aim.y, aim.z))).is(Blocks.STONE), "on the wall it struck");
        assertEquals(rope, ((PhysicalCraneEndBlockEntity) host.level().getBlockEntity(anchor)).getRopeHolder().getAttachedStrand(), "the anchor joins the rope to the head");

        int points = rope.getPoints().size();
        // A negative value reels the rope in over the following ticks.
        turret.controlHarpoonRope(-1);
        host.tick(10);
        assertTrue(rope.getPoints().size() < points, "the winch reels in");
        // A value of 2 cuts the line at once: the harpoon is removed and the rope is detached.
        turret.controlHarpoonRope(2);
        assertTrue(harpoon.isRemoved());
        assertFalse(turret.getBehavior().isAttached(), "the line is cut");
    }
}
