// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.client.renderer;

/** How drawn vertices are blended; the stand-in host keeps only the name. */
public final class RenderType {
    private static final RenderType SOLID = new RenderType("solid");
    private static final RenderType TEXT = new RenderType("text");
    private static final RenderType LEASH = new RenderType("leash");
    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    public static RenderType solid() {
        return SOLID;
    }

    /** Glyphs of text drawn in the world. */
    public static RenderType text() {
        return TEXT;
    }

    public static RenderType leash() {
        return LEASH;
    }

    @Override
    public String toString() {
        return name;
    }
}
