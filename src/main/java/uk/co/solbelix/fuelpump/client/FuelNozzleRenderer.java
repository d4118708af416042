/*
 * Draws a fuel nozzle entity and the flexible hose linking it to its pump, simulating the hose
 * each frame as a chain of points rather than a fixed curve. The render pass first builds the
 * hose: it finds the nozzle end, the pump outlet and a lead point a short way out from that
 * outlet, then keeps a per-entity RopeState keyed by entity id, resampling it whenever the
 * paid-out length calls for a different point count. updateSimulation advances the points with
 * damped Verlet steps and gravity, then runs distance-constraint passes, sweeping each move
 * through block and sub-level collision. renderTube turns the points into a ribbed twelve-sided
 * tube, and states unseen for a while are dropped by a timed sweep.
 */
package uk.co.solbelix.fuelpump.client;

import com.example.examplemod.block.SignalFlareCannonBaseBlock;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import uk.co.solbelix.fuelpump.block.FuelPortBlock;
import uk.co.solbelix.fuelpump.block.FuelPumpBlock;
import uk.co.solbelix.fuelpump.blockentity.FuelPumpBlockEntity;
import uk.co.solbelix.fuelpump.compat.SableSubLevelCompat;
import uk.co.solbelix.fuelpump.entity.FuelNozzleEntity;
import uk.co.solbelix.fuelpump.registry.ModBlocks;

public class FuelNozzleRenderer extends EntityRenderer<FuelNozzleEntity> {
	/**
	 * Also returned by getTextureLocation; the hose's visible colour comes from per-vertex colours
	 * in addTubeVertex, not from this texture alone.
	 */
	private static final ResourceLocation HOSE_TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/white_concrete.png");

	/**
	 * Tube radius for odd rings, and also the collision radius used for every simulated point.
	 */
	private static final float HOSE_RADIUS = 0.086F;
	private static final float RIB_RADIUS = 0.103F;
	/**
	 * Target gap between simulated points, e.g. 3.0 blocks paid out gives ceil(3.0 / 0.18) + 1 =
	 * 18 points.
	 */
	private static final double POINT_SPACING = 0.18D;
	/**
	 * Count limits; at the 320 cap the real spacing grows beyond POINT_SPACING for very long
	 * hoses.
	 */
	private static final int MIN_POINTS = 8;
	private static final int MAX_POINTS = 320;
	private static final int CONSTRAINT_PASSES = 10;
	/**
	 * Gravity is per tick squared; DAMPING keeps 95.5% of each point's implied velocity every
	 * step.
	 */
	private static final double GRAVITY = 0.025D;	private static final double DAMPING = 0.955D;
	/**
	 * GROUND_FRICTION scales horizontal velocity when a point lands on something; MAX_FRAME_STEP
	 * caps a frame's simulated time to one tick.
	 */
	private static final double GROUND_FRICTION = 0.72D;	private static final double MAX_FRAME_STEP = 1.0D;	private static final double PUMP_OUTLET_FRONT = 0.48D;
	/**
	 * PUMP_OUTLET_HEIGHT is the outlet height above the pump block's floor for every non-vintage,
	 * non-modular pump.
	 */
	private static final double PUMP_OUTLET_SIDE = 0.0D;			private static final double PUMP_OUTLET_HEIGHT = 0.38D;
	/**
	 * Collision sweeps move in sub-steps no longer than this, so a point cannot jump through a
	 * thin shape in one frame.
	 */
	private static final double COLLISION_STEP = 0.06D;
	/**
	 * Each hit is refined by this many halvings, so the stopping point lies within COLLISION_STEP
	 * / 256 of the surface.
	 */
	private static final int COLLISION_BINARY_STEPS = 8;
	/**
	 * Small margin so a point lifted out of a box is placed just outside its inflated test box
	 * rather than on its edge.
	 */
	private static final double COLLISION_EPSILON = 0.002D;
	private static final int TUBE_SIDES = 12;
	private static final int RUBBER_DARK_R = 32;	private static final int RUBBER_DARK_G = 35;
	private static final int RUBBER_DARK_B = 36;
	private static final int RUBBER_LIGHT_R = 47;	private static final int RUBBER_LIGHT_G = 50;
	private static final int RUBBER_LIGHT_B = 51;
	private final ItemRenderer itemRenderer;
	/**
	 * Simulation state per nozzle entity id, kept across frames; entries are only added in
	 * renderHose and only removed by cleanupOldStates.
	 */
	private final Map<Integer, RopeState> ropeStates = new HashMap<>();
	/**
	 * Long.MIN_VALUE marks that no cleanup has run yet, so the first cleanup call always sweeps.
	 */
	private long lastCleanupGameTime = Long.MIN_VALUE;

	public FuelNozzleRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.itemRenderer = context.getItemRenderer();
		this.shadowRadius = 0.15F;
	}

	@Override
	public boolean shouldRender(FuelNozzleEntity entity, Frustum frustum, double camX, double camY, double camZ) {
		// Returns true for every frustum, so the hose, which can stretch far beyond the entity's
		// own box, keeps being drawn and simulated when the nozzle itself is off screen.
		return true;
	}

	@Override
	public void render(FuelNozzleEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		// The hose is drawn in every case; the nozzle model only while no player holds the entity.
		this.renderHose(entity, partialTick, poseStack, buffer, packedLight);
		if (entity.getHolder() == null) {
			this.renderNozzleModel(entity, poseStack, buffer, packedLight);
		}

		super.render(entity, yaw, partialTick, poseStack, buffer, packedLight);
	}

	/**
	 * A free suction head is drawn as the suction intake block; every other case draws the
	 * entity's pickup item, posed either inside a port or lying loose.
	 */
	private void renderNozzleModel(FuelNozzleEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		poseStack.pushPose();
		if (entity.isSuctionHead() && !entity.isDocked()) {
			// Shifts by half a block so the block model, which spans 0 to 1, is centred on the
			// entity in x and z.
			poseStack.translate(-0.5D, 0.0D, -0.5D);
			BlockRenderDispatcher renderer = Minecraft.getInstance().getBlockRenderer();
			renderer.renderSingleBlock(ModBlocks.SUCTION_INTAKE.get().defaultBlockState(), poseStack, buffer, packedLight, OverlayTexture.NO_OVERLAY);
		} else {
			if (entity.isDocked()) {
				BlockPos portPos = entity.getDockedPortPosition();
				BlockState portState = entity.level().getBlockState(portPos);
				// Falls back to NORTH when the block at the port position has no FACING property.
				Direction facing = portState.hasProperty(FuelPortBlock.FACING) ? portState.getValue(FuelPortBlock.FACING) : Direction.NORTH;
				float yRot = switch (facing) {
					case NORTH -> 180.0F;
					case EAST -> 90.0F;
					case SOUTH -> 0.0F;
					case WEST -> 270.0F;
					default -> 180.0F;
				};

				Vec3 dockedPos = Vec3.atCenterOf(portPos);
				// Takes a point a quarter block into the port and the port centre, both through
				// the sub-level transform, so the difference gives the world-space insert
				// direction even when the port sits on a moved sub-level.
				Vec3 insertDirection = SableSubLevelCompat.toWorldPosition(entity.level(), dockedPos.add(-facing.getStepX() * 0.25D, -facing.getStepY() * 0.25D, -facing.getStepZ() * 0.25D)).subtract(SableSubLevelCompat.toWorldPosition(entity.level(), dockedPos)).normalize();
				// Turns the model's -Z axis onto the insert direction.
				poseStack.mulPose(new Quaternionf().rotationTo(new Vector3f(0.0F, 0.0F, -1.0F), new Vector3f((float) insertDirection.x, (float) insertDirection.y, (float) insertDirection.z)));
				poseStack.translate(0.0D, -0.03D, 0.0D);
				poseStack.scale(0.72F, 0.72F, 0.72F);
			} else {
				// The 0.18 lift matches the loose-nozzle offset in getNozzleAnchor, so the hose
				// meets the lying model.
				poseStack.translate(0.0D, 0.18D, 0.0D);
				poseStack.mulPose(Axis.YP.rotationDegrees(25.0F));
				poseStack.scale(0.72F, 0.72F, 0.72F);
			}

			// Uses the FIXED display context with the entity id as the seed passed to the item
			// renderer.
			this.itemRenderer.renderStatic(new ItemStack(entity.getPickupItem()), ItemDisplayContext.FIXED, packedLight, OverlayTexture.NO_OVERLAY, poseStack, buffer, entity.level(), entity.getId());
		}

		poseStack.popPose();
	}

	private void renderHose(FuelNozzleEntity entity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		// The pose stack sits at the entity, so tube vertices are expressed relative to this
		// interpolated position.
		Vec3 rendererOrigin = entity.getPosition(partialTick);
		Vec3 nozzleAnchor = this.getNozzleAnchor(entity, partialTick);
		Vec3 pumpAnchor = this.getPumpAnchor(entity);
		Vec3 pumpLeadAnchor = this.getPumpLeadAnchor(entity, pumpAnchor);
		double straightDistance = nozzleAnchor.distanceTo(pumpLeadAnchor);
		// Never shorter than the straight gap, e.g. a stored length of 2 with endpoints 3 apart
		// uses 3, so the constraints are never asked to hold an impossible length.
		double paidOutLength = Math.max(straightDistance, entity.getRenderedHoseLength());
		// Example: 3.0 paid out gives 18 points; a very short hose is raised to 8; 100 blocks
		// would need 557 and is capped to 320.
		int desiredPointCount = Mth.clamp((int)Math.ceil(paidOutLength / POINT_SPACING) + 1, MIN_POINTS, MAX_POINTS);
		RopeState state = this.ropeStates.get(entity.getId());
		if (state == null) {
			state = RopeState.create(desiredPointCount, paidOutLength, nozzleAnchor, pumpLeadAnchor);
			this.ropeStates.put(entity.getId(), state);
		} else if (state.points.length != desiredPointCount) {
			// Resampling keeps the current hose shape instead of restarting from a fresh sag.
			state = RopeState.resample(state, desiredPointCount, paidOutLength, nozzleAnchor, pumpLeadAnchor);
			this.ropeStates.put(entity.getId(), state);
		}

		long gameTime = entity.level().getGameTime();
		// Frame time in ticks including the partial tick, so the step scales with real frame
		// spacing.
		double currentFrameTime = (double)gameTime + partialTick;
		// A new state has NaN here, which makes its first frame step zero.
		if (Double.isNaN(state.lastFrameTime)) {
			state.lastFrameTime = currentFrameTime;
		}

		// Paused or backward time gives 0; a long gap such as 5.3 ticks is cut to 1.0 so one frame
		// cannot fling the points.
		double frameStep = Mth.clamp(currentFrameTime - state.lastFrameTime, 0.0D, MAX_FRAME_STEP);
		state.lastFrameTime = currentFrameTime;
		// Read by cleanupOldStates to tell live hoses from abandoned ones.
		state.lastSeenGameTime = gameTime;
		state.ropeLength = paidOutLength;
		this.updateSimulation(entity, state, nozzleAnchor, pumpLeadAnchor, frameStep);
		this.cleanupOldStates(gameTime);
		poseStack.pushPose();
		VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(HOSE_TEXTURE));
		Matrix4f matrix = poseStack.last().pose();
		// A short straight tube joins the outlet to the lead point, then the simulated hose runs
		// from the nozzle (index 0) to the lead point (last index).
		this.renderTube(consumer, matrix, new Vec3[]{pumpAnchor, pumpLeadAnchor}, rendererOrigin, packedLight);
		this.renderTube(consumer, matrix, state.points, rendererOrigin, packedLight);
        poseStack.popPose();
	}

	/**
	 * Only the inner points move; both ends are pinned to the anchors before, during and after the
	 * constraint passes.
	 */
	private void updateSimulation(FuelNozzleEntity entity, RopeState state, Vec3 nozzleAnchor, Vec3 pumpAnchor, double frameStep) {
		Vec3[] points = state.points;
		Vec3[] previous = state.previousPoints;
		int last = points.length - 1;
		points[0] = nozzleAnchor;
		// Setting previous equal to the point gives the pinned ends zero implied velocity.
		previous[0] = nozzleAnchor;
		points[last] = pumpAnchor;
		previous[last] = pumpAnchor;
		// With a zero step the points keep their positions but the constraints below still run, so
		// moved anchors are still followed.
		if (frameStep > 0.0D) {
			// Scaled by the step squared, e.g. a 0.5 tick step gives 0.025 * 0.25 = 0.00625 blocks
			// of fall.
			double gravityStep = GRAVITY * frameStep * frameStep;
			for (int i = 1; i < last; ++i) {
				Vec3 current = points[i];
				Vec3 old = previous[i];
				// Velocity is implied by the last two positions, as in Verlet integration.
				Vec3 velocity = current.subtract(old).scale(DAMPING);
				previous[i] = current;
				Vec3 candidate = current.add(velocity).add(0.0D, (double)(-gravityStep), 0.0D);
				Vec3 collided = this.moveWithCollision(entity, current, candidate, HOSE_RADIUS);
				// If collision left the point above where gravity wanted it, it is treated as
				// resting: previous is reset so the next implied velocity is the horizontal part
				// times 0.72 and no vertical part.
				if (collided.y > candidate.y + 1.0E-4D) {
					Vec3 slowedVelocity = velocity.scale(GROUND_FRICTION);
					previous[i] = collided.subtract(slowedVelocity.x, 0.0D, slowedVelocity.z);
				}

				points[i] = collided;
			}
		}

		// Rest length per segment, e.g. 3.06 blocks over 18 points gives 0.18.
		double segmentLength = state.ropeLength / (double)(points.length - 1);
		for (int pass = 0; pass < CONSTRAINT_PASSES; pass++) {
			points[0] = nozzleAnchor;
			points[last] = pumpAnchor;
			// Snapshot so the collision sweep below runs from each point's position before this
			// pass's corrections.
			Vec3[] beforeCorrection = points.clone();
			for (int i = 0; i < last; ++i) {
				Vec3 first = points[i];
				Vec3 second = points[i + 1];
				Vec3 delta = second.subtract(first);
				double distance = delta.length();
				if (!(distance < 1.0E-6D)) {
					// Only stretch is corrected, so the hose may bunch but not exceed its length;
					// e.g. distance 0.3 with rest 0.18 gives a 0.4 fraction, a 0.12 correction and
					// a 0.18 result.
					double difference = Math.max(0.0D, (distance - segmentLength) / distance);
					Vec3 correction = delta.scale(difference);
					// A pinned end never moves, so its free neighbour takes the whole correction;
					// between two free points it is split in half.
					boolean firstFixed = i == 0;
					boolean secondFixed = i + 1 == last;
					if (firstFixed && !secondFixed) {
						points[i + 1] = second.subtract(correction);
					} else if (!firstFixed && secondFixed) {
						points[i] = first.add(correction);
					} else if (!firstFixed) {
						Vec3 half = correction.scale(0.5D);
						points[i] = first.add(half);
						points[i + 1] = second.subtract(half);
					}
				}
			}

			for (int i = 1; i < last; ++i) {
				// Keeps constraint corrections from pushing points into blocks.
				points[i] = this.moveWithCollision(entity, beforeCorrection[i], points[i], HOSE_RADIUS);
			}
		}

		points[0] = nozzleAnchor;
		points[last] = pumpAnchor;
	}

	/**
	 * Sweeps from start toward target in sub-steps and, at the first colliding sub-step,
	 * binary-searches for the last free point and stops there.
	 */
	private Vec3 moveWithCollision(FuelNozzleEntity entity, Vec3 start, Vec3 target, float radius) {
		Vec3 safeStart = start;
		// A start already inside a shape is lifted out first, or every sub-step would report a
		// hit.
		if (this.isPointColliding(entity, start, radius)) {
			safeStart = this.liftOutOfCollision(entity, start, radius);
		}

		Vec3 movement = target.subtract(safeStart);
		double distance = movement.length();
		if (distance < 1.0E-6D) {
			return safeStart;
		}

		// Example: a 0.2 block move gives ceil(3.33) = 4 sub-steps of 0.05.
		int steps = Math.max(1, (int)Math.ceil(distance / COLLISION_STEP));
		Vec3 stepMovement = movement.scale(1.0D / (double)steps);
		Vec3 current = safeStart;
		for (int step = 0; step < steps; ++step) {
			Vec3 candidate = current.add(stepMovement);
			if (this.isPointColliding(entity, candidate, radius)) {
				Vec3 low = current;
				Vec3 high = candidate;
				for (int search = 0; search < COLLISION_BINARY_STEPS; ++search) {
					Vec3 middle = low.lerp(high, 0.5D);
					if (this.isPointColliding(entity, middle, radius)) {
						high = middle;
					} else {
						low = middle;
					}
				}

				// low is always a position that tested free, so the result never ends inside a
				// shape.
				return low;
			}

			current = candidate;
		}

		return current;
	}

	/**
	 * Tests the point against the collision boxes of the 3 by 3 by 3 blocks around it, each
	 * inflated by the radius, which covers any radius below one block, then checks sub-levels.
	 */
	private boolean isPointColliding(FuelNozzleEntity entity, Vec3 point, float radius) {
		BlockPos centre = BlockPos.containing(point.x, point.y, point.z);
		// Example: 0.086 - 0.002 = 0.084; the 0.001 floor keeps the inflation positive for tiny
		// radii.
		double expandedRadius = Math.max(0.001D, radius - COLLISION_EPSILON);
		for (int x = -1; x <= 1; ++x) {
			for (int y = -1; y <= 1; ++y) {
				for (int z = -1; z <= 1; ++z) {
					BlockPos blockPos = centre.offset(x, y, z);
					BlockState blockState = entity.level().getBlockState(blockPos);
					VoxelShape shape = blockState.getCollisionShape(entity.level(), blockPos);
					if (!shape.isEmpty()) {
						for (AABB localBox : shape.toAabbs()) {
							AABB expanded = localBox.move(blockPos).inflate(expandedRadius);
							if (expanded.contains(point)) {
								return true;
							}
						}
					}
				}
			}
		}

		return SableSubLevelCompat.isPointCollidingWithSubLevels(entity.level(), point, expandedRadius);
	}

	/**
	 * Raises the point above the highest box it overlaps, repeating up to four times because the
	 * raised point may overlap a box above, then lets sub-levels push it out.
	 */
	private Vec3 liftOutOfCollision(FuelNozzleEntity entity, Vec3 point, float radius) {
		Vec3 result = point;
		for (int pass = 0; pass < 4; ++pass) {
			double bestTop = Double.NEGATIVE_INFINITY;
			boolean found = false;
			BlockPos centre = BlockPos.containing(result.x, result.y, result.z);
			for (int x = -1; x <= 1; ++x) {
				for (int y = -1; y <= 1; ++y) {
					for (int z = -1; z <= 1; ++z) {
						BlockPos blockPos = centre.offset(x, y, z);
						BlockState blockState = entity.level().getBlockState(blockPos);
						VoxelShape shape = blockState.getCollisionShape(entity.level(), blockPos);
						if (!shape.isEmpty()) {
							for (AABB localBox : shape.toAabbs()) {
								AABB worldBox = localBox.move(blockPos);
								AABB expanded = worldBox.inflate(radius - COLLISION_EPSILON);
								if (expanded.contains(result)) {
									// Place the point just above the highest overlapping box
									double top = worldBox.maxY + radius + COLLISION_EPSILON;
									if (top > bestTop) {
										bestTop = top;
									}
									found = true;
								}
							}
						}
					}
				}
			}

			if (!found) {
				break;
			}

			result = new Vec3(result.x, bestTop, result.z);
		}

		return SableSubLevelCompat.pushPointOutOfSubLevels(entity.level(), result, radius);
	}

	/**
	 * A held nozzle hangs beside the holder's view; a docked one sits just out from its port; a
	 * loose one sits a fixed height above the entity.
	 */
	private Vec3 getNozzleAnchor(FuelNozzleEntity entity, float partialTick) {
		Player holder = entity.getHolder();
		if (holder == null) {
			Vec3 entityPosition = entity.getPosition(partialTick);
			if (entity.isDocked()) {
				BlockPos portPos = entity.getDockedPortPosition();
				BlockState portState = entity.level().getBlockState(portPos);
				Direction facing = portState.hasProperty(FuelPortBlock.FACING) ? portState.getValue(FuelPortBlock.FACING) : Direction.NORTH;
				Vec3 origin = Vec3.atCenterOf(portPos);
				// Offset of 0.31 block out of the port face, taken through the sub-level transform
				// so it follows a moved sub-level.
				Vec3 outward = SableSubLevelCompat.toWorldPosition(entity.level(), origin.add(facing.getStepX() * 0.31D, facing.getStepY() * 0.31D, facing.getStepZ() * 0.31D)).subtract(SableSubLevelCompat.toWorldPosition(entity.level(), origin));
				return entityPosition.add(outward);
			} else {
				// A loose suction head's anchor is 0.95 above the entity, a normal nozzle's 0.18.
				return entityPosition.add(0.0D, entity.isSuctionHead() ? 0.95D : 0.18D, 0.0D);
			}
		} else {
			// Interpolated so the hose end moves smoothly between ticks.
			double playerX = Mth.lerp(partialTick, holder.xOld, holder.getX());
			double playerY = Mth.lerp(partialTick, holder.yOld, holder.getY());
			double playerZ = Mth.lerp(partialTick, holder.zOld, holder.getZ());
			Vec3 look = holder.getLookAngle();
			// Horizontal perpendicular of the look vector; looking south (0, 0, 1) gives (-1, 0,
			// 0), the player's right.
			Vec3 right = new Vec3(-look.z, 0.0D, look.x);
			// Looking straight up or down makes this nearly zero; it is then left unnormalised, so
			// the sideways offset almost vanishes.
			if (right.lengthSqr() > 1.0E-4D) {
				right = right.normalize();
			}

			// 72% up the holder's height, 0.35 along the look and 0.27 to the right.
			return new Vec3(playerX, playerY + holder.getBbHeight() * 0.72D, playerZ)
					.add(look.scale(0.35D))
					.add(right.scale(0.27D));
		}
	}

	private Vec3 getPumpAnchor(FuelNozzleEntity entity) {
		// A modular pump supplies its own anchor; every other pump's anchor is computed from its
		// block.
		if (FuelPumpBlockEntity.resolve(entity.level(), entity.getPumpPosition()) instanceof FuelPumpBlockEntity pump && pump.isModular()) {
			return pump.getHoseAnchor();
		} else {
			BlockPos pumpPos = entity.getPumpPosition();
			BlockState state = entity.level().getBlockState(pumpPos);
			Direction facing = state.hasProperty(FuelPumpBlock.FACING) ? (Direction)state.getValue(FuelPumpBlock.FACING) : Direction.NORTH;
						// Industrial pumps have their outlet on the neighbouring block
						// counter-clockwise from their facing.
						BlockPos outletPos = state.is((Block)ModBlocks.FUEL_PUMP_INDUSTRIAL.get()) ? pumpPos.relative(facing.getCounterClockWise()) : pumpPos;
			double outletY = state.is((Block)ModBlocks.FUEL_PUMP_VINTAGE.get()) ? (double)outletPos.getY() + 1.5D : (double)outletPos.getY() + PUMP_OUTLET_HEIGHT;
						// 0.49 block from the outlet block centre toward the facing, just inside
						// the front face.
						Vec3 storedPumpAnchor = new Vec3((double)outletPos.getX() + 0.5D + (double)facing.getStepX() * 0.49D, outletY, (double)outletPos.getZ() + 0.5D + (double)facing.getStepZ() * 0.49D);
						return SableSubLevelCompat.toWorldPosition(entity.level(), storedPumpAnchor);
				}
	}

	/**
	 * Puts a lead point a quarter block from the outlet, so the hose leaves the pump in a set
	 * direction before the simulated part begins.
	 */
	private Vec3 getPumpLeadAnchor(FuelNozzleEntity entity, Vec3 pumpAnchor) {
		BlockState state = entity.level().getBlockState(entity.getPumpPosition());
		Direction facing = state.hasProperty(FuelPumpBlock.FACING) ? (Direction)state.getValue(FuelPumpBlock.FACING) : Direction.NORTH;
		Vec3 local = Vec3.atCenterOf(entity.getPumpPosition());
		// Mounted pumps lead away from the mount face, e.g. a mount face of UP gives a quarter
		// block downward; without MOUNT_FACE it assumes UP.
		if (FuelPumpBlockEntity.resolve(entity.level(), entity.getPumpPosition()) instanceof FuelPumpBlockEntity mounted && mounted.isMounted()) {
			BlockState ownerState = entity.level().getBlockState(entity.getPumpPosition());
			Direction mount = ownerState.hasProperty(SignalFlareCannonBaseBlock.MOUNT_FACE) ? ownerState.getValue(SignalFlareCannonBaseBlock.MOUNT_FACE) : Direction.UP;
			Vec3 mountedLead = SableSubLevelCompat.toWorldPosition(entity.level(), local.add(mount.getOpposite().getStepX() * 0.25D, mount.getOpposite().getStepY() * 0.25D, mount.getOpposite().getStepZ() * 0.25D)).subtract(SableSubLevelCompat.toWorldPosition(entity.level(), local));
			return pumpAnchor.add(mountedLead);
		} else if (FuelPumpBlockEntity.resolve(entity.level(), entity.getPumpPosition()) instanceof FuelPumpBlockEntity pump && (pump.isSuction() || pump.isMounted())) {
			// Suction pumps lead a quarter block straight down in the pump's own space.
			return pumpAnchor.add(SableSubLevelCompat.toWorldPosition(entity.level(), local.add(0.0D, -0.25D, 0.0D)).subtract(SableSubLevelCompat.toWorldPosition(entity.level(), local)));
		} else {
			// Otherwise the lead runs horizontally a quarter block along the pump's facing.
			Vec3 direction = SableSubLevelCompat.toWorldPosition(entity.level(), local.add(facing.getStepX() * 0.25D, 0.0D, facing.getStepZ() * 0.25D)).subtract(SableSubLevelCompat.toWorldPosition(entity.level(), local));
			return pumpAnchor.add(direction);
		}
	}

	/**
	 * Builds one ring of vertices per point and joins neighbouring rings with quads; fewer than
	 * two points draw nothing.
	 */
	private void renderTube(VertexConsumer consumer, Matrix4f matrix, Vec3[] worldPoints, Vec3 rendererOrigin, int packedLight) {
		if (worldPoints != null && worldPoints.length >= 2) {
			int blockLight = LightTexture.block(packedLight);
			int skyLight = LightTexture.sky(packedLight);
			Vec3[][] rings = new Vec3[worldPoints.length][TUBE_SIDES];
			Vec3[][] normals = new Vec3[worldPoints.length][TUBE_SIDES];
			double[] distanceAlong = new double[worldPoints.length];
			Vec3 previousNormal = new Vec3(1.0D, 0.0D, 0.0D);
			for (int i = 0; i < worldPoints.length; ++i) {
				if (i > 0) {
					// Running arc length, used for the texture's V coordinate.
					distanceAlong[i] = distanceAlong[i - 1] + worldPoints[i].distanceTo(worldPoints[i - 1]);
				}

				Vec3 tangent;
				// End points use one-sided differences, inner points a central difference.
				if (i == 0) {
					tangent = worldPoints[1].subtract(worldPoints[0]);
				} else if (i == worldPoints.length - 1) {
					tangent = worldPoints[i].subtract(worldPoints[i - 1]);
				} else {
					tangent = worldPoints[i + 1].subtract(worldPoints[i - 1]);
				}

				if (tangent.lengthSqr() < 1.0E-6D) {
					// A zero-length tangent falls back to straight up so the ring can still be
					// built.
					tangent = new Vec3(0.0D, 1.0D, 0.0D);
				} else {
					tangent = tangent.normalize();
				}

				// Projects the last ring's normal off the new tangent, so each ring turns as
				// little as possible and the tube does not twist.
				Vec3 normalOne = previousNormal.subtract(tangent.scale(previousNormal.dot(tangent)));
				if (normalOne.lengthSqr() < 1.0E-4D) {
					// If that projection collapses, a cross with up is used, and with x when the
					// tangent itself is vertical.
					normalOne = tangent.cross(new Vec3(0.0D, 1.0D, 0.0D));
					if (normalOne.lengthSqr() < 1.0E-4D) {
						normalOne = tangent.cross(new Vec3(1.0D, 0.0D, 0.0D));
					}
				}

				normalOne = normalOne.normalize();
				Vec3 normalTwo = tangent.cross(normalOne).normalize();
				previousNormal = normalOne;
				boolean reinforcingRib = i % 2 == 0;
				// Even rings use the wider rib radius, giving the hose its ribbed outline.
				double radius = reinforcingRib ? (double)RIB_RADIUS : (double)HOSE_RADIUS;
				Vec3 centre = worldPoints[i].subtract(rendererOrigin);
				for (int side = 0; side < TUBE_SIDES; ++side) {
					// 2π split into twelve, so sides are 30 degrees apart.
					double angle = 6.283185307179586D * (double)side / (double)TUBE_SIDES;
					Vec3 outward = normalOne.scale(Math.cos(angle)).add(normalTwo.scale(Math.sin(angle))).normalize();
					rings[i][side] = centre.add(outward.scale(radius));
					normals[i][side] = outward;
				}
			}

			for (int i = 0; i < worldPoints.length - 1; ++i) {
				// Example: arc length 2.3 and a 0.18 segment give v0 0.3 and v1 0.48; the 0.01
				// floor keeps a zero-length segment's texture from collapsing.
				float v0 = (float)(distanceAlong[i] % 1.0D);
				float segmentLength = (float)worldPoints[i + 1].distanceTo(worldPoints[i]);
				float v1 = v0 + Math.max(0.01F, segmentLength);
				for (int side = 0; side < TUBE_SIDES; ++side) {
					// Wraps side 11 back to 0, closing the tube.
					int nextSide = (side + 1) % TUBE_SIDES;
					float u0 = (float)side / (float)TUBE_SIDES;
					float u1 = (float)(side + 1) / (float)TUBE_SIDES;
					this.addTubeVertex(consumer, matrix, rings[i][side], normals[i][side], u0, v0, blockLight, skyLight, i);
					this.addTubeVertex(consumer, matrix, rings[i + 1][side], normals[i + 1][side], u0, v1, blockLight, skyLight, i);
					this.addTubeVertex(consumer, matrix, rings[i + 1][nextSide], normals[i + 1][nextSide], u1, v1, blockLight, skyLight, i);
					this.addTubeVertex(consumer, matrix, rings[i][nextSide], normals[i][nextSide], u1, v0, blockLight, skyLight, i);
				}
			}
		}
	}

	/**
	 * Alternates two fixed colours by ring parity so adjacent segments form bands, and stretches
	 * the texture twice around and six times along.
	 */
	private void addTubeVertex(VertexConsumer consumer, Matrix4f matrix, Vec3 position, Vec3 normal, float u, float v, int blockLight, int skyLight, int ringIndex) {
		// Repacks the block and sky light split out in renderTube.
		int light = LightTexture.pack(blockLight, skyLight);
		consumer.addVertex(matrix, (float)position.x, (float)position.y, (float)position.z)
				.setColor((ringIndex & 1) == 0 ? 38 : 61, (ringIndex & 1) == 0 ? 53 : 78, (ringIndex & 1) == 0 ? 24 : 37, 255)
				.setUv(u * 2.0F, v * 6.0F)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(light)
				.setNormal((float)normal.x, (float)normal.y, (float)normal.z);
	}

	/**
	 * Runs at most every 100 ticks and drops states whose hose was not drawn for more than 200
	 * ticks.
	 */
	private void cleanupOldStates(long gameTime) {
		if (this.lastCleanupGameTime == Long.MIN_VALUE || gameTime - this.lastCleanupGameTime >= 100L) {
			this.lastCleanupGameTime = gameTime;
			Iterator<Map.Entry<Integer, RopeState>> iterator = this.ropeStates.entrySet().iterator();
			while (iterator.hasNext()) {
				RopeState state = iterator.next().getValue();
				if (gameTime - state.lastSeenGameTime > 200L) {
					iterator.remove();
				}
			}
		}
	}

	@Override
	public ResourceLocation getTextureLocation(FuelNozzleEntity entity) {
		return HOSE_TEXTURE;
	}

	/**
	 * Verlet state for one hose: current and previous positions per point, the target length and
	 * frame timing; index 0 is the nozzle end, the last index the lead anchor.
	 */
	private static final class RopeState {
		private final Vec3[] points;
		private final Vec3[] previousPoints;
		private double ropeLength;
		/**
		 * NaN means no frame has been simulated yet.
		 */
		private double lastFrameTime = Double.NaN;
		private long lastSeenGameTime;

		private RopeState(Vec3[] points, Vec3[] previousPoints, double ropeLength) {
			this.points = points;
			this.previousPoints = previousPoints;
			this.ropeLength = ropeLength;
		}

		/**
		 * Copies the old shape onto a new point count by linear interpolation along the old
		 * indices, with zero velocity and the old timing kept.
		 */
		private static RopeState resample(RopeState oldState, int newPointCount, double ropeLength, Vec3 start, Vec3 end) {
			Vec3[] newPoints = new Vec3[newPointCount];
			Vec3[] newPrevious = new Vec3[newPointCount];
			int oldCount = oldState.points.length;
			for (int i = 0; i < newPointCount; ++i) {
				// Example: 10 old points and 19 new ones put i = 9 at old position 4.5, halfway
				// between old points 4 and 5.
				double progress = newPointCount <= 1 ? 0.0D : (double)i / (double)(newPointCount - 1);
				double oldPosition = progress * (double)(oldCount - 1);
				int low = (int)Math.floor(oldPosition);
				// Clamped because the final new point maps exactly onto the last old index.
				int high = Math.min(oldCount - 1, low + 1);
				double blend = oldPosition - (double)low;
				Vec3 point = oldState.points[low].lerp(oldState.points[high], blend);
				newPoints[i] = point;
				newPrevious[i] = point;
			}

			newPoints[0] = start;
			newPrevious[0] = start;
			newPoints[newPointCount - 1] = end;
			newPrevious[newPointCount - 1] = end;
			RopeState result = new RopeState(newPoints, newPrevious, ropeLength);
			result.lastFrameTime = oldState.lastFrameTime;
			result.lastSeenGameTime = oldState.lastSeenGameTime;
			return result;
		}

		/**
		 * Lays the points on the straight line and sags them with a sine bump, zero at both ends
		 * and largest mid-way; callers pass at least eight points, so the division below is safe
		 * from zero.
		 */
		private static RopeState create(int pointCount, double ropeLength, Vec3 start, Vec3 end) {
			Vec3[] points = new Vec3[pointCount];
			Vec3[] previous = new Vec3[pointCount];
			double straightDistance = start.distanceTo(end);
			double slack = Math.max(0.0D, ropeLength - straightDistance);
			for (int i = 0; i < pointCount; ++i) {
				double progress = (double)i / (double)(pointCount - 1);
				Vec3 point = start.lerp(end, progress);
				// Sag depth is 0.2 plus a quarter of the slack, at most 1.5; e.g. 2 blocks of
				// slack sags the middle by 0.7.
				double initialSag = Math.sin(progress * 3.141592653589793D) * Math.min(1.5D, 0.2D + slack * 0.25D);
				point = point.add(0.0D, (double)(-initialSag), 0.0D);
				points[i] = point;
				previous[i] = point;
			}

			points[0] = start;
			previous[0] = start;
			points[pointCount - 1] = end;
			previous[pointCount - 1] = end;
			return new RopeState(points, previous, ropeLength);
		}
	}

	private static record RibbonResult(Vec3 lastVertex) {
	}
}
