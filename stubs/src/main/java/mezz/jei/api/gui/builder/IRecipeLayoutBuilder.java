// Stand-in for JEI 19 (a mod this mod builds on, not served here): only the members this mod calls.
package mezz.jei.api.gui.builder;

/** Lays out a recipe page's slots, at pixel positions inside the category's area. */
public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addInputSlot(int x, int y);

    IRecipeSlotBuilder addOutputSlot(int x, int y);
}
