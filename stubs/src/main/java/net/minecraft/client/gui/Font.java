// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.client.gui;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import standin.RecordingBuffers;

/** The game's font, every glyph 6 pixels wide; text drawn into buffers is one quad a glyph, and a recording keeps the text. */
public class Font {
    private static final int GLYPH_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * GLYPH_WIDTH;
    }

    /**
     * Colour, shadow, mode and light are ignored; Minecraft's glyphs also differ in width.
     */
    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose, MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        VertexConsumer consumer = buffers.getBuffer(RenderType.text());
        for (int i = 0; i < text.length(); i++) {
            float left = x + i * GLYPH_WIDTH;
            float[][] corners = {{left, y}, {left, y + lineHeight - 1}, {left + GLYPH_WIDTH - 1, y + lineHeight - 1}, {left + GLYPH_WIDTH - 1, y}};
            for (float[] corner : corners) {
                Vector3f at = pose.transformPosition(new Vector3f(corner[0], corner[1], 0));
                consumer.addVertex(at.x, at.y, at.z);
            }
        }
        if (buffers instanceof RecordingBuffers recording) recording.recordText(text);
        return (int) x + width(text);
    }

    public enum DisplayMode {
        NORMAL
    }
}
