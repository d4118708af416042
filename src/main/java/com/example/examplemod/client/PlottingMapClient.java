/*
 * Opens a plotting map screen centred on a block, with every list argument empty, unless a
 * plotting map screen is already showing.
 */
package com.example.examplemod.client;

import com.example.examplemod.client.screen.PlottingMapScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

public final class PlottingMapClient {
    private PlottingMapClient() {
    }

    public static void openWaiting(BlockPos centre) {
        Minecraft minecraft = Minecraft.getInstance();
        // An open plotting map screen is kept as it is rather than being replaced by an empty one.
        if (!(minecraft.screen instanceof PlottingMapScreen)) {
            // The centre is passed both as separate coordinates and as its packed long form.
            minecraft.setScreen(new PlottingMapScreen(centre.getX(), centre.getY(), centre.getZ(), centre.asLong(),
                    new long[0], new int[0], new int[0], new int[0], new double[0], new int[0], new long[0],
                    new String[0], new int[0], new int[0], new int[0]));
        }
    }
}
