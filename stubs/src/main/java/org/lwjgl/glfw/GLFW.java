// Stand-in for LWJGL's GLFW binding (the window and input library; the real jar's native library needs a
// display): the input device, only the members this mod calls. The host holds keys and buttons down.
package org.lwjgl.glfw;

import java.util.HashSet;
import java.util.Set;

/** Answers whether a key or mouse button is held, from what the run holds down through the host. */
public final class GLFW {
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_MOUSE_BUTTON_RIGHT = 1;
    public static final int GLFW_KEY_SPACE = 32;
    public static final int GLFW_KEY_A = 65;
    public static final int GLFW_KEY_D = 68;
    public static final int GLFW_KEY_S = 83;
    public static final int GLFW_KEY_W = 87;
    public static final int GLFW_KEY_X = 88;
    public static final int GLFW_KEY_ESCAPE = 256;
    public static final int GLFW_KEY_DOWN = 264;
    public static final int GLFW_KEY_UP = 265;
    public static final int GLFW_KEY_LEFT_SHIFT = 340;
    public static final int GLFW_KEY_RIGHT_SHIFT = 344;

    private static final Set<Integer> KEYS_DOWN = new HashSet<>();
    private static final Set<Integer> BUTTONS_DOWN = new HashSet<>();

    private GLFW() {
    }

    /**
     * The window argument is ignored here, where GLFW reads the key state of that window.
     */
    public static int glfwGetKey(long window, int key) {
        return KEYS_DOWN.contains(key) ? GLFW_PRESS : GLFW_RELEASE;
    }

    public static int glfwGetMouseButton(long window, int button) {
        return BUTTONS_DOWN.contains(button) ? GLFW_PRESS : GLFW_RELEASE;
    }

    /** The device: a key goes down or comes up. */
    public static void setKey(int key, boolean down) {
        if (down) KEYS_DOWN.add(key);
        else KEYS_DOWN.remove(key);
    }

    /** The device: a mouse button goes down or comes up. */
    public static void setMouseButton(int button, boolean down) {
        if (down) BUTTONS_DOWN.add(button);
        else BUTTONS_DOWN.remove(button);
    }

    /** Lets every key and button go, as a new window starts. */
    public static void releaseAll() {
        KEYS_DOWN.clear();
        BUTTONS_DOWN.clear();
    }
}
