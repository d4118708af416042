// Stand-in for Simulated (a mod this mod builds on, not served here): only the members this mod calls.
package dev.simulated_team.simulated.util;

import org.joml.Quaternionf;
import org.joml.Vector3dc;
import org.joml.Vector3f;

public final class SimMathUtils {
    private SimMathUtils() {
    }

    /** The shortest rotation that turns the direction from onto the direction to. */
    public static Quaternionf getQuaternionfFromVectorRotation(Vector3dc from, Vector3dc to) {
        return new Quaternionf().rotationTo(new Vector3f((float) from.x(), (float) from.y(), (float) from.z()),
                new Vector3f((float) to.x(), (float) to.y(), (float) to.z()));
    }
}
