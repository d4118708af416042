/*
 * Builds a top-down colour map of the loaded terrain around a point into ExploredChunksData. The
 * map window is announced first. Then each already-loaded chunk overlapping the square is scanned
 * column by column. Each column's surface colour, tinted by biome and shaded by slope, is recorded
 * as one pixel.
 */
package com.example.examplemod.map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public final class ExplorationTracker {
    private ExplorationTracker() {
    }

    public static void captureLoadedArea(ServerLevel level, ExploredChunksData data, BlockPos centre, int radius) {
        data.beginMapWindow(centre.getX(), centre.getZ(), radius);
        // The shift binds after + and -, so this is (x - radius) >> 4, and an arithmetic shift
        // floors. With centre x 100 and radius 40 the chunks run from 60>>4 = 3 to 140>>4 = 8, and
        // block -1 maps to chunk -1.
        int minChunkX = centre.getX() - radius >> 4;
        int maxChunkX = centre.getX() + radius >> 4;
        int minChunkZ = centre.getZ() - radius >> 4;
        int maxChunkZ = centre.getZ() + radius >> 4;
        for (int z = minChunkZ; z <= maxChunkZ; z++) {
            for (int x = minChunkX; x <= maxChunkX; x++) {
                // Chunks that are not loaded are skipped rather than loaded, so this pass records
                // no pixels for them.
                if (level.hasChunk(x, z)) captureChunk(level, data, new ChunkPos(x, z));
            }
        }
    }

    private static void captureChunk(ServerLevel level, ExploredChunksData data, ChunkPos chunk) {
        for (int localZ = 0; localZ < 16; localZ++) {
            for (int localX = 0; localX < 16; localX++) {
                int x = chunk.getMinBlockX() + localX;
                int z = chunk.getMinBlockZ() + localZ;
                // The WORLD_SURFACE height is one above the topmost non-air block, hence the -1.
                int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                BlockPos surface = new BlockPos(x, y, z);
                // Look through light blocks (and the air around them) to the real surface below
                if (level.getBlockState(surface).is(Blocks.LIGHT)) {
                    // The scan stops at the bottom build limit, so a column of only light blocks
                    // and air cannot run below the world.
                    do {
                        surface = surface.below();
                    } while (surface.getY() > level.getMinBuildHeight()
                            && (level.getBlockState(surface).is(Blocks.LIGHT) || level.getBlockState(surface).isAir()));
                }

                BlockState state = level.getBlockState(surface);
                int color = state.getMapColor(level, surface).col;
                Biome biome = level.getBiome(surface).value();
                // Grass, water and leaves take the biome's tint instead of their flat map colour.
                if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS)) {
                    color = biome.getGrassColor(x, z);
                } else if (state.is(Blocks.WATER)) {
                    color = biome.getWaterColor();
                } else if (state.is(BlockTags.LEAVES)) {
                    color = biome.getFoliageColor();
                }

                // Shade by height difference to the north and west neighbours
                int northY = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z - 1) - 1;
                int westY = level.getHeight(Heightmap.Types.WORLD_SURFACE, x - 1, z) - 1;
                // Relief is the summed height difference toward north and west, clamped to -3..3.
                // With y 70, north 68 and west 69 it is 2 + 1 = 3, giving a factor of 1.225. It
                // uses the heightmap y, not the adjusted surface.
                int relief = Math.max(-3, Math.min(3, (y - northY) + (y - westY)));
                color = shade(color, 1.0d + relief * 0.075d);
                data.recordPixel(x, z, color);
            }
        }
    }

    /**
     * Scales each RGB channel, clamps it to 0..255 and drops the alpha bits. For 0x808080 at
     * factor 1.225, each channel becomes 128*1.225 = 156.8, truncated to 156 (0x9C).
     */
    private static int shade(int colour, double factor) {
        int r = colour >> 16 & 255;
        int g = colour >> 8 & 255;
        int b = colour & 255;
        r = (int) Math.max(0, Math.min(255, r * factor));
        g = (int) Math.max(0, Math.min(255, g * factor));
        b = (int) Math.max(0, Math.min(255, b * factor));
        return r << 16 | g << 8 | b;
    }
}
