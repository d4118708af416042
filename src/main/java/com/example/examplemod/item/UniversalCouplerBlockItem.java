/*
 * Gives each coupler block item a custom item renderer chosen by the male flag, which is fixed at
 * construction. initializeClient registers a client extension whose getCustomRenderer returns
 * UniversalCouplerItemRenderer.instance(male), so the two flag values can use different renderers.
 */
package com.example.examplemod.item;

import com.example.examplemod.client.render.UniversalCouplerItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public final class UniversalCouplerBlockItem extends BlockItem {
    private final boolean male;

    public UniversalCouplerBlockItem(Block block, Properties properties, boolean male) {
        super(block, properties);
        this.male = male;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return UniversalCouplerItemRenderer.instance(male);
            }
        });
    }
}
