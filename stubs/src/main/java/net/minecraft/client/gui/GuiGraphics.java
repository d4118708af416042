// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Draws a screen; the stand-in host draws nothing and records the rectangles, text and items, in screen pixels. */
public class GuiGraphics {
    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    public record Text(String text, int x, int y, int color) {
    }

    public record Item(ItemStack stack, int x, int y) {
    }

    private final PoseStack pose = new PoseStack();
    public final List<Fill> fills = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();
    public final List<Item> items = new ArrayList<>();
    public final List<ItemStack> tooltips = new ArrayList<>();

    public PoseStack pose() {
        return pose;
    }

    private int offsetX() {
        return Math.round(pose.last().pose().m30());
    }

    private int offsetY() {
        return Math.round(pose.last().pose().m31());
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(x1 + offsetX(), y1 + offsetY(), x2 + offsetX(), y2 + offsetY(), color));
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        texts.add(new Text(text, x + offsetX(), y + offsetY(), color));
        return x + font.width(text);
    }

    /** Draws text centred on x. */
    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        texts.add(new Text(text, x - font.width(text) / 2 + offsetX(), y + offsetY(), color));
    }

    public void renderItem(ItemStack stack, int x, int y) {
        items.add(new Item(stack, x + offsetX(), y + offsetY()));
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        tooltips.add(stack);
    }
}
