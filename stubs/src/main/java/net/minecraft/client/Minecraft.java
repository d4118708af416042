// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Function;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The game client: the world it shows, its assets and its renderers. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public ClientLevel level;
    private final ResourceManager resourceManager = new ResourceManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    public LocalPlayer player;
    /** How the client's player's actions reach the server (menu button clicks). */
    public net.minecraft.client.multiplayer.MultiPlayerGameMode gameMode;
    public Screen screen;
    /** What the player looks at, as the game picks it each frame. */
    public HitResult hitResult;
    public final Font font = new Font();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final Window window = new Window(1L, 854, 480);
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Options options = new Options();
    private final ClientPacketListener connection = new ClientPacketListener();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final DeltaTracker timer = new DeltaTracker();

    /** The sprites of an atlas, by name. */
    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation atlas) {
        return name -> new TextureAtlasSprite(atlas, name);
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    /** Shows a screen, sized to the window (854 by 480 at a gui scale of 2), or none. */
    public void setScreen(Screen screen) {
        // Here the old screen gets no removed() call, and null with no world stays null; Minecraft
        // calls removed() and shows the title screen instead.
        this.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** The frame clock, with the partial tick of the frame being drawn. */
    public DeltaTracker getTimer() {
        return timer;
    }

    public Window getWindow() {
        return window;
    }

    /** The connection to the server, while a world is open. */
    public ClientPacketListener getConnection() {
        return level == null ? null : connection;
    }

    /** Runs the task on the client's thread, at the start of its next tick. */
    public void execute(Runnable task) {
        // Always queued here; Minecraft runs the task at once when called on its own thread
        // outside a queued task.
        tasks.add(task);
    }

    /** A client tick, as the host runs it: the queued tasks, the tick events around the shown screen's tick and the world's. */
    public void tick() {
        while (!tasks.isEmpty()) tasks.poll().run();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        if (level != null) level.tick(() -> true);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
