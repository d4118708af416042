/*
 * Turns JSON mesh files into lists of four-corner faces and draws them in the entity vertex
 * format. source maps a stand mode to a mesh path. render looks that path up in the shared CACHE,
 * and the first lookup runs load to parse the elements, place their vertices and split their faces
 * into quads. Each quad's colour index picks both a tint through colour and a block texture
 * through material.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.TorchCannon;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Vector3f;

/** Renders staff meshes loaded from JSON mesh sources in the mod's resources. */
public final class StaffMeshRenderer {
    /**
     * Filled lazily by render and keyed by mesh path. A load that throws is logged and its empty
     * or partial list is still cached, so later frames do not retry it.
     */
    private static final Map<ResourceLocation, List<Quad>> CACHE = new HashMap<>();
    /**
     * Each row of p is a float[3] in block units, and rows are shared by all quads of the same
     * element. colour is the raw index from the mesh file.
     */
    private record Quad(float[][] p, int colour) {}
    private StaffMeshRenderer() {}

    /**
     * Modes 0 to 3 each have their own mesh, and any other value, including negatives, falls back
     * to weather_staff.
     */
    public static ResourceLocation source(int mode) {
        String name = switch (mode) {
            case 0 -> "spy_staff";
            case 1 -> "surveying_staff";
            case 2 -> "spear_staff";
            case 3 -> "lantern_staff";
            default -> "weather_staff";
        };
        return ResourceLocation.fromNamespaceAndPath("torchcannon",
          "models/source/" + name + ".mesh.json");
    }

    public static void render(ResourceLocation source, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        for (Quad quad : CACHE.computeIfAbsent(source, StaffMeshRenderer::load)) {
            // The buffer is fetched for each quad because the render type depends on that quad's
            // texture.
            VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(material(quad.colour)));
            Vector3f ab = new Vector3f(quad.p[1][0] - quad.p[0][0], quad.p[1][1] - quad.p[0][1], quad.p[1][2] - quad.p[0][2]);
            Vector3f ac = new Vector3f(quad.p[2][0] - quad.p[0][0], quad.p[2][1] - quad.p[0][1], quad.p[2][2] - quad.p[0][2]);
            // Only the first three corners are used, which is enough because load repeats each
            // quad's last corner.
            Vector3f normal = ab.cross(ac).normalize();
            int[] colour = colour(quad.colour);
            for (int i = 0; i < 4; i++) {
                // Corners 0 to 3 get UVs (0,0), (1,0), (1,1) and (0,1), stretching the whole
                // texture over each quad.
                out.addVertex(pose.last().pose(), quad.p[i][0], quad.p[i][1], quad.p[i][2])
                  .setColor(colour[0], colour[1], colour[2], 255)
                  .setUv(i == 1 || i == 2 ? 1f : 0f, i >= 2 ? 1f : 0f)
                  .setOverlay(overlay).setLight(light).setNormal(normal.x, normal.y, normal.z);
            }
        }
    }

    private static List<Quad> load(ResourceLocation id) {
        List<Quad> quads = new ArrayList<>();
        try {
            Resource resource = Minecraft.getInstance().getResourceManager().getResource(id).orElseThrow();
            try (Reader reader = resource.openAsReader()) {
                // A root object with an elements array is expected. A missing key throws and stops
                // the load, but quads already built are kept.
                for (JsonElement item : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("elements")) {
                    JsonObject e = item.getAsJsonObject();
                    JsonArray o = e.getAsJsonArray("origin"), r = e.getAsJsonArray("rotation");
                    float ox = o.get(0).getAsFloat(), oy = o.get(1).getAsFloat(), oz = o.get(2).getAsFloat();
                    float rx = r.get(0).getAsFloat(), ry = r.get(1).getAsFloat(), rz = r.get(2).getAsFloat();
                    Map<String, float[]> v = new HashMap<>();
                    for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject("vertices").entrySet()) {
                        JsonArray a = entry.getValue().getAsJsonArray();
                        Vector3f vec = new Vector3f(a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat());
                        // Rotation turns the vertex about the element's origin in the order X, Y,
                        // Z, before the origin offset is added.
                        vec.rotateX((float) Math.toRadians(rx)).rotateY((float) Math.toRadians(ry)).rotateZ((float) Math.toRadians(rz));
                        // Units are sixteenths of a block, with x and z shifted by 8 so that a
                        // vertex at x 0 with origin 0 lands at (0+0+8)/16 = 0.5, mid-block, while
                        // y 0 stays on the block floor.
                        v.put(entry.getKey(), new float[]{(vec.x + ox + 8f) / 16f, (vec.y + oy) / 16f, (vec.z + oz + 8f) / 16f});
                    }
                    for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject("faces").entrySet()) {
                        JsonArray vertices = entry.getValue().getAsJsonObject().getAsJsonArray("vertices");
                        // Faces are fan-split from corner 0 into triangles stored as quads with a
                        // repeated last corner. A four-corner face gives {0,1,2,2} and {0,2,3,3},
                        // and a face with fewer than three corners gives none.
                        for (int i = 1; i < vertices.size() - 1; i++) {
                            int[] order = {0, i, i + 1, i + 1};
                            float[][] p = new float[4][];
                            for (int n = 0; n < 4; n++) p[n] = v.get(vertices.get(order[n]).getAsString());
                            // Elements without color use index 7.
                            quads.add(new Quad(p, e.has("color") ? e.get("color").getAsInt() : 7));
                        }
                    }
                }
            }
        } catch (Exception error) { TorchCannon.LOGGER.error("Could not load staff model " + id, error); }
        return quads;
    }

    /**
     * Indexes 0 to 8 each have their own RGB tint, and any other index shares the default one.
     */
    private static int[] colour(int i) { return switch (i) {
        case 0 -> new int[]{92, 48, 42}; case 1 -> new int[]{139, 87, 57}; case 2 -> new int[]{151, 119, 69};
        case 3 -> new int[]{100, 104, 101}; case 4 -> new int[]{76, 82, 88}; case 5 -> new int[]{119, 91, 53};
        case 6 -> new int[]{105, 59, 48}; case 7 -> new int[]{40, 40, 38}; case 8 -> new int[]{62, 43, 29};
        default -> new int[]{75, 61, 46};
    }; }

    /**
     * Indexes 1 to 5 get metal block textures, and every other index, including the default 7,
     * gets the stripped dark oak log texture.
     */
    private static ResourceLocation material(int i) {
        return switch (i) {
            case 1, 2 -> ResourceLocation.withDefaultNamespace("textures/block/copper_block.png");
            case 3, 4 -> ResourceLocation.withDefaultNamespace("textures/block/iron_block.png");
            case 5 -> ResourceLocation.withDefaultNamespace("textures/block/exposed_copper.png");
            default -> ResourceLocation.withDefaultNamespace("textures/block/stripped_dark_oak_log.png");
        };
    }
}
