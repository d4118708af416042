/*
 * Draws a hot-air survey balloon for its block entity from a JSON mesh resource that is parsed
 * once into quads and kept in a static cache shared by every renderer instance and by the static
 * renderSuppliedModel entry point. render adds time-based bobbing, sway and a slight tilt about
 * the block centre, then hands off to renderSuppliedModel. That method draws a hand-built open
 * basket and then each cached quad, with a texture chosen from the quad's material name. Loading
 * splits every polygon face into triangle-fan pieces stored as four-vertex quads, so one draw path
 * serves both the mesh and the basket.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.SurveyBalloonBlockEntity;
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
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class SurveyBalloonRenderer implements BlockEntityRenderer<SurveyBalloonBlockEntity> {
    /**
     * Read through the client resource manager, so the mesh comes from the loaded resource packs.
     */
    private static final ResourceLocation SOURCE = ResourceLocation.fromNamespaceAndPath("torchcannon", "models/source/survay_ballon.mesh.json");
    /**
     * Filled lazily on first use and never reloaded afterwards, so a failed or partial load stays
     * in use because load still returns a non-null list.
     */
    private static List<Quad> mesh;

    public SurveyBalloonRenderer(BlockEntityRendererProvider.Context ignored) {
    }

    @Override
    public void render(SurveyBalloonBlockEntity entity, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Both entry points check the cache, so whichever runs first does the single parse.
        if (mesh == null) {
            mesh = load();
        }
        // Game ticks plus the partial tick give a clock that moves smoothly between ticks; with no
        // level the clock is just partialTick.
        double clientTime = (entity.getLevel() == null ? 0 : entity.getLevel().getGameTime()) + partialTick;
        // Vertical bob of at most ±0.07 blocks; the packed block position adds a per-position
        // phase offset to the sine.
        float offset = (float) Math.sin(clientTime * 0.075 + entity.getBlockPos().asLong() * 0.01) * 0.07f;
        // Horizontal drift of at most ±0.045 blocks on X and Z, using two slightly different
        // periods (0.031 and 0.027) so the path is not a simple circle.
        float swayX = (float) Math.sin(clientTime * 0.031) * 0.045f;
        float swayZ = (float) Math.cos(clientTime * 0.027) * 0.045f;
        pose.pushPose();
        // The block entity's interpolated renderHeight lifts the whole model, with the bob added
        // on top.
        pose.translate(swayX, entity.renderHeight(partialTick) + offset, swayZ);
        // Shifting to (0.5, 0, 0.5), rotating and shifting back makes the tilt pivot at the centre
        // of the base rather than at the block corner.
        pose.translate(0.5, 0.0, 0.5);
        // Angles are in radians and stay within about 0.012 to 0.018, roughly one degree of swing.
        pose.mulPose(new Quaternionf().rotateXYZ(
                (float) Math.sin(clientTime * 0.023) * 0.012f,
                (float) Math.sin(clientTime * 0.013) * 0.018f,
                (float) Math.cos(clientTime * 0.021) * 0.012f));
        pose.translate(-0.5, 0.0, -0.5);
        renderSuppliedModel(pose, buffers, light, overlay);
        pose.popPose();
    }

    @Override
    public boolean shouldRenderOffScreen(SurveyBalloonBlockEntity entity) {
        // Returning true here and in shouldRender skips the usual off-screen and visibility checks
        // for this renderer.
        return true;
    }

    public int getViewDistance() {
        // Render distance in blocks for this renderer.
        return 256;
    }

    @Override
    public boolean shouldRender(SurveyBalloonBlockEntity entity, Vec3 camera) {
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(SurveyBalloonBlockEntity entity) {
        // Reaches far upward so the balloon above the block stays rendered.
        return new AABB(entity.getBlockPos()).inflate(4.0, 5.0, 4.0).expandTowards(0, 134, 0);
    }

    /** Renders the open basket followed by the loaded mesh. */
    public static void renderSuppliedModel(PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        if (mesh == null) {
            mesh = load();
        }
        // The basket is drawn first, then the mesh; each quad fetches its buffer by texture, so
        // quads of different materials go to separate render-type buffers in the same pass.
        renderOpenBasket(pose, buffers, light, overlay);
        for (Quad quad : mesh) {
            // entityCutoutNoCull draws both sides of every face, so the winding of the mesh faces
            // does not hide any of them.
            VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(texture(quad.material)));
            draw(consumer, pose.last().pose(), quad, light, overlay);
        }
    }

    /**
     * Each entry of "elements" may carry a name used as its material, an optional origin added to
     * its vertices, a map from vertex id to coordinates, and faces listing vertex ids with a
     * per-id UV map. Any exception stops parsing and is logged, and the quads built up to that
     * point are returned.
     */
    private static List<Quad> load() {
        List<Quad> quads = new ArrayList<>();
        try {
            Resource resource = Minecraft.getInstance().getResourceManager().getResource(SOURCE).orElseThrow();
            try (Reader reader = resource.openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                for (JsonElement element : json.getAsJsonArray("elements")) {
                    JsonObject scene = element.getAsJsonObject();
                    // An element with no name is treated as "Suports".
                    String material = scene.has("name") ? scene.get("name").getAsString() : "Suports";
                    // Elements named "Andesite Case" are dropped because renderOpenBasket draws
                    // that part itself.
                    if (material.equals("Andesite Case")) continue;
                    JsonArray originArray = scene.getAsJsonArray("origin");
                    // A missing origin counts as zero on every axis.
                    float originX = originArray == null ? 0 : originArray.get(0).getAsFloat();
                    float originY = originArray == null ? 0 : originArray.get(1).getAsFloat();
                    float originZ = originArray == null ? 0 : originArray.get(2).getAsFloat();
                    Map<String, float[]> vertices = new HashMap<>();
                    for (Map.Entry<String, JsonElement> vertex : scene.getAsJsonObject("vertices").entrySet()) {
                        JsonArray p = vertex.getValue().getAsJsonArray();
                        // The origin is added before point rescales the coordinates, so both are
                        // in the same model units.
                        vertices.put(vertex.getKey(), point(p.get(0).getAsFloat() + originX, p.get(1).getAsFloat() + originY, p.get(2).getAsFloat() + originZ));
                    }
                    for (Map.Entry<String, JsonElement> faceEntry : scene.getAsJsonObject("faces").entrySet()) {
                        JsonObject face = faceEntry.getValue().getAsJsonObject();
                        JsonArray ids = face.getAsJsonArray("vertices");
                        JsonObject uvs = face.getAsJsonObject("uv");
                        // Triangle fan: a face with n vertex ids yields n-2 triangles anchored at
                        // id 0; for 4 ids that gives (0,1,2) and (0,2,3).
                        for (int triangle = 1; triangle < ids.size() - 1; triangle++) {
                            float[][] p = new float[4][3];
                            float[][] uv = new float[4][2];
                            // The fourth slot repeats the third vertex, so each triangle fits the
                            // four-vertex quad format as a degenerate quad.
                            int[] order = {0, triangle, triangle + 1, triangle + 1};
                            for (int i = 0; i < 4; i++) {
                                String id = ids.get(order[i]).getAsString();
                                p[i] = vertices.get(id);
                                JsonArray u = uvs.getAsJsonArray(id);
                                // UVs are in 0–16 pixel units; dividing by 16 gives 0–1 texture
                                // coordinates, so (8, 4) becomes (0.5, 0.25).
                                uv[i] = new float[] { u.get(0).getAsFloat() / 16f, u.get(1).getAsFloat() / 16f };
                            }
                            int[] shade = mechanicalColour(material);
                            quads.add(new Quad(p, uv, material, shade[0], shade[1], shade[2]));
                        }
                    }
                }
            }
        } catch (Exception e) {
            TorchCannon.LOGGER.error("Could not load supplied Survey Balloon model", e);
        }
        return quads;
    }

    /**
     * Converts model units (16 per block, with X and Z centred on 0) into block space: x = -8 maps
     * to 0, x = 8 to 1 and y = 16 to 1.
     */
    private static float[] point(float x, float y, float z) {
        return new float[] { (x + 8f) / 16f, y / 16f, (z + 8f) / 16f };
    }

    /**
     * Four walls and a floor of a 1 × 0.5625 × 1 box, with no lid, give an open top; 0.5625 is
     * 9/16 of a block.
     */
    private static void renderOpenBasket(PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        VertexConsumer basket = buffers.getBuffer(RenderType.entityCutoutNoCull(ResourceLocation.fromNamespaceAndPath("create", "textures/block/andesite_casing.png")));
        float top = 0.5625f;
        basketFace(basket, pose.last().pose(), new float[][]{{0,0,0},{1,0,0},{1,top,0},{0,top,0}}, light, overlay);
        basketFace(basket, pose.last().pose(), new float[][]{{1,0,1},{0,0,1},{0,top,1},{1,top,1}}, light, overlay);
        basketFace(basket, pose.last().pose(), new float[][]{{0,0,1},{0,0,0},{0,top,0},{0,top,1}}, light, overlay);
        basketFace(basket, pose.last().pose(), new float[][]{{1,0,0},{1,0,1},{1,top,1},{1,top,0}}, light, overlay);
        basketFace(basket, pose.last().pose(), new float[][]{{0,0,1},{1,0,1},{1,0,0},{0,0,0}}, light, overlay);
    }

    private static void basketFace(VertexConsumer consumer, Matrix4f matrix, float[][] p, int light, int overlay) {
        // Every basket face spans the whole texture (UV 0 to 1) with an untinted white colour.
        draw(consumer, matrix, new Quad(p, new float[][]{{0,1},{1,1},{1,0},{0,0}}, "Andesite Case", 255, 255, 255), light, overlay);
    }

    /**
     * Any material not listed falls back to the dark metal texture.
     */
    private static ResourceLocation texture(String material) {
        return switch (material) {
            case "Baloon" -> ResourceLocation.fromNamespaceAndPath("torchcannon", "textures/block/red_panel.png");
            case "Andesite Case" -> ResourceLocation.fromNamespaceAndPath("create", "textures/block/andesite_casing.png");
            case "Suports", "Burner Platform", "Spruce Planks" -> ResourceLocation.withDefaultNamespace("textures/block/spruce_planks.png");
            case "Fule Cyilnder", "Copper Block" -> ResourceLocation.withDefaultNamespace("textures/block/copper_block.png");
            case "Pipes" -> ResourceLocation.withDefaultNamespace("textures/block/exposed_copper.png");
            case "Basket" -> ResourceLocation.fromNamespaceAndPath("create", "textures/block/andesite_casing.png");
            default -> ResourceLocation.fromNamespaceAndPath("torchcannon", "textures/block/dark_metal.png");
        };
    }

    private static int[] mechanicalColour(String material) {
        return switch (material) {
            case "Suports", "Burner Platform" -> new int[] {255, 255, 255};
            case "Pipes" -> new int[] {255, 255, 255};
            case "Fule Cyilnder" -> new int[] {255, 255, 255};
            case "Andesite Case", "Copper Block" -> new int[] {255, 255, 255};
            case "Spruce Planks" -> new int[] {255, 255, 255};
            default -> new int[] {255, 255, 255};
        };
    }

    /**
     * A flat normal from (p1 - p0) × (p2 - p0) is shared by all four vertices; in mesh quads the
     * fourth vertex repeats the third, so the first three points are the whole triangle. The
     * normal is worked out from the raw points and is not passed through the pose matrix.
     */
    private static void draw(VertexConsumer consumer, Matrix4f matrix, Quad quad, int light, int overlay) {
        Vector3f normal = new Vector3f(
                quad.points[1][0] - quad.points[0][0],
                quad.points[1][1] - quad.points[0][1],
                quad.points[1][2] - quad.points[0][2]).cross(new Vector3f(
                quad.points[2][0] - quad.points[0][0],
                quad.points[2][1] - quad.points[0][1],
                quad.points[2][2] - quad.points[0][2])).normalize();
        for (int i = 0; i < 4; i++) {
            // Only the position goes through the pose matrix; light and overlay are passed on
            // unchanged from the caller.
            consumer.addVertex(matrix, quad.points[i][0], quad.points[i][1], quad.points[i][2])
                    .setColor(quad.r, quad.g, quad.b, 255)
                    .setUv(quad.uv[i][0], quad.uv[i][1])
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(normal.x(), normal.y(), normal.z());
        }
    }

    /**
     * points and uv each hold four entries in drawing order, and r, g, b are the vertex tint.
     */
    private record Quad(float[][] points, float[][] uv, String material, int r, int g, int b) {}
}
