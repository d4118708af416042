/*
 * Exercises the turret bases, their heads and supplies, the projectiles, the large cannon and
 * mortar, the field gun, the wireless link menu and the bases' item and fluid capabilities, in a
 * Host-driven level with one player. The helpers copy what a player does. hold sets the main-hand
 * stack, use clicks a block face, base places a base and returns its block entity, and fitted also
 * installs a head and loads a supply. The counting helpers dropped, count, inFlight and lights
 * read results back from the world. Many checks compare the action-bar text the code sends, via
 * lastMessage, so those strings are part of what is tested. Transmitter joins Create's redstone
 * link network so a test can aim and fire a cannon wirelessly.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.example.examplemod.block.FieldGunBlock;
import com.example.examplemod.block.MultiCannonControlBaseBlock;
import com.example.examplemod.block.SignalFlareCannonBaseBlock;
import com.example.examplemod.block.VisualUtilityBlock;
import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;
import com.example.examplemod.blockentity.UniversalBearingBlockEntity;
import com.example.examplemod.entity.AutocannonAirburstProjectile;
import com.example.examplemod.entity.AutocannonSlugProjectile;
import com.example.examplemod.entity.CannonTorchProjectile;
import com.example.examplemod.entity.GatlingBulletProjectile;
import com.example.examplemod.entity.LargeCannonShellProjectile;
import com.example.examplemod.entity.RocketLauncherProjectile;
import com.example.examplemod.entity.SignalFlareProjectile;
import com.example.examplemod.entity.SmallRocketProjectile;
import com.example.examplemod.entity.SmokeGrenadeProjectile;
import com.example.examplemod.entity.TurretGrenadeProjectile;
import com.example.examplemod.item.FiringCordItem;
import com.example.examplemod.item.TurretHeadItem;
import com.example.examplemod.menu.CannonLinkMenu;
import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler.Frequency;

import net.createmod.catnip.data.Couple;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import standin.Host;

class TurretCoreTest {
    private final Host host = Host.start();

    /**
     * The main hand is replaced with a new stack, so anything left over from an earlier stack is
     * discarded rather than kept in the inventory.
     */
    private void hold(Item item, int count) {
        host.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, count));
    }

    /** The player uses the held stack on a face of a block. */
    private void use(BlockPos pos, Direction face) {
        host.useItemOn(host.player(), InteractionHand.MAIN_HAND, pos, face);
    }

    /** Places a base of the item's kind on the ground, its block at pos, and answers its block entity. */
    private SignalFlareCannonBlockEntity base(Item baseItem, BlockPos pos) {
        // The top face of the block under pos is clicked, so the base lands at pos. The cast holds
        // for every base item these tests pass in, medium and large roots included.
        hold(baseItem, 1);
        use(pos.below(), Direction.UP);
        return (SignalFlareCannonBlockEntity) host.level().getBlockEntity(pos);
    }

    private String lastMessage() {
        // Reads the most recent action-bar message sent to the player.
        return host.player().actionBarMessages.getLast().getString();
    }

    private int dropped(Item item) {
        // Counts the dropped items of one kind lying within 64 blocks of the origin on x and z,
        // between y 0 and 128; every scene in these tests lies inside that box.
        return host.level().getEntities(null, new AABB(-64, 0, -64, 64, 128, 64), e -> e instanceof ItemEntity).stream()
                .map(e -> ((ItemEntity) e).getItem()).filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    private int count(Item item) {
        // Every inventory slot is summed, so a stack handed back by a wrench or an unload counts
        // wherever it lands.
        int total = 0;
        for (int slot = 0; slot < host.player().getInventory().getContainerSize(); slot++) {
            ItemStack stack = host.player().getInventory().getItem(slot);
            if (stack.is(item)) total += stack.getCount();
        }
        return total;
    }

    /** A medium base at x with the head fitted and loaded with the supply, as a player would. */
    private SignalFlareCannonBlockEntity fitted(int x, Item head, Item supply, int count) {
        // The base's root is at (x, 64, 0); callers space x by 10 so the 2x2 bases never overlap.
        BlockPos at = new BlockPos(x, 64, 0);
        SignalFlareCannonBlockEntity cannon = base(TorchCannon.MEDIUM_CANNON_CONTROL_BASE_ITEM.get(), at);
        hold(head, 1);
        use(at, Direction.UP);
        // A null supply skips loading, for heads that need none, such as the searchlight and the
        // siren.
        if (supply != null) {
            hold(supply, count);
            use(at, Direction.UP);
        }
        return cannon;
    }

    private int lights(BlockPos from, BlockPos to) {
        int lights = 0;
        // Counts LIGHT blocks in the closed box, which is how searchlight and flare lighting is
        // detected.
        for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
            if (host.level().getBlockState(pos).is(Blocks.LIGHT)) lights++;
        }
        return lights;
    }

    private int inFlight(Class<? extends Entity> kind) {
        // isInstance also matches subclasses of kind, which is why some tests subtract a narrower
        // class's count to isolate one projectile.
        return host.level().getEntities(null, new AABB(-200, -64, -200, 200, 320, 200), kind::isInstance).size();
    }

    /** Someone standing at the place, to be hit. */
    private Player standing(double x, double y, double z) {
        // A plain player is used as a target; it starts at the usual 20 health, which the damage
        // assertions subtract from.
        Player target = new Player(host.level());
        target.setPos(x, y, z);
        host.level().addFreshEntity(target);
        return target;
    }

    /**
     * The velocity is set before the entity joins the level, and the generic return keeps the
     * concrete type so callers can hold a typed reference.
     */
    private <T extends Snowball> T launch(T projectile, Vec3 velocity) {
        projectile.setDeltaMovement(velocity);
        host.level().addFreshEntity(projectile);
        return projectile;
    }

    /** A Create redstone link set to transmit on a frequency pair (the second slot empty), powered at the strength given. */
    private final class Transmitter implements IRedstoneLinkable {
        /**
         * The first frequency comes from the item and the second is empty, which matches the two
         * slots per action in the cannon's link menu.
         */
        private final Couple<Frequency> key;
        private final BlockPos at;
        private int strength;

        Transmitter(Item frequency, BlockPos at) {
            this.key = Couple.create(Frequency.of(new ItemStack(frequency)), Frequency.of(ItemStack.EMPTY));
            this.at = at;
            // The transmitter joins the network when it is built, so it exists before any power is
            // sent.
            Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(host.level(), this);
        }

        /**
         * The strength is stored first, then the network is refreshed so that receivers on the
         * same key pick it up through getTransmittedStrength.
         */
        void power(int strength) {
            this.strength = strength;
            Create.REDSTONE_LINK_NETWORK_HANDLER.updateNetworkOf(host.level(), this);
        }

        @Override public int getTransmittedStrength() { return strength; }
        /**
         * This link only sends, so anything it would receive is ignored and it reports that it is
         * not listening.
         */
        @Override public void setReceivedStrength(int power) { }
        @Override public boolean isListening() { return false; }
        /**
         * Reporting alive at all times keeps the network from dropping the transmitter between
         * ticks.
         */
        @Override public boolean isAlive() { return true; }
        @Override public Couple<Frequency> getNetworkKey() { return key; }
        @Override public BlockPos getLocation() { return at; }
    }

    private static ResourceLocation id(String namespace, String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    /**
     * Covers the mod's own entries and the fuel pump module's entries under the fuelpump
     * namespace, including its fluid type, menu and creative tab.
     */
    @Test
    void startRegistersTheBasesHeadsFieldGunProjectilesToolsLinkMenuAndTheFuelPumpModule() {
        assertInstanceOf(SignalFlareCannonBaseBlock.class, BuiltInRegistries.BLOCK.get(id("torchcannon", "signal_flare_cannon")));
        assertInstanceOf(MultiCannonControlBaseBlock.class, BuiltInRegistries.BLOCK.get(id("torchcannon", "large_cannon_control_base")));
        assertInstanceOf(FieldGunBlock.class, BuiltInRegistries.BLOCK.get(id("torchcannon", "field_gun")));
        assertInstanceOf(TurretHeadItem.class, BuiltInRegistries.ITEM.get(id("torchcannon", "gatling_cannon_head")));
        assertInstanceOf(FiringCordItem.class, BuiltInRegistries.ITEM.get(id("torchcannon", "firing_cord")));
        for (String block : List.of("medium_cannon_control_base_part", "harpoon_cannon", "landing_harpoon", "physical_crane_end",
                "physical_harpoon_anchor", "stabilising_leg", "universal_bearing", "universal_coupling_receiver")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(id("torchcannon", block)), block);
        }
        for (String entity : List.of("harpoon_projectile", "rocket_launcher_projectile", "small_rocket_projectile", "large_cannon_shell_projectile")) {
            assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id("torchcannon", entity)), entity);
        }
        assertTrue(BuiltInRegistries.MENU.containsKey(id("torchcannon", "cannon_link")));
        assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(id("torchcannon", "air_raid_siren")));
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("torchcannon", "black_smoke_grenade_rack")));
        for (String block : List.of("fuel_pump", "fuel_port", "compact_pump", "delivery_reel", "suction_intake")) {
            assertTrue(BuiltInRegistries.BLOCK.containsKey(id("fuelpump", block)), block);
        }
        assertTrue(BuiltInRegistries.ITEM.containsKey(id("fuelpump", "fuel_nozzle")));
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(id("fuelpump", "fuel_pump")));
        assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(id("fuelpump", "fuel_nozzle")));
        assertTrue(BuiltInRegistries.FLUID.containsKey(id("fuelpump", "compressed_air")));
        assertNotNull(NeoForgeRegistries.FLUID_TYPES.get(id("fuelpump", "compressed_air")));
        assertTrue(BuiltInRegistries.MENU.containsKey(id("fuelpump", "fuel_pump_reel")));
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(id("fuelpump", "fuel_pump")));
    }

    @Test
    void basesMountOnWhatHoldsThemMultiBasesFillTheirCellsOrRefuseAndPartsPassToTheirRoot() {
        // Two flare cannons are held, one for the floor and one for the ceiling, since one is used
        // up each time.
        hold(TorchCannon.SIGNAL_FLARE_CANNON_ITEM.get(), 2);
        use(new BlockPos(0, 63, 0), Direction.UP);
        BlockState floor = host.level().getBlockState(new BlockPos(0, 64, 0));
        assertEquals(Direction.UP, floor.getValue(SignalFlareCannonBaseBlock.MOUNT_FACE));
        assertFalse(floor.getValue(SignalFlareCannonBaseBlock.UPSIDE_DOWN));
        // Placing on the underside of stone at y 70 hangs the base at y 69 with mount face DOWN
        // and UPSIDE_DOWN set.
        host.level().setBlock(new BlockPos(4, 70, 0), Blocks.STONE.defaultBlockState(), 3);
        use(new BlockPos(4, 70, 0), Direction.DOWN);
        BlockState ceiling = host.level().getBlockState(new BlockPos(4, 69, 0));
        assertEquals(Direction.DOWN, ceiling.getValue(SignalFlareCannonBaseBlock.MOUNT_FACE));
        assertTrue(ceiling.getValue(SignalFlareCannonBaseBlock.UPSIDE_DOWN));
        // Once a block appears under the hanging base, one tick is enough for it to re-mount with
        // face UP.
        host.level().setBlock(new BlockPos(4, 68, 0), Blocks.STONE.defaultBlockState(), 3);
        host.tick(1);
        assertEquals(Direction.UP, host.level().getBlockState(new BlockPos(4, 69, 0)).getValue(SignalFlareCannonBaseBlock.MOUNT_FACE));

        // A medium base fills its 2x2; a large base with a stone in one of its 3x3 cells is refused.
        hold(TorchCannon.MEDIUM_CANNON_CONTROL_BASE_ITEM.get(), 1);
        BlockPos medium = new BlockPos(10, 64, 10);
        use(medium.below(), Direction.UP);
        assertTrue(host.level().getBlockState(medium).is(TorchCannon.MEDIUM_CANNON_CONTROL_BASE.get()));
        int parts = 0;
        // The 3x3 around the medium root holds the root plus exactly three part blocks, making up
        // its 2x2.
        for (BlockPos cell : BlockPos.betweenClosed(medium.offset(-1, 0, -1), medium.offset(1, 0, 1))) {
            if (host.level().getBlockState(cell).is(TorchCannon.MEDIUM_CANNON_CONTROL_BASE_PART.get())) parts++;
        }
        assertEquals(3, parts);
        hold(TorchCannon.LARGE_CANNON_CONTROL_BASE_ITEM.get(), 1);
        BlockPos large = new BlockPos(20, 64, 20);
        // Stone in one of the large base's nine cells makes it refuse: its root cell stays air and
        // the item is not used up.
        host.level().setBlock(large.offset(1, 0, 1), Blocks.STONE.defaultBlockState(), 3);
        use(large.below(), Direction.UP);
        assertTrue(host.level().getBlockState(large).isAir());
        assertEquals(1, host.player().getMainHandItem().getCount());

        // A click on a part answers from the root; breaking a part takes the whole base.
        BlockPos part = BlockPos.betweenClosed(medium.offset(-1, 0, -1), medium.offset(1, 0, 1)).iterator().next();
        for (BlockPos cell : BlockPos.betweenClosed(medium.offset(-1, 0, -1), medium.offset(1, 0, 1))) {
            if (host.level().getBlockState(cell).is(TorchCannon.MEDIUM_CANNON_CONTROL_BASE_PART.get())) part = cell;
        }
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        use(part, Direction.UP);
        // An empty-handed click on a part gets the root's answer, here the message for a base
        // without a head.
        assertEquals("No cannon head installed.", lastMessage());
        // Breaking one part clears every cell of the 2x2 and drops exactly one base item.
        host.breakBlock(host.player(), part);
        for (BlockPos cell : BlockPos.betweenClosed(medium.offset(-1, 0, -1), medium.offset(1, 0, 1))) {
            assertTrue(host.level().getBlockState(cell).isAir(), cell.toString());
        }
        assertEquals(1, dropped(TorchCannon.MEDIUM_CANNON_CONTROL_BASE_ITEM.get()));
    }

    @Test
    void headItemsInstallWhereTheyFitTheWrenchGivesThemBackWithTheirSuppliesAndTheHeadItemFitsAMediumBase() {
        SignalFlareCannonBlockEntity small = base(TorchCannon.SIGNAL_FLARE_CANNON_ITEM.get(), new BlockPos(0, 64, 0));
        // A gatling head needs a medium base, so the small base refuses it and the item stays in
        // hand.
        hold(TorchCannon.GATLING_CANNON_HEAD_ITEM.get(), 1);
        use(new BlockPos(0, 64, 0), Direction.UP);
        assertEquals("That head needs a completed 2x2 medium base.", lastMessage());
        assertEquals(1, host.player().getMainHandItem().getCount());
        assertFalse(small.hasInstalledHead());

        hold(TorchCannon.SMALL_ROCKET_LAUNCHER_HEAD_ITEM.get(), 1);
        use(new BlockPos(0, 64, 0), Direction.UP);
        assertEquals("small_rocket_launcher", small.getInstalledHead());
        assertTrue(host.player().getMainHandItem().isEmpty());
        // The two rockets are given in two clicks; the wrench later hands both of them back.
        hold(TorchCannon.SMALL_LAUNCHER_ROCKET.get(), 2);
        use(new BlockPos(0, 64, 0), Direction.UP);
        use(new BlockPos(0, 64, 0), Direction.UP);
        // On this small launcher a plain wrench click removes the head and returns both the head
        // and its rockets.
        hold(TorchCannon.CANNON_WRENCH.get(), 1);
        use(new BlockPos(0, 64, 0), Direction.UP);
        assertFalse(small.hasInstalledHead());
        assertEquals(1, count(TorchCannon.SMALL_ROCKET_LAUNCHER_HEAD_ITEM.get()));
        assertEquals(2, count(TorchCannon.SMALL_LAUNCHER_ROCKET.get()));

        SignalFlareCannonBlockEntity medium = base(TorchCannon.MEDIUM_CANNON_CONTROL_BASE_ITEM.get(), new BlockPos(10, 64, 10));
        hold(TorchCannon.GATLING_CANNON_HEAD_ITEM.get(), 1);
        use(new BlockPos(10, 64, 10), Direction.UP);
        assertEquals("gatling", medium.getInstalledHead());
        assertEquals("Installed Gatling Cannon head.", lastMessage());

        // Sneaking with a wrench in the other hand, the head item stands its head block on the base.
        SignalFlareCannonBlockEntity other = base(TorchCannon.MEDIUM_CANNON_CONTROL_BASE_ITEM.get(), new BlockPos(20, 64, 20));
        hold(TorchCannon.TORCH_CANNON_HEAD_ITEM.get(), 1);
        host.player().setShiftKeyDown(true);
        // Sneaking with the head item alone places nothing, and the item stays in hand.
        use(new BlockPos(20, 64, 20), Direction.UP);
        assertTrue(host.player().getMainHandItem().is(TorchCannon.TORCH_CANNON_HEAD_ITEM.get()));
        host.player().setItemInHand(InteractionHand.OFF_HAND, new ItemStack(TorchCannon.CANNON_WRENCH.get()));
        use(new BlockPos(20, 64, 20), Direction.UP);
        BlockState head = host.level().getBlockState(new BlockPos(20, 65, 20));
        assertTrue(head.is(TorchCannon.TORCH_CANNON_HEAD.get()));
        // The placed head block takes the base's FACING.
        assertEquals(other.getBlockState().getValue(VisualUtilityBlock.FACING), head.getValue(VisualUtilityBlock.FACING));
        assertTrue(host.player().getMainHandItem().isEmpty());
    }

    @Test
    void eachHeadTakesItsOwnSupplyUpToItsLimitAndGivesTheBucketBack() {
        BlockPos at = new BlockPos(0, 64, 0);
        SignalFlareCannonBlockEntity cannon = base(TorchCannon.SIGNAL_FLARE_CANNON_ITEM.get(), at);
        // The flare barrel head goes on the small flare base, and cartridges are its supply.
        hold(TorchCannon.SIGNAL_FLARE_CANNON_BARREL_ITEM.get(), 1);
        use(at, Direction.UP);
        // Seventy cartridges are offered and 64 are taken, the limit, leaving 70 − 64 = 6 in hand.
        hold(TorchCannon.FLARE_CARTRIDGE.get(), 70);
        use(at, Direction.UP);
        assertEquals(6, host.player().getMainHandItem().getCount());
        assertEquals("Loaded cannon. Signal flare head: 64/64 cartridges", lastMessage());
        // With the head full, a second click takes nothing.
        use(at, Direction.UP);
        assertEquals(6, host.player().getMainHandItem().getCount());
        // A grenade rack does not suit this head, so all three stay in hand.
        hold(TorchCannon.GRENADE_RACK.get(), 3);
        use(at, Direction.UP);
        assertEquals(3, host.player().getMainHandItem().getCount());
        assertTrue(lastMessage().startsWith("That supply does not match the installed head"), lastMessage());

        // A plain wrench click removes the flare head before the flamethrower head goes on.
        hold(TorchCannon.CANNON_WRENCH.get(), 1);
        use(at, Direction.UP);
        hold(TorchCannon.FLAMETHROWER_TURRET_HEAD_ITEM.get(), 1);
        use(at, Direction.UP);
        assertEquals("flame", cannon.getInstalledHead());
        // A lava bucket fills the flamethrower to its 60-second limit and the empty bucket comes
        // back.
        hold(Items.LAVA_BUCKET, 1);
        use(at, Direction.UP);
        assertTrue(host.player().getMainHandItem().is(Items.BUCKET));
        assertEquals("Loaded cannon. Flamethrower head: 60s/60s lava fuel", lastMessage());
        // A second bucket on a full tank is refused and stays a lava bucket.
        hold(Items.LAVA_BUCKET, 1);
        use(at, Direction.UP);
        assertTrue(host.player().getMainHandItem().is(Items.LAVA_BUCKET));
    }

    @Test
    void eachHeadFiresAsItsCodeSaysAndItsAimAndSettingsStayWithinTheirLimits() {
        var player = host.player();
        // Each fitted base sits 10 blocks further along x; inFlight counts per class, so shots
        // from other heads do not disturb a count.
        fitted(0, TorchCannon.SIGNAL_FLARE_CANNON_BARREL_ITEM.get(), TorchCannon.FLARE_CARTRIDGE.get(), 2).fireControlPressed(player);
        assertEquals(1, inFlight(SignalFlareProjectile.class));
        fitted(10, TorchCannon.TORCH_CANNON_HEAD_ITEM.get(), TorchCannon.CANNON_TORCH.get(), 2).fireControlPressed(player);
        assertEquals(1, inFlight(CannonTorchProjectile.class));
        SignalFlareCannonBlockEntity autocannon = fitted(20, TorchCannon.MEDIUM_AUTOCANNON_HEAD_ITEM.get(), TorchCannon.AUTOCANNON_ROUND.get(), 4);
        autocannon.fireControlPressed(player);
        assertEquals(1, inFlight(AutocannonSlugProjectile.class));
        // Thirty steps either way reach each limit, and the message shows the clamp at 100 m and
        // at 5 m.
        for (int i = 0; i < 30; i++) autocannon.adjustAutocannonAirburstHeight(1, player);
        assertEquals("Airburst distance: 100m from cannon", lastMessage());
        for (int i = 0; i < 30; i++) autocannon.adjustAutocannonAirburstHeight(-1, player);
        assertEquals("Airburst distance: 5m from cannon", lastMessage());
        // The plain wrench click empties the slug magazine (as the last test shows) so that
        // airburst rounds can be loaded.
        hold(TorchCannon.CANNON_WRENCH.get(), 1);
        use(new BlockPos(20, 64, 0), Direction.UP);
        hold(TorchCannon.AUTOCANNON_AIRBURST_ROUND.get(), 4);
        use(new BlockPos(20, 64, 0), Direction.UP);
        host.tick(8);
        autocannon.fireControlPressed(player);
        assertEquals(1, inFlight(AutocannonAirburstProjectile.class));
        // The medium gatling and the small gatling each put one bullet in flight per press, two in
        // total.
        fitted(30, TorchCannon.GATLING_CANNON_HEAD_ITEM.get(), TorchCannon.GATLING_AMMO_CONTAINER.get(), 1).fireControlPressed(player);
        fitted(40, TorchCannon.SMALL_GATLING_HEAD.get(), TorchCannon.GATLING_AMMO_CONTAINER.get(), 1).fireControlPressed(player);
        assertEquals(2, inFlight(GatlingBulletProjectile.class));
        SignalFlareCannonBlockEntity grenade = fitted(50, TorchCannon.GRENADE_TURRET_HEAD_ITEM.get(), TorchCannon.GRENADE_RACK.get(), 2);
        // A red smoke rack is added alongside the two plain grenade racks, giving the head two
        // kinds of ammunition to choose from.
        hold(TorchCannon.RED_SMOKE_GRENADE_RACK.get(), 1);
        use(new BlockPos(50, 64, 0), Direction.UP);
        grenade.fireControlPressed(player);
        // The smoke count is subtracted so that only plain grenades are checked after the first
        // shot.
        int grenades = inFlight(TurretGrenadeProjectile.class) - inFlight(SmokeGrenadeProjectile.class);
        assertTrue(grenades > 0);
        // Cycling the ammunition makes the next shot throw smoke.
        grenade.cycleGrenadeAmmo();
        grenade.fireControlPressed(player);
        assertTrue(inFlight(SmokeGrenadeProjectile.class) > 0);
        SignalFlareCannonBlockEntity rockets = fitted(60, TorchCannon.ROCKET_LAUNCHER_HEAD_ITEM.get(), TorchCannon.LARGE_LAUNCHER_ROCKET.get(), 1);
        // A small rocket is loaded beside the large one, so the cycle has two kinds to choose
        // between.
        hold(TorchCannon.SMALL_LAUNCHER_ROCKET.get(), 1);
        use(new BlockPos(60, 64, 0), Direction.UP);
        rockets.cycleRocketLauncherAmmo(player);
        assertEquals("Medium launcher selected: LARGE ROCKETS", lastMessage());
        rockets.fireControlPressed(player);
        // Exactly one projectile that is not a small rocket shows that the large rocket was fired.
        assertEquals(1, inFlight(RocketLauncherProjectile.class) - inFlight(SmallRocketProjectile.class));
        fitted(70, TorchCannon.SMALL_ROCKET_LAUNCHER_HEAD_ITEM.get(), TorchCannon.SMALL_LAUNCHER_ROCKET.get(), 1).fireControlPressed(player);
        assertEquals(1, inFlight(SmallRocketProjectile.class));

        // The flamethrower sets alight, the water cannon puts out, the searchlight lights, the siren sounds.
        SignalFlareCannonBlockEntity flame = fitted(80, TorchCannon.FLAMETHROWER_TURRET_HEAD_ITEM.get(), Items.LAVA_BUCKET, 1);
        // The item entity is 3.5 blocks north (negative z) of the flamethrower base, in line with
        // its shot.
        Entity target = new ItemEntity(host.level(), 80.5, 65.5, -3.5, new ItemStack(Items.GUNPOWDER));
        host.level().addFreshEntity(target);
        flame.fireControlPressed(player);
        assertTrue(target.isOnFire());
        SignalFlareCannonBlockEntity water = fitted(90, TorchCannon.WATER_CANNON_TURRET_HEAD_ITEM.get(), Items.WATER_BUCKET, 1);
        // The burning target is moved to the same offset from the water cannon base, which must
        // put it out.
        target.setPos(90.5, 65.5, -3.5);
        water.fireControlPressed(player);
        assertFalse(target.isOnFire());
        SignalFlareCannonBlockEntity searchlight = fitted(100, TorchCannon.SEARCHLIGHT_TURRET_HEAD_ITEM.get(), null, 0);
        searchlight.fireControlPressed(player);
        assertEquals("Searchlight on", lastMessage());
        // Five ticks after switching on, some LIGHT blocks exist around the searchlight.
        host.tick(5);
        assertTrue(lights(new BlockPos(90, 60, -90), new BlockPos(110, 80, 10)) > 0);
        // Its lights are saved with it, and taking the head off puts them out.
        host.level().setBlockEntity(BlockEntity.loadStatic(searchlight.getBlockPos(), searchlight.getBlockState(),
                searchlight.saveWithFullMetadata(host.level().registryAccess()), host.level().registryAccess()));
        hold(TorchCannon.CANNON_WRENCH.get(), 1);
        // A sneaking wrench click takes the searchlight head off; shift is cleared afterwards so
        // later fitted calls are not sneak-uses.
        host.player().setShiftKeyDown(true);
        use(searchlight.getBlockPos(), Direction.UP);
        host.player().setShiftKeyDown(false);
        assertEquals(0, lights(new BlockPos(90, 60, -90), new BlockPos(110, 80, 10)));
        SignalFlareCannonBlockEntity siren = fitted(110, TorchCannon.AIR_RAID_SIREN_HEAD_ITEM.get(), null, 0);
        siren.fireControlPressed(player);
        // The siren is detected through the host's record of sounds played in the level.
        assertTrue(host.level().sounds.stream().anyMatch(sound -> sound.sound() == TorchCannon.AIR_RAID_SIREN_SOUND.get()));

        // Aim: pitch between -25 and 70, yaw wrapping within -180..179.
        siren.changePitch(200);
        // A change of 200 is clamped to the top of 70.
        assertEquals(70, siren.getPitch());
        siren.changePitch(-400);
        // A change of −400 stops at the bottom of −25.
        assertEquals(-25, siren.getPitch());
        siren.changeYaw(190);
        // A change of 190 ends at −170, one full turn (360) below 190.
        assertEquals(-170, siren.getYaw());
    }

    @Test
    void eachProjectileDoesWhatItsClassDoesOnImpact() {
        var level = host.level();
        // The player stands 40 blocks south, clear of every shot and blast in this test.
        host.player().setPos(0.5, 64, -40);
        Player slugTarget = standing(0.5, 64, 6.5);
        Player bulletTarget = standing(10.5, 64, 6.5);
        // The slug and the bullet fly along +z at 2 blocks per tick toward targets about 6 blocks
        // away.
        launch(new AutocannonSlugProjectile(level, 0.5, 65, 0.5), new Vec3(0, 0, 2));
        launch(new GatlingBulletProjectile(level, 10.5, 65, 0.5), new Vec3(0, 0, 2));
        Player burstTarget = standing(20.5, 64, 8.5);
        launch(new AutocannonAirburstProjectile(level, 20.5, 65, 0.5, 8), new Vec3(0, 0, 1));
        // The grenade falls onto leaves, and the leaves must be gone afterwards.
        level.setBlock(new BlockPos(30, 64, 0), Blocks.OAK_LEAVES.defaultBlockState(), 3);
        launch(new TurretGrenadeProjectile(level, 30.5, 67, 0.5), new Vec3(0, -1, 0));
        launch(new SmokeGrenadeProjectile(level, 40.5, 67, 0.5), new Vec3(0, -1, 0));
        // Stone is put ahead of the rocket, and the target stands off to its side.
        level.setBlock(new BlockPos(50, 65, 6), Blocks.STONE.defaultBlockState(), 3);
        Player rocketTarget = standing(52.5, 64, 5.5);
        RocketLauncherProjectile rocket = launch(new RocketLauncherProjectile(level, 50.5, 65.5, 0.5), new Vec3(0, 0, 1.5));
        SignalFlareProjectile flare = launch(new SignalFlareProjectile(level, 60.5, 66, 0.5), new Vec3(0, 0.6, 0));
        host.tick(20);
        // The slug costs 12 health and the bullet 3, so the targets end at 20 − 12 and 20 − 3.
        assertEquals(20 - 12, slugTarget.getHealth(), 0.01);
        assertEquals(20 - 3, bulletTarget.getHealth(), 0.01);
        assertTrue(burstTarget.getHealth() < 20);
        assertTrue(level.getBlockState(new BlockPos(30, 64, 0)).isAir());
        // The smoke grenade leaves exactly seven area effect clouds around it.
        assertEquals(7, host.level().getEntities(null, new AABB(35, 60, -5, 45, 75, 5), e -> e instanceof AreaEffectCloud).size());
        // Twenty ticks in, the rocket is still alive and the target is unharmed; a hundred ticks
        // later the rocket is gone and the target has been hurt.
        assertTrue(rocket.isAlive());
        assertEquals(20, rocketTarget.getHealth(), 0.01);
        host.tick(100);
        assertFalse(rocket.isAlive());
        assertTrue(rocketTarget.getHealth() < 20);
        // The flare fired upward has placed lights and is still alive at this point.
        assertTrue(lights(new BlockPos(40, 60, -20), new BlockPos(80, 120, 20)) > 0);
        assertTrue(flare.isAlive());
        // A flare removed before its linger ends takes its lights with it.
        flare.discard();
        assertEquals(0, lights(new BlockPos(40, 60, -20), new BlockPos(80, 120, 20)));
    }

    @Test
    void theLargeCannonAndMortarLoadThroughTheirItemsAndFireWithTheFiringCord() {
        host.player().setPos(0.5, 64, -40);
        BlockPos at = new BlockPos(0, 64, 0);
        SignalFlareCannonBlockEntity cannon = base(TorchCannon.LARGE_CANNON_CONTROL_BASE_ITEM.get(), at);
        hold(TorchCannon.LARGE_CANNON_HEAD_ITEM.get(), 1);
        use(at, Direction.UP);
        assertEquals("large_cannon", cannon.getInstalledHead());
        // The pitch is set to −25, its lowest.
        cannon.changePitch(-25);
        // The loading steps run in this order: wrench, shell, rammer, full propellant and wrench
        // again; the last wrench click locks the breech.
        for (Item step : List.of(TorchCannon.CANNON_WRENCH.get(), TorchCannon.LARGE_CANNON_SHELL.get(), TorchCannon.CANNON_RAMMER.get(),
                TorchCannon.LARGE_CANNON_PROPELLANT_3.get(), TorchCannon.CANNON_WRENCH.get())) {
            hold(step, 1);
            use(at, Direction.UP);
        }
        assertEquals("Large cannon breech locked closed.", lastMessage());
        hold(TorchCannon.FIRING_CORD.get(), 1);
        use(at, Direction.UP);
        assertEquals("Firing cord attached. Hold it and right-click anywhere to fire.", lastMessage());
        // useItem fires without aiming at a block; one shell flies and one spent case drops.
        host.useItem(host.player(), InteractionHand.MAIN_HAND);
        assertEquals(1, inFlight(LargeCannonShellProjectile.class));
        assertEquals(1, dropped(TorchCannon.LARGE_CANNON_SPENT_CASE.get()));
        // Forty ticks let the shell land; any air found below ground level around the base counts
        // toward the crater.
        int crater = 0;
        host.tick(40);
        assertEquals(0, inFlight(LargeCannonShellProjectile.class));
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-12, 55, -12), new BlockPos(12, 63, 12))) {
            if (host.level().getBlockState(pos).isAir()) crater++;
        }
        assertTrue(crater > 0, "the shell blew a crater");

        // The mortar, set to pull-cord by the wrench, fires a mortar bomb when its cord is pulled.
        BlockPos mortarAt = new BlockPos(40, 64, 0);
        SignalFlareCannonBlockEntity mortar = base(TorchCannon.LARGE_CANNON_CONTROL_BASE_ITEM.get(), mortarAt);
        hold(TorchCannon.MORTAR_HEAD.get(), 1);
        use(mortarAt, Direction.UP);
        // On the mortar, a wrench click switches the firing mode to pull-cord.
        hold(TorchCannon.CANNON_WRENCH.get(), 1);
        use(mortarAt, Direction.UP);
        assertEquals("Mortar set to PULL-CORD mode.", lastMessage());
        hold(TorchCannon.MORTAR_ROUND.get(), 1);
        use(mortarAt, Direction.UP);
        // Loading a round in pull-cord mode fires nothing; the count is 0 because the earlier
        // shell has already landed.
        assertEquals(0, inFlight(LargeCannonShellProjectile.class));
        hold(TorchCannon.FIRING_CORD.get(), 1);
        use(mortarAt, Direction.UP);
        host.useItem(host.player(), InteractionHand.MAIN_HAND);
        List<Entity> bombs = host.level().getEntities(null, new AABB(0, 0, -100, 100, 320, 100), e -> e instanceof LargeCannonShellProjectile);
        assertEquals(1, bombs.size());
        assertTrue(((LargeCannonShellProjectile) bombs.getFirst()).isMortarBomb());
        assertEquals("mortar", mortar.getInstalledHead());
        // An empty hand on the base pulls the attached cord, too.
        hold(TorchCannon.MORTAR_ROUND.get(), 1);
        use(mortarAt, Direction.UP);
        hold(TorchCannon.FIRING_CORD.get(), 1);
        use(mortarAt, Direction.UP);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        use(mortarAt, Direction.UP);
        assertEquals(2, inFlight(LargeCannonShellProjectile.class));

        // A smoke shell lands and stays as a marker.
        LargeCannonShellProjectile smoke = new LargeCannonShellProjectile(host.level(), 80.5, 70, 0.5);
        smoke.setSmokeMarker(true);
        smoke.setDeltaMovement(new Vec3(0, -1, 0));
        host.level().addFreshEntity(smoke);
        host.tick(20);
        assertTrue(smoke.isAlive() && smoke.isMarking());
        assertTrue(host.level().getBlockState(new BlockPos(80, 63, 0)).is(Blocks.STONE));
    }

    @Test
    void theFieldGunLoadsReportsUnloadsFiresAlongItsFacingOnTheCordAndDropsItsContents() {
        host.player().setPos(0.5, 64, -40);
        BlockPos gun = new BlockPos(0, 64, 0);
        hold(TorchCannon.FIELD_GUN_ITEM.get(), 1);
        use(gun.below(), Direction.UP);
        Direction facing = host.level().getBlockState(gun).getValue(FieldGunBlock.FACING);
        // Two shells are held; the second click is refused and one shell stays in hand.
        hold(TorchCannon.LARGE_CANNON_SHELL.get(), 2);
        use(gun, Direction.UP);
        use(gun, Direction.UP);
        assertEquals("Field Gun already has a shell", lastMessage());
        assertEquals(1, host.player().getMainHandItem().getCount());
        // Two two-charge propellants end at 3/3, the cap the message shows.
        hold(TorchCannon.LARGE_CANNON_PROPELLANT_2.get(), 1);
        use(gun, Direction.UP);
        hold(TorchCannon.LARGE_CANNON_PROPELLANT_2.get(), 1);
        use(gun, Direction.UP);
        assertEquals("Field Gun: propellant 3/3", lastMessage());
        // An empty-handed click only reports the gun's status.
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        use(gun, Direction.UP);
        assertEquals("Field Gun | Shell: explosive | Propellant: 3/3 | Cord: not attached", lastMessage());
        // A sneaking empty-handed click unloads the gun. Since hold discarded the leftover shell,
        // the one shell counted is the one returned, and the three charges come back as one
        // three-charge propellant.
        host.player().setShiftKeyDown(true);
        use(gun, Direction.UP);
        host.player().setShiftKeyDown(false);
        assertEquals(1, count(TorchCannon.LARGE_CANNON_SHELL.get()));
        assertEquals(1, count(TorchCannon.LARGE_CANNON_PROPELLANT_3.get()));

        hold(TorchCannon.LARGE_CANNON_SMOKE_SHELL.get(), 1);
        use(gun, Direction.UP);
        hold(TorchCannon.LARGE_CANNON_PROPELLANT_1.get(), 1);
        use(gun, Direction.UP);
        hold(TorchCannon.FIRING_CORD.get(), 1);
        use(gun, Direction.UP);
        assertEquals("Firing cord attached to Field Gun", lastMessage());
        host.useItem(host.player(), InteractionHand.MAIN_HAND);
        List<Entity> shells = host.level().getEntities(null, new AABB(-100, 0, -100, 100, 320, 100), e -> e instanceof LargeCannonShellProjectile);
        assertEquals(1, shells.size());
        LargeCannonShellProjectile shell = (LargeCannonShellProjectile) shells.getFirst();
        assertTrue(shell.isSmokeMarker());
        Vec3 flight = shell.getDeltaMovement();
        // The shell's speed matches speedForCharge(1) for the single charge loaded.
        assertEquals(LargeCannonShellProjectile.speedForCharge(1), flight.length(), 1e-6);
        // Rounding to thousandths before signum turns tiny float residue into zero. For a gun
        // facing north, x ≈ 1e−17 becomes 0, matching stepX 0, while z is negative, matching stepZ
        // −1.
        assertEquals(facing.getStepX(), Math.signum(Math.round(flight.x * 1000)), 0.0);
        assertEquals(facing.getStepZ(), Math.signum(Math.round(flight.z * 1000)), 0.0);

        hold(TorchCannon.LARGE_CANNON_SHELL.get(), 1);
        use(gun, Direction.UP);
        hold(TorchCannon.LARGE_CANNON_PROPELLANT_2.get(), 1);
        use(gun, Direction.UP);
        // Breaking the loaded gun drops its shell, its propellant and the gun item once each.
        host.breakBlock(host.player(), gun);
        assertEquals(1, dropped(TorchCannon.LARGE_CANNON_SHELL.get()));
        assertEquals(1, dropped(TorchCannon.LARGE_CANNON_PROPELLANT_2.get()));
        assertEquals(1, dropped(TorchCannon.FIELD_GUN_ITEM.get()));
    }

    @Test
    void sneakingEmptyHandedOpensTheLinkMenuAndAPoweredRedstoneLinkOnASetFrequencyAimsAndFires() {
        // The player stands 20 blocks away, near enough for the menu but clear of the gatling's
        // shots.
        host.player().setPos(0.5, 64, -20);
        BlockPos at = new BlockPos(0, 64, 0);
        SignalFlareCannonBlockEntity cannon = fitted(0, TorchCannon.GATLING_CANNON_HEAD_ITEM.get(), TorchCannon.GATLING_AMMO_CONTAINER.get(), 1);
        host.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // A sneaking, empty-handed click opens the link menu; shift is released straight after so
        // later clicks are plain.
        host.player().setShiftKeyDown(true);
        use(at, Direction.UP);
        host.player().setShiftKeyDown(false);
        CannonLinkMenu menu = assertInstanceOf(CannonLinkMenu.class, host.player().containerMenu);
        CannonLinkMenu client = assertInstanceOf(CannonLinkMenu.class, host.client().player.containerMenu);
        // The client's copy of the menu lists the same actions as the cannon.
        assertEquals(cannon.getWirelessActions(), client.getActions());
        var fire = SignalFlareCannonBlockEntity.WirelessAction.FIRE;
        var up = SignalFlareCannonBlockEntity.WirelessAction.AIM_UP;
        menu.setCarried(new ItemStack(Items.GUNPOWDER, 5));
        // Each action has two slots, so action i's first slot is 2·i. Clicking it with five
        // gunpowder leaves all five carried, and the cannon's container holds a single item at
        // that slot.
        menu.clicked(menu.getActions().indexOf(fire) * 2, 0, ClickType.PICKUP, host.player());
        assertEquals(5, menu.getCarried().getCount());
        menu.setCarried(new ItemStack(Items.SUGAR_CANE));
        menu.clicked(menu.getActions().indexOf(up) * 2, 0, ClickType.PICKUP, host.player());
        assertEquals(1, cannon.getWirelessFrequencyContainer().getItem(fire.ordinal() * 2).getCount());

        // Both transmitters share one location; their first frequency items match the ones set for
        // AIM_UP and FIRE.
        Transmitter aim = new Transmitter(Items.SUGAR_CANE, new BlockPos(3, 64, 3));
        Transmitter trigger = new Transmitter(Items.GUNPOWDER, new BlockPos(3, 64, 3));
        host.tick(1);
        int pitch = cannon.getPitch();
        aim.power(15);
        // Four ticks of full power on the aim link raise the pitch by 2.
        host.tick(4);
        assertEquals(pitch + 2, cannon.getPitch());
        aim.power(0);
        assertEquals(0, inFlight(GatlingBulletProjectile.class));
        // Three ticks with the trigger powered put three bullets in flight; once it is unpowered,
        // no more are fired.
        trigger.power(15);
        host.tick(3);
        assertEquals(3, inFlight(GatlingBulletProjectile.class));
        trigger.power(0);
        host.tick(3);
        assertEquals(3, inFlight(GatlingBulletProjectile.class));
    }

    @Test
    void itemsAndFluidOfferedThroughTheBaseCapabilitiesLoadItsSupplies() {
        SignalFlareCannonBlockEntity autocannon = fitted(0, TorchCannon.MEDIUM_AUTOCANNON_HEAD_ITEM.get(), null, 0);
        var items = host.level().getCapability(Capabilities.ItemHandler.BLOCK, new BlockPos(0, 64, 0), Direction.UP);
        // The autocannon base takes 100 rounds whole through its item handler.
        ItemStack left = items.insertItem(0, new ItemStack(TorchCannon.AUTOCANNON_ROUND.get(), 100), false);
        assertEquals(0, left.getCount());
        // The magazine holds 128, so 28 of the next 40 fit and 40 − 28 = 12 come back.
        left = items.insertItem(0, new ItemStack(TorchCannon.AUTOCANNON_ROUND.get(), 40), false);
        assertEquals(12, left.getCount());
        // With slugs loaded, all 8 airburst rounds are refused.
        assertEquals(8, items.insertItem(0, new ItemStack(TorchCannon.AUTOCANNON_AIRBURST_ROUND.get(), 8), false).getCount());
        assertTrue(autocannon.supplyStatus().contains("128 slug"), autocannon.supplyStatus());
        // The autocannon base offers no fluid handler on its underside.
        assertNull(host.level().getCapability(Capabilities.FluidHandler.BLOCK, new BlockPos(0, 64, 0), Direction.DOWN));

        SignalFlareCannonBlockEntity water = fitted(10, TorchCannon.WATER_CANNON_TURRET_HEAD_ITEM.get(), null, 0);
        // The water cannon base offers a tank on its underside but none on top.
        IFluidHandler tank = host.level().getCapability(Capabilities.FluidHandler.BLOCK, new BlockPos(10, 64, 0), Direction.DOWN);
        assertNull(host.level().getCapability(Capabilities.FluidHandler.BLOCK, new BlockPos(10, 64, 0), Direction.UP));
        // Lava is refused; 500 of water is accepted and reads as 30s of the 60s limit.
        assertEquals(0, tank.fill(new FluidStack(Fluids.LAVA, 500), IFluidHandler.FluidAction.EXECUTE));
        assertEquals(500, tank.fill(new FluidStack(Fluids.WATER, 500), IFluidHandler.FluidAction.EXECUTE));
        assertEquals("Water cannon head: 30s/60s water", water.supplyStatus());
    }

    @Test
    void aBearingsLinkMenuStaysOpenNearItLikeABasesAndClosesOnceThePlayerWalksAway() {
        BlockPos at = new BlockPos(0, 64, 3);
        hold(TorchCannon.UNIVERSAL_BEARING_ITEM.get(), 1);
        use(at.below(), Direction.UP);
        UniversalBearingBlockEntity bearing = assertInstanceOf(UniversalBearingBlockEntity.class, host.level().getBlockEntity(at));
        host.tick(2);
        // The menu is built directly for the bearing rather than opened by a click.
        CannonLinkMenu menu = new CannonLinkMenu(1, host.player().getInventory(), at, bearing);
        assertEquals(bearing.getWirelessActions(), menu.getActions());
        assertTrue(menu.stillValid(host.player()));
        // Moving the player 37 blocks away makes the menu invalid.
        host.player().setPos(0.5, 64, 40);
        assertFalse(menu.stillValid(host.player()));
    }

    @Test
    void headsThatDoNotFitOrFindTheBaseTakenAreRefusedAndKept() {
        BlockPos medium = new BlockPos(0, 64, 0);
        SignalFlareCannonBlockEntity cannon = base(TorchCannon.MEDIUM_CANNON_CONTROL_BASE_ITEM.get(), medium);
        hold(TorchCannon.LARGE_CANNON_HEAD_ITEM.get(), 1);
        // A large head does not fit the medium base.
        use(medium, Direction.UP);
        assertEquals("That head does not fit this control-base size.", lastMessage());
        hold(TorchCannon.SEARCHLIGHT_TURRET_HEAD_ITEM.get(), 1);
        use(medium, Direction.UP);
        // The water cannon head is refused once a searchlight holds the base, and the head item
        // stays in hand.
        hold(TorchCannon.WATER_CANNON_TURRET_HEAD_ITEM.get(), 1);
        use(medium, Direction.UP);
        assertEquals("searchlight", cannon.getInstalledHead());
        assertEquals(1, host.player().getMainHandItem().getCount());

        // The head item is refused on a large base, even with the wrench in the other hand.
        BlockPos large = new BlockPos(20, 64, 0);
        base(TorchCannon.LARGE_CANNON_CONTROL_BASE_ITEM.get(), large);
        hold(TorchCannon.TORCH_CANNON_HEAD_ITEM.get(), 1);
        host.player().setItemInHand(InteractionHand.OFF_HAND, new ItemStack(TorchCannon.CANNON_WRENCH.get()));
        host.player().setShiftKeyDown(true);
        use(large, Direction.UP);
        assertEquals("This large base requires a large cannon head.", lastMessage());
        // No head block is placed above the large base, and the head item stays in hand.
        assertTrue(host.level().getBlockState(large.above()).isAir());
        assertEquals(1, host.player().getMainHandItem().getCount());
    }

    @Test
    void theWrenchUnloadsTheAutocannonFirstAndTakesItsHeadOnlyWhileSneaking() {
        BlockPos at = new BlockPos(0, 64, 0);
        SignalFlareCannonBlockEntity cannon = fitted(0, TorchCannon.MEDIUM_AUTOCANNON_HEAD_ITEM.get(), TorchCannon.AUTOCANNON_ROUND.get(), 4);
        hold(TorchCannon.CANNON_WRENCH.get(), 1);
        // The first sneaking wrench click takes the four rounds out but leaves the head on.
        host.player().setShiftKeyDown(true);
        use(at, Direction.UP);
        assertEquals(4, count(TorchCannon.AUTOCANNON_ROUND.get()));
        assertEquals("autocannon", cannon.getInstalledHead());
        host.player().setShiftKeyDown(false);
        // A plain wrench click on an empty magazine only reports it and keeps the head.
        use(at, Direction.UP);
        assertEquals("The autocannon magazine is already empty.", lastMessage());
        assertEquals("autocannon", cannon.getInstalledHead());
        // A sneaking wrench click on the empty autocannon takes the head and gives back its item.
        host.player().setShiftKeyDown(true);
        use(at, Direction.UP);
        assertFalse(cannon.hasInstalledHead());
        assertEquals(1, count(TorchCannon.MEDIUM_AUTOCANNON_HEAD_ITEM.get()));
    }
}
