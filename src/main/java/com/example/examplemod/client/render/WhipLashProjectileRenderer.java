/*
 * Draws a whip lash projectile as a rope stretched from just below its owner's eyes to the
 * projectile, plus a small plank cube at the tip. The pose starts at the projectile, so the rope
 * is placed by offsetting back to the owner, rotating the rope model's +Y onto the direction and
 * stretching it to the distance. The cube is drawn in its own push, so the rope transform does not
 * reach it.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.entity.WhipLashProjectile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllBlocks;

import dev.simulated_team.simulated.index.SimPartialModels;
import dev.simulated_team.simulated.util.SimMathUtils;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3d;

public class WhipLashProjectileRenderer extends EntityRenderer<WhipLashProjectile> {
    public WhipLashProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        // A small shadow for a small projectile.
        shadowRadius = 0.05F;
    }

    @Override
    public void render(WhipLashProjectile lash, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
                       int light) {
        Vec3 tip = lash.getPosition(partialTick);
        // With no owner the origin equals the tip, so the length is 0 and only the cube is drawn.
        Vec3 origin = lash.getOwner() == null ? tip : lash.getOwner().getEyePosition(partialTick).add(0, -0.35, 0);
        Vector3d direction = new Vector3d(tip.x - origin.x, tip.y - origin.y, tip.z - origin.z);
        double length = direction.length();
        // Short lengths skip the rope, which also keeps the division below away from zero.
        if (length > 0.02) {
            direction.div(length);
            // Downward directions rotate from -Y and then turn half about Z; the half turn maps +Y
            // to -Y first, so the model's +Y still ends up along direction.
            Quaternionf rotation = direction.y < 0
                    ? SimMathUtils.getQuaternionfFromVectorRotation(new Vector3d(0, -1, 0), direction).rotateZ(Mth.PI)
                    : SimMathUtils.getQuaternionfFromVectorRotation(new Vector3d(0, 1, 0), direction);
            pose.pushPose();
            // The pose origin is the tip, and this moves it to the owner end.
            pose.translate(origin.x - tip.x, origin.y - tip.y, origin.z - tip.z);
            pose.mulPose(rotation);
            // The net shift of (-0.5, 0, -0.5) centres the rope model on the rotated Y axis with
            // its base at the owner end. Scaling Y by length then stretches the one-block model,
            // so a length of 3 spans three blocks.
            pose.translate(-0.5, -0.5, -0.5);
            pose.translate(0, 0.5, 0);
            pose.scale(1, (float) length, 1);
            CachedBuffers.partialFacing(SimPartialModels.ROPE, AllBlocks.ROPE.getDefaultState(), Direction.NORTH)
                    .light(light)
                    .renderInto(pose, buffers.getBuffer(RenderType.solid()));
            pose.popPose();
        }
        pose.pushPose();
        // Moving back 0.07, half the 0.14 scale, centres the shrunken unit block on the tip.
        pose.translate(-0.07, -0.07, -0.07);
        pose.scale(0.14F, 0.14F, 0.14F);
        Minecraft.getInstance().getBlockRenderer()
                .renderSingleBlock(Blocks.DARK_OAK_PLANKS.defaultBlockState(), pose, buffers, light,
                        OverlayTexture.NO_OVERLAY);
        pose.popPose();
        super.render(lash, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(WhipLashProjectile entity) {
        // The block atlas, matching the block models drawn here.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
