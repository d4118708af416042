/*
 * Checks through a Host with a client that the renderers for the harpoon cannon, landing harpoon,
 * stabilising leg, universal bearing and harpoon projectile draw what their state says. Each case
 * sets a block up by player use and changes its aim, extension or rope. It then renders the client
 * copy or the entity into RecordingBuffers and asserts on vertex counts per render type or on
 * vertex positions. Positions are in the block's local space, so a change shows as a fixed offset
 * or as a quarter turn about the block's centre.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import com.example.examplemod.block.LandingHarpoonBlock;
import com.example.examplemod.block.StabilisingLegBlock;
import com.example.examplemod.blockentity.HarpoonCannonBlockEntity;
import com.example.examplemod.blockentity.LandingHarpoonBlockEntity;
import com.example.examplemod.blockentity.StabilisingLegBlockEntity;
import com.example.examplemod.blockentity.UniversalBearingBlockEntity;
import com.example.examplemod.entity.HarpoonProjectile;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import standin.Host;
import standin.RecordingBuffers;

/** The renderers that the client start (TorchCannonClient) bound draw the client copies. */
class HarpoonRenderersTest {
    /**
     * One Host per test instance, so the tests share no world.
     */
    private final Host host = Host.start();

    private void use(ItemStack held, BlockPos pos, Direction face) {
        host.player().setItemInHand(InteractionHand.MAIN_HAND, held);
        // Returns nothing; tests read their results from the level afterwards.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos, face);
    }

    /** Draws the client's copy of the block entity at a place with the renderer registered for its type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private RecordingBuffers draw(BlockPos pos) {
        BlockEntity copy = host.client().level.getBlockEntity(pos);
        // The renderer is looked up by the copy's runtime type, so raw types let the copy be
        // passed in without a cast.
        BlockEntityRenderer renderer = host.blockEntityRenderer(copy.getType());
        RecordingBuffers buffers = new RecordingBuffers();
        // Partial tick 0 and an empty PoseStack, so vertices come out in the block's own
        // coordinates.
        renderer.render(copy, 0f, new PoseStack(), buffers, 0xF000F0, 0);
        return buffers;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private RecordingBuffers draw(HarpoonProjectile harpoon) {
        // The entity is the server one from host.level(), handed straight to its type's renderer
        // with yaw and partial tick 0.
        EntityRenderer renderer = host.entityRenderer(harpoon.getType());
        RecordingBuffers buffers = new RecordingBuffers();
        renderer.render(harpoon, 0f, 0f, new PoseStack(), buffers, 0xF000F0);
        return buffers;
    }

    private static List<Vector3f> mesh(RecordingBuffers drawn, String texture) {
        // Returns only vertices drawn with entityCutoutNoCull on this texture, which picks one
        // part out of a mixed render.
        return drawn.vertices(RenderType.entityCutoutNoCull(ResourceLocation.parse(texture)));
    }

    private static void assertAt(float x, float y, float z, Vector3f vertex) {
        // Each axis is checked separately with a 1e-5 tolerance.
        assertEquals(x, vertex.x, 1e-5);
        assertEquals(y, vertex.y, 1e-5);
        assertEquals(z, vertex.z, 1e-5);
    }

    @Test
    void theHarpoonCannonIsDrawnAtItsAimWithItsRopeAndTheHarpoonInFlight() {
        BlockPos pos = new BlockPos(0, 64, 0);
        use(new ItemStack(TorchCannon.HARPOON_CANNON_ITEM.get()), pos.below(), Direction.UP);
        HarpoonCannonBlockEntity cannon = (HarpoonCannonBlockEntity) host.level().getBlockEntity(pos);
        use(new ItemStack(TorchCannon.ROPED_HARPOON.get(), 3), pos, Direction.NORTH);
        RecordingBuffers still = draw(pos);
        List<Vector3f> parts = still.vertices(RenderType.solid());
        // 48 solid vertices in two pieces of 24, so the barrel starts at index 24.
        assertEquals(48, parts.size(), "the yaw piece and the barrel, one block up");
        assertTrue(still.vertices(RenderType.leash()).isEmpty(), "no rope yet");
        // Unaimed, the first yaw-piece vertex sits at (0, 1, 0).
        assertAt(0, 1, 0, parts.get(0));

        // changeYaw and changePitch add to the current aim; the later calls with -90 and -30 bring
        // it back to the start.
        cannon.changeYaw(90);
        cannon.changePitch(30);
        List<Vector3f> aimed = draw(pos).vertices(RenderType.solid());
        // A 90 degree yaw turns the corner about the block's vertical centre line. Relative to
        // that line, (-0.5, -0.5) becomes (-0.5, 0.5), which puts the corner at (0, 1, 1).
        assertAt(0, 1, 1, aimed.get(0));
        // onlyTurned applies just the yaw to the unaimed barrel vertex, so a gap over 0.1 shows
        // the pitch moved the barrel too.
        Vector3f onlyTurned = new Vector3f(parts.get(24)).sub(0.5f, 0, 0.5f).rotateY((float) Math.toRadians(90)).add(0.5f, 0, 0.5f);
        assertTrue(aimed.get(24).distance(onlyTurned) > 0.1f, "the barrel is pitched as well");

        cannon.changeYaw(-90);
        cannon.changePitch(-30);
        // A stone wall 12 blocks north gives the harpoon something to hit.
        for (int x = -3; x <= 3; x++) for (int y = 64; y < 70; y++) host.level().setBlock(new BlockPos(x, y, -12), Blocks.STONE.defaultBlockState(), 3);
        cannon.fireControlPressed(host.player());
        host.tick(25);
        // The leash layer holds one vertex per strand point.
        assertEquals(cannon.getBehavior().getAttachedStrand().getPoints().size(), draw(pos).vertices(RenderType.leash()).size(), "the rope through each of its points");
        HarpoonProjectile harpoon = host.level().getEntitiesOfClass(HarpoonProjectile.class, new AABB(-64, 0, -64, 64, 300, 64), h -> true).getFirst();
        // Nine boxes of 24 vertices each, 216 in all.
        assertEquals(9 * 24, draw(harpoon).vertices(RenderType.solid()).size(), "shaft, collar, head, barbs and butt");
    }

    @Test
    void theLandingHarpoonsMeshTurnsToItsFacingAndItsHarpoonHidesBesideItsAnchor() {
        BlockPos deck = new BlockPos(0, 70, 0);
        host.level().setBlock(deck, Blocks.STONE.defaultBlockState(), 3);
        // Yaw 90 faces the player west, and the launcher placed next then faces east.
        host.player().setYRot(90);
        use(new ItemStack(TorchCannon.LANDING_HARPOON_ITEM.get()), deck, Direction.NORTH);
        BlockPos top = deck.north();
        assertEquals(Direction.EAST, host.level().getBlockState(top).getValue(LandingHarpoonBlock.FACING));
        List<Vector3f> quad = mesh(draw(top), "create:textures/block/andesite_casing.png");
        assertEquals(4, quad.size());
        // All four corners share x 0.5, so the single quad lies across the block's centre with its
        // face along the east axis.
        for (Vector3f corner : quad) assertEquals(0.5f, corner.x, 1e-5, "the mesh's face turned a quarter to face east");

        use(new ItemStack(TorchCannon.ROPED_HARPOON.get()), top, Direction.NORTH);
        // A redstone block beside the top part gives the rising signal that fires it.
        host.level().setBlock(top.west(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        host.tick(20);
        LandingHarpoonBlockEntity launcher = (LandingHarpoonBlockEntity) host.level().getBlockEntity(top);
        assertEquals(launcher.getBehavior().getOwnedStrand().getPoints().size(), draw(top).vertices(RenderType.leash()).size());
        HarpoonProjectile harpoon = host.level().getEntitiesOfClass(HarpoonProjectile.class, new AABB(-64, 0, -64, 64, 300, 64), h -> true).getFirst();
        // Once the harpoon is anchored, the projectile renderer draws no solid vertices.
        assertTrue(draw(harpoon).vertices(RenderType.solid()).isEmpty(), "the anchor block is drawn in its place");
    }

    @Test
    void theLegsSectionsSlideOutAndDownWithTheClientCopysExtension() {
        BlockPos pos = new BlockPos(0, 64, 0);
        use(new ItemStack(TorchCannon.STABILISING_LEG_ITEM.get()), pos.below(), Direction.UP);
        StabilisingLegBlockEntity leg = (StabilisingLegBlockEntity) host.level().getBlockEntity(pos);
        Direction facing = host.level().getBlockState(pos).getValue(StabilisingLegBlock.FACING);
        String iron = "create:textures/block/industrial_iron_block.png";
        // Records the first iron vertex before any extension.
        Vector3f stowed = mesh(draw(pos), iron).get(0);
        // Twenty control(1, 1) calls extend the leg, and each draw reads the client copy's
        // extension.
        for (int i = 0; i < 20; i++) leg.control(1, 1);
        Vector3f deployed = mesh(draw(pos), iron).get(0);
        // Extended, the vertex has moved 1.5 along the facing and 0.375 down. sub changes deployed
        // in place.
        assertAt(facing.getStepX() * 1.5f, -0.375f, facing.getStepZ() * 1.5f, deployed.sub(stowed));
    }

    @Test
    void theBearingsShaftFollowsItsAimAndTheCouplerItemsDrawEachHalf() {
        BlockPos wall = new BlockPos(0, 66, 0);
        host.level().setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        use(new ItemStack(TorchCannon.UNIVERSAL_BEARING_ITEM.get()), wall, Direction.NORTH);
        BlockPos pos = wall.north();
        UniversalBearingBlockEntity bearing = (UniversalBearingBlockEntity) host.level().getBlockEntity(pos);
        String iron = "create:textures/block/andesite_casing.png";
        Vector3f ahead = mesh(draw(pos), iron).get(0);
        for (int i = 0; i < 45; i++) bearing.controlAim(1, 0);
        Vector3f turned = mesh(draw(pos), iron).get(0);
        // Facing north, the first casing corner sits at (0.4375, 0.4375, 0). After 45
        // controlAim(1, 0) steps it reaches (1, 0.4375, 0.4375), which is where a quarter turn
        // about the block's vertical centre line puts it.
        assertAt(0.4375f, 0.4375f, 0, ahead);
        assertAt(1, 0.4375f, 0.4375f, turned);

        // GUI renders of the bearing item and the receiver item each give one four-vertex quad on
        // the casing texture.
        List<Vector3f> male = mesh(host.renderItem(new ItemStack(TorchCannon.UNIVERSAL_BEARING_ITEM.get()), ItemDisplayContext.GUI), iron);
        List<Vector3f> female = mesh(host.renderItem(new ItemStack(TorchCannon.UNIVERSAL_COUPLING_RECEIVER_ITEM.get()), ItemDisplayContext.GUI), iron);
        assertEquals(4, male.size());
        assertEquals(4, female.size());
        // The two first corners differ, so each item draws a different half.
        assertTrue(male.get(0).distance(female.get(0)) > 0.01f, "each item draws its own half");
    }
}
