// Stand-in for the game's render buffers (Minecraft is not served here): records what was drawn and draws nothing.
package standin;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector3f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

public final class RecordingBuffers implements MultiBufferSource {
    private final Map<RenderType, List<Vector3f>> vertices = new LinkedHashMap<>();
    private final List<String> texts = new ArrayList<>();

    @Override
    public VertexConsumer getBuffer(RenderType renderType) {
        List<Vector3f> drawn = vertices.computeIfAbsent(renderType, t -> new ArrayList<>());
        return new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                // Keeps only positions; the game's buffers also store each vertex's colour and
                // texture data.
                drawn.add(new Vector3f(x, y, z));
                return this;
            }
        };
    }

    /** The text drawn, in order, as the font draws it into these buffers. */
    public void recordText(String text) {
        texts.add(text);
    }

    public List<String> texts() {
        return texts;
    }

    /** How much was drawn at all: every vertex, whatever its render type, and every text. */
    public int drawn() {
        return vertices.values().stream().mapToInt(List::size).sum() + texts.size();
    }

    public List<Vector3f> vertices(RenderType renderType) {
        return vertices.getOrDefault(renderType, List.of());
    }
}
