/*
 * Draws a survey balloon crate entity, turned to its yaw, as one closed dark wooden box or, once
 * open, as a flat base ringed by four panels with a balloon on a cable above. Every box is the
 * same unit cube from crateBox, resized and placed by darkBox, with face writing its vertices. In
 * the open state the entity's lift sets the balloon height, and a bob plus a small full-bright
 * fire block are added inside the balloon model.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.entity.SurveyBalloonCrateEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class SurveyBalloonCrateRenderer extends EntityRenderer<SurveyBalloonCrateEntity> {
    private static final ResourceLocation CRATE = ResourceLocation.fromNamespaceAndPath(
      "torchcannon", "textures/block/dark_wood.png");

    public SurveyBalloonCrateRenderer(EntityRendererProvider.Context context) {
        super(context); shadowRadius = .55f;
    }

    @Override public void render(SurveyBalloonCrateEntity crate, float yaw, float partialTick,
            PoseStack pose, MultiBufferSource buffers, int light) {
        pose.pushPose(); pose.mulPose(Axis.YP.rotationDegrees(-crate.getYRot()));
        if (!crate.isOpen()) {
            crateBox(pose, buffers, light);
        } else {
            // The darkBox arguments are the bottom-centre position and then the size: a base .92
            // wide and .16 tall, and four panels .09 tall lying .70 out on each side.
            darkBox(pose, buffers, 0, 0, 0, .92, .16, .92, light);
            darkBox(pose, buffers, 0, .02, -.70, .92, .09, .44, light);
            darkBox(pose, buffers, 0, .02, .70, .92, .09, .44, light);
            darkBox(pose, buffers, -.70, .02, 0, .44, .09, .92, light);
            darkBox(pose, buffers, .70, .02, 0, .44, .09, .92, light);
            float lift = crate.lift();
            // The cable runs from the top of the base at .16 to .18 above the lift height.
            CableRenderer.render(pose, buffers, new Vec3(0, .16, 0), new Vec3(0, lift + .18, 0),
              .014f, .065f, light, 0x2F2117);
            pose.pushPose();
            // The balloon bobs up and down by 0.06 on a sine of about 84 ticks.
            float sway = (float) Math.sin((crate.tickCount + partialTick) * .075) * .06f;
            pose.translate(-.5, lift + sway, -.5);
            SurveyBalloonRenderer.renderSuppliedModel(pose, buffers, light, OverlayTexture.NO_OVERLAY);
            pose.pushPose();
            // With the .18 scale, the fire spans .41 to .59 in x and z, centred on .5 in the
            // model's space.
            pose.translate(.41, 1.64, .41);
            pose.scale(.18f, .28f, .18f);
            // 15728880 is full packed block and sky light, so the fire shows at full brightness
            // whatever the crate's own light is.
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(Blocks.FIRE.defaultBlockState(),
              pose, buffers, 15728880, OverlayTexture.NO_OVERLAY);
            pose.popPose();
            pose.popPose();
        }
        // The pose is popped before super.render so that the base renderer's drawing, such as the
        // name tag, does not turn with the crate.
        pose.popPose(); super.render(crate, yaw, partialTick, pose, buffers, light);
    }

    private static void darkBox(PoseStack pose, MultiBufferSource buffers, double x, double y,
            double z, double sx, double sy, double sz, int light) {
        pose.pushPose(); pose.translate(x, y, z); pose.scale((float) sx, (float) sy, (float) sz);
        crateBox(pose, buffers, light); pose.popPose();
    }

    private static void crateBox(PoseStack pose, MultiBufferSource buffers, int light) {
        VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(CRATE));
        // The cube spans -.5 to .5 in x and z and 0 to 1 in y, so it sits centred on the entity's
        // origin.
        Matrix4f m = pose.last().pose(); float n=-.5f, p=.5f, b=0f, t=1f;
        face(out,m,new float[][]{{n,b,n},{p,b,n},{p,t,n},{n,t,n}},0,0,-1,light);
        face(out,m,new float[][]{{p,b,p},{n,b,p},{n,t,p},{p,t,p}},0,0,1,light);
        face(out,m,new float[][]{{n,b,p},{n,b,n},{n,t,n},{n,t,p}},-1,0,0,light);
        face(out,m,new float[][]{{p,b,n},{p,b,p},{p,t,p},{p,t,n}},1,0,0,light);
        face(out,m,new float[][]{{n,t,n},{p,t,n},{p,t,p},{n,t,p}},0,1,0,light);
        face(out,m,new float[][]{{n,b,p},{p,b,p},{p,b,n},{n,b,n}},0,-1,0,light);
    }

    private static void face(VertexConsumer out, Matrix4f m, float[][] v, float x,float y,float z,int light){
        // Corners 2 and 3 get v 0 and corners 0 and 1 get v 1, so the texture stands upright on
        // each side face.
        for(int i=0;i<4;i++) out.addVertex(m,v[i][0],v[i][1],v[i][2]).setColor(255,255,255,255)
          .setUv(i==1||i==2?1:0,i>=2?0:1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(x,y,z);
    }
    @Override public ResourceLocation getTextureLocation(SurveyBalloonCrateEntity entity) {
        return InventoryMenu.BLOCK_ATLAS;
    }
}
