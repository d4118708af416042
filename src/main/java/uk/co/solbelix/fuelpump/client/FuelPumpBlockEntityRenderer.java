/*
 * Draws the moving and state-dependent parts of fuel pump blocks each frame, on top of their baked
 * models. These parts are the attached hose strand, a pressure needle and on/off switch for the
 * compressor, a pressure needle for the air tank, a spinning drum for reel blocks, and a
 * sight-glass fluid quad plus a rotating drum head for industrial and vintage pumps. Every value
 * comes from the block entity (tank contents and capacity, reel angle, pump-enabled flag) and from
 * the block's FACING property. Each helper wraps its transforms in pushPose/popPose, so the next
 * piece starts again from the block origin.
 */
package uk.co.solbelix.fuelpump.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.simulated_team.simulated.content.blocks.rope.strand.client.RopeStrandRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;

import org.joml.Matrix4f;

import uk.co.solbelix.fuelpump.block.FuelPumpBlock;
import uk.co.solbelix.fuelpump.block.FuelPumpPartBlock;
import uk.co.solbelix.fuelpump.blockentity.FuelPumpBlockEntity;
import uk.co.solbelix.fuelpump.registry.ModBlocks;

public class FuelPumpBlockEntityRenderer implements BlockEntityRenderer<FuelPumpBlockEntity> {

    /**
     * The context is ignored, so the renderer holds no state and can serve every pump instance.
     */
    public FuelPumpBlockEntityRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(FuelPumpBlockEntity pump, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // Render the attached hose strand.
        if (pump.getBehavior() != null && pump.getBehavior().isAttached()) {
            RopeStrandRenderer.render(pump, pump.getBehavior(), partialTick, poseStack, buffers);
        }
        // Pressure gauges and switches on the compressor and air tank.
        BlockState state = pump.getBlockState();
        // Both flags are read once here and reused by the drum branch below.
        boolean isIndustrial = state.is(ModBlocks.FUEL_PUMP_INDUSTRIAL.get());
        boolean isVintage = state.is(ModBlocks.FUEL_PUMP_VINTAGE.get());
        if (state.is(ModBlocks.AIR_COMPRESSOR.get())) {
            // Compressor needle pivots at (11/16, 23/32) in the front-facing frame, with z = -0.01
            // placing it just outside the front face; the switch lamp is drawn beside it.
            renderPressureNeedle(pump, state.getValue(FuelPumpBlock.FACING), poseStack, buffers, packedLight, packedOverlay, 11f / 16f, 23f / 32f, -0.01f, 2.1f / 32f);
            renderCompressorSwitch(pump, state.getValue(FuelPumpBlock.FACING), poseStack, buffers, packedLight, packedOverlay);
        } else if (state.is(ModBlocks.COMPRESSED_AIR_TANK.get())) {
            // The tank's needle pivot sits 3.76/32 inside the front face and its arm is shorter,
            // 1.44/32 against the compressor's 2.1/32.
            renderPressureNeedle(pump, state.getValue(FuelPumpBlock.FACING), poseStack, buffers, packedLight, packedOverlay, 8f / 16f, 30f / 32f, 3.76f / 32f, 1.44f / 32f);
        }
        // The reel branch wins: a block with isReel true never gets the sight fluid or the
        // industrial/vintage drum head.
        if (pump.isReel()) {
            Direction facing = state.getValue(FuelPumpBlock.FACING);
            poseStack.pushPose();
            // The pose moves to the block centre, yaws by facing, then pitches by the reel angle,
            // and moves back. Because yaw is applied first, the spin axis turns with the block and
            // the drum rotates in place.
            poseStack.translate(0.5, 0.5, 0.5);

            // NORTH and any vertical facing keep 0; the same table is used by orientToFront.
            float yRot = switch (facing) {
                case EAST -> 270f;
                case SOUTH -> 180f;
                case WEST -> 90f;
                default -> 0f;
            };
            poseStack.mulPose(Axis.YP.rotationDegrees(yRot));
            poseStack.mulPose(Axis.XP.rotationDegrees(pump.getReelAngle(partialTick)));
            poseStack.translate(-0.5, -0.5, -0.5);

            // The drum is drawn as the default state of the modular drum block, using the posed
            // matrix.
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(ModBlocks.MODULAR_DRUM.get().defaultBlockState(), poseStack, buffers, packedLight, packedOverlay);
            poseStack.popPose();
        } else if (isIndustrial || isVintage) {
            Direction facing = state.getValue(FuelPumpBlock.FACING);
            Direction right = facing.getCounterClockWise();

            renderSightFluid(pump, state, facing, poseStack, buffers, packedLight, packedOverlay);

            poseStack.pushPose();
            if (isIndustrial) {
                // The industrial head is drawn one block to the side. For example, facing NORTH
                // gives right = WEST, a step of (-1, 0, 0).
                poseStack.translate(right.getStepX(), 0, right.getStepZ());
            } else {
                // Anchor the drum head on the top part of tall blocks
                poseStack.translate(0, 1.0, 0);
            }

            poseStack.translate(0.5, 0.5, 0.5);

            float angle = pump.getReelAngle(partialTick);
            // When facing is NORTH or SOUTH, the clockwise side lies on the X axis, so the drum
            // spins about X; for EAST or WEST it spins about Z. There is no yaw here because the
            // drum state carries FACING instead.
            Direction rightDir = facing.getClockWise();
            if (rightDir.getAxis() == Direction.Axis.X) {
                poseStack.mulPose(Axis.XP.rotationDegrees(angle));
            } else {
                poseStack.mulPose(Axis.ZP.rotationDegrees(angle));
            }

            poseStack.translate(-0.5, -0.5, -0.5);

            BlockState drumState = ModBlocks.FUEL_PUMP_INDUSTRIAL_DRUM_RENDER.get().defaultBlockState()
                    .setValue(FuelPumpPartBlock.FACING, facing);
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(drumState, poseStack, buffers, packedLight, packedOverlay);
            poseStack.popPose();
        }
    }

    /**
     * Draws one flat, tinted quad in the pump's window, with its height scaled by how full the
     * fuel tank is.
     */
    private void renderSightFluid(FuelPumpBlockEntity pump, BlockState state, Direction facing, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay) {
        FluidStack stack = pump.getFuelTank().getFluid();
        if (stack.isEmpty()) return;
        // The flowing texture is preferred, the still texture is the fallback, and nothing is
        // drawn if neither exists.
        IClientFluidTypeExtensions fluidClient = IClientFluidTypeExtensions.of(stack.getFluid());
        ResourceLocation texture = fluidClient.getFlowingTexture(stack);
        if (texture == null) {
            texture = fluidClient.getStillTexture(stack);
        }
        if (texture == null) return;

        TextureAtlasSprite sprite =
                Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                        .apply(texture);
        int tint = fluidClient.getTintColor(stack);
        // The tint is unpacked as ARGB. A tint with a zero alpha byte, such as 0x00RRGGBB, is made
        // fully opaque so it stays visible.
        int a = (tint >>> 24) & 255;
        int r = (tint >>> 16) & 255;
        int g = (tint >>> 8) & 255;
        int b = tint & 255;
        if (a == 0) a = 255;

        // Since the stack is not empty, a zero capacity gives an infinite ratio that min clamps to
        // 1. For example, 4000 in an 8000 tank gives 0.5.
        float fill = Math.min(1.0f, (float) stack.getAmount() / pump.getFuelTank().getCapacity());
        boolean vintage = state.is(ModBlocks.FUEL_PUMP_VINTAGE.get());
        // Window bounds are in sixteenths of a block. A half-full industrial pump gives yTop =
        // (4.8 + 6.9 × 0.5) / 16 = 8.25/16.
        float left = (vintage ? 7.2f : 3.0f) / 16f;
        float right = (vintage ? 12.8f : 7.6f) / 16f;
        float bottom = vintage ? 3.1f : 4.8f;
        float top = vintage ? 12.9f : 11.7f;
        float yBottom = bottom / 16f;
        float yTop = (bottom + (top - bottom) * fill) / 16f;
        // This pushes the quad 0.235 of a pixel inside the front face plane.
        float z = 0.0146875f;

        poseStack.pushPose();
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(switch (facing) {
            case SOUTH -> 180f;
            case WEST -> 90f;
            case EAST -> 270f;
            default -> 0f;
        }));
        poseStack.translate(-0.5, 0.0, -0.5);

        // Translucent rendering lets the tint alpha blend with what lies behind the window.
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(
                TextureAtlas.LOCATION_BLOCKS));
        Matrix4f pose = poseStack.last().pose();
        float u0 = sprite.getU0();
        float u1 = sprite.getU1();
        float v0 = sprite.getV0();
        float v1 = sprite.getV1();
        // Corners run bottom-left, top-left, top-right, bottom-right. The whole sprite, V1 at the
        // bottom and V0 at the top, is stretched over just the filled height.
        addFluidVertex(consumer, pose, left, yBottom, z, u0, v1, r, g, b, a, packedLight, packedOverlay);
        addFluidVertex(consumer, pose, left, yTop, z, u0, v0, r, g, b, a, packedLight, packedOverlay);
        addFluidVertex(consumer, pose, right, yTop, z, u1, v0, r, g, b, a, packedLight, packedOverlay);
        addFluidVertex(consumer, pose, right, yBottom, z, u1, v1, r, g, b, a, packedLight, packedOverlay);
        poseStack.popPose();
    }

    /**
     * Writes one vertex in the entity format, with its position transformed by pose and a normal
     * pointing out of the front face. The needle and switch quads use it too.
     */
    private void addFluidVertex(VertexConsumer consumer, Matrix4f pose, float x, float y, float z, float u, float v, int r, int g, int b, int a, int packedLight, int packedOverlay) {
        consumer.addVertex(pose, x, y, z)
                .setColor(r, g, b, a)
                .setUv(u, v)
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(0.0f, 0.0f, -1.0f);
    }

    /**
     * The needle angle maps fill 0 to -55°, 0.5 to 0° and 1 to +55°. A zero capacity counts as
     * empty, and the fill is clamped so overfilled tanks stop at +55°.
     */
    private void renderPressureNeedle(FuelPumpBlockEntity pump, Direction facing, PoseStack poseStack, MultiBufferSource buffers,
                                      int packedLight, int packedOverlay, float centerX, float centerY, float z, float length) {
        int amount = pump.getFuelTank().getFluidAmount();
        int capacity = pump.getFuelTank().getCapacity();
        float fill = capacity == 0 ? 0.0f : (float) amount / (float) capacity;
        float angle = -55.0f + 110.0f * Math.max(0.0f, Math.min(1.0f, fill));

        TextureAtlasSprite sprite =
                Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                        .apply(ResourceLocation.withDefaultNamespace("block/redstone_block"));

        poseStack.pushPose();
        orientToFront(poseStack, facing);
        poseStack.translate(centerX, centerY, z);
        poseStack.mulPose(Axis.ZP.rotationDegrees(angle));
        Matrix4f pose = poseStack.last().pose();
        // This is the half-width, so the needle is 0.68/64 of a block wide. It runs from the pivot
        // up to length along the rotated local Y axis.
        float width = 0.34f / 64f;
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutout(
                TextureAtlas.LOCATION_BLOCKS));
        addFluidVertex(consumer, pose, -width, 0.0f, 0.0f, sprite.getU0(), sprite.getV1(), 255, 255, 255, 255, packedLight, packedOverlay);
        addFluidVertex(consumer, pose, -width, length, 0.0f, sprite.getU0(), sprite.getV0(), 255, 255, 255, 255, packedLight, packedOverlay);
        addFluidVertex(consumer, pose, width, length, 0.0f, sprite.getU1(), sprite.getV0(), 255, 255, 255, 255, packedLight, packedOverlay);
        addFluidVertex(consumer, pose, width, 0.0f, 0.0f, sprite.getU1(), sprite.getV1(), 255, 255, 255, 255, packedLight, packedOverlay);
        poseStack.popPose();
    }

    private void renderCompressorSwitch(FuelPumpBlockEntity pump, Direction facing, PoseStack poseStack, MultiBufferSource buffers,
                                        int packedLight, int packedOverlay) {
        // The same quad is lime when the pump is enabled and red otherwise; the block sprites are
        // used only as flat colour.
        ResourceLocation spriteName = pump.isPumpEnabled()
                ? ResourceLocation.withDefaultNamespace("block/lime_concrete")
                : ResourceLocation.withDefaultNamespace("block/redstone_block");
        TextureAtlasSprite sprite =
                Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                        .apply(spriteName);
        poseStack.pushPose();
        orientToFront(poseStack, facing);
        Matrix4f pose = poseStack.last().pose();
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutout(
                TextureAtlas.LOCATION_BLOCKS));
        // The switch covers x 4/16 to 6/16 and y 21/32 to 25/32, just outside the front face.
        float left = 4f / 16f;
        float right = 6f / 16f;
        float bottom = 21f / 32f;
        float top = 25f / 32f;
        float z = -0.01f;
        addFluidVertex(consumer, pose, left, bottom, z, sprite.getU0(), sprite.getV1(), 255, 255, 255, 255, packedLight, packedOverlay);
        addFluidVertex(consumer, pose, left, top, z, sprite.getU0(), sprite.getV0(), 255, 255, 255, 255, packedLight, packedOverlay);
        addFluidVertex(consumer, pose, right, top, z, sprite.getU1(), sprite.getV0(), 255, 255, 255, 255, packedLight, packedOverlay);
        addFluidVertex(consumer, pose, right, bottom, z, sprite.getU1(), sprite.getV1(), 255, 255, 255, 255, packedLight, packedOverlay);
        poseStack.popPose();
    }

    /**
     * Rotates the pose about the block's vertical centre line so the local z = 0 plane lands on
     * the facing side. For example, EAST (270°) maps local z = 0 to world x = 1.
     */
    private void orientToFront(PoseStack poseStack, Direction facing) {
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.mulPose(Axis.YP.rotationDegrees(switch (facing) {
            case SOUTH -> 180f;
            case WEST -> 90f;
            case EAST -> 270f;
            default -> 0f;
        }));
        poseStack.translate(-0.5, 0.0, -0.5);
    }

    @Override
    public boolean shouldRenderOffScreen(FuelPumpBlockEntity blockEntity) {
        // Returning true stops the renderer from being culled when the block itself is off screen.
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(FuelPumpBlockEntity blockEntity) {
        // The block box grows by 64 in every direction, giving a 129-block cube.
        return new AABB(blockEntity.getBlockPos()).inflate(64);
    }
}
