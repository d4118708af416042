// Stand-in for JEI 19 (a mod this mod builds on, not served here): only the members this mod calls.
package mezz.jei.api.gui.drawable;

/** Something JEI draws at a size. */
public interface IDrawable {
    int getWidth();

    int getHeight();
}
