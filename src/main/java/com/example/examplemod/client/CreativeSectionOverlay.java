/*
 * After the creative inventory screen renders, draws a header band over every slot that holds the
 * section marker item and whose custom data has a SectionTitle string. Each band is a dark bar
 * nine slots wide, with thin top and bottom strips, and the title drawn over it in shadowed text.
 */
package com.example.examplemod.client;

import com.example.examplemod.TorchCannon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "torchcannon", value = Dist.CLIENT)
public final class CreativeSectionOverlay {
    private CreativeSectionOverlay() {
    }

    @SubscribeEvent
    public static void render(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof CreativeModeInventoryScreen screen)) {
            return;
        }

        var graphics = event.getGuiGraphics();
        for (var slot : screen.getMenu().slots) {
            ItemStack stack = slot.getItem();
            if (!stack.is(TorchCannon.CREATIVE_SECTION_MARKER.get())) {
                continue;
            }

            // Stacks without custom data get an empty tag and are skipped by the check that
            // follows.
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            if (!tag.contains("SectionTitle")) {
                continue;
            }

            // Slot coordinates are relative to the GUI, so the screen's left and top offsets turn
            // them into screen positions.
            int x = screen.getGuiLeft() + slot.x;
            int y = screen.getGuiTop() + slot.y;
            String title = tag.getString("SectionTitle");
            // The band is 162 pixels wide, nine 18-pixel slots, starting at the marker slot; the
            // background is drawn first, then the two strips, then the text, so each layer sits
            // over the previous one.
            graphics.fill(x, y, x + 162, y + 18, 0xE12A211B);
            graphics.fill(x, y, x + 162, y + 2, 0xFFFFB34D);
            graphics.fill(x, y + 16, x + 162, y + 18, 0xFF8A4B24);
            graphics.drawString(
                Minecraft.getInstance().font,
                title,
                x + 5,
                y + 5,
                0xFFFFD98A,
                true
            );
        }
    }
}
