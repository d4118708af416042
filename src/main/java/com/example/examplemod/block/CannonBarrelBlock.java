package com.example.examplemod.block;

import com.example.examplemod.util.CannonWrenchHelper;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The barrel beyond the turret, FACING outward like it. A Create wrench on it dismantles the
 * cannon whose turret it sits on, and does nothing when there is none.
 */
public class CannonBarrelBlock extends CannonTurretBlock {
    public CannonBarrelBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends CannonBarrelBlock> codec() {
        return simpleCodec(CannonBarrelBlock::new);
    }

    /**
     * The barrel stands two blocks out from the cabinet. Unlike the turret's lookup, this one
     * reads the world to find it.
     */
    @Override
    protected BlockPos findCabinet(Level level, BlockPos pos, BlockState state) {
        return CannonWrenchHelper.findCabinetFromBarrel(level, pos, state);
    }
}
