/*
 * Draws a landing harpoon block entity from a JSON mesh resource instead of a baked block model.
 * On the first render, getMesh loads the mesh through load. load rotates each element's vertices
 * about the element origin, turns each face into a four-point Quad tagged with a material index,
 * and then moves every quad into block space. The result is cached in a static field that all
 * instances share, and render turns the block by its facing before emitting each quad with the
 * texture chosen by texture(material).
 */
package com.example.examplemod.client.render;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.LandingHarpoonBlock;
import com.example.examplemod.blockentity.LandingHarpoonBlockEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.simulated_team.simulated.content.blocks.rope.strand.client.RopeStrandRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

public class LandingHarpoonRenderer implements BlockEntityRenderer<LandingHarpoonBlockEntity> {
	private static final ResourceLocation SOURCE = ResourceLocation.fromNamespaceAndPath("torchcannon", "models/source/landing_harpoon.mesh.json");
	/**
	 * Cached mesh in block coordinates, shared by every renderer instance. It is null until the
	 * first render; after a failed load it holds an empty list, so nothing is drawn and the load
	 * is not tried again.
	 */
	private static List<Quad> mesh;

	public LandingHarpoonRenderer(BlockEntityRendererProvider.Context context) {
	}

	@Override
	public void render(LandingHarpoonBlockEntity launcher, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
		if (launcher.getBehavior() != null && launcher.getBehavior().isAttached()) {
			RopeStrandRenderer.render(launcher, launcher.getBehavior(), partial, pose, buffers);
		}
		pose.pushPose();
		Direction facing = launcher.getBlockState().getValue(LandingHarpoonBlock.FACING);
		// Shift to the block centre, turn, and shift back, so the turn happens about the vertical
		// centre axis. NORTH and any other facing keep yaw 0, so a north-facing block shows the
		// mesh as loaded.
		pose.translate(0.5D, 0.0D, 0.5D);
		float yaw = switch (launcher.getBlockState().getValue(LandingHarpoonBlock.FACING)) {
			case SOUTH -> 180.0F;
			case WEST -> 90.0F;
			case EAST -> -90.0F;
			default -> 0.0F;
		};
		pose.mulPose(Axis.YP.rotationDegrees(yaw));
		pose.translate(-0.5D, 0.0D, -0.5D);

		for (Quad q : getMesh()) {
			VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(texture(q.material)));
			// The face normal is the cross product of edges p0→p1 and p0→p2. For a triangle stored
			// with its last point repeated, the first three points still give the plane.
			Vector3f a = new Vector3f(q.points[1][0] - q.points[0][0], q.points[1][1] - q.points[0][1], q.points[1][2] - q.points[0][2]);
			Vector3f b = new Vector3f(q.points[2][0] - q.points[0][0], q.points[2][1] - q.points[0][1], q.points[2][2] - q.points[0][2]);
			Vector3f n = a.cross(b).normalize();
		// Each quad maps the whole texture: corners 0 to 3 get UVs (0,0), (1,0), (1,1) and (0,1).
		for (int i = 0; i < 4; i++) {
			out.addVertex(pose.last().pose(), q.points[i][0], q.points[i][1], q.points[i][2])
				.setColor(255, 255, 255, 255)
				.setUv(i == 1 || i == 2 ? 1.0f : 0.0f, i >= 2 ? 1.0f : 0.0f)
				.setOverlay(overlay).setLight(light).setNormal(n.x, n.y, n.z);
			}
		}
		pose.popPose();
	}

	private static List<Quad> getMesh() {
		if (mesh == null) {
			mesh = load();
		}
		return mesh;
	}

	private static List<Quad> load() {
		List<Quad> raw = new ArrayList<>();
		float minX = Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		float minZ = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;
		float maxZ = -Float.MAX_VALUE;
		try {
			// Any failure, such as a missing resource (orElseThrow) or malformed JSON, is caught
			// below and yields an empty mesh.
			var resource = Minecraft.getInstance().getResourceManager().getResource(SOURCE).orElseThrow();
			try (var in = resource.openAsReader()) {
				int elementIndex = 0;
				for (var je : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("elements")) {
					JsonObject e = je.getAsJsonObject();
					// Elements without vertices or faces are skipped and do not advance
					// elementIndex.
					if (!e.has("vertices") || !e.has("faces"))
						continue;
					JsonArray o = e.getAsJsonArray("origin");
					JsonArray r = e.getAsJsonArray("rotation");
					float ox = o.get(0).getAsFloat();
					float oy = o.get(1).getAsFloat();
					float oz = o.get(2).getAsFloat();
					float rx = r.get(0).getAsFloat();
					float ry = r.get(1).getAsFloat();
					float rz = r.get(2).getAsFloat();
					Map<String, float[]> v = new HashMap<>();
				for (var entry : e.getAsJsonObject("vertices").entrySet()) {
					JsonArray p = entry.getValue().getAsJsonArray();
					// Vertices are rotated about the element origin, in degrees, X then Y then Z:
					// subtract the origin, rotate, then add it back. Bounds come from the rotated
					// points, including points that no face uses.
					Vector3f point = new Vector3f(p.get(0).getAsFloat() - ox, p.get(1).getAsFloat() - oy, p.get(2).getAsFloat() - oz);
					point.rotateX((float) Math.toRadians(rx)).rotateY((float) Math.toRadians(ry)).rotateZ((float) Math.toRadians(rz));
					float[] q = new float[] { point.x + ox, point.y + oy, point.z + oz };
					v.put(entry.getKey(), q);
					minX = Math.min(minX, q[0]);
					maxX = Math.max(maxX, q[0]);
					minY = Math.min(minY, q[1]);
					maxY = Math.max(maxY, q[1]);
					minZ = Math.min(minZ, q[2]);
					maxZ = Math.max(maxZ, q[2]);
					}
					// The first two mesh elements use the casing texture, the rest use iron
					int material = elementIndex++ < 2 ? 0 : 1;
				for (var face : e.getAsJsonObject("faces").entrySet()) {
					JsonArray names = face.getValue().getAsJsonObject().getAsJsonArray("vertices");
					// Faces with fewer than three vertex names are dropped, and names past the
					// fourth are ignored. A triangle repeats its last name, so names [a,b,c] give
					// points a,b,c,c.
					if (names.size() < 3)
						continue;
					float[][] p = new float[4][];
						for (int k = 0; k < 4; k++) {
							p[k] = v.get(names.get(Math.min(k, names.size() - 1)).getAsString());
						}
					raw.add(new Quad(p, material));
					}
				}
			}
		} catch (Exception ex) {
			TorchCannon.LOGGER.error("Could not load supplied Landing Harpoon model", ex);
			return List.of();
		}

		// Center the mesh horizontally on the block, align its top with the block top and scale from pixels to blocks
		float cx = (minX + maxX) / 2.0f;
		float cz = (minZ + maxZ) / 2.0f;
		List<Quad> centered = new ArrayList<>(raw.size());
		for (Quad q : raw) {
			float[][] p = new float[4][3];
			for (int i = 0; i < 4; i++) {
				p[i][0] = (q.points[i][0] - cx) / 16.0f + 0.5f;
				p[i][1] = (q.points[i][1] - maxY) / 16.0f + 1.0f;
				p[i][2] = (q.points[i][2] - cz) / 16.0f + 0.5f;
			}
			centered.add(new Quad(p, q.material));
		}
		return centered;
	}

	/**
	 * Material 0 uses Create's andesite casing texture, and any other value uses the vanilla iron
	 * block texture.
	 */
	private static ResourceLocation texture(int material) {
		return material == 0 ? ResourceLocation.fromNamespaceAndPath("create", "textures/block/andesite_casing.png") : ResourceLocation.withDefaultNamespace("textures/block/iron_block.png");
	}

	@Override
	public AABB getRenderBoundingBox(LandingHarpoonBlockEntity launcher) {
		// The culling box reaches 4 blocks out on every side, a 9x9x9 region.
		return new AABB(launcher.getBlockPos()).inflate(4.0D);
	}

	@Override
	public boolean shouldRenderOffScreen(LandingHarpoonBlockEntity launcher) {
		return true;
	}

	public int getViewDistance() {
		return 320;
	}

	private record Quad(float[][] points, int material) {
	}
}
