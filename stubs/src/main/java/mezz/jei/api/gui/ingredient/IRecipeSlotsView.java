// Stand-in for JEI 19 (a mod this mod builds on, not served here): only the members this mod calls.
package mezz.jei.api.gui.ingredient;

/** The laid-out slots of a recipe as drawn; the mod only receives it. */
public interface IRecipeSlotsView {
}
