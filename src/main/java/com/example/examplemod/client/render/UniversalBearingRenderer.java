/*
 * Draws the two halves of a universal coupling block from mesh JSON models, animating a coupling
 * that closes when connected and a shaft that aims and telescopes. On first use, load reads both
 * source meshes and keeps only elements whose uuid is in MOVING or SOLID. It bakes each face into
 * quads holding a closed and an open position per vertex, running the element transform and then
 * the enclosing group chain from the outliner, and caches the list in the static mesh field. Each
 * frame, render eases a per-block closure amount toward its target, turns the pose to the block's
 * facing and hands the amount plus an aim to renderHalf. renderHalf blends open and closed
 * positions and moves the shaft parts, and renderItem reuses it in the closed, unaimed pose.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.UniversalBearingBlock;
import com.example.examplemod.blockentity.UniversalBearingBlockEntity;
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
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.phys.AABB;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class UniversalBearingRenderer implements BlockEntityRenderer<UniversalBearingBlockEntity> {
    /**
     * Both meshes are read in this order, and elements from either file go into one shared quad
     * list that is split later only by the moving flag.
     */
    private static final List<ResourceLocation> SOURCES = List.of(
            ResourceLocation.fromNamespaceAndPath("torchcannon",
                    "models/source/universal_bearing_moving.mesh.json"),
            ResourceLocation.fromNamespaceAndPath("torchcannon",
                    "models/source/universal_bearing_receiver.mesh.json"));

    /**
     * Element uuids of the moving half; an element is baked only if its uuid is here or in SOLID,
     * and membership here sets Quad.moving.
     */
    private static final Set<String> MOVING = Set.of(
            "c8069d08-6552-b850-4804-04f3194bc888",
            "0b456c09-5b5a-520c-a653-e5ed1a10e87e",
            "41ff8692-9852-e3ac-640a-b880e971f50e",
            "7d851d5c-0640-27a2-1164-1a4b0c8d91ae",
            "e01fd816-8a1d-f0da-299f-17f7d1ddbf5a",
            "4a1b11b8-4412-da0d-5178-fff47c33c680",
            "9918cc09-f3a7-8af0-d2fd-72df6176ce56",
            "59586b82-53db-f02e-5af3-1406a514fd41",
            "79d58a3a-802f-72c2-4a7c-9221a217f195",
            "ff617190-5718-4d52-791e-d91cd74d5aa6",
            "ab18bafe-3de9-4b97-3f16-df013c90f36b",
            "007d0227-dfcb-7c9e-9e7b-f6a325582281",
            "64a8a541-c6fa-b8ce-6a07-d1ef581396ca");

    /**
     * Element uuids of the fixed half; they are baked with part 0 and never follow the aim.
     */
    private static final Set<String> SOLID = Set.of(
            "6936f149-c644-810e-4edb-9193d3386fb4",
            "e0fdde11-27bc-513a-6db7-a96c7f098134",
            "764c910a-17f1-12d7-34bd-aab7d8aa1f83", "0c5827e6-8aed-33f3-e28b-363a01dee1b4",
            "8fd95157-1617-f4dc-0378-14ad4f6c55b7", "5e3b632d-62c8-3fca-2fa9-c479f9ac8fda",
            "39e50957-f05e-19bb-92e1-a12c3b02171a", "b6278a72-0a93-865a-c713-7c3029698842",
            "d64ac427-f111-61ce-aae4-73b5644048dd", "11db1bc5-b481-f218-e380-c993488536bf");

    // Roll in degrees applied to these elements when the coupling is fully open
    private static final Map<String, Float> OPEN_ROLL = Map.ofEntries(
            Map.entry("ff617190-5718-4d52-791e-d91cd74d5aa6", -32.0f),
            Map.entry("79d58a3a-802f-72c2-4a7c-9221a217f195", 32.0f),
            Map.entry("9918cc09-f3a7-8af0-d2fd-72df6176ce56", -32.0f),
            Map.entry("007d0227-dfcb-7c9e-9e7b-f6a325582281", 32.0f),
            Map.entry("d64ac427-f111-61ce-aae4-73b5644048dd", 32.0f),
            Map.entry("39e50957-f05e-19bb-92e1-a12c3b02171a", -32.0f),
            Map.entry("8fd95157-1617-f4dc-0378-14ad4f6c55b7", 32.0f),
            Map.entry("764c910a-17f1-12d7-34bd-aab7d8aa1f83", -32.0f));

    /**
     * MOUNT and BALL stay at part 0 although moving, so they blend open and closed but ignore the
     * aim; INNER_SHAFT is part 1, MIDDLE_SHAFT part 2 and every other moving element, SHAFT
     * included, part 3.
     */
    private static final String MOUNT = "c8069d08-6552-b850-4804-04f3194bc888";
    private static final String SHAFT = "0b456c09-5b5a-520c-a653-e5ed1a10e87e";
    private static final String MIDDLE_SHAFT = "41ff8692-9852-e3ac-640a-b880e971f50e";
    private static final String INNER_SHAFT = "7d851d5c-0640-27a2-1164-1a4b0c8d91ae";
    private static final String BALL = "e01fd816-8a1d-f0da-299f-17f7d1ddbf5a";

    /**
     * Baked quads shared by every block render and item render; filled once by getMesh and not
     * reassigned afterwards.
     */
    private static List<Quad> mesh;
    /**
     * Current closure per block entity, from 0 (fully open) to 1 (fully closed); weak keys let
     * entries go when their block entity is no longer referenced.
     */
    private final Map<UniversalBearingBlockEntity, Float> closure = new WeakHashMap<>();

    public UniversalBearingRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(
            UniversalBearingBlockEntity bearing,
            float partial,
            PoseStack pose,
            MultiBufferSource buffers,
            int light,
            int overlay) {
        // Connected couplings close toward 1 and others open toward 0; a block seen for the first
        // time starts at its target, so it does not animate in.
        float target = bearing.isConnected() ? 1.0f : 0.0f;
        float amount = closure.getOrDefault(bearing, target);
        // Covers 18% of the remaining gap each frame: from 0 toward 1 it goes 0.18, then 0.3276,
        // then about 0.449, approaching the target without landing on it exactly.
        amount += (target - amount) * 0.18f;
        closure.put(bearing, amount);

        pose.pushPose();
        Direction facing = bearing.getBlockState().getValue(UniversalBearingBlock.FACING);
        // The mesh is authored facing -Z, and this rotation turns -Z onto the facing vector, so
        // EAST maps -Z to +X.
        Quaternionf placement = new Quaternionf().rotationTo(
                new Vector3f(0, 0, -1),
                new Vector3f(facing.getStepX(), facing.getStepY(), facing.getStepZ()));
        // Translating to the block centre and back makes the placement rotation pivot on the
        // centre instead of the block corner.
        pose.translate(0.5, 0.5, 0.5);
        pose.mulPose(placement);
        pose.translate(-0.5, -0.5, -0.5);
        // The aim is applied inside the placed frame, so its yaw and pitch are relative to the
        // block's facing.
        Aim aim = findAim(bearing, placement, partial);
        renderHalf(bearing.isMovingHalf(), amount, aim, pose, buffers, light, overlay);
        pose.popPose();
    }

    public static void renderItem(
            boolean moving, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Item form: fully closed (amount 1), identity rotation and no telescope travel.
        renderHalf(moving, 1.0f, new Aim(new Quaternionf(), 0), pose, buffers, light, overlay);
    }

    /**
     * Emits every quad of the requested half. Each vertex is lerped from open to closed by amount,
     * where 0 gives open and 1 gives closed. Shaft parts are then slid and rotated by the aim
     * about the block centre, and the face normal is recomputed from the final corners.
     */
    private static void renderHalf(
            boolean moving, float amount, Aim aim,
            PoseStack pose, MultiBufferSource buffers, int light, int overlay) {

        for (Quad q : getMesh()) {
            if (q.moving != moving)
                continue;

            float[][] p = new float[4][3];
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 3; j++)
                    p[i][j] = q.open[i][j] + (q.closed[i][j] - q.open[i][j]) * amount;

                // Part 0 skips the aim and part 1 only rotates. Part 2 slides back half the
                // extension and part 3 the full extension before rotating: with extension 2,
                // middle shaft vertices move 1 block and outer ones 2 blocks along -Z.
                if (q.moving && q.part > 0) {
                    Vector3f pivot = new Vector3f(0.5f, 0.5f, 0.5f);
                    Vector3f v = new Vector3f(p[i][0], p[i][1], p[i][2]).sub(pivot);
                    if (q.part == 2)
                        v.z -= aim.extension * 0.5f;
                    else if (q.part == 3)
                        v.z -= aim.extension;
                    // Rotating after the slide makes the telescope extend along the aimed axis
                    // rather than the model's Z.
                    v.rotate(aim.rotation).add(pivot);
                    p[i][0] = v.x;
                    p[i][1] = v.y;
                    p[i][2] = v.z;
                }
            }

            // Texture is chosen per quad from its colour; the cutout no-cull type draws both sides
            // of each face.
            VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(texture(q.colour)));
            Vector3f a = new Vector3f(p[1][0] - p[0][0], p[1][1] - p[0][1], p[1][2] - p[0][2]);
            Vector3f b = new Vector3f(p[2][0] - p[0][0], p[2][1] - p[0][1], p[2][2] - p[0][2]);
            // The normal comes from the first three corners after blending and aiming, so shading
            // follows the moved geometry; the repeated fourth corner of a triangle does not affect
            // it.
            Vector3f n = a.cross(b).normalize();
            for (int i = 0; i < 4; i++) {
                out.addVertex(pose.last().pose(), p[i][0], p[i][1], p[i][2])
                        .setColor(255, 255, 255, 255)
                        .setUv(q.uv[i][0], q.uv[i][1])
                        .setOverlay(overlay)
                        .setLight(light)
                        .setNormal(n.x, n.y, n.z);
            }
        }
    }

    private static Aim findAim(
            UniversalBearingBlockEntity bearing, Quaternionf placement, float partial) {
        // Only the moving half aims; the fixed half gets identity and zero extension.
        if (!bearing.isMovingHalf())
            return new Aim(new Quaternionf(), 0);
        // Composed Y, then X, then Z, so each vertex is first rolled about the shaft's Z axis,
        // then pitched, then yawed by the negated yaw.
        return new Aim(
                new Quaternionf()
                        .rotateY(rad(-bearing.getAimYaw()))
                        .rotateX(rad(bearing.getAimPitch()))
                        .rotateZ(rad(bearing.getShaftRoll())),
                bearing.getTelescopeTravel());
    }

    /**
     * Loads lazily on first render, when the client resource manager is available; whatever list
     * load returns is cached, even one cut short by an error.
     */
    private static List<Quad> getMesh() {
        if (mesh == null)
            mesh = load();
        return mesh;
    }

    /**
     * Parses each source with Gson and returns the baked quads. Any exception, including a missing
     * resource from orElseThrow or a malformed field, is logged and ends loading, leaving only the
     * quads added so far.
     */
    private static List<Quad> load() {
        List<Quad> result = new ArrayList<>();
        try {
            for (ResourceLocation source : SOURCES) {
                Resource resource = Minecraft.getInstance().getResourceManager()
                        .getResource(source).orElseThrow();
                try (Reader in = resource.openAsReader()) {
                    JsonObject model = JsonParser.parseReader(in).getAsJsonObject();
                    Map<String, List<GroupTransform>> hierarchy = groupHierarchy(model);
                    for (JsonElement entry : model.getAsJsonArray("elements")) {
                        JsonObject e = entry.getAsJsonObject();
                        String id = e.get("uuid").getAsString();
                        boolean moving = MOVING.contains(id);
                        // Skips elements in neither uuid set and elements lacking vertex or face
                        // data.
                        if ((!moving && !SOLID.contains(id)) || !e.has("vertices") || !e.has("faces"))
                            continue;

                        JsonArray o = e.getAsJsonArray("origin");
                        JsonArray r = e.getAsJsonArray("rotation");
                        float ox = o.get(0).getAsFloat(), oy = o.get(1).getAsFloat(), oz = o.get(2).getAsFloat();
                        float rx = r.get(0).getAsFloat(), ry = r.get(1).getAsFloat(), rz = r.get(2).getAsFloat();

                        // Both maps take vertex names to block-space positions: closed is the
                        // authored shape, and open adds the OPEN_ROLL twist.
                        Map<String, float[]> closed = new HashMap<>(), open = new HashMap<>();
                        // The pivot comes from the raw local vertices, so the roll turns the
                        // element about its own XZ centre.
                        Vector3f rollPivot = rollPivot(e.getAsJsonObject("vertices"));
                        for (Map.Entry<String, JsonElement> vertex : e.getAsJsonObject("vertices").entrySet()) {
                            JsonArray raw = vertex.getValue().getAsJsonArray();
                            Vector3f local = new Vector3f(raw.get(0).getAsFloat(),
                                    raw.get(1).getAsFloat(), raw.get(2).getAsFloat());

                            // elementTransform changes its argument, so it gets a copy; local must
                            // stay untransformed for the open pass below.
                            Vector3f v = elementTransform(new Vector3f(local), ox, oy, oz, rx, ry, rz);
                            v = applyGroups(v, hierarchy.get(id));
                            closed.put(vertex.getKey(), convert(v));

                            Float roll = OPEN_ROLL.get(id);
                            // The roll is applied in the element's own frame, about local Y
                            // through the pivot, before the element and group transforms; elements
                            // without a roll get an open position equal to closed.
                            if (roll != null)
                                local.sub(rollPivot).rotateY(rad(roll)).add(rollPivot);
                            Vector3f openedVertex = elementTransform(local, ox, oy, oz, rx, ry, rz);
                            openedVertex = applyGroups(openedVertex, hierarchy.get(id));
                            open.put(vertex.getKey(), convert(openedVertex));
                        }

                        // Elements without a color field default to 7, which texture maps to
                        // andesite casing.
                        int colour = e.has("color") ? e.get("color").getAsInt() : 7;
                        int part = moving
                                ? MOUNT.equals(id) || BALL.equals(id) ? 0
                                        : INNER_SHAFT.equals(id) ? 1 : MIDDLE_SHAFT.equals(id) ? 2 : 3
                                : 0;
                        for (Map.Entry<String, JsonElement> face : e.getAsJsonObject("faces").entrySet()) {
                            JsonObject faceObject = face.getValue().getAsJsonObject();
                            JsonArray names = faceObject.getAsJsonArray("vertices");
                            // Faces with fewer than three corners cannot form a triangle and are
                            // dropped.
                            if (names.size() < 3)
                                continue;
                            JsonObject uvs = faceObject.has("uv") ? faceObject.getAsJsonObject("uv")
                                    : new JsonObject();
                            // Four-corner faces stay one quad, and others fan out from corner 0
                            // into triangles stored as quads with the last corner repeated; a
                            // five-corner face gives three: {0,1,2,2}, {0,2,3,3} and {0,3,4,4}.
                            int triangles = names.size() == 4 ? 1 : names.size() - 2;
                            for (int triangle = 0; triangle < triangles; triangle++) {
                                int[] indices = names.size() == 4 ? new int[] { 0, 1, 2, 3 }
                                        : new int[] { 0, triangle + 1, triangle + 2, triangle + 2 };
                                float[][] c = new float[4][], op = new float[4][], tex = new float[4][];
                                for (int i = 0; i < 4; i++) {
                                    String key = names.get(indices[i]).getAsString();
                                    c[i] = closed.get(key);
                                    op[i] = open.get(key);
                                    JsonArray uv = uvs.has(key) ? uvs.getAsJsonArray(key) : null;
                                    // UVs are stored in pixel units and divided by 16, so 8
                                    // becomes 0.5; a corner without a uv entry gets (0, 0).
                                    tex[i] = uv == null ? new float[] { 0, 0 } : new float[] {
                                            uv.get(0).getAsFloat() / 16.0f, uv.get(1).getAsFloat() / 16.0f };
                                }
                                result.add(new Quad(c, op, tex, colour, part, moving));
                            }
                        }
                    }
                }
            }
        } catch (Exception error) {
            TorchCannon.LOGGER.error("Could not load supplied universal coupling models", error);
        }
        return result;
    }

    /**
     * Centre of the raw vertices' X and Z bounds, with Y fixed at 0; X from 2 to 6 and Z from -1
     * to 3 give (4, 0, 1).
     */
    private static Vector3f rollPivot(JsonObject vertices) {
        float minX = Float.POSITIVE_INFINITY, maxX = Float.NEGATIVE_INFINITY;
        float minZ = Float.POSITIVE_INFINITY, maxZ = Float.NEGATIVE_INFINITY;
        for (Map.Entry<String, JsonElement> entry : vertices.entrySet()) {
            JsonArray p = entry.getValue().getAsJsonArray();
            float x = p.get(0).getAsFloat(), z = p.get(2).getAsFloat();
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minZ = Math.min(minZ, z);
            maxZ = Math.max(maxZ, z);
        }
        return new Vector3f((minX + maxX) * 0.5f, 0, (minZ + maxZ) * 0.5f);
    }

    private static Vector3f elementTransform(
            Vector3f value, float ox, float oy, float oz, float rx, float ry, float rz) {
        // Rotates in place about the element's local origin, Z first, then Y, then X, then shifts
        // by the element origin; the argument is changed and also returned.
        return value.rotateZ(rad(rz)).rotateY(rad(ry)).rotateX(rad(rx)).add(ox, oy, oz);
    }

    /**
     * Maps each element uuid to its chain of enclosing groups, outermost first. Transforms come
     * from the groups array by uuid, and nesting comes from the outliner tree; with no outliner
     * every lookup misses and applyGroups leaves vertices unchanged.
     */
    private static Map<String, List<GroupTransform>> groupHierarchy(JsonObject model) {
        Map<String, GroupTransform> groups = new HashMap<>();
        if (model.has("groups"))
            for (JsonElement raw : model.getAsJsonArray("groups")) {
                JsonObject g = raw.getAsJsonObject();
                JsonArray o = g.getAsJsonArray("origin");
                JsonArray r = g.getAsJsonArray("rotation");
                groups.put(g.get("uuid").getAsString(), new GroupTransform(
                        new Vector3f(o.get(0).getAsFloat(), o.get(1).getAsFloat(), o.get(2).getAsFloat()),
                        r.get(0).getAsFloat(), r.get(1).getAsFloat(), r.get(2).getAsFloat()));
            }

        Map<String, List<GroupTransform>> result = new HashMap<>();
        if (model.has("outliner"))
            for (JsonElement root : model.getAsJsonArray("outliner"))
                collectHierarchy(root, List.of(), groups, result);
        return result;
    }

    private static void collectHierarchy(
            JsonElement node,
            List<GroupTransform> parents,
            Map<String, GroupTransform> groups,
            Map<String, List<GroupTransform>> result) {
        // A bare string in the outliner is an element uuid, and it records a snapshot of the
        // groups above it; a uuid listed twice keeps the last chain.
        if (node.isJsonPrimitive()) {
            result.put(node.getAsString(), List.copyOf(parents));
            return;
        }
        JsonObject object = node.getAsJsonObject();
        // A fresh list per node keeps siblings from seeing each other's groups; a node whose uuid
        // is not in groups adds nothing but still passes its parents down.
        List<GroupTransform> next = new ArrayList<>(parents);
        GroupTransform own = object.has("uuid") ? groups.get(object.get("uuid").getAsString()) : null;
        if (own != null)
            next.add(own);
        if (object.has("children"))
            for (JsonElement child : object.getAsJsonArray("children"))
                collectHierarchy(child, next, groups, result);
    }

    private static Vector3f applyGroups(Vector3f value, List<GroupTransform> chain) {
        if (chain == null)
            return value;
        // Walks from the innermost group to the outermost, each rotating about its origin in Z, Y,
        // X order, so a child group's rotation is applied before its parent's.
        for (int i = chain.size() - 1; i >= 0; i--) {
            GroupTransform g = chain.get(i);
            value.sub(g.origin).rotateZ(rad(g.rz)).rotateY(rad(g.ry))
                    .rotateX(rad(g.rx)).add(g.origin);
        }
        return value;
    }

    private static float rad(float degrees) {
        return (float) Math.toRadians(degrees);
    }

    private static float[] convert(Vector3f v) {
        // Converts model pixels to block units by dividing by 16 and shifting X and Z by half a
        // block, so pixel (0, 0, 0) becomes (0.5, 0, 0.5) and x = 8 becomes 1.0.
        return new float[] { v.x / 16.0f + 0.5f, v.y / 16.0f, v.z / 16.0f + 0.5f };
    }

    private static ResourceLocation texture(int colour) {
        // Colour 7 uses andesite casing, every other colour industrial iron
        if (colour == 7)
            return ResourceLocation.fromNamespaceAndPath("create", "textures/block/andesite_casing.png");
        return ResourceLocation.fromNamespaceAndPath("create", "textures/block/industrial_iron_block.png");
    }

    @Override
    public AABB getRenderBoundingBox(UniversalBearingBlockEntity bearing) {
        // The box grows 3 blocks each way, so shaft parts that reach past the block still count as
        // in view.
        return new AABB(bearing.getBlockPos()).inflate(3.0);
    }

    @Override
    public boolean shouldRenderOffScreen(UniversalBearingBlockEntity bearing) {
        // Drawn even when the block itself is outside the view.
        return true;
    }

    /**
     * One group's pivot origin and X, Y and Z rotation in degrees.
     */
    private record GroupTransform(Vector3f origin, float rx, float ry, float rz) {
    }

    /**
     * Shaft rotation, plus telescope travel in blocks, for the moving parts.
     */
    private record Aim(Quaternionf rotation, float extension) {
    }

    /**
     * One face as four corners, holding closed and open positions in block units and UVs in the 0
     * to 1 range; part picks the aim treatment (0 none, 1 rotate, 2 half slide, 3 full slide).
     */
    private record Quad(
            float[][] closed, float[][] open, float[][] uv,
            int colour, int part, boolean moving) {
    }
}
