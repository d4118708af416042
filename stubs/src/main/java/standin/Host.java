// Stand-in host (Minecraft and NeoForge are not served here): plays the loader's part in loading the
// mod, then the game's part in one world with one player. Its main is the README's start command.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.minecraft.client.Camera;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.lwjgl.glfw.GLFW;

public final class Host {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> RENDERER_PROVIDERS = new HashMap<>();
    private static final Map<EntityType<?>, EntityRendererProvider<?>> ENTITY_RENDERER_PROVIDERS = new HashMap<>();
    private static IEventBus modBus;
    /** The container of each loaded mod, one a mod id, shared by its common and client entry classes. */
    private static final Map<String, ModContainer> CONTAINERS = new HashMap<>();
    private static Set<String> declaredMods;
    private static Jei jei;
    /** The other mods that a run loads beside this one, as stand-ins in stubs/; their own jars declare them. */
    private static final Set<String> STAND_IN_MODS = Set.of("createaddition", "butcher", "butchery", "vista");

    private final ServerLevel level = new ServerLevel();
    private final ClientLevel clientLevel = new ClientLevel();
    private final ServerPlayer player = new ServerPlayer(level);
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?>> entityRenderers = new HashMap<>();

    private Host() {
        level.connect(clientLevel);
        Minecraft.getInstance().level = clientLevel;
        Minecraft.getInstance().player = new LocalPlayer(clientLevel, player);
        Minecraft.getInstance().gameMode = new MultiPlayerGameMode(player);
        Minecraft.getInstance().setScreen(null);
        player.setPos(0.5, Level.GROUND, 0.5);
        Minecraft.getInstance().player.setPos(player.position());
        level.addFreshEntity(player);
        PacketDistributor.connect(player, Minecraft.getInstance().player);
        GLFW.releaseAll();
        RENDERER_PROVIDERS.forEach((type, provider) -> renderers.put(type, provider.create(new BlockEntityRendererProvider.Context())));
        ENTITY_RENDERER_PROVIDERS.forEach((type, provider) -> entityRenderers.put(type, provider.create(new EntityRendererProvider.Context())));
    }

    /**
     * Loads the mod, once for the whole run as the game does, and opens a new world with one player.
     * The stand-in mods named (for example "butchery") count as loaded in this world's ModList.
     */
    public static synchronized Host start(String... standInMods) {
        if (modBus == null) load();
        Set<String> loaded = new HashSet<>(declaredMods);
        loaded.addAll(Arrays.asList(standInMods));
        ModList.load(loaded);
        return new Host();
    }

    private static void load() {
        bootstrap();
        modBus = BusBuilder.builder().build();
        List<Class<?>> classes = modClasses();
        Set<String> declared = declaredModIds();
        declaredMods = declared;
        classes.stream().filter(c -> c.isAnnotationPresent(Mod.class))
                .sorted(Comparator.comparing(c -> c.getAnnotation(Mod.class).dist().length == 1))
                .forEach(c -> construct(c, declared));
        for (Class<?> subscriber : classes) {
            EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
            if (annotation == null || !Arrays.asList(annotation.value()).contains(Dist.CLIENT)) continue;
            (annotation.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(subscriber);
        }
        for (ResourceLocation id : BuiltInRegistries.REGISTRY.keySet()) modBus.post(new RegisterEvent(BuiltInRegistries.REGISTRY.get(id)));
        modBus.addListener(AllBlocks::registerCapabilities);
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            BuiltInRegistries.CREATIVE_MODE_TAB.get(id).buildContents(new CreativeModeTab.ItemDisplayParameters());
            modBus.post(new BuildCreativeModeTabContentsEvent(BuiltInRegistries.CREATIVE_MODE_TAB.get(id), ResourceKey.create(Registries.CREATIVE_MODE_TAB, id)));
        }
        modBus.post(new EntityRenderersEvent.RegisterRenderers(RENDERER_PROVIDERS, ENTITY_RENDERER_PROVIDERS));
        jei = Jei.load(classes);
        modBus.post(new RegisterMenuScreensEvent());
    }

    /** The game's own registrations, made before any mod's: the vanilla classes (and Create's, a mod loaded beside) register as they load. */
    private static void bootstrap() {
        for (String name : List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.level.material.Fluids", "net.minecraft.world.item.Items", "com.simibubi.create.AllItems", "dev.simulated_team.simulated.index.SimBlocks", "dev.simulated_team.simulated.index.SimItems", "net.minecraft.world.entity.EntityType", "net.minecraft.world.item.CreativeModeTabs", "com.simibubi.create.AllBlocks", "com.simibubi.create.AllEntityTypes")) {
            try {
                Class.forName(name, true, Host.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Every class built beside the host, as the loader scans a mod's jar for its annotations. */
    private static List<Class<?>> modClasses() {
        List<Class<?>> classes = new ArrayList<>();
        try {
            Path root = Path.of(Host.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    if (name.endsWith("-info.class")) continue;
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, Host.class.getClassLoader()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return classes;
    }

    /** Builds a mod's entry class, as the loader does for each mod that its mods.toml declares. */
    private static void construct(Class<?> modClass, Set<String> declared) {
        String modId = modClass.getAnnotation(Mod.class).value();
        if (!declared.contains(modId) && !STAND_IN_MODS.contains(modId)) throw new IllegalStateException("Mod " + modId + " is not declared in META-INF/neoforge.mods.toml");
        Constructor<?> constructor = modClass.getConstructors()[0];
        Object[] arguments = Arrays.stream(constructor.getParameterTypes())
                .map(type -> type == IEventBus.class ? modBus : type == ModContainer.class ? CONTAINERS.computeIfAbsent(modId, id -> new ModContainer(id, modBus)) : type == Dist.class ? Dist.CLIENT : null)
                .toArray();
        try {
            constructor.newInstance(arguments);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + modId + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Set<String> declaredModIds() {
        try (InputStream toml = Host.class.getResourceAsStream("/META-INF/neoforge.mods.toml")) {
            if (toml == null) return Set.of();
            Matcher ids = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(toml.readAllBytes(), StandardCharsets.UTF_8));
            Set<String> declared = new HashSet<>();
            while (ids.find()) declared.add(ids.group(1));
            return declared;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ServerLevel level() {
        return level;
    }

    public ServerPlayer player() {
        return player;
    }

    public Minecraft client() {
        return Minecraft.getInstance();
    }

    /** JEI as the plugins left it: their categories, recipes and catalysts. */
    public Jei jei() {
        return jei;
    }

    /** Runs game ticks: the server's (with its tick events on the game bus), then the client's copy. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(level.getServer()));
            level.tick(() -> true);
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(level.getServer()));
            client().tick();
        }
    }

    /** A player uses the item in a hand on a face of a block: the game bus's event, then the block, then the item. */
    public InteractionResult useItemOn(Player user, InteractionHand hand, BlockPos pos, Direction face) {
        Vec3 at = new Vec3(pos.getX() + 0.5 + face.getStepX() * 0.5, pos.getY() + 0.5 + face.getStepY() * 0.5, pos.getZ() + 0.5 + face.getStepZ() * 0.5);
        return useItemOn(user, hand, new BlockHitResult(at, face, pos, false));
    }

    /** The same, at the exact point the player looks at on the block (a wire terminal, say). */
    public InteractionResult useItemOn(Player user, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = user.getItemInHand(hand);
        BlockPos pos = hit.getBlockPos();
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(user, hand, pos, hit.getDirection()));
        if (event.isCanceled()) return event.getCancellationResult();
        // Beyond cancellation, NeoForge also honours the event's use-block and use-item denials
        // and asks the item's onItemUseFirst before the block; this stub does neither.
        Level world = user.level();
        BlockState state = world.getBlockState(pos);
        // Unlike the game, which skips the block when a sneaking player holds anything in either
        // hand, this checks only the stack in the hand used.
        boolean bypass = user.getMainHandItem().doesSneakBypassUse(world, pos, user) && user.getOffhandItem().doesSneakBypassUse(world, pos, user);
        if (!user.isShiftKeyDown() || stack.isEmpty() || bypass) {
            ItemInteractionResult result = state.useItemOn(stack, world, user, hand, hit);
            if (result.consumesAction()) return result.result();
            if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult plain = state.useWithoutItem(world, user, hit);
                if (plain.consumesAction()) return plain;
            }
        }
        // In creative the game puts the stack's count back after useOn; here the count stays as
        // the item leaves it.
        return stack.useOn(new UseOnContext(user, hand, hit));
    }

    /**
     * The client's half of the host's player's use on a block, which the game runs before the
     * server's: the client's player, holding and sneaking as the player does, uses in the client's
     * copy of the world.
     */
    public InteractionResult useItemOnClient(InteractionHand hand, BlockPos pos, Direction face) {
        syncClientPlayer();
        return useItemOn(client().player, hand, pos, face);
    }

    /** The client's player holds and sneaks as the player does, as the server tells the client. */
    private void syncClientPlayer() {
        LocalPlayer local = client().player;
        for (InteractionHand hand : InteractionHand.values()) local.setItemInHand(hand, player.getItemInHand(hand).copy());
        local.setShiftKeyDown(player.isShiftKeyDown());
    }

    /** A player uses the item in a hand in the air; the hand then holds what the item gives back. */
    public InteractionResult useItem(Player user, InteractionHand hand) {
        ItemStack stack = user.getItemInHand(hand);
        if (stack.isEmpty()) return InteractionResult.PASS;
        // The game posts PlayerInteractEvent.RightClickItem first and restores the count in
        // creative; this stub does neither.
        InteractionResultHolder<ItemStack> result = stack.use(level, user, hand);
        user.setItemInHand(hand, result.getObject());
        return result.getResult();
    }

    // The keyboard and mouse: the run works the device (the GLFW stand-in) and the client posts the input events.

    /** A key goes down: GLFW holds it, Escape with no screen shown opens the game menu, then the key event is posted. */
    public void pressKey(int key) {
        GLFW.setKey(key, true);
        if (key == GLFW.GLFW_KEY_ESCAPE && client().screen == null) client().setScreen(new PauseScreen());
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, GLFW.GLFW_PRESS));
    }

    /** A held key comes up. */
    public void releaseKey(int key) {
        GLFW.setKey(key, false);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, GLFW.GLFW_RELEASE));
    }

    /** A mouse button goes down (GLFW holds it) or comes up. */
    public void holdMouseButton(int button, boolean down) {
        GLFW.setMouseButton(button, down);
    }

    /** The wheel turns over the world, or over the screen shown, which takes it. */
    public void scroll(double delta) {
        // With no screen, the game also moves the hotbar selection when the event is not canceled,
        // and posts screen scroll events around mouseScrolled; this stub does neither.
        if (client().screen != null) client().screen.mouseScrolled(client().mouseHandler.xpos(), client().mouseHandler.ypos(), 0, delta);
        else NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta));
    }

    /**
     * The use key, as the client fires it: for each hand in turn the input event, which a listener
     * may cancel; then the block the client looks at (client().hitResult) is used, the client's half
     * first and then the server's, and where that passes, the item in the air; the first hand that
     * acts ends it.
     */
    public InteractionResult pressUse() {
        syncClientPlayer();
        for (InteractionHand hand : InteractionHand.values()) {
            if (NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, hand)).isCanceled()) return InteractionResult.SUCCESS;
            if (client().hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
                useItemOnClient(hand, hit.getBlockPos(), hit.getDirection());
                // The game decides on the client's result and never sees the server's; this stub
                // ignores the client's and returns on the server's.
                InteractionResult result = useItemOn(player, hand, hit);
                if (result.consumesAction() || result == InteractionResult.FAIL) return result;
            }
            InteractionResult result = useItem(player, hand);
            if (result.consumesAction()) return result;
        }
        return InteractionResult.PASS;
    }

    /** A player shift-clicks a slot of the open menu: the menu moves its stack, again while some moves and the slot keeps that item. */
    public void shiftClick(Player user, int slot) {
        AbstractContainerMenu menu = user.containerMenu;
        ItemStack moved = menu.quickMoveStack(user, slot);
        while (!moved.isEmpty() && ItemStack.isSameItem(menu.slots.get(slot).getItem(), moved)) moved = menu.quickMoveStack(user, slot);
    }

    /** A player uses the item in a hand on an entity: the entity is asked first, as the game asks it. */
    public InteractionResult interactEntity(Player user, InteractionHand hand, Entity entity) {
        return entity.interact(user, hand);
    }

    /** A player throws out the selected stack (Q): its item is asked first, and may keep it in the hand. */
    public void dropSelected(Player user) {
        ItemStack stack = user.getMainHandItem();
        if (stack.isEmpty() || !stack.getItem().onDroppedByPlayer(stack, user)) return;
        user.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        user.drop(stack, true);
    }

    /** A player hits an entity with a bare hand's blow. */
    public boolean attackEntity(Player user, Entity entity) {
        // No AttackEntityEvent, attack strength or damage attribute here: every blow deals a fixed
        // 1, unlike the game's Player.attack.
        return entity.hurt(level.damageSources().playerAttack(user), 1.0f);
    }

    /** A player breaks a block: it is removed, then drops what it drops unless the player is in creative. */
    public boolean breakBlock(Player user, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        // No BlockEvent.BreakEvent is posted here, unlike the game.
        state = state.getBlock().playerWillDestroy(level, pos, state, user);
        if (!level.removeBlock(pos, false)) return false;
        // The game also requires the right tool (canHarvestBlock) before drops and wears the tool;
        // this stub always drops outside creative.
        if (!user.isCreative()) state.getBlock().playerDestroy(level, user, pos, state, blockEntity, user.getItemInHand(InteractionHand.MAIN_HAND));
        return true;
    }

    /** The client opens its creative inventory on a tab. */
    public CreativeModeInventoryScreen openCreativeTab(CreativeModeTab tab) {
        CreativeModeInventoryScreen screen = new CreativeModeInventoryScreen(client().player);
        client().setScreen(screen);
        screen.selectTab(tab);
        return screen;
    }

    /** In the mods list, the player presses a mod's config button: its config screen opens over the list, if it offers one. */
    public Screen openModConfig(String modId) {
        ModContainer mod = CONTAINERS.get(modId);
        Screen modList = client().screen;
        mod.getCustomExtension(IConfigScreenFactory.class).ifPresent(factory -> client().setScreen(factory.createScreen(mod, modList)));
        return client().screen;
    }

    /** Draws the screen the client shows, then what the game bus's listeners draw over it, into a recording. */
    public GuiGraphics renderScreen(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics();
        client().screen.render(graphics, mouseX, mouseY, 0);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(client().screen, graphics));
        return graphics;
    }

    /** What a frame of the world showed: the field of view's multiplier, where the camera stood, whether the hand was drawn, the HUD layers drawn and what was drawn over them. */
    public record Frame(float fovModifier, Vec3 camera, boolean handDrawn, List<ResourceLocation> layers, GuiGraphics hud) {
    }

    /** The client draws a frame of the world and its HUD as the game does, asking the game bus's listeners at each step; it records instead of drawing. */
    public Frame renderFrame() {
        float fov = NeoForge.EVENT_BUS.post(new ComputeFovModifierEvent(1.0f)).getNewFovModifier();
        Camera camera = new Camera();
        camera.setup(client().player);
        NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(camera));
        boolean hand = !NeoForge.EVENT_BUS.post(new RenderHandEvent()).isCanceled();
        GuiGraphics hud = new GuiGraphics();
        List<ResourceLocation> layers = new ArrayList<>();
        for (ResourceLocation layer : VanillaGuiLayers.ALL) if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(layer, hud)).isCanceled()) layers.add(layer);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(hud));
        return new Frame(fov, camera.getPosition(), hand, layers, hud);
    }

    /** The renderer that the client start bound to a block entity type (null if none), as the game draws that type with. */
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityRenderer<T> blockEntityRenderer(BlockEntityType<T> type) {
        return (BlockEntityRenderer<T>) renderers.get(type);
    }

    /** The renderer that the client start bound to an entity type (null if none). */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<T> entityRenderer(EntityType<T> type) {
        return (EntityRenderer<T>) entityRenderers.get(type);
    }

    /** Draws the client's copy of the block entity at a place with its registered renderer, into a recording. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RecordingBuffers renderBlockEntity(BlockPos pos, float partialTick) {
        RecordingBuffers buffers = new RecordingBuffers();
        BlockEntity blockEntity = clientLevel.getBlockEntity(pos);
        BlockEntityRenderer renderer = blockEntity == null ? null : renderers.get(blockEntity.getType());
        if (renderer == null) return buffers;
        client().getTimer().setPartialTick(partialTick);
        PoseStack poseStack = new PoseStack();
        poseStack.translate(pos.getX(), pos.getY(), pos.getZ());
        // Full brightness and overlay 0 always; the game passes the light at the block and
        // OverlayTexture.NO_OVERLAY.
        renderer.render(blockEntity, partialTick, poseStack, buffers, 0xF000F0, 0);
        return buffers;
    }

    /** Draws an entity with the renderer registered for its type, placed at where it is between ticks, into a recording. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RecordingBuffers renderEntity(Entity entity, float partialTick) {
        RecordingBuffers buffers = new RecordingBuffers();
        EntityRenderer renderer = entityRenderers.get(entity.getType());
        if (renderer == null) return buffers;
        client().getTimer().setPartialTick(partialTick);
        PoseStack poseStack = new PoseStack();
        Vec3 at = entity.getPosition(partialTick);
        poseStack.translate(at.x, at.y, at.z);
        // Full brightness always, where the game passes the light at the entity.
        renderer.render(entity, entity.getYRot(), partialTick, poseStack, buffers, 0xF000F0);
        return buffers;
    }

    /** Draws an item stack as the client draws it in a display context: with the renderer its item hands the client, if any. */
    public RecordingBuffers renderItem(ItemStack stack, ItemDisplayContext displayContext) {
        RecordingBuffers buffers = new RecordingBuffers();
        List<IClientItemExtensions> extensions = new ArrayList<>();
        stack.getItem().initializeClient(extensions::add);
        for (IClientItemExtensions extension : extensions) {
            BlockEntityWithoutLevelRenderer renderer = extension.getCustomRenderer();
            // Every extension's renderer draws here; the game uses it only where the item's baked
            // model asks for a custom renderer.
            if (renderer != null) renderer.renderByItem(stack, displayContext, new PoseStack(), buffers, 0xF000F0, OverlayTexture.NO_OVERLAY);
        }
        return buffers;
    }

    /** Prints what the client start bound, by the registered ids of the types it bound them to. */
    private static <T> void printKeys(String what, Registry<T> registry, Set<? extends T> bound) {
        TreeSet<String> ids = new TreeSet<>();
        bound.forEach(type -> ids.add(String.valueOf(registry.getKey(type))));
        System.out.println(what + " (" + ids.size() + "): " + ids);
    }

    /** Loads the mod, prints what each registry and creative tab holds, then runs the world a second. */
    public static void main(String[] args) {
        Host host = start();
        for (ResourceLocation id : BuiltInRegistries.REGISTRY.keySet()) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(id);
            System.out.println("Registry " + id + " (" + registry.keySet().size() + ")");
            registry.keySet().forEach(entry -> System.out.println("  " + entry));
        }
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
            System.out.println("Creative tab " + id + " \"" + tab.getDisplayName().getString() + "\" (icon " + tab.getIconItem() + "): " + tab.getDisplayItems());
        }
        printKeys("Block entity renderers", BuiltInRegistries.BLOCK_ENTITY_TYPE, RENDERER_PROVIDERS.keySet());
        printKeys("Entity renderers", BuiltInRegistries.ENTITY_TYPE, ENTITY_RENDERER_PROVIDERS.keySet());
        printKeys("Menu screens", BuiltInRegistries.MENU, MenuScreens.registered());
        System.out.println("Payloads to the server (" + PayloadRegistrar.TO_SERVER.size() + "): " + new TreeSet<>(PayloadRegistrar.TO_SERVER.keySet()));
        System.out.println("Payloads to the client (" + PayloadRegistrar.TO_CLIENT.size() + "): " + new TreeSet<>(PayloadRegistrar.TO_CLIENT.keySet()));
        host.tick(20);
        System.out.println("Ticked the world 20 times; game time " + host.level().getGameTime());
    }
}
