/*
 * Starts a Host with no extra mod ids and opens its JEI view. It checks that PaperMashJeiPlugin
 * registers a torchcannon:paper_mash category with one recipe and the pulp machine item as
 * catalyst, then renders the first page to check its slots, its text and the machine drawn on it.
 */
package com.example.examplemod.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.example.examplemod.TorchCannon;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluids;
import standin.Host;
import standin.Jei;

class PaperMashJeiPluginTest {
    @Test
    void jeiLoadsThePaperMashCategoryItsRecipeAndTheMachineAsCatalyst() {
        Jei jei = Host.start().jei();
        assertEquals(ResourceLocation.parse("torchcannon:paper_mash"), PaperMashJeiPlugin.TYPE.getUid());
        // The title comes back as the raw translation key, so no language text is expected here.
        assertEquals("jei.torchcannon.paper_mash", jei.categories.get(PaperMashJeiPlugin.TYPE).getTitle().getString());
        assertEquals(1, jei.recipes.get(PaperMashJeiPlugin.TYPE).size());
        assertEquals(TorchCannon.PULP_MACHINE_ITEM.get(), jei.catalysts.get(PaperMashJeiPlugin.TYPE).getFirst().getItem());

        Jei.Page page = jei.show(PaperMashJeiPlugin.TYPE).getFirst();
        List<Jei.Slot> slots = page.slots();
        // Slot order on the page: three item ingredients, then the fluid input, then the output
        // stack, so index 4 is the paper mash.
        assertEquals(5, slots.size());
        for (int i = 0; i < 3; i++) assertInstanceOf(Ingredient.class, slots.get(i).contents.getFirst());
        assertEquals(new Jei.FluidAmount(Fluids.WATER, 250), slots.get(3).contents.getFirst());
        assertTrue(((ItemStack) slots.get(4).contents.getFirst()).is(TorchCannon.PAPER_MASH.get()));
        // The recipe line is checked as drawn text, matching the three ingredient slots and the
        // 250 mB fluid slot above.
        assertTrue(page.drawn().texts.stream().anyMatch(text -> text.text().equals("3 biomass + 250 mB water")));
        assertTrue(page.drawn().items.getFirst().stack().is(TorchCannon.PULP_MACHINE_ITEM.get()));
    }
}
