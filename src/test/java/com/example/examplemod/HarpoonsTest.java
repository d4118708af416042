/*
 * Exercises the harpoon cannon and the landing harpoon on a running Host. Each is loaded by using
 * item stacks on it and fired by a control call or by redstone. Ticks run until the projectile
 * anchors, and the tests then winch, cut, unload, break or re-fasten the rope. Rope state is read
 * through the rope strand holder behaviour, the far end through the sub-level holding the physical
 * anchor block, and outcomes through action-bar text, inventory counts and dropped item entities.
 * loadedCannon builds the shared cannon setup, and harpoon, drops and held read back what the
 * actions left.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.example.examplemod.block.LandingHarpoonBlock;
import com.example.examplemod.blockentity.HarpoonCannonBlockEntity;
import com.example.examplemod.blockentity.LandingHarpoonBlockEntity;
import com.simibubi.create.AllItems;
import com.example.examplemod.blockentity.PhysicalCraneEndBlockEntity;
import com.example.examplemod.entity.HarpoonProjectile;

import dev.ryanhcode.sable.api.physics.object.rope.RopeHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;
import dev.simulated_team.simulated.content.items.rope.RopeItem.RopeItem;
import dev.simulated_team.simulated.index.SimBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import standin.Host;

class HarpoonsTest {
    /**
     * One Host per test instance, so the tests share no world.
     */
    private final Host host = Host.start();

    private void use(ItemStack held, BlockPos pos, Direction face) {
        host.player().setItemInHand(InteractionHand.MAIN_HAND, held);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos, face);
    }

    private String lastMessage() {
        List<Component> shown = host.player().actionBarMessages;
        // Reads the newest action-bar line and throws if none has been shown.
        return shown.get(shown.size() - 1).getString();
    }

    private HarpoonProjectile harpoon() {
        // Searches a 128 by 128 area up to y 300 around the origin and skips cut-loose harpoons,
        // so it returns null once the line is cut or let go.
        List<HarpoonProjectile> found = host.level().getEntitiesOfClass(HarpoonProjectile.class, new AABB(-64, 0, -64, 64, 300, 64), h -> !h.isCutLoose());
        return found.isEmpty() ? null : found.getFirst();
    }

    private List<ItemStack> drops() {
        // Collects the stacks of every item entity in the same area, for checking what a break
        // dropped.
        return host.level().getEntities(null, new AABB(-64, 0, -64, 64, 300, 64), e -> e instanceof ItemEntity).stream()
                .map(e -> ((ItemEntity) e).getItem()).toList();
    }

    /** A harpoon cannon on the ground at the origin, loaded with three roped harpoons, ten rope and five powder, facing a wall 12 blocks north. */
    private HarpoonCannonBlockEntity loadedCannon(BlockPos pos) {
        // Using the item on the top of the block below places the cannon at pos.
        use(new ItemStack(TorchCannon.HARPOON_CANNON_ITEM.get()), pos.below(), Direction.UP);
        use(new ItemStack(TorchCannon.ROPED_HARPOON.get(), 3), pos, Direction.NORTH);
        assertEquals("Harpoon Cannon: loaded 3 roped harpoon", lastMessage());
        use(new ItemStack(TorchCannon.ROPE.get(), 10), pos, Direction.NORTH);
        // All five gunpowder are taken, which the empty-hand check below confirms.
        use(new ItemStack(Items.GUNPOWDER, 5), pos, Direction.NORTH);
        assertTrue(host.player().getMainHandItem().isEmpty());
        // The wall spans x -3 to 3 and y 64 to 69 at pos.z - 12, in the line of fire.
        for (int x = -3; x <= 3; x++) for (int y = 64; y < 70; y++) host.level().setBlock(new BlockPos(x, y, pos.getZ() - 12), Blocks.STONE.defaultBlockState(), 3);
        return (HarpoonCannonBlockEntity) host.level().getBlockEntity(pos);
    }

    @Test
    void theHarpoonCannonFiresARopedHarpoonThatAnchorsThenWinchesCranksAndCuts() {
        BlockPos pos = new BlockPos(0, 64, 0);
        HarpoonCannonBlockEntity cannon = loadedCannon(pos);
        // With nothing deployed, an empty-hand use only shows the store status.
        use(ItemStack.EMPTY, pos, Direction.NORTH);
        assertEquals("Harpoon Cannon  |  Roped Harpoons 3", lastMessage());

        cannon.fireControlPressed(host.player());
        // Firing takes one harpoon at once, from 3 to 2, before any tick.
        assertEquals(2, cannon.getHarpoons());
        host.tick(25);
        HarpoonProjectile harpoon = harpoon();
        assertTrue(harpoon.isAnchored());
        // The wall's south face is at z -11, so a point 1.3 back along a northward flight is z
        // -9.7.
        assertEquals(-11 + 1.3, harpoon.position().z, 0.01, "stuck in the wall's face, 1.3 back along its flight");
        assertTrue(cannon.hasPhysicalRope());
        ServerRopeStrand rope = cannon.getBehavior().getAttachedStrand();
        // Vec3 and Vector3d are compared through vec and toString, so the rope's start must match
        // the drum position as formatted text.
        assertEquals(cannon.getDrumPosition().toString(), vec(rope.getAttachment(RopeHandle.AttachmentPoint.START).position()).toString());
        ServerSubLevel anchorBody = rope.getAttachment(RopeHandle.AttachmentPoint.END).subLevel();
        assertNotNull(anchorBody, "the rope's far end is the flight anchor's body");
        assertTrue(host.level().getBlockState(anchorBody.getPlot().getCenterBlock()).is(TorchCannon.PHYSICAL_HARPOON_ANCHOR.get()));
        // The laid point count is kept to compare against after winching.
        int laid = rope.getPoints().size();
        assertTrue(laid > 10, "the rope lies along the flight path: " + laid);

        // controlRope(-1) reels in, 1 pays out, 0 stops and 2 cuts the line, as the steps below
        // show.
        cannon.controlRope(-1);
        host.tick(10);
        assertTrue(rope.getPoints().size() < laid, "the winch reels rope in");
        int reeled = rope.getPoints().size();
        cannon.controlRope(1);
        host.tick(10);
        assertTrue(rope.getPoints().size() > reeled, "and pays it out");
        cannon.controlRope(0);

        // Slack between drum and harpoon before the crank is the base for the two-block change.
        double slack = harpoon.getRopeSlack(cannon.getDrumPosition(), harpoon.position());
        // Without sneaking, an empty-hand use on a cannon whose line is out cranks rope in.
        use(ItemStack.EMPTY, pos, Direction.NORTH);
        assertEquals(slack - 2.0, harpoon.getRopeSlack(cannon.getDrumPosition(), harpoon.position()), 1e-6, "the crank takes in two blocks");

        cannon.controlRope(2);
        assertTrue(harpoon.isCutLoose());
        assertFalse(cannon.getBehavior().isAttached());
        assertFalse(cannon.hasDeployedHarpoon());

        // Sneaking with an empty hand unloads the stores into the inventory: 2 harpoons, with rope
        // and gunpowder still at 10 and 5.
        host.player().setShiftKeyDown(true);
        use(ItemStack.EMPTY, pos, Direction.NORTH);
        host.player().setShiftKeyDown(false);
        assertEquals(2, held(TorchCannon.ROPED_HARPOON.get()));
        assertEquals(10, held(TorchCannon.ROPE.get()));
        assertEquals(5, held(Items.GUNPOWDER));
        assertEquals(0, cannon.getHarpoons());
    }

    @Test
    void breakingTheHarpoonCannonDropsItsStores() {
        BlockPos pos = new BlockPos(0, 64, 0);
        loadedCannon(pos);
        host.breakBlock(host.player(), pos);
        List<ItemStack> dropped = drops();
        // Each store drops as one stack at its full count, alongside the cannon item.
        assertTrue(dropped.stream().anyMatch(s -> s.is(TorchCannon.ROPED_HARPOON.get()) && s.getCount() == 3));
        assertTrue(dropped.stream().anyMatch(s -> s.is(TorchCannon.ROPE.get()) && s.getCount() == 10));
        assertTrue(dropped.stream().anyMatch(s -> s.is(Items.GUNPOWDER) && s.getCount() == 5));
        assertTrue(dropped.stream().anyMatch(s -> s.is(TorchCannon.HARPOON_CANNON_ITEM.get())));
    }

    @Test
    void theWrenchCarriesAnAnchoredRopesLooseEndAndFastensItToAConnectorOnAnotherBlock() {
        BlockPos pos = new BlockPos(0, 64, 0);
        HarpoonCannonBlockEntity cannon = loadedCannon(pos);
        ItemStack wrench = new ItemStack(TorchCannon.CANNON_WRENCH.get());
        // The same stack object is used twice, so its data shows whether this first use stored
        // anything.
        use(wrench, pos, Direction.NORTH);
        assertFalse(wrench.has(DataComponents.CUSTOM_DATA), "nothing to pick up before a harpoon anchors");

        cannon.fireControlPressed(host.player());
        host.tick(25);
        ServerRopeStrand rope = cannon.getBehavior().getAttachedStrand();
        // After anchoring, the wrench takes the rope's loose end and records it in its custom
        // data.
        use(wrench, pos, Direction.NORTH);
        assertTrue(host.player().getMainHandItem().get(DataComponents.CUSTOM_DATA).copyTag().contains("LooseRopeSource"));
        assertTrue(harpoon() == null, "the harpoon let go of the cannon's control");

        host.tick(1);
        BlockPos post = new BlockPos(4, 63, 0);
        // Using the wrench on the top of the block at (4, 63, 0) places a rope connector above it,
        // which takes over the strand.
        use(host.player().getMainHandItem(), post, Direction.UP);
        assertTrue(host.level().getBlockState(post.above()).is(SimBlocks.ROPE_CONNECTOR.get()));
        RopeStrandHolderBehavior fastened = RopeItem.getRopeHolder(host.level(), post.above());
        // The connector now owns the strand the cannon had attached; the cannon lets go and the
        // wrench's LooseRopeSource is cleared.
        assertEquals(rope, fastened.getOwnedStrand());
        assertFalse(cannon.getBehavior().isAttached());
        assertFalse(host.player().getMainHandItem().get(DataComponents.CUSTOM_DATA).copyTag().contains("LooseRopeSource"));
        assertEquals("Harpoon rope fastened to Aeronautics connector.", lastMessage());
    }

    @Test
    void theLandingHarpoonFiresDownOnARisingSignalReelsByItsShaftCutsAndIsWrenchedAway() {
        BlockPos deck = new BlockPos(0, 70, 0);
        host.level().setBlock(deck, Blocks.STONE.defaultBlockState(), 3);
        // Used on the deck's north face, the launcher's top part goes at deck.north() and the rest
        // stacks below it.
        use(new ItemStack(TorchCannon.LANDING_HARPOON_ITEM.get()), deck, Direction.NORTH);
        BlockPos top = deck.north();
        for (int part = 0; part < 3; part++) {
            // PART counts down from the top: 0 at the top, 1 in the middle, 2 at the bottom.
            assertEquals(part, host.level().getBlockState(top.below(part)).getValue(LandingHarpoonBlock.PART));
        }
        LandingHarpoonBlockEntity launcher = (LandingHarpoonBlockEntity) host.level().getBlockEntity(top);
        // Harpoons are loaded through the bottom part.
        use(new ItemStack(TorchCannon.ROPED_HARPOON.get(), 2), top.below(2), Direction.NORTH);
        assertEquals("Landing Harpoon: loaded 2 harpoons", lastMessage());

        BlockPos lever = top.below().west();
        // The redstone block west of the middle part gives the rising edge that fires.
        host.level().setBlock(lever, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        host.tick(20);
        HarpoonProjectile harpoon = harpoon();
        assertTrue(harpoon.isAnchored());
        // The top's x is 0, so a harpoon at x 0.5 is on the block's centre line.
        assertEquals(0.5, harpoon.position().x, 1e-6, "straight down");
        // The anchor block appears on the ground at y 64, under the launcher.
        BlockPos anchorPos = new BlockPos(top.getX(), 64, top.getZ());
        assertTrue(host.level().getBlockState(anchorPos).is(TorchCannon.PHYSICAL_HARPOON_ANCHOR.get()), "anchored on the ground");
        ServerRopeStrand rope = launcher.getBehavior().getOwnedStrand();
        assertNotNull(rope, "the anchor linked the rope to the launcher");
        assertEquals(rope, RopeItem.getRopeHolder(host.level(), anchorPos).getAttachedStrand());
        // One of the two harpoons has been fired.
        assertEquals(1, launcher.getHarpoons());

        // Shaft speed drives the winch: positive speed gives -1 (in) and negative gives 1 (out).
        launcher.setSpeed(32);
        host.tick(10);
        assertEquals(-1, launcher.getWinchDirection(), "a shaft turning forward reels in");
        launcher.setSpeed(-32);
        host.tick(1);
        assertEquals(1, launcher.getWinchDirection(), "and backward pays out");
        launcher.setSpeed(0);
        host.tick(1);

        // Removing and replacing the lever makes a second rising edge, and while the line is out
        // that edge cuts it rather than firing.
        host.level().removeBlock(lever, false);
        host.tick(1);
        host.level().setBlock(lever, Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        host.tick(1);
        assertTrue(harpoon.isCutLoose(), "a second rising edge cuts the line");
        assertFalse(launcher.hasDeployedHarpoon());
        // The cut spends no harpoon, so one stays loaded.
        assertEquals(1, launcher.getHarpoons());

        host.player().setShiftKeyDown(true);
        // A sneaking wrench use on the middle part removes all three parts and gives back one
        // launcher item.
        use(new ItemStack(AllItems.WRENCH), top.below(), Direction.NORTH);
        assertTrue(host.level().getBlockState(top).isAir() && host.level().getBlockState(top.below(2)).isAir());
        assertEquals(1, held(TorchCannon.LANDING_HARPOON_ITEM.get()));
    }

    @Test
    void breakingAHarpoonAnchorReleasesTheRopeDropsAHarpoonAndRemovesTheHarpoonStuckThere() {
        BlockPos deck = new BlockPos(0, 70, 0);
        host.level().setBlock(deck, Blocks.STONE.defaultBlockState(), 3);
        use(new ItemStack(TorchCannon.LANDING_HARPOON_ITEM.get()), deck, Direction.NORTH);
        LandingHarpoonBlockEntity launcher = (LandingHarpoonBlockEntity) host.level().getBlockEntity(deck.north());
        use(new ItemStack(TorchCannon.ROPED_HARPOON.get()), deck.north(), Direction.NORTH);
        host.level().setBlock(deck.north().west(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        host.tick(20);
        HarpoonProjectile harpoon = harpoon();
        // The anchor lands at x 0, z -1 on the ground, under the launcher's top.
        BlockPos anchor = new BlockPos(0, 64, -1);
        assertTrue(launcher.getBehavior().isAttached());

        // Breaking the anchor removes the harpoon stuck in it, frees both rope ends and drops
        // exactly one plain harpoon.
        host.breakBlock(host.player(), anchor);
        host.tick(1);
        assertTrue(host.level().getBlockState(anchor).isAir());
        assertTrue(harpoon.isRemoved(), "the harpoon stuck there is gone");
        assertFalse(launcher.getBehavior().isAttached(), "the rope is released at both ends");
        assertEquals(1, drops().stream().filter(s -> s.is(TorchCannon.HARPOON.get())).count());
    }

    @Test
    void theHarpoonCannonRefusesASecondShotOrAnUnloadWhileItsLineIsOutAShotWithNoHarpoonAndAFullStore() {
        BlockPos pos = new BlockPos(0, 64, 0);
        HarpoonCannonBlockEntity cannon = loadedCannon(pos);
        ItemStack more = new ItemStack(TorchCannon.ROPED_HARPOON.get(), 64);
        // 3 already loaded plus 61 accepted makes 64, leaving 3 in the stack.
        use(more, pos, Direction.NORTH);
        assertEquals(3, more.getCount(), "the store holds 64");
        use(more, pos, Direction.NORTH);
        assertEquals("Harpoon Cannon: the roped harpoon store is full", lastMessage());

        cannon.fireControlPressed(host.player());
        host.tick(25);
        // A second shot while the line is out is refused and takes nothing, leaving 64 - 1 = 63.
        cannon.fireControlPressed(host.player());
        assertEquals("Harpoon Cannon: line already deployed", lastMessage());
        assertEquals(63, cannon.getHarpoons());
        host.player().setShiftKeyDown(true);
        // Unloading is refused too while the line is out.
        use(ItemStack.EMPTY, pos, Direction.NORTH);
        assertEquals("Reel the harpoon home before unloading", lastMessage());
        assertEquals(63, cannon.getHarpoons());

        // Cuts the line, then, still sneaking, unloads the 63, leaving the cannon empty so the
        // next shot reports that it needs a harpoon.
        cannon.controlRope(2);
        use(ItemStack.EMPTY, pos, Direction.NORTH);
        host.player().setShiftKeyDown(false);
        cannon.fireControlPressed(host.player());
        assertEquals("Harpoon Cannon needs 1 Roped Harpoon", lastMessage());
    }

    private int held(net.minecraft.world.item.Item item) {
        // Sums counts over every stack of the item in the main inventory list only.
        return host.player().getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    private static Vec3 vec(org.joml.Vector3d v) {
        // Copies a JOML vector into a Vec3 so that its toString uses Vec3 formatting.
        return new Vec3(v.x, v.y, v.z);
    }
}
