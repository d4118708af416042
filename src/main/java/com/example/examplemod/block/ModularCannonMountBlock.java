/*
 * Places flat cannon-mount blocks on floors, or also on ceilings where allowed. Each mount keeps
 * four boolean sides that record links to neighbouring mounts with the same CEILING value.
 * Placement is refused when the new block together with nearby matching mounts would spread beyond
 * a width-by-width square. findCompletedCore reports the corner of a fully filled square around a
 * given member. Medium uses width 2 with ceilings allowed; Large uses width 3 on floors only.
 */
package com.example.examplemod.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

public abstract class ModularCannonMountBlock extends Block {
	public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
	public static final BooleanProperty EAST = BlockStateProperties.EAST;
	public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
	public static final BooleanProperty WEST = BlockStateProperties.WEST;
	/**
	 * Floor mounts and ceiling mounts never join each other or count toward each other's squares.
	 */
	public static final BooleanProperty CEILING = BooleanProperty.create("ceiling");

	/**
	 * Side length of the square that a cluster may fill.
	 */
	private final int width;
	private final boolean allowCeiling;

	protected ModularCannonMountBlock(int width, boolean allowCeiling, Properties properties) {
		super(properties);
		this.width = width;
		this.allowCeiling = allowCeiling;
		registerDefaultState(stateDefinition.any()
				.setValue(NORTH, false)
				.setValue(EAST, false)
				.setValue(SOUTH, false)
				.setValue(WEST, false)
				.setValue(CEILING, false));
	}

	public static final class Medium extends ModularCannonMountBlock {
		public static final MapCodec<Medium> CODEC = simpleCodec(Medium::new);

		public Medium(Properties properties) {
			super(2, true, properties);
		}

		@Override
		protected MapCodec<? extends Block> codec() {
			return CODEC;
		}
	}

	public static final class Large extends ModularCannonMountBlock {
		public static final MapCodec<Large> CODEC = simpleCodec(Large::new);

		public Large(Properties properties) {
			super(3, false, properties);
		}

		@Override
		protected MapCodec<? extends Block> codec() {
			return CODEC;
		}
	}

	@Nullable
	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		Direction face = context.getClickedFace();
		// Only a click on a top face, or on a bottom face when ceilings are allowed, can place a
		// mount. Any other face returns null, which refuses the placement.
		if (face != Direction.UP && !(allowCeiling && face == Direction.DOWN)) {
			return null;
		}
		boolean ceiling = face == Direction.DOWN;
		BlockPos pos = context.getClickedPos();
		if (!clusterFits(context.getLevel(), pos, ceiling)) {
			return null;
		}
		return connectedState(context.getLevel(), pos, ceiling);
	}

	@Override
	protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
		// Only horizontal neighbours affect the sides, so vertical updates return the state
		// unchanged. CEILING is carried over from the current state.
		if (direction.getAxis().isHorizontal()) {
			return connectedState(level, pos, state.getValue(CEILING));
		}
		return state;
	}

	private BlockState connectedState(LevelAccessor level, BlockPos pos, boolean ceiling) {
		return defaultBlockState()
				.setValue(CEILING, ceiling)
				.setValue(NORTH, joins(level, pos.north(), ceiling))
				.setValue(EAST, joins(level, pos.east(), ceiling))
				.setValue(SOUTH, joins(level, pos.south(), ceiling))
				.setValue(WEST, joins(level, pos.west(), ceiling));
	}

	private boolean joins(LevelAccessor level, BlockPos pos, boolean ceiling) {
		BlockState state = level.getBlockState(pos);
		// A neighbour links only if it is this same block on the same floor or ceiling side.
		return state.is(this) && state.getValue(CEILING) == ceiling;
	}

	// The placed block together with nearby mounts must stay within one width x width square
	private boolean clusterFits(LevelAccessor level, BlockPos placing, boolean ceiling) {
		int minX = placing.getX();
		int maxX = placing.getX();
		int minZ = placing.getZ();
		int maxZ = placing.getZ();
		int count = 1;
		// Scans a (2·width+1) square centred on the new block at the same height. Every matching
		// mount in it counts, whether or not it touches the others.
		for (int x = placing.getX() - width; x <= placing.getX() + width; x++) {
			for (int z = placing.getZ() - width; z <= placing.getZ() + width; z++) {
				BlockPos check = new BlockPos(x, placing.getY(), z);
				if (check.equals(placing)) {
					continue;
				}
				BlockState state = level.getBlockState(check);
				if (!state.is(this) || state.getValue(CEILING) != ceiling) {
					continue;
				}
				minX = Math.min(minX, x);
				maxX = Math.max(maxX, x);
				minZ = Math.min(minZ, z);
				maxZ = Math.max(maxZ, z);
				count++;
			}
		}
		// Width 2 example: a mount at x+1 gives a count of 2 and a 2-by-1 box, which fits. With
		// another mount at x+2, the x span becomes 2, which is not below 2, so placement is
		// refused.
		return count <= width * width && maxX - minX < width && maxZ - minZ < width;
	}

	@Nullable
	public BlockPos findCompletedCore(Level level, BlockPos member) {
		BlockState memberState = level.getBlockState(member);
		if (!memberState.is(this)) {
			return null;
		}
		boolean ceiling = memberState.getValue(CEILING);
		// Tries every width-by-width square that contains member. On each axis the square's origin
		// runs from member minus (width-1) up to member itself.
		for (int ox = member.getX() - width + 1; ox <= member.getX(); ox++) {
			for (int oz = member.getZ() - width + 1; oz <= member.getZ(); oz++) {
				boolean complete = true;
				for (int dx = 0; dx < width && complete; dx++) {
					// The break leaves only the dz loop; the dx loop's condition then stops once
					// complete is false.
					for (int dz = 0; dz < width; dz++) {
						BlockState state = level.getBlockState(new BlockPos(ox + dx, member.getY(), oz + dz));
						if (!state.is(this) || state.getValue(CEILING) != ceiling) {
							complete = false;
							break;
						}
					}
				}
				if (complete) {
					// Returns the minimum-x, minimum-z corner of the first complete square. For
					// width 3 and a member at (5,5), the origins tried run from (3,3) to (5,5).
					return new BlockPos(ox, member.getY(), oz);
				}
			}
		}
		return null;
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(NORTH, EAST, SOUTH, WEST, CEILING);
	}
}
