// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.client;

/** Where the view is taken from: the player's eyes, or behind or in front of the player. */
public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT
}
