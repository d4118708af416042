// Stand-in for JEI 19 (a mod this mod builds on, not served here): only the members this mod calls.
package mezz.jei.api.gui.drawable;

/** Something JEI draws: an icon or a background. */
public interface IDrawable {
}
