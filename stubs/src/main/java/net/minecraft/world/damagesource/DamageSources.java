// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** A level's makers of damage sources, one for each kind of damage. */
public class DamageSources {
    public DamageSource explosion(Entity source, Entity causingEntity) {
        return new DamageSource("explosion", source, causingEntity);
    }

    // Issue 12 (turret core): hurt by a thrown or fired projectile.
    public DamageSource thrown(Entity projectile, Entity thrower) {
        return new DamageSource("thrown", projectile, thrower);
    }
}
