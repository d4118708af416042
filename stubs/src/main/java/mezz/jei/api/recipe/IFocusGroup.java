// Stand-in for JEI 19 (a mod this mod builds on, not served here): only the members this mod calls.
package mezz.jei.api.recipe;

/** What the viewer looked up when a page was opened; the mod only passes it along. */
public interface IFocusGroup {
}
