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
    /** The clip rectangles in the order set; null where clipping was turned off. */
    public final List<Fill> scissors = new ArrayList<>();

    public PoseStack pose() {
        return pose;
    }

    /**
     * Only the pose's translation is applied; scale and rotation are ignored, unlike Minecraft.
     */
    private int offsetX() {
        return Math.round(pose.last().pose().m30());
    }

    private int offsetY() {
        return Math.round(pose.last().pose().m31());
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        // Corners are kept as given; Minecraft swaps them so that x1 ≤ x2 and y1 ≤ y2.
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

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    /** Draws text broken into lines no wider than the width, one line height apart. */
    public void drawWordWrap(Font font, Component text, int x, int y, int width, int color) {
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            if (!line.isEmpty() && font.width(line + " " + word) > width) {
                drawString(font, line.toString(), x, y, color, false);
                y += font.lineHeight;
                line.setLength(0);
            }
            line.append(line.isEmpty() ? "" : " ").append(word);
        }
        if (!line.isEmpty()) drawString(font, line.toString(), x, y, color, false);
    }

    /** Clips what is drawn next to a rectangle, until disableScissor; the recording keeps the rectangles set. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissors.add(new Fill(x1 + offsetX(), y1 + offsetY(), x2 + offsetX(), y2 + offsetY(), 0));
    }

    public void disableScissor() {
        scissors.add(null);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        items.add(new Item(stack, x + offsetX(), y + offsetY()));
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        tooltips.add(stack);
    }
}
