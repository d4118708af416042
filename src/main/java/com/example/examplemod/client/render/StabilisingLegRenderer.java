/*
 * Draws the stabilising leg block entity from a JSON mesh resource that is parsed on first use and
 * kept in a static list. load reads each element's vertices, rotates and offsets them into block
 * units, and turns each face into four-vertex Quads with UVs, a colour code and travel distances
 * looked up by element uuid. render eases the block entity's horizontal and vertical extension
 * fractions and rotates the mesh about the block centre to match FACING. It then slides each
 * quad's corners by its travel times the eased fraction, recomputes the face normal and emits the
 * quad into a cutout buffer textured by its colour code.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.StabilisingLegBlock;
import com.example.examplemod.blockentity.StabilisingLegBlockEntity;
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
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

public final class StabilisingLegRenderer implements BlockEntityRenderer<StabilisingLegBlockEntity> {
    private static final ResourceLocation SOURCE = ResourceLocation.fromNamespaceAndPath("torchcannon", "models/source/stabilising_leg.mesh.json");
    private static final Set<String> HMID = Set.of("aca9c2fc-3ca9-5d65-e2ed-12ce35b25697");
    private static final Set<String> HINNER = Set.of("6ad04085-4d84-fe74-775e-38b2022a82f8", "8c50ce3e-ec44-3453-d0ca-b27e76834e4a", "5765a51f-fe1f-5568-927c-f53e5dafd9e5", "84037411-a6ef-a3be-b99a-d5c842dc7e45", "c986ff4e-5074-e87e-8081-2cc1f2e3bafc");
    private static final Set<String> VMID = Set.of("13657338-af05-67d9-1c75-6f4025404fba");
    private static final Set<String> VINNER = Set.of("50b21f41-a67d-6e25-f291-b6a7a3e78de1", "de767409-22e8-71c8-4015-fcb070acfe41", "0981795c-71b6-935c-9eb1-3bfae1ac9082", "b23b4b0f-990e-063c-eca0-445d1119ab90");
    /**
     * Horizontal travel per element uuid, in sixteenths of a block. Elements not listed do not
     * move, because load defaults them to 0.
     */
    private static final Map<String, Float> H_TRAVEL = Map.ofEntries(Map.entry("aca9c2fc-3ca9-5d65-e2ed-12ce35b25697", 6F), Map.entry("6ad04085-4d84-fe74-775e-38b2022a82f8", 12F), Map.entry("8c50ce3e-ec44-3453-d0ca-b27e76834e4a", 18F), Map.entry("5765a51f-fe1f-5568-927c-f53e5dafd9e5", 24F), Map.entry("84037411-a6ef-a3be-b99a-d5c842dc7e45", 24F), Map.entry("c986ff4e-5074-e87e-8081-2cc1f2e3bafc", 24F), Map.entry("13657338-af05-67d9-1c75-6f4025404fba", 24F), Map.entry("50b21f41-a67d-6e25-f291-b6a7a3e78de1", 24F), Map.entry("de767409-22e8-71c8-4015-fcb070acfe41", 24F), Map.entry("0981795c-71b6-935c-9eb1-3bfae1ac9082", 24F), Map.entry("b23b4b0f-990e-063c-eca0-445d1119ab90", 24F));
    /**
     * Vertical travel per element uuid, in sixteenths of a block. Elements not listed stay put.
     */
    private static final Map<String, Float> V_TRAVEL = Map.of("13657338-af05-67d9-1c75-6f4025404fba", 6F, "50b21f41-a67d-6e25-f291-b6a7a3e78de1", 12F, "de767409-22e8-71c8-4015-fcb070acfe41", 18F, "0981795c-71b6-935c-9eb1-3bfae1ac9082", 24F, "b23b4b0f-990e-063c-eca0-445d1119ab90", 24F);
    /**
     * Elements in this set get colour code -1, which texture maps to the copper block.
     */
    private static final Set<String> COPPER = Set.of("8c50ce3e-ec44-3453-d0ca-b27e76834e4a", "de767409-22e8-71c8-4015-fcb070acfe41");
    /**
     * Filled by the first getMesh call and shared by every leg rendered afterwards. If loading
     * throws, the partial or empty list is kept and not retried.
     */
    private static List<Quad> mesh;

    /**
     * vertices and uv each hold four entries; triangles repeat their last corner. horizontalUnits
     * and verticalUnits are the full travel in sixteenths of a block.
     */
    private record Quad(float[][] vertices, float[][] uv, int colour, float horizontalUnits, float verticalUnits) {}

    public StabilisingLegRenderer(BlockEntityRendererProvider.Context ignored) {}

    @Override public void render(StabilisingLegBlockEntity leg, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Both fractions pass through ease, so parts start and stop moving slowly.
        float h = ease(leg.horizontalExtension(partialTick)); float v = ease(leg.verticalExtension(partialTick));
        // NORTH and any other value give 0 degrees; EAST is -90 and WEST is 90.
        pose.pushPose(); pose.translate(0.5D, 0.5D, 0.5D); float yaw = switch (leg.getBlockState().getValue(StabilisingLegBlock.FACING)) { case SOUTH -> 180F; case EAST -> -90F; case WEST -> 90F; default -> 0F; };
        pose.mulPose(Axis.YP.rotationDegrees(yaw)); pose.translate(-0.5D, -0.5D, -0.5D);
        for (Quad q : getMesh()) {
            float[][] p = new float[4][3];
            // Corners are cloned so the cached mesh is never changed. With 24 units and h = 1, a
            // quad moves 24/16 = 1.5 blocks toward -Z in model space; vertical travel moves it
            // down.
            for (int i = 0; i < 4; i++) { p[i] = q.vertices[i].clone(); p[i][2] -= q.horizontalUnits * h / 16F; p[i][1] -= q.verticalUnits * v / 16F; }
            // The normal is the normalised cross product of edges 0→1 and 0→2, taken after the
            // shift so it matches the drawn corners.
            Vector3f a = new Vector3f(p[1][0] - p[0][0], p[1][1] - p[0][1], p[1][2] - p[0][2]); Vector3f c = new Vector3f(p[2][0] - p[0][0], p[2][1] - p[0][1], p[2][2] - p[0][2]); Vector3f normal = a.cross(c).normalize();
            // The buffer is fetched per quad because quads can use different textures.
            VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(texture(q.colour)));
            for (int i = 0; i < 4; i++) consumer.addVertex(pose.last().pose(), p[i][0], p[i][1], p[i][2]).setColor(255, 255, 255, 255).setUv(q.uv[i][0], q.uv[i][1]).setOverlay(overlay).setLight(light).setNormal(normal.x, normal.y, normal.z);
        }
        pose.popPose();
    }

    /**
     * Smoothstep on the fraction: 0.5 stays 0.5, while 0.25 becomes 0.0625 × 2.5 = 0.15625.
     */
    private static float ease(float fraction) { return fraction * fraction * (3F - 2F * fraction); }
    /**
     * The mesh is loaded lazily on the render thread, at first draw, when the resource manager is
     * available.
     */
    private static List<Quad> getMesh() { return mesh == null ? (mesh = load()) : mesh; }
    /**
     * Any exception while reading is logged, and whatever quads were already built are returned.
     */
    private static List<Quad> load() {
        List<Quad> quads = new ArrayList<>();
        try {
            Resource source = Minecraft.getInstance().getResourceManager().getResource(SOURCE).orElseThrow();
            try (Reader reader = source.openAsReader()) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                for (JsonElement element : root.getAsJsonArray("elements")) {
                    // Elements without both vertices and faces are skipped.
                    JsonObject item = element.getAsJsonObject(); if (!item.has("vertices") || !item.has("faces")) continue;
                    String id = item.get("uuid").getAsString(); float ox = item.getAsJsonArray("origin").get(0).getAsFloat(); float oy = item.getAsJsonArray("origin").get(1).getAsFloat(); float oz = item.getAsJsonArray("origin").get(2).getAsFloat(); float rx = item.getAsJsonArray("rotation").get(0).getAsFloat(); float ry = item.getAsJsonArray("rotation").get(1).getAsFloat(); float rz = item.getAsJsonArray("rotation").get(2).getAsFloat();
                    // Each vertex is rotated about X, then Y, then Z (degrees converted to
                    // radians), and the origin is added. The result is divided by 16, and x and z
                    // are shifted by 0.5. For example, (8, 0, -8) with no rotation or origin
                    // becomes (1.0, 0, 0).
                    Map<String, float[]> vertices = new HashMap<>(); for (Map.Entry<String, JsonElement> entry : item.getAsJsonObject("vertices").entrySet()) { JsonArray array = entry.getValue().getAsJsonArray(); Vector3f p = new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()); p.rotateX(rad(rx)).rotateY(rad(ry)).rotateZ(rad(rz)).add(ox, oy, oz); vertices.put(entry.getKey(), new float[]{p.x / 16F + 0.5F, p.y / 16F, p.z / 16F + 0.5F}); }
                    // COPPER membership wins over any stored color. Without a color the code is 9,
                    // which texture maps to the default industrial iron texture.
                    float travel = H_TRAVEL.getOrDefault(id, 0F); float vertical = V_TRAVEL.getOrDefault(id, 0F); int colour = COPPER.contains(id) ? -1 : item.has("color") ? item.get("color").getAsInt() : 9;
                    for (Map.Entry<String, JsonElement> face : item.getAsJsonObject("faces").entrySet()) {
                        // Faces with fewer than three vertex ids are dropped, and a face without
                        // uv gets an empty object.
                        JsonObject data = face.getValue().getAsJsonObject(); JsonArray ids = data.getAsJsonArray("vertices"); if (ids.size() < 3) continue; JsonObject uv = data.has("uv") ? data.getAsJsonObject("uv") : new JsonObject();
                        // Quads stay whole; other polygons are fanned into triangles with a repeated last vertex.
                        int triangles = ids.size() == 4 ? 1 : ids.size() - 2;
                        for (int t = 0; t < triangles; t++) {
                            int[] pick = ids.size() == 4 ? new int[]{0, 1, 2, 3} : new int[]{0, t + 1, t + 2, t + 2};
                            float[][] positions = new float[4][]; float[][] texture = new float[4][];
                            // Vertex ids missing from uv get (0, 0); the other UVs are divided by
                            // 16, so 16 maps to 1.0.
                            for (int i = 0; i < 4; i++) { String vertexId = ids.get(pick[i]).getAsString(); positions[i] = vertices.get(vertexId); JsonArray coords = uv.has(vertexId) ? uv.getAsJsonArray(vertexId) : null; texture[i] = coords == null ? new float[]{0F, 0F} : new float[]{coords.get(0).getAsFloat() / 16F, coords.get(1).getAsFloat() / 16F}; }
                            quads.add(new Quad(positions, texture, colour, travel, vertical));
                        }
                    }
                }
            }
        } catch (Exception error) { TorchCannon.LOGGER.error("Could not load approved stabilising leg model", error); }
        return quads;
    }

    private static float rad(float degrees) { return (float)Math.toRadians(degrees); }

    /**
     * Code -1 gives the copper block, 4 gives the andesite casing from the create namespace, and
     * every other code gives industrial iron.
     */
    private static ResourceLocation texture(int colour) {
        return switch (colour) {
            case -1 -> ResourceLocation.withDefaultNamespace("textures/block/copper_block.png");
            case 4 -> ResourceLocation.fromNamespaceAndPath("create", "textures/block/andesite_casing.png");
            default -> ResourceLocation.fromNamespaceAndPath("create", "textures/block/industrial_iron_block.png");
        };
    }

    /**
     * Extended parts can reach beyond the block, so culling uses the block box grown by 3 blocks
     * on every side.
     */
    @Override public AABB getRenderBoundingBox(StabilisingLegBlockEntity leg) { return new AABB(leg.getBlockPos()).inflate(3.0D); }
    /**
     * Returning true keeps the leg drawn when the block itself is off screen but extended parts
     * are still visible.
     */
    @Override public boolean shouldRenderOffScreen(StabilisingLegBlockEntity leg) { return true; }
}
