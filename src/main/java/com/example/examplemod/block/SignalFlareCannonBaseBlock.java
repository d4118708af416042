/*
 * Defines the base block of a turret: block state records how the base is mounted and its
 * formation, while a SignalFlareCannonBlockEntity holds the cannon's working state and gets the
 * ticks. Each right-click is first resolved to the formation's core position through
 * findFormation. It is then matched against an ordered chain of held-item cases where the first
 * match wins: menu, controller linking, head install, head-specific tools, crane ends, wrench,
 * supplies, then the empty hand. Placing or removing a base re-runs refreshAround so nearby bases
 * recompute their formation properties. Removing it also clears one of several head blocks from
 * the tile above or below it.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;
import com.example.examplemod.control.CannonControlSessions;
import com.example.examplemod.item.ControllerLinking;
import com.example.examplemod.item.SmokeGrenadeColors;
import com.example.examplemod.menu.CannonLinkMenu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class SignalFlareCannonBaseBlock extends VisualUtilityBlock implements EntityBlock {
    /**
     * True when the base hangs from a ceiling; headPos reads it to decide whether the head sits
     * below or above.
     */
    public static final BooleanProperty UPSIDE_DOWN = BooleanProperty.create("upside_down");
    /**
     * Formation width in blocks. Only 1 to 3 are legal, so setting any other value from
     * findFormation in refreshAround would throw.
     */
    public static final net.minecraft.world.level.block.state.properties.IntegerProperty FORMATION_SIZE = net.minecraft.world.level.block.state.properties.IntegerProperty.create("formation_size", 1, 3);
    /**
     * Marks the block at the formation's core position, which is where interactions look for the
     * block entity.
     */
    public static final BooleanProperty FORMATION_CORE = BooleanProperty.create("formation_core");
    public static final net.minecraft.world.level.block.state.properties.DirectionProperty MOUNT_FACE = net.minecraft.world.level.block.state.properties.DirectionProperty.create("mount_face");

    /**
     * Defaults describe a standalone 1x1 base standing on the floor, and it is its own core.
     */
    public SignalFlareCannonBaseBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(UPSIDE_DOWN, false)
                .setValue(FORMATION_SIZE, 1)
                .setValue(FORMATION_CORE, true)
                .setValue(MOUNT_FACE, Direction.UP));
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The mount face prefers a sturdy floor, then a sturdy ceiling, then the face that was
        // clicked. For example, placing against a wall with air above and below gives MOUNT_FACE
        // NORTH (if that face was clicked) and UPSIDE_DOWN false.
        BlockPos clickedPos = context.getClickedPos();
        Level level = context.getLevel();
        Direction mountFace = Block.canSupportCenter(level, clickedPos.below(), Direction.UP) ? Direction.UP
                : Block.canSupportCenter(level, clickedPos.above(), Direction.DOWN) ? Direction.DOWN : context.getClickedFace();
        // UPSIDE_DOWN is true only for a ceiling mount, so a wall-mounted base still reports its
        // head above it.
        return super.getStateForPlacement(context)
                .setValue(UPSIDE_DOWN, mountFace == Direction.DOWN)
                .setValue(MOUNT_FACE, mountFace);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<net.minecraft.world.level.block.Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // All four properties must be registered here, or the setValue calls in the constructor
        // and in placement would fail for a property the state does not have.
        builder.add(UPSIDE_DOWN, FORMATION_SIZE, FORMATION_CORE, MOUNT_FACE);
    }

    /**
     * The result depends only on UPSIDE_DOWN and ignores MOUNT_FACE: one block below for a ceiling
     * base, otherwise one block above.
     */
    public static BlockPos headPos(BlockPos basePos, BlockState baseState) {
        return baseState.getValue(UPSIDE_DOWN) ? basePos.below() : basePos.above();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SignalFlareCannonBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null for any other block entity type means no ticking, and it makes the casts
        // in the lambdas below sound.
        if (type != TorchCannon.SIGNAL_FLARE_CANNON_BE.get()) {
            return null;
        }
        // The client and server get separate tick methods, chosen once per level side.
        return level.isClientSide
                ? (ticker, pos, tickedState, entity) -> SignalFlareCannonBlockEntity.clientTick(ticker, pos, tickedState, (SignalFlareCannonBlockEntity) entity)
                : (ticker, pos, tickedState, entity) -> SignalFlareCannonBlockEntity.serverTick(ticker, pos, tickedState, (SignalFlareCannonBlockEntity) entity);
    }

    @Override
    protected net.minecraft.world.ItemInteractionResult useItemOn(
            ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            net.minecraft.world.InteractionHand hand,
            BlockHitResult hitResult
    ) {
        // Every branch works on the core's block entity, so clicking any member of a formation
        // acts on the same cannon.
        Formation formation = findFormation(level, pos);
        BlockPos corePos = formation.core();
        BlockState coreState = level.getBlockState(corePos);
        if (level.getBlockEntity(corePos) instanceof SignalFlareCannonBlockEntity cannon) {
            // Sneaking with an empty hand opens the wireless link menu. This is checked first so
            // that it wins over every item case below.
            if (stack.isEmpty() && player.isShiftKeyDown()) {
                if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                    // Only the server opens the menu. The client still returns success so the hand
                    // swings.
                    serverPlayer.openMenu(new SimpleMenuProvider(
                            (id, inventory, ignored) -> new CannonLinkMenu(id, inventory, corePos, cannon),
                            Component.literal("Wireless Base Control")
                    ), data -> {
                        // The extra data is read back on the client in this exact order: core
                        // position, action count, then one ordinal per action. Reordering the
                        // WirelessAction enum changes what stored ordinals mean.
                        data.writeBlockPos(corePos);
                        List<SignalFlareCannonBlockEntity.WirelessAction> actions = cannon.getWirelessActions();
                        data.writeVarInt(actions.size());
                        actions.forEach(action -> data.writeVarInt(action.ordinal()));
                    });
                }
                return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            // The first click with a controller links it to this core. A second click with the
            // same controller starts a control session. A controller linked elsewhere, or not
            // linked at all, is relinked here instead.
            if (stack.is(TorchCannon.HANDHELD_CONTROLLER.get())) {
                if (!level.isClientSide) {
                    BlockPos linked = ControllerLinking.getLinkedCannon(stack);
                    if (corePos.equals(linked) && player instanceof ServerPlayer serverPlayer) {
                        CannonControlSessions.start(serverPlayer, corePos);
                        player.displayClientMessage(Component.literal("Control active: W/S tilt, A/D turn, wheel boom, arrows crane end, SPACE use, SHIFT exit."), true);
                    } else {
                        ControllerLinking.setLinkedCannon(stack, corePos);
                        player.displayClientMessage(Component.literal("Portable controller linked to this cannon."), true);
                    }
                }
                return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            // A lectern panel item is always relinked to this core and is not consumed.
            if (stack.is(TorchCannon.LECTERN_CONTROL_PANEL_ITEM.get())) {
                if (!level.isClientSide) {
                    ControllerLinking.setLinkedCannon(stack, corePos);
                    player.displayClientMessage(Component.literal("Lectern controller linked. Place it down to use it."), true);
                }
                return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            // A head item either installs or is refused. Either way the click is consumed, so a
            // head item never falls through to the supply checks.
            String stackHead = headId(stack);
            if (stackHead != null) {
                // For example, a mortar head on a size-2 base fails headFits and shows the "does
                // not fit" message. Any refused head on a 1x1 base shows the 2x2 message instead.
                if (!headFits(stackHead, formation.size())) {
                    if (!level.isClientSide) {
                        player.displayClientMessage(Component.literal(
                                formation.size() == 1
                                        ? "That head needs a completed 2x2 medium base."
                                        : "That head does not fit this control-base size."
                        ), true);
                    }
                    return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
                }
                // The item is used up only when installHead reports success, and never in
                // creative. A refused install gives no message but still consumes the click.
                if (!level.isClientSide && cannon.installHead(stackHead)) {
                    if (!player.isCreative()) {
                        stack.shrink(1);
                    }
                    player.displayClientMessage(Component.literal("Installed " + headName(stackHead) + "."), true);
                }
                return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            // These items are claimed only while a large cannon head is installed. Otherwise
            // shells and propellant fall through to the supply loading below.
            if (cannon.getInstalledHead().equals("large_cannon")) {
                boolean cannonItem = stack.is(TorchCannon.CANNON_WRENCH.get())
                        || stack.is(TorchCannon.LARGE_CANNON_SHELL.get())
                        || stack.is(TorchCannon.LARGE_CANNON_SMOKE_SHELL.get())
                        || stack.is(TorchCannon.CANNON_RAMMER.get())
                        || stack.is(TorchCannon.LARGE_CANNON_PROPELLANT_1.get())
                        || stack.is(TorchCannon.LARGE_CANNON_PROPELLANT_2.get())
                        || stack.is(TorchCannon.LARGE_CANNON_PROPELLANT_3.get())
                        || stack.is(TorchCannon.LARGE_CANNON_PROPELLANT.get())
                        || stack.is(TorchCannon.FIRING_CORD.get());
                if (cannonItem) {
                    if (!level.isClientSide) {
                        // Sneaking with the wrench removes the head only when canRemoveLargeCannon
                        // allows it. Every other case, including the wrench without sneaking, goes
                        // to useLargeCannonItem.
                        if (stack.is(TorchCannon.CANNON_WRENCH.get()) && player.isShiftKeyDown() && cannon.canRemoveLargeCannon()) {
                            cannon.removeHeadTo(player);
                        } else {
                            boolean consumed = cannon.useLargeCannonItem(stack, player);
                            // The firing cord is a reusable tool, so it is never shrunk even when
                            // the action succeeds.
                            if (consumed && !stack.is(TorchCannon.FIRING_CORD.get()) && !player.isCreative()) {
                                stack.shrink(1);
                            }
                        }
                    }
                    return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
                }
            }
            // This mirrors the large-cannon branch for the mortar and its round, with the same
            // wrench-removal and firing-cord rules.
            if (cannon.getInstalledHead().equals("mortar")) {
                boolean mortarItem = stack.is(TorchCannon.CANNON_WRENCH.get())
                        || stack.is(TorchCannon.MORTAR_ROUND.get())
                        || stack.is(TorchCannon.FIRING_CORD.get());
                if (mortarItem) {
                    if (!level.isClientSide) {
                        if (stack.is(TorchCannon.CANNON_WRENCH.get()) && player.isShiftKeyDown() && cannon.canRemoveMortar()) {
                            cannon.removeHeadTo(player);
                        } else {
                            boolean consumed = cannon.useMortarItem(stack, player);
                            if (consumed && !stack.is(TorchCannon.FIRING_CORD.get()) && !player.isCreative()) {
                                stack.shrink(1);
                            }
                        }
                    }
                    return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
                }
            }
            // Reels from the fuel pump registry count as crane end attachments alongside the crane
            // winch, hook and claw.
            boolean craneEnd = stack.is(uk.co.solbelix.fuelpump.registry.ModItems.DELIVERY_REEL.get())
                    || stack.is(uk.co.solbelix.fuelpump.registry.ModItems.SUCTION_REEL.get())
                    || stack.is(TorchCannon.CRANE_WINCH_ATTACHMENT.get())
                    || stack.is(TorchCannon.CRANE_HOOK_ATTACHMENT.get())
                    || stack.is(TorchCannon.CRANE_CLAW_ATTACHMENT.get());
            if (craneEnd) {
                if (!level.isClientSide) {
                    // One attachment is used up per successful fit. On failure nothing is taken
                    // and the player is told a crane is needed.
                    if (cannon.fitCraneAttachment(stack, player)) {
                        if (!player.isCreative()) {
                            stack.shrink(1);
                        }
                        player.displayClientMessage(Component.literal("Crane end attachment fitted. " + cannon.supplyStatus()), true);
                    } else {
                        player.displayClientMessage(Component.literal("Install a crane first, or choose a different end attachment."), true);
                    }
                }
                return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            // This returns only when a loose harpoon rope was actually picked up. Otherwise
            // control continues to the general wrench branch below, which removes the harpoon
            // head.
            if (stack.is(TorchCannon.CANNON_WRENCH.get()) && "harpoon".equals(cannon.getInstalledHead())) {
                if (!level.isClientSide && cannon.pickUpLooseHarpoonRope(player, stack)) {
                    return net.minecraft.world.ItemInteractionResult.sidedSuccess(false);
                }
            }
            if (stack.is(TorchCannon.CANNON_WRENCH.get()) && "autocannon".equals(cannon.getInstalledHead())) {
                if (!level.isClientSide) {
                    // The wrench empties the magazine first. Removing the head needs both an empty
                    // magazine and sneaking, and a non-sneaking click on an empty magazine only
                    // shows a message.
                    boolean unloaded = cannon.unloadAutocannonAmmo(player);
                    if (!unloaded && player.isShiftKeyDown()) {
                        cannon.removeHeadTo(player);
                    } else if (!unloaded && !player.isShiftKeyDown()) {
                        player.displayClientMessage(Component.literal("The autocannon magazine is already empty."), true);
                    }
                }
                return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            if (stack.is(TorchCannon.CANNON_WRENCH.get()) && "grenade".equals(cannon.getInstalledHead())) {
                if (!level.isClientSide) {
                    // Same rule as the autocannon: loaded smoke racks are unloaded before a
                    // sneaking wrench click can remove the grenade head.
                    boolean unloaded = cannon.unloadSmokeGrenades(player);
                    if (!unloaded && player.isShiftKeyDown()) {
                        cannon.removeHeadTo(player);
                    } else if (!unloaded) {
                        player.displayClientMessage(Component.literal("No smoke grenade racks are loaded."), true);
                    }
                }
                return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            // For any other installed head, the wrench removes it with or without sneaking. With
            // no head installed, the wrench falls through to supply loading.
            if (stack.is(TorchCannon.CANNON_WRENCH.get()) && cannon.hasInstalledHead()) {
                if (!level.isClientSide) {
                    cannon.removeHeadTo(player);
                }
                return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            // Buckets are noted before loading because the stack is shrunk afterwards. An empty
            // bucket then has to be given back.
            boolean bucketSupply = stack.is(net.minecraft.world.item.Items.LAVA_BUCKET) || stack.is(net.minecraft.world.item.Items.WATER_BUCKET);
            // A negative result means the cannon refused the stack. Zero or more is the number of
            // items to take, and zero still counts as loaded.
            int loaded = cannon.loadSupply(stack);
            if (loaded >= 0) {
                if (!level.isClientSide) {
                    if (!player.isCreative()) {
                        // In creative nothing is shrunk and no empty bucket is returned. Outside
                        // creative, an empty bucket that does not fit the inventory is dropped at
                        // the player.
                        stack.shrink(loaded);
                        if (bucketSupply) {
                            ItemStack empty = new ItemStack(net.minecraft.world.item.Items.BUCKET);
                            if (!player.getInventory().add(empty)) {
                                player.drop(empty, false);
                            }
                        }
                    }
                    player.displayClientMessage(Component.literal("Loaded cannon. " + cannon.supplyStatus()), true);
                }
                return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            // These items are cannon supplies that loadSupply just refused, whether from a head
            // mismatch or full storage.
            boolean cannonSupply = stack.is(TorchCannon.FLARE_CARTRIDGE.get()) || stack.is(TorchCannon.GRENADE_RACK.get()) || bucketSupply
                    || stack.is(TorchCannon.CANNON_TORCH.get())
                    || stack.is(net.minecraft.world.item.Items.GUNPOWDER)
                    || stack.is(TorchCannon.HARPOON.get())
                    || stack.is(TorchCannon.ROPED_HARPOON.get())
                    || stack.is(TorchCannon.ROPE.get())
                    || stack.is(TorchCannon.CRANE_BOOM_SEGMENT.get());
            cannonSupply = cannonSupply || stack.is(TorchCannon.LARGE_LAUNCHER_ROCKET.get()) || stack.is(TorchCannon.SMALL_LAUNCHER_ROCKET.get());
            cannonSupply = cannonSupply || SmokeGrenadeColors.isSmokeRack(stack) || stack.is(TorchCannon.LARGE_CANNON_SHELL.get());
            cannonSupply = cannonSupply || stack.is(TorchCannon.LARGE_CANNON_SMOKE_SHELL.get())
                    || stack.is(TorchCannon.LARGE_CANNON_PROPELLANT_1.get())
                    || stack.is(TorchCannon.LARGE_CANNON_PROPELLANT_2.get())
                    || stack.is(TorchCannon.LARGE_CANNON_PROPELLANT_3.get())
                    || stack.is(TorchCannon.LARGE_CANNON_PROPELLANT.get());
            cannonSupply = cannonSupply || stack.is(TorchCannon.MORTAR_ROUND.get());
            // Returning success rather than passing keeps the held item's own use, such as
            // emptying a bucket, from running on a refused supply.
            if (cannonSupply) {
                if (!level.isClientSide) {
                    player.displayClientMessage(Component.literal("That supply does not match the installed head, or its storage is full. " + cannon.supplyStatus()), true);
                }
                return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
            // An empty hand without sneaking tries the hose module, then the large firing cord,
            // then the harpoon crank, and shows the supply status only if none of them acts.
            if (stack.isEmpty()) {
                if (!level.isClientSide
                        && !cannon.interactHoseModule(player)
                        && !cannon.pullLargeFiringCord(player)
                        && !cannon.crankHarpoon()) {
                    player.displayClientMessage(Component.literal(cannon.supplyStatus()), true);
                }
                return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
        }
        // This is reached when no block entity exists at the core, or when a non-empty item
        // matched no case. The game then continues with its default block interaction.
        return net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // This repeats the sneak-to-open-menu and empty-hand chain of useItemOn for clicks the
        // game routes here without an item.
        BlockPos corePos = findFormation(level, pos).core();
        if (level.getBlockEntity(corePos) instanceof SignalFlareCannonBlockEntity cannon) {
            if (player.isShiftKeyDown()) {
                if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                    serverPlayer.openMenu(new SimpleMenuProvider(
                            (id, inventory, ignored) -> new CannonLinkMenu(id, inventory, corePos, cannon),
                            Component.literal("Wireless Base Control")
                    ), data -> {
                        data.writeBlockPos(corePos);
                        List<SignalFlareCannonBlockEntity.WirelessAction> actions = cannon.getWirelessActions();
                        data.writeVarInt(actions.size());
                        actions.forEach(action -> data.writeVarInt(action.ordinal()));
                    });
                }
                return InteractionResult.sidedSuccess(level.isClientSide);
            }
            // Each step is tried in order and the first that reports it acted stops the chain. The
            // supply status shows only when none of them acted.
            if (!level.isClientSide
                    && !cannon.interactHoseModule(player)
                    && !cannon.pullLargeFiringCord(player)
                    && !cannon.crankHarpoon()) {
                player.displayClientMessage(Component.literal(cannon.supplyStatus()), true);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        // PASS is used here, rather than a success, when the core has no cannon block entity.
        return InteractionResult.PASS;
    }

    /** Maps a head item to its head id, or null if the stack is not a head item. */
    private static String headId(ItemStack stack) {
        // Each head item maps to exactly one id. These ids are the keys that headFits and headName
        // switch on, so adding a head means updating all three.
        if (stack.is(TorchCannon.SMALL_GATLING_HEAD.get())) return "small_gatling";
        if (stack.is(TorchCannon.TORCH_CANNON_HEAD_ITEM.get())) return "torch";
        if (stack.is(TorchCannon.HARPOON_CANNON_HEAD_ITEM.get())) return "harpoon";
        if (stack.is(TorchCannon.SIGNAL_FLARE_CANNON_BARREL_ITEM.get())) return "flare";
        if (stack.is(TorchCannon.GRENADE_TURRET_HEAD_ITEM.get())) return "grenade";
        if (stack.is(TorchCannon.GATLING_CANNON_HEAD_ITEM.get())) return "gatling";
        if (stack.is(TorchCannon.MEDIUM_AUTOCANNON_HEAD_ITEM.get())) return "autocannon";
        if (stack.is(TorchCannon.ROCKET_LAUNCHER_HEAD_ITEM.get())) return "rocket_launcher";
        if (stack.is(TorchCannon.SMALL_ROCKET_LAUNCHER_HEAD_ITEM.get())) return "small_rocket_launcher";
        if (stack.is(TorchCannon.AIR_RAID_SIREN_HEAD_ITEM.get())) return "air_raid_siren";
        if (stack.is(TorchCannon.LARGE_CANNON_HEAD_ITEM.get())) return "large_cannon";
        if (stack.is(TorchCannon.MORTAR_HEAD.get())) return "mortar";
        if (stack.is(TorchCannon.FLAMETHROWER_TURRET_HEAD_ITEM.get())) return "flame";
        if (stack.is(TorchCannon.WATER_CANNON_TURRET_HEAD_ITEM.get())) return "water";
        if (stack.is(TorchCannon.SEARCHLIGHT_TURRET_HEAD_ITEM.get())) return "searchlight";
        if (stack.is(TorchCannon.CRANE_HEAD_ITEM.get())) return "crane_small";
        if (stack.is(TorchCannon.SMALL_PIVOT_CRANE_HEAD_ITEM.get())) return "crane_pivot_small";
        if (stack.is(TorchCannon.MEDIUM_CRANE_HEAD_ITEM.get())) return "crane_medium";
        if (stack.is(TorchCannon.LARGE_CRANE_HEAD_ITEM.get())) return "crane_large";
        if (stack.is(TorchCannon.CREATE_COMPACT_CRANE_HEAD_ITEM.get())) return "crane_create_small";
        if (stack.is(TorchCannon.CREATE_ARTICULATED_CRANE_HEAD_ITEM.get())) return "crane_create_medium";
        if (stack.is(TorchCannon.CREATE_TELESCOPIC_CRANE_HEAD_ITEM.get())) return "crane_create_large";
        return null;
    }

    /** Whether a head fits a base formation of the given size. */
    private static boolean headFits(String head, int size) {
        // This is a minimum or exact formation size per head. For example, "crane_medium" fits
        // sizes 2 and 3, while "crane_large", "large_cannon" and "mortar" need exactly 3. Heads
        // not listed, such as "flare" or "small_gatling", fit any size from 1.
        return switch (head) {
            case "crane", "crane_small", "crane_pivot_small" -> size >= 1;
            case "crane_medium" -> size >= 2;
            case "crane_large" -> size == 3;
            case "crane_create_small" -> size >= 1;
            case "crane_create_medium" -> size >= 2;
            case "crane_create_large" -> size == 3;
            case "large_cannon" -> size == 3;
            case "mortar" -> size == 3;
            case "torch", "gatling", "autocannon", "rocket_launcher" -> size >= 2;
            default -> size >= 1;
        };
    }

    private static String headName(String head) {
        // Produces the display name used in the install message. Any id not listed falls back to
        // "cannon head".
        return switch (head) {
            case "gatling" -> "Gatling Cannon head";
            case "autocannon" -> "Medium Autocannon head";
            case "rocket_launcher" -> "Medium Rocket Launcher head";
            case "small_gatling" -> "Small Gatling Cannon head";
            case "flame" -> "Flamethrower head";
            case "searchlight" -> "Searchlight head";
            case "grenade" -> "Grenade Launcher head";
            case "water" -> "Water Cannon head";
            case "small_rocket_launcher" -> "Small Rocket Launcher head";
            case "flare" -> "Signal Flare head";
            case "harpoon" -> "Harpoon Cannon head";
            case "crane_create_small" -> "Create Compact Crane head";
            case "crane_create_medium" -> "Create Articulated Crane head";
            case "crane_create_large" -> "Create Telescopic Crane head";
            case "torch" -> "Torch Cannon head";
            case "air_raid_siren" -> "Air-Raid Siren head";
            case "large_cannon" -> "Large Breech-Loading Cannon";
            case "mortar" -> "Heavy Mortar";
            case "crane", "crane_small" -> "Small Crane head";
            case "crane_pivot_small" -> "Small Pivot Crane head";
            case "crane_medium" -> "Medium Crane head";
            case "crane_large" -> "Large Crane head";
            default -> "cannon head";
        };
    }

    /**
     * size is the formation width (1 to 3 when written to FORMATION_SIZE); core is the position
     * whose block entity handles interactions.
     */
    public record Formation(int size, BlockPos core) {}

    /**
     * Determines the formation size and core position for a base block: multi-block
     * control bases report their own size, every other base is a 1x1 formation.
     */
    public static Formation findFormation(Level level, BlockPos member) {
        // In every branch the core is the queried position itself. Only a
        // MultiCannonControlBaseBlock reports a size other than 1, taken from its own size().
        BlockState memberState = level.getBlockState(member);
        if (memberState.getBlock() instanceof MultiCannonControlBaseBlock multi) {
            return new Formation(multi.size(), member);
        }
        if (!memberState.is(TorchCannon.SIGNAL_FLARE_CANNON.get())) {
            return new Formation(1, member);
        }
        return new Formation(1, member);
    }

    public static void refreshAround(Level level, BlockPos changed) {
        // Scans a 5x5 square on the same Y level centred on the change, which covers any formation
        // up to 3 wide that could include the changed block.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos pos = changed.offset(dx, 0, dz);
                BlockState state = level.getBlockState(pos);
                // Only flare cannon base blocks carry the formation properties, so anything else
                // is skipped before setValue is used.
                if (!state.is(TorchCannon.SIGNAL_FLARE_CANNON.get())) continue;
                Formation formation = findFormation(level, pos);
                // Block states are shared instances and setValue returns the same object when
                // nothing changes, so the reference comparison below detects a real change.
                BlockState updated = state
                        .setValue(FORMATION_SIZE, formation.size())
                        .setValue(FORMATION_CORE, pos.equals(formation.core()));
                // UPDATE_CLIENTS sends the change to clients without a neighbour update. The write is
                // skipped when the state is unchanged, so the refresh does not repeat itself
                // without end.
                if (updated != state) level.setBlock(pos, updated, Block.UPDATE_CLIENTS);
            }
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // The check runs only when the block type actually changes. The state-only writes made by
        // refreshAround therefore do not trigger another refresh from here.
        if (!oldState.is(state.getBlock())) {
            refreshAround(level, pos);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // The head position follows this base's own UPSIDE_DOWN value, so a ceiling base clears
        // the block below it.
        BlockPos headPos = headPos(pos, state);
        BlockState headState = level.getBlockState(headPos);
        // This acts only when the base is replaced by a different block and the head tile holds
        // one of these seven head blocks. Any other block at the head position is left in place.
        if (!state.is(newState.getBlock()) && (headState.is(TorchCannon.SIGNAL_FLARE_CANNON_BARREL.get())
                || headState.is(TorchCannon.GRENADE_TURRET_HEAD.get())
                || headState.is(TorchCannon.FLAMETHROWER_TURRET_HEAD.get())
                || headState.is(TorchCannon.WATER_CANNON_TURRET_HEAD.get())
                || headState.is(TorchCannon.SEARCHLIGHT_TURRET_HEAD.get())
                || headState.is(TorchCannon.TORCH_CANNON_HEAD.get())
                || headState.is(TorchCannon.HARPOON_CANNON_HEAD.get()))) {
            // The searchlight is cleared before super.onRemove, while the block entity can still
            // be looked up, and only on the server.
            if (level.getBlockEntity(pos) instanceof SignalFlareCannonBlockEntity cannon
                    && level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
                cannon.clearSearchlight(serverLevel);
            }
            // The head block is removed outright rather than broken, so it is not dropped as an
            // item by this call.
            level.removeBlock(headPos, false);
        }
        super.onRemove(state, level, pos, newState, isMoving);
        // Neighbours are refreshed after the removal so their formation scan no longer sees this
        // base.
        if (!state.is(newState.getBlock())) {
            refreshAround(level, pos);
        }
    }
}
