/*
 * A standing torch block that passes the vanilla flame particle to TorchBlock and supplies a codec
 * built from block Properties alone.
 */
package com.example.examplemod.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.TorchBlock;

public class CannonTorchBlock extends TorchBlock {
    public static final MapCodec<CannonTorchBlock> CODEC = simpleCodec(CannonTorchBlock::new);

    public CannonTorchBlock(Properties properties) {
        super(ParticleTypes.FLAME, properties);
    }

    @Override
    public MapCodec<? extends CannonTorchBlock> codec() {
        return CODEC;
    }
}
