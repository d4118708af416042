/*
 * Block item that holds a model string, readable through model(), and registers a custom item
 * renderer. initializeClient adds a client extension whose getCustomRenderer returns
 * RadioEquipmentItemRenderer.instance(), which is the same call for every instance whatever its
 * model.
 */
package com.example.examplemod.item;

import com.example.examplemod.client.render.RadioEquipmentItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class RadioEquipmentBlockItem extends BlockItem {
    private final String model;

    public RadioEquipmentBlockItem(Block block, Properties properties, String model) {
        super(block, properties);
        this.model = model;
    }

    public String model() {
        return model;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return RadioEquipmentItemRenderer.instance();
            }
        });
    }
}
