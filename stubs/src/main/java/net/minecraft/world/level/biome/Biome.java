// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.level.biome;

/** A biome's colours: the tints that its grass, leaves and water take. */
public class Biome {
    /** The stand-in world's one biome, the plains. */
    public static final Biome PLAINS = new Biome(0x91BD59, 0x77AB2F, 0x3F76E4);
    private final int grassColor;
    private final int foliageColor;
    private final int waterColor;

    public Biome(int grassColor, int foliageColor, int waterColor) {
        this.grassColor = grassColor;
        this.foliageColor = foliageColor;
        this.waterColor = waterColor;
    }

    public int getGrassColor(double x, double z) {
        // x and z are unused; Minecraft's swamp tint varies by position.
        return grassColor;
    }

    public int getFoliageColor() {
        return foliageColor;
    }

    public int getWaterColor() {
        return waterColor;
    }
}
