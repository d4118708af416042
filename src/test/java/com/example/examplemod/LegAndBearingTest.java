/*
 * Tests the stabilising leg and the universal bearing by placing them through player item use in a
 * Host world, ticking it, and reading back extension, aim and link state from their block
 * entities. The use and sneakUse helpers drive placement and the link menu. The transmitter helper
 * builds a Create redstone link sender that is added to and removed from Create's network handler
 * to feed wireless signals. The bearing tests assemble single blocks into sub-levels and inspect
 * the constraint list of the physics pipeline. settleHold moves the receiver body onto the
 * bearing's tip each tick so the pulling hold can give way to a ball joint.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.example.examplemod.block.StabilisingLegBlock;
import com.example.examplemod.block.UniversalBearingBlock;
import com.example.examplemod.blockentity.StabilisingLegBlockEntity;
import com.example.examplemod.blockentity.UniversalBearingBlockEntity;
import com.example.examplemod.menu.CannonLinkMenu;
import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler.Frequency;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.constraint.ConstraintJointAxis;
import dev.ryanhcode.sable.api.physics.constraint.FixedConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.GenericConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import standin.Host;

class LegAndBearingTest {
    /**
     * JUnit builds a fresh instance for each test method, so every test starts with its own Host
     * and world.
     */
    private final Host host = Host.start();

    /**
     * Placement and right-clicks both go through this one item-use path; the stack stays in the
     * main hand afterwards.
     */
    private void use(ItemStack held, BlockPos pos, Direction face) {
        host.player().setItemInHand(InteractionHand.MAIN_HAND, held);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos, face);
    }

    /**
     * Shift is released again after the click, so later use calls are not taken as sneaking.
     */
    private void sneakUse(BlockPos pos) {
        host.player().setShiftKeyDown(true);
        use(ItemStack.EMPTY, pos, Direction.UP);
        host.player().setShiftKeyDown(false);
    }

    /** A Create redstone link transmitter set to one frequency item, sending a signal of the given strength. */
    private static IRedstoneLinkable transmitter(BlockPos at, Item frequency, int strength) {
        // It never listens and only reports a fixed strength, so it acts purely as a sender for as
        // long as it stays on the network.
        return new IRedstoneLinkable() {
            @Override public int getTransmittedStrength() { return strength; }
            @Override public void setReceivedStrength(int received) { }
            @Override public boolean isListening() { return false; }
            @Override public boolean isAlive() { return true; }
            // The key pairs the given item with an empty second frequency, so only a receiver
            // whose pair is the item first and nothing second shares its network.
            @Override public Couple<Frequency> getNetworkKey() { return Couple.create(Frequency.of(new ItemStack(frequency)), Frequency.EMPTY); }
            @Override public BlockPos getLocation() { return at; }
        };
    }

    @Test
    void theStabilisingLegDeploysOnARisingSignalFollowsItsWirelessLinkAndTheControlCall() {
        BlockPos pos = new BlockPos(0, 64, 0);
        // Clicking the top face of the block below puts the leg at pos.
        use(new ItemStack(TorchCannon.STABILISING_LEG_ITEM.get()), pos.below(), Direction.UP);
        StabilisingLegBlockEntity leg = (StabilisingLegBlockEntity) host.level().getBlockEntity(pos);

        // The redstone block to the west powers the leg, giving it a rising edge.
        host.level().setBlock(pos.west(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        // After 20 ticks the horizontal extension is full while the vertical is still 0, so the
        // leg reaches out at 1/20 a tick before it starts going down.
        host.tick(20);
        assertEquals(1f, leg.horizontalExtension(0), "out first");
        assertEquals(0f, leg.verticalExtension(0));
        // DEPLOYED only turns on once the vertical stroke has also finished.
        assertFalse(host.level().getBlockState(pos).getValue(StabilisingLegBlock.DEPLOYED));
        host.tick(20);
        assertEquals(1f, leg.verticalExtension(0), "then down");
        assertTrue(host.level().getBlockState(pos).getValue(StabilisingLegBlock.DEPLOYED));
        host.tick(5);
        // Dropping the power for one tick and restoring it makes a fresh rising edge, which
        // toggles the leg back.
        host.level().removeBlock(pos.west(), false);
        host.tick(1);
        host.level().setBlock(pos.west(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        host.tick(1);
        assertFalse(host.level().getBlockState(pos).getValue(StabilisingLegBlock.DEPLOYED), "the next rising edge brings it back");
        // Retracting takes 40 ticks, 20 for each axis, and ends with both extensions at 0.
        host.tick(40);
        assertEquals(0f, leg.horizontalExtension(0));
        assertEquals(0f, leg.verticalExtension(0));

        sneakUse(pos);
        CannonLinkMenu menu = assertInstanceOf(CannonLinkMenu.class, host.player().containerMenu);
        // Slot 0 of the link menu takes the frequency item the leg listens on.
        menu.slots.get(0).set(new ItemStack(Items.SUGAR_CANE));
        host.tick(1);
        // The menu must survive a tick, or the slot change could be dropped with it.
        assertTrue(host.player().containerMenu == menu, "the link menu stays open");
        host.player().closeContainer();
        // A strength-15 sender four blocks east on the sugar cane frequency.
        IRedstoneLinkable out = transmitter(pos.offset(4, 0, 0), Items.SUGAR_CANE, 15);
        Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(host.level(), out);
        host.tick(5);
        // Five ticks at 1/20 a tick give 5/20, so the "out" link moves the leg like a held
        // control.
        assertEquals(5 / 20f, leg.horizontalExtension(0), "the 'out' link holds it reaching out");
        sneakUse(pos);
        host.player().containerMenu.slots.get(0).set(ItemStack.EMPTY);
        host.player().closeContainer();
        host.tick(5);
        // The leg keeps its reach rather than retracting once the frequency slot is emptied.
        assertEquals(5 / 20f, leg.horizontalExtension(0), "an emptied frequency slot no longer hears the link");
        Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(host.level(), out);
        host.tick(5);
        assertEquals(5 / 20f, leg.horizontalExtension(0));

        // One control step from 5/20 horizontal and 0 vertical gives 4/20 and 1/20, so each unit
        // moves an axis by 1/20 and takes effect at once, without a tick.
        leg.control(-1, 1);
        assertEquals(4 / 20f, leg.horizontalExtension(0));
        assertEquals(1 / 20f, leg.verticalExtension(0));
    }

    @Test
    void onASubLevelTheLegsPadTouchingGroundStopsItAndLiftsTheBody() {
        // One block above the ground's top at y 64.
        BlockPos pos = new BlockPos(0, 65, 0);
        host.level().setBlock(pos, TorchCannon.STABILISING_LEG.get().defaultBlockState(), 3);
        // Assembly moves the block into the sub-level's plot, so the block entity is looked up at
        // the plot centre.
        ServerSubLevel body = SubLevelAssemblyHelper.assembleBlocks(host.level(), pos, List.of(pos), new BoundingBox3i(pos, pos));
        StabilisingLegBlockEntity leg = (StabilisingLegBlockEntity) host.level().getBlockEntity(body.getPlot().getCenterBlock());
        var pipeline = SubLevelContainer.getContainer(host.level()).physicsSystem().getPipeline();
        // Twenty unopposed steps of +1 would take the vertical extension from 0 to 1, so a lower
        // value shows the ground stopped it.
        for (int i = 0; i < 20; i++) {
            leg.control(0, 1);
            host.tick(1);
        }
        // The pad's bottom, 1.5 blocks down at full reach, would sink below the ground's top at y 64.
        assertTrue(leg.verticalExtension(0) < 0.8f, "stopped at the ground: " + leg.verticalExtension(0));
        assertTrue(pipeline.getLinearVelocity(body, new org.joml.Vector3d()).y > 0, "the ground pushes the body up");
        assertTrue(pipeline.isAwake(body));
    }

    /** Where the physics would put the receiver's body: the fixed hold's anchor on it brought onto the bearing's tip. */
    private void settleHold(ServerSubLevel bearingBody, ServerSubLevel receiverBody) {
        // Each fixed hold's anchorA lives on the bearing body and anchorB on the receiver body.
        // Both are taken to world space and the receiver is shifted by their difference. For
        // example, a tip at z -2 and a face at z -3 move the receiver by +1 in z. Rotation is left
        // alone, and other constraint kinds are skipped.
        for (PhysicsConstraintHandle hold : pipeline().getConstraints()) {
            if (!(hold.configuration() instanceof FixedConstraintConfiguration fixed)) continue;
            Vec3 tip = bearingBody.logicalPose().transformPosition(new Vec3(fixed.anchorA().x(), fixed.anchorA().y(), fixed.anchorA().z()));
            Vec3 face = receiverBody.logicalPose().transformPosition(new Vec3(fixed.anchorB().x(), fixed.anchorB().y(), fixed.anchorB().z()));
            receiverBody.logicalPose().position().add(tip.x - face.x, tip.y - face.y, tip.z - face.z);
        }
    }

    private PhysicsPipeline pipeline() {
        // The pipeline is fetched from the level's container on every call instead of being
        // cached.
        return SubLevelContainer.getContainer(host.level()).physicsSystem().getPipeline();
    }

    @Test
    void theUniversalBearingAimsLinksAPoweredReceiverPullsItInAndJoinsThemWithABallJoint() {
        BlockPos wall = new BlockPos(0, 66, 0);
        host.level().setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        // Second wall four blocks north, for the receiver to be placed against.
        host.level().setBlock(wall.offset(0, 0, -4), Blocks.STONE.defaultBlockState(), 3);
        use(new ItemStack(TorchCannon.UNIVERSAL_BEARING_ITEM.get()), wall, Direction.NORTH);
        use(new ItemStack(TorchCannon.UNIVERSAL_COUPLING_RECEIVER_ITEM.get()), wall.offset(0, 0, -4), Direction.SOUTH);
        // The bearing sits at z -1 on the first wall's north face and the receiver at z -3 on the
        // second wall's south face, leaving one block between them.
        BlockPos bearingPos = wall.north(), receiverPos = wall.offset(0, 0, -3);
        // The power source above the receiver is assembled with it in the next lines, so the power
        // moves into its sub-level.
        host.level().setBlock(receiverPos.above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        ServerSubLevel bearingBody = SubLevelAssemblyHelper.assembleBlocks(host.level(), bearingPos, List.of(bearingPos), new BoundingBox3i(bearingPos, bearingPos));
        ServerSubLevel receiverBody = SubLevelAssemblyHelper.assembleBlocks(host.level(), receiverPos, List.of(receiverPos, receiverPos.above()), new BoundingBox3i(receiverPos, receiverPos.above()));
        UniversalBearingBlockEntity bearing = (UniversalBearingBlockEntity) host.level().getBlockEntity(bearingBody.getPlot().getCenterBlock());
        UniversalBearingBlockEntity receiver = (UniversalBearingBlockEntity) host.level().getBlockEntity(receiverBody.getPlot().getCenterBlock());
        // One tick lets the receiver pick up that power.
        host.tick(1);
        assertTrue(receiver.isReady(), "the receiver is powered");

        // A unit of input turns both yaw and pitch by 2 from 0.
        bearing.controlAim(1, 1);
        assertEquals(2f, bearing.getAimYaw());
        assertEquals(2f, bearing.getAimPitch());
        // Brings the aim back to 0 so the tip faces the receiver again before pulsing.
        bearing.controlAim(-1, -1);
        bearing.controlPulse();
        // Both halves report the link straight after the pulse, before any tick.
        assertTrue(bearing.isConnected() && receiver.isConnected());
        // Ticks at most 100 times, until a generic constraint appears, re-seating the receiver
        // each tick so the hold counts as pulled in.
        for (int i = 0; i < 100 && pipeline().getConstraints().stream().noneMatch(c -> c.configuration() instanceof GenericConstraintConfiguration); i++) {
            host.tick(1);
            settleHold(bearingBody, receiverBody);
        }
        PhysicsConstraintHandle joint = pipeline().getConstraints().getFirst();
        GenericConstraintConfiguration ball = assertInstanceOf(GenericConstraintConfiguration.class, joint.configuration());
        // Only the three linear axes are locked, making a ball joint.
        assertEquals(EnumSet.of(ConstraintJointAxis.LINEAR_X, ConstraintJointAxis.LINEAR_Y, ConstraintJointAxis.LINEAR_Z), ball.lockedAxes(), "turning stays free");
        assertEquals(bearingBody, joint.bodyA());
        assertEquals(receiverBody, joint.bodyB());
        // With the fixed hold gone, the joint found above is the only constraint left.
        assertEquals(1, pipeline().getConstraints().size(), "the pulling hold is gone");

        // Pulses toggle the link: this one removes every constraint and clears both sides.
        bearing.controlPulse();
        assertFalse(bearing.isConnected() || receiver.isConnected(), "the next pulse unlinks them");
        assertTrue(pipeline().getConstraints().isEmpty());

        bearing.controlPulse();
        assertTrue(bearing.isConnected());
        // Removing the block above the receiver's plot centre cuts the receiver's power inside its
        // sub-level.
        host.level().removeBlock(receiverBody.getPlot().getCenterBlock().above(), false);
        host.tick(1);
        assertFalse(bearing.isConnected() || receiver.isConnected(), "the receiver losing power unlinks them");

        host.player().setPos(bearingBody.getPlot().getCenterBlock().getCenter());
        // Sneaking with an empty hand on the bearing opens its link menu, as it does for the leg.
        sneakUse(bearingBody.getPlot().getCenterBlock());
        CannonLinkMenu menu = assertInstanceOf(CannonLinkMenu.class, host.player().containerMenu);
        host.tick(2);
        assertTrue(host.player().containerMenu == menu, "the bearing's link menu stays open");
        // The 36 slots of the player inventory are subtracted to count the bearing's own slots.
        assertEquals(14, menu.slots.size() - 36, "two frequency slots for each of its seven actions");

        // Re-powers the receiver so the following pulse can link again.
        host.level().setBlock(receiverBody.getPlot().getCenterBlock().above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        host.tick(1);
        bearing.controlPulse();
        // Unloading runs onChunkUnloaded before setRemoved, and the link flags must survive that
        // order.
        bearing.onChunkUnloaded();
        bearing.setRemoved();
        assertTrue(bearing.isConnected() && receiver.isConnected(), "an unloading chunk keeps the link saved on both halves");
    }

    @Test
    void theBearingLinksNoReceiverThatIsUnpoweredOrBeyondItsTip() {
        // The receiver is two blocks north of the bearing, with both set facing north directly
        // rather than placed by a player.
        BlockPos bearingPos = new BlockPos(0, 66, 0), receiverPos = new BlockPos(0, 66, -2);
        host.level().setBlock(bearingPos, TorchCannon.UNIVERSAL_BEARING.get().defaultBlockState().setValue(UniversalBearingBlock.FACING, Direction.NORTH), 3);
        host.level().setBlock(receiverPos, TorchCannon.UNIVERSAL_COUPLING_RECEIVER.get().defaultBlockState().setValue(UniversalBearingBlock.FACING, Direction.NORTH), 3);
        UniversalBearingBlockEntity bearing = (UniversalBearingBlockEntity) host.level().getBlockEntity(bearingPos);
        // The receiver has no power yet, so this pulse must not link.
        bearing.controlPulse();
        assertFalse(bearing.isConnected(), "the receiver has no power");

        host.level().setBlock(receiverPos.above(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        host.tick(1);
        // 45 steps of +1 turn the yaw by 90, with 2 per step.
        for (int i = 0; i < 45; i++) bearing.controlAim(1, 0);
        bearing.controlPulse();
        assertFalse(bearing.isConnected(), "the tip turned away from its face");
        // The same 45 steps back return the yaw to 0, and the pulse then links.
        for (int i = 0; i < 45; i++) bearing.controlAim(-1, 0);
        bearing.controlPulse();
        assertTrue(bearing.isConnected());
    }
}
