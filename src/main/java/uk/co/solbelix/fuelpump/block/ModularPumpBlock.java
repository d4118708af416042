/*
 * Adds a kind to the base pump block, and the kind changes how the block is placed, removed,
 * rotated and clicked. The suction kind takes two blocks. It refuses placement when the block
 * below can't be replaced. Placing it writes an intake block below that points back up at it, and
 * removing it clears that intake if the intake still points here. A click is matched against where
 * it hit the front face. The compressor has a single power button. The other kinds try, in order:
 * returning a held nozzle, the front panel, a power toggle, sneak handling, reeling the nozzle in,
 * and finally deploying through the parent at a hose exit point.
 */
package uk.co.solbelix.fuelpump.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import uk.co.solbelix.fuelpump.blockentity.FuelPumpBlockEntity;
import uk.co.solbelix.fuelpump.entity.FuelNozzleEntity;
import uk.co.solbelix.fuelpump.menu.FuelPumpReelMenu;
import uk.co.solbelix.fuelpump.registry.ModBlocks;
import uk.co.solbelix.fuelpump.registry.ModItems;

/** One block class covering several pump variants; the kind selects its behaviour. */
public class ModularPumpBlock extends FuelPumpBlock {
    public enum Kind { COMPACT, PUMP, DELIVERY, SUCTION, COMPRESSOR, AIR_TANK }

    /**
     * Fixed at construction, so each registered block instance keeps one behaviour.
     */
    public final Kind kind;
    public ModularPumpBlock(BlockBehaviour.Properties properties, Kind kind) { super(properties); this.kind = kind; }

    /** Suction versions have a two-block footprint: the reel in the upper block and the intake below.
     *  They can only be placed when the lower block is replaceable. */
    @Override public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context);
        // Returning null cancels placement, and this only happens for suction when the position
        // directly below can't be replaced.
        return state != null && kind == Kind.SUCTION && !context.getLevel()
                .getBlockState(context.getClickedPos().relative(Direction.DOWN)).canBeReplaced() ? null : state;
    }

    /** Places the intake block below a suction reel. */
    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (kind == Kind.SUCTION && !level.isClientSide) {
            // The intake is given the opposite direction, UP, as its owner, so it points back at
            // this reel.
            Direction owner = Direction.DOWN;
            BlockPos intake = pos.relative(owner);
            // If the block below is no longer replaceable, no intake is written and the reel
            // stands alone.
            if (level.getBlockState(intake).canBeReplaced())
                level.setBlock(intake, ModBlocks.SUCTION_INTAKE.get().defaultBlockState().setValue(SuctionIntakeBlock.OWNER, owner.getOpposite()), Block.UPDATE_ALL);
        }
    }

    @Override public void onRemove(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        // Comparing blocks skips changes that only touch state properties, so switching the reel
        // mode or power doesn't remove the intake.
        if (!state.is(replacement.getBlock()) && kind == Kind.SUCTION && !level.isClientSide) {
            BlockPos intake = pos.below(); BlockState intakeState = level.getBlockState(intake);
            // The intake is removed only if its owner direction leads back to this position, so an
            // intake that belongs to another reel is left alone.
            if (intakeState.is(ModBlocks.SUCTION_INTAKE.get()) && intake.relative(intakeState.getValue(SuctionIntakeBlock.OWNER)).equals(pos)) level.removeBlock(intake, false);
        }
        super.onRemove(state, level, pos, replacement, moving);
    }

    /** The compact variant carries a shorter hose. */
    public float hoseLimit() { return kind == Kind.COMPACT ? 15F : 50F; }

    /** Using a held nozzle on the block returns it to the pump. */
    @Override protected net.minecraft.world.ItemInteractionResult useItemOn(ItemStack stack, BlockState state,
            Level level, BlockPos position, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only a nozzle in the main hand counts; anything else falls through to the empty-hand
        // handling.
        if (hand == InteractionHand.MAIN_HAND && ModItems.isNozzle(stack)) {
            if (level.isClientSide) return net.minecraft.world.ItemInteractionResult.SUCCESS;
            if (level.getBlockEntity(position) instanceof FuelPumpBlockEntity pump) {
                FuelNozzleEntity nozzle = pump.findNozzle();
                // Only the player who is holding this pump's nozzle can return it; for anyone else
                // the click falls through to useWithoutItem.
                if (nozzle != null && nozzle.getHolder() == player) { pump.returnNozzle(nozzle); return net.minecraft.world.ItemInteractionResult.CONSUME; }
            }
            return net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        return net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override public BlockState getRotatedBlockState(BlockState state, Direction axis) {
        // Suction reels keep their state so the intake below stays attached.
        return kind == Kind.SUCTION ? state : super.getRotatedBlockState(state, axis); }

    /** Interacts with the model-specific panel controls without reserving the whole front face. */
    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos position,
            Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(position) instanceof FuelPumpBlockEntity pump)) return InteractionResult.PASS;
        // The client reports success without acting; the server does the work below.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (kind == Kind.COMPRESSOR) {
            Direction front = state.getValue(FACING);

            // Offset of the hit inside the block, each axis from 0 to 1.
            Vec3 local = hit.getLocation().subtract(Vec3.atLowerCornerOf(position));
            // Horizontal position across the front face, measured from the viewer's left edge. For
            // example, facing EAST with a hit at z .3 gives .3.
            double frontDistance = switch (front) {
                case SOUTH -> 1 - local.x; case EAST -> local.z; case WEST -> 1 - local.z; default -> local.x;
            };
            // Power button area, from 3/16 to 7/16 across and from 9.5/16 to 13.5/16 up the face.
            if (hit.getDirection() == front && frontDistance >= .1875 && frontDistance <= .4375
                    && local.y >= .59375 && local.y <= .84375) {
                pump.toggleSystemPower();
                return InteractionResult.CONSUME;
            }
            // The compressor has no nozzle or reel handling, so other clicks do nothing.
            return InteractionResult.PASS;
        }
        // The pump's nozzle, whether it is docked, held or lying in the world.
        FuelNozzleEntity docked = pump.findNozzle();
        if (docked != null && docked.getHolder() == player) { pump.returnNozzle(docked); return InteractionResult.CONSUME; }

        Direction front = state.getValue(FACING);

        Vec3 local = hit.getLocation().subtract(Vec3.atLowerCornerOf(position));
        double frontDistance = switch (front) {
            case SOUTH -> 1 - local.x; case EAST -> local.z; case WEST -> 1 - local.z; default -> local.x;
        };
        boolean delivery = kind == Kind.DELIVERY;
        // Panel bounds: delivery uses .68 to .96 across and starts at y .68; other kinds use .10
        // to .48 and start at y .12; both end at y .98.
        double panelStart = delivery ? .68 : .10, panelEnd = delivery ? .96 : .48, panelBottom = delivery ? .68 : .12;
        if (hit.getDirection() == front && frontDistance >= panelStart && frontDistance <= panelEnd
                && local.y >= panelBottom && local.y <= .98) {
            // The upper strip of the panel toggles power and the lower part opens the reel menu.
            // For example, a non-delivery click at .3 across and y .7 toggles power, while one at
            // y .3 opens the menu.
            double systemStart = delivery ? .82 : .58;
            if (local.y >= systemStart) pump.toggleSystemPower();
            else FuelPumpReelMenu.open(player, pump);
            return InteractionResult.CONSUME;
        }
        // The && binds first, so this fires for the PUMP kind, or whenever the nozzle is docked.
        if (kind == Kind.PUMP || docked != null && docked.isDocked()) {
            pump.toggleSystemPower();
            return InteractionResult.CONSUME;
        }
        // Sneaking hands the click to the parent, with the hit redirected onto the front face at
        // the same location.
        if (player.isShiftKeyDown())
            return super.useWithoutItem(state, level, position, player,
                    new BlockHitResult(hit.getLocation(), state.getValue(FACING), position, false));
        // A nozzle reaching this point exists but isn't docked, so a click flips the reel between
        // retract and stop.
        if (docked != null) {
            pump.setReelMode(pump.isRetracting() ? ReelMode.STOP : ReelMode.RETRACT);
            return InteractionResult.CONSUME;
        }
        Direction deployFacing = state.getValue(FACING);
        // Hose exit point on the front face: delivery sits at height .48 and the others at .12.
        // For example, facing north it is at x .85, z 0.
        Vec3 exit = delivery
                ? switch (deployFacing) { case SOUTH -> new Vec3(.15, .48, 1); case EAST -> new Vec3(1, .48, .85); case WEST -> new Vec3(0, .48, .15); default -> new Vec3(.85, .48, 0); }
                : switch (deployFacing) { case SOUTH -> new Vec3(.15, .12, 1); case EAST -> new Vec3(1, .12, .85); case WEST -> new Vec3(0, .12, .15); default -> new Vec3(.85, .12, 0); };
        // The parent receives a hit placed at that exit point, facing front, instead of where the
        // player clicked.
        return super.useWithoutItem(state, level, position, player,
                new BlockHitResult(Vec3.atLowerCornerOf(position).add(exit), deployFacing, position, false));
    }
}
