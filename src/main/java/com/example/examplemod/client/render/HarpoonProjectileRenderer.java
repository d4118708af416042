/*
 * Draws a harpoon projectile out of scaled vanilla block models instead of a dedicated mesh.
 * render skips the entity when it is anchored next to a placed anchor block. Otherwise it works
 * out yaw and pitch, turns the pose, and lays out boxes along the local Z axis through box, which
 * centres a resized unit block on a given point. renderAeronauticsRope draws a list of points as
 * stretched rope segments with knots, using cached partial models. shouldRender keeps harpoons
 * that are still on the rope from being culled.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.entity.HarpoonProjectile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.simibubi.create.AllBlocks;

import dev.simulated_team.simulated.index.SimPartialModels;
import dev.simulated_team.simulated.util.SimMathUtils;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3d;

public final class HarpoonProjectileRenderer extends EntityRenderer<HarpoonProjectile> {
    /**
     * Keys are held weakly, so an entry does not keep its harpoon alive once nothing else refers
     * to it.
     */
    private final Map<HarpoonProjectile, List<Vec3>> flightTrails = new WeakHashMap<>();

    public HarpoonProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.22F;
    }

    @Override
    public void render(HarpoonProjectile harpoon, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        // Checks the block at the harpoon's position and the blocks directly below and above it.
        if (harpoon.isAnchored()) {
            BlockPos centre = BlockPos.containing(harpoon.position());
            for (BlockPos check : new BlockPos[]{centre, centre.below(), centre.above()}) {
                if (harpoon.level().getBlockState(check).is(TorchCannon.PHYSICAL_HARPOON_ANCHOR.get())) {
                    // A placed anchor block nearby is drawn instead of the entity.
                    return;
                }
            }
        }
        Vec3 velocity = harpoon.getDeltaMovement();
        // Anchored harpoons use their stored angle. In flight, yaw follows the horizontal
        // velocity, so (1,0,0) gives 90 degrees and (0,0,1) gives 0. At almost no horizontal
        // speed, the direction is undefined, so the interpolated entity rotation is used.
        float yaw = harpoon.isAnchored()
                ? harpoon.getStuckYaw()
                : velocity.horizontalDistanceSqr() > 0.000001D
                ? (float) (Mth.atan2(velocity.x, velocity.z) * 57.2957763671875D)
                : Mth.rotLerp(partialTick, harpoon.yRotO, harpoon.getYRot());
        // Pitch is the negated elevation angle of the velocity, so falling straight down with
        // (0,-1,0) gives +90. Unlike yaw, the threshold here tests the full speed.
        float pitch = harpoon.isAnchored()
                ? harpoon.getStuckPitch()
                : velocity.lengthSqr() > 0.000001D
                ? (float) (-Mth.atan2(velocity.y, velocity.horizontalDistance()) * 57.2957763671875D)
                : Mth.lerp(partialTick, harpoon.xRotO, harpoon.getXRot());

        flightTrails.remove(harpoon);

        pose.pushPose();
        // Yaw is applied before pitch, so the pitch tilts about the already turned X axis and the
        // model's +Z points along the flight.
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        pose.mulPose(Axis.XP.rotationDegrees(pitch));

        // The shaft is 2.25 long and centred at z -0.10, so it spans about -1.225 to 1.025.
        box(pose, buffers, Blocks.POLISHED_DEEPSLATE, 0, 0, -0.10, 0.11F, 0.11F, 2.25F, light);
        box(pose, buffers, Blocks.COPPER_BLOCK, 0, 0, 0.79, 0.19F, 0.19F, 0.14F, light);
        // Three iron boxes narrowing from 0.25 to 0.07 wide step forward to form the point.
        box(pose, buffers, Blocks.IRON_BLOCK, 0, 0, 1.08, 0.25F, 0.25F, 0.38F, light);
        box(pose, buffers, Blocks.IRON_BLOCK, 0, 0, 1.34, 0.16F, 0.16F, 0.25F, light);
        box(pose, buffers, Blocks.IRON_BLOCK, 0, 0, 1.53, 0.07F, 0.07F, 0.18F, light);

        pose.pushPose();
        // The two barbs sit 0.14 to either side at z 1.00 and are turned by mirrored 32-degree
        // angles.
        pose.translate(0.14, 0.0, 1.00);
        pose.mulPose(Axis.YP.rotationDegrees(-32.0F));
        box(pose, buffers, Blocks.IRON_BLOCK, 0, 0, 0, 0.08F, 0.12F, 0.42F, light);
        pose.popPose();

        pose.pushPose();
        pose.translate(-0.14, 0.0, 1.00);
        pose.mulPose(Axis.YP.rotationDegrees(32.0F));
        box(pose, buffers, Blocks.IRON_BLOCK, 0, 0, 0, 0.08F, 0.12F, 0.42F, light);
        pose.popPose();

        // A copper collar and a dark oak end block close off the rear of the shaft.
        box(pose, buffers, Blocks.COPPER_BLOCK, 0, 0, -1.13, 0.22F, 0.18F, 0.16F, light);
        box(pose, buffers, Blocks.DARK_OAK_PLANKS, 0, 0, -1.25, 0.14F, 0.14F, 0.13F, light);

        pose.popPose();
        // Lets the base renderer add its own parts, such as a name tag, with the unturned pose.
        super.render(harpoon, entityYaw, partialTick, pose, buffers, light);
    }

    private static void renderAeronauticsRope(PoseStack pose, MultiBufferSource buffers,
                                              List<Vec3> path, Vec3 renderOrigin, int light) {
        // Both the rope and knot models are fetched facing north, and each segment's rotation then
        // points them along the path.
        SuperByteBuffer rope = CachedBuffers.partialFacing(
                SimPartialModels.ROPE,
                AllBlocks.ROPE.getDefaultState(),
                Direction.NORTH);
        SuperByteBuffer knot = CachedBuffers.partialFacing(
                SimPartialModels.ROPE_KNOT,
                AllBlocks.ROPE.getDefaultState(),
                Direction.NORTH);
        VertexConsumer out = buffers.getBuffer(RenderType.solid());
        // Each iteration draws the segment from point i-1 to point i; fewer than two points draw
        // nothing.
        for (int i = 1; i < path.size(); i++) {
            Vec3 start = path.get(i - 1);
            Vec3 end = path.get(i);
            Vector3d direction = new Vector3d(
                    end.x - start.x, end.y - start.y, end.z - start.z);
            double length = direction.length();
            // Zero-length segments have no direction, so they are skipped before the division.
            if (length < 0.0001D) continue;
            direction.div(length);

            // For downward segments, the half turn about Z is applied first and maps +Y to -Y. The
            // rotation from -Y then still carries the model's +Y along the segment.
            Quaternionf orientation = direction.y < 0
                    ? SimMathUtils
                    .getQuaternionfFromVectorRotation(new Vector3d(0, -1, 0), direction)
                    .rotateZ((float) Math.PI)
                    : SimMathUtils
                    .getQuaternionfFromVectorRotation(new Vector3d(0, 1, 0), direction);
            pose.pushPose();
            // The path is in world coordinates, so the render origin is subtracted to place it
            // relative to the pose.
            pose.translate(start.x - renderOrigin.x, start.y - renderOrigin.y, start.z - renderOrigin.z);
            pose.mulPose(orientation);
            // Centres the unit-block model on the segment start.
            pose.translate(-0.5D, -0.5D, -0.5D);
            // Knots are drawn at every joint except the first.
            if (i > 1) {
                knot.light(light).renderInto(pose, out);
            }
            // Lifts the model half a block and then stretches it along Y by the segment length, so
            // a 3-block segment is scaled by 3.
            pose.translate(0.0D, 0.5D, 0.0D);
            pose.scale(1.0F, (float) length, 1.0F);
            rope.light(light).renderInto(pose, out);
            pose.popPose();
        }
    }

    private static void box(PoseStack pose, MultiBufferSource buffers, Block block,
                            double x, double y, double z, float sx, float sy, float sz, int light) {
        pose.pushPose();
        // Offsetting by half the size centres the scaled unit block on (x, y, z); for example,
        // size 0.14 at z 0.79 spans 0.72 to 0.86.
        pose.translate(x - sx / 2.0D, y - sy / 2.0D, z - sz / 2.0D);
        pose.scale(sx, sy, sz);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                block.defaultBlockState(), pose, buffers, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    @Override
    public ResourceLocation getTextureLocation(HarpoonProjectile entity) {
        // All parts are block models, so the block atlas is the texture.
        return InventoryMenu.BLOCK_ATLAS;
    }

    @Override
    public boolean shouldRender(HarpoonProjectile harpoon, Frustum frustum,
                                double cameraX, double cameraY, double cameraZ) {
        // Harpoons still on the rope always render; cut-loose ones use normal culling.
        return !harpoon.isCutLoose() || super.shouldRender(harpoon, frustum, cameraX, cameraY, cameraZ);
    }
}
