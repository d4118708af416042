// Stand-in for JEI's runtime (JEI is not served here): finds each @JeiPlugin class, as JEI does,
// runs its registration steps, and keeps what they register; a page is laid out into a recording.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluid;

public final class Jei implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration, IJeiHelpers, IGuiHelper {
    public final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();

    /** Builds every plugin among the classes and runs its steps in JEI's order: categories, recipes, catalysts. */
    static Jei load(List<Class<?>> classes) {
        Jei jei = new Jei();
        List<IModPlugin> plugins = new ArrayList<>();
        for (Class<?> type : classes) {
            if (!type.isAnnotationPresent(JeiPlugin.class)) continue;
            try {
                plugins.add((IModPlugin) type.getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("JEI plugin " + type.getName() + " failed to construct", e);
            }
        }
        // Only these three registration steps run here; JEI also calls other steps on each plugin,
        // such as registerItemSubtypes, registerGuiHandlers and onRuntimeAvailable, which plugins
        // loaded here never receive.
        plugins.forEach(plugin -> plugin.registerCategories(jei));
        plugins.forEach(plugin -> plugin.registerRecipes(jei));
        plugins.forEach(plugin -> plugin.registerRecipeCatalysts(jei));
        return jei;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        for (IRecipeCategory<?> category : added) categories.put(category.getRecipeType(), category);
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> added) {
        recipes.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(added);
    }

    @Override
    public void addRecipeCatalyst(ItemLike catalyst, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> type : recipeTypes) catalysts.computeIfAbsent(type, t -> new ArrayList<>()).add(new ItemStack(catalyst));
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IDrawable createDrawableItemLike(ItemLike item) {
        return new Drawable(new ItemStack(item), 16, 16);
    }

    @Override
    public IDrawable createBlankDrawable(int width, int height) {
        return new Drawable(ItemStack.EMPTY, width, height);
    }

    /** Lays out and draws each registered recipe of a type through its category, as opening its page does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<Page> show(RecipeType<?> type) {
        IRecipeCategory category = categories.get(type);
        List<Page> pages = new ArrayList<>();
        for (Object recipe : recipes.getOrDefault(type, List.of())) {
            List<Slot> slots = new ArrayList<>();
            category.setRecipe(new IRecipeLayoutBuilder() {
                @Override
                public IRecipeSlotBuilder addInputSlot(int x, int y) {
                    return add(new Slot(true, x, y));
                }

                @Override
                public IRecipeSlotBuilder addOutputSlot(int x, int y) {
                    return add(new Slot(false, x, y));
                }

                private Slot add(Slot slot) {
                    slots.add(slot);
                    return slot;
                }
            }, recipe, (IFocusGroup) null);
            GuiGraphics graphics = new GuiGraphics();
            // The slots view is null and the mouse is fixed at 0, 0, whereas JEI passes the
            // laid-out slots and the real mouse position.
            category.draw(recipe, (IRecipeSlotsView) null, graphics, 0, 0);
            pages.add(new Page(slots, graphics));
        }
        return pages;
    }

    /** A recipe page: its slots, and what the category drew beside them. */
    public record Page(List<Slot> slots, GuiGraphics drawn) {
    }

    /** An item icon, or a blank of a size. */
    public record Drawable(ItemStack item, int width, int height) implements IDrawable {
    }

    /** A laid-out slot: where it sits, what it shows (ingredients, item stacks, fluid amounts) and its fluid gauge's capacity. */
    public static final class Slot implements IRecipeSlotBuilder {
        public final boolean input;
        public final int x;
        public final int y;
        public final List<Object> contents = new ArrayList<>();
        public long fluidCapacity;

        Slot(boolean input, int x, int y) {
            this.input = input;
            this.x = x;
            this.y = y;
        }

        /**
         * Both slot background calls only return this builder and record nothing, whereas JEI
         * gives the slot a background drawable.
         */
        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            return this;
        }

        @Override
        public IRecipeSlotBuilder setOutputSlotBackground() {
            return this;
        }

        @Override
        public IRecipeSlotBuilder addIngredients(Ingredient ingredient) {
            contents.add(ingredient);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            contents.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addFluidStack(Fluid fluid, long amount) {
            contents.add(new FluidAmount(fluid, amount));
            return this;
        }

        @Override
        public IRecipeSlotBuilder setFluidRenderer(long capacity, boolean showCapacity, int width, int height) {
            // Only the capacity is kept; showCapacity, width and height are dropped, whereas JEI
            // uses them to size the fluid gauge and to decide whether to draw capacity markings.
            fluidCapacity = capacity;
            return this;
        }
    }

    public record FluidAmount(Fluid fluid, long amount) {
    }
}
