/*
 * Links a controller item to a Vista viewfinder camera and later opens control of that camera,
 * reaching Vista and Moonlight classes only by name through reflection. linkFromTarget runs when
 * the controller is used on a Vista television or viewfinder. It finds the camera, either the
 * clicked block or a television's current feed, and writes the camera's packed position and
 * dimension into the stack's custom data. controlLinked reads those back, finds the block entity
 * in that dimension, makes the player its user and sends Vista's control packet. Reflection
 * failures are logged and shown to the player as a message, not thrown.
 */
package com.example.examplemod.compat;

import com.example.examplemod.TorchCannon;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Links a controller item to a Vista Viewfinder through reflection. The
 * controller only stores the camera's position and dimension as plain NBT.
 */
public final class VistaControllerCompat {
    /**
     * Custom-data keys on the controller stack. Linking a camera removes CANNON_LINK_KEY, so a
     * stack holds a camera link or a cannon link, not both.
     */
    private static final String POS_KEY = "TorchCannonVistaViewFinderPos";
    private static final String DIMENSION_KEY = "TorchCannonVistaViewFinderDimension";
    private static final String CANNON_LINK_KEY = "TorchCannonLinkedPos";

    private VistaControllerCompat() {}

    /**
     * True only for vista:television and vista:viewfinder blocks.
     */
    public static boolean isVistaControlTarget(Level level, BlockPos pos) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock());
        return id.getNamespace().equals("vista")
                && (id.getPath().equals("television") || id.getPath().equals("viewfinder"));
    }

    public static boolean linkFromTarget(Level level, BlockPos pos, Player player, ItemStack controller) {
        if (!isVistaControlTarget(level, pos)) return false;
        // On the client it returns true and changes nothing; the linking is done on the server.
        if (level.isClientSide) return true;
        try {
            // Use the clicked Viewfinder directly, or the camera a television is showing.
            Object linked = level.getBlockEntity(pos);
            Object camera = isViewFinder(linked) ? linked : resolveTelevisionFeed(level, pos);
            if (!isViewFinder(camera)) {
                player.displayClientMessage(Component.literal("That Vista monitor is not showing an available Viewfinder camera."), true);
                return true;
            }
            BlockEntity viewFinder = (BlockEntity) camera;
            Level viewFinderLevel = viewFinder.getLevel();
            if (viewFinderLevel == null) {
                player.displayClientMessage(Component.literal("That Vista camera is unavailable."), true);
                return true;
            }
            // Store the camera's position and dimension and drop any cannon link.
            CustomData.update(DataComponents.CUSTOM_DATA, controller, tag -> {
                // asLong packs the position into one long, and controlLinked unpacks it with
                // BlockPos.of.
                tag.putLong(POS_KEY, viewFinder.getBlockPos().asLong());
                tag.putString(DIMENSION_KEY, viewFinderLevel.dimension().location().toString());
                tag.remove(CANNON_LINK_KEY);
            });
            player.displayClientMessage(Component.literal("Controller linked to Vista Viewfinder. Right-click again to control it."), true);
        } catch (ReflectiveOperationException exception) {
            reportFailure(player, "link", exception);
        }
        // Any Vista target returns true here, even when no camera was found or reflection failed.
        return true;
    }

    public static boolean hasLink(ItemStack controller) {
        // copyTag works on a copy, so checking for a link does not change the stack.
        CompoundTag tag = controller.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.contains(POS_KEY) && tag.contains(DIMENSION_KEY);
    }

    public static void clearLink(ItemStack controller) {
        CustomData.update(DataComponents.CUSTOM_DATA, controller, tag -> {
            tag.remove(POS_KEY);
            tag.remove(DIMENSION_KEY);
        });
    }

    public static boolean controlLinked(ItemStack controller, ServerPlayer player) {
        CompoundTag tag = controller.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // False only when the link keys are missing; every later path, including failures, returns
        // true.
        if (!tag.contains(POS_KEY) || !tag.contains(DIMENSION_KEY)) return false;
        try {
            ResourceLocation dimensionId = ResourceLocation.parse(tag.getString(DIMENSION_KEY));
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, dimensionId);
            // An unknown dimension gives a null level, which ends in the "unavailable" message
            // below.
            ServerLevel level = player.getServer().getLevel(dimension);
            BlockPos pos = BlockPos.of(tag.getLong(POS_KEY));
            Object camera = level == null ? null : level.getBlockEntity(pos);
            if (!isViewFinder(camera)) {
                player.displayClientMessage(Component.literal("The linked Vista Viewfinder is unavailable."), true);
                return true;
            }

            // Make the player the camera's current user, then send Vista's control
            // packet for it; the camera may sit in another dimension than the player.
            camera.getClass().getMethod("setCurrentUser", UUID.class).invoke(camera, player.getUUID());
            Class<?> targetClass = Class.forName("net.mehvahdjukaar.moonlight.api.misc.TileOrEntityTarget");
            Object target = targetClass.getMethod("of", BlockEntity.class).invoke(null, camera);
            Class<?> packetClass = Class.forName("net.mehvahdjukaar.vista.network.ClientBoundControlViewFinderPacket");
            Object packet = packetClass.getConstructor(targetClass).newInstance(target);
            Class<?> network = Class.forName("net.mehvahdjukaar.moonlight.api.platform.network.NetworkHelper");
            boolean sent = false;
            // Takes the first public two-argument sendToClientPlayer instead of naming its
            // parameter types. If none exists, it throws NoSuchMethodException, which the catch
            // below reports.
            for (Method method : network.getMethods()) {
                if (method.getName().equals("sendToClientPlayer") && method.getParameterCount() == 2) { method.invoke(null, player, packet); sent = true; break; }
            }
            if (!sent) throw new NoSuchMethodException("NetworkHelper.sendToClientPlayer");
            return true;
        } catch (ReflectiveOperationException | IllegalArgumentException exception) {
            reportFailure(player, "control", exception);
            return true;
        }
    }

    /**
     * When the block entity at pos is not Vista's TV block entity, it asks the block for a master
     * through the first public three-argument findMasterBlockEntity. The TV's viewing feed UUID is
     * then looked up in BroadcastManager. Returns null if there is no entity or no feed; the
     * result may still not be a viewfinder, which the caller checks.
     */
    private static Object resolveTelevisionFeed(Level level, BlockPos pos) throws ReflectiveOperationException {
        BlockState state = level.getBlockState(pos);
        Object blockEntity = level.getBlockEntity(pos);
        if (blockEntity == null || !blockEntity.getClass().getName().equals("net.mehvahdjukaar.vista.common.tv.TVBlockEntity")) {
            for (Method method : state.getBlock().getClass().getMethods()) {
                if (method.getName().equals("findMasterBlockEntity") && method.getParameterCount() == 3) {
                    blockEntity = method.invoke(state.getBlock(), level, pos, state);
                    break;
                }
            }
        }
        if (blockEntity == null) return null;
        UUID feedId = (UUID) blockEntity.getClass().getMethod("getViewingFeedId").invoke(blockEntity);
        if (feedId == null) return null;
        Class<?> broadcastManagerClass = Class.forName("net.mehvahdjukaar.vista.common.broadcast.BroadcastManager");
        Object manager = broadcastManagerClass.getMethod("getInstance", Level.class).invoke(null, level);
        return broadcastManagerClass.getMethod("getBroadcast", UUID.class, boolean.class).invoke(manager, feedId, true);
    }

    /**
     * Compares the exact class name, so subclasses of the viewfinder block entity do not match.
     */
    private static boolean isViewFinder(Object blockEntity) {
        return blockEntity != null && blockEntity.getClass().getName().equals("net.mehvahdjukaar.vista.common.view_finder.ViewFinderBlockEntity");
    }

    /**
     * Logs the action and exception for the maintainer; the player sees the same message for both
     * link and control failures.
     */
    private static void reportFailure(Player player, String action, Exception exception) {
        TorchCannon.LOGGER.error("Could not {} Vista Viewfinder with linked controller", action, exception);
        player.displayClientMessage(Component.literal("Vista camera control could not be opened."), true);
    }
}
