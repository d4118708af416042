/*
 * Drives the mod's utility blocks, items and entities through a Host that owns a player, a server
 * level and a client view, checking both game behaviour and what gets drawn. JUnit makes a new
 * instance for each test method, so the host field gives every test its own player and level. The
 * helpers place items the way a player would, by using them on the top face of the block below.
 * They read back block states and list dropped items near AT as "count item at x, y, z" strings.
 * Drawing checks render into RecordingBuffers and compare vertex positions for a given render
 * type.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import com.example.examplemod.block.ModularCannonMountBlock;
import com.example.examplemod.block.OldHandWaterPumpBlock;
import com.example.examplemod.block.OldHandWaterPumpUpperBlock;
import com.example.examplemod.block.StaffStandBlock;
import com.example.examplemod.block.SurveyingKitBlock;
import com.example.examplemod.block.ToiletBlock;
import com.example.examplemod.blockentity.StaffStandBlockEntity;
import com.example.examplemod.blockentity.SurveyBalloonBlockEntity;
import com.example.examplemod.entity.SurveyBalloonCrateEntity;
import com.example.examplemod.entity.WhipLashProjectile;
import com.example.examplemod.item.WalkingStaffItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllItems;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import standin.Host;
import standin.RecordingBuffers;

class UtilityTest {
    /**
     * The placement spot used by most tests. The expected drop and survey strings below read its y
     * as 64, so Level.GROUND is 64 here.
     */
    private static final BlockPos AT = new BlockPos(0, Level.GROUND, 0);

    /**
     * Built once per test instance, so no state carries over from one test to the next.
     */
    private final Host host = Host.start();

    /**
     * Replaces the main-hand stack outright. Later placements pass getMainHandItem() back in, so
     * one stack is used up across several placements.
     */
    private void hold(ItemStack stack) {
        host.player().setItemInHand(InteractionHand.MAIN_HAND, stack);
    }

    /** The player, looking south, uses what it holds on the top of the ground under pos. */
    private void placeOnGround(ItemStack stack, BlockPos pos) {
        hold(stack);
        // Clicking the UP face of the block below puts the new block at pos itself, as if the
        // player had put it on the floor.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos.below(), Direction.UP);
    }

    private BlockState at(BlockPos pos) {
        return host.level().getBlockState(pos);
    }

    @Test
    void startRegistersTheUtilityBlocksItemsAndEntitiesAndTheTabListsThemInSections() {
        // The id is passed as the assertion message, so a failure names the missing registry
        // entry.
        for (String id : List.of("medium_cannon_mount", "large_cannon_mount", "old_hand_water_pump", "old_hand_water_pump_upper", "toilet", "surveying_kit", "staff_stand", "survey_balloon")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath(TorchCannon.MODID, id)), id);
        }
        for (String id : List.of("walking_staff", "whip", "creative_section_marker")) {
            assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath(TorchCannon.MODID, id)), id);
        }
        for (String id : List.of("survey_balloon_crate", "whip_lash")) {
            assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.fromNamespaceAndPath(TorchCannon.MODID, id)), id);
        }
        // The tab is registered under the mod id as both namespace and path.
        CreativeModeTab creativeTab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath(TorchCannon.MODID, TorchCannon.MODID));
        List<ItemStack> tab = creativeTab.getDisplayItems();
        assertTrue(tab.stream().anyMatch(stack -> stack.is(TorchCannon.WALKING_STAFF.get())));
        assertTrue(tab.stream().anyMatch(stack -> stack.is(TorchCannon.SURVEY_BALLOON_ITEM.get())));
        // titled counts the section-title stacks; firstTitled keeps the slot of the first one for
        // the rendering check further down.
        int titled = 0, firstTitled = -1;
        for (int slot = 0; slot < tab.size(); slot++) {
            CustomData data = tab.get(slot).get(DataComponents.CUSTOM_DATA);
            // Section titles are marked by a "SectionTitle" key in custom data; stacks with no
            // custom data at all are skipped.
            if (data == null || !data.contains("SectionTitle")) continue;
            // The post-increment means titled is only 0 on the first title, so firstTitled is set
            // once and never overwritten.
            if (titled++ == 0) firstTitled = slot;
            // Each title starts a row of nine, and the rest of its row is markers under the banner.
            assertEquals(0, slot % 9);
            // For example, a title at slot 18 needs slots 19 through 26 to all be section markers.
            for (int under = slot + 1; under < slot + 9; under++) assertTrue(tab.get(under).is(TorchCannon.CREATIVE_SECTION_MARKER.get()));
        }
        // At least two sections must be present, so a tab with a single heading fails.
        assertTrue(titled >= 2);

        // In the creative inventory each title's banner covers its row, with the title on it.
        CreativeModeInventoryScreen screen = host.openCreativeTab(creativeTab);
        GuiGraphics drawn = host.renderScreen(0, 0);
        // Slots start 9 pixels in and 18 pixels down and are 18 pixels each, so a title at slot 18
        // is in row 2 and gives y = guiTop + 54. The banner is 162 pixels wide, which is nine
        // slots.
        int x = screen.getGuiLeft() + 9, y = screen.getGuiTop() + 18 + firstTitled / 9 * 18;
        // The fill has to match exactly in both rectangle and colour; a banner that is off by even
        // one pixel fails here.
        assertTrue(drawn.fills.contains(new GuiGraphics.Fill(x, y, x + 162, y + 18, 0xE12A211B)));
        String first = tab.get(firstTitled).get(DataComponents.CUSTOM_DATA).copyTag().getString("SectionTitle");
        // The title must be drawn exactly once, 5 pixels in from the banner's corner and in this
        // colour; drawing it twice would give a count of 2.
        assertEquals(1, drawn.texts.stream().filter(text -> text.equals(new GuiGraphics.Text(first, x + 5, y + 5, 0xFFFFD98A))).count());
    }

    @Test
    void mountsSideBySideJoinAMediumHangsFromACeilingAndAClusterPastItsSizeIsRefused() {
        // The second mount goes directly east of the first, so the joined sides are AT's east and
        // second's west.
        BlockPos second = AT.east();
        // One stack of eight serves every medium placement in this test.
        placeOnGround(new ItemStack(TorchCannon.MEDIUM_CANNON_MOUNT_ITEM.get(), 8), AT);
        placeOnGround(host.player().getMainHandItem(), second);
        assertTrue(at(AT).getValue(ModularCannonMountBlock.EAST));
        assertTrue(at(second).getValue(ModularCannonMountBlock.WEST));
        assertFalse(at(AT).getValue(ModularCannonMountBlock.NORTH));
        // A third in a row would span three blocks.
        placeOnGround(host.player().getMainHandItem(), second.east());
        // The refused block leaves the spot as air, and second gains no east join toward it.
        assertTrue(at(second.east()).isAir());
        assertFalse(at(second).getValue(ModularCannonMountBlock.EAST));
        // These two placements finish a 2x2 square made of AT, second, AT.south and second.south.
        placeOnGround(host.player().getMainHandItem(), AT.south());
        placeOnGround(host.player().getMainHandItem(), second.south());
        assertTrue(at(AT).getValue(ModularCannonMountBlock.SOUTH));
        // Asking from the south-east corner still gives AT, the corner with the smallest x and z,
        // so any member of the square leads back to the same core.
        assertEquals(AT, TorchCannon.MEDIUM_CANNON_MOUNT.get().findCompletedCore(host.level(), second.south()));
        // A fifth beside a full square is refused; breaking one lets its neighbours drop the join.
        placeOnGround(host.player().getMainHandItem(), AT.north());
        assertTrue(at(AT.north()).isAir());
        // Removing the east half of the square must also clear AT's EAST flag.
        host.breakBlock(host.player(), second);
        assertFalse(at(AT).getValue(ModularCannonMountBlock.EAST));

        // A stone block three above the ground, away from the cluster, gives a ceiling to hang
        // from.
        BlockPos roof = new BlockPos(5, Level.GROUND + 3, 5);
        host.level().setBlock(roof, Blocks.STONE.defaultBlockState(), 3);
        // The player still holds the medium stack. Clicking the roof's DOWN face puts the mount
        // just under it with CEILING set.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, roof, Direction.DOWN);
        assertTrue(at(roof.below()).getValue(ModularCannonMountBlock.CEILING));
        // A large mount is then tried in the same way. Even with stone placed above it, the spot
        // below stays air, so large mounts do not hang.
        hold(new ItemStack(TorchCannon.LARGE_CANNON_MOUNT_ITEM.get()));
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, roof.east(), Direction.DOWN);
        host.level().setBlock(roof.east(), Blocks.STONE.defaultBlockState(), 3);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, roof.east(), Direction.DOWN);
        assertTrue(at(roof.east().below()).isAir());
    }

    private List<String> drops() {
        // Collects item entities within three blocks of AT, in the order the level returns them,
        // so the list comparisons below rely on that order.
        return host.level().getEntities(null, new AABB(AT).inflate(3), e -> e instanceof ItemEntity).stream()
                .map(e -> ((ItemEntity) e).getItem() + " at " + e.blockPosition().toShortString()).toList();
    }

    @Test
    void theHandPumpStandsBothHalvesFillsABucketOnTheFourthStrokeAndComesApart() {
        // The player faces south while placing, so the upper half faces north, toward the player.
        placeOnGround(new ItemStack(TorchCannon.OLD_HAND_WATER_PUMP_ITEM.get()), AT);
        assertEquals(Direction.NORTH, at(AT.above()).getValue(OldHandWaterPumpUpperBlock.FACING));
        hold(ItemStack.EMPTY);
        // Pumping with an empty hand and no bucket loaded leaves the stroke count at 0.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, AT, Direction.NORTH);
        assertEquals(0, at(AT).getValue(OldHandWaterPumpBlock.PUMPS));
        // A stack of two buckets loads one and leaves one in hand.
        hold(new ItemStack(Items.BUCKET, 2));
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, AT, Direction.NORTH);
        assertTrue(at(AT).getValue(OldHandWaterPumpBlock.HAS_BUCKET));
        assertEquals(1, host.player().getMainHandItem().getCount());
        hold(ItemStack.EMPTY);
        // Three strokes take PUMPS from 0 to 3 and nothing spills yet.
        for (int stroke = 0; stroke < 3; stroke++) host.useItemOn(host.player(), InteractionHand.MAIN_HAND, AT, Direction.NORTH);
        assertEquals(3, at(AT).getValue(OldHandWaterPumpBlock.PUMPS));
        assertTrue(drops().isEmpty());
        // The fourth stroke unloads the bucket and drops a water bucket one block north of the
        // pump, at z -1, on its facing side.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, AT, Direction.NORTH);
        assertFalse(at(AT).getValue(OldHandWaterPumpBlock.HAS_BUCKET));
        assertEquals(List.of("1 minecraft:water_bucket at 0, 64, -1"), drops());

        // Breaking the upper half takes the pump, which gives back itself and its loaded bucket.
        hold(new ItemStack(Items.BUCKET));
        // Another empty bucket is loaded first, so breaking the pump has both a bucket and the
        // pump to give back.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, AT, Direction.NORTH);
        // Breaking only the upper half must also remove the lower block at AT.
        host.breakBlock(host.player(), AT.above());
        assertTrue(at(AT).isAir());
        // The earlier water bucket is still listed first; the loaded bucket and the pump item drop
        // at the pump's own block.
        assertEquals(List.of("1 minecraft:water_bucket at 0, 64, -1", "1 minecraft:bucket at 0, 64, 0", "1 torchcannon:old_hand_water_pump at 0, 64, 0"), drops());

        placeOnGround(new ItemStack(TorchCannon.OLD_HAND_WATER_PUMP_ITEM.get()), AT);
        hold(new ItemStack(AllItems.WRENCH));
        host.player().setShiftKeyDown(true);
        // A sneaking use with the wrench takes down both halves at once and drops the pump as one
        // item.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, AT, Direction.NORTH);
        assertTrue(at(AT).isAir());
        assertTrue(at(AT.above()).isAir());
        assertEquals("1 torchcannon:old_hand_water_pump at 0, 64, 0", drops().getLast());
    }

    @Test
    void aLowClickTogglesTheToiletLidAndAHighClickFlushes() {
        placeOnGround(new ItemStack(TorchCannon.TOILET_ITEM.get()), AT);
        hold(ItemStack.EMPTY);
        // A click on the NORTH side face counts as low and opens the lid, with the iron trapdoor
        // sound.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, AT, Direction.NORTH);
        assertTrue(at(AT).getValue(ToiletBlock.OPEN));
        assertEquals(SoundEvents.IRON_TRAPDOOR_OPEN, host.level().sounds.getLast().sound());
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, AT, Direction.NORTH);
        assertFalse(at(AT).getValue(ToiletBlock.OPEN));
        assertEquals(SoundEvents.IRON_TRAPDOOR_CLOSE, host.level().sounds.getLast().sound());
        // The sound count is noted here so only the sounds made by the flush are checked.
        int sounds = host.level().sounds.size();
        // A click on the UP face counts as high: it flushes and leaves the lid closed.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, AT, Direction.UP);
        assertFalse(at(AT).getValue(ToiletBlock.OPEN));
        assertEquals(List.of(SoundEvents.BUCKET_EMPTY, SoundEvents.GENERIC_SPLASH),
                host.level().sounds.subList(sounds, sounds + 2).stream().map(Level.Sound::sound).toList());
        // Only these two particles must have been spawned in the whole test, so the lid toggles
        // make none.
        assertEquals(List.of(ParticleTypes.SPLASH, ParticleTypes.BUBBLE), host.level().particles.stream().map(Level.Particle::type).toList());
        // The player faced south while placing, so the toilet faces north and the bowl is nudged north.
        assertEquals(AT.getZ() + 0.4, host.level().particles.getFirst().z(), 1e-9);
    }

    @Test
    void theSurveyingKitUnfoldsReadsTheSpotAndBearingThenPacks() {
        placeOnGround(new ItemStack(TorchCannon.SURVEYING_KIT_ITEM.get()), AT);
        hold(ItemStack.EMPTY);
        // The first use only unfolds the kit, with no chat message.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, AT, Direction.UP);
        assertTrue(at(AT).getValue(SurveyingKitBlock.OPEN));
        assertTrue(host.player().chatMessages.isEmpty());
        // Once open, a use reports the block position and the kit's facing in chat.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, AT, Direction.UP);
        assertEquals("Survey reading — Easting X: 0  Elevation Y: 64  Northing Z: 0  Bearing: NORTH",
                host.player().chatMessages.getLast().getString());
        host.player().setShiftKeyDown(true);
        // A sneaking use packs the kit and reports on the action bar instead of chat.
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, AT, Direction.UP);
        assertFalse(at(AT).getValue(SurveyingKitBlock.OPEN));
        assertEquals("Surveying kit packed.", host.player().actionBarMessages.getLast().getString());
    }

    @Test
    void theWalkingStaffSpeedsItsHolderCyclesModesAndSetsAStandThatDrawsTheModesMesh() {
        ItemStack staff = new ItemStack(TorchCannon.WALKING_STAFF.get());
        // The test resources give the staff a square half a block tall; in a slot it is drawn at 0.42 of its size.
        List<Vector3f> inSlot = host.renderItem(staff, ItemDisplayContext.GUI)
                .vertices(RenderType.entityCutoutNoCull(ResourceLocation.withDefaultNamespace("textures/block/copper_block.png")));
        // Eight vertices are recorded for the staff's one square.
        assertEquals(8, inSlot.size());
        // The top vertex sits at -0.02 + 0.42 * 0.5 = 0.19.
        assertEquals(-0.02f + 0.42f * 0.5f, (float) inSlot.stream().mapToDouble(v -> v.y).max().orElseThrow(), 1e-5f);
        hold(staff);
        // One tick of holding the staff is enough to give the speed effect.
        host.tick(1);
        assertNotNull(host.player().getEffect(MobEffects.MOVEMENT_SPEED));
        host.player().setShiftKeyDown(true);
        // Each sneaking use moves to the next mode; two uses from a new staff reach mode 2.
        host.useItem(host.player(), InteractionHand.MAIN_HAND);
        host.useItem(host.player(), InteractionHand.MAIN_HAND);
        assertEquals(2, WalkingStaffItem.mode(staff));
        assertEquals("Staff deployment: Spear Staff", host.player().actionBarMessages.getLast().getString());
        // A yaw of -90 looks toward positive x, east, so the stand placed next faces east.
        host.player().setYRot(-90);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, AT.below(), Direction.UP);
        assertEquals(2, at(AT).getValue(StaffStandBlock.MODE));
        assertEquals(Direction.EAST, at(AT).getValue(StaffStandBlock.FACING));
        // Setting the stand takes the staff out of the hand.
        assertTrue(host.player().getMainHandItem().isEmpty());
        host.tick(7);
        // Seven ticks after the staff leaves the hand, the speed effect has run out.
        assertNull(host.player().getEffect(MobEffects.MOVEMENT_SPEED));

        // The test resources give the spear staff one square, in the plane x = 12/16 from z 4/16 to 12/16.
        BlockEntityRenderer<StaffStandBlockEntity> renderer = host.blockEntityRenderer(TorchCannon.STAFF_STAND_BE.get());
        RecordingBuffers drawn = new RecordingBuffers();
        // The block entity is read from the client level, where the stand's mode has been synced.
        renderer.render((StaffStandBlockEntity) host.client().level.getBlockEntity(AT), 0, new PoseStack(), drawn, 0, 0);
        List<Vector3f> spear = drawn.vertices(RenderType.entityCutoutNoCull(ResourceLocation.withDefaultNamespace("textures/block/iron_block.png")));
        // Eight vertices again, the same count as the staff's square in a slot.
        assertEquals(8, spear.size());
        // Facing east turns the square a quarter about the block centre, into the plane z = 4/16.
        for (Vector3f vertex : spear) assertEquals(0.25f, vertex.z, 1e-5f);
    }

    @Test
    void aWhipLashFliesStraightStrikesAndPullsItsTargetOrFadesAndIsDrawnAsARopeFromItsOwner() {
        Player target = new Player(host.level());
        // The target stands three blocks south of the block centre at the origin, on the lash's
        // line of flight.
        target.setPos(0.5, Level.GROUND, 3.5);
        host.level().addFreshEntity(target);
        Vec3 eye = host.player().getEyePosition();
        WhipLashProjectile lash = new WhipLashProjectile(host.level(), host.player());
        lash.setPos(eye);
        // The lash moves 1.5 blocks south per tick.
        lash.setDeltaMovement(new Vec3(0, 0, 1.5));
        host.level().addFreshEntity(lash);
        host.tick(1);

        Vec3 tip = lash.position();
        // The rope starts 0.35 below the owner's eye.
        Vec3 ropeStart = eye.add(0, -0.35, 0);
        RecordingBuffers drawn = new RecordingBuffers();
        PoseStack pose = new PoseStack();
        // The pose is moved to the tip so the vertices come out in world space and can be compared
        // with eye and tip.
        pose.translate(tip.x, tip.y, tip.z);
        host.entityRenderer(TorchCannon.WHIP_LASH_PROJECTILE.get()).render(lash, 0, 1, pose, drawn, 0xF000F0);
        List<Vector3f> solid = drawn.vertices(RenderType.solid());
        // The rope, then the plank tip: the rope's box runs from below the owner's eye to the tip.
        assertEquals(48, solid.size());
        Vector3f rope = centre(solid.subList(0, 24));
        // Averaging the first box's vertices gives its centre, which must be halfway between the
        // rope's start and the tip in y and z.
        assertEquals((ropeStart.y + tip.y) / 2, rope.y, 1e-4);
        assertEquals((ropeStart.z + tip.z) / 2, rope.z, 1e-4);
        // The second box, the tip, is centred on the lash's own z.
        assertEquals(tip.z, centre(solid.subList(24, 48)).z, 1e-4);

        host.tick(2);
        assertFalse(lash.isAlive());
        // The hit takes 5 health off the target's 20 and is credited to the lash's owner.
        assertEquals(15f, target.getHealth());
        assertEquals(host.player(), target.getLastDamageSource().getEntity());
        // Comparing the toString forms checks the exact pull, back north toward the owner with a
        // small lift.
        assertEquals(new Vec3(0, 0.18, -0.55).toString(), target.getDeltaMovement().toString());
        assertEquals(ParticleTypes.CRIT, host.level().particles.getLast().type());

        WhipLashProjectile miss = new WhipLashProjectile(host.level(), host.player());
        miss.setPos(eye);
        // This lash flies east, where nothing stands, so it hits nothing.
        miss.setDeltaMovement(new Vec3(1, 0, 0));
        host.level().addFreshEntity(miss);
        host.tick(5);
        assertTrue(miss.isAlive());
        // After five ticks it is still at eye height, so nothing pulls the lash downward.
        assertEquals(eye.y, miss.getY(), 1e-9);
        host.tick(1);
        // It is gone on the sixth tick, the first tick it is not alive.
        assertFalse(miss.isAlive());
    }

    @Test
    void theWhipCracksALashThatStrikesAndPullsAMobAFewBlocksAheadButNotOneFarOff() {
        Player near = new Player(host.level());
        near.setPos(0.5, Level.GROUND, 3.5);
        host.level().addFreshEntity(near);
        Player far = new Player(host.level());
        // The far target is fifteen blocks east, beyond the whip's reach.
        far.setPos(15.5, Level.GROUND, 0.5);
        host.level().addFreshEntity(far);
        hold(new ItemStack(TorchCannon.WHIP.get()));
        host.useItem(host.player(), InteractionHand.MAIN_HAND);
        // Ten ticks give the lash time to reach the near target three blocks south.
        host.tick(10);
        assertEquals(15f, near.getHealth());
        assertTrue(near.getDeltaMovement().z < 0, "pulled back toward the player");
        // Cracking the whip does not use up the held whip.
        assertTrue(host.player().getMainHandItem().is(TorchCannon.WHIP.get()));

        // Turning east aims the second crack at the far target.
        host.player().setYRot(-90);
        host.useItem(host.player(), InteractionHand.MAIN_HAND);
        host.tick(10);
        // The far target keeps all 20 health.
        assertEquals(20f, far.getHealth());
    }

    @Test
    void aThrownBalloonCrateLandsOpensAndLiftsAndPackedAndStruckDropsTheItemToThrowAgain() {
        hold(new ItemStack(TorchCannon.SURVEY_BALLOON_ITEM.get(), 2));
        // Throwing uses one crate from the stack of two.
        host.useItem(host.player(), InteractionHand.MAIN_HAND);
        assertEquals(1, host.player().getMainHandItem().getCount());
        // The crate is found by searching within 64 blocks of AT.
        SurveyBalloonCrateEntity crate = host.level().getEntitiesOfClass(SurveyBalloonCrateEntity.class, new AABB(AT).inflate(64), e -> true).getFirst();
        host.tick(100);
        assertTrue(crate.getZ() > 2, "thrown south, along the look");
        // After 100 ticks it has come to rest exactly on the ground.
        assertEquals(Level.GROUND, crate.getY(), 1e-9);
        assertTrue(crate.isOpen());
        assertTrue(crate.lift() > 0);

        host.player().setShiftKeyDown(true);
        // A sneaking use packs the crate, and only a packed crate can be struck down.
        host.interactEntity(host.player(), InteractionHand.MAIN_HAND, crate);
        assertTrue(host.attackEntity(host.player(), crate));
        host.tick(1);
        // The crate's drop is the only item entity nearby, so the first one found is it.
        ItemEntity dropped = host.level().getEntitiesOfClass(ItemEntity.class, new AABB(AT).inflate(64), e -> true).getFirst();
        host.player().setShiftKeyDown(false);
        hold(dropped.getItem());
        host.useItem(host.player(), InteractionHand.MAIN_HAND);
        // Throwing the dropped item again gives one crate in the world, since the struck one is
        // gone.
        assertEquals(1, host.level().getEntitiesOfClass(SurveyBalloonCrateEntity.class, new AABB(AT).inflate(64), e -> true).size());
        // The dropped stack held one, so throwing it leaves the hand empty.
        assertTrue(host.player().getMainHandItem().isEmpty());
    }

    /**
     * Averages the vertices to get the centre point of a box or quad.
     */
    private static Vector3f centre(List<Vector3f> vertices) {
        Vector3f sum = new Vector3f();
        vertices.forEach(sum::add);
        return sum.div(vertices.size());
    }

    @Test
    void theSurveyBalloonRisesAndSinksWithinItsRangeKeepsItsHeightAndIsDrawnThere() {
        placeOnGround(new ItemStack(TorchCannon.SURVEY_BALLOON_ITEM.get()), AT);
        hold(ItemStack.EMPTY);
        // Five plain uses raise the balloon, and the sneaking use after them lowers it once;
        // together they leave it at 0.88.
        for (int i = 0; i < 5; i++) host.useItemOn(host.player(), InteractionHand.MAIN_HAND, AT, Direction.NORTH);
        host.player().setShiftKeyDown(true);
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, AT, Direction.NORTH);
        // One tick lets the height reach the client copy.
        host.tick(1);
        SurveyBalloonBlockEntity balloon = (SurveyBalloonBlockEntity) host.level().getBlockEntity(AT);
        SurveyBalloonBlockEntity copy = (SurveyBalloonBlockEntity) host.client().level.getBlockEntity(AT);
        // The server entity at partial tick 1 and the client copy at partial tick 0 both report
        // 0.88, so the synced value matches.
        assertEquals(0.88f, balloon.renderHeight(1), 1e-5f);
        assertEquals(0.88f, copy.renderHeight(0), 1e-5f);
        // Saving and loading the block entity keeps the height.
        SurveyBalloonBlockEntity loaded = (SurveyBalloonBlockEntity) SurveyBalloonBlockEntity.loadStatic(AT, at(AT),
                balloon.saveWithFullMetadata(host.level().registryAccess()), host.level().registryAccess());
        assertEquals(0.88f, loaded.renderHeight(0), 1e-5f);

        RecordingBuffers drawn = new RecordingBuffers();
        host.blockEntityRenderer(TorchCannon.SURVEY_BALLOON_BE.get()).render(copy, 0, new PoseStack(), drawn, 0, 0);
        List<Vector3f> basket = drawn.vertices(RenderType.entityCutoutNoCull(ResourceLocation.fromNamespaceAndPath("create", "textures/block/andesite_casing.png")));
        // The basket is drawn with 20 vertices in the Create andesite casing texture.
        assertEquals(20, basket.size());
        // The basket's floor sits at the balloon's height, give or take its bob and sway.
        float floor = (float) basket.stream().mapToDouble(v -> v.y).min().orElseThrow();
        assertEquals(0.88f, floor, 0.1f);

        // Ten sneaking uses take the height down to 0, which is as low as it goes.
        for (int i = 0; i < 10; i++) host.useItemOn(host.player(), InteractionHand.MAIN_HAND, AT, Direction.NORTH);
        assertEquals(0f, balloon.renderHeight(1));
        host.player().setShiftKeyDown(false);
        // Six hundred plain uses push it up to MAX_HEIGHT, where it stops.
        for (int i = 0; i < 600; i++) host.useItemOn(host.player(), InteractionHand.MAIN_HAND, AT, Direction.NORTH);
        assertEquals(SurveyBalloonBlockEntity.MAX_HEIGHT, balloon.renderHeight(1));
    }

    @Test
    void theBalloonCrateFallsSlowlyLandsOpenAndRaisesItsBalloon() {
        // The crate starts ten blocks up, drifting east at 0.2 per tick.
        SurveyBalloonCrateEntity crate = new SurveyBalloonCrateEntity(host.level(), new Vec3(0.5, Level.GROUND + 10, 0.5), new Vec3(0.2, 0, 0));
        host.level().addFreshEntity(crate);
        // Its yaw starts at -90, pointing east along its drift.
        assertEquals(-90f, crate.getYRot());
        host.tick(20);
        // It stays closed while it is still falling.
        assertFalse(crate.isOpen());
        double before = crate.getY();
        host.tick(1);
        // Past the first ticks it falls at its capped 0.16 a tick.
        assertEquals(-0.16, crate.getY() - before, 1e-9);
        host.tick(80);
        assertTrue(crate.isOpen());
        // After 100 ticks in total it has landed, is open, and sits exactly at ground level.
        assertEquals(Level.GROUND, crate.getY(), 1e-9);
        float lift = crate.lift();
        host.tick(40);
        // Over 40 ticks the lift rises by 3, that is 0.075 per tick, while the crate stays on the
        // ground.
        assertEquals(lift + 3f, crate.lift(), 1e-4f);
        assertEquals(Level.GROUND, crate.getY(), 1e-9);
        // Open, it is drawn with its cable running up to the balloon at its lift.
        RecordingBuffers drawn = new RecordingBuffers();
        host.entityRenderer(TorchCannon.SURVEY_BALLOON_CRATE_ENTITY.get()).render(crate, 0, 0, new PoseStack(), drawn, 0xF000F0);
        // The leash vertices reach up to the lift plus 0.18, give or take 0.02.
        assertEquals(crate.lift() + 0.18, drawn.vertices(RenderType.leash()).stream().mapToDouble(v -> v.y).max().orElseThrow(), 0.02);

        // Only a packed crate can be struck down; a sneaking use packs it, a plain use redeploys it.
        assertFalse(host.attackEntity(host.player(), crate));
        host.player().setShiftKeyDown(true);
        host.interactEntity(host.player(), InteractionHand.MAIN_HAND, crate);
        assertFalse(crate.isOpen());
        host.player().setShiftKeyDown(false);
        host.interactEntity(host.player(), InteractionHand.MAIN_HAND, crate);
        // A plain use on a packed crate opens it again with the lift back at 0.
        assertTrue(crate.isOpen());
        assertEquals(0f, crate.lift());
        host.player().setShiftKeyDown(true);
        host.interactEntity(host.player(), InteractionHand.MAIN_HAND, crate);
        host.tick(10);
        // Once packed, the lift stays at 0 even after ten ticks.
        assertEquals(0f, crate.lift());
        assertTrue(host.attackEntity(host.player(), crate));
        host.tick(1);
        // One tick after the strike the crate is gone, and exactly one balloon item lies near
        // where it was.
        assertFalse(crate.isAlive());
        assertEquals(1, host.level().getEntities(null, new AABB(BlockPos.containing(crate.position())).inflate(1),
                e -> e instanceof ItemEntity item && item.getItem().is(TorchCannon.SURVEY_BALLOON_ITEM.get())).size());
    }
}
