/*
 * Draws the radio, antenna, medical and communications blocks from JSON mesh files instead of
 * baked block models. load and addElement parse each mesh once into quad Faces. The faces are kept
 * in the shared CACHE, keyed by the mesh's resource location. render picks a mesh from the block
 * state, turns it to the block's facing and sends each face to drawFace. A face's texture comes
 * from material, or from a lamp choice made per element index that swaps a dark texture for lit
 * concrete at full light. Public static methods draw the same meshes for items and for the wire
 * antenna controller and antenna selector block entities.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.AntennaBaseBlock;
import com.example.examplemod.blockentity.AntennaSelectorBlockEntity;
import com.example.examplemod.blockentity.RadioMastBlockEntity;
import com.example.examplemod.blockentity.WireAntennaControllerBlockEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mrh0.createaddition.rendering.WireNodeRenderer;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.properties.Property;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Instances hold only the wire renderer; all mesh data is static, so every instance and the static
 * item path share one cache.
 */
public class RadioMastRenderer implements BlockEntityRenderer<RadioMastBlockEntity> {
    /**
     * One drawable quad: four vertices in block units (x and z run 0 to 1 across the block), four
     * UV pairs, the authored colour and texture index (texture is -1 when absent), the element's
     * position in the file's elements array, the element name and the mesh it came from. A
     * triangle is stored as a quad whose fourth vertex repeats the third.
     */
    private record Face(float[][] points, float[][] uv, int colour, int texture, int element, String name, ResourceLocation source) {}

    /**
     * Each constant names one mesh file; they serve both as cache keys and as the tests material
     * uses to decide how faces are textured.
     */
    private static final ResourceLocation RADIO_BASE =
        source("radio_base.mesh.json");
    private static final ResourceLocation PORTABLE_RADIO_BASE =
        source("portable_radio_base.mesh.json");
    private static final ResourceLocation ANTENNA_BASE =
        source("antenna_base.mesh.json");
    private static final ResourceLocation SEGMENT =
        source("radio_mast_segment.mesh.json");
    private static final ResourceLocation TOP =
        source("radio_mast_top.mesh.json");
    private static final ResourceLocation MEDICAL_TRAY = source("medical_tray.mesh.json");
    private static final ResourceLocation MEDICAL_SUPPLY_BARREL = source("medical_supply_barrel.mesh.json");
    private static final ResourceLocation MEDICAL_BED = source("medical_bed.mesh.json");
    private static final ResourceLocation BANDAGE_ROLL =
        source("bandage_roll.mesh.json");
    private static final ResourceLocation FIRST_AID_BOX =
        source("first_aid_box.mesh.json");
    private static final ResourceLocation IV_STAND =
        source("iv_stand.mesh.json");
    private static final ResourceLocation MEDICINE_BOTTLE =
        source("medicine_bottle.mesh.json");
    private static final ResourceLocation MEDIUM_ANTENNA_BASE =
        source("medium_antenna_base.mesh.json");
    private static final ResourceLocation MEDIUM_ANTENNA_CENTER =
        source("medium_antenna_center.mesh.json");
    private static final ResourceLocation MEDIUM_ANTENNA_TOP =
        source("medium_antenna_top.mesh.json");
    private static final ResourceLocation RADIO_TRANSPONDER =
        source("radio_transponder.mesh.json");
    private static final ResourceLocation SIGNAL_AMPLIFIER =
        source("signal_amplifier.mesh.json");
    private static final ResourceLocation SIGNAL_RELAY =
        source("signal_relay.mesh.json");
    private static final ResourceLocation RADIO_RECEIVER =
        source("radio_receiver.mesh.json");
    private static final ResourceLocation TABLETOP_TRANSPONDER =
        source("tabletop_transponder.mesh.json");
    private static final ResourceLocation WIRE_ANTENNA_CONTROLLER =
        source("wire_antenna_controller.mesh.json");
    private static final ResourceLocation ANTENNA_SELECTOR =
        source("antenna_selector.mesh.json");
    private static final ResourceLocation SPEAKER_HORN = source("speaker_horn.mesh.json");
    /**
     * Parsed faces per mesh, filled on first use and never cleared in this class. A mesh that
     * failed to load stays cached as an empty or partial list, so it is not retried every frame.
     */
    private static final Map<ResourceLocation, List<Face>> CACHE = new HashMap<>();
    /**
     * Draws connection wires for the block kinds checked at the end of render.
     */
    private final WireNodeRenderer<RadioMastBlockEntity> wireRenderer;

    /**
     * The provider context is only passed on to the wire renderer.
     */
    public RadioMastRenderer(BlockEntityRendererProvider.Context context) {
        this.wireRenderer = new WireNodeRenderer<>(context);
    }

    @Override
    public boolean shouldRenderOffScreen(RadioMastBlockEntity mast) {
        // The mast is drawn up to HEIGHT blocks above its own position, so culling by the block's
        // own bounds could hide geometry that is on screen.
        return true;
    }

    @Override
    public int getViewDistance() {
        // Together with off-screen rendering, this keeps tall masts drawn from up to 256 blocks
        // away.
        return 256;
    }

    @Override
    public void render(RadioMastBlockEntity mast, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // Everything up to the matching pop is in rotated block space; the wire renderer below
        // runs after the pop, in unrotated space.
        pose.pushPose();
        // Rotates about the block's vertical centre line: move to (0.5, 0, 0.5), rotate, then move
        // back.
        pose.translate(0.5, 0.0, 0.5);
        if (mast.getBlockState().hasProperty(HorizontalDirectionalBlock.FACING)) {
            // toYRot gives south 0, west 90, north 180 and east 270, negated here; an east facing
            // therefore turns by -270 degrees.
            float rotation = -mast.getBlockState().getValue(HorizontalDirectionalBlock.FACING).toYRot();
            // The two radio base meshes get an extra half turn, so a north-facing radio base turns
            // by -180 + 180 = 0.
            if (mast.getBlockState().is(TorchCannon.RADIO_BASE.get())
                    || mast.getBlockState().is(TorchCannon.PORTABLE_RADIO_BASE.get()))
                rotation += 180.0F;
            pose.mulPose(new Quaternionf().rotateY((float) Math.toRadians(rotation)));
        }
        pose.translate(-0.5, 0.0, -0.5);
        // The first matching block wins. Any state not listed falls to the mast branch, which
        // reads HEIGHT and so needs a block state that has that property.
        if (mast.getBlockState().is(TorchCannon.RADIO_BASE.get()))
            drawRadioBase(mast, pose, buffers, light, overlay);
        else if (mast.getBlockState().is(TorchCannon.PORTABLE_RADIO_BASE.get()))
            drawPortableModel(mast, pose, buffers, light, overlay);
        else if (mast.getBlockState().is(TorchCannon.MEDICAL_TRAY.get()))
            drawModel(MEDICAL_TRAY, pose, buffers, light, overlay);
        else if (mast.getBlockState().is(TorchCannon.MEDICAL_SUPPLY_BARREL.get()))
            drawModel(MEDICAL_SUPPLY_BARREL, pose, buffers, light, overlay);
        else if (mast.getBlockState().is(TorchCannon.MEDICAL_BED.get()))
            drawModel(MEDICAL_BED, pose, buffers, light, overlay);
        else if (mast.getBlockState().is(TorchCannon.BANDAGE_ROLL.get()))
            drawModel(BANDAGE_ROLL, pose, buffers, light, overlay);
        else if (mast.getBlockState().is(TorchCannon.FIRST_AID_BOX.get()))
            drawModel(FIRST_AID_BOX, pose, buffers, light, overlay);
        else if (mast.getBlockState().is(TorchCannon.IV_STAND.get()))
            drawModel(IV_STAND, pose, buffers, light, overlay);
        else if (mast.getBlockState().is(TorchCannon.MEDICINE_BOTTLE.get()))
            drawModel(MEDICINE_BOTTLE, pose, buffers, light, overlay);
        else if (mast.getBlockState().is(TorchCannon.MEDIUM_ANTENNA_BASE.get()))
            drawModel(MEDIUM_ANTENNA_BASE, pose, buffers, light, overlay);
        else if (mast.getBlockState().is(TorchCannon.MEDIUM_ANTENNA_CENTER.get()))
            drawModel(MEDIUM_ANTENNA_CENTER, pose, buffers, light, overlay);
        else if (mast.getBlockState().is(TorchCannon.MEDIUM_ANTENNA_TOP.get()))
            drawModel(MEDIUM_ANTENNA_TOP, pose, buffers, light, overlay);
        else if (mast.getBlockState().is(TorchCannon.RADIO_TRANSPONDER.get()))
            drawModel(RADIO_TRANSPONDER, pose, buffers, light, overlay);
        else if (mast.getBlockState().is(TorchCannon.SIGNAL_AMPLIFIER.get()))
            drawModel(SIGNAL_AMPLIFIER, pose, buffers, light, overlay);
        else if (mast.getBlockState().is(TorchCannon.SIGNAL_RELAY.get()))
            drawModel(SIGNAL_RELAY, pose, buffers, light, overlay);
        else if (mast.getBlockState().is(TorchCannon.RADIO_RECEIVER.get())) {
            // The receiver's lamps come from drawPaModel; drawAntennaLinkLamp returns at once for
            // this block.
            drawPaModel(mast, pose, buffers, light, overlay);
            drawAntennaLinkLamp(mast, pose, buffers, light, overlay);
        } else if (mast.getBlockState().is(TorchCannon.TABLETOP_TRANSPONDER.get()))
            drawModel(TABLETOP_TRANSPONDER, pose, buffers, light, overlay);
        else if (mast.getBlockState().is(TorchCannon.SPEAKER_HORN.get()))
            drawHornModel(mast, pose, buffers, light, overlay);
        else {
            drawModel(ANTENNA_BASE, pose, buffers, light, overlay);
            drawAntennaLinkLamp(mast, pose, buffers, light, overlay);
            // HEIGHT counts blocks above the base: height 3 draws segments at y 1 and 2 and the
            // top at y 3, height 1 draws only the top at y 1, and height 0 draws nothing above the
            // base.
            int height = mast.getBlockState().getValue(AntennaBaseBlock.HEIGHT);
            if (height > 0) {
                // Each segment has its own push and pop, so the offset y is measured from the
                // base, not added to the previous segment's offset.
                for (int y = 1; y < height; y++) { pose.pushPose(); pose.translate(0.0F, y, 0.0F); drawModel(SEGMENT, pose, buffers, light, overlay); pose.popPose(); }
                pose.pushPose(); pose.translate(0.0F, height, 0.0F); drawModel(TOP, pose, buffers, light, overlay); pose.popPose();
            }
        }
        pose.popPose();
        // These checks run after the pose is restored, so wires ignore the facing rotation.
        if (mast.getBlockState().is(TorchCannon.RADIO_BASE.get()))
            this.wireRenderer.render(mast, partialTick, pose, buffers, light, overlay);
        if (mast.getBlockState().is(TorchCannon.RADIO_RECEIVER.get()) || mast.getBlockState().is(TorchCannon.SPEAKER_HORN.get()) || mast.getBlockState().is(TorchCannon.ANTENNA_BASE.get()))
            this.wireRenderer.render(mast, partialTick, pose, buffers, light, overlay);
    }

    /**
     * Draws a small cube of coloured concrete as a link indicator by running the block renderer on
     * a scaled unit cube. After scaling by 0.125, 0.125 and 0.0625 from (0.4375, 0.25, -0.015625),
     * the cube spans x 0.4375 to 0.5625, y 0.25 to 0.375 and z -0.015625 to 0.046875, so it sits
     * across the model's z = 0 face.
     */
    private static void drawAntennaLinkLamp(RadioMastBlockEntity mast, PoseStack pose,
                                            MultiBufferSource buffers, int light, int overlay) {
        // The receiver draws its own lamp faces in its model.
        if (mast.getBlockState().is(TorchCannon.RADIO_RECEIVER.get())) return;
        pose.pushPose();
        if (mast.getBlockState().is(TorchCannon.RADIO_RECEIVER.get()))
            pose.translate(-0.23125, 0.347, 0.366);
        else
            pose.translate(0.4375, 0.25, -0.015625);
        pose.scale(0.125F, 0.125F, 0.0625F);
        // Link states 1, 2 and 3 give red, orange and lime; 0 and any other value give unlit
        // polished blackstone.
        Block lamp = switch (mast.getRadioLinkState()) {
            case 1 -> Blocks.RED_CONCRETE;
            case 2 -> Blocks.ORANGE_CONCRETE;
            case 3 -> Blocks.LIME_CONCRETE;
            default -> Blocks.POLISHED_BLACKSTONE;
        };
        // Any positive state is drawn at 15728880, which packs block light 15 and sky light 15, so
        // the lamp glows even in darkness.
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
            lamp.defaultBlockState(), pose, buffers,
            mast.getRadioLinkState() > 0 ? 15728880 : light, overlay);
        pose.popPose();
    }

    /**
     * Mesh files sit under the torchcannon namespace; source("antenna_base.mesh.json") gives
     * torchcannon:models/source/antenna_base.mesh.json.
     */
    private static ResourceLocation source(String file) {
        return ResourceLocation.fromNamespaceAndPath("torchcannon",
            "models/source/" + file);
    }

    /**
     * Item scale for a model id. The two radio bases share 0.42, and any id not listed, including
     * unknown ones, gets 0.58.
     */
    public static float inventoryScale(String id) {
        return switch (id) {
            case "radio_base", "portable_radio_base" -> 0.42F;
            case "medium_antenna_base" -> 0.32F;
            case "speaker_horn" -> 0.48F;
            default -> 0.58F;
        };
    }

    /**
     * Draws an item model by its id, falling back to the antenna base mesh for unknown ids. No
     * block entity exists here, so lamp faces show their resting textures.
     */
    public static void drawInventoryModel(String id, PoseStack pose,
                                          MultiBufferSource buffers, int light,
                                          int overlay) {
        ResourceLocation model = switch (id) {
            case "radio_base" -> RADIO_BASE;
            case "portable_radio_base" -> PORTABLE_RADIO_BASE;
            case "antenna_base" -> ANTENNA_BASE;
            case "medium_antenna_base" -> MEDIUM_ANTENNA_BASE;
            case "medium_antenna_center" -> MEDIUM_ANTENNA_CENTER;
            case "medium_antenna_top" -> MEDIUM_ANTENNA_TOP;
            case "radio_transponder" -> RADIO_TRANSPONDER;
            case "signal_amplifier" -> SIGNAL_AMPLIFIER;
            case "signal_relay" -> SIGNAL_RELAY;
            case "radio_receiver" -> RADIO_RECEIVER;
            case "tabletop_transponder" -> TABLETOP_TRANSPONDER;
            case "wire_antenna_controller" -> WIRE_ANTENNA_CONTROLLER;
            case "antenna_selector" -> ANTENNA_SELECTOR;
            case "speaker_horn" -> SPEAKER_HORN;
            default -> ANTENNA_BASE;
        };
        // material would only use the colour fallback for these two meshes, so their faces are
        // textured here by element and name instead. Elements 41 to 44 show dark metal, matching
        // an unlit lamp in the block renderers.
        if (model.equals(ANTENNA_SELECTOR)
                || model.equals(WIRE_ANTENNA_CONTROLLER)) {
            for (Face face : CACHE.computeIfAbsent(model, RadioMastRenderer::load)) {
                // Matching is by lower-case substring, so an element named "Copper Ring 2" still
                // counts as a copper ring.
                String name = face.name.toLowerCase(Locale.ROOT);
                ResourceLocation texture = face.element >= 41 && face.element <= 44
                    ? local("dark_metal")
                    : name.contains("andesite casing") ? create("andesite_casing")
                    : name.contains("copper ring")
                    ? ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/copper_block.png")
                    : name.contains("attachment centre") ? local("dark_metal")
                    : local("gunmetal");
                drawFace(face, pose, buffers, light, overlay, texture);
            }
        } else drawModel(model, pose, buffers, light, overlay);
    }

    /**
     * Draws every face of a mesh with the texture material picks. It fetches the buffer per face
     * because the texture, and so the render type, can change from face to face.
     */
    private static void drawModel(ResourceLocation source, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        for (Face face : CACHE.computeIfAbsent(source, RadioMastRenderer::load)) {
            // entityCutoutNoCull keeps both sides of a face, so the winding of authored vertices
            // does not decide whether a face is visible.
            VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(material(face)));
            Matrix4f matrix = pose.last().pose();
            Vector3f edgeA = new Vector3f(face.points[1][0] - face.points[0][0],
                face.points[1][1] - face.points[0][1], face.points[1][2] - face.points[0][2]);
            Vector3f edgeB = new Vector3f(face.points[2][0] - face.points[0][0],
                face.points[2][1] - face.points[0][1], face.points[2][2] - face.points[0][2]);
            // The normal comes from edges 0→1 and 0→2, so it follows vertex order: points (0,0,0),
            // (1,0,0), (0,1,0) give (0,0,1).
            Vector3f normal = edgeA.cross(edgeB).normalize();
            // Four vertices per quad, with a triangle repeating its third vertex. The white vertex
            // colour leaves texture colours unchanged.
            for (int i = 0; i < 4; i++) out.addVertex(matrix, face.points[i][0], face.points[i][1], face.points[i][2])
                .setColor(255, 255, 255, 255).setUv(face.uv[i][0], face.uv[i][1])
                .setOverlay(overlay).setLight(light).setNormal(normal.x, normal.y, normal.z);
        }
    }

    /**
     * Draws the controller mesh with three status lamps driven by the block entity; every other
     * face takes a texture chosen by its element name.
     */
    public static void drawWireAntennaController(WireAntennaControllerBlockEntity controller,
                                                 PoseStack pose, MultiBufferSource buffers,
                                                 int light, int overlay) {
        for (Face face : CACHE.computeIfAbsent(WIRE_ANTENNA_CONTROLLER, RadioMastRenderer::load)) {
            String name = face.name.toLowerCase(Locale.ROOT);
            int faceLight = light; ResourceLocation texture;
            // Elements 42, 43 and 41 show terminals 0, 1 and 2. A positive terminal state lights
            // the face at full light and takes its colour from statusLamp, so state 2 gives orange
            // concrete.
            if (face.element == 42) { int state = controller.getTerminalLight(0); texture = statusLamp(state); faceLight = state > 0 ? 15728880 : light; }
            else if (face.element == 43) { int state = controller.getTerminalLight(1); texture = statusLamp(state); faceLight = state > 0 ? 15728880 : light; }
            else if (face.element == 41) { int state = controller.getTerminalLight(2); texture = statusLamp(state); faceLight = state > 0 ? 15728880 : light; }
            else texture = name.contains("andesite casing") ? create("andesite_casing") : name.contains("copper ring") ? local("copper") : name.contains("attachment centre") ? local("dark_metal") : local("gunmetal");
            drawFace(face, pose, buffers, faceLight, overlay, texture);
        }
    }

    /**
     * Draws the antenna selector mesh with four lamps for nodes 1 to 4, read from the block
     * entity.
     */
    public static void drawAntennaSelector(AntennaSelectorBlockEntity selector,
                                           PoseStack pose, MultiBufferSource buffers,
                                           int light, int overlay) {
        for (Face face : CACHE.computeIfAbsent(ANTENNA_SELECTOR, RadioMastRenderer::load)) {
            String name = face.name.toLowerCase(Locale.ROOT);
            int faceLight = light; ResourceLocation texture;
            if (face.element >= 41 && face.element <= 44) {
                // The lamp order runs backwards: element 41 is node 4, 42 is node 3, 43 is node 2
                // and 44 is node 1.
                int node = face.element == 41 ? 4 : face.element == 42 ? 3 : face.element == 43 ? 2 : 1;
                int state = selector.getLamp(node); texture = statusLamp(state);
                faceLight = state > 0 ? 15728880 : light;
            } else texture = name.contains("andesite casing") ? create("andesite_casing") : name.contains("copper ring") ? ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/copper_block.png") : name.contains("attachment centre") ? local("dark_metal") : local("gunmetal");
            drawFace(face, pose, buffers, faceLight, overlay, texture);
        }
    }

    /**
     * Shared lamp colours: 1 red, 2 orange, 3 lime concrete. Zero, negative values and anything
     * above 3 give the dark metal of an unlit lamp.
     */
    private static ResourceLocation statusLamp(int state) {
        return switch (state) {
            case 1 -> ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/red_concrete.png");
            case 2 -> ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/orange_concrete.png");
            case 3 -> ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/lime_concrete.png");
            default -> local("dark_metal");
        };
    }

    /**
     * Draws the fixed radio base. Its lamp elements get their texture and light from the radio's
     * live state, and all other faces use material.
     */
    private static void drawRadioBase(RadioMastBlockEntity radio, PoseStack pose,
                                      MultiBufferSource buffers, int light, int overlay) {
        for (Face face : CACHE.computeIfAbsent(RADIO_BASE, RadioMastRenderer::load)) {
            if (face.element == 41) {
                // Elements 41, 40, 42 and 43 follow sending, receiving, signal and voice activity.
                // Each is lime at full light when true, and dark metal at world light when false.
                drawFace(face, pose, buffers, radio.isRadioSending() ? 15728880 : light, overlay,
                    radio.isRadioSending() ? ResourceLocation.fromNamespaceAndPath("minecraft",
                        "textures/block/lime_concrete.png") : local("dark_metal"));
            } else if (face.element == 40) {
                drawFace(face, pose, buffers, radio.isRadioReceiving() ? 15728880 : light, overlay,
                    radio.isRadioReceiving() ? ResourceLocation.fromNamespaceAndPath("minecraft",
                        "textures/block/lime_concrete.png") : local("dark_metal"));
            } else if (face.element == 42) {
                drawFace(face, pose, buffers, radio.isSignalActive() ? 15728880 : light, overlay,
                    radio.isSignalActive() ? ResourceLocation.fromNamespaceAndPath("minecraft",
                        "textures/block/lime_concrete.png") : local("dark_metal"));
            } else if (face.element == 43) { drawFace(face, pose, buffers, radio.isVoiceActive() ? 15728880 : light, overlay,
                radio.isVoiceActive() ? ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/lime_concrete.png") : local("dark_metal"));
            } else if (face.element == 36) {
                // Element 36 shows power alone; element 37 combines the enabled flag and power
                // through radioPowerLamp.
                drawFace(face, pose, buffers, radio.hasPower() ? 15728880 : light, overlay,
                    radio.hasPower() ? ResourceLocation.fromNamespaceAndPath("minecraft",
                        "textures/block/lime_concrete.png") : local("dark_metal"));
            } else if (face.element == 37) {
                // Light follows only the enabled flag, so an enabled radio without power shows a
                // glowing red lamp.
                drawFace(face, pose, buffers, radio.isRadioEnabled() ? 15728880 : light, overlay, radioPowerLamp(radio));
            } else if (face.element == 38) {
                // Element 38 uses the same link colours as statusLamp.
                ResourceLocation linkLamp = switch (radio.getRadioLinkState()) {
                    case 1 -> ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/red_concrete.png");
                    case 2 -> ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/orange_concrete.png");
                    case 3 -> ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/lime_concrete.png");
                    default -> local("dark_metal");
                };
                drawFace(face, pose, buffers, radio.getRadioLinkState() > 0 ? 15728880 : light, overlay, linkLamp);
            } else {
                drawFace(face, pose, buffers, light, overlay);
            }
        }
    }

    /**
     * Draws the portable radio with a telescoping antenna. Element 53 rises by up to 1 block, 54
     * by up to 2, and so on through 91, each capped by the current extension.
     */
    private static void drawPortableModel(RadioMastBlockEntity mast, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        float extension = mast.getAntennaExtension();
        for (Face face : CACHE.computeIfAbsent(PORTABLE_RADIO_BASE, RadioMastRenderer::load)) {
            pose.pushPose();
            // With extension 2.5, element 53 moves 1, element 54 moves 2, and element 55 and above
            // move 2.5. With extension 0, nothing moves.
            if (face.element >= 53 && face.element <= 91) pose.translate(0.0F, Math.min(extension, face.element - 52), 0.0F);
            drawFace(face, pose, buffers, light, overlay); pose.popPose();
        }
    }

    /**
     * Uses the texture material picks for the face.
     */
    private static void drawFace(Face face, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        drawFace(face, pose, buffers, light, overlay, material(face));
    }

    /**
     * Fetches the buffer on each call because every face can carry its own texture and render
     * type.
     */
    private static void drawFace(Face face, PoseStack pose, MultiBufferSource buffers, int light, int overlay, ResourceLocation texture) {
        VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(texture));
        Matrix4f matrix = pose.last().pose();
        Vector3f edgeA = new Vector3f(face.points[1][0] - face.points[0][0], face.points[1][1] - face.points[0][1], face.points[1][2] - face.points[0][2]);
        Vector3f edgeB = new Vector3f(face.points[2][0] - face.points[0][0], face.points[2][1] - face.points[0][1], face.points[2][2] - face.points[0][2]);
        Vector3f normal = edgeA.cross(edgeB).normalize();
        for (int i = 0; i < 4; i++) out.addVertex(matrix, face.points[i][0], face.points[i][1], face.points[i][2]).setColor(255, 255, 255, 255)
            .setUv(face.uv[i][0], face.uv[i][1]).setOverlay(overlay).setLight(light).setNormal(normal.x, normal.y, normal.z);
    }

    /**
     * Reads one mesh JSON and turns every entry of its elements array into faces. Any error, from
     * a missing resource to malformed JSON, is logged and ends the load. Faces added before the
     * error are still returned and then cached.
     */
    private static List<Face> load(ResourceLocation source) {
        List<Face> faces = new ArrayList<>();
        try {
            // orElseThrow turns a missing resource into an exception, which is caught below.
            Resource resource = Minecraft.getInstance().getResourceManager().getResource(source).orElseThrow();
            try (Reader reader = resource.openAsReader()) {
                JsonArray elements = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("elements");
                boolean localCoordinates = source.equals(RADIO_BASE) || source.equals(PORTABLE_RADIO_BASE) || source.equals(WIRE_ANTENNA_CONTROLLER) || source.equals(ANTENNA_SELECTOR);
                // The loop index is passed even for entries that addElement skips, so Face.element
                // always equals the entry's position in the file, which is what the lamp checks
                // compare against.
                for (int i = 0; i < elements.size(); i++) addElement(faces, elements.get(i).getAsJsonObject(), localCoordinates, source, i);
            }
        } catch (Exception error) {
            TorchCannon.LOGGER.error("Could not load radio mast model {}", source, error);
        }
        return faces;
    }

    /**
     * Converts one element into faces. An element lacking either vertices or faces adds nothing;
     * colour defaults to 6 and the name to "mesh".
     */
    private static void addElement(List<Face> output, JsonObject element, boolean localCoordinates, ResourceLocation source, int elementIndex) {
        if (!element.has("vertices") || !element.has("faces")) return;
        int colour = element.has("color") ? element.get("color").getAsInt() : 6;
        String name = element.has("name") ? element.get("name").getAsString() : "mesh";
        Map<String, float[]> vertices = new HashMap<>();
        // Vertices are transformed into block units once here and keyed by name, so faces can
        // refer to them.
        for (Map.Entry<String, JsonElement> vertex : element.getAsJsonObject("vertices").entrySet())
            vertices.put(vertex.getKey(), transform(element, vector(vertex.getValue().getAsJsonArray()), localCoordinates, source, elementIndex));
        for (Map.Entry<String, JsonElement> faceEntry : element.getAsJsonObject("faces").entrySet()) {
            JsonObject face = faceEntry.getValue().getAsJsonObject();
            // A face without a texture index gets -1, which falls to material's default or
            // colour-based branches.
            int texture = face.has("texture") ? face.get("texture").getAsInt() : -1;
            JsonArray names = face.getAsJsonArray("vertices");
            JsonObject authoredUv = face.has("uv") ? face.getAsJsonObject("uv") : null;
            // A face naming fewer than three vertices cannot form a triangle and is dropped.
            if (names == null || names.size() < 3) continue;
            Map<String, float[]> normalizedUv = new HashMap<>();
            if (authoredUv != null) {
                // These portable radio casing faces keep their authored UVs on the
                // shared texture instead of being rescaled per face.
                boolean sharedCasingUv = source.equals(PORTABLE_RADIO_BASE)
                    && texture == 11 && ((elementIndex >= 0 && elementIndex <= 4)
                    || (elementIndex >= 6 && elementIndex <= 8));
                // The first pass finds the UV bounds over the face's own vertices, so each face
                // can be stretched across the whole texture.
                float minU = Float.POSITIVE_INFINITY, minV = Float.POSITIVE_INFINITY;
                float maxU = Float.NEGATIVE_INFINITY, maxV = Float.NEGATIVE_INFINITY;
                for (JsonElement vertex : names) {
                    String vertexName = vertex.getAsString();
                    if (!authoredUv.has(vertexName)) continue;
                    JsonArray pair = authoredUv.getAsJsonArray(vertexName);
                    float u = pair.get(0).getAsFloat(); float v = pair.get(1).getAsFloat();
                    minU = Math.min(minU, u); maxU = Math.max(maxU, u);
                    minV = Math.min(minV, v); maxV = Math.max(maxV, v);
                }
                // A span at or under 0.0001 counts as flat and maps to 0.5. For example, with
                // authored u from 4 to 12, a vertex at u 8 maps to (8 - 4) / 8 = 0.5; a shared
                // casing vertex at u 8 instead maps to 8 / 16 = 0.5.
                float spanU = maxU - minU, spanV = maxV - minV;
                for (JsonElement vertex : names) {
                    String vertexName = vertex.getAsString();
                    if (!authoredUv.has(vertexName)) continue;
                    JsonArray pair = authoredUv.getAsJsonArray(vertexName);
                    normalizedUv.put(vertexName, sharedCasingUv
                        ? new float[] { pair.get(0).getAsFloat() / 16.0F, pair.get(1).getAsFloat() / 16.0F }
                        : new float[] { spanU > 0.0001F ? (pair.get(0).getAsFloat() - minU) / spanU : 0.5F,
                            spanV > 0.0001F ? (pair.get(1).getAsFloat() - minV) / spanV : 0.5F });
                }
            }
            // Fan triangulation around vertex 0: a four-vertex face yields triangles (0,1,2) and
            // (0,2,3), each stored as a quad with its last vertex repeated.
            for (int triangle = 1; triangle < names.size() - 1; triangle++) {
                int[] order = { 0, triangle, triangle + 1, triangle + 1 };
                float[][] points = new float[4][3];
                float[][] uv = new float[4][2];
                for (int i = 0; i < 4; i++) {
                    String vertexName = names.get(order[i]).getAsString();
                    points[i] = vertices.get(vertexName);
                    // A vertex without an authored UV takes a fixed corner by its slot: (0,0),
                    // (1,0), (1,1), then (1,1) for the repeated fourth vertex.
                    if (normalizedUv.containsKey(vertexName)) uv[i] = normalizedUv.get(vertexName);
                    else uv[i] = new float[][] { { 0.0F, 0.0F }, { 1.0F, 0.0F }, { 1.0F, 1.0F }, { 1.0F, 1.0F } }[i];
                }
                // One Face per triangle; every triangle from the same element shares its index,
                // name and texture.
                output.add(new Face(points, uv, colour, texture, elementIndex, name, source));
            }
        }
    }

    /**
     * Rotates a point about the element's origin, in degrees, in X then Y then Z order, then maps
     * mesh units to block units.
     */
    private static float[] transform(JsonObject element, float[] point, boolean localCoordinates, ResourceLocation source, int elementIndex) {
        Vector3f p = new Vector3f(point[0], point[1], point[2]);
        float[] origin = element.has("origin") ? vector(element.getAsJsonArray("origin")) : new float[] { 0.0F, 0.0F, 0.0F };
        // Shifting to the origin before rotating and back afterwards makes the origin the pivot;
        // without an origin the pivot is (0,0,0).
        p.sub(origin[0], origin[1], origin[2]);
        if (element.has("rotation")) {
            float[] rotation = vector(element.getAsJsonArray("rotation"));
            p.rotateX((float) Math.toRadians(rotation[0]));
            p.rotateY((float) Math.toRadians(rotation[1]));
            p.rotateZ((float) Math.toRadians(rotation[2]));
        }
        p.add(origin[0], origin[1], origin[2]);
        // Mesh units are sixteenths, with x and z centred on 0: (0,0,0) becomes (0.5,0,0.5) and
        // (8,16,-8) becomes (1,1,0).
        return new float[] {
            (p.x + 8.0F) / 16.0F,
            p.y / 16.0F,
            (p.z + 8.0F) / 16.0F
        };
    }

    /**
     * Reads the first three numbers of a JSON array as a point and ignores any further entries.
     */
    private static float[] vector(JsonArray array) { return new float[] { array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat() }; }

    /**
     * Picks a face's texture by the mesh it belongs to: communications meshes by texture index,
     * radio bases by name then texture index, medical meshes by colour, and all other meshes by
     * colour.
     */
    private static ResourceLocation material(Face face) {
        // Communications models map their authored face texture indices.
        if (isCommunicationsModel(face.source)) {
            // Tabletop transponder faces without a texture index fall back to their colour, so
            // colour 3 gives copper.
            if (face.source.equals(TABLETOP_TRANSPONDER) && face.texture < 0) {
                return switch (face.colour) {
                    case 0 -> create("andesite_casing");
                    case 1 -> create("andesite_block");
                    case 3 -> local("copper");
                    case 4 -> local("gunmetal");
                    case 6 -> ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/green_terracotta.png");
                    case 9 -> create("industrial_iron_block");
                    default -> local("dark_metal");
                };
            }
            // In the other communications meshes, a face named tower leg without a texture index
            // is dark metal. Any other missing index also reaches the dark metal default below.
            if (face.texture < 0 && face.name.toLowerCase(Locale.ROOT).contains("tower leg"))
                return local("dark_metal");
            // Indices 0 and 11 share andesite casing.
            return switch (face.texture) {
            case 0, 11 -> create("andesite_casing");
            case 1 -> create("andesite_block");
            case 2 -> create("industrial_iron_block");
            case 3 -> local("copper");
            case 4 -> local("gunmetal");
            case 5 -> local("dark_wood");
            case 6 -> local("dark_metal");
            case 7 -> ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/red_terracotta.png");
            case 8 -> ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/blue_terracotta.png");
            case 9 -> ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/green_terracotta.png");
            case 10 -> ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/gray_terracotta.png");
            case 12 -> local("radio_oscilloscope");
            case 13 -> ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/iron_block.png");
            case 14 -> create("brass_casing");
            case 15 -> create("railway_casing");
            default -> local("dark_metal");
            };
        }
        if (face.source.equals(RADIO_BASE) || face.source.equals(PORTABLE_RADIO_BASE)) {
            // Name matches ignore case and take priority over the texture index.
            if ("screen".equalsIgnoreCase(face.name)) return local("radio_oscilloscope");
            if ("speker".equalsIgnoreCase(face.name) || "speaker".equalsIgnoreCase(face.name))
                return ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/iron_block.png");
            // Unlike the communications table, index 0 here is andesite block, and a missing or
            // unknown index gives andesite casing.
            return switch (face.texture) {
            case 0 -> create("andesite_block");
            case 1 -> create("industrial_iron_block");
            case 2 -> local("aged_brass");
            case 3 -> local("copper");
            case 4 -> local("gunmetal");
            case 5 -> local("dark_wood");
            case 6 -> local("dark_metal");
            case 7 -> ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/red_terracotta.png");
            case 8 -> ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/blue_terracotta.png");
            case 9 -> ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/green_terracotta.png");
            case 10 -> ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/gray_terracotta.png");
            case 12 -> local("radio_oscilloscope");
            case 13 -> ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/iron_block.png");
            case 14 -> create("brass_casing");
            case 15 -> create("railway_casing");
            default -> create("andesite_casing");
            };
        }
        boolean radio = face.source.equals(RADIO_BASE) || face.source.equals(PORTABLE_RADIO_BASE);
        // Medical meshes go by element colour alone; the default colour 6 from addElement gives
        // green terracotta.
        boolean medical = face.source.equals(MEDICAL_TRAY) || face.source.equals(MEDICAL_SUPPLY_BARREL)
            || face.source.equals(MEDICAL_BED) || face.source.equals(BANDAGE_ROLL)
            || face.source.equals(FIRST_AID_BOX) || face.source.equals(IV_STAND)
            || face.source.equals(MEDICINE_BOTTLE);
        if (medical) return switch (face.colour) {
            case 0 -> ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/white_wool.png");
            case 1 -> create("industrial_iron_block");
            case 2 -> local("copper");
            case 3 -> local("gunmetal");
            case 4 -> local("dark_metal");
            case 5 -> local("dark_wood");
            case 6 -> ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/green_terracotta.png");
            case 7 -> ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/red_terracotta.png");
            case 8 -> ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/blue_terracotta.png");
            default -> create("andesite_casing");
        };
        if (!radio) return switch (face.colour) { case 1 -> create("andesite_block"); case 7 -> local("aged_brass");
            case 9 ->  create("industrial_iron_block"); default -> create("andesite_casing"); };
        if (face.element == 0 || face.element >= 52) return create("andesite_casing");
        if (face.element >= 1 && face.element <= 8)
            return face.element % 2 == 0 ? create("andesite_block") : create("andesite_casing");
        if (face.element >= 36 && face.element <= 43) {
            String colour = switch ((face.element - 36) % 8) {
                case 0 -> "red_terracotta";
                case 2, 7 -> "blue_terracotta";
                case 4 -> "green_terracotta";
                default -> "gray_terracotta";
            };
            return ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/" + colour + ".png");
        }
        if (face.element == 50 || "Screen".equalsIgnoreCase(face.name))
            return local("radio_oscilloscope");
        if (face.element == 11 || "Microhone".equalsIgnoreCase(face.name))
            return local("dark_metal");
        if (face.element >= 44 && face.element <= 49)
            return face.element % 2 == 0 ? local("aged_brass") : local("gunmetal");
        if (face.element == 51) return create("andesite_block");
        return switch (face.element % 4) {
            case 0 -> local("copper");
            case 1 -> local("aged_brass");
            case 2 -> local("gunmetal");
            default -> local("dark_wood");
        };
    }

    /**
     * Lists the meshes that material textures by authored texture index.
     */
    private static boolean isCommunicationsModel(ResourceLocation source) {
        return source.equals(MEDIUM_ANTENNA_BASE) || source.equals(MEDIUM_ANTENNA_CENTER)
            || source.equals(MEDIUM_ANTENNA_TOP) || source.equals(RADIO_TRANSPONDER)
            || source.equals(SIGNAL_AMPLIFIER) || source.equals(SIGNAL_RELAY) || source.equals(RADIO_RECEIVER)
            || source.equals(TABLETOP_TRANSPONDER);
    }

    /**
     * Builds a texture path in the create namespace: create("andesite_casing") gives
     * create:textures/block/andesite_casing.png.
     */
    private static ResourceLocation create(String name) {
        return ResourceLocation.fromNamespaceAndPath("create", "textures/block/" + name + ".png");
    }

    /**
     * Builds the same kind of path for this mod's own textures, under the torchcannon namespace.
     */
    private static ResourceLocation local(String name) {
        return ResourceLocation.fromNamespaceAndPath("torchcannon",
            "textures/block/" + name + ".png");
    }

    /**
     * Three-way lamp: dark when disabled, red when enabled without power, lime when enabled and
     * powered.
     */
    private static ResourceLocation radioPowerLamp(RadioMastBlockEntity entity) {
        if (!entity.isRadioEnabled()) return local("dark_metal");
        if (!entity.hasPower()) return ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/red_concrete.png");
        return ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/lime_concrete.png");
    }

    /**
     * Draws the radio receiver mesh with status lamps built from the link state, the enabled flag
     * and connections; other faces use material.
     */
    private static void drawPaModel(RadioMastBlockEntity entity, PoseStack pose,
                                    MultiBufferSource buffers, int light, int overlay) {
        for (Face face : CACHE.computeIfAbsent(RADIO_RECEIVER, RadioMastRenderer::load)) {
            int state;
            if (face.element == 30) {
                // Link state 3 shows lime, any other positive state orange, and 0 or below stays
                // dark.
                state = entity.getRadioLinkState() == 3 ? 3 : entity.getRadioLinkState() > 0 ? 2 : 0;
            } else if (face.element == 31) {
                state = entity.isRadioEnabled() ? 3 : 0;
            } else if (face.element == 32) {
                state = entity.getRadioLinkState();
            } else if (face.element == 33) {
                // A connection on either of the first two slots lights red, or lime once the link
                // state reaches 3; with no connection the lamp stays dark.
                state = entity.hasConnection(0) || entity.hasConnection(1)
                    ? entity.getRadioLinkState() == 3 ? 3 : 1 : 0;
            } else if (face.element == 35) {
                state = 0; // This lamp always stays unlit.
            } else {
                drawFace(face, pose, buffers, light, overlay);
                continue;
            }
            // Only positive states get full light.
            drawFace(face, pose, buffers, state > 0 ? 15728880 : light, overlay, statusLamp(state));
        }
    }

    /**
     * Draws the speaker horn with two node lamps read from the block entity; other faces use
     * material.
     */
    private static void drawHornModel(RadioMastBlockEntity entity, PoseStack pose,
                                      MultiBufferSource buffers, int light, int overlay) {
        List<Face> faces = CACHE.get(SPEAKER_HORN);
        // Caches the same way computeIfAbsent does, including keeping an empty list when the load
        // failed.
        if (faces == null) { faces = load(SPEAKER_HORN); CACHE.put(SPEAKER_HORN, faces); }
        for (Face face : faces) {
            int state;
            if (face.element == 13) state = entity.getHornNodeState(0);
            else if (face.element == 14) state = entity.getHornNodeState(1);
            else { drawFace(face, pose, buffers, light, overlay); continue; }
            // Elements 13 and 14 glow for any non-zero node state, coloured by statusLamp.
            drawFace(face, pose, buffers, state != 0 ? 15728880 : light,
                overlay, statusLamp(state));
        }
    }
}
