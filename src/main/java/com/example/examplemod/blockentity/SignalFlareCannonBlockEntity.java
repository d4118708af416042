/*
 * Runs a turret base that holds one swappable head, named by the string in suppliedHead, and keeps
 * every head's ammunition, fuel and crane or harpoon state side by side in one block entity.
 * Player actions (loadSupply, the use* methods, fireControlPressed) and redstone-link receivers
 * change that state. serverTick then drives the continuous work in a fixed order: crane upkeep,
 * harpoon winding, mount correction, physics rope endpoints, the winch, wireless input, rope
 * anchoring, the hose module and the searchlight. Crane and harpoon ends become separate Sable
 * physics bodies, tied to the cannon by a rope strand or a rotary joint through the shared
 * craneRopeHolder. Nearly every change ends in suppliesChanged, which saves the block and resends
 * it so renderers see the new state; write and read persist all of it.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.MultiCannonControlBaseBlock;
import com.example.examplemod.block.SignalFlareCannonBaseBlock;
import com.example.examplemod.entity.AutocannonAirburstProjectile;
import com.example.examplemod.entity.AutocannonSlugProjectile;
import com.example.examplemod.entity.CannonTorchProjectile;
import com.example.examplemod.entity.GatlingBulletProjectile;
import com.example.examplemod.entity.HarpoonProjectile;
import com.example.examplemod.entity.LargeCannonShellProjectile;
import com.example.examplemod.entity.RocketLauncherProjectile;
import com.example.examplemod.entity.SignalFlareProjectile;
import com.example.examplemod.entity.SmallRocketProjectile;
import com.example.examplemod.entity.SmokeGrenadeProjectile;
import com.example.examplemod.entity.TurretGrenadeProjectile;
import com.example.examplemod.item.CannonWrenchItem;
import com.example.examplemod.item.FiringCordItem;
import com.example.examplemod.item.SmokeGrenadeColors;
import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.api.physics.PhysicsPipeline;
import dev.ryanhcode.sable.api.physics.constraint.PhysicsConstraintHandle;
import dev.ryanhcode.sable.api.physics.constraint.RotaryConstraintConfiguration;
import dev.ryanhcode.sable.api.physics.object.rope.RopeHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlock;
import dev.simulated_team.simulated.content.blocks.rope.rope_winch.RopeWinchBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;
import dev.simulated_team.simulated.content.items.rope.RopeItem.RopeItem;
import dev.simulated_team.simulated.index.SimBlocks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;

import uk.co.solbelix.fuelpump.blockentity.CraneHoseModule;
import uk.co.solbelix.fuelpump.compat.SableSubLevelCompat;
import uk.co.solbelix.fuelpump.menu.FuelPumpReelMenu;
import uk.co.solbelix.fuelpump.registry.ModItems;

/**
 * Only one head is active at a time, but the counters for every head stay in the fields below
 * whatever is installed. The head string chosen by installHead decides which of them the fire,
 * load and tick paths read. RopeStrandHolderBlockEntity is satisfied through the behaviour created
 * in addBehaviours, which serves both the crane rope and the harpoon rope.
 */
public class SignalFlareCannonBlockEntity extends SmartBlockEntity implements RopeStrandHolderBlockEntity {
    /**
     * Degrees of traverse added to the facing's base angle in getAimDirection; setYaw wraps the
     * value into -180..179.
     */
    private int yaw;
    /**
     * Degrees of elevation about the barrel's right axis, where positive raises the aim; setPitch
     * clamps it to -25..70.
     */
    private int pitch;
    /**
     * Flare cartridges, capped at 64 by loadSupply and spent one per shot by takeFlare.
     */
    private int flares;
    private int grenadeRacks;
    /**
     * Starting at -100 keeps getGrenadeRecoil at zero in a fresh world: at game time 0 barrel 0
     * has age 100, far beyond the 7-tick envelope.
     */
    private long lastGrenadeShot = -100L;
    private int smokeGrenadeRacks;
    /**
     * Colour of every loaded smoke rack. loadSupply refuses a rack of another colour while any
     * remain, and unloadSmokeGrenades and read fall back to this same default value.
     */
    private int smokeGrenadeColor = 16383998;
    /**
     * Chooses smoke racks over explosive racks for the grenade head; cycleGrenadeAmmo flips it.
     */
    private boolean smokeGrenadesSelected;
    /**
     * Large-cannon loading state: breech open, shell inserted (smoke or explosive), rammed,
     * propellant loaded, then breech closed and cord attached. useLargeCannonItem enforces that
     * order one step at a time.
     */
    private boolean largeBreechOpen;
    private boolean largeShellInserted;
    private boolean largeSmokeShellInserted;
    private boolean largeShellRammed;
    private boolean largePropellantLoaded;
    /**
     * Propellant charge from 1 to 4, where the plain propellant item counts as 4. It sets muzzle
     * speed through speedForCharge, and read clamps it into 1..4.
     */
    private int largePropellantSize = 4;
    private boolean largeFiringCordAttached;
    /**
     * Raised on firing and cleared by ejectSpentCase in the same call, so it is normally false
     * between ticks; canRemoveLargeCannon still checks it.
     */
    private boolean largeSpentCaseWaiting;
    /**
     * Long.MIN_VALUE stands for never fired. getLargeRecoil subtracts it from the game time, and
     * for non-negative times the long wraps to a negative age, which the range test turns into
     * zero recoil.
     */
    private long lastLargeCannonFire = Long.MIN_VALUE;
    /**
     * Player who attached the firing cord for either the large cannon or the mortar; cleared when
     * the shot is fired or the head is removed.
     */
    @Nullable private UUID largeFiringCordPlayer;
    /**
     * The mortar in drop-fire mode fires as soon as a round is used on it. In pull-cord mode it
     * keeps the round in mortarLoaded until a cord is attached and pulled.
     */
    private boolean mortarPullCordMode;
    private boolean mortarLoaded;
    /**
     * Gatling rounds counted in shots, one per fire call. A container sets 1200, which
     * supplyStatus shows as 60 seconds at 20 shots a second.
     */
    private int gatlingAmmo;
    /**
     * isGatlingSpinning reports true for 4 ticks after this time.
     */
    private long lastGatlingShot = Long.MIN_VALUE;
    /**
     * Slug and airburst rounds are never loaded together: loadSupply and the automation input
     * refuse one type while the other is above zero, and each count is capped at 128.
     */
    private int autocannonAmmo;
    private int autocannonAirburstAmmo;
    private boolean autocannonAirburstSelected;
    /**
     * Airburst fuse distance in blocks, kept in 5..100 in steps of 5 and passed to each airburst
     * projectile.
     */
    private int autocannonAirburstHeight = 25;
    /**
     * The shared time enforces the 8-tick fire cooldown; the left and right times drive each
     * barrel's recoil animation separately.
     */
    private long lastAutocannonShot = Long.MIN_VALUE;
    private long lastAutocannonLeftShot = Long.MIN_VALUE;
    private long lastAutocannonRightShot = Long.MIN_VALUE;
    /**
     * Barrel that fires next; it alternates on every successful autocannon shot.
     */
    private boolean autocannonNextLeft = true;
    /**
     * The medium launcher has 5 rails. A large rocket fills a whole rail, while small rockets pack
     * three to a rail after the large ones, as rocketLauncherUsedRails counts.
     */
    private int rocketLauncherAmmo;
    private int rocketLauncherSmallAmmo;
    private boolean rocketLauncherSmallSelected;
    private long lastRocketLauncherShot = Long.MIN_VALUE;
    /**
     * The small launcher holds at most 3 rockets, one per rail.
     */
    private int smallRocketLauncherAmmo;
    private long lastSmallRocketLauncherShot = Long.MIN_VALUE;
    /**
     * Flame and water supplies are counted in ticks of spraying, one per fire call; a bucket sets
     * 1200. CannonFluidInput shows the same counter as millibuckets.
     */
    private int flameFuel;
    private int water;
    /**
     * Torches are capped at 64 and gunpowder at 320 by loadSupply.
     */
    private int torchAmmo;
    private int torchPowder;
    /**
     * Loaded harpoon rounds, capped at 64; recoveredHarpoon puts one back.
     */
    private int harpoons;
    private int rope;
    private int harpoonPowder;
    /**
     * Boom segments fitted. Integrated cranes force 12 (small) or 11 (medium); other cranes hold
     * up to getCraneCapacity.
     */
    private int craneSegments;
    /**
     * Boom extension in stages, 1 to craneSegments * 5 once any segment is fitted;
     * getCraneBoomTipDistance turns it into a length.
     */
    private int craneExtension;
    /**
     * Attachment id: hook, winch, claw, delivery_reel or suction_reel. Use getCraneAttachment to
     * read it, since that maps null or empty to hook.
     */
    private String craneAttachment = "hook";
    /**
     * Present only while a delivery or suction reel is fitted. While it exists it takes over fluid
     * automation and the rope controls.
     */
    @Nullable private CraneHoseModule hoseModule;
    /**
     * Winch rope paid out (0..120, moved by tickCraneWinch) or claw opening (0..6, stepped by
     * adjustCraneEnd).
     */
    private int craneEndPosition;
    /**
     * -1, 0 or 1. tickCraneWinch applies it every tick until a limit is reached or a control sets
     * 0.
     */
    private int craneWinchDirection;
    /**
     * UUID of the harpoon in flight or anchored. fireHarpoon refuses a new shot while that entity
     * still exists.
     */
    @Nullable private UUID activeHarpoon;
    /**
     * Sign of the harpoon winch. serverTick winds the harpoon rope with it on every tick while it
     * is non-zero.
     */
    private int harpoonWinchDirection;
    /**
     * Position of the anchor block placed by anchorHarpoon. tryLinkHarpoonConnector ties the rope
     * to it with at most 10 attempts, one every third call.
     */
    @Nullable private BlockPos activeHarpoonConnector;
    private int harpoonConnectorLinkAttempts;
    private int harpoonConnectorLinkCooldown;

    /**
     * Each access pushes the current level into the module, so a module built before the level was
     * known (for example in read) still gets it. Callers test this getter and then use the field
     * directly.
     */
    public CraneHoseModule getHoseModule() {
        if (hoseModule != null && level != null) hoseModule.setLevel(level);
        return hoseModule;
    }

    /**
     * A player holding the nozzle hands it back; anyone else gets the reel menu. Returns false
     * only when no hose module is fitted.
     */
    public boolean interactHoseModule(Player player) {
        if (getHoseModule() == null) return false;
        var nozzle = hoseModule.findNozzle();
        if (nozzle != null && nozzle.getHolder() == player) hoseModule.returnNozzle(nozzle);
        else FuelPumpReelMenu.open(player, hoseModule);
        return true;
    }

    /**
     * Head id; "none" or an empty string means no head, and hasInstalledHead and
     * syncSupplyToInstalledHead both treat them that way.
     */
    private String suppliedHead = "none";
    private boolean searchlightOn;
    /**
     * Set by aimChanged so serverTick re-traces the beam at most every 5 ticks; without it the
     * beam is re-traced only every 200 ticks.
     */
    private boolean searchlightDirty = true;
    /**
     * Starting at -1000 makes the first check in serverTick pass the 200-tick test at once, so a
     * switched-on beam appears on the next tick.
     */
    private long lastSearchlightRefresh = -1000L;
    /**
     * Every light block the beam placed. clearSearchlight removes them, and they are saved only to
     * disk so the beam can be cleared after a reload.
     */
    private final Set<BlockPos> searchlightBlocks = new HashSet<>();
    /**
     * Throttles: the traverse sound plays at most every 6 ticks and the boom-collision clank at
     * most every 15.
     */
    private long lastMovementSoundTick = Long.MIN_VALUE;
    private long lastCraneCollisionSoundTick = Long.MIN_VALUE;
    /**
     * The siren sounds at most every 14 ticks and alternates its pitch by flipping sirenHighTone.
     */
    private long lastSirenBlast = Long.MIN_VALUE;
    private boolean sirenHighTone;

    /**
     * Each action's ordinal indexes wirelessStrengths, wirelessPulses and actionReceivers, and
     * also the pair of frequency slots ordinal*2 and ordinal*2+1 in wirelessFrequencies. The label
     * is display text.
     */
    public enum WirelessAction { FIRE("Fire / Use"), AIM_UP("Aim Up"), AIM_DOWN("Aim Down"), AIM_LEFT("Turn Left"), AIM_RIGHT("Turn Right"), CUT_LINE("Cut Line"), ROPE_IN("Rope / End Up"), ROPE_OUT("Rope / End Down"), BOOM_IN("Boom In"), BOOM_OUT("Boom Out"), STABILISER_OUT("Leg Out"), STABILISER_IN("Leg In"), STABILISER_DOWN("Foot Down"), STABILISER_UP("Foot Up"), STABILISER_TOGGLE("Full Deploy / Retract"), COUPLER_IN("Coupler Retract"), COUPLER_OUT("Coupler Extend");
        public final String label;
        WirelessAction(String label) { this.label = label; } }
    /**
     * Last signal strength each action's receiver got from the Create link network;
     * refreshActionReceivers resets them all to zero.
     */
    private final int[] wirelessStrengths = new int[WirelessAction.values().length];
    /**
     * Rising-edge flags, set when strength goes from 0 to positive and cleared by
     * tickWirelessControl as it reads them, so one press triggers one pulse action.
     */
    private final boolean[] wirelessPulses = new boolean[WirelessAction.values().length];
    private final ActionReceiver[] actionReceivers = new ActionReceiver[WirelessAction.values().length];
    /**
     * Two frequency items per action, 34 slots for 17 actions. Any change re-registers every
     * receiver through applyWirelessFrequencies, so setting a slot takes effect immediately.
     */
    private final SimpleContainer wirelessFrequencies = new SimpleContainer(WirelessAction.values().length * 2) {
        @Override
        public void setChanged() {
            super.setChanged();
            applyWirelessFrequencies();
        }
    };

    public SignalFlareCannonBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.SIGNAL_FLARE_CANNON_BE.get(), pos, state);
    }

    /**
     * Crane heads with a reel expose the hose's handler on every side. Otherwise only the bottom
     * face, or a null side, reaches a fresh insert-only tank for water or flame heads; every other
     * case returns null.
     */
    @Nullable
    public IFluidHandler getAutomationFluidHandler(@Nullable Direction side) {
        String head = syncSupplyToInstalledHead();
        if (isCraneHead(head) && getHoseModule() != null) return hoseModule.getFluidHandler();
        if (side != null && side != Direction.DOWN) return null;
        if (!head.equals("water") && !head.equals("flame")) return null;
        return new CannonFluidInput(head.equals("water"));
    }

    /**
     * Only gatling and autocannon heads accept items from automation, through a new handler built
     * on each query.
     */
    @Nullable
    public IItemHandler getAutomationItemHandler(@Nullable Direction side) {
        return isAutomaticHead(syncSupplyToInstalledHead()) ? new AutomaticAmmoInput() : null;
    }

    /**
     * Shows a tick counter as a single 1000 mB tank, where 1200 ticks equal 1000 mB; water heads
     * use the water counter and flame heads the lava-fed flame counter.
     */
    private final class CannonFluidInput implements IFluidHandler {
        private final boolean waterTank;
        private CannonFluidInput(boolean waterTank) { this.waterTank = waterTank; }
        private int ticks() { return waterTank ? water : flameFuel; }
        private void setTicks(int value) { if (waterTank) water = value; else flameFuel = value; suppliesChanged(); }
        @Override public int getTanks() { return 1; }
        /**
         * Rounds up, so any fuel left reads as at least 1 mB: 600 ticks give ceil(500.0) = 500 mB
         * and 1 tick gives 1 mB.
         */
        @Override public FluidStack getFluidInTank(int tank) { int amount = (int) Math.ceil(ticks() * 1000.0 / 1200.0); return amount <= 0 ? FluidStack.EMPTY : new FluidStack(waterTank ? Fluids.WATER : Fluids.LAVA, amount); }
        @Override public int getTankCapacity(int tank) { return 1000; }
        @Override public boolean isFluidValid(int tank, FluidStack stack) { return stack.getFluid() == (waterTank ? Fluids.WATER : Fluids.LAVA); }
        /**
         * With 600 ticks stored (500 mB) and 1000 mB offered, 500 is accepted and 600 ticks are
         * added, reaching 1200. At least 1 tick is added for any accepted amount, and the total
         * never passes 1200.
         */
        @Override public int fill(FluidStack resource, FluidAction action) { if (!isFluidValid(0, resource)) return 0; int storedMb = (int) Math.ceil(ticks() * 1000.0 / 1200.0); int accepted = Math.min(resource.getAmount(), 1000 - storedMb); if (accepted > 0 && action.execute()) setTicks(Math.min(1200, ticks() + Math.max(1, accepted * 1200 / 1000))); return accepted; }
        /**
         * Insert-only: both drain forms always return empty, so pipes can fill the head but never
         * pull from it.
         */
        @Override public FluidStack drain(FluidStack resource, FluidAction action) { return FluidStack.EMPTY; }
        @Override public FluidStack drain(int maxDrain, FluidAction action) { return FluidStack.EMPTY; }
    }

    /**
     * Insert-only and reports an empty slot, so automation can push ammunition but never sees or
     * pulls what is loaded.
     */
    private final class AutomaticAmmoInput implements IItemHandler {
        @Override public int getSlots() { return 1; }
        @Override public ItemStack getStackInSlot(int slot) { return ItemStack.EMPTY; }
        /**
         * 128 matches the autocannon magazine; gatling containers go in one at a time.
         */
        @Override public int getSlotLimit(int slot) { return "autocannon".equals(syncSupplyToInstalledHead()) ? 128 : 1; }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return slot == 0 && ("autocannon".equals(syncSupplyToInstalledHead()) ? stack.is(TorchCannon.AUTOCANNON_ROUND.get()) || stack.is(TorchCannon.AUTOCANNON_AIRBURST_ROUND.get()) : stack.is(TorchCannon.GATLING_AMMO_CONTAINER.get())); }
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemStack.EMPTY; }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            String head = syncSupplyToInstalledHead();
            boolean autocannon = "autocannon".equals(head);
            boolean valid = autocannon ? stack.is(TorchCannon.AUTOCANNON_ROUND.get()) || stack.is(TorchCannon.AUTOCANNON_AIRBURST_ROUND.get()) : stack.is(TorchCannon.GATLING_AMMO_CONTAINER.get());
            // A round of the other autocannon type is refused outright while the magazine holds
            // the first type, which keeps slug and airburst loads apart.
            if (autocannon && (stack.is(TorchCannon.AUTOCANNON_ROUND.get()) && autocannonAirburstAmmo > 0 || stack.is(TorchCannon.AUTOCANNON_AIRBURST_ROUND.get()) && autocannonAmmo > 0)) return stack;
            int storedAutocannon = stack.is(TorchCannon.AUTOCANNON_AIRBURST_ROUND.get()) ? autocannonAirburstAmmo : autocannonAmmo;
            // Gatling counts as full while any shot remains, because a container can only be
            // loaded into an empty gun.
            boolean full = autocannon ? storedAutocannon >= 128 : gatlingAmmo > 0;
            if (slot != 0 || !valid || full) return stack;
            // With 100 slugs stored and 64 offered, 28 are accepted and 36 come back; a gatling
            // container always takes exactly one item.
            int accepted = autocannon ? Math.min(stack.getCount(), 128 - storedAutocannon) : 1;
            if (!simulate) {
                if (autocannon) {
                    // Loading a type also selects it, so the next shot uses what was just loaded.
                    if (stack.is(TorchCannon.AUTOCANNON_AIRBURST_ROUND.get())) { autocannonAirburstAmmo += accepted; autocannonAirburstSelected = true; }
                    else { autocannonAmmo += accepted; autocannonAirburstSelected = false; }
                } else gatlingAmmo = 1200;
                suppliesChanged();
            }
            // The caller's stack is never changed: the remainder is a shrunk copy, even during
            // simulation.
            ItemStack remainder = stack.copy();
            remainder.shrink(accepted);
            return remainder;
        }
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // The only place the rope holder is created. Every craneRopeHolder use elsewhere checks
        // for null because it is unset before this runs.
        craneRopeHolder = new RopeStrandHolderBehavior(this);
        behaviours.add(craneRopeHolder);
    }

    /**
     * Receivers are re-registered only on the server, but the block is marked changed and resent
     * on both sides so the frequency slots stay in step.
     */
    private void applyWirelessFrequencies() {
        if (level != null && !level.isClientSide) refreshActionReceivers();
        setChanged();
        if (level != null) sendData();
    }

    public Container getWirelessFrequencyContainer() { return wirelessFrequencies; }

    /**
     * Lists what a wireless frequency can drive for the current head; tickWirelessControl reads
     * only these. The siren gets no aiming, cranes get boom and rope controls instead of fire, and
     * the harpoon adds rope and line cutting to fire.
     */
    public List<WirelessAction> getWirelessActions() {
        String head = syncSupplyToInstalledHead();
        ArrayList<WirelessAction> actions = new ArrayList<>();
        if (!head.equals("air_raid_siren")) actions.addAll(List.of(WirelessAction.AIM_UP, WirelessAction.AIM_DOWN, WirelessAction.AIM_LEFT, WirelessAction.AIM_RIGHT));
        if (isCraneHead(head)) actions.addAll(List.of(WirelessAction.BOOM_IN, WirelessAction.BOOM_OUT, WirelessAction.ROPE_IN, WirelessAction.ROPE_OUT));
        else {
            actions.add(WirelessAction.FIRE);
            if (head.equals("harpoon")) actions.addAll(List.of(WirelessAction.ROPE_IN, WirelessAction.ROPE_OUT, WirelessAction.CUT_LINE));
        }
        return actions;
    }

    @Override
    public void initialize() {
        super.initialize();
        // Link networks live only on the server, so clients never register receivers.
        if (level == null || level.isClientSide) return;
        refreshActionReceivers();
    }

    @Override
    public void invalidate() {
        // Receivers are taken off the network before the entity is invalidated, so the network
        // keeps no entries for a removed block.
        unloadActionReceivers();
        super.invalidate();
    }

    private void unloadActionReceivers() {
        if (level == null || level.isClientSide) return;
        for (ActionReceiver receiver : actionReceivers) if (receiver != null) Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, receiver);
    }

    /**
     * Old receivers are removed first, or they would stay on the network next to the new ones.
     * Strengths are zeroed because only the network writes them. A receiver exists for every
     * action but joins the network only when at least one of its two slots holds an item.
     */
    private void refreshActionReceivers() {
        if (level == null || level.isClientSide) return;
        unloadActionReceivers();
        Arrays.fill(wirelessStrengths, 0);
        for (WirelessAction action : WirelessAction.values()) {
            int slot = action.ordinal() * 2;
            ItemStack first = wirelessFrequencies.getItem(slot);
            ItemStack second = wirelessFrequencies.getItem(slot + 1);
            ActionReceiver receiver = new ActionReceiver(action, first, second);
            actionReceivers[action.ordinal()] = receiver;
            if (!first.isEmpty() || !second.isEmpty()) Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, receiver);
        }
    }

    /**
     * A listen-only link endpoint: it transmits 0 and records what it receives against its action.
     */
    private final class ActionReceiver implements IRedstoneLinkable {
        private final WirelessAction action;
        private final Couple<RedstoneLinkNetworkHandler.Frequency> key;
        private ActionReceiver(WirelessAction action, ItemStack first, ItemStack second) {
            this.action = action;
            key = Couple.create(RedstoneLinkNetworkHandler.Frequency.of(first), RedstoneLinkNetworkHandler.Frequency.of(second));
        }
        @Override public int getTransmittedStrength() { return 0; }
        @Override
        public void setReceivedStrength(int strength) {
            int index = action.ordinal();
            // A pulse is raised only on the change from unpowered to powered; a steady signal
            // raises none after the first tick.
            if (strength > 0 && wirelessStrengths[index] == 0) wirelessPulses[index] = true;
            wirelessStrengths[index] = strength;
        }
        @Override public boolean isListening() { return true; }
        /**
         * The network treats the receiver as dead once the block entity is removed or has no
         * level.
         */
        @Override public boolean isAlive() { return !isRemoved() && level != null; }
        @Override public Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey() { return key; }
        @Override public BlockPos getLocation() { return worldPosition; }
    }

    /**
     * True when either rope action has a frequency item in either slot. tickWirelessControl uses
     * it so rope control does not zero a winch driven by other controls.
     */
    private boolean hasRopeFrequency() {
        for (WirelessAction action : List.of(WirelessAction.ROPE_IN, WirelessAction.ROPE_OUT)) {
            if (!wirelessFrequencies.getItem(action.ordinal() * 2).isEmpty() || !wirelessFrequencies.getItem(action.ordinal() * 2 + 1).isEmpty()) return true;
        }
        return false;
    }

    /**
     * Runs once per server tick. The nearest player within 128 blocks becomes the operator, and
     * firing needs one because the fire paths report to a player. Only actions listed for the
     * current head are read, and their pulse flags are cleared as they are read.
     */
    private void tickWirelessControl(ServerLevel server) {
        String head = syncSupplyToInstalledHead();
        var nearest = server.getNearestPlayer(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5, 128.0, false);
        ServerPlayer operator = nearest instanceof ServerPlayer sp ? sp : null;
        // Only the tick's parity is used, so the truncating cast does not affect the aim and boom
        // steps.
        int tick = (int) server.getGameTime();
        for (WirelessAction action : getWirelessActions()) {
            int index = action.ordinal();
            boolean held = wirelessStrengths[index] > 0;
            boolean pulse = wirelessPulses[index];
            wirelessPulses[index] = false;
            switch (action) {
                case FIRE -> {
                    // Gatling, flame, water and siren heads fire on every tick the signal is held;
                    // all other heads fire once per rising edge.
                    boolean continuous = isGatlingHead(head) || head.equals("flame") || head.equals("water") || head.equals("air_raid_siren");
                    if (operator != null && (pulse || continuous && held)) fireControlPressed(operator);
                }
                // Steps happen on even ticks only, so a held signal turns the aim 1 degree per 2
                // ticks, 10 degrees a second.
                case AIM_UP -> { if (held && (tick & 1) == 0) changePitch(1); }
                case AIM_DOWN -> { if (held && (tick & 1) == 0) changePitch(-1); }
                case AIM_LEFT -> { if (held && (tick & 1) == 0) changeYaw(-1); }
                case AIM_RIGHT -> { if (held && (tick & 1) == 0) changeYaw(1); }
                // Action code 2 tells controlHarpoonRope to cut the line.
                case CUT_LINE -> { if (pulse) controlHarpoonRope(2); }
                case ROPE_IN, ROPE_OUT -> {
                    // Both rope actions read the shared state, so ROPE_IN wins when both are
                    // powered, and neither powered gives 0, which stops the winch. It runs once a
                    // tick and only with a rope frequency set, so it does not stop the winch that
                    // the controller drives.
                    if (action == WirelessAction.ROPE_OUT || !hasRopeFrequency()) break;
                    // ROPE_IN gives -1, ROPE_OUT gives 1, both powered gives -1 and neither gives
                    // 0.
                    int direction = wirelessStrengths[WirelessAction.ROPE_IN.ordinal()] > 0 ? -1 : wirelessStrengths[WirelessAction.ROPE_OUT.ordinal()] > 0 ? 1 : 0;
                    // On a crane the sign goes to the crane winch or hose; on any other head to
                    // the harpoon rope. controlHarpoonRope returns at once when no harpoon is
                    // deployed.
                    if (isCraneHead(head)) adjustCraneEnd(direction); else controlHarpoonRope(direction);
                }
                case BOOM_IN -> { if (held && (tick & 1) == 0) changeCraneExtension(-1); }
                case BOOM_OUT -> { if (held && (tick & 1) == 0) changeCraneExtension(1); }
                default -> {}
            }
        }
    }
    /**
     * Shared by crane and harpoon ropes: the crane winch rope, the harpoon tether and the loose
     * carried end all go through this one holder.
     */
    private RopeStrandHolderBehavior craneRopeHolder;
    /**
     * Set once the crane's physical end (rope or joint) exists. While it is true,
     * ensurePhysicalCraneRope stops trying to build a new one.
     */
    private boolean physicalCraneEndCreated;
    /**
     * Game time before which no new endpoint body is tried; failures push it 10 or 20 ticks ahead.
     */
    private long nextPhysicalRopeAttempt;
    /**
     * Boom tip and body last given to the rope. updatePhysicalRopeAnchor moves the rope end only
     * when either one changes.
     */
    @Nullable private Vec3 lastPhysicalRopeAnchor;
    @Nullable private ServerSubLevel lastPhysicalRopeBody;
    /**
     * The first build phase: the endpoint body is assembled and its connector remembered. The rope
     * or joint is made only once the ready tick has passed.
     */
    @Nullable private PhysicalCraneEndBlockEntity pendingHarpoonConnector;
    @Nullable private ServerSubLevel pendingHarpoonBody;
    private long pendingHarpoonReadyTick;
    @Nullable private PhysicalCraneEndBlockEntity pendingCraneConnector;
    @Nullable private ServerSubLevel pendingCraneBody;
    private long pendingCraneReadyTick;
    /**
     * Rotary joint holding a hook or claw body under the boom tip, with the body, connector and
     * anchor point it was built from so it can be rebuilt when the tip moves.
     */
    @Nullable private PhysicsConstraintHandle craneHookJoint;
    @Nullable private ServerSubLevel craneHookBody;
    @Nullable private PhysicalCraneEndBlockEntity craneHookConnector;
    @Nullable private Vec3 craneHookJointAnchor;
    /**
     * Player carrying the cannon's loose harpoon rope end; serverTick moves the end to that
     * player's hand each tick.
     */
    @Nullable private UUID looseHarpoonRopeCarrier;

    @Override public RopeStrandHolderBehavior getBehavior() { return craneRopeHolder; }

    /**
     * Both parameters are ignored. Harpoons tie to the drum and non-crane heads to the block
     * centre. A crane tip is the base centre, plus a socket height along the mount normal, plus
     * the boom length along the aim: crane_large at extension 6 gives 0.875 up the mount and 0.78
     * + 5*0.7 = 4.28 along the aim.
     */
    public Vec3 getAttachmentPoint(BlockPos ignored, BlockState ignoredState) {
        if ("harpoon".equals(suppliedHead)) return getDrumPosition();
        if (!isCraneHead(suppliedHead)) return Vec3.atCenterOf(worldPosition);
        Vec3 direction = getAimDirection();
        double boomLength = getCraneBoomTipDistance(craneExtension);
        Direction mount = getBlockState().getValue(SignalFlareCannonBaseBlock.MOUNT_FACE);
        // Checked on the head string's ending, so the plain "crane" head uses the smallest socket
        // height.
        double socketHeight = suppliedHead.endsWith("large") ? 0.875 : suppliedHead.endsWith("medium") ? 0.81 : 0.72;
        return getBaseCenter().add(Vec3.atLowerCornerOf(mount.getNormal()).scale(socketHeight)).add(direction.scale(boomLength));
    }

    public Vec3 getVisualAttachmentPoint(BlockPos ignored, BlockState ignoredState) {
        // getAttachmentPoint is in the cannon's own coordinates, which differ from world
        // coordinates when the cannon sits on a physics body; this converts it for rendering.
        return SableSubLevelCompat.toWorldPosition(level, getAttachmentPoint(ignored, ignoredState));
    }

    /** Distance from the boom socket to the boom tip at the current extension. */
    public double getCraneBoomTipDistance() { return getCraneBoomTipDistance(craneExtension); }

    /**
     * Medium: stage 1 gives 1.9375 and stage 55 gives 15.6875, both clamped to that range. Small:
     * stage 1 gives 1.1875 and stage 60 gives 8.6875. Segmented booms: 0.78 at stage 0 or 1, and
     * 0.7 more per stage after that, so stage 3 gives 2.18.
     */
    private double getCraneBoomTipDistance(int stages) {
        // Built-in cranes interpolate between their stowed and fully extended lengths.
        // Segmented booms add a fixed length per stage.
        if (isIntegratedMediumCrane()) return 1.9375F + 13.75F * Math.max(0.0F, Math.min(1.0F, (stages - 1) / 54.0F));
        if (isIntegratedSmallCrane()) return 1.1875F + 7.5F * Math.max(0.0F, Math.min(1.0F, (stages - 1) / 59.0F));
        if (stages <= 0) return 0.78;
        return 0.78 + Math.max(0, stages - 1) * 0.7;
    }

    /**
     * Each grenade barrel's kick lags the one before by 1.35 ticks, rises to 0.24 over 1.5 ticks
     * and falls back to zero at 7. Three ticks after a shot, barrel 0 (age 3) sits at about 0.175
     * and barrel 1 (age 1.65) at about 0.233.
     */
    public float getGrenadeRecoil(int barrel, float partialTick) {
        if (level == null) return 0.0F;
        double age = level.getGameTime() + partialTick - lastGrenadeShot - barrel * 1.35;
        if (age < 0.0 || age > 7.0) return 0.0F;
        double motion = age < 1.5 ? age / 1.5 : (7.0 - age) / 5.5;
        return (float) (Math.max(0.0, motion) * 0.24);
    }

    /**
     * Same envelope as the grenade kick with a 0.22 peak; the MIN_VALUE sentinel returns zero
     * before any subtraction.
     */
    private float getAutocannonBarrelRecoil(long shotTime, float partialTick) {
        if (level == null || shotTime == Long.MIN_VALUE) return 0.0F;
        double age = level.getGameTime() + partialTick - shotTime;
        if (age < 0.0 || age > 7.0) return 0.0F;
        double motion = age < 1.5 ? age / 1.5 : (7.0 - age) / 5.5;
        return (float) (Math.max(0.0, motion) * 0.22);
    }

    public float getAutocannonLeftRecoil(float partialTick) { return getAutocannonBarrelRecoil(lastAutocannonLeftShot, partialTick); }

    public float getAutocannonRightRecoil(float partialTick) { return getAutocannonBarrelRecoil(lastAutocannonRightShot, partialTick); }

    /**
     * A per-tick state machine for the crane's hanging end. A winch with a rope attached counts as
     * built. A live joint is rebuilt when the tip has moved. A pending connector is finished once
     * ready. Otherwise, at most every 20 ticks, one endpoint block is placed below the tip and
     * assembled into its own physics body, to be linked 12 ticks later.
     */
    private void ensurePhysicalCraneRope(ServerLevel server) {
        if (getHoseModule() != null) return;
        // Runs only for a crane head with an end to hang: a hook always has one, and other
        // attachments need craneEndPosition above zero.
        if (craneRopeHolder == null || !isCraneHead(suppliedHead) || craneEndPosition <= 0 && !getCraneAttachment().equals("hook")) return;
        if (getCraneAttachment().equals("winch") && craneRopeHolder.isAttached()) {
            physicalCraneEndCreated = true;
            return;
        }
        // Hooks hang from a rotary joint that is rebuilt whenever the boom tip moves.
        if (craneHookJoint != null && craneHookJoint.isValid()) {
            // The joint fixes the anchor at build time, so a tip moved by more than 0.001 blocks
            // (squared distance 1e-6) needs the joint removed and built again on the same body.
            Vec3 anchor = getAttachmentPoint(worldPosition, getBlockState());
            if (craneHookJointAnchor == null || craneHookJointAnchor.distanceToSqr(anchor) > 1.0e-6) {
                craneHookJoint.remove();
                craneHookJoint = null;
                createCraneHookJoint(server, craneHookConnector, craneHookBody);
            }
            physicalCraneEndCreated = true;
            return;
        }
        if (pendingCraneConnector != null) {
            if (server.getGameTime() >= pendingCraneReadyTick) finishPendingCraneRope(server);
            return;
        }
        if (physicalCraneEndCreated) return;
        physicalCraneEndCreated = false;
        // The gate is set before the attempt, so a failed placement below still waits 20 ticks
        // before the next try.
        if (server.getGameTime() < nextPhysicalRopeAttempt) return;
        nextPhysicalRopeAttempt = server.getGameTime() + 20L;

        // The endpoint is placed in the world, so the tip is converted to world coordinates in
        // case the cannon rides a physics body.
        Vec3 tip = SableSubLevelCompat.toWorldPosition(server, getAttachmentPoint(worldPosition, getBlockState()));
        // The endpoint starts below the tip; a winch drops further the more rope it has paid out.
        double initialDrop;
        // A winch at end position 8 drops max(1.5, 1.76) = 1.76 blocks; at position 4 the 0.88
        // result is raised to 1.5. Other attachments always start 0.55 below.
        if (getCraneAttachment().equals("winch")) initialDrop = Math.max(1.5, craneEndPosition * 0.22);
        else initialDrop = 0.55;
        BlockPos endPos = BlockPos.containing(tip.add(0.0, -initialDrop, 0.0));
        // An occupied spot just waits for the next 20-tick attempt; nothing is placed.
        if (!server.getBlockState(endPos).canBeReplaced()) return;

        server.setBlock(endPos, TorchCannon.PHYSICAL_CRANE_END.get().defaultBlockState(), Block.UPDATE_ALL);
        // After assembly the block lives in the new body's plot, so its connector block entity is
        // looked up at the plot centre, not at endPos.
        ServerSubLevel endpointBody = SubLevelAssemblyHelper.assembleBlocks(server, endPos,
                List.of(endPos), new BoundingBox3i(endPos, endPos));
        BlockPos endpointPlotPos = endpointBody.getPlot().getCenterBlock();
        if (endpointBody.getLevel().getBlockEntity(endpointPlotPos) instanceof PhysicalCraneEndBlockEntity connector) {
            pendingCraneConnector = connector;
            pendingCraneBody = endpointBody;
            // The connector is kept pending for 12 ticks before the rope or joint is attached.
            pendingCraneReadyTick = server.getGameTime() + 12L;
            return;
        }
        // Assembly gave no connector, so the body, or failing that the placed block, is removed at
        // once.
        removeFailedCraneEndpoint(server, endpointBody, endPos);
        return;
    }

    /**
     * The pending fields are cleared first, so one failure never retries the same connector; a
     * failure removes the body and allows a new attempt 10 ticks later.
     */
    private void finishPendingCraneRope(ServerLevel server) {
        PhysicalCraneEndBlockEntity connector = pendingCraneConnector;
        ServerSubLevel endpointBody = pendingCraneBody;
        pendingCraneConnector = null;
        pendingCraneBody = null;
        if (connector == null || endpointBody == null || connector.isRemoved()) {
            removeFailedCraneEndpoint(server, endpointBody, null);
            nextPhysicalRopeAttempt = server.getGameTime() + 10L;
            return;
        }

        craneHookBody = endpointBody;
        craneHookConnector = connector;
        // Winches get a physical rope; every other attachment hangs from a rotary joint.
        if (getCraneAttachment().equals("winch")) {
            // Only a winch gets a real rope strand from the cannon's holder to the connector's
            // holder; its success flag is taken straight from the rope creation.
            physicalCraneEndCreated = PhysicalCraneEndBlockEntity.createHarpoonRope(server, craneRopeHolder, connector.getRopeHolder());
            if (!physicalCraneEndCreated) {
                craneHookBody = null;
                craneHookConnector = null;
                removeFailedCraneEndpoint(server, endpointBody, null);
                nextPhysicalRopeAttempt = server.getGameTime() + 10L;
            }
        } else {
            // Every other attachment hangs from a rotary joint; success means the joint handle
            // exists and is still valid.
            createCraneHookJoint(server, connector, endpointBody);
            physicalCraneEndCreated = craneHookJoint != null && craneHookJoint.isValid();
            if (!physicalCraneEndCreated) {
                craneHookBody = null;
                craneHookConnector = null;
                removeFailedCraneEndpoint(server, endpointBody, null);
                nextPhysicalRopeAttempt = server.getGameTime() + 10L;
            }
        }
        suppliesChanged();
    }

    /**
     * The whole body is removed through the sub-level container when there is one. Otherwise the
     * world block is removed, but only while it is still the crane-end block, so other blocks
     * there are not touched.
     */
    private static void removeFailedCraneEndpoint(ServerLevel server, @Nullable ServerSubLevel endpointBody, @Nullable BlockPos fallbackWorldPos) {
        if (endpointBody != null) {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(server);
            if (container != null) {
                container.removeSubLevel(endpointBody, SubLevelRemovalReason.REMOVED);
                return;
            }
        }
        if (fallbackWorldPos != null && server.getBlockState(fallbackWorldPos).is(TorchCannon.PHYSICAL_CRANE_END.get())) {
            server.removeBlock(fallbackWorldPos, false);
        }
    }

    /**
     * The hinge is perpendicular to both the aim and the mount normal, so the hook swings in the
     * boom's vertical plane; near-zero cross products fall back to the X axis. The joint links the
     * connector's point on its own body to the tip on the cannon's body, which is null when the
     * cannon is a plain world block.
     */
    private void createCraneHookJoint(ServerLevel server, @Nullable PhysicalCraneEndBlockEntity connector, @Nullable ServerSubLevel endpointBody) {
        if (connector == null || endpointBody == null || connector.isRemoved()) return;
        Vec3 anchor = getAttachmentPoint(worldPosition, getBlockState());
        Vec3 mountAxis = Vec3.atLowerCornerOf(getBlockState().getValue(SignalFlareCannonBaseBlock.MOUNT_FACE).getNormal());
        Vec3 hinge = getAimDirection().cross(mountAxis);
        if (hinge.lengthSqr() < 1.0e-6) hinge = new Vec3(1.0, 0.0, 0.0); else hinge = hinge.normalize();
        PhysicsPipeline pipeline = SubLevelContainer.getContainer(server).physicsSystem().getPipeline();
        craneHookJoint = pipeline.addConstraint(endpointBody, sublevelBodyAt(server, worldPosition),
                new RotaryConstraintConfiguration(JOMLConversion.toJOML(connector.getAttachmentPoint(connector.getBlockPos(), connector.getBlockState())),
                        JOMLConversion.toJOML(anchor), new Vector3d(1.0, 0.0, 0.0), JOMLConversion.toJOML(hinge)));
        // Stored so ensurePhysicalCraneRope can tell when the tip has moved away from the point
        // the joint was built at.
        craneHookJointAnchor = anchor;
    }

    /**
     * The same two-phase build as the crane end, for a harpoon in flight. It places an anchor
     * block 1.3 blocks behind the harpoon, or else 1.5 ahead and 1 up. The block becomes a body
     * whose connector follows the harpoon, and 12 ticks later the rope is created. Attempts repeat
     * at most every 10 ticks and stop once a rope is attached.
     */
    private void ensurePhysicalHarpoonRope(ServerLevel server, HarpoonProjectile harpoon) {
        if (craneRopeHolder == null || craneRopeHolder.isAttached()) return;
        if (pendingHarpoonConnector != null) {
            if (server.getGameTime() < pendingHarpoonReadyTick) return;
            finishPendingHarpoonRope(server);
            return;
        }
        if (server.getGameTime() < nextPhysicalRopeAttempt) return;
        nextPhysicalRopeAttempt = server.getGameTime() + 10L;

        // A harpoon that has nearly stopped has no usable velocity, so its stored flight facing is
        // used instead.
        Vec3 flightDirection = harpoon.getDeltaMovement().lengthSqr() > 1.0e-6 ? harpoon.getDeltaMovement().normalize() : harpoon.getFlightFacing();
        Vec3 tail = harpoon.position().subtract(flightDirection.scale(1.3));
        BlockPos endPos = BlockPos.containing(tail);
        if (!server.getBlockState(endPos).canBeReplaced()) {
            endPos = BlockPos.containing(harpoon.position().add(flightDirection.scale(1.5)).add(0.0, 1.0, 0.0));
            if (!server.getBlockState(endPos).canBeReplaced()) return;
        }

        server.setBlock(endPos, TorchCannon.PHYSICAL_HARPOON_ANCHOR.get().defaultBlockState(), Block.UPDATE_ALL);
        ServerSubLevel endpointBody = SubLevelAssemblyHelper.assembleBlocks(server, endPos,
                List.of(endPos), new BoundingBox3i(endPos, endPos));
        BlockPos endpointPlotPos = endpointBody.getPlot().getCenterBlock();
        if (endpointBody.getLevel().getBlockEntity(endpointPlotPos) instanceof PhysicalCraneEndBlockEntity connector) {
            connector.followHarpoon(harpoon.getUUID());
            pendingHarpoonConnector = connector;
            pendingHarpoonBody = endpointBody;
            pendingHarpoonReadyTick = server.getGameTime() + 12L;
            return;
        }
        // Assembly gave no connector, so only the placed world block is removed; the next attempt
        // can come 10 ticks later.
        server.removeBlock(endPos, false);
        return;
    }

    /**
     * The pending fields are cleared first. If the connector is gone or the rope cannot be made,
     * only a 10-tick retry delay is set.
     */
    private void finishPendingHarpoonRope(ServerLevel server) {
        PhysicalCraneEndBlockEntity connector = pendingHarpoonConnector;
        ServerSubLevel endpointBody = pendingHarpoonBody;
        pendingHarpoonConnector = null;
        pendingHarpoonBody = null;
        if (connector == null || endpointBody == null || connector.isRemoved()
                || !craneRopeHolder.createRope(connector.getRopeHolder(), false)) {
            nextPhysicalRopeAttempt = server.getGameTime() + 10L;
            return;
        }

        BlockPos endpointPlotPos = connector.getBlockPos();
        ServerRopeStrand strand = craneRopeHolder.getAttachedStrand();
        if (strand != null) {
            // Which strand end belongs to the cannon depends on whether this holder owns the rope.
            // The cannon's end goes to the drum on the cannon's body and the other end to the
            // connector on the endpoint body.
            RopeHandle.AttachmentPoint start = craneRopeHolder.ownsRope() ? RopeHandle.AttachmentPoint.START : RopeHandle.AttachmentPoint.END;
            RopeHandle.AttachmentPoint end = craneRopeHolder.ownsRope() ? RopeHandle.AttachmentPoint.END : RopeHandle.AttachmentPoint.START;
            strand.setAttachment(start, JOMLConversion.toJOML(getDrumPosition()), sublevelBodyAt(server, worldPosition));
            strand.setAttachment(end, JOMLConversion.toJOML(connector.getAttachmentPoint(endpointPlotPos, connector.getBlockState())), endpointBody);
            strand.wakeUp();
        }
    }

    /**
     * Returns the physics body whose plot contains pos, or null for a plain world position, a
     * position outside the container's bounds, or a level without a container.
     */
    @Nullable private static ServerSubLevel sublevelBodyAt(ServerLevel level, BlockPos pos) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null || !container.inBounds(pos)) return null;
        LevelPlot plot = container.getPlot(new ChunkPos(pos));
        return plot != null && plot.getSubLevel() instanceof ServerSubLevel body ? body : null;
    }

    public int getYaw() { return yaw; }
    public int getPitch() { return pitch; }

    public boolean isUpsideDown() { return getBlockState().getValue(SignalFlareCannonBaseBlock.UPSIDE_DOWN); }
    public BlockPos getHeadPos() { return SignalFlareCannonBaseBlock.headPos(worldPosition, getBlockState()); }
    public String getInstalledHead() { return suppliedHead; }
    /**
     * Both "none" and an empty string count as no head.
     */
    public boolean hasInstalledHead() { return !suppliedHead.equals("none") && !suppliedHead.isEmpty(); }

    /**
     * Refuses while any head is fitted. Integrated cranes start with their fixed stages, extension
     * 1, a winch and 8 rope paid out. Capabilities and neighbours are refreshed on the 5x5 square
     * centred on the base at its height, so adjacent pipes and hoppers re-query the item and fluid
     * handlers, which depend on the head.
     */
    public boolean installHead(String head) {
        if (hasInstalledHead()) return false;
        suppliedHead = head;
        if (isIntegratedCrane()) {
            craneSegments = isIntegratedMediumCrane() ? 11 : 12; craneExtension = 1; craneAttachment = "winch"; craneEndPosition = 8; physicalCraneEndCreated = false;
        }
        if (level != null) for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            BlockPos p = worldPosition.offset(x, 0, z); level.invalidateCapabilities(p); level.updateNeighborsAt(p, level.getBlockState(p).getBlock());
        }
        suppliesChanged();
        return true;
    }

    /**
     * The hose must be empty and stowed before a crane comes off. Then the head item goes back to
     * the player, with crane segments, attachment, a loaded mortar round and launcher rockets.
     * Crane physics and harpoon deployments are torn down, the searchlight is cleared, and nearby
     * capabilities are refreshed as in installHead.
     */
    public void removeHeadTo(Player player) {
        if (getHoseModule() != null && !hoseModule.canRemove()) {
            player.displayClientMessage(Component.literal("Retract the hose and empty its tank before removing the crane."), true);
            return;
        }
        // An unknown or empty head id gives an empty stack, so nothing is handed back for it.
        ItemStack result = switch (suppliedHead) {
            case "torch" -> new ItemStack(TorchCannon.TORCH_CANNON_HEAD_ITEM.get());
            case "harpoon" -> new ItemStack(TorchCannon.HARPOON_CANNON_HEAD_ITEM.get());
            case "flare" -> new ItemStack(TorchCannon.SIGNAL_FLARE_CANNON_BARREL_ITEM.get());
            case "grenade" -> new ItemStack(TorchCannon.GRENADE_TURRET_HEAD_ITEM.get());
            case "gatling" -> new ItemStack(TorchCannon.GATLING_CANNON_HEAD_ITEM.get());
            case "autocannon" -> new ItemStack(TorchCannon.MEDIUM_AUTOCANNON_HEAD_ITEM.get());
            case "rocket_launcher" -> new ItemStack(TorchCannon.ROCKET_LAUNCHER_HEAD_ITEM.get());
            case "small_rocket_launcher" -> new ItemStack(TorchCannon.SMALL_ROCKET_LAUNCHER_HEAD_ITEM.get());
            case "small_gatling" -> new ItemStack(TorchCannon.SMALL_GATLING_HEAD.get());
            case "air_raid_siren" -> new ItemStack(TorchCannon.AIR_RAID_SIREN_HEAD_ITEM.get());
            case "flame" -> new ItemStack(TorchCannon.FLAMETHROWER_TURRET_HEAD_ITEM.get());
            case "water" -> new ItemStack(TorchCannon.WATER_CANNON_TURRET_HEAD_ITEM.get());
            case "searchlight" -> new ItemStack(TorchCannon.SEARCHLIGHT_TURRET_HEAD_ITEM.get());
            case "crane", "crane_small" -> new ItemStack(TorchCannon.CRANE_HEAD_ITEM.get());
            case "crane_pivot_small" -> new ItemStack(TorchCannon.SMALL_PIVOT_CRANE_HEAD_ITEM.get());
            case "crane_medium" -> new ItemStack(TorchCannon.MEDIUM_CRANE_HEAD_ITEM.get());
            case "crane_large" -> new ItemStack(TorchCannon.LARGE_CRANE_HEAD_ITEM.get());
            case "crane_create_small" -> new ItemStack(TorchCannon.CREATE_COMPACT_CRANE_HEAD_ITEM.get());
            case "crane_create_medium" -> new ItemStack(TorchCannon.CREATE_ARTICULATED_CRANE_HEAD_ITEM.get());
            case "crane_create_large" -> new ItemStack(TorchCannon.CREATE_TELESCOPIC_CRANE_HEAD_ITEM.get());
            case "large_cannon" -> new ItemStack(TorchCannon.LARGE_CANNON_HEAD_ITEM.get());
            case "mortar" -> new ItemStack(TorchCannon.MORTAR_HEAD.get());
            default -> ItemStack.EMPTY;
        };
        // An item the inventory cannot take is dropped at the player instead of being lost.
        if (!result.isEmpty() && !player.getInventory().add(result)) player.drop(result, false);
        if (isCraneHead(suppliedHead)) {
            boolean integrated = isIntegratedCrane();
            // Integrated cranes have no separate segments or attachment item, so neither goes back
            // for them.
            for (int i = 0; i < craneSegments && !integrated; i++) { ItemStack segment = new ItemStack(TorchCannon.CRANE_BOOM_SEGMENT.get()); if (!player.getInventory().add(segment)) player.drop(segment, false); }
            craneSegments = 0; craneExtension = 0; ItemStack attachment = integrated ? ItemStack.EMPTY : craneAttachmentItem(getCraneAttachment());
            if (!attachment.isEmpty() && !player.getInventory().add(attachment)) player.drop(attachment, false);
            // The physics joint, rope and endpoint bodies are removed, then the crane state is
            // reset field by field.
            if (level instanceof ServerLevel server) removePhysicalCraneEnd(server);
            craneAttachment = "hook"; hoseModule = null; craneEndPosition = 0; physicalCraneEndCreated = false; pendingCraneConnector = null; pendingCraneBody = null; craneHookConnector = null; craneHookBody = null; craneHookJoint = null; craneHookJointAnchor = null;
            lastPhysicalRopeAnchor = null; lastPhysicalRopeBody = null;
        }
        // A large-cannon load is cleared without returning any item for the shell or propellant.
        if (suppliedHead.equals("large_cannon")) { largeBreechOpen=false; largeShellInserted=false; largeSmokeShellInserted=false; largeShellRammed=false; largePropellantLoaded=false; largeFiringCordAttached=false; largeSpentCaseWaiting=false; largeFiringCordPlayer=null; }
        if (suppliedHead.equals("mortar")) { if (mortarLoaded) { ItemStack round = new ItemStack(TorchCannon.MORTAR_ROUND.get()); if (!player.getInventory().add(round)) player.drop(round, false); } mortarLoaded=false; mortarPullCordMode=false; largeFiringCordAttached=false; largeFiringCordPlayer=null; }
        // Large and small rockets on the medium launcher go back as separate stacks of their own
        // item.
        if (suppliedHead.equals("rocket_launcher") && rocketLauncherAmmo > 0) { ItemStack rockets = new ItemStack(TorchCannon.LARGE_LAUNCHER_ROCKET.get(), rocketLauncherAmmo); if (!player.getInventory().add(rockets)) player.drop(rockets, false); rocketLauncherAmmo = 0; }
        if (suppliedHead.equals("rocket_launcher") && rocketLauncherSmallAmmo > 0) { ItemStack rockets = new ItemStack(TorchCannon.SMALL_LAUNCHER_ROCKET.get(), rocketLauncherSmallAmmo); if (!player.getInventory().add(rockets)) player.drop(rockets, false); rocketLauncherSmallAmmo = 0; }
        if (suppliedHead.equals("small_rocket_launcher") && smallRocketLauncherAmmo > 0) { ItemStack rockets = new ItemStack(TorchCannon.SMALL_LAUNCHER_ROCKET.get(), smallRocketLauncherAmmo); if (!player.getInventory().add(rockets)) player.drop(rockets, false); smallRocketLauncherAmmo = 0; }
        if ("harpoon".equals(suppliedHead)) clearHarpoonDeployment();
        suppliedHead = "none";
        searchlightOn = false;
        if (level instanceof ServerLevel server) clearSearchlight(server);
        activeHarpoon = null;
        if (level != null) for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            BlockPos p = worldPosition.offset(x, 0, z); level.invalidateCapabilities(p); level.updateNeighborsAt(p, level.getBlockState(p).getBlock());
        }
        suppliesChanged();
    }

    /**
     * A 2-block flare base is centred half a block along +X and +Z. For a 2x2 controller facing
     * north, right is east (+1 X) and back is south (+1 Z), which puts the centre at (+0.5, 0,
     * +0.5).
     */
    public Vec3 getBaseCenter() {
        Vec3 centre = Vec3.atCenterOf(worldPosition);
        if (getBlockState().is(TorchCannon.SIGNAL_FLARE_CANNON.get())) {
            int size = getBlockState().getValue(SignalFlareCannonBaseBlock.FORMATION_SIZE);
            double offset = size == 2 ? 0.5 : 0.0;
            return centre.add(offset, 0.0, offset);
        }
        // A 2x2 base is centred between the controller block and its right and back neighbours.
        if (getBlockState().getBlock() instanceof MultiCannonControlBaseBlock multi && multi.size() == 2) {
            Direction facing = getBlockState().getValue(HorizontalDirectionalBlock.FACING);
            Direction right = facing.getClockWise();
            Direction back = facing.getOpposite();
            return centre.add((right.getStepX() + back.getStepX()) * 0.5, 0.0,
                    (right.getStepZ() + back.getStepZ()) * 0.5);
        }
        return centre;
    }

    public float getRenderYawDegrees() {
        Direction facing = getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        // The same base angles as getAimDirection, so the rendered head turns with the aim.
        float base = switch (facing) { case NORTH -> 0.0F; case EAST -> -90.0F; case SOUTH -> 180.0F; case WEST -> 90.0F; default -> 0.0F; };
        return base + yaw;
    }
    public void changeYaw(int amount) { setYaw(yaw + amount); }
    public void changePitch(int amount) { setPitch(pitch + amount); }
    public int getCraneSegments() { return craneSegments; }
    public boolean hasGatlingAmmo() { return gatlingAmmo > 0; }
    public boolean hasPhysicalCraneEnd() { return physicalCraneEndCreated; }

    /**
     * Only a grenade head toggles between explosive and smoke racks.
     */
    public void cycleGrenadeAmmo() {
        if (!syncSupplyToInstalledHead().equals("grenade")) return;
        smokeGrenadesSelected = !smokeGrenadesSelected;
        suppliesChanged();
    }

    public boolean isGatlingSpinning() { return level != null && lastGatlingShot != Long.MIN_VALUE && level.getGameTime() - lastGatlingShot <= 4L; }
    public boolean isLargeBreechOpen() { return largeBreechOpen; }
    @Nullable public UUID getLargeFiringCordPlayer() { return largeFiringCordPlayer; }

    /**
     * A point 1.95 blocks behind the base along the aim, 0.48 to its horizontal right and 1.05 up,
     * where the cord attaches.
     */
    public Vec3 getLargeFiringPinPosition() {
        Vec3 direction = getAimDirection();
        Vec3 right = new Vec3(-direction.z, 0.0, direction.x).normalize();
        return getBaseCenter().subtract(direction.scale(1.95)).add(right.scale(0.48)).add(0.0, 1.05, 0.0);
    }

    /**
     * Rises linearly to 0.72 over 3 ticks and falls back to zero at 16: at age 9.5 it is (1 -
     * 6.5/13) * 0.72 = 0.36.
     */
    public float getLargeRecoil(float partialTick) {
        if (level == null) return 0.0F;
        float age = (level.getGameTime() - lastLargeCannonFire) + partialTick;
        if (age < 0.0F || age > 16.0F) return 0.0F;
        return age < 3.0F ? (age / 3.0F) * 0.72F : (1.0F - (age - 3.0F) / 13.0F) * 0.72F;
    }

    /**
     * The head can come off only with the breech closed and empty and no spent case waiting.
     */
    public boolean canRemoveLargeCannon() {
        return suppliedHead.equals("large_cannon") && !largeBreechOpen && !largeShellInserted
                && !largePropellantLoaded && !largeSpentCaseWaiting;
    }

    public boolean canRemoveMortar() { return suppliedHead.equals("mortar") && !mortarLoaded && !largeFiringCordAttached; }

    /**
     * The wrench toggles firing mode. A round either fires at once (drop-fire) or is stored
     * (pull-cord), and is refused while one is already in the tube. The firing cord attaches to a
     * loaded pull-cord mortar and pulls when already attached. Returns true only when a round was
     * taken or the cord pull reports true.
     */
    public boolean useMortarItem(ItemStack stack, Player player) {
        if (!suppliedHead.equals("mortar") || !(level instanceof ServerLevel server)) return false;
        if (stack.is(TorchCannon.CANNON_WRENCH.get())) {
            mortarPullCordMode = !mortarPullCordMode;
            message(player, "Mortar set to " + (mortarPullCordMode ? "PULL-CORD" : "DROP-FIRE") + " mode.");
            suppliesChanged();
            return false;
        }
        if (stack.is(TorchCannon.MORTAR_ROUND.get())) {
            if (mortarLoaded) { message(player, "A mortar bomb is already in the tube."); return false; }
            if (!mortarPullCordMode) fireMortar(server, player);
            else { mortarLoaded = true; suppliesChanged(); message(player, "Mortar bomb loaded. Attach the firing cord."); }
            return true;
        }
        if (stack.is(TorchCannon.FIRING_CORD.get())) {
            // The cord needs pull-cord mode and a loaded bomb; otherwise the player just gets the
            // status line.
            if (!mortarPullCordMode || !mortarLoaded) { message(player, supplyStatus()); return false; }
            if (largeFiringCordAttached) return pullLargeFiringCord(player);
            largeFiringCordAttached = true;
            largeFiringCordPlayer = player.getUUID();
            FiringCordItem.attach(stack, worldPosition);
            message(player, "Firing cord attached to the loaded mortar.");
            suppliesChanged();
            return false;
        }
        return false;
    }

    /**
     * Leaves 1.35 blocks above and 1.45 along the aim at speed 2.2. It clears the load and cord,
     * and records the fire time so getLargeRecoil animates the mortar too.
     */
    private void fireMortar(ServerLevel server, Player player) {
        Vec3 direction = getAimDirection();
        Vec3 muzzle = getBaseCenter().add(0.0, 1.35, 0.0).add(direction.scale(1.45));
        LargeCannonShellProjectile bomb = new LargeCannonShellProjectile(server, muzzle.x, muzzle.y, muzzle.z);
        bomb.setMortarBomb(true);
        bomb.setOwner(player);
        bomb.setDeltaMovement(direction.scale(2.2));
        server.addFreshEntity(bomb);
        mortarLoaded = false;
        largeFiringCordAttached = false;
        largeFiringCordPlayer = null;
        lastLargeCannonFire = server.getGameTime();
        suppliesChanged();
        server.playSound(null, worldPosition, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 2.8F, 0.62F);
        server.sendParticles(ParticleTypes.LARGE_SMOKE, muzzle.x, muzzle.y, muzzle.z, 28, 0.35, 0.35, 0.35, 0.07);
    }

    /**
     * Runs the loading sequence one item per step; the wrench opens or closes the breech. Closing
     * is refused with an unrammed shell or with a rammed shell and no propellant. Opening ejects
     * any waiting spent case. Returns true only when a shell or propellant was taken, or a cord
     * pull reports true.
     */
    public boolean useLargeCannonItem(ItemStack stack, Player player) {
        if (!suppliedHead.equals("large_cannon") || !(level instanceof ServerLevel server)) return false;
        if (stack.is(TorchCannon.CANNON_WRENCH.get())) {
            if (largeBreechOpen) {
                if (largeShellInserted && !largeShellRammed) { message(player, "Ram the shell home before closing the breech."); return false; }
                if (largeShellRammed && !largePropellantLoaded) { message(player, "Insert the propellant charge before closing the breech."); return false; }
                largeBreechOpen = false; message(player, "Large cannon breech locked closed.");
            } else {
                largeBreechOpen = true; if (largeSpentCaseWaiting) ejectSpentCase(server); message(player, "Large cannon breech opened.");
            }
            suppliesChanged();
            return false;
        }
        // A shell goes in only with the breech open and the chamber empty, and starts unrammed.
        if (stack.is(TorchCannon.LARGE_CANNON_SHELL.get()) || stack.is(TorchCannon.LARGE_CANNON_SMOKE_SHELL.get())) {
            if (!largeBreechOpen) { message(player, "Open the breech with the Cannon Wrench first."); return false; }
            if (largeShellInserted) { message(player, "A shell is already in the chamber."); return false; }
            largeShellInserted = true;
            largeSmokeShellInserted = stack.is(TorchCannon.LARGE_CANNON_SMOKE_SHELL.get());
            largeShellRammed = false; suppliesChanged();
            message(player, (largeSmokeShellInserted ? "Smoke-marker shell" : "Explosive shell") + " inserted. Ram it home.");
            return true;
        }
        if (stack.is(TorchCannon.CANNON_RAMMER.get())) {
            if (largeBreechOpen && largeShellInserted && !largeShellRammed) {
                largeShellRammed = true; suppliesChanged(); message(player, "Shell rammed home. Insert propellant.");
            } else message(player, supplyStatus());
            return false;
        }
        if (stack.is(TorchCannon.LARGE_CANNON_PROPELLANT.get()) || stack.is(TorchCannon.LARGE_CANNON_PROPELLANT_1.get()) || stack.is(TorchCannon.LARGE_CANNON_PROPELLANT_2.get()) || stack.is(TorchCannon.LARGE_CANNON_PROPELLANT_3.get())) {
            if (largeBreechOpen && largeShellRammed && !largePropellantLoaded) {
                // Charge 1, 2 or 3 comes from the numbered items and the plain propellant counts
                // as 4, which sets muzzle speed at firing.
                largePropellantSize = stack.is(TorchCannon.LARGE_CANNON_PROPELLANT_1.get()) ? 1 : stack.is(TorchCannon.LARGE_CANNON_PROPELLANT_2.get()) ? 2 : stack.is(TorchCannon.LARGE_CANNON_PROPELLANT_3.get()) ? 3 : 4; largePropellantLoaded = true; suppliesChanged();
                message(player, "Propellant charge " + largePropellantSize + " inserted. Close the breech.");
                return true;
            }
            message(player, supplyStatus());
            return false;
        }
        if (stack.is(TorchCannon.FIRING_CORD.get())) {
            if (largeFiringCordAttached) return pullLargeFiringCord(player);
            // The cord can be attached only to a closed breech holding a rammed shell and
            // propellant.
            if (largeBreechOpen || !largeShellRammed || !largePropellantLoaded) { message(player, supplyStatus()); return false; }
            largeFiringCordAttached = true;
            largeFiringCordPlayer = player.getUUID();
            suppliesChanged();
            FiringCordItem.attach(stack, worldPosition);
            message(player, "Firing cord attached. Hold it and right-click anywhere to fire.");
            return false;
        }
        return false;
    }

    /**
     * For the mortar it fires only when loaded with a cord attached. The large cannon needs a
     * closed breech, rammed shell, propellant and cord, and otherwise reports its status. Both
     * heads return true even when nothing fired, other heads false, and a client-side call returns
     * true without acting.
     */
    public boolean pullLargeFiringCord(Player player) {
        if (suppliedHead.equals("mortar")) {
            if (level instanceof ServerLevel server) {
                if (mortarLoaded && largeFiringCordAttached) fireMortar(server, player);
                else message(player, supplyStatus());
            }
            return true;
        }
        if (!suppliedHead.equals("large_cannon")) return false;
        if (!(level instanceof ServerLevel server)) return true;
        if (largeBreechOpen || !largeShellRammed || !largePropellantLoaded || !largeFiringCordAttached) {
            message(player, supplyStatus());
            return true;
        }
        Vec3 direction = getAimDirection();
        // The shell leaves 3.25 blocks along the aim and 1.15 up, at the speed its charge gives.
        Vec3 muzzle = getBaseCenter().add(0.0, 1.15, 0.0).add(direction.scale(3.25));
        LargeCannonShellProjectile shell = new LargeCannonShellProjectile(server, muzzle.x, muzzle.y, muzzle.z);
        shell.setSmokeMarker(largeSmokeShellInserted);
        double muzzleSpeed = LargeCannonShellProjectile.speedForCharge(largePropellantSize);
        shell.setOwner(player);
        shell.setDeltaMovement(direction.scale(muzzleSpeed));
        server.addFreshEntity(shell);
        // After the shot the breech stands open and the spent case is marked waiting; the
        // ejectSpentCase call right after throws it out and clears the flag.
        largeShellInserted=false; largeSmokeShellInserted=false; largeShellRammed=false; largePropellantLoaded=false; largeFiringCordAttached=false; largeFiringCordPlayer=null; largeBreechOpen=true; largeSpentCaseWaiting=true; lastLargeCannonFire=server.getGameTime();
        ejectSpentCase(server);
        suppliesChanged();
        server.playSound(null, worldPosition, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 3.5F, 0.48F);
        server.sendParticles(ParticleTypes.EXPLOSION_EMITTER, muzzle.x, muzzle.y, muzzle.z, 1, 0.0, 0.0, 0.0, 0.0);
        server.sendParticles(ParticleTypes.LARGE_SMOKE, muzzle.x, muzzle.y, muzzle.z, 35, 0.45, 0.45, 0.45, 0.08);
        return true;
    }

    /**
     * Throws a spent-case item 1.75 blocks behind the base and 1 up, moving backwards and slightly
     * upward.
     */
    private void ejectSpentCase(ServerLevel server) {
        Vec3 rear = getBaseCenter().subtract(getAimDirection().scale(1.75)).add(0.0, 1.0, 0.0);
        ItemEntity caseEntity = new ItemEntity(server, rear.x, rear.y, rear.z, new ItemStack(TorchCannon.LARGE_CANNON_SPENT_CASE.get()));
        Vec3 toss = getAimDirection().scale(-0.35).add(0.0, 0.22, 0.0);
        caseEntity.setDeltaMovement(toss);
        server.addFreshEntity(caseEntity);
        server.playSound(null, worldPosition, SoundEvents.IRON_TRAPDOOR_OPEN, SoundSource.BLOCKS, 0.8F, 1.35F);
        largeSpentCaseWaiting=false;
    }

    private static void message(Player player, String text) { player.displayClientMessage(Component.literal(text), true); }
    public int getCraneExtension() { return craneExtension; }
    /**
     * Extension as a 0..1 fraction for rendering: a medium crane at extension 28 gives 27/54 =
     * 0.5. Cranes that are not integrated give 0.
     */
    public float getIntegratedCraneExtension() {
        if (isIntegratedMediumCrane()) return Math.max(0.0F, Math.min(1.0F, (craneExtension - 1) / 54.0F));
        return isIntegratedSmallCrane() ? Math.max(0.0F, Math.min(1.0F, (craneExtension - 1) / 59.0F)) : 0.0F;
    }
    public String getCraneAttachment() { return craneAttachment == null || craneAttachment.isEmpty() ? "hook" : craneAttachment; }
    public int getCraneEndPosition() { return craneEndPosition; }

    /**
     * A hose reel takes any non-zero amount as its own control. Hook and winch ends only store the
     * winch direction, so 0 stops it and tickCraneWinch does the moving. A claw moves one step per
     * non-zero call.
     */
    public void adjustCraneEnd(int amount) {
        if (!isCraneHead(syncSupplyToInstalledHead())) return;
        if (getHoseModule() != null) { if (amount != 0) hoseModule.control(amount); return; }
        if (!getCraneAttachment().equals("claw")) {
            craneWinchDirection = Integer.signum(amount);
            setChanged();
            return;
        }
        if (amount == 0) return;
        int maximum = getCraneAttachment().equals("claw") ? 6 : 120;
        // The claw steps by one whatever the amount: at 6 another opening call leaves it at 6,
        // with no sound and no update.
        int next = Math.max(0, Math.min(maximum, craneEndPosition + Integer.signum(amount)));
        if (next != craneEndPosition) {
            craneEndPosition = next;
            suppliesChanged();
            if (level != null && !level.isClientSide) level.playSound(null, worldPosition, getCraneAttachment().equals("claw") ? SoundEvents.IRON_TRAPDOOR_OPEN : SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 0.28F, amount > 0 ? 0.85F : 1.15F);
        }
    }

    /**
     * Moves the rope one step a tick within 0..120 and clears the direction when a limit stops it.
     * It winds an attached physical rope the same way, resends the block every other tick and
     * plays the chain sound every 6 ticks.
     */
    private void tickCraneWinch(ServerLevel server) {
        if (craneWinchDirection == 0 || !isCraneHead(syncSupplyToInstalledHead()) || getCraneAttachment().equals("claw") || getHoseModule() != null) return;
        int next = Math.max(0, Math.min(120, craneEndPosition + craneWinchDirection));
        if (next == craneEndPosition) {
            craneWinchDirection = 0;
            return;
        }
        craneEndPosition = next;
        if (craneRopeHolder != null && craneRopeHolder.isAttached()) PhysicalCraneEndBlockEntity.windHarpoonRope(server, craneRopeHolder, craneWinchDirection);
        setChanged();
        if ((server.getGameTime() & 1L) == 0L) server.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        if (server.getGameTime() % 6L == 0L) server.playSound(null, worldPosition, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 0.25F, craneWinchDirection > 0 ? 0.85F : 1.15F);
    }

    /**
     * The first segment's extension is a 0..1 fraction. Whole units beyond that add or remove rope
     * points, and at least two points always remain. An extension of 0.8 plus a delta of 0.5 gives
     * 1.3, which adds one point and leaves 0.3.
     */
    private void resizePhysicalRope(double delta) {
        if (craneRopeHolder == null) return;
        ServerRopeStrand strand = craneRopeHolder.getOwnedStrand();
        if (strand == null) return;
        double extension = strand.getExtension() + delta;
        while (extension < 0.0 && strand.getPoints().size() > 2) { strand.removeFirstPoint(); extension += 1.0; }
        while (extension > 1.0) { strand.addPoint(JOMLConversion.toJOML(craneRopeHolder.getAttachmentPoint())); extension -= 1.0; }
        // With only two points the first segment is held at full length, so a short rope never
        // shrinks below one segment.
        if (strand.getPoints().size() <= 2) extension = Math.max(1.0, extension);
        strand.updateFirstSegmentExtension(Math.max(0.0, Math.min(1.0, extension)));
        strand.wakeUp();
    }

    /**
     * Each tick the cannon's end of an attached rope follows the boom tip, moved only when the tip
     * shifts by more than 0.0001 blocks or the cannon's body changes. The cache resets whenever no
     * strand is attached.
     */
    private void updatePhysicalRopeAnchor(ServerLevel server) {
        if (craneRopeHolder == null || !craneRopeHolder.isAttached()) {
            lastPhysicalRopeAnchor = null;
            lastPhysicalRopeBody = null;
            return;
        }
        ServerRopeStrand strand = craneRopeHolder.getAttachedStrand();
        if (strand == null) {
            lastPhysicalRopeAnchor = null;
            lastPhysicalRopeBody = null;
            return;
        }
        Vec3 localTip = getAttachmentPoint(worldPosition, getBlockState());
        ServerSubLevel ropeBody = sublevelBodyAt(server, worldPosition);
        if (lastPhysicalRopeAnchor == null || lastPhysicalRopeAnchor.distanceToSqr(localTip) > 1.0e-8
                || lastPhysicalRopeBody != ropeBody) {
            RopeHandle.AttachmentPoint craneSide = craneRopeHolder.ownsRope()
                    ? RopeHandle.AttachmentPoint.START : RopeHandle.AttachmentPoint.END;
            strand.setAttachment(craneSide, JOMLConversion.toJOML(localTip), ropeBody);
            lastPhysicalRopeAnchor = localTip;
            lastPhysicalRopeBody = ropeBody;
        }
        strand.wakeUp();
    }

    /**
     * Swaps the attachment on a segmented crane. It refuses integrated cranes, a reel that still
     * holds hose or fluid, and a reel while a rope is attached. It hands back the old attachment,
     * tears down the old physical end and resets state. A hose module is built for reels, nearby
     * capabilities are refreshed, and a winch starts with 8 rope paid out. Returns false when the
     * item is no attachment or matches the current one.
     */
    public boolean fitCraneAttachment(ItemStack stack, Player player) {
        if (!isCraneHead(syncSupplyToInstalledHead())) return false;
        if (isIntegratedCrane()) { player.displayClientMessage(Component.literal("The small crane already has its winch and rope pulley built in."), true); return false; }
        boolean delivery = stack.is(ModItems.DELIVERY_REEL.get());
        boolean suction = stack.is(ModItems.SUCTION_REEL.get());
        if (getHoseModule() != null && !hoseModule.canRemove()) {
            player.displayClientMessage(Component.literal("Return the hose and empty the reel before changing its attachment."), true);
            return false;
        }
        if ((delivery || suction) && craneRopeHolder != null && craneRopeHolder.isAttached()) {
            player.displayClientMessage(Component.literal("Retract and disconnect the existing crane rope first."), true);
            return false;
        }
        String next = delivery ? "delivery_reel" : suction ? "suction_reel" : stack.is(TorchCannon.CRANE_WINCH_ATTACHMENT.get()) ? "winch" : stack.is(TorchCannon.CRANE_HOOK_ATTACHMENT.get()) ? "hook" : stack.is(TorchCannon.CRANE_CLAW_ATTACHMENT.get()) ? "claw" : null;
        if (next == null || next.equals(getCraneAttachment())) return false;
        ItemStack old = craneAttachmentItem(getCraneAttachment());
        if (!old.isEmpty() && !player.getInventory().add(old)) player.drop(old, false);
        // Teardown runs before craneAttachment changes, while the old joint and bodies are still
        // referenced.
        if (level instanceof ServerLevel server) removePhysicalCraneEnd(server);
        craneAttachment = next; physicalCraneEndCreated = false; pendingCraneConnector = null; pendingCraneBody = null; craneHookConnector = null; craneHookBody = null; craneHookJoint = null; craneHookJointAnchor = null; lastPhysicalRopeAnchor = null; lastPhysicalRopeBody = null;
        hoseModule = !delivery && !suction ? null : new CraneHoseModule(this, suction);
        if (level != null) for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            BlockPos p = worldPosition.offset(x, 0, z); level.invalidateCapabilities(p); level.updateNeighborsAt(p, level.getBlockState(p).getBlock());
        }
        craneEndPosition = next.equals("winch") ? 8 : 0;
        suppliesChanged();
        return true;
    }

    /**
     * Destroys the attached rope, removes a live joint, then removes the pending and hook bodies.
     * The second removal is skipped when both fields point to the same body. Every physical-end
     * field is then reset so the next tick starts again.
     */
    private void removePhysicalCraneEnd(ServerLevel server) {
        safelyDestroyHarpoonRope();
        if (craneHookJoint != null && craneHookJoint.isValid()) craneHookJoint.remove();
        ServerSubLevel pendingBody = pendingCraneBody;
        ServerSubLevel hookBody = craneHookBody;
        if (pendingBody != null) removeFailedCraneEndpoint(server, pendingBody, null);
        if (hookBody != null && hookBody != pendingBody) removeFailedCraneEndpoint(server, hookBody, null);
        physicalCraneEndCreated = false; pendingCraneConnector = null; pendingCraneBody = null;
        craneHookConnector = null; craneHookBody = null; craneHookJoint = null; craneHookJointAnchor = null;
        lastPhysicalRopeAnchor = null; lastPhysicalRopeBody = null;
    }

    private static ItemStack craneAttachmentItem(String id) {
        return switch (id) {
            case "delivery_reel" -> new ItemStack(ModItems.DELIVERY_REEL.get());
            case "suction_reel" -> new ItemStack(ModItems.SUCTION_REEL.get());
            case "winch" -> new ItemStack(TorchCannon.CRANE_WINCH_ATTACHMENT.get());
            case "claw" -> new ItemStack(TorchCannon.CRANE_CLAW_ATTACHMENT.get());
            case "hook" -> new ItemStack(TorchCannon.CRANE_HOOK_ATTACHMENT.get());
            default -> ItemStack.EMPTY;
        };
    }
    /**
     * Two segments per base block of width: a size-2 controller takes 4 segments and a single base
     * takes 2.
     */
    public int getCraneCapacity() { return getBlockState().getBlock() instanceof MultiCannonControlBaseBlock multi ? multi.size() * 2 : 2; }

    public void changeCraneExtension(int amount) {
        if (!isCraneHead(syncSupplyToInstalledHead()) || craneSegments < 1) return;
        // Extension runs 1 to segments * 5 and moves one step per call, so 2 segments allow up to
        // 10. A step is kept only if the sweep at the new length is clear.
        int next = Math.max(1, Math.min(craneSegments * 5, craneExtension + Integer.signum(amount)));
        if (next != craneExtension && craneMotionClear(yaw, pitch, next)) {
            craneExtension = next; suppliesChanged();
            if (level != null && !level.isClientSide) level.playSound(null, worldPosition, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 0.35F, amount > 0 ? 1.15F : 0.85F);
        }
    }
    /**
     * Both "crane" and "crane_small" count as the small integrated crane.
     */
    private boolean isIntegratedSmallCrane() { return "crane".equals(suppliedHead) || "crane_small".equals(suppliedHead); }
    private boolean isIntegratedMediumCrane() { return "crane_medium".equals(suppliedHead); }
    private boolean isIntegratedCrane() { return isIntegratedSmallCrane() || isIntegratedMediumCrane(); }

    /**
     * Called every server tick. It restores an integrated crane's winch, fixed stage count, an
     * extension within range and a paid-out rope, resending only when something changed.
     */
    private void ensureIntegratedCrane(ServerLevel server) {
        if (!isIntegratedCrane()) return;
        boolean changed = false;
        if (!"winch".equals(craneAttachment)) { removePhysicalCraneEnd(server); craneAttachment = "winch"; physicalCraneEndCreated = false; changed = true; }
        // Built-in cranes always keep their fixed stage count, a valid extension and a paid-out winch rope.
        int stages = isIntegratedMediumCrane() ? 11 : 12;
        int maxExtension = stages * 5;
        if (craneSegments != stages) { craneSegments = stages; changed = true; }
        if (craneExtension < 1 || craneExtension > maxExtension) { craneExtension = Math.max(1, Math.min(maxExtension, craneExtension)); changed = true; }
        if (craneEndPosition <= 0) { craneEndPosition = 8; changed = true; }
        if (changed) suppliesChanged();
    }

    /**
     * Wraps into -180..179: 190 becomes -170 and -181 becomes 179. A crane head turns only when
     * the boom sweep at the new angle is clear.
     */
    public void setYaw(int value) { int next = ((value + 180) % 360 + 360) % 360 - 180; if (next != yaw && (!isCraneHead(syncSupplyToInstalledHead()) || craneMotionClear(next, pitch, craneExtension))) { yaw = next; aimChanged(); } }
    /**
     * Clamped to -25..70 before the same crane sweep check.
     */
    public void setPitch(int value) { int next = Math.max(-25,Math.min(70,value)); if (next != pitch && (!isCraneHead(syncSupplyToInstalledHead()) || craneMotionClear(yaw,next,craneExtension))) { pitch = next; aimChanged(); } }

    /** Sweeps the boom from its base to its tip; vegetation is broken, entities pushed aside, solid blocks block the move. */
    private boolean craneMotionClear(int candidateYaw, int candidatePitch, int candidateExtension) {
        // Clients never block movement; the server decides.
        if (!(level instanceof ServerLevel server)) return true;
        Vec3 direction = getAimDirection(candidateYaw, candidatePitch);
        Direction mount = getBlockState().getValue(SignalFlareCannonBaseBlock.MOUNT_FACE);
        // The sweep starts 0.78 blocks along the mount normal and 0.45 along the aim, and runs
        // past the boom tip by 0.35.
        Vec3 start = getBaseCenter().add(mount.getStepX() * 0.78, mount.getStepY() * 0.78, mount.getStepZ() * 0.78)
                .add(direction.scale(0.45));
        double length = getCraneBoomTipDistance(candidateExtension) + 0.35;
        Set<BlockPos> vegetation = new HashSet<>(); AABB swept = null;
        double diameter = craneCollisionDiameter(syncSupplyToInstalledHead());
        // Cubes the size of the boom's collision diameter are tested every 0.16 blocks along the
        // boom, so no block between samples is skipped.
        for (double distance = 0.0; distance <= length; distance += 0.16) {
            Vec3 point = start.add(direction.scale(distance));
            AABB slice = AABB.ofSize(point, diameter, diameter, diameter);
            swept = swept == null ? slice : swept.minmax(slice);
            for (BlockPos check : BlockPos.betweenClosed(Mth.floor(slice.minX), Mth.floor(slice.minY), Mth.floor(slice.minZ),
                    Mth.floor(slice.maxX), Mth.floor(slice.maxY), Mth.floor(slice.maxZ))) {
                if (isOwnCraneStructure(check)) continue; // never clip the crane's own base
                BlockState state = server.getBlockState(check);
                VoxelShape localShape = state.getCollisionShape(server, check);
                if (state.isAir() || localShape.isEmpty()) continue;
                VoxelShape worldShape = localShape.move(check.getX(), check.getY(), check.getZ());
                // Only a real overlap between the cube and the block's collision shape counts, so
                // slabs and other partial blocks beside the boom do not stop it.
                if (!Shapes.joinIsNotEmpty(Shapes.create(slice), worldShape, BooleanOp.AND)) continue;
                // Vegetation in the path is only gathered here; it is broken only when the whole
                // sweep is clear.
                if (isCraneBreakable(state)) { vegetation.add(check.immutable()); continue; }
                if (server.getGameTime() - lastCraneCollisionSoundTick >= 15L) {
                    lastCraneCollisionSoundTick = server.getGameTime();
                    server.playSound(null, worldPosition, SoundEvents.CHAIN_HIT, SoundSource.BLOCKS, 0.11F, 0.80F);
                }
                // Any solid contact rejects the move at once, leaving the gathered vegetation
                // unbroken.
                return false;
            }
        }
        vegetation.forEach(pos -> server.destroyBlock(pos, true));
        if (swept != null) {
            Vec3 horizontal = new Vec3(direction.x, 0.0, direction.z);
            horizontal = horizontal.lengthSqr() < 1.0e-4 ? new Vec3(0.35, 0.0, 0.0) : horizontal.normalize();
            // Living entities whose inflated box holds the nearest boom point are nudged 0.08
            // horizontally away from it.
            for (LivingEntity entity : server.getEntitiesOfClass(LivingEntity.class, swept.inflate(0.18))) {
                Vec3 centre = entity.getBoundingBox().getCenter();
                double along = Mth.clamp(centre.subtract(start).dot(direction), 0.0, length);
                Vec3 nearest = start.add(direction.scale(along));
                if (!entity.getBoundingBox().inflate(0.36).contains(nearest)) continue;
                Vec3 away = new Vec3(centre.x - nearest.x, 0.0, centre.z - nearest.z);
                // An entity centred on the boom is pushed sideways, perpendicular to the boom's
                // horizontal direction.
                if (away.lengthSqr() < 1.0e-6) away = new Vec3(-horizontal.z, 0.0, horizontal.x);
                entity.move(MoverType.SELF, away.normalize().scale(0.08));
            }
        }
        return true;
    }

    private static double craneCollisionDiameter(String head) {
        // Collision diameter by the head string's ending: large 0.50, medium 0.40, anything else
        // 0.30.
        return head.endsWith("large") ? 0.50 : head.endsWith("medium") ? 0.40 : 0.30;
    }

    /** True for positions inside the cannon base's own footprint, which the boom sweep ignores. */
    private boolean isOwnCraneStructure(BlockPos pos) {
        int size = 1;
        BlockState baseState = getBlockState();
        if (baseState.getBlock() instanceof MultiCannonControlBaseBlock multi) size = multi.size();
        else if (baseState.is(TorchCannon.SIGNAL_FLARE_CANNON.get()) && baseState.hasProperty(SignalFlareCannonBaseBlock.FORMATION_SIZE)) size = Math.max(1, baseState.getValue(SignalFlareCannonBaseBlock.FORMATION_SIZE));
        Vec3 centre = getBaseCenter();
        Vec3 candidate = Vec3.atCenterOf(pos);
        // Footprint half-width is half the base size plus 0.18: 0.68 for a single base and 1.18
        // for size 2. Along the mount normal the footprint reaches 1.65 blocks either way.
        double half = size * 0.5 + 0.18;
        Direction mount = baseState.getValue(SignalFlareCannonBaseBlock.MOUNT_FACE);
        double alongMount = (candidate.x - centre.x) * mount.getStepX()
                + (candidate.y - centre.y) * mount.getStepY()
                + (candidate.z - centre.z) * mount.getStepZ();
        Vec3 normalPart = new Vec3(mount.getStepX(), mount.getStepY(), mount.getStepZ()).scale(alongMount);
        Vec3 across = candidate.subtract(centre).subtract(normalPart);
        return Math.abs(alongMount) <= 1.65 && Math.abs(across.x) <= half
                && Math.abs(across.y) <= half && Math.abs(across.z) <= half;
    }

    /**
     * Only these plant-like blocks are broken by the boom; everything else blocks it.
     */
    private static boolean isCraneBreakable(BlockState state) {
        Block block = state.getBlock();
        return block instanceof LeavesBlock || block instanceof BushBlock || state.is(BlockTags.LEAVES)
                || state.is(BlockTags.FLOWERS) || state.is(BlockTags.SAPLINGS) || state.is(Blocks.SHORT_GRASS)
                || state.is(Blocks.TALL_GRASS) || state.is(Blocks.FERN) || state.is(Blocks.LARGE_FERN)
                || state.is(Blocks.VINE) || state.is(Blocks.GLOW_LICHEN) || state.is(Blocks.DEAD_BUSH);
    }

    /**
     * Marks the searchlight for a re-trace, resends the block so clients see the new aim, and
     * plays the traverse sound at most every 6 ticks.
     */
    private void aimChanged() {
        setChanged();
        searchlightDirty = true;
        if (level == null) return;
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        if (!level.isClientSide && (lastMovementSoundTick == Long.MIN_VALUE || level.getGameTime() - lastMovementSoundTick >= 6L)) {
            lastMovementSoundTick = level.getGameTime();
            level.playSound(null, worldPosition, SoundEvents.IRON_TRAPDOOR_OPEN, SoundSource.BLOCKS, 0.28F, 1.45F);
        }
    }

    public Vec3 getAimDirection() { return getAimDirection(yaw, pitch); }

    /**
     * Starts from the model's forward for the mount, turns it about the mount normal by the facing
     * angle plus yaw, then tilts it by pitch about the resulting right axis. Mounted up and facing
     * north with zero yaw and pitch it aims (0,0,-1); positive pitch raises the aim and facing
     * west gives (-1,0,0).
     */
    private Vec3 getAimDirection(int aimYaw, int aimPitch) {
        Direction mount = getBlockState().getValue(SignalFlareCannonBaseBlock.MOUNT_FACE);
        Vec3 axis = new Vec3(mount.getStepX(), mount.getStepY(), mount.getStepZ());
        Vec3 authoredForward = mount.getAxis() == Direction.Axis.Y
                ? (mount == Direction.UP ? new Vec3(0, 0, -1) : new Vec3(0, 0, 1))
                : new Vec3(0, 1, 0);
        Direction facing = getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        float base = switch (facing) { case NORTH -> 0F; case EAST -> -90F; case SOUTH -> 180F; case WEST -> 90F; default -> 0F; };
        Vec3 traversed = rotateAround(authoredForward, axis, Math.toRadians(base + aimYaw));
        Vec3 right = traversed.cross(axis).normalize();
        return rotateAround(traversed, right, Math.toRadians(aimPitch)).normalize();
    }

    /**
     * Rodrigues' rotation of the vector about a normalised axis; a positive angle turns it
     * counter-clockwise when seen from the axis tip.
     */
    private static Vec3 rotateAround(Vec3 vector, Vec3 axis, double radians) {
        Vec3 n = axis.normalize(); double cos = Math.cos(radians), sin = Math.sin(radians);
        return vector.scale(cos).add(n.cross(vector).scale(sin)).add(n.scale(n.dot(vector) * (1.0 - cos)));
    }

    /**
     * Dispatches one fire action on the installed head. The shared muzzle sits 0.40 along the
     * mount normal and 0.74 along the aim, and most heads move their own spawn point further out.
     * Cooldowns, ammunition checks and empty messages are each head's own; a large cannon only
     * tells the player to use its cord.
     */
    public void fireControlPressed(ServerPlayer player) {
        if (!(level instanceof ServerLevel server)) return;
        syncSupplyToInstalledHead();
        Vec3 direction = getAimDirection();
        Direction mount = getBlockState().getValue(SignalFlareCannonBaseBlock.MOUNT_FACE);
        Vec3 barrelPivot = getBaseCenter().add(mount.getStepX() * 0.40, mount.getStepY() * 0.40, mount.getStepZ() * 0.40);
        Vec3 muzzle = barrelPivot.add(direction.scale(0.74));
        String head = syncSupplyToInstalledHead();
        if (head.equals("large_cannon")) { empty(player, "This cannon fires only by pulling its attached firing cord."); return; }
        if (head.equals("torch")) { fireTorch(server, player, muzzle, direction); return; }
        if (head.equals("harpoon")) { fireHarpoon(server, player, muzzle, direction); return; }
        if (head.equals("grenade")) {
            // The fire time is recorded before the rack check, so the barrels still show their
            // recoil when the selected racks are empty.
            lastGrenadeShot = server.getGameTime();
            suppliesChanged();
            if (smokeGrenadesSelected) { if (smokeGrenadeRacks <= 0) { empty(player, "No smoke-canister racks loaded."); return; } smokeGrenadeRacks--; suppliesChanged(); fireSmokeGrenades(server, player, muzzle, direction, smokeGrenadeColor); }
            else { if (!takeGrenadeRack(player)) return; fireGrenades(server, player, muzzle, direction); }
            return;
        }
        if (head.equals("autocannon")) {
            // At least 8 ticks between autocannon shots; calls inside that window are silently
            // ignored.
            if (lastAutocannonShot != Long.MIN_VALUE && server.getGameTime() - lastAutocannonShot < 8L) return;
            int selectedRounds = autocannonAirburstSelected ? autocannonAirburstAmmo : autocannonAmmo;
            if (selectedRounds <= 0) { empty(player, "Selected autocannon ammunition is empty."); return; }
            if (autocannonAirburstSelected) autocannonAirburstAmmo--; else autocannonAmmo--;
            lastAutocannonShot = server.getGameTime();
            boolean fireLeft = autocannonNextLeft;
            autocannonNextLeft = !autocannonNextLeft;
            if (fireLeft) lastAutocannonLeftShot = lastAutocannonShot; else lastAutocannonRightShot = lastAutocannonShot;
            Vec3 barrelRight = new Vec3(-direction.z, 0.0, direction.x);
            if (barrelRight.lengthSqr() < 0.001) barrelRight = new Vec3(1.0, 0.0, 0.0); else barrelRight = barrelRight.normalize();
            // Left and right barrels sit 0.19 blocks either side of the muzzle along the
            // horizontal right vector, which falls back to +X when the aim is vertical.
            Vec3 barrelMuzzle = muzzle.add(barrelRight.scale(fireLeft ? -0.19 : 0.19));
            fireAutocannon(server, player, barrelMuzzle, direction, autocannonAirburstSelected);
            suppliesChanged();
            return;
        }
        if (head.equals("rocket_launcher")) {
            // 12 ticks between medium launcher shots.
            if (lastRocketLauncherShot != Long.MIN_VALUE && server.getGameTime() - lastRocketLauncherShot < 12L) return;
            int selected = rocketLauncherSmallSelected ? rocketLauncherSmallAmmo : rocketLauncherAmmo;
            if (selected <= 0) { empty(player, "Selected rocket size is empty."); return; }
            boolean small = rocketLauncherSmallSelected;
            // Large rockets use rails 0 up to the large count minus 1, and small rockets fill the
            // rails after them three to a rail. With 2 large and 4 small loaded, a small shot uses
            // rail 2 + 3/3 = 3; with 3 large, a large shot uses rail 2.
            int rail; if (small) { rail = rocketLauncherAmmo + (rocketLauncherSmallAmmo - 1) / 3; rocketLauncherSmallAmmo--; } else { rail = rocketLauncherAmmo - 1; rocketLauncherAmmo--; } lastRocketLauncherShot = server.getGameTime();
            // The medium launcher fires from its own point, 1.0225 along the mount normal and 0.1
            // along the aim, not from the shared muzzle.
            Vec3 launcherMuzzle = getBaseCenter().add(mount.getStepX() * 1.0225, mount.getStepY() * 1.0225, mount.getStepZ() * 1.0225).add(direction.scale(0.1));
            if (small) fireSmallRocketLauncher(server, player, launcherMuzzle, direction, rail);
            else fireRocketLauncher(server, player, launcherMuzzle, direction, rail);
            suppliesChanged();
            return;
        }
        if (head.equals("small_rocket_launcher")) {
            // 10 ticks between small launcher shots; rails count down from the highest loaded one.
            if (lastSmallRocketLauncherShot != Long.MIN_VALUE && server.getGameTime() - lastSmallRocketLauncherShot < 10L) return;
            if (smallRocketLauncherAmmo <= 0) { empty(player, "No small rockets loaded."); return; }
            int rail = smallRocketLauncherAmmo - 1; smallRocketLauncherAmmo--; lastSmallRocketLauncherShot = server.getGameTime();
            fireSmallRocketLauncher(server, player, muzzle, direction, rail); suppliesChanged(); return;
        }
        if (isGatlingHead(head)) {
            if (gatlingAmmo <= 0) { empty(player, "Gatling ammunition container is empty."); return; }
            gatlingAmmo--; fireGatling(server, player, muzzle, direction); suppliesChanged(); return;
        }
        // Flame and water spend one tick of supply per call; with continuous wireless fire that is
        // one a tick.
        if (head.equals("flame")) { if (!takeFlameFuel(player)) return; fireFlamethrower(server, muzzle, direction); return; }
        if (head.equals("water")) { if (!takeWater(player)) return; fireWater(server, muzzle, direction); return; }
        if (head.equals("searchlight")) {
            // Switching on marks the beam dirty so serverTick traces it; switching off removes
            // every placed light at once.
            searchlightOn = !searchlightOn; searchlightDirty = searchlightOn; if (!searchlightOn) clearSearchlight(server);
            suppliesChanged(); server.playSound(null, worldPosition, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.8F, searchlightOn ? 1.25F : 0.8F);
            player.displayClientMessage(Component.literal(searchlightOn ? "Searchlight on" : "Searchlight off"), true);
            return;
        }
        if (head.equals("air_raid_siren")) {
            long now = server.getGameTime();
            // The siren alternates a higher and lower pitch on blasts at least 14 ticks apart.
            if (lastSirenBlast == Long.MIN_VALUE || now - lastSirenBlast >= 14L) {
                sirenHighTone = !sirenHighTone; lastSirenBlast = now;
                server.playSound(null, worldPosition, TorchCannon.AIR_RAID_SIREN_SOUND.get(), SoundSource.BLOCKS, 4.0F, sirenHighTone ? 1.04F : 0.78F);
                suppliesChanged();
            }
            return;
        }
        // Reached by flare heads and by any head not handled above, such as none or a crane; only
        // a flare head with a cartridge fires.
        if (!head.equals("flare") || !takeFlare(player)) return;
        // The flare starts 0.78 further out than the muzzle, with an extra 0.35 upward velocity.
        Vec3 safeFlareMuzzle = muzzle.add(direction.scale(0.78));
        SignalFlareProjectile flare = new SignalFlareProjectile(server, safeFlareMuzzle.x, safeFlareMuzzle.y, safeFlareMuzzle.z);
        flare.setOwner(player); flare.setDeltaMovement(direction.scale(2.25).add(0, 0.35, 0)); server.addFreshEntity(flare);
        server.playSound(null, worldPosition, SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.BLOCKS, 1.4F, 0.72F);
        server.sendParticles(ParticleTypes.FLASH, safeFlareMuzzle.x, safeFlareMuzzle.y, safeFlareMuzzle.z, 1, 0, 0, 0, 0);
        server.sendParticles(ParticleTypes.FLAME, safeFlareMuzzle.x, safeFlareMuzzle.y, safeFlareMuzzle.z, 12, 0.12, 0.12, 0.12, 0.04);
        server.sendParticles(ParticleTypes.LARGE_SMOKE, safeFlareMuzzle.x, safeFlareMuzzle.y, safeFlareMuzzle.z, 6, 0.12, 0.12, 0.12, 0.03);
    }

    /**
     * Returns how many items were taken, or -1 when this head cannot take the stack now. Most
     * counters accept up to their cap. Rockets are taken one per call, and gatling, flame and
     * water accept a single item only when empty.
     */
    public int loadSupply(ItemStack stack) {
        String head = syncSupplyToInstalledHead();
        if (head.equals("torch") && stack.is(TorchCannon.CANNON_TORCH.get()) && torchAmmo < 64) { int accepted = Math.min(stack.getCount(), 64 - torchAmmo); torchAmmo += accepted; suppliesChanged(); return accepted; }
        if (head.equals("torch") && stack.is(Items.GUNPOWDER) && torchPowder < 320) { int accepted = Math.min(stack.getCount(), 320 - torchPowder); torchPowder += accepted; suppliesChanged(); return accepted; }
        if (head.equals("harpoon") && stack.is(TorchCannon.ROPED_HARPOON.get()) && harpoons < 64) { int accepted = Math.min(stack.getCount(), 64 - harpoons); harpoons += accepted; suppliesChanged(); return accepted; }
        // Only segmented cranes take segments, up to getCraneCapacity; the first segment moves
        // extension from 0 to 1.
        if (isCraneHead(head) && !isIntegratedCrane() && stack.is(TorchCannon.CRANE_BOOM_SEGMENT.get()) && craneSegments < getCraneCapacity()) { int accepted = Math.min(stack.getCount(), getCraneCapacity() - craneSegments); craneSegments += accepted; if (craneExtension == 0) craneExtension = 1; suppliesChanged(); return accepted; }
        if (head.equals("flare") && stack.is(TorchCannon.FLARE_CARTRIDGE.get()) && flares < 64) { int accepted = Math.min(stack.getCount(), 64 - flares); flares += accepted; suppliesChanged(); return accepted; }
        if (head.equals("grenade") && stack.is(TorchCannon.GRENADE_RACK.get()) && grenadeRacks < 64) { int accepted = Math.min(stack.getCount(), 64 - grenadeRacks); grenadeRacks += accepted; suppliesChanged(); return accepted; }
        // A smoke rack of another colour is refused while racks are loaded; with none loaded the
        // new colour replaces the old.
        if (head.equals("grenade") && SmokeGrenadeColors.isSmokeRack(stack) && smokeGrenadeRacks < 64) { int incomingColor = SmokeGrenadeColors.color(stack); if (smokeGrenadeRacks > 0 && smokeGrenadeColor != incomingColor) return -1; int accepted = Math.min(stack.getCount(), 64 - smokeGrenadeRacks); smokeGrenadeColor = incomingColor; smokeGrenadeRacks += accepted; suppliesChanged(); return accepted; }
        if (head.equals("autocannon") && stack.is(TorchCannon.AUTOCANNON_ROUND.get())
                && autocannonAirburstAmmo == 0 && autocannonAmmo < 128) {
            int accepted = Math.min(stack.getCount(), 128 - autocannonAmmo); autocannonAmmo += accepted; autocannonAirburstSelected = false; suppliesChanged(); return accepted; }
        if (head.equals("autocannon") && stack.is(TorchCannon.AUTOCANNON_AIRBURST_ROUND.get())
                && autocannonAmmo == 0 && autocannonAirburstAmmo < 128) {
            int accepted = Math.min(stack.getCount(), 128 - autocannonAirburstAmmo); autocannonAirburstAmmo += accepted; autocannonAirburstSelected = true; suppliesChanged(); return accepted; }
        if (head.equals("rocket_launcher") && stack.is(TorchCannon.LARGE_LAUNCHER_ROCKET.get()) && rocketLauncherUsedRails() < 5) { rocketLauncherAmmo++; rocketLauncherSmallSelected = false; suppliesChanged(); return 1; }
        // A small rocket fits while the current small rail is part-full (count not a multiple of
        // 3) or a rail is free. With 4 large and 3 small, 3 % 3 == 0 and 5 rails are used, so it
        // is refused; with 4 large and 2 small it is accepted.
        if (head.equals("rocket_launcher") && stack.is(TorchCannon.SMALL_LAUNCHER_ROCKET.get()) && rocketLauncherSmallAmmo < 15 && (rocketLauncherSmallAmmo % 3 != 0 || rocketLauncherUsedRails() < 5)) { rocketLauncherSmallAmmo++; rocketLauncherSmallSelected = true; suppliesChanged(); return 1; }
        if (head.equals("small_rocket_launcher") && stack.is(TorchCannon.SMALL_LAUNCHER_ROCKET.get()) && smallRocketLauncherAmmo < 3) { smallRocketLauncherAmmo++; suppliesChanged(); return 1; }
        if (isGatlingHead(head) && stack.is(TorchCannon.GATLING_AMMO_CONTAINER.get()) && gatlingAmmo == 0) { gatlingAmmo = 20 * 60; suppliesChanged(); return 1; }
        if (head.equals("flame") && stack.is(Items.LAVA_BUCKET) && flameFuel == 0) { flameFuel = 20 * 60; suppliesChanged(); return 1; }
        if (head.equals("water") && stack.is(Items.WATER_BUCKET) && water == 0) { water = 20 * 60; suppliesChanged(); return 1; }
        return -1;
    }

    /**
     * Returns the loaded type in stacks of 64, so 130 rounds come back as 64, 64 and 2. Airburst
     * is checked first, but loading keeps only one type above zero, and both counters are cleared.
     */
    public boolean unloadAutocannonAmmo(Player player) {
        if (!"autocannon".equals(syncSupplyToInstalledHead()) || autocannonAmmo == 0 && autocannonAirburstAmmo == 0) return false;
        Item item = autocannonAirburstAmmo > 0 ? TorchCannon.AUTOCANNON_AIRBURST_ROUND.get() : TorchCannon.AUTOCANNON_ROUND.get();
        for (int remaining = autocannonAirburstAmmo > 0 ? autocannonAirburstAmmo : autocannonAmmo; remaining > 0;
             remaining -= Math.min(64, remaining)) { ItemStack returned = new ItemStack(item, Math.min(64, remaining)); if (!player.getInventory().add(returned)) player.drop(returned, false); }
        autocannonAmmo = 0; autocannonAirburstAmmo = 0; suppliesChanged(); player.displayClientMessage(Component.literal("Autocannon ammunition removed."), true); return true;
    }

    public boolean unloadSmokeGrenades(Player player) {
        if (!"grenade".equals(syncSupplyToInstalledHead()) || smokeGrenadeRacks == 0) return false;
        // Racks go back as the item for the stored colour, in stacks of at most 64.
        for (int remaining = smokeGrenadeRacks; remaining > 0;) { int amount = Math.min(64, remaining); ItemStack returned = new ItemStack(SmokeGrenadeColors.item(smokeGrenadeColor), amount); if (!player.getInventory().add(returned)) player.drop(returned, false); remaining -= amount; }
        smokeGrenadeRacks = 0; smokeGrenadeColor = 16383998; suppliesChanged(); player.displayClientMessage(Component.literal("Smoke grenade racks removed with the wrench."), true); return true;
    }

    /**
     * One status line per head, shown after loading steps and refused actions.
     */
    public String supplyStatus() {
        return switch (syncSupplyToInstalledHead()) {
            case "torch" -> "Torch Cannon head: " + torchAmmo + " torches, " + torchPowder + " gunpowder";
            case "harpoon" -> "Harpoon head: " + harpoons + " complete harpoon rounds";
            case "flare" -> "Signal flare head: " + flares + "/64 cartridges";
            case "grenade" -> "Grenade head: " + (smokeGrenadesSelected ? "SMOKE" : "EXPLOSIVE") + " selected | " + grenadeRacks + " explosive, " + smokeGrenadeRacks + " smoke racks";
            case "gatling", "small_gatling" -> "Gatling Cannon: " + seconds(gatlingAmmo) + "s/60s ammunition";
            case "autocannon" -> "Medium Autocannon: " + (autocannonAirburstSelected ? "AIRBURST" : "SLUG") + " selected | "
                    + autocannonAmmo + " slug, " + autocannonAirburstAmmo + " airburst | fuse "
                    + autocannonAirburstHeight + "m from cannon";
            case "rocket_launcher" -> "Medium Rocket Launcher: " + rocketLauncherAmmo + " large, "
                    + rocketLauncherSmallAmmo + " small | selected "
                    + (rocketLauncherSmallSelected ? "SMALL" : "LARGE");
            case "small_rocket_launcher" -> "Small Rocket Launcher: " + smallRocketLauncherAmmo + "/3 rockets";
            case "flame" -> "Flamethrower head: " + seconds(flameFuel) + "s/60s lava fuel";
            case "water" -> "Water cannon head: " + seconds(water) + "s/60s water";
            case "searchlight" -> "Searchlight head: " + (searchlightOn ? "ON" : "OFF") + " (no fuel required)";
            case "crane", "crane_small" -> "Small crane: built-in 12-stage boom " + craneExtension + "/60, built-in winch rope at " + craneEndPosition;
            case "crane_medium" -> "Medium crane: built-in 11-stage boom " + craneExtension + "/55, built-in winch rope at " + craneEndPosition;
            case "crane_large", "crane_create_small", "crane_create_medium", "crane_create_large" -> "Crane: " + craneSegments + "/" + getCraneCapacity() + " segments, boom "
                    + craneExtension + "/" + craneSegments * 5 + " blocks, " + getCraneAttachment() + " end at " + craneEndPosition;
            case "large_cannon" -> "Large cannon: breech " + (largeBreechOpen ? "OPEN" : "CLOSED")
                + ", shell " + (!largeShellInserted ? "missing" : largeShellRammed ? "rammed" : "inserted")
                + ", propellant " + (largePropellantLoaded ? "loaded" : "missing")
                + ", firing cord " + (largeFiringCordAttached ? "attached" : "not attached");
            case "mortar" -> "Heavy mortar: " + (mortarPullCordMode ? "PULL-CORD" : "DROP-FIRE") + " mode, bomb "
                    + (mortarLoaded ? "loaded" : "empty") + (largeFiringCordAttached ? ", cord attached" : "");
            default -> "No cannon head installed.";
        };
    }

    /**
     * Whole seconds rounded up at 20 ticks a second: 1 tick shows 1s and 1200 ticks show 60s.
     */
    private int seconds(int ticks) { return (ticks + 19) / 20; }
    /**
     * Returns the head id with null or empty mapped to "none", so string comparisons and switches
     * never see null.
     */
    private String syncSupplyToInstalledHead() {
        return suppliedHead == null || suppliedHead.isEmpty() ? "none" : suppliedHead;
    }
    /**
     * "crane" and every id beginning with "crane_" count as crane heads.
     */
    public static boolean isCraneHead(String head) { return head != null && (head.equals("crane") || head.startsWith("crane_")); }
    public static boolean isGatlingHead(String head) { return "gatling".equals(head) || "small_gatling".equals(head); }
    public static boolean isAutomaticHead(String head) { return isGatlingHead(head) || "autocannon".equals(head); }
    /**
     * Spinning lasts 22 ticks after the last blast, longer than the 14-tick gap, so held wireless
     * fire keeps it turning.
     */
    public boolean isSirenSpinning() { return "air_raid_siren".equals(suppliedHead) && level != null && lastSirenBlast != Long.MIN_VALUE && level.getGameTime() - lastSirenBlast < 22L; }
    /**
     * Runs in a fixed order: shared tick, integrated-crane upkeep, harpoon winding, the carried
     * rope end, then the mount check. A mount or formation correction returns early, so the rope,
     * winch, wireless and searchlight steps are skipped for that tick.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, SignalFlareCannonBlockEntity cannon) {
        cannon.tick();
        if (level instanceof ServerLevel structureServer) cannon.ensureIntegratedCrane(structureServer);
        // The harpoon rope is wound on every tick while a direction is set, through the same
        // holder the crane uses.
        if (level instanceof ServerLevel harpoonServer && cannon.harpoonWinchDirection != 0) PhysicalCraneEndBlockEntity.windHarpoonRope(harpoonServer, cannon.craneRopeHolder, cannon.harpoonWinchDirection);
        if (level instanceof ServerLevel carrierServer && cannon.looseHarpoonRopeCarrier != null && cannon.hasPhysicalHarpoonRope()) {
            Player player = carrierServer.getPlayerByUUID(cannon.looseHarpoonRopeCarrier);
            // The carried end hangs 0.55 blocks along the player's look and 0.35 below the eyes.
            if (player != null) cannon.setLooseHarpoonRopeEnd(player.getEyePosition().add(player.getLookAngle().scale(0.55)).add(0.0,-0.35,0.0), null);
        }
        if (state.is(TorchCannon.SIGNAL_FLARE_CANNON.get())) {
            Direction expected = state.getValue(SignalFlareCannonBaseBlock.MOUNT_FACE);
            // Floor support wins over ceiling support; with neither the current mount face stays.
            if (Block.canSupportCenter(level, pos.below(), Direction.UP)) expected = Direction.UP;
            else if (Block.canSupportCenter(level, pos.above(), Direction.DOWN)) expected = Direction.DOWN;
            if (expected != state.getValue(SignalFlareCannonBaseBlock.MOUNT_FACE)) {
                BlockState corrected = state.setValue(SignalFlareCannonBaseBlock.MOUNT_FACE, expected).setValue(SignalFlareCannonBaseBlock.UPSIDE_DOWN, expected == Direction.DOWN);
                // Changing the block state gives a new state object, so the rest of this tick,
                // which reads state, is left for the next tick.
                level.setBlock(pos, corrected, Block.UPDATE_CLIENTS); SignalFlareCannonBaseBlock.refreshAround(level, pos); return;
            }
            // A single flare base is always a size-1 core; anything else is reset here.
            if (state.getValue(SignalFlareCannonBaseBlock.FORMATION_SIZE) != 1 || !state.getValue(SignalFlareCannonBaseBlock.FORMATION_CORE)) {
                level.setBlock(pos, state.setValue(SignalFlareCannonBaseBlock.FORMATION_SIZE, 1).setValue(SignalFlareCannonBaseBlock.FORMATION_CORE, true), Block.UPDATE_CLIENTS); return;
            }
        }
        if (level instanceof ServerLevel ropeServer) {
            cannon.ensurePhysicalCraneRope(ropeServer);
            cannon.tickCraneWinch(ropeServer);
            cannon.tickWirelessControl(ropeServer);
        }
        if (level instanceof ServerLevel anchorServer) cannon.updatePhysicalRopeAnchor(anchorServer);
        if (cannon.getHoseModule() != null) cannon.hoseModule.moduleTick();
        String installed = cannon.syncSupplyToInstalledHead();
        if (installed.equals("searchlight") && cannon.searchlightOn && level instanceof ServerLevel searchlightServer) {
            long now = level.getGameTime();
            // && binds before ||, so a dirty beam refreshes once 5 ticks have passed since the
            // last refresh, and any beam refreshes every 200 ticks regardless.
            if (cannon.searchlightDirty && now - cannon.lastSearchlightRefresh >= 5L || now - cannon.lastSearchlightRefresh >= 200L) { cannon.refreshSearchlight(searchlightServer); cannon.searchlightDirty = false; cannon.lastSearchlightRefresh = now; }
            return;
        }
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, SignalFlareCannonBlockEntity cannon) { cannon.tick(); }

    /**
     * Clears the old beam, then walks up to 256 blocks along the aim in 1.5-block steps, stopping
     * at an unloaded chunk or any solid block. At each step it lights the centre and four points
     * 1.5 blocks off it in a cross. Particles fall where distance*4 % 10 is 0, which for 1.5-block
     * steps is every 7.5 blocks.
     */
    private void refreshSearchlight(ServerLevel server) {
        clearSearchlight(server);
        Vec3 direction = getAimDirection();
        // The beam starts 0.72 above the base centre, or below for an upside-down cannon, and 1.25
        // along the aim.
        Vec3 origin = getBaseCenter().add(0, isUpsideDown() ? -0.72 : 0.72, 0).add(direction.scale(1.25));
        Vec3 right = direction.cross(new Vec3(0,1,0)).normalize();
        Vec3 up = right.cross(direction).normalize();
        for (double distance = 0.0; distance <= 256.0; distance += 1.5) {
            Vec3 point = origin.add(direction.scale(distance));
            BlockPos beamPos = BlockPos.containing(point);
            if (!server.hasChunkAt(beamPos)) break;
            BlockState state = server.getBlockState(beamPos);
            // Light blocks from this beam were removed by clearSearchlight just before, so any
            // found here belong to another source and do not stop the beam.
            if (!state.isAir() && !state.is(Blocks.LIGHT)) break;
            Vec3[] lightPoints = { point, point.add(right.scale(1.5)), point.add(right.scale(-1.5)), point.add(up.scale(1.5)), point.add(up.scale(-1.5)) };
            for (Vec3 lightPoint : lightPoints) {
                BlockPos lightPos = BlockPos.containing(lightPoint);
                // Only air in a loaded chunk is replaced, so light blocks already placed by the beam
                // are reused and never tracked twice.
                if (server.hasChunkAt(lightPos) && server.getBlockState(lightPos).isAir()) { server.setBlock(lightPos, Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 15), Block.UPDATE_ALL); searchlightBlocks.add(lightPos.immutable()); }
            }
            if ((int) (distance * 4) % 10 == 0) server.sendParticles(ParticleTypes.END_ROD, point.x, point.y, point.z, 2, 0.14, 0.14, 0.14, 0.002);
        }
    }

    /**
     * Only positions still holding a light block are removed, so anything built there since is
     * left alone.
     */
    public void clearSearchlight(ServerLevel server) {
        for (BlockPos lightPos : searchlightBlocks) if (server.getBlockState(lightPos).is(Blocks.LIGHT)) server.removeBlock(lightPos, false);
        searchlightBlocks.clear();
    }
    /**
     * Each take helper spends one unit and resyncs, or shows the message and returns false through
     * empty.
     */
    private boolean takeFlare(ServerPlayer player) { if (flares <= 0) return empty(player, "No flare cartridges loaded."); flares--; suppliesChanged(); return true; }
    private boolean takeGrenadeRack(ServerPlayer player) { if (grenadeRacks <= 0) return empty(player, "No grenade racks loaded."); grenadeRacks--; suppliesChanged(); return true; }
    private boolean takeFlameFuel(ServerPlayer player) { if (flameFuel <= 0) return empty(player, "Flamethrower fuel is empty."); flameFuel--; suppliesChanged(); return true; }
    private boolean takeWater(ServerPlayer player) { if (water <= 0) return empty(player, "Water tank is empty."); water--; suppliesChanged(); return true; }
    private boolean empty(ServerPlayer player, String message) { player.displayClientMessage(Component.literal(message), true); return false; }
    /**
     * Spends a torch and fires from 1.15 past the muzzle at speed 1.65.
     */
    private void fireTorch(ServerLevel server, ServerPlayer player, Vec3 muzzle, Vec3 direction) { if (torchAmmo < 1) { empty(player, "Torch Cannon needs 1 Cannon Torch."); return; } torchAmmo--; suppliesChanged(); Vec3 safe = muzzle.add(direction.scale(1.15)); CannonTorchProjectile projectile = new CannonTorchProjectile(server, safe.x, safe.y, safe.z); projectile.setOwner(player); projectile.setDeltaMovement(direction.scale(1.65)); server.addFreshEntity(projectile); server.playSound(null, worldPosition, SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.BLOCKS, 1.0F, 0.72F); server.sendParticles(ParticleTypes.FLAME, safe.x, safe.y, safe.z, 16, 0.12, 0.12, 0.12, 0.03); }
    /**
     * Only one harpoon at a time: a live one blocks firing, while a stale UUID for a vanished
     * entity is cleared and firing goes on. The shot starts 1.35 past the muzzle at speed 2.65,
     * and its UUID is recorded.
     */
    private void fireHarpoon(ServerLevel server, ServerPlayer player, Vec3 muzzle, Vec3 direction) {
        if (activeHarpoon != null && server.getEntity(activeHarpoon) != null) { empty(player, "Reel the deployed harpoon home first."); return; }
        activeHarpoon = null;
        if (harpoons < 1) { empty(player, "Harpoon head needs 1 complete Harpoon Round."); return; }
        harpoons--; suppliesChanged(); Vec3 safe = muzzle.add(direction.scale(1.35));
        HarpoonProjectile shot = new HarpoonProjectile(server, safe.x, safe.y, safe.z, worldPosition, 128.0);
        shot.setOwner(player); shot.setDeltaMovement(direction.scale(2.65)); server.addFreshEntity(shot); activeHarpoon = shot.getUUID(); suppliesChanged();
        server.playSound(null, worldPosition, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 1.0F, 1.35F);
    }
    /**
     * Destroys the rope, removes the anchor block only while it is still the harpoon anchor, and
     * resets the link attempts and the carrier.
     */
    private void clearHarpoonDeployment() {
        safelyDestroyHarpoonRope();
        if (level instanceof ServerLevel server && activeHarpoonConnector != null
                && server.getBlockState(activeHarpoonConnector).is(TorchCannon.PHYSICAL_HARPOON_ANCHOR.get())) {
            server.removeBlock(activeHarpoonConnector, false);
        }
        activeHarpoonConnector = null; harpoonConnectorLinkAttempts = 0; harpoonConnectorLinkCooldown = 0; looseHarpoonRopeCarrier = null;
    }

    /**
     * Shared by crane and harpoon teardown, since both ropes live on craneRopeHolder.
     */
    private void safelyDestroyHarpoonRope() {
        if (craneRopeHolder == null || !craneRopeHolder.isAttached()) return;
        // Without a live strand there is nothing to destroy; only the attachment is dropped.
        if (craneRopeHolder.getAttachedStrand() != null)
            craneRopeHolder.destroyRope(null, craneRopeHolder.getAttachmentPoint(), false);
        else craneRopeHolder.detachRope();
    }

    /** Rope drum position above the base centre, or below it when the cannon hangs upside down. */
    public Vec3 getDrumPosition() { return getBaseCenter().add(0, isUpsideDown() ? -1.15 : 1.15, 0); }

    public boolean hasPhysicalHarpoonRope() { return craneRopeHolder != null && craneRopeHolder.isAttached() && craneRopeHolder.getAttachedStrand() != null; }

    /** Places a harpoon anchor on the struck face and links it to this cannon. */
    public boolean anchorHarpoon(ServerLevel server, BlockHitResult hit) {
        // Needs a free rope holder, a sturdy struck face, and a replaceable block with no fluid in
        // front of that face.
        if (craneRopeHolder == null || craneRopeHolder.isAttached()) return false;
        BlockPos target = hit.getBlockPos(); Direction face = hit.getDirection(); BlockPos placePos = target.relative(face);
        if (!server.getBlockState(target).isFaceSturdy(server, target, face) || !server.getBlockState(placePos).canBeReplaced() || !server.getFluidState(placePos).isEmpty()) return false;
        server.setBlock(placePos, TorchCannon.PHYSICAL_HARPOON_ANCHOR.get().defaultBlockState().setValue(RopeConnectorBlock.FACING, face), Block.UPDATE_ALL);
        // The placed block is removed again when no anchor block entity appears.
        if (!(server.getBlockEntity(placePos) instanceof PhysicalCraneEndBlockEntity anchor)) { server.removeBlock(placePos, false); return false; }
        anchor.anchorHarpoon(worldPosition, target); activeHarpoonConnector = placePos.immutable(); suppliesChanged(); return true;
    }

    /**
     * The cooldown is read before it is decremented, so after an attempt sets it to 2 the next two
     * calls skip and the third tries again. Ten attempts at most; success sets the count to 10 to
     * stop further tries.
     */
    private void tryLinkHarpoonConnector(ServerLevel server) {
        if (activeHarpoonConnector == null || craneRopeHolder == null || craneRopeHolder.isAttached() || harpoonConnectorLinkAttempts >= 10) return;
        if (harpoonConnectorLinkCooldown-- > 0) return;
        harpoonConnectorLinkCooldown = 2;
        harpoonConnectorLinkAttempts++;
        RopeStrandHolderBehavior remote = RopeItem.getRopeHolder(server, activeHarpoonConnector);
        if (remote != null && !remote.isAttached() && craneRopeHolder.createRope(remote, true)) { harpoonConnectorLinkAttempts = 10; suppliesChanged(); }
    }

    /** Adds up to six rope points per call until the strand covers the required length. */
    public void payOutPhysicalHarpoonRope(double requiredLength) {
        if (!hasPhysicalHarpoonRope()) return;
        ServerRopeStrand strand = craneRopeHolder.getAttachedStrand();
        // Two points beyond the length rounded up: a 7.2-block rope wants 10 points, added at most
        // six per call.
        int wantedPoints = Math.max(2, (int) Math.ceil(requiredLength) + 2);
        int additions = 0;
        while (strand.getPoints().size() < wantedPoints && additions++ < 6)
            strand.addPoint(JOMLConversion.toJOML(craneRopeHolder.getAttachmentPoint()));
        if (additions > 0) strand.wakeUp();
    }

    /**
     * Only an anchored harpoon's rope can be picked up. The carrier is recorded, and activeHarpoon
     * is cleared so the cannon stops tracking the entity while the rope stays attached.
     */
    public boolean pickUpLooseHarpoonRope(Player player, ItemStack wrench) {
        if (!(level instanceof ServerLevel server) || !hasPhysicalHarpoonRope() || activeHarpoon == null) return false;
        Entity entity = server.getEntity(activeHarpoon);
        if (!(entity instanceof HarpoonProjectile harpoon) || !harpoon.isAnchored()) return false;
        looseHarpoonRopeCarrier = player.getUUID();
        activeHarpoon = null;
        CannonWrenchItem.beginCarrying(player, wrench, worldPosition);
        player.displayClientMessage(Component.literal("Cannon end released. Use the wrench on an Aeronautics connector, winch, or block face."), true);
        return true;
    }

    /**
     * Only the carrying player can fasten the end, and only while an anchor connector exists. An
     * existing rope holder is used, or a rope connector is placed on the clicked face; the holder
     * must be free before the rope is moved to it.
     */
    public boolean fastenedLooseHarpoonRope(Player player, BlockPos block, Vec3 point, Direction face) {
        if (!player.getUUID().equals(looseHarpoonRopeCarrier) || !(level instanceof ServerLevel server) || activeHarpoonConnector == null) return false;
        BlockPos destinationPos = block; RopeStrandHolderBehavior destination = RopeItem.getRopeHolder(server, destinationPos);
        if (destination == null) {
            destinationPos = block.relative(face);
            if (!server.getBlockState(destinationPos).canBeReplaced()) return false;
            server.setBlock(destinationPos, SimBlocks.ROPE_CONNECTOR.getDefaultState().setValue(RopeConnectorBlock.FACING, face), Block.UPDATE_ALL);
            destination = RopeItem.getRopeHolder(server, destinationPos);
        }
        if (destination == null || destination.isAttached()) return false;
        // Checked before the transfer so the message can name a winch or a connector.
        boolean destinationIsWinch = server.getBlockEntity(destinationPos) instanceof RopeWinchBlockEntity;
        if (!PhysicalCraneEndBlockEntity.transferHarpoonRope(server, craneRopeHolder, destination, worldPosition, destinationPos)) return false;
        looseHarpoonRopeCarrier = null;
        player.displayClientMessage(Component.literal(destinationIsWinch ? "Harpoon rope connected to Aeronautics winch." : "Harpoon rope fastened to Aeronautics connector."), true);
        return true;
    }

    private void setLooseHarpoonRopeEnd(Vec3 point, @Nullable ServerSubLevel body) {
        ServerRopeStrand strand = craneRopeHolder.getAttachedStrand();
        // Moves whichever strand end this holder occupies, and wakes the strand so physics picks
        // up the change.
        RopeHandle.AttachmentPoint side = craneRopeHolder.ownsRope() ? RopeHandle.AttachmentPoint.START : RopeHandle.AttachmentPoint.END;
        strand.setAttachment(side, JOMLConversion.toJOML(point), body); strand.wakeUp();
    }

    /**
     * Pulls an existing harpoon in by 2.0; a vanished harpoon is cleared along with its rope and
     * anchor.
     */
    public boolean crankHarpoon() {
        if (!(level instanceof ServerLevel server) || activeHarpoon == null) return false;
        Entity entity = server.getEntity(activeHarpoon);
        if (!(entity instanceof HarpoonProjectile harpoon)) { activeHarpoon = null; clearHarpoonDeployment(); suppliesChanged(); return false; }
        harpoon.reel(2.0);
        return true;
    }

    /**
     * Code 2 cuts: the rope is destroyed, the anchor abandons the harpoon and the harpoon is
     * removed. Any other code sets the winch sign and hands the raw code to the harpoon's winch
     * mode. With no live harpoon the winch stops and false is returned.
     */
    public boolean controlHarpoonRope(int action) {
        if (!(level instanceof ServerLevel server) || activeHarpoon == null) { harpoonWinchDirection = 0; return false; }
        Entity entity = server.getEntity(activeHarpoon);
        if (!(entity instanceof HarpoonProjectile harpoon)) {
            harpoonWinchDirection = 0; activeHarpoon = null; clearHarpoonDeployment(); suppliesChanged(); return false;
        }
        if (action == 2) {
            harpoonWinchDirection = 0;
            safelyDestroyHarpoonRope();
            if (activeHarpoonConnector != null && server.getBlockEntity(activeHarpoonConnector) instanceof PhysicalCraneEndBlockEntity anchor) anchor.abandonHarpoon();
            harpoon.discard(); activeHarpoon = null; activeHarpoonConnector = null; harpoonConnectorLinkAttempts = 0; harpoonConnectorLinkCooldown = 0; looseHarpoonRopeCarrier = null;
        }
        else { harpoonWinchDirection = Integer.signum(action); harpoon.setWinchMode(action); }
        suppliesChanged();
        return true;
    }

    public int getHarpoonWinchDirection() { return harpoonWinchDirection; }

    /**
     * A recovered harpoon goes back into the magazine up to the 64 cap.
     */
    public void recoveredHarpoon() { activeHarpoon = null; clearHarpoonDeployment(); if (harpoons < 64) harpoons++; suppliesChanged(); }
    public void releasedHarpoon() { activeHarpoon = null; clearHarpoonDeployment(); suppliesChanged(); }
    /**
     * Marks the block for saving and sends a block update so clients receive the new counters and
     * flags.
     */
    private void suppliesChanged() { setChanged(); if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL); }

    /**
     * Three grenades, one from each barrel, offset 0.16 sideways and 0.08 vertically per step and
     * fanned by a small lateral velocity.
     */
    private void fireGrenades(ServerLevel server, ServerPlayer player, Vec3 muzzle, Vec3 direction) {
        Vec3 right = direction.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 safeMuzzle = muzzle.add(direction.scale(0.72));
        for (int i = -1; i <= 1; i++) { TurretGrenadeProjectile grenade = new TurretGrenadeProjectile(server, safeMuzzle.x + right.x * i * 0.16, safeMuzzle.y + i * 0.08, safeMuzzle.z + right.z * i * 0.16); grenade.setOwner(player); grenade.setDeltaMovement(direction.add(right.scale(i * 0.035)).scale(1.55)); server.addFreshEntity(grenade); }
        server.playSound(null, worldPosition, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 0.9F, 1.35F);
    }

    /**
     * Same three-barrel fan as explosive grenades, slightly slower, each carrying the stored
     * colour.
     */
    private void fireSmokeGrenades(ServerLevel server, ServerPlayer player, Vec3 muzzle, Vec3 direction, int smokeColor) {
        Vec3 right = direction.cross(new Vec3(0, 1, 0)).normalize();
        Vec3 safeMuzzle = muzzle.add(direction.scale(0.72));
        for (int i = -1; i <= 1; i++) {
            SmokeGrenadeProjectile smoke = new SmokeGrenadeProjectile(server,
                    safeMuzzle.x + right.x * i * 0.16, safeMuzzle.y + i * 0.08, safeMuzzle.z + right.z * i * 0.16,
                    smokeColor);
            smoke.setOwner(player);
            smoke.setDeltaMovement(direction.add(right.scale(i * 0.035)).scale(1.5));
            server.addFreshEntity(smoke);
        }
        server.playSound(null, worldPosition, SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.BLOCKS, 0.85F, 0.72F);
    }

    /**
     * Each round spreads up to 0.009 on each axis before normalising and flies at 3.60; the sound
     * plays on even ticks only.
     */
    private void fireGatling(ServerLevel server, ServerPlayer player, Vec3 muzzle, Vec3 direction) {
        Vec3 safe = muzzle.add(direction.scale(1.05)); GatlingBulletProjectile bullet = new GatlingBulletProjectile(server, safe.x, safe.y, safe.z);
        bullet.setOwner(player); Vec3 spread = direction.add((server.random.nextDouble() - 0.5) * 0.018, (server.random.nextDouble() - 0.5) * 0.018, (server.random.nextDouble() - 0.5) * 0.018).normalize(); bullet.setDeltaMovement(spread.scale(3.60)); server.addFreshEntity(bullet); lastGatlingShot = server.getGameTime();
        if (server.getGameTime() % 2L == 0L) server.playSound(null, worldPosition, SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.BLOCKS, 0.55F, 1.75F); server.sendParticles(ParticleTypes.SMOKE, safe.x, safe.y, safe.z, 2, 0.04, 0.04, 0.04, 0.01);
    }

    /**
     * Both round types leave 1.15 past their barrel at 4.25, and airburst rounds get the current
     * fuse distance.
     */
    private void fireAutocannon(ServerLevel server, ServerPlayer player, Vec3 muzzle, Vec3 direction,
                                boolean airburst) {
        Vec3 safe = muzzle.add(direction.scale(1.15)); Snowball snowball = airburst
                ? new AutocannonAirburstProjectile(server, safe.x, safe.y, safe.z, autocannonAirburstHeight)
                : new AutocannonSlugProjectile(server, safe.x, safe.y, safe.z);
        snowball.setOwner(player); snowball.setDeltaMovement(direction.scale(4.25)); server.addFreshEntity(snowball);
        server.playSound(null, worldPosition, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 0.85F, 1.25F);
        server.sendParticles(ParticleTypes.SMOKE, safe.x, safe.y, safe.z, 5, 0.07, 0.07, 0.07, 0.025);
    }

    private void fireRocketLauncher(ServerLevel server, ServerPlayer player, Vec3 muzzle, Vec3 direction, int rail) {
        // Rails 0 to 4 sit (rail - 2) * 0.22 blocks from centre, from -0.44 to 0.44.
        Vec3 right = direction.cross(new Vec3(0, 1, 0)); if (right.lengthSqr() < 0.001) right = new Vec3(1, 0, 0); else right = right.normalize();
        double lateral = (rail - 2) * 0.22;
        Vec3 safe = muzzle.add(direction.scale(1.45)).add(right.scale(lateral)).add(0, 0.20, 0);
        RocketLauncherProjectile rocket = new RocketLauncherProjectile(server, safe.x, safe.y, safe.z);
        rocket.setOwner(player); rocket.setDeltaMovement(direction.scale(1.65)); server.addFreshEntity(rocket);
        server.playSound(null, worldPosition, SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.BLOCKS, 1.6F, 0.62F);
        server.sendParticles(ParticleTypes.FLAME, safe.x, safe.y, safe.z, 14, 0.12, 0.12, 0.12, 0.04);
        server.sendParticles(ParticleTypes.LARGE_SMOKE, safe.x, safe.y, safe.z, 9, 0.14, 0.14, 0.14, 0.035);
    }

    public int getRocketLauncherAmmo() { return rocketLauncherAmmo; }
    public int getRocketLauncherSmallAmmo() { return rocketLauncherSmallAmmo; }
    public boolean isRocketLauncherSmallSelected() { return rocketLauncherSmallSelected; }
    /**
     * Small rockets are counted three to a rail, rounded up: 2 large with 4 small uses 2 + 2 = 4
     * rails.
     */
    private int rocketLauncherUsedRails() { return rocketLauncherAmmo + (rocketLauncherSmallAmmo + 2) / 3; }

    /**
     * Switches the medium launcher between small and large rockets and tells the player which is
     * now selected.
     */
    public void cycleRocketLauncherAmmo(Player player) {
        if (!"rocket_launcher".equals(syncSupplyToInstalledHead())) return;
        rocketLauncherSmallSelected = !rocketLauncherSmallSelected;
        suppliesChanged();
        player.displayClientMessage(Component.literal("Medium launcher selected: "
                + (rocketLauncherSmallSelected ? "SMALL ROCKETS" : "LARGE ROCKETS")), true);
    }

    private void fireSmallRocketLauncher(ServerLevel server, ServerPlayer player, Vec3 muzzle, Vec3 direction, int rail) {
        Vec3 right = direction.cross(new Vec3(0, 1, 0)); if (right.lengthSqr() < 0.001) right = new Vec3(1, 0, 0); else right = right.normalize();
        // Rail spacing and muzzle offset differ between the medium rack and the small launcher.
        boolean mediumRack = "rocket_launcher".equals(syncSupplyToInstalledHead());
        // On the medium rack small rockets use its five-rail layout centred on rail 2 at 0.22
        // spacing. The small launcher's three rails are centred on rail 1 at 0.25 spacing.
        double lateral = (rail - (mediumRack ? 2 : 1)) * (mediumRack ? 0.22 : 0.25);
        Vec3 safe = muzzle.add(direction.scale(mediumRack ? 1.25 : 0.85)).add(right.scale(lateral)).add(0, 0.10, 0);
        SmallRocketProjectile rocket = new SmallRocketProjectile(server, safe.x, safe.y, safe.z);
        rocket.setOwner(player); rocket.setDeltaMovement(direction.scale(1.85)); server.addFreshEntity(rocket);
        server.playSound(null, worldPosition, SoundEvents.FIREWORK_ROCKET_LAUNCH, SoundSource.BLOCKS, 1.25F, 0.82F);
        server.sendParticles(ParticleTypes.FLAME, safe.x, safe.y, safe.z, 9, 0.08, 0.08, 0.08, 0.035);
        server.sendParticles(ParticleTypes.SMOKE, safe.x, safe.y, safe.z, 7, 0.10, 0.10, 0.10, 0.025);
    }

    public int getSmallRocketLauncherAmmo() { return smallRocketLauncherAmmo; }

    /**
     * Moves the fuse 5 blocks per call within 5..100 and also selects airburst rounds.
     */
    public void adjustAutocannonAirburstHeight(int direction, Player player) {
        if (!"autocannon".equals(syncSupplyToInstalledHead()) || direction == 0) return;
        autocannonAirburstHeight = Math.max(5, Math.min(100,
                autocannonAirburstHeight + Integer.signum(direction) * 5));
        autocannonAirburstSelected = true;
        suppliesChanged();
        player.displayClientMessage(Component.literal("Airburst distance: " + autocannonAirburstHeight
                + "m from cannon"), true);
    }

    private void fireFlamethrower(ServerLevel server, Vec3 muzzle, Vec3 direction) {
        // 27 points from 0.4 to 12 blocks set entities in range alight for 4 seconds, and each air
        // block above a solid block has a 1 in 9 chance of catching fire.
        for (double d = 0.4; d <= 12.0; d += 0.45) { Vec3 point = muzzle.add(direction.scale(d)); server.sendParticles(ParticleTypes.FLAME, point.x, point.y, point.z, 2, 0.16, 0.16, 0.16, 0.025); server.getEntities(null, AABB.ofSize(point, 1.5, 1.5, 1.5)).forEach(entity -> entity.igniteForSeconds(4.0F)); BlockPos pos = BlockPos.containing(point); if (server.getBlockState(pos).isAir() && server.getBlockState(pos.below()).isSolidRender(server, pos.below()) && server.random.nextInt(9) == 0) server.setBlock(pos, Blocks.FIRE.defaultBlockState(), Block.UPDATE_ALL); }
        if (server.getGameTime() % 5L == 0L) server.playSound(null, worldPosition, SoundEvents.FIRECHARGE_USE, SoundSource.BLOCKS, 1.2F, 0.75F);
    }

    private void fireWater(ServerLevel server, Vec3 muzzle, Vec3 direction) {
        // Points from 0.4 to 18 blocks put out burning entities, push them along the aim and
        // remove fire blocks.
        for (double d = 0.4; d <= 18.0; d += 0.50) { Vec3 point = muzzle.add(direction.scale(d)); server.sendParticles(ParticleTypes.SPLASH, point.x, point.y, point.z, 3, 0.18, 0.18, 0.18, 0.08); server.getEntities(null, AABB.ofSize(point, 1.7, 1.7, 1.7)).forEach(entity -> { entity.clearFire(); entity.push(direction.x * 0.18, 0.07, direction.z * 0.18); }); BlockPos pos = BlockPos.containing(point); if (server.getBlockState(pos).is(Blocks.FIRE)) server.removeBlock(pos, false); }
        if (server.getGameTime() % 5L == 0L) server.playSound(null, worldPosition, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 1.2F, 0.80F);
    }

    /**
     * Writes every head's state whatever is installed, so swapping heads keeps each counter; light
     * positions are left out of client packets.
     */
    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket); tag.putInt("Yaw", yaw); tag.putInt("Pitch", pitch); tag.putInt("Flares", flares); tag.putInt("GrenadeRacks", grenadeRacks); tag.putLong("LastGrenadeShot", lastGrenadeShot); tag.putInt("SmokeGrenadeRacks", smokeGrenadeRacks); tag.putInt("SmokeGrenadeColor", smokeGrenadeColor); tag.putBoolean("SmokeGrenadesSelected", smokeGrenadesSelected);
        tag.putBoolean("LargeBreechOpen", largeBreechOpen); tag.putBoolean("LargeShellInserted", largeShellInserted);
        tag.putBoolean("LargeSmokeShellInserted", largeSmokeShellInserted);
        tag.putBoolean("LargeShellRammed", largeShellRammed); tag.putBoolean("LargePropellantLoaded", largePropellantLoaded);
        tag.putInt("LargePropellantSize", largePropellantSize);
        tag.putBoolean("LargeFiringCordAttached", largeFiringCordAttached); tag.putBoolean("LargeSpentCaseWaiting", largeSpentCaseWaiting);
        tag.putLong("LastLargeCannonFire", lastLargeCannonFire);
        tag.putBoolean("MortarPullCordMode", mortarPullCordMode); tag.putBoolean("MortarLoaded", mortarLoaded);
        if (largeFiringCordPlayer != null) tag.putUUID("LargeFiringCordPlayer", largeFiringCordPlayer);
        tag.putInt("GatlingAmmo", gatlingAmmo); tag.putLong("LastGatlingShot", lastGatlingShot);
        tag.putInt("AutocannonAmmo", autocannonAmmo); tag.putInt("AutocannonAirburstAmmo", autocannonAirburstAmmo);
        tag.putBoolean("AutocannonAirburstSelected", autocannonAirburstSelected);
        tag.putInt("AutocannonAirburstHeight", autocannonAirburstHeight);
        tag.putLong("LastAutocannonShot", lastAutocannonShot);
        tag.putLong("LastAutocannonLeftShot", lastAutocannonLeftShot);
        tag.putLong("LastAutocannonRightShot", lastAutocannonRightShot);
        tag.putBoolean("AutocannonNextLeft", autocannonNextLeft);
        tag.putInt("RocketLauncherAmmo", rocketLauncherAmmo);
        tag.putInt("RocketLauncherSmallAmmo", rocketLauncherSmallAmmo);
        tag.putBoolean("RocketLauncherSmallSelected", rocketLauncherSmallSelected);
        tag.putLong("LastRocketLauncherShot", lastRocketLauncherShot);
        tag.putInt("SmallRocketLauncherAmmo", smallRocketLauncherAmmo);
        tag.putLong("LastSmallRocketLauncherShot", lastSmallRocketLauncherShot);
        tag.putInt("FlameFuel", flameFuel); tag.putInt("Water", water); tag.putInt("TorchAmmo", torchAmmo); tag.putInt("TorchPowder", torchPowder); tag.putInt("Harpoons", harpoons); tag.putInt("Rope", rope); tag.putInt("HarpoonPowder", harpoonPowder); tag.putInt("HarpoonWinchDirection", harpoonWinchDirection); tag.putInt("CraneSegments", craneSegments); tag.putInt("CraneExtension", craneExtension); tag.putString("CraneAttachment", getCraneAttachment()); if (hoseModule != null) tag.put("HoseModule", hoseModule.saveModule(registries)); tag.putInt("CraneEndPosition", craneEndPosition); tag.putInt("CraneWinchDirection", craneWinchDirection); tag.putBoolean("PhysicalCraneEndCreated", physicalCraneEndCreated); if (activeHarpoon != null) tag.putUUID("ActiveHarpoon", activeHarpoon); tag.putString("SuppliedHead", suppliedHead); tag.putLong("LastSirenBlast", lastSirenBlast); tag.putBoolean("SirenHighTone", sirenHighTone); tag.putBoolean("SearchlightOn", searchlightOn);
        if (!clientPacket) tag.putLongArray("SearchlightBlocks", searchlightBlocks.stream().mapToLong(BlockPos::asLong).toArray());
        CompoundTag wireless = new CompoundTag();
        // Each frequency slot is saved under its index so read can restore it into the same slot.
        for (int i = 0; i < wirelessFrequencies.getContainerSize(); i++) wireless.put("Slot" + i, wirelessFrequencies.getItem(i).saveOptional(registries));
        tag.put("WirelessFrequencies", wireless);
    }
    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // Keys missing from older saves fall back to defaults: this colour, charge 4, fuse 25 and
        // MIN_VALUE shot times. Rocket counts are clamped to their magazines.
        super.read(tag, registries, clientPacket); yaw = tag.getInt("Yaw"); pitch = tag.getInt("Pitch"); flares = tag.getInt("Flares"); grenadeRacks = tag.getInt("GrenadeRacks"); lastGrenadeShot = tag.getLong("LastGrenadeShot"); smokeGrenadeRacks = tag.getInt("SmokeGrenadeRacks"); smokeGrenadeColor = tag.contains("SmokeGrenadeColor") ? tag.getInt("SmokeGrenadeColor") : 16383998; smokeGrenadesSelected = tag.getBoolean("SmokeGrenadesSelected");
        largeBreechOpen = tag.getBoolean("LargeBreechOpen"); largeShellInserted = tag.getBoolean("LargeShellInserted");
        largeSmokeShellInserted = tag.getBoolean("LargeSmokeShellInserted");
        largeShellRammed = tag.getBoolean("LargeShellRammed"); largePropellantLoaded = tag.getBoolean("LargePropellantLoaded");
        largePropellantSize = Math.max(1, Math.min(4, tag.contains("LargePropellantSize") ? tag.getInt("LargePropellantSize") : 4));
        largeFiringCordAttached = tag.getBoolean("LargeFiringCordAttached"); largeSpentCaseWaiting = tag.getBoolean("LargeSpentCaseWaiting");
        lastLargeCannonFire = tag.getLong("LastLargeCannonFire");
        mortarPullCordMode = tag.getBoolean("MortarPullCordMode"); mortarLoaded = tag.getBoolean("MortarLoaded");
        largeFiringCordPlayer = tag.hasUUID("LargeFiringCordPlayer") ? tag.getUUID("LargeFiringCordPlayer") : null;
        gatlingAmmo = tag.getInt("GatlingAmmo"); lastGatlingShot = tag.getLong("LastGatlingShot");
        autocannonAmmo = tag.getInt("AutocannonAmmo"); autocannonAirburstAmmo = tag.getInt("AutocannonAirburstAmmo");
        autocannonAirburstSelected = tag.getBoolean("AutocannonAirburstSelected");
        autocannonAirburstHeight = tag.contains("AutocannonAirburstHeight") ? Math.max(5, Math.min(100,
                tag.getInt("AutocannonAirburstHeight"))) : 25;
        lastAutocannonShot = tag.contains("LastAutocannonShot") ? tag.getLong("LastAutocannonShot") : Long.MIN_VALUE;
        lastAutocannonLeftShot = tag.contains("LastAutocannonLeftShot") ? tag.getLong("LastAutocannonLeftShot") : Long.MIN_VALUE;
        lastAutocannonRightShot = tag.contains("LastAutocannonRightShot") ? tag.getLong("LastAutocannonRightShot") : Long.MIN_VALUE;
        // A save without this key starts on the left barrel.
        autocannonNextLeft = !tag.contains("AutocannonNextLeft") || tag.getBoolean("AutocannonNextLeft");
        rocketLauncherAmmo = Math.max(0, Math.min(5, tag.getInt("RocketLauncherAmmo")));
        rocketLauncherSmallAmmo = Math.max(0, Math.min(15, tag.getInt("RocketLauncherSmallAmmo")));
        while (rocketLauncherUsedRails() > 5 && rocketLauncherSmallAmmo > 0) rocketLauncherSmallAmmo--;
        rocketLauncherSmallSelected = tag.getBoolean("RocketLauncherSmallSelected");
        lastRocketLauncherShot = tag.contains("LastRocketLauncherShot") ? tag.getLong("LastRocketLauncherShot") : Long.MIN_VALUE;
        smallRocketLauncherAmmo = Math.max(0, Math.min(3, tag.getInt("SmallRocketLauncherAmmo")));
        lastSmallRocketLauncherShot = tag.contains("LastSmallRocketLauncherShot") ? tag.getLong("LastSmallRocketLauncherShot") : Long.MIN_VALUE;
        // A hose module is kept when its suction type matches the saved reel and rebuilt
        // otherwise, then loaded from its own tag; any other attachment drops the module.
        flameFuel = tag.getInt("FlameFuel"); water = tag.getInt("Water"); torchAmmo = tag.getInt("TorchAmmo"); torchPowder = tag.getInt("TorchPowder"); harpoons = tag.getInt("Harpoons"); rope = tag.getInt("Rope"); harpoonPowder = tag.getInt("HarpoonPowder"); harpoonWinchDirection = tag.getInt("HarpoonWinchDirection"); craneSegments = tag.getInt("CraneSegments"); craneExtension = tag.getInt("CraneExtension"); craneAttachment = tag.contains("CraneAttachment") ? tag.getString("CraneAttachment") : "hook"; if (craneAttachment.equals("delivery_reel") || craneAttachment.equals("suction_reel")) { if (hoseModule == null || hoseModule.isSuction() != craneAttachment.equals("suction_reel")) hoseModule = new CraneHoseModule(this, craneAttachment.equals("suction_reel")); if (tag.contains("HoseModule")) hoseModule.loadModule(tag.getCompound("HoseModule"), registries, clientPacket); } else hoseModule = null; craneEndPosition = tag.getInt("CraneEndPosition"); craneWinchDirection = tag.getInt("CraneWinchDirection"); physicalCraneEndCreated = tag.getBoolean("PhysicalCraneEndCreated"); activeHarpoon = tag.hasUUID("ActiveHarpoon") ? tag.getUUID("ActiveHarpoon") : null; suppliedHead = tag.getString("SuppliedHead");
        lastSirenBlast = tag.getLong("LastSirenBlast");
        sirenHighTone = tag.getBoolean("SirenHighTone");
        searchlightOn = tag.getBoolean("SearchlightOn");
        // Light positions come only from disk, so a client packet never replaces the server's
        // list.
        if (!clientPacket) { searchlightBlocks.clear(); for (long lightPos : tag.getLongArray("SearchlightBlocks")) searchlightBlocks.add(BlockPos.of(lightPos)); }
        if (tag.contains("WirelessFrequencies")) {
            CompoundTag wireless = tag.getCompound("WirelessFrequencies");
            // Each SimpleContainer setItem already calls setChanged and so re-registers the
            // receivers; the call below runs once more after all slots are in place.
            for (int i = 0; i < wirelessFrequencies.getContainerSize(); i++) wirelessFrequencies.setItem(i, ItemStack.parseOptional(registries, wireless.getCompound("Slot" + i)));
            applyWirelessFrequencies();
        }
    }
}
