// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The point the world is drawn from; each frame starts it at the viewing entity's eyes. */
public class Camera {
    private Vec3 position = Vec3.ZERO;

    public void setup(Entity entity) {
        Vec3 eyes = entity.getEyePosition();
        // Eyes only; there is no third-person offset, unlike Minecraft.
        setPosition(eyes.x, eyes.y, eyes.z);
    }

    protected void setPosition(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public Vec3 getPosition() {
        return position;
    }
}
