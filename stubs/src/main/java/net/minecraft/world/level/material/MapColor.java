// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.level.material;

/** A block's colour on maps, as the game's colour id. */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor WOOD = new MapColor(13);
    public static final MapColor COLOR_RED = new MapColor(28);
    public static final MapColor METAL = new MapColor(6);
    public final int id;

    private MapColor(int id) {
        this.id = id;
    }
}
