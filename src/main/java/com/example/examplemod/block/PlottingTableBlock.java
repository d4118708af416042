/*
 * Implements a plotting table that players build from adjacent table blocks, with placement
 * refused once the joined group would span more than three blocks on either horizontal axis or
 * hold more than nine tiles. On placement and on each horizontal neighbour change, a breadth-first
 * walk of connected tiles recomputes the tile's state: its joined sides, its offset inside the
 * footprint and the footprint size. Clicking any tile resolves the table's root tile. The client
 * then shows a waiting screen, while the server's openMap gathers explored terrain, stored plot
 * marks and linked cannons keyed by that root and sends them in one payload.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.CannonCabinetBlockEntity;
import com.example.examplemod.blockentity.HarpoonCannonBlockEntity;
import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;
import com.example.examplemod.client.PlottingMapClient;
import com.example.examplemod.entity.LargeCannonShellProjectile;
import com.example.examplemod.item.ControllerLinking;
import com.example.examplemod.item.ScopePlottingLink;
import com.example.examplemod.map.ExplorationTracker;
import com.example.examplemod.map.ExploredChunksData;
import com.example.examplemod.network.OpenPlottingMapPayload;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

import uk.co.solbelix.fuelpump.compat.SableSubLevelCompat;

public class PlottingTableBlock extends VisualUtilityBlock {
    public static final BooleanProperty NORTH = BooleanProperty.create("north");
    public static final BooleanProperty EAST = BooleanProperty.create("east");
    public static final BooleanProperty SOUTH = BooleanProperty.create("south");
    public static final BooleanProperty WEST = BooleanProperty.create("west");
    /**
     * True only on the tile sitting at both the smallest X and the smallest Z of its connected
     * group.
     */
    public static final BooleanProperty ROOT = BooleanProperty.create("root");
    /**
     * Footprint size along X and Z, clamped to 1..3 when computed in connectedState.
     */
    public static final IntegerProperty WIDTH = IntegerProperty.create("width", 1, 3);
    public static final IntegerProperty DEPTH = IntegerProperty.create("depth", 1, 3);
    /**
     * Offset of this tile from the footprint's minimum X and Z corner, clamped to 0..2.
     */
    public static final IntegerProperty X_POS = IntegerProperty.create("x_pos", 0, 2);
    public static final IntegerProperty Z_POS = IntegerProperty.create("z_pos", 0, 2);

    public PlottingTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default describes a lone tile: no joined sides, a 1 by 1 footprint, and root of
        // itself.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH).setValue(NORTH, false).setValue(EAST, false)
                .setValue(SOUTH, false).setValue(WEST, false).setValue(ROOT, true)
                .setValue(WIDTH, 1).setValue(DEPTH, 1).setValue(X_POS, 0).setValue(Z_POS, 0));
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        // Returning null cancels the placement when adding this tile would make the table too
        // large.
        if (!footprintFits(context.getLevel(), pos)) return null;
        // The table faces back toward the placing player unless it joins an existing table. In
        // that case it copies the facing of the first table neighbour found, so joined tiles share
        // one facing.
        Direction facing = context.getHorizontalDirection().getOpposite();
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockState neighbour = context.getLevel().getBlockState(pos.relative(direction));
            if (neighbour.is(this)) {
                facing = neighbour.getValue(FACING);
                break;
            }
        }
        return connectedState(context.getLevel(), pos, facing);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Only horizontal changes can add or remove connected tiles, so vertical updates keep the
        // current state. The tile keeps its own facing and recomputes everything else.
        return direction.getAxis().isHorizontal()
                ? connectedState(level, pos, state.getValue(FACING))
                : state;
    }

    /**
     * Builds the full state from the connected group, counting pos even if it is not placed yet,
     * which placement relies on.
     */
    private BlockState connectedState(BlockGetter level, BlockPos pos, Direction facing) {
        Set<BlockPos> tiles = connectedTiles(level, pos, true);
        // Bounds start at pos, so a lone tile gives a span of zero and a 1 by 1 footprint.
        int minX = pos.getX(), maxX = minX, minZ = pos.getZ(), maxZ = minZ;
        for (BlockPos tile : tiles) {
            minX = Math.min(minX, tile.getX()); maxX = Math.max(maxX, tile.getX());
            minZ = Math.min(minZ, tile.getZ()); maxZ = Math.max(maxZ, tile.getZ());
        }
        // Example: with group minimum X 10 and minimum Z 20, the tile at X 11, Z 22 gets WIDTH 2
        // or more, DEPTH 3, X_POS 1 and Z_POS 2. ROOT requires matching both minimums at once.
        return defaultBlockState()
                .setValue(FACING, facing)
                .setValue(NORTH, level.getBlockState(pos.north()).is(this))
                .setValue(EAST, level.getBlockState(pos.east()).is(this))
                .setValue(SOUTH, level.getBlockState(pos.south()).is(this))
                .setValue(WEST, level.getBlockState(pos.west()).is(this))
                .setValue(ROOT, pos.getX() == minX && pos.getZ() == minZ)
                .setValue(WIDTH, Math.min(3, maxX - minX + 1))
                .setValue(DEPTH, Math.min(3, maxZ - minZ + 1))
                .setValue(X_POS, Math.min(2, pos.getX() - minX))
                .setValue(Z_POS, Math.min(2, pos.getZ() - minZ));
    }

    /**
     * Applies the same bounding-box measure as connectedState, with the candidate counted as a
     * tile.
     */
    private boolean footprintFits(BlockGetter level, BlockPos candidate) {
        Set<BlockPos> found = connectedTiles(level, candidate, true);
        int minX = candidate.getX(), maxX = minX, minZ = candidate.getZ(), maxZ = minZ;
        for (BlockPos pos : found) {
            minX = Math.min(minX, pos.getX()); maxX = Math.max(maxX, pos.getX());
            minZ = Math.min(minZ, pos.getZ()); maxZ = Math.max(maxZ, pos.getZ());
        }
        // A span is max minus min, so a difference of 2 means three blocks. For example, tiles at
        // X 0..2 plus a candidate at X 3 give a span of 3 and are refused.
        return maxX - minX < 3 && maxZ - minZ < 3 && found.size() <= 9;
    }

    /**
     * Breadth-first search over the four horizontal neighbours, collecting every reachable tile of
     * this block.
     */
    private Set<BlockPos> connectedTiles(BlockGetter level, BlockPos start, boolean includeEmptyStart) {
        Set<BlockPos> found = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // With includeEmptyStart, the start is counted even if it is not yet a table, as needed
        // when testing a placement. Without it, a non-table start yields an empty set.
        if (includeEmptyStart || level.getBlockState(start).is(this)) {
            found.add(start.immutable()); queue.add(start);
        }
        // Expansion stops once more than ten tiles are found, which is enough for footprintFits to
        // detect a group over nine.
        while (!queue.isEmpty() && found.size() <= 10) {
            BlockPos current = queue.removeFirst();
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos next = current.relative(direction);
                if (!found.contains(next) && level.getBlockState(next).is(this)) {
                    found.add(next.immutable()); queue.addLast(next);
                }
            }
        }
        return found;
    }

    /**
     * The root is the connected tile with the smallest X, ties broken by the smallest Z. If pos is
     * not a table block, the set is empty and pos itself is returned.
     */
    public BlockPos tableRoot(Level level, BlockPos pos) {
        return connectedTiles(level, pos, false).stream().min(Comparator
                .comparingInt(BlockPos::getX).thenComparingInt(BlockPos::getZ)).orElse(pos);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                               Player player, BlockHitResult hit) {
        BlockPos root = tableRoot(level, pos);
        // Both sides resolve the same root, so the client's waiting screen and the server payload
        // refer to one table.
        if (level.isClientSide) {
            PlottingMapClient.openWaiting(root);
        }
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            openMap(serverPlayer, root);
        }
        // sidedSuccess reports success on the client and consumes the action on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Skipping the default block interaction lets the linking tool's own item use handle the
        // click instead of opening the map.
        if (stack.is(TorchCannon.WEAPON_LINKING_TOOL.get())) return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        if (stack.is(TorchCannon.SPOTTING_SCOPE.get()) || stack.is(TorchCannon.TRIPOD_SPOTTING_SCOPE_ITEM.get())) {
            BlockPos root = tableRoot(level, pos);
            if (!level.isClientSide) {
                // Stores the root rather than the clicked tile, so a scope linked from any tile of
                // the table targets the same table.
                ScopePlottingLink.set(stack, root);
                player.displayClientMessage(Component.literal(
                        "Spotting scope linked to this plotting table."), true);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Any other held item behaves like an empty-hand click and opens the map.
        BlockPos root = tableRoot(level, pos);
        if (level.isClientSide) PlottingMapClient.openWaiting(root);
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) openMap(serverPlayer, root);
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Gathers and sends all map data for the table at tablePos. Callers here pass the root, the
     * key under which marks and cannon links are stored.
     */
    public static void openMap(ServerPlayer player, BlockPos tablePos) {
        ExploredChunksData data = player.serverLevel().getDataStorage()
                .computeIfAbsent(ExploredChunksData.FACTORY, "torchcannon_explored_chunks");
        // The table position is converted to world coordinates through the sub-level compat layer,
        // so the map centres on where the table actually sits in the world.
        Vec3 tableWorld = SableSubLevelCompat.toWorldPosition(player.level(), Vec3.atCenterOf(tablePos));
        BlockPos mapCentre = BlockPos.containing(tableWorld);
        // Records the currently loaded area within 208 blocks of the centre before reading pixels
        // within 210. Terrain around the table therefore reflects loaded chunks at open time.
        ExplorationTracker.captureLoadedArea(player.serverLevel(), data, mapCentre, 208);
        ExploredChunksData.PixelSnapshot terrain = data.nearbyPixels(mapCentre.getX(), mapCentre.getZ(), 210);
        long[] chunks = terrain.keys();
        int[] colors = terrain.colors();
        // Marks are flattened into parallel arrays. Each mark takes four doubles in order start X,
        // start Z, end X, end Z.
        List<ExploredChunksData.PlotMark> marks = data.marks(tablePos.asLong());
        int[] kinds = new int[marks.size()], markColors = new int[marks.size()];
        double[] coordinates = new double[marks.size() * 4];
        for (int i = 0; i < marks.size(); i++) {
            ExploredChunksData.PlotMark mark = marks.get(i);
            kinds[i] = mark.kind(); markColors[i] = mark.colour();
            coordinates[i * 4] = mark.startX(); coordinates[i * 4 + 1] = mark.startZ();
            coordinates[i * 4 + 2] = mark.endX(); coordinates[i * 4 + 3] = mark.endZ();
        }
        // Only linked positions that still hold a valid cannon are kept, and at most 64 are sent.
        List<BlockPos> linkedCannons = data.linkedPositions(tablePos.asLong()).stream()
                .map(BlockPos::of).filter(pos -> ControllerLinking.isValidCannon(player.level(), pos)).limit(64).toList();
        int count = linkedCannons.size();
        // All cannon arrays are parallel by index i, and cannonCoordinates holds three ints (X, Y,
        // Z) per cannon.
        int[] cannonCoordinates = new int[count * 3], ranges = new int[count], bearings = new int[count], pitches = new int[count];
        long[] cannonKeys = new long[count];
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            BlockPos pos = linkedCannons.get(i);
            cannonKeys[i] = pos.asLong();
            Vec3 cannonWorld = SableSubLevelCompat.toWorldPosition(player.level(), Vec3.atCenterOf(pos));
            cannonCoordinates[i * 3] = (int) Math.floor(cannonWorld.x);
            cannonCoordinates[i * 3 + 1] = (int) Math.floor(cannonWorld.y);
            cannonCoordinates[i * 3 + 2] = (int) Math.floor(cannonWorld.z);
            BlockEntity be = player.level().getBlockEntity(pos);
            // Speed defaults to 1.65 for any cannon type that does not supply its own. Bearing and
            // pitch stay 0 when no aim is read.
            double speed = 1.65; Vec3 aim = null;
            if (be instanceof CannonCabinetBlockEntity cabinet) {
                names[i] = "Torch Cannon"; speed = cabinet.getMuzzleSpeed(); aim = cabinet.getAimDirection(); pitches[i] = cabinet.getPitch();
            } else if (be instanceof HarpoonCannonBlockEntity harpoon) {
                names[i] = "Harpoon Cannon"; aim = harpoon.getAimDirection(); pitches[i] = harpoon.getPitch();
            } else if (be instanceof SignalFlareCannonBlockEntity flare) {
                String head = flare.getInstalledHead();
                // A head name is shown with underscores replaced by spaces; an empty head or the
                // value none reads as an empty mount.
                names[i] = head.isEmpty() || head.equals("none") ? "Empty Cannon Mount" : head.replace('_', ' ');
                // Muzzle speed depends on the installed head. The large cannon uses the shell
                // speed at charge 4, and unknown heads fall back to 1.65.
                speed = head.equals("large_cannon") ? LargeCannonShellProjectile.speedForCharge(4)
                        : head.equals("autocannon") ? 4.25 : head.equals("gatling") ? 3.6
                        : head.equals("small_rocket_launcher") ? 1.85 : 1.65;
                aim = flare.getAimDirection(); pitches[i] = flare.getPitch();
            } else names[i] = "Cannon";
            // Range is about speed times 100 blocks, capped at 200. For example, the autocannon's
            // 4.25 gives roughly 425, which is capped to 200. A large cannon head always reports
            // 200.
            ranges[i] = be instanceof SignalFlareCannonBlockEntity flare
                    && flare.getInstalledHead().equals("large_cannon")
                    ? 200
                    : Math.min(200, (int) Math.floor(speed / 0.01));
            if (aim != null) {
                // The aim vector is transformed as a point one aim-length from the cannon centre,
                // then the converted centre is subtracted. This applies any sub-level rotation to
                // the direction.
                Vec3 worldAim = SableSubLevelCompat.toWorldPosition(player.level(), Vec3.atCenterOf(pos).add(aim))
                        .subtract(cannonWorld);
                // atan2(x, -z) makes 0 degrees point to negative Z and 90 degrees to positive X.
                // For example, an aim of (-1, 0, 0) gives -90, which floorMod turns into 270.
                bearings[i] = Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(worldAim.x, -worldAim.z))), 360);
            }
        }
        // The client receives the centre, the table key and all parallel arrays in this fixed
        // argument order.
        PacketDistributor.sendToPlayer(player, new OpenPlottingMapPayload(
                mapCentre.getX(), mapCentre.getY(), mapCentre.getZ(), tablePos.asLong(), chunks, colors, kinds,
                markColors, coordinates, cannonCoordinates, cannonKeys, names, ranges, bearings, pitches));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The superclass registers its own properties, including the FACING used throughout,
        // before the table properties are added.
        super.createBlockStateDefinition(builder);
        builder.add(NORTH, EAST, SOUTH, WEST, ROOT, WIDTH, DEPTH, X_POS, Z_POS);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The tabletop is a slab from 10 to 14 pixels high covering the whole block.
        VoxelShape shape = Block.box(0, 10, 0, 16, 14, 16);
        // Each corner leg is added only when neither side meeting at that corner joins another
        // tile, so a joined table keeps legs only at its outer corners. For example, a tile with
        // an east neighbour loses both east legs.
        if (!state.getValue(NORTH) && !state.getValue(WEST)) {
            shape = Shapes.or(shape, Block.box(1, 0, 1, 4, 10, 4));
        }
        if (!state.getValue(NORTH) && !state.getValue(EAST)) {
            shape = Shapes.or(shape, Block.box(12, 0, 1, 15, 10, 4));
        }
        if (!state.getValue(SOUTH) && !state.getValue(WEST)) {
            shape = Shapes.or(shape, Block.box(1, 0, 12, 4, 10, 15));
        }
        if (!state.getValue(SOUTH) && !state.getValue(EAST)) {
            shape = Shapes.or(shape, Block.box(12, 0, 12, 15, 10, 15));
        }
        return shape;
    }
}
