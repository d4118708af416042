// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

/** A source block of a fluid (water, lava): it does not spread here; a bucket takes it up whole. */
public class LiquidBlock extends Block implements BucketPickup {
    private static final Map<Fluid, LiquidBlock> BY_FLUID = new HashMap<>();
    private final Fluid fluid;

    public LiquidBlock(Fluid fluid, Properties properties) {
        super(properties);
        this.fluid = fluid;
        BY_FLUID.put(fluid, this);
    }

    /** The block a fluid stands in the world as, or air for a fluid that has none. */
    public static BlockState of(Fluid fluid) {
        LiquidBlock block = BY_FLUID.get(fluid);
        return block == null ? Blocks.AIR.defaultBlockState() : block.defaultBlockState();
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return fluid.defaultFluidState();
    }

    /** Takes the source out of the world into a bucket of it ("water" into minecraft:water_bucket). */
    @Override
    public ItemStack pickupBlock(Player player, LevelAccessor level, BlockPos pos, BlockState state) {
        // Always succeeds here; Minecraft takes only a source block and otherwise gives an empty
        // stack.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 11);
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_bucket")));
    }
}
