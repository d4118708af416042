/*
 * A wall-mounted torch block that passes the vanilla flame particle to WallTorchBlock.
 */
package com.example.examplemod.block;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.WallTorchBlock;

public class CannonWallTorchBlock extends WallTorchBlock {
    public CannonWallTorchBlock(Properties properties) {
        super(ParticleTypes.FLAME, properties);
    }
}
