/*
 * Adds a JEI recipe category that shows how the pulp machine makes paper mash: three biomass items
 * plus 250 mB of water give one paper mash. The plugin registers a category, one recipe and the
 * pulp machine item as the catalyst, all under the same recipe type. JEI calls the Category to lay
 * out slots and draw extras for that single recipe object.
 */
package com.example.examplemod.compat.jei;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.blockentity.PulpMachineBlockEntity;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluids;

@JeiPlugin
public final class PaperMashJeiPlugin implements IModPlugin {
    /**
     * Identifies this plugin to JEI; it is kept apart from the recipe type's own id below.
     */
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("torchcannon", "paper_mash_jei");
    /**
     * Shared key that links the category, the recipe list and the catalyst registered below; all
     * three must use this same instance.
     */
    public static final RecipeType<PaperMashDisplay> TYPE = RecipeType.create("torchcannon", "paper_mash", PaperMashDisplay.class);

    @Override
    public ResourceLocation getPluginUid() { return UID; }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new Category(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Only one display object is registered, so JEI shows exactly one paper mash recipe, built
        // from fixed values in setRecipe.
        registration.addRecipes(TYPE, List.of(new PaperMashDisplay()));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Lets players look up this category from the pulp machine item.
        registration.addRecipeCatalyst(TorchCannon.PULP_MACHINE_ITEM.get(), TYPE);
    }

    /**
     * Carries no data; it only exists so JEI has one recipe instance of the right class to lay
     * out.
     */
    public static final class PaperMashDisplay {
    }

    private static final class Category implements IRecipeCategory<PaperMashDisplay> {
        private final IDrawable icon;
        private final IDrawable background;

        private Category(IGuiHelper gui) {
            this.icon = gui.createDrawableItemLike(TorchCannon.PULP_MACHINE_ITEM.get());
            // A blank 150x78 area, matching getWidth and getHeight, on which setRecipe places
            // slots and draw paints the rest.
            this.background = gui.createBlankDrawable(150, 78);
        }

        @Override public RecipeType<PaperMashDisplay> getRecipeType() { return TYPE; }
        @Override public Component getTitle() { return Component.translatable("jei.torchcannon.paper_mash"); }
        @Override public IDrawable getIcon() { return icon; }
        @Override public IDrawable getBackground() { return background; }
        @Override public int getWidth() { return 150; }
        @Override public int getHeight() { return 78; }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, PaperMashDisplay recipe, IFocusGroup focuses) {
            // Each input slot cycles through every item that matches the biomass tag held by the
            // block entity.
            Ingredient biomass = Ingredient.of(PulpMachineBlockEntity.PULP_BIOMASS);
            // The three inputs sit in a row 21 pixels apart at x = 3, 24 and 45, which fits above
            // the caption drawn at y = 68.
            builder.addInputSlot(3, 50).setStandardSlotBackground().addIngredients(biomass);
            builder.addInputSlot(24, 50).setStandardSlotBackground().addIngredients(biomass);
            builder.addInputSlot(45, 50).setStandardSlotBackground().addIngredients(biomass);
            // The water slot shows 250 mB in a 16x16 fluid renderer sized for a 1,000 mB capacity,
            // without a capacity overlay.
            builder.addInputSlot(16, 7).setStandardSlotBackground()
                    .addFluidStack(Fluids.WATER, 250L)
                    .setFluidRenderer(1_000L, false, 16, 16);
            // The output sits at x = 126, to the right of the arrow drawn at x = 108.
            builder.addOutputSlot(126, 30).setOutputSlotBackground()
                    .addItemStack(new ItemStack(TorchCannon.PAPER_MASH.get()));
        }

        @Override
        public void draw(PaperMashDisplay recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
            graphics.pose().pushPose();
            // The pose is pushed first so that this translate and scale only affect the machine
            // icon; popPose restores it before the text is drawn.
            graphics.pose().translate(73.0F, 27.0F, 0.0F);
            graphics.pose().scale(2.0F, 2.0F, 2.0F);
            // Drawing at -8,-8 after scaling by 2 centres the 16-pixel item on (73, 27), so the
            // 32-pixel icon spans x 57 to 89 and y 11 to 43.
            graphics.renderItem(new ItemStack(TorchCannon.PULP_MACHINE_ITEM.get()), -8, -8);
            graphics.pose().popPose();
            // The caption is a literal string rather than a translation key, so it only shows in
            // English.
            graphics.drawString(Minecraft.getInstance().font, "3 biomass + 250 mB water", 3, 68, 0x555555, false);
            graphics.drawString(Minecraft.getInstance().font, "\u2192", 108, 34, 0x555555, false);
        }
    }
}
