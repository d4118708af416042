/*
 * Drives the client view through a tripod spotting scope, with all state held in static fields, so
 * only one scope can be viewed at a time. begin saves the camera type, forces first person and
 * aims the player as the scope is aimed. While active, the event handlers set FOV from the zoom
 * level, use scrolling to change zoom, and move the camera to just in front of the scope head.
 * They also hide the hand and the vanilla crosshair and draw a masked view with a crosshair and
 * compass. end runs on the use key, on Escape, when the scope block is gone, when the player is
 * more than 6 blocks away, or when moving the camera fails. It sends the final aim to the server
 * and restores the camera type.
 */
package com.example.examplemod.client;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.TripodScopeBlockEntity;
import com.example.examplemod.network.UpdateScopeAimPayload;

import java.lang.reflect.Method;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "torchcannon", value = Dist.CLIENT)
public final class TripodScopeClient {
    private static boolean active;
    private static BlockPos scopePos;
    private static Direction facing = Direction.NORTH;
    private static CameraType previousCamera = CameraType.FIRST_PERSON;
    /**
     * ZOOM_FOV and ZOOM_LABEL are matched by index: index 2 gives FOV modifier 0.12, shown as 8x.
     */
    private static final float[] ZOOM_FOV = {0.45F, 0.25F, 0.12F, 0.07F};
    private static final int[] ZOOM_LABEL = {2, 4, 8, 12};
    /**
     * Reset to 2 by each begin, so every viewing starts at 8x.
     */
    private static int zoomIndex = 2;
    // Camera#setPosition is not public, so it is reached through reflection
    private static final Method CAMERA_POSITION = findCameraPositionMethod();

    private TripodScopeClient() {
    }

    public static void begin(BlockPos pos, Direction direction) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Saved before forcing first person so end can put it back.
        previousCamera = mc.options.getCameraType();
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        active = true;
        scopePos = pos.immutable();
        facing = direction;
        zoomIndex = 2;
        // The view starts at the aim stored in the scope's block entity. Without one, the player
        // faces the given direction with a level pitch.
        if (mc.level != null && mc.level.getBlockEntity(pos) instanceof TripodScopeBlockEntity scope) {
            mc.player.setYRot(scope.yaw());
            mc.player.setXRot(scope.pitch());
        } else {
            mc.player.setYRot(direction.toYRot());
            mc.player.setXRot(0.0F);
        }
    }

    private static void end() {
        Minecraft mc = Minecraft.getInstance();
        // The aim is sent before scopePos is cleared, because the payload needs it. The player's
        // current rotation becomes the scope's aim.
        if (active && scopePos != null && mc.player != null) {
            PacketDistributor.sendToServer(new UpdateScopeAimPayload(scopePos, mc.player.getYRot(), mc.player.getXRot()),
                    new CustomPacketPayload[0]);
        }
        // Restoring only while active keeps a repeated end call from applying a stale saved camera
        // type.
        if (active) mc.options.setCameraType(previousCamera);
        active = false;
        scopePos = null;
    }

    public static boolean isViewing(BlockPos pos) {
        return active && pos.equals(scopePos);
    }

    /**
     * Looked up once when the class loads. On failure it logs and returns null, and camera() then
     * leaves the camera where vanilla placed it.
     */
    private static Method findCameraPositionMethod() {
        try {
            Method method = Camera.class.getDeclaredMethod("setPosition", double.class, double.class, double.class);
            method.setAccessible(true);
            return method;
        } catch (Exception exception) {
            TorchCannon.LOGGER.error("Could not access tripod scope camera position", exception);
            return null;
        }
    }

    @SubscribeEvent
    public static void fov(ComputeFovModifierEvent event) {
        if (active) {
            // Smaller entries narrow the view, giving more magnification.
            event.setNewFovModifier(ZOOM_FOV[zoomIndex]);
        }
    }

    @SubscribeEvent
    public static void scroll(InputEvent.MouseScrollingEvent event) {
        if (!active) return;
        // Scrolling up raises the index towards the narrowest FOV and scrolling down lowers it,
        // clamped to 0..3.
        if (event.getScrollDeltaY() > 0.0) {
            zoomIndex = Math.min(ZOOM_FOV.length - 1, zoomIndex + 1);
        } else if (event.getScrollDeltaY() < 0.0) {
            zoomIndex = Math.max(0, zoomIndex - 1);
        }
        // Cancelled even for a zero delta, so no scroll reaches vanilla handling such as hotbar
        // switching while viewing.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void interaction(InputEvent.InteractionKeyMappingTriggered event) {
        if (active && event.isUseItem()) {
            end();
            // Cancelling stops the same press from also being handled as a normal use.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void key(InputEvent.Key event) {
        // Only the initial press counts, not repeats or release.
        if (active && event.getKey() == GLFW.GLFW_KEY_ESCAPE && event.getAction() == GLFW.GLFW_PRESS) {
            end();
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        if (!active) return;
        Minecraft mc = Minecraft.getInstance();
        // Ends the view if the player or level is gone, the block is no longer a spotting scope,
        // or the player is more than 6 blocks from the block centre (squared distance 36).
        if (mc.player == null || mc.level == null || scopePos == null
                || !mc.level.getBlockState(scopePos).is((Block) TorchCannon.TRIPOD_SPOTTING_SCOPE.get())
                || mc.player.distanceToSqr(scopePos.getX() + 0.5, scopePos.getY() + 0.5, scopePos.getZ() + 0.5) > 36.0) {
            end();
        }
    }

    @SubscribeEvent
    public static void hideVanillaCrosshair(RenderGuiLayerEvent.Pre event) {
        if (active && event.getName().equals(VanillaGuiLayers.CROSSHAIR)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        if (!active || scopePos == null || CAMERA_POSITION == null) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        double yaw = Math.toRadians(mc.player.getYRot());
        double pitch = Math.toRadians(mc.player.getXRot());
        double cosPitch = Math.cos(pitch);
        // Forward vector in the game's yaw convention: yaw 0 gives (0,0,1) and yaw 90 gives
        // (-1,0,0), while positive pitch tips it downward.
        double forwardX = -Math.sin(yaw) * cosPitch;
        double forwardY = -Math.sin(pitch);
        double forwardZ = Math.cos(yaw) * cosPitch;
        try {
            // The camera sits 1.4 above the block base and 0.55 along the look direction. For a
            // scope at (10,64,10) with yaw 0 and pitch 0, that is (10.5, 65.4, 11.05).
            CAMERA_POSITION.invoke(event.getCamera(),
                    scopePos.getX() + 0.5 + forwardX * 0.55,
                    scopePos.getY() + 1.4 + forwardY * 0.55,
                    scopePos.getZ() + 0.5 + forwardZ * 0.55);
        } catch (Exception exception) {
            TorchCannon.LOGGER.error("Could not position tripod scope camera", exception);
            end();
        }
    }

    @SubscribeEvent
    public static void hand(RenderHandEvent event) {
        if (active) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post event) {
        if (!active) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        GuiGraphics g = event.getGuiGraphics();
        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();
        int cx = w / 2;
        int cy = h / 2;
        // side is 3/8 of the smaller screen dimension. The four fills darken everything outside a
        // centred square 2*side wide. At 480x270, side is 101 and the clear square spans x
        // 139..341 and y 34..236.
        int side = Math.min(w, h) * 3 / 8;
        g.fill(0, 0, cx - side, h, 0xE9000000);
        g.fill(cx + side, 0, w, h, 0xE9000000);
        g.fill(cx - side, 0, cx + side, cy - side, 0xE9000000);
        g.fill(cx - side, cy + side, cx + side, h, 0xE9000000);
        // Two 17-pixel lines crossing at the screen centre form the scope's own crosshair.
        g.fill(cx - 8, cy, cx + 9, cy + 1, 0xAAE7D7A5);
        g.fill(cx, cy - 8, cx + 1, cy + 9, 0xAAE7D7A5);
        drawCompass(g, w, mc.player.getYRot());
    }

    private static void drawCompass(GuiGraphics g, int width, float yaw) {
        Minecraft mc = Minecraft.getInstance();
        int cx = width / 2;
        int y = 8;
        // Turns yaw into a bearing in 0..359 where north is 0: yaw 180 gives 0, yaw -90 gives 90
        // (E) and yaw 0 gives 180 (S).
        int bearing = (int) Math.floor((Mth.wrapDegrees(yaw + 180.0F) + 360.0F) % 360.0F);
        g.fill(cx - 92, y - 3, cx + 93, y + 19, 0xD01D1710);
        g.fill(cx - 90, y - 1, cx + 91, y + 17, 0xFF8A572E);
        g.fill(cx - 88, y + 1, cx + 89, y + 15, 0xE0221A12);
        // One pixel per degree, covering 90 degrees either side of the current bearing. Each
        // mark's angle is the bearing at that column: marks are taller where it is a multiple of
        // 45, and a letter is drawn where it is a multiple of 90.
        for (int offset = -90; offset <= 90; offset += 5) {
            int x = cx + offset;
            int angle = (bearing + offset + 360) % 360;
            int height = angle % 45 == 0 ? 6 : 3;
            g.fill(x, y + 1, x + 1, y + 1 + height, 0xFFE8D7A8);
            if (angle % 90 == 0) {
                String label = switch (angle) {
                    case 0 -> "N";
                    case 90 -> "E";
                    case 180 -> "S";
                    default -> "W";
                };
                g.drawCenteredString(mc.font, label, x, y + 7, angle == 0 ? 0xFFFF5A4F : 0xFFFFE6A8);
            }
        }
        // For bearing 7 at index 2 this reads "007°  8x".
        String readout = String.format("%03d", bearing) + "\u00b0  " + ZOOM_LABEL[zoomIndex] + "x";
        g.fill(cx - 29, y + 17, cx + 30, y + 29, 0xE0221A12);
        g.drawCenteredString(mc.font, readout, cx, y + 19, 0xFFFFE6A8);
        // A short mark at the top centre points at the current bearing on the strip.
        g.fill(cx - 1, y - 5, cx + 2, y + 3, 0xFFFFC43D);
    }
}
