/*
 * Draws a field gun block entity from a polygon mesh read from a JSON resource, coloured with
 * tinted vanilla block textures. load reads each element's origin, rotation, named vertices and
 * faces, splits faces into quads, picks a material by element order, and then recentres and scales
 * the result into block units. getMesh keeps the result in a static field shared by every renderer
 * instance. render rotates by FACING and emits four vertices per quad, each with a flat normal,
 * the material's tint and fixed corner UVs. If loading fails, the error is logged and the empty
 * list is cached, so loading is not retried.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.FieldGunBlock;
import com.example.examplemod.blockentity.FieldGunBlockEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Vector3f;

public class FieldGunRenderer implements BlockEntityRenderer<FieldGunBlockEntity> {
    private static final ResourceLocation SOURCE =
            ResourceLocation.fromNamespaceAndPath("torchcannon", "models/source/field_gun.mesh.json");
    /**
     * These material codes are returned by materialForElement and then mapped by texture and tint.
     */
    private static final int WOOD = 0, DARK_WOOD = 1, BRASS = 2, GUNMETAL = 3;
    /**
     * This stays null until the first render, and this class never resets it.
     */
    private static List<Quad> mesh;
    /**
     * Holds four points, each {x, y, z}. Once load finishes they are in block units.
     */
    private record Quad(float[][] points, int material) {}

    public FieldGunRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(FieldGunBlockEntity gun, float partial, PoseStack pose, MultiBufferSource buffers,
            int light, int overlay) {
        pose.pushPose();
        pose.translate(.5, 0, .5);
        // NORTH and any other value get no turn, EAST turns -90, SOUTH 180 and WEST 90, all about
        // the block's vertical centre.
        pose.mulPose(Axis.YP.rotationDegrees(switch (gun.getBlockState().getValue(FieldGunBlock.FACING)) {
            case EAST -> -90;
            case SOUTH -> 180;
            case WEST -> 90;
            default -> 0;
        }));
        pose.translate(-.5, 0, -.5);
        for (Quad quad : getMesh()) {
            // The buffer is looked up per quad because the texture depends on each quad's
            // material. The no-cull type shows both sides of every face.
            VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(texture(quad.material)));
            Vector3f u = new Vector3f(quad.points[1][0] - quad.points[0][0],
                    quad.points[1][1] - quad.points[0][1], quad.points[1][2] - quad.points[0][2]);
            Vector3f v = new Vector3f(quad.points[2][0] - quad.points[0][0],
                    quad.points[2][1] - quad.points[0][1], quad.points[2][2] - quad.points[0][2]);
            // One flat normal comes from the first three points, so all four vertices of a quad
            // share it.
            Vector3f n = u.cross(v).normalize();
            int[] color = tint(quad.material);
            // UV corners run (0,0), (1,0), (1,1), (0,1), so each quad shows the whole texture no
            // matter how big the quad is.
            for (int i = 0; i < 4; i++)
                buffer.addVertex(pose.last().pose(), quad.points[i][0], quad.points[i][1], quad.points[i][2])
                        .setColor(color[0], color[1], color[2], 255)
                        .setUv(i == 1 || i == 2 ? 1 : 0, i >= 2 ? 1 : 0)
                        .setOverlay(overlay).setLight(light).setNormal(n.x, n.y, n.z);
        }
        pose.popPose();
    }

    private static List<Quad> getMesh() {
        if (mesh == null) mesh = load();
        return mesh;
    }

    private static List<Quad> load() {
        List<Quad> raw = new ArrayList<>();
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
        // No maxY is tracked because only the floor, minY, is needed for the vertical placement.
        float maxX = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
        try {
            Resource resource = Minecraft.getInstance().getResourceManager().getResource(SOURCE).orElseThrow();
            try (Reader in = resource.openAsReader()) {
                int elementIndex = 0;
                // elementIndex only advances for elements that have both vertices and faces, so
                // materials are numbered by mesh elements alone.
                for (JsonElement element : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("elements")) {
                    JsonObject obj = element.getAsJsonObject();
                    if (!obj.has("vertices") || !obj.has("faces")) continue;
                    JsonArray origin = obj.getAsJsonArray("origin");
                    JsonArray rotation = obj.getAsJsonArray("rotation");
                    float ox = origin.get(0).getAsFloat(), oy = origin.get(1).getAsFloat(),
                          oz = origin.get(2).getAsFloat();
                    float rx = rotation.get(0).getAsFloat(), ry = rotation.get(1).getAsFloat(),
                          rz = rotation.get(2).getAsFloat();
                    Map<String, float[]> vertices = new HashMap<>();
                    for (Map.Entry<String, JsonElement> entry : obj.getAsJsonObject("vertices").entrySet()) {
                        JsonArray p = entry.getValue().getAsJsonArray();
                        Vector3f value = new Vector3f(p.get(0).getAsFloat(), p.get(1).getAsFloat(), p.get(2).getAsFloat());
                        // The X, Y and Z rotations in degrees are applied in that order about the
                        // element's local origin, and then the origin is added.
                        value.rotateX((float) Math.toRadians(rx)).rotateY((float) Math.toRadians(ry))
                                .rotateZ((float) Math.toRadians(rz));
                        float[] out = {value.x + ox, value.y + oy, value.z + oz};
                        vertices.put(entry.getKey(), out);
                        // The bounds cover every vertex listed, including any that no face uses.
                        minX = Math.min(minX, out[0]); maxX = Math.max(maxX, out[0]);
                        minY = Math.min(minY, out[1]);
                        minZ = Math.min(minZ, out[2]); maxZ = Math.max(maxZ, out[2]);
                    }
                    int material = materialForElement(elementIndex++);
                    for (Map.Entry<String, JsonElement> faceEntry : obj.getAsJsonObject("faces").entrySet()) {
                        JsonArray name = faceEntry.getValue().getAsJsonObject().getAsJsonArray("vertices");
                        // Faces are split into fan triangles (0, i, i+1), and the last corner is
                        // repeated to fill a quad. A four-vertex face therefore gives {0,1,2,2}
                        // and {0,2,3,3}, and a triangle gives one quad.
                        for (int i = 1; i < name.size() - 1; i++) {
                            int[] indices = {0, i, i + 1, i + 1};
                            float[][] points = new float[4][];
                            for (int j = 0; j < 4; j++) points[j] = vertices.get(name.get(indices[j]).getAsString());
                            raw.add(new Quad(points, material));
                        }
                    }
                }
            }
        } catch (Exception exception) {
            TorchCannon.LOGGER.error("Could not load supplied Field Gun model", exception);
            return List.of();
        }
        // Horizontally centre the model and rest it on the block's floor.
        float cx = (minX + maxX) / 2f, cz = (minZ + maxZ) / 2f;
        List<Quad> centered = new ArrayList<>(raw.size());
        for (Quad quad : raw) {
            float[][] points = new float[4][3];
            for (int i = 0; i < 4; i++) {
                points[i][0] = (quad.points[i][0] - cx) / 16f + .5f;
                points[i][1] = (quad.points[i][1] - minY) / 16f;
                points[i][2] = (quad.points[i][2] - cz) / 16f + .5f;
            }
            centered.add(new Quad(points, quad.material));
        }
        return centered;
    }

    /**
     * Materials follow the order of mesh elements: 0 to 2 wood, 3 gunmetal, 4 to 7 brass, 8 dark
     * wood, 9 to 12 wood, 13 to 15 dark wood, 16 to 24 wood, 25 to 29 brass, 30 gunmetal, 31 to 35
     * brass, and 36 onward gunmetal.
     */
    private static int materialForElement(int i) {
        if (i <= 2 || (i >= 9 && i <= 12) || (i >= 16 && i <= 24)) return WOOD;
        if (i == 8 || i == 13 || i == 14 || i == 15) return DARK_WOOD;
        if (i == 3 || i == 30 || i >= 36) return GUNMETAL;
        return BRASS;
    }

    /**
     * Any code besides the three listed falls through to the gunmetal texture.
     */
    private static ResourceLocation texture(int material) {
        return ResourceLocation.withDefaultNamespace(switch (material) {
            case WOOD -> "textures/block/stripped_dark_oak_log.png";
            case DARK_WOOD -> "textures/block/dark_oak_planks.png";
            case BRASS -> "textures/block/smooth_sandstone.png";
            default -> "textures/block/polished_deepslate.png";
        });
    }

    /**
     * Each tint is an RGB colour from 0 to 255 that is multiplied with the texture. Alpha is fixed
     * at 255 in render.
     */
    private static int[] tint(int material) {
        return switch (material) {
            case WOOD -> new int[] {150, 118, 88};
            case DARK_WOOD -> new int[] {112, 88, 72};
            case BRASS -> new int[] {205, 177, 102};
            default -> new int[] {125, 129, 132};
        };
    }

    /**
     * The gun is drawn even when its block is outside the frustum, up to 192 blocks away.
     */
    @Override public boolean shouldRenderOffScreen(FieldGunBlockEntity gun) { return true; }
    @Override public int getViewDistance() { return 192; }
}
