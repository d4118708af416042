// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.client;

/** The client's settings: its controls and the view. */
public class Options {
    /**
     * Every control here has no name, default key or category, and the no-argument constructor
     * reads no saved settings, unlike Minecraft, whose Options is built from the client and its
     * options file and loads it.
     */
    public final KeyMapping keyUp = new KeyMapping();
    public final KeyMapping keyLeft = new KeyMapping();
    public final KeyMapping keyDown = new KeyMapping();
    public final KeyMapping keyRight = new KeyMapping();
    public final KeyMapping keyJump = new KeyMapping();
    public final KeyMapping keyShift = new KeyMapping();
    public final KeyMapping keySprint = new KeyMapping();
    public final KeyMapping keyInventory = new KeyMapping();
    public final KeyMapping keySwapOffhand = new KeyMapping();
    public final KeyMapping keyDrop = new KeyMapping();
    public final KeyMapping keyChat = new KeyMapping();
    public final KeyMapping keyPlayerList = new KeyMapping();
    public final KeyMapping keyCommand = new KeyMapping();
    public final KeyMapping keySpectatorOutlines = new KeyMapping();
    public final KeyMapping keyAdvancements = new KeyMapping();
    public final KeyMapping keySaveHotbarActivator = new KeyMapping();
    public final KeyMapping keyLoadHotbarActivator = new KeyMapping();
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];

    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public Options() {
        for (int i = 0; i < keyHotbarSlots.length; i++) keyHotbarSlots[i] = new KeyMapping();
    }
}
