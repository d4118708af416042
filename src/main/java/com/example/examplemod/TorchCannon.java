package com.example.examplemod;

import com.example.boardingramp.BoardingRampMod;
import com.example.examplemod.block.ModularCannonMountBlock;
import com.example.examplemod.block.StaffStandBlock;
import com.example.examplemod.block.SurveyBalloonBlock;
import com.example.examplemod.block.SurveyingKitBlock;
import com.example.examplemod.block.ToiletBlock;
import com.example.examplemod.blockentity.StaffStandBlockEntity;
import com.example.examplemod.blockentity.SurveyBalloonBlockEntity;
import com.example.examplemod.entity.SurveyBalloonCrateEntity;
import com.example.examplemod.item.WalkingStaffItem;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The torchcannon mod's entry point: its registers, and the bundled modules it registers too. */
@Mod(TorchCannon.MODID)
public final class TorchCannon {
    public static final String MODID = "torchcannon";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, MODID);
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(Registries.MENU, MODID);
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, MODID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    // Utility blocks, the walking staff, the whip and the survey balloon.
    public static final DeferredBlock<ModularCannonMountBlock.Medium> MEDIUM_CANNON_MOUNT = BLOCKS.registerBlock(
            "medium_cannon_mount", ModularCannonMountBlock.Medium::new, BlockBehaviour.Properties.of().strength(3.0f).noOcclusion());
    public static final DeferredBlock<ModularCannonMountBlock.Large> LARGE_CANNON_MOUNT = BLOCKS.registerBlock(
            "large_cannon_mount", ModularCannonMountBlock.Large::new, BlockBehaviour.Properties.of().strength(3.0f).noOcclusion());
    public static final DeferredBlock<ToiletBlock> TOILET = BLOCKS.registerBlock(
            "toilet", ToiletBlock::new, BlockBehaviour.Properties.of().strength(1.5f).noOcclusion());
    public static final DeferredBlock<SurveyingKitBlock> SURVEYING_KIT = BLOCKS.registerBlock(
            "surveying_kit", SurveyingKitBlock::new, BlockBehaviour.Properties.of().strength(1.0f).noOcclusion());
    public static final DeferredBlock<StaffStandBlock> STAFF_STAND = BLOCKS.registerBlock(
            "staff_stand", StaffStandBlock::new, BlockBehaviour.Properties.of().strength(0.5f).noOcclusion());
    public static final DeferredBlock<SurveyBalloonBlock> SURVEY_BALLOON = BLOCKS.registerBlock(
            "survey_balloon", SurveyBalloonBlock::new, BlockBehaviour.Properties.of().strength(1.0f).noOcclusion());

    public static final DeferredItem<BlockItem> MEDIUM_CANNON_MOUNT_ITEM = ITEMS.register(
            "medium_cannon_mount", () -> new BlockItem(MEDIUM_CANNON_MOUNT.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> LARGE_CANNON_MOUNT_ITEM = ITEMS.register(
            "large_cannon_mount", () -> new BlockItem(LARGE_CANNON_MOUNT.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> TOILET_ITEM = ITEMS.register(
            "toilet", () -> new BlockItem(TOILET.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> SURVEYING_KIT_ITEM = ITEMS.register(
            "surveying_kit", () -> new BlockItem(SURVEYING_KIT.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> SURVEY_BALLOON_ITEM = ITEMS.register(
            "survey_balloon", () -> new BlockItem(SURVEY_BALLOON.get(), new Item.Properties()));
    public static final DeferredItem<WalkingStaffItem> WALKING_STAFF = ITEMS.register(
            "walking_staff", () -> new WalkingStaffItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> WHIP = ITEMS.register("whip", () -> new Item(new Item.Properties().stacksTo(1)));
    /** Marks where a section of the creative tab starts; CreativeSectionOverlay draws its title over its row. */
    public static final DeferredItem<Item> CREATIVE_SECTION_MARKER = ITEMS.register(
            "creative_section_marker", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StaffStandBlockEntity>> STAFF_STAND_BE = BLOCK_ENTITIES.register(
            "staff_stand", () -> BlockEntityType.Builder.of(StaffStandBlockEntity::new, STAFF_STAND.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SurveyBalloonBlockEntity>> SURVEY_BALLOON_BE = BLOCK_ENTITIES.register(
            "survey_balloon", () -> BlockEntityType.Builder.of(SurveyBalloonBlockEntity::new, SURVEY_BALLOON.get()).build(null));

    public static final DeferredHolder<EntityType<?>, EntityType<SurveyBalloonCrateEntity>> SURVEY_BALLOON_CRATE_ENTITY = ENTITY_TYPES.register(
            "survey_balloon_crate", () -> EntityType.Builder.<SurveyBalloonCrateEntity>of(SurveyBalloonCrateEntity::new, MobCategory.MISC)
                    .sized(0.9f, 0.9f).build("survey_balloon_crate"));

    /** The mod's creative tab: every item of the mod, in sections that start where CREATIVE_SECTIONS says. */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CREATIVE_TAB = CREATIVE_MODE_TABS.register(
            "torchcannon", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.torchcannon"))
                    .icon(() -> new ItemStack(WALKING_STAFF.get()))
                    .displayItems((parameters, output) -> fillCreativeTab(output))
                    .build());
    /** The id of each section's first item, with the section's title. */
    private static final Map<String, String> CREATIVE_SECTIONS = Map.of(
            "medium_cannon_mount", "Cannon Mounts",
            "old_hand_water_pump", "Utility",
            "walking_staff", "Tools");

    /**
     * A section starts on a fresh row of the tab's nine columns, with its titled marker and eight
     * plain markers under the title's banner; plain markers also fill the row before it.
     */
    private static void fillCreativeTab(CreativeModeTab.Output output) {
        int placed = 0;
        for (DeferredHolder<Item, ? extends Item> entry : ITEMS.getEntries()) {
            if (entry == CREATIVE_SECTION_MARKER) continue;
            String title = CREATIVE_SECTIONS.get(entry.getId().getPath());
            if (title != null) {
                for (; placed % 9 != 0; placed++) output.accept(CREATIVE_SECTION_MARKER.get());
                ItemStack marker = new ItemStack(CREATIVE_SECTION_MARKER.get());
                CustomData.update(DataComponents.CUSTOM_DATA, marker, tag -> tag.putString("SectionTitle", title));
                output.accept(marker);
                for (placed++; placed % 9 != 0; placed++) output.accept(CREATIVE_SECTION_MARKER.get());
            }
            output.accept(entry.get());
            placed++;
        }
    }

    /** The loader builds this with the mod bus, on which every register must be attached before registration runs. */
    public TorchCannon(IEventBus modEventBus, ModContainer modContainer) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
        MENU_TYPES.register(modEventBus);
        SOUND_EVENTS.register(modEventBus);
        CREATIVE_MODE_TABS.register(modEventBus);
        BoardingRampMod.register(modEventBus);
    }
}
