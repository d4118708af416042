// Stand-in for Catnip (Create's library, not served here): only the members this mod calls.
package net.createmod.catnip.outliner;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The client's outlines (lines and boxes drawn over the world), one per slot: showing another
 * outline in a slot replaces it. The stand-in keeps them so that a run can read what is shown.
 */
public final class Outliner {
    private static final Outliner INSTANCE = new Outliner();
    private final Map<Object, Outline> outlines = new LinkedHashMap<>();

    private Outliner() {
    }

    public static Outliner getInstance() {
        return INSTANCE;
    }

    public Map<Object, Outline> getOutlines() {
        return outlines;
    }

    public Outline showLine(Object slot, Vec3 start, Vec3 end) {
        return show(slot, new Outline(start, end, null));
    }

    public Outline showAABB(Object slot, AABB box) {
        return show(slot, new Outline(null, null, box));
    }

    private Outline show(Object slot, Outline outline) {
        // Outlines stay here until replaced; in Catnip they fade a few ticks after the last show.
        outlines.put(slot, outline);
        return outline;
    }

    /** A line from start to end, or a box, with how it is drawn. */
    public static final class Outline {
        public final Vec3 start;
        public final Vec3 end;
        public final AABB box;
        public int color = 0xFFFFFF;
        public float lineWidth = 1 / 32f;
        public boolean lineNormals = true;

        private Outline(Vec3 start, Vec3 end, AABB box) {
            this.start = start;
            this.end = end;
            this.box = box;
        }

        public Outline colored(int color) {
            this.color = color;
            return this;
        }

        public Outline lineWidth(float width) {
            this.lineWidth = width;
            return this;
        }

        public Outline disableLineNormals() {
            this.lineNormals = false;
            return this;
        }
    }
}
