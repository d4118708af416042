// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The few vanilla blocks that the stand-in world is made of. */
public final class Blocks {
    public static final Block AIR = register("air", new AirBlock(BlockBehaviour.Properties.of().replaceable().noCollission().noLootTable().air()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().mapColor(net.minecraft.world.level.material.MapColor.STONE).strength(1.5f)));
    public static final Block SHORT_GRASS = register("short_grass", new BushBlock(BlockBehaviour.Properties.of().replaceable().noCollission().noLootTable()));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(BlockBehaviour.Properties.of().strength(2.0f)));
    /**
     * This stub makes fire a plain block, unlike Minecraft's FireBlock, which spreads, burns out
     * and gives light.
     */
    public static final Block FIRE = register("fire", new Block(BlockBehaviour.Properties.of().replaceable().noCollission().noLootTable()));
    /**
     * This stub makes the lantern a plain block with no hanging state and no light, unlike
     * Minecraft's LanternBlock.
     */
    public static final Block LANTERN = register("lantern", new Block(BlockBehaviour.Properties.of().strength(3.5f).noOcclusion()));
    /**
     * This stub gives oak leaves no loot table, while Minecraft's drop saplings, sticks and
     * apples.
     */
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(BlockBehaviour.Properties.of().strength(0.2f).noOcclusion().noLootTable()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.WOOD)));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.WOOD)));
    public static final Block STRIPPED_SPRUCE_WOOD = register("stripped_spruce_wood", new Block(BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.WOOD)));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock(BlockBehaviour.Properties.of().strength(3.0f).sound(SoundType.WOOD).noOcclusion()));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(BlockBehaviour.Properties.of().strength(5.0f)));

    // Blocks the crate renderers build their crates and rounds from.
    public static final Block IRON_BLOCK = register("iron_block", new Block(BlockBehaviour.Properties.of().strength(5.0f)));
    /**
     * This stub makes copper a plain block of strength 5 that never weathers, while Minecraft's
     * oxidises over time and has strength 3.
     */
    public static final Block COPPER_BLOCK = register("copper_block", new Block(BlockBehaviour.Properties.of().strength(5.0f)));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(BlockBehaviour.Properties.of().strength(3.5f)));
    public static final Block RED_CONCRETE = register("red_concrete", new Block(BlockBehaviour.Properties.of().strength(1.8f)));
    public static final Block ORANGE_CONCRETE = register("orange_concrete", new Block(BlockBehaviour.Properties.of().strength(1.8f)));
    public static final Block YELLOW_CONCRETE = register("yellow_concrete", new Block(BlockBehaviour.Properties.of().strength(1.8f)));
    public static final Block LIME_CONCRETE = register("lime_concrete", new Block(BlockBehaviour.Properties.of().strength(1.8f)));
    public static final Block LIGHT_BLUE_CONCRETE = register("light_blue_concrete", new Block(BlockBehaviour.Properties.of().strength(1.8f)));
    public static final Block BLUE_CONCRETE = register("blue_concrete", new Block(BlockBehaviour.Properties.of().strength(1.8f)));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(BlockBehaviour.Properties.of().strength(2.0f)));
    public static final Block RED_TERRACOTTA = register("red_terracotta", new Block(BlockBehaviour.Properties.of().strength(1.25f)));
    public static final Block ORANGE_TERRACOTTA = register("orange_terracotta", new Block(BlockBehaviour.Properties.of().strength(1.25f)));
    public static final Block YELLOW_TERRACOTTA = register("yellow_terracotta", new Block(BlockBehaviour.Properties.of().strength(1.25f)));

    /**
     * This stub makes the cauldron a plain block that holds nothing, unlike Minecraft's
     * CauldronBlock, which can be filled.
     */
    public static final Block CAULDRON = register("cauldron", new Block(BlockBehaviour.Properties.of().strength(2.0f).noOcclusion()));

    // The light block and the plants that a crane boom sweeps away.
    public static final Block LIGHT = register("light", new LightBlock(BlockBehaviour.Properties.of().replaceable().noCollission().noLootTable().pushReaction(net.minecraft.world.level.material.PushReaction.DESTROY)));
    /**
     * Here and for LARGE_FERN, this stub uses a one-block bush, while Minecraft's are two-block
     * plants.
     */
    public static final Block TALL_GRASS = register("tall_grass", new BushBlock(BlockBehaviour.Properties.of().replaceable().noCollission().noLootTable().pushReaction(net.minecraft.world.level.material.PushReaction.DESTROY)));
    public static final Block FERN = register("fern", new BushBlock(BlockBehaviour.Properties.of().replaceable().noCollission().noLootTable().pushReaction(net.minecraft.world.level.material.PushReaction.DESTROY)));
    public static final Block LARGE_FERN = register("large_fern", new BushBlock(BlockBehaviour.Properties.of().replaceable().noCollission().noLootTable().pushReaction(net.minecraft.world.level.material.PushReaction.DESTROY)));
    public static final Block DEAD_BUSH = register("dead_bush", new BushBlock(BlockBehaviour.Properties.of().replaceable().noCollission().noLootTable().pushReaction(net.minecraft.world.level.material.PushReaction.DESTROY)));
    public static final Block VINE = register("vine", new Block(BlockBehaviour.Properties.of().replaceable().noCollission().noLootTable().pushReaction(net.minecraft.world.level.material.PushReaction.DESTROY)));
    public static final Block GLOW_LICHEN = register("glow_lichen", new Block(BlockBehaviour.Properties.of().replaceable().noCollission().noLootTable().pushReaction(net.minecraft.world.level.material.PushReaction.DESTROY)));

    // Ground that the map tints by its biome.
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of().mapColor(net.minecraft.world.level.material.MapColor.GRASS).strength(0.6f)));
    // Fluid sources, which the map tints, the suction reel takes up and a nozzle pours out.
    public static final Block WATER = register("water", new LiquidBlock(net.minecraft.world.level.material.Fluids.WATER, BlockBehaviour.Properties.of().mapColor(net.minecraft.world.level.material.MapColor.WATER).replaceable().noCollission().noLootTable()));
    public static final Block LAVA = register("lava", new LiquidBlock(net.minecraft.world.level.material.Fluids.LAVA, BlockBehaviour.Properties.of().replaceable().noCollission().noLootTable()));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }
}
