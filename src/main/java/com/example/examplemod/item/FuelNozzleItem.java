/*
 * Carries a fuel hose from a pump to a fuelling port, whether that port is in the world, on a
 * moving contraption, or on a Sable sublevel. bind stores the pump position, its dimension name
 * and the hose reach in the stack's custom data. The connect paths read these back, require the
 * same dimension and a port within reach of the pump's centre, and then link the pump (and, where
 * found, the port) and shrink the nozzle stack. Returning the hose disconnects the pump, either by
 * clicking that pump or by shift-using the item. Block entities are changed on the server only.
 */
package com.example.examplemod.item;

import com.example.examplemod.blockentity.FuelPumpBlockEntity;
import com.example.examplemod.blockentity.FuelingPortBlockEntity;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class FuelNozzleItem extends Item {
    /**
     * The position is stored as a packed long, and the dimension as its resource location string.
     */
    private static final String POS = "FuelPumpPos";
    private static final String DIM = "FuelPumpDimension";
    private static final String REACH = "FuelHoseReach";

    public FuelNozzleItem(Properties properties) {
        super(properties);
    }

    public static void bind(ItemStack stack, BlockPos pos, ResourceKey<Level> dimension, int reach) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putLong(POS, pos.asLong());
            tag.putString(DIM, dimension.location().toString());
            tag.putInt(REACH, reach);
        });
    }

    /**
     * copyTag returns a copy, so edits to the result never reach the stack. In this file only bind
     * writes the tag, through CustomData.update.
     */
    private static CompoundTag tag(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    /**
     * Only the position is compared, so a nozzle bound to the same coordinates in another
     * dimension still matches.
     */
    public static boolean belongsTo(ItemStack stack, BlockPos source) {
        if (!(stack.getItem() instanceof FuelNozzleItem)) return false;
        CompoundTag tag = tag(stack);
        return tag.contains(POS) && BlockPos.of(tag.getLong(POS)).equals(source);
    }

    /**
     * Returns false only for an unbound stack or a different dimension, which lets the caller try
     * something else. Past those checks, true means the click was handled, even when the port is
     * out of reach or no pump is found.
     */
    public static boolean connectToContraption(
        ItemStack stack,
        Player player,
        AbstractContraptionEntity entity,
        BlockPos localPos
    ) {
        CompoundTag tag = tag(stack);
        if (!tag.contains(POS)) return false;
        Level level = player.level();
        BlockPos source = BlockPos.of(tag.getLong(POS));
        // A stack without the reach key reads 0, so any endpoint not exactly at the pump centre
        // counts as out of reach.
        int reach = tag.getInt(REACH);
        if (!level.dimension().location().toString().equals(tag.getString(DIM))) {
            return false;
        }
        // The port's block centre is given in contraption-local coordinates and is turned into
        // world space before measuring.
        Vec3 endpoint = entity.toGlobalVector(Vec3.atCenterOf(localPos), 1.0F);
        // Squared distances are compared. With a reach of 16 the limit is 256, so a port 20 blocks
        // away (400) is refused.
        if (endpoint.distanceToSqr(Vec3.atCenterOf(source)) > reach * reach) {
            player.displayClientMessage(net.minecraft.network.chat.Component.literal("Fuelling port is beyond the hose reach."), true);
            return true;
        }
        if (!level.isClientSide && level.getBlockEntity(source) instanceof FuelPumpBlockEntity pump) {
            pump.connectMoving(entity.getUUID(), localPos);
            stack.shrink(1);
            player.displayClientMessage(net.minecraft.network.chat.Component.literal("Nozzle connected to moving contraption."), true);
        }
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Plain right-click tries to connect to a fuelling port on a Sable sublevel.
        // Shift+right-click returns the hose to its pump.
        if (!player.isShiftKeyDown()) {
            InteractionResult sableResult = tryConnectSablePort(level, player, stack);
            // A result other than PASS means a sublevel port was hit, whether it connected or was
            // refused, and it is returned as is.
            if (sableResult != InteractionResult.PASS) return new InteractionResultHolder<>(sableResult, stack);
            return InteractionResultHolder.pass(stack);
        }
        CompoundTag tag = tag(stack);
        // With no binding or a different dimension, the item passes and the pump is left alone.
        if (!tag.contains(POS) || !level.dimension().location().toString().equals(tag.getString(DIM))) {
            return InteractionResultHolder.pass(stack);
        }
        BlockPos source = BlockPos.of(tag.getLong(POS));
        if (!level.isClientSide && level.getBlockEntity(source) instanceof FuelPumpBlockEntity pump) pump.disconnect();
        if (!level.isClientSide) {
            // The stack is used up even if no pump is left at the stored position, so a hose whose
            // pump is gone can still be put away.
            stack.shrink(1);
            player.displayClientMessage(net.minecraft.network.chat.Component.literal("Fuel hose returned to its pump."), true);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /**
     * Finds a fuelling port on any Sable sublevel that the player is looking at.
     * Ray-casts every loaded sublevel in its own local space and picks the
     * nearest hit.
     */
    private InteractionResult tryConnectSablePort(Level level, Player player, ItemStack stack) {
        CompoundTag nozzleTag = tag(stack);
        if (!nozzleTag.contains(POS)) return InteractionResult.PASS;

        Vec3 globalStart = player.getEyePosition();
        // The ray runs from the eyes along the look direction for the player's block interaction
        // range.
        Vec3 globalEnd = globalStart.add(player.getLookAngle().scale(player.blockInteractionRange()));
        SubLevel bestSub = null;
        BlockHitResult bestHit = null;
        double bestDistance = Double.MAX_VALUE;

        for (SubLevel sub : SubLevelContainer.getContainer(level).getAllSubLevels()) {
            BlockPos center = sub.getPlot().getCenterBlock();
            Vec3 centerVec = Vec3.atLowerCornerOf(center);
            // The inverse pose gives coordinates relative to the sublevel. Adding the plot centre
            // turns them into the plot block coordinates where the sublevel's blocks are looked
            // up, so an ordinary block clip in this level can test them.
            Vec3 localStart = sub.logicalPose().transformPositionInverse(globalStart).add(centerVec);
            Vec3 localEnd = sub.logicalPose().transformPositionInverse(globalEnd).add(centerVec);
            BlockHitResult hit = level.clip(new ClipContext(
                localStart, localEnd, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
            // A clip that hits nothing reports its end point, so hits outside this sublevel's plot
            // are ignored, as are blocks that are not fuelling ports.
            if (!sub.getPlot().contains(hit.getLocation())) continue;
            if (!(level.getBlockEntity(hit.getBlockPos()) instanceof FuelingPortBlockEntity)) continue;
            // The hit is mapped back to world space, removing the centre offset first, so hits
            // from different sublevels are measured on the same scale and the nearest one wins.
            Vec3 realHit = sub.logicalPose().transformPosition(hit.getLocation().subtract(centerVec));
            double distance = realHit.distanceToSqr(globalStart);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestSub = sub;
                bestHit = hit;
            }
        }
        if (bestSub == null || bestHit == null) return InteractionResult.PASS;

        BlockPos source = BlockPos.of(nozzleTag.getLong(POS));
        int reach = nozzleTag.getInt(REACH);
        BlockPos center = bestSub.getPlot().getCenterBlock();
        // The port is kept as an offset from the plot centre, the same local form the pose
        // transforms. The reach check uses that block's centre rather than the exact hit point.
        BlockPos local = bestHit.getBlockPos().subtract(center);
        Vec3 endpoint = bestSub.logicalPose().transformPosition(Vec3.atCenterOf(local));
        if (!level.dimension().location().toString().equals(nozzleTag.getString(DIM))
            || endpoint.distanceToSqr(Vec3.atCenterOf(source)) > reach * reach) {
            if (!level.isClientSide) {
                player.displayClientMessage(net.minecraft.network.chat.Component.literal("Fuelling port is beyond the hose reach."), true);
            }
            return InteractionResult.FAIL;
        }

        // Linking happens only if a pump still stands at the stored position. connectSable gets
        // the sublevel's unique id plus the offset, and the port is pointed back at the pump.
        if (!level.isClientSide && level.getBlockEntity(source) instanceof FuelPumpBlockEntity pump) {
            pump.connectSable(bestSub.getUniqueId(), local);
            if (level.getBlockEntity(bestHit.getBlockPos()) instanceof FuelingPortBlockEntity port) {
                port.connect(source);
            }
            stack.shrink(1);
            player.displayClientMessage(net.minecraft.network.chat.Component.literal("Nozzle connected to Sable sublevel. Switch the pump on."), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        CompoundTag heldTag = tag(context.getItemInHand());
        // Clicking the very pump this nozzle is bound to puts the hose back. This is checked
        // before the port test, since a pump is not a port.
        if (
            heldTag.contains(POS)
            && BlockPos.of(heldTag.getLong(POS)).equals(context.getClickedPos())
            && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof FuelPumpBlockEntity pump
        ) {
            if (!context.getLevel().isClientSide) {
                pump.disconnect();
                context.getItemInHand().shrink(1);
                if (context.getPlayer() != null) {
                    context.getPlayer().displayClientMessage(net.minecraft.network.chat.Component.literal("Fuel nozzle returned to pump."), true);
                }
            }
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }
        // Blocks other than fuelling ports are passed on. A port clicked with an unbound nozzle
        // fails.
        if (!(context.getLevel().getBlockEntity(context.getClickedPos()) instanceof FuelingPortBlockEntity)) return InteractionResult.PASS;
        CompoundTag tag = tag(context.getItemInHand());
        if (!tag.contains(POS)) return InteractionResult.FAIL;
        BlockPos source = BlockPos.of(tag.getLong(POS));
        int reach = tag.getInt(REACH);
        SubLevelContainer container = SubLevelContainer.getContainer((Level)context.getLevel());
        // The sublevel is chosen by whether its plot contains the clicked chunk. The first match
        // is used, and with none the port counts as a plain world block.
        SubLevel clickedSub = (SubLevel)container.getAllSubLevels()
            .stream()
            .filter((sub) -> sub.getPlot().contains(new ChunkPos(context.getClickedPos())))
            .findFirst()
            .orElse(null);
        // For a sublevel port, the position is made relative to the plot centre and mapped to
        // world space through the pose before the reach check.
        Vec3 worldEndpoint = clickedSub == null
            ? Vec3.atCenterOf(context.getClickedPos())
            : clickedSub.logicalPose().transformPosition(Vec3.atCenterOf(context.getClickedPos().subtract(clickedSub.getPlot().getCenterBlock())));
        if (
            !context.getLevel().dimension().location().toString().equals(tag.getString(DIM))
            || worldEndpoint.distanceToSqr(Vec3.atCenterOf(source)) > reach * reach
        ) {
            if (context.getPlayer() != null) {
                context.getPlayer().displayClientMessage(net.minecraft.network.chat.Component.literal("Fuelling port is beyond the hose reach."), true);
            }
            return InteractionResult.FAIL;
        }
        // A sublevel port is linked by sublevel id and centre-relative offset, a world port by its
        // position. Either way the port is then told which pump feeds it.
        if (!context.getLevel().isClientSide && context.getLevel().getBlockEntity(source) instanceof FuelPumpBlockEntity pump) {
            SubLevel sub = clickedSub;
            if (sub != null) {
                BlockPos local = context.getClickedPos().subtract(sub.getPlot().getCenterBlock());
                pump.connectSable(sub.getUniqueId(), local);
            } else {
                pump.connect(context.getClickedPos());
            }
            if (context.getLevel().getBlockEntity(context.getClickedPos()) instanceof FuelingPortBlockEntity port) {
                port.connect(source);
            }
            if (context.getPlayer() != null) {
                context.getPlayer().displayClientMessage(net.minecraft.network.chat.Component.literal("Nozzle connected. Switch the pump on."), true);
                context.getItemInHand().shrink(1);
            }
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }
}
