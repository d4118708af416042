// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.sounds;

/** The type of the sound event registry; no sound is played by the stand-in host. */
public class SoundEvent {
}
