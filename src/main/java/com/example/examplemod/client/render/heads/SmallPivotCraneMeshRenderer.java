/*
 * Loads two crane meshes from JSON resources on first use, turns every element into four-point
 * quads, and redraws those cached quads each frame with textures from the "create" namespace.
 * Elements with a "vertices" block are fanned into quads, and sides of cylinder booms are cut into
 * three bands; all other elements are treated as boxes with six faces. At render time, quads whose
 * element index falls in a stage range are pitched about a fixed pivot and slid along -Z in
 * proportion to boomExtension. Element indices are positions in the JSON "elements" array, and all
 * stage, shaft and texture choices depend on them.
 */
package com.example.examplemod.client.render.heads;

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

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class SmallPivotCraneMeshRenderer {
    /**
     * Loaded for the small crane; load() also compares its source against MEDIUM_SOURCE to pick
     * the medium rules for banding.
     */
    private static final ResourceLocation SOURCE = ResourceLocation.fromNamespaceAndPath("torchcannon", "models/source/integrated_small_crane.mesh.json");
    private static final ResourceLocation MEDIUM_SOURCE = ResourceLocation.fromNamespaceAndPath("torchcannon", "models/source/integrated_medium_crane.mesh.json");
    /**
     * Null until the first render call, then set once; a failed or partial load is cached as well
     * and never retried.
     */
    private static List<Quad> mesh;
    private static List<Quad> mediumMesh;

    private SmallPivotCraneMeshRenderer() {
    }

    public static void render(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                              float pivotPitch, float boomExtension) {
        if (mesh == null) {
            mesh = load(SOURCE);
        }
        renderMesh(mesh, false, pose, buffers, light, overlay, pivotPitch, boomExtension);
    }

    public static void renderMedium(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                                    float pivotPitch, float boomExtension) {
        if (mediumMesh == null) {
            mediumMesh = load(MEDIUM_SOURCE);
        }
        renderMesh(mediumMesh, true, pose, buffers, light, overlay, pivotPitch, boomExtension);
    }

    /**
     * Each quad gets its own push/pop, so the pitch and slide of one quad never carry over to the
     * next, and the buffer is fetched per quad because the texture can differ from quad to quad.
     */
    private static void renderMesh(List<Quad> quads, boolean medium, PoseStack pose, MultiBufferSource buffers,
                                   int light, int overlay, float pivotPitch, float boomExtension) {
        for (Quad quad : quads) {
            pose.pushPose();
            // A negative stage means the quad stays fixed; stage 0 pitches but does not slide. For
            // example, a small-crane stage 3 quad at boomExtension 0.5 moves 3 * 10 * 0.5 / 16 =
            // 0.9375 blocks along -Z.
            int extensionStage = extensionStage(quad.element(), medium);
            if (extensionStage >= 0) {
                // The rotation is applied before the translation, so the slide runs along the
                // pitched boom rather than along the world Z axis.
                rotateAroundShaft(pose, pivotPitch, medium);
                // Each telescoping stage slides further along -Z as the boom extends.
                pose.translate(0.0F, 0.0F, -extensionStage * (medium ? 20.0F : 10.0F) * boomExtension / 16.0F);
            }
            VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(material(quad, medium)));
            draw(out, pose.last().pose(), quad, light, overlay, medium);
            pose.popPose();
        }
    }

    /**
     * Small crane: elements 3 and 21 give 0, 4 to 15 give 1 to 12, and 17 to 20 give 12. Medium
     * crane: 3 and 18 give 0, 19 to 29 give 1 to 11, and 30 to 33 give 11. Every other index gives
     * -1.
     */
    private static int extensionStage(int element, boolean medium) {
        if (medium) {
            if (element == 3 || element == 18) {
                return 0;
            }
            if (element >= 19 && element <= 29) {
                return element - 18;
            }
            return element >= 30 && element <= 33 ? 11 : -1;
        }
        if (element == 3 || element == 21) {
            return 0;
        }
        if (element >= 4 && element <= 15) {
            return element - 3;
        }
        return element >= 17 && element <= 20 ? 12 : -1;
    }

    /**
     * The pivot is given in block units, the same space point() produces. The pose moves to the
     * pivot, rotates about X and moves back, so the pivot itself stays in place.
     */
    private static void rotateAroundShaft(PoseStack pose, float pivotPitch, boolean medium) {
        float pivotX = medium ? 0.1875F : 0.5F;
        float pivotY = medium ? 1.0F : 0.796875F;
        float pivotZ = medium ? 0.8125F : 0.75F;
        pose.translate(pivotX, pivotY, pivotZ);
        pose.mulPose(new Quaternionf().rotateX((float) Math.toRadians(pivotPitch)));
        pose.translate(-pivotX, -pivotY, -pivotZ);
    }

    private static List<Quad> load(ResourceLocation source) {
        List<Quad> result = new ArrayList<>();
        try {
            Resource resource = Minecraft.getInstance().getResourceManager().getResource(source).orElseThrow();
            try (Reader reader = resource.openAsReader()) {
                // The loop index, not any field of the entry, becomes the element number stored on
                // each quad.
                JsonArray elements = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("elements");
                for (int elementIndex = 0; elementIndex < elements.size(); elementIndex++) {
                    JsonElement entry = elements.get(elementIndex);
                    JsonObject element = entry.getAsJsonObject();
                    // Elements without "color" get 6.
                    int colour = element.has("color") ? element.get("color").getAsInt() : 6;
                    if (element.has("vertices")) {
                        addMesh(result, element, colour, elementIndex, source.equals(MEDIUM_SOURCE));
                    } else {
                        addCube(result, element, colour, elementIndex);
                    }
                }
            }
        } catch (Exception error) {
            // Any failure, including the empty Optional that orElseThrow turns into an exception,
            // is only logged. The quads added before the failure are still returned.
            TorchCannon.LOGGER.error("Could not load integrated small crane mesh", error);
        }
        return result;
    }

    /**
     * Vertex names are mapped to block-space points first, because faces refer to vertices by name
     * and may share them.
     */
    private static void addMesh(List<Quad> output, JsonObject element, int colour, int elementIndex, boolean medium) {
        boolean cylinder = element.has("name") && "cylinder".equalsIgnoreCase(element.get("name").getAsString());
        Map<String, float[]> vertices = new HashMap<>();
        for (Map.Entry<String, JsonElement> vertex : element.getAsJsonObject("vertices").entrySet()) {
            float[] p = vector(vertex.getValue().getAsJsonArray());
            vertices.put(vertex.getKey(), rotatedPoint(element, p));
        }
        for (Map.Entry<String, JsonElement> faceEntry : element.getAsJsonObject("faces").entrySet()) {
            JsonObject face = faceEntry.getValue().getAsJsonObject();
            JsonArray names = face.getAsJsonArray("vertices");
            JsonObject uvs = face.getAsJsonObject("uv");
            // Faces with fewer than three vertices cannot form a surface and are dropped.
            if (names.size() < 3) {
                continue;
            }
            // On a cylinder, any face that does not have four sides is an end cap; isBoomEnd later
            // uses this flag to choose the texture.
            boolean endCap = cylinder && names.size() != 4;
            boolean banded = cylinder && names.size() == 4 && isBoomElement(elementIndex, medium);
            // Fan each polygon into quads; every quad repeats its last vertex, except banded sides,
            // which are kept whole.
            for (int i = 1; i < (banded ? 2 : names.size() - 1); i++) {
                // A pentagon 0-4 gives (0,1,2,2), (0,2,3,3) and (0,3,4,4); a triangle gives one
                // quad, and a plain four-sided face gives two. Repeating the last index keeps the
                // drawn shape a triangle.
                int[] indices = banded ? new int[]{0, 1, 2, 3} : new int[]{0, i, i + 1, i + 1};
                float[][] points = new float[4][3];
                float[][] coords = new float[4][2];
                for (int v = 0; v < 4; v++) {
                    String name = names.get(indices[v]).getAsString();
                    points[v] = vertices.get(name);
                    JsonArray uv = uvs.getAsJsonArray(name);
                    // Face UVs are stored in pixels, and dividing by 16 turns them into 0-1
                    // texture space.
                    coords[v] = new float[]{uv.get(0).getAsFloat() / 16.0F,
                            uv.get(1).getAsFloat() / 16.0F};
                }
                if (banded) {
                    addBandedSide(output, points, coords, colour, elementIndex);
                } else {
                    output.add(new Quad(points, coords, colour, elementIndex, endCap, false));
                }
            }
        }
    }

    /**
     * Only the squared lengths of edges 0-1 and 1-2 are compared. When they are equal, the split
     * runs along edge 0-1.
     */
    private static void addBandedSide(List<Quad> output, float[][] p, float[][] uv, int colour, int element) {
        float edge01 = distanceSquared(p[0], p[1]);
        float edge12 = distanceSquared(p[1], p[2]);
        // Split the side along its longer edge into three bands; the two outer bands are metal.
        float[] cuts = {0.0F, 0.12F, 0.88F, 1.0F};
        for (int section = 0; section < 3; section++) {
            float from = cuts[section];
            float to = cuts[section + 1];
            float[][] points;
            float[][] coords;
            // Each band is built in the same corner order as the input side, so its winding and
            // normal match the unsplit face. For example, with cuts 0.12 to 0.88, the middle band
            // spans from 12% to 88% of edges 0-1 and 3-2.
            if (edge01 >= edge12) {
                points = new float[][]{mix(p[0], p[1], from), mix(p[0], p[1], to),
                        mix(p[3], p[2], to), mix(p[3], p[2], from)};
                coords = new float[][]{mix(uv[0], uv[1], from), mix(uv[0], uv[1], to),
                        mix(uv[3], uv[2], to), mix(uv[3], uv[2], from)};
            } else {
                points = new float[][]{mix(p[0], p[3], from), mix(p[1], p[2], from),
                        mix(p[1], p[2], to), mix(p[0], p[3], to)};
                coords = new float[][]{mix(uv[0], uv[3], from), mix(uv[1], uv[2], from),
                        mix(uv[1], uv[2], to), mix(uv[0], uv[3], to)};
            }
            // Band quads are never marked as end caps; only the flag for the outer bands (sections
            // 0 and 2) decides their texture.
            output.add(new Quad(points, coords, colour, element, false, section != 1));
        }
    }

    /**
     * Interpolates each component linearly, so it works for both 3D points and 2D UVs. For
     * example, t = 0.12 between 0 and 16 gives 1.92.
     */
    private static float[] mix(float[] a, float[] b, float t) {
        float[] result = new float[a.length];
        for (int i = 0; i < a.length; i++) {
            result[i] = a[i] + (b[i] - a[i]) * t;
        }
        return result;
    }

    /**
     * Returns the squared distance, which is enough for comparing lengths without a square root.
     */
    private static float distanceSquared(float[] a, float[] b) {
        float x = a[0] - b[0];
        float y = a[1] - b[1];
        float z = a[2] - b[2];
        return x * x + y * y + z * z;
    }

    /**
     * Corners 0 to 3 lie on the from-Z plane and 4 to 7 on the to-Z plane. The six faces are then
     * the from-Z, to-Z, from-X, to-X, to-Y and from-Y sides, in that order. Every face uses the
     * whole 0-1 texture.
     */
    private static void addCube(List<Quad> output, JsonObject element, int colour, int elementIndex) {
        float[] a = vector(element.getAsJsonArray("from"));
        float[] b = vector(element.getAsJsonArray("to"));
        float[][] p = {point(a[0], a[1], a[2]), point(b[0], a[1], a[2]), point(b[0], b[1], a[2]),
                point(a[0], b[1], a[2]), point(a[0], a[1], b[2]), point(b[0], a[1], b[2]),
                point(b[0], b[1], b[2]), point(a[0], b[1], b[2])};
        int[][] faces = {{1, 0, 3, 2}, {4, 5, 6, 7}, {0, 4, 7, 3},
                {5, 1, 2, 6}, {3, 7, 6, 2}, {0, 1, 5, 4}};
        float[][] uv = {{0.0F, 0.0F}, {1.0F, 0.0F}, {1.0F, 1.0F}, {0.0F, 1.0F}};
        for (int[] f : faces) {
            output.add(new Quad(new float[][]{p[f[0]], p[f[1]], p[f[2]], p[f[3]]}, uv, colour, elementIndex, false, false));
        }
    }

    private static void draw(VertexConsumer out, Matrix4f matrix, Quad quad, int light, int overlay, boolean medium) {
        Vector3f a = new Vector3f(quad.points[1][0] - quad.points[0][0],
                quad.points[1][1] - quad.points[0][1], quad.points[1][2] - quad.points[0][2]);
        Vector3f b = new Vector3f(quad.points[2][0] - quad.points[0][0],
                quad.points[2][1] - quad.points[0][1], quad.points[2][2] - quad.points[0][2]);
        // The normal comes from edges 0-1 and 0-2. Fanned quads repeat vertex 2 as vertex 3, so
        // these first three points are the distinct corners.
        Vector3f normal = a.cross(b).normalize();
        boolean shaft = isShaftElement(quad.element(), medium);
        // Casing quads are the ones that are neither shaft, boom end caps nor metal bands. Those
        // other quads keep their UVs as they are, apart from the shaft clamp on U.
        boolean casing = !shaft && !isBoomEnd(quad, medium) && !quad.metalBand();
        float minU = Float.POSITIVE_INFINITY;
        float maxU = Float.NEGATIVE_INFINITY;
        float minV = Float.POSITIVE_INFINITY;
        float maxV = Float.NEGATIVE_INFINITY;
        // The UV bounds of this quad are found first, so that casing faces can be stretched to
        // fill their own area of the texture.
        for (int i = 0; i < 4; i++) {
            minU = Math.min(minU, quad.uv[i][0]);
            maxU = Math.max(maxU, quad.uv[i][0]);
            minV = Math.min(minV, quad.uv[i][1]);
            maxV = Math.max(maxV, quad.uv[i][1]);
        }
        for (int i = 0; i < 4; i++) {
            float u = quad.uv[i][0];
            float v = quad.uv[i][1];
            if (shaft) {
                // Clamp U into the 6-10 pixel strip of the axis texture.
                u = (6.0F + Math.max(0.0F, Math.min(1.0F, u)) * 4.0F) / 16.0F;
            }
            if (casing) {
                // Normalise the face's UVs to 0-1; boom faces are then mapped onto pixels 3-13.
                float faceU = maxU > minU ? (u - minU) / (maxU - minU) : 0.5F;
                float faceV = maxV > minV ? (v - minV) / (maxV - minV) : 0.5F;
                if (isBoomElement(quad.element(), medium)) {
                    u = (3.0F + faceU * 10.0F) / 16.0F;
                    v = (3.0F + faceV * 10.0F) / 16.0F;
                } else {
                    u = faceU;
                    v = faceV;
                }
            }
            // The vertex colour is plain white, so the texture is drawn without tint.
            out.addVertex(matrix, quad.points[i][0], quad.points[i][1], quad.points[i][2])
                    .setColor(255, 255, 255, 255).setUv(u, v).setOverlay(overlay).setLight(light)
                    .setNormal(normal.x, normal.y, normal.z);
        }
    }

    private static float[] vector(JsonArray a) {
        return new float[]{a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
    }

    private static float[] point(float x, float y, float z) {
        // Moves X and Z by 8 and divides all three by 16, mapping model pixels centred on 0 in X
        // and Z into block space. For example, (-8, 0, 8) becomes (0, 0, 1).
        return new float[]{(x + 8.0F) / 16.0F, y / 16.0F, (z + 8.0F) / 16.0F};
    }

    /**
     * The vertex is rotated about the model origin in X, then Y, then Z order, and then offset by
     * "origin". The rotation happens only when both keys are present; otherwise the point is only
     * rescaled.
     */
    private static float[] rotatedPoint(JsonObject element, float[] p) {
        if (!element.has("rotation") || !element.has("origin")) {
            return point(p[0], p[1], p[2]);
        }
        float[] origin = vector(element.getAsJsonArray("origin"));
        float[] rotation = vector(element.getAsJsonArray("rotation"));
        Vector3f transformed = new Vector3f(p[0], p[1], p[2]);
        transformed.rotateX((float) Math.toRadians(rotation[0]));
        transformed.rotateY((float) Math.toRadians(rotation[1]));
        transformed.rotateZ((float) Math.toRadians(rotation[2]));
        transformed.add(origin[0], origin[1], origin[2]);
        return point(transformed.x, transformed.y, transformed.z);
    }

    private static boolean isShaftElement(int element, boolean medium) {
        return medium ? element == 4 || element == 33 : element == 16 || element == 20;
    }

    private static boolean isBoomEnd(Quad quad, boolean medium) {
        int element = quad.element();
        return quad.endCap() && isBoomElement(element, medium);
    }

    /**
     * Small-crane boom elements are 3 to 15, which include element 3 at stage 0; medium-crane boom
     * elements are 3 and 19 to 29.
     */
    private static boolean isBoomElement(int element, boolean medium) {
        return medium ? element == 3 || element >= 19 && element <= 29
                : element >= 3 && element <= 15;
    }

    private static ResourceLocation material(Quad quad, boolean medium) {
        int element = quad.element();
        boolean shaft = isShaftElement(element, medium);
        // Metal bands and boom end caps share the block texture, while shaft quads take priority
        // over both.
        boolean boomEnd = isBoomEnd(quad, medium) || quad.metalBand();
        return ResourceLocation.fromNamespaceAndPath("create",
                shaft ? "textures/block/axis.png" : boomEnd
                        ? "textures/block/andesite_block.png"
                        : "textures/block/andesite_casing.png");
    }

    private static ResourceLocation originalMaterial(int index) {
        String texture = switch (index) {
            case 0 -> "dark_metal";
            case 1 -> "iron";
            case 3 -> "copper";
            case 4 -> "brass";
            case 5 -> "aged_brass";
            case 9 -> "dark_wood";
            default -> "gunmetal";
        };
        return ResourceLocation.fromNamespaceAndPath("torchcannon", "textures/block/" + texture + ".png");
    }

    private static int[] colour(int index) {
        return switch (index) {
            case 0 -> new int[]{62, 68, 73};
            case 1 -> new int[]{119, 139, 145};
            case 3 -> new int[]{184, 92, 69};
            case 4 -> new int[]{190, 153, 78};
            case 5 -> new int[]{117, 84, 119};
            case 9 -> new int[]{91, 67, 43};
            default -> new int[]{138, 164, 181};
        };
    }

    /**
     * Holds four block-space points with matching UVs. In a fanned quad the last point repeats the
     * third.
     */
    private record Quad(float[][] points, float[][] uv, int colour, int element, boolean endCap,
                        boolean metalBand) {
    }
}
