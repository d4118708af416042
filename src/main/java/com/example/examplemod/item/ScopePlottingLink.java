/*
 * Stores and reads a plotting table position in an item stack's custom data under one key. The
 * position is packed with BlockPos.asLong and restored with BlockPos.of. get reads a copy of the
 * tag and returns null when the key was never set.
 */
package com.example.examplemod.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

public final class ScopePlottingLink {
    private static final String KEY = "TorchCannonPlottingTable";

    private ScopePlottingLink() {
    }

    public static void set(ItemStack stack, BlockPos table) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putLong(KEY, table.asLong()));
    }

    @Nullable
    public static BlockPos get(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.contains(KEY) ? BlockPos.of(tag.getLong(KEY)) : null;
    }
}
