/*
 * Gives players the hose end back as an item. An empty-hand click reads the source pump position
 * from the block entity and builds a fuel nozzle item bound to that position, the current
 * dimension and the pump's reach. It then tells the pump which player took the nozzle. Outline and
 * collision are fixed boxes that ignore the facing.
 */
package com.example.examplemod.block;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.FuelPumpBlockEntity;
import com.example.examplemod.blockentity.PhysicalFuelNozzleBlockEntity;
import com.example.examplemod.item.FuelNozzleItem;
import com.mojang.serialization.MapCodec;

import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlock;
import dev.simulated_team.simulated.content.blocks.rope.rope_connector.RopeConnectorBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Rope connector acting as the physical end of a fuel pump's hose; clicking it hands back the bound nozzle item. */
public class PhysicalFuelNozzleBlock extends RopeConnectorBlock {
    public static final MapCodec<PhysicalFuelNozzleBlock> CODEC = simpleCodec(PhysicalFuelNozzleBlock::new);

    public PhysicalFuelNozzleBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override protected MapCodec<? extends DirectionalBlock> codec() { return CODEC; }
    @Override public BlockEntityType<? extends RopeConnectorBlockEntity> getBlockEntityType() {
        return TorchCannon.PHYSICAL_FUEL_NOZZLE_BE.get();
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The outline is an 8-pixel cube raised 3 pixels. The collision box is narrower and
        // shorter: 6 wide, spanning y 3..9.
        return box(4, 3, 4, 12, 11, 12);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return box(5, 3, 5, 11, 9, 11);
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // With no nozzle block entity or no recorded pump, the click passes on both sides, leaving
        // it to other handling.
        if (!(level.getBlockEntity(pos) instanceof PhysicalFuelNozzleBlockEntity nozzle) || nozzle.getSourcePump() == null)
            return InteractionResult.PASS;
        BlockPos source = nozzle.getSourcePump();
        // If no pump block entity is still at the stored position, nothing is given, but the click
        // still reports success.
        if (!level.isClientSide && level.getBlockEntity(source) instanceof FuelPumpBlockEntity pump) {
            ItemStack item = new ItemStack(TorchCannon.FUEL_NOZZLE.get());
            FuelNozzleItem.bind(item, source, level.dimension(), pump.maxReach(level));
            // When the inventory is full, the item drops at the player instead.
            if (!player.getInventory().add(item)) player.drop(item, false);
            // The pump is told only after the bound item has been handed over.
            pump.takeNozzle(player.getUUID());
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
