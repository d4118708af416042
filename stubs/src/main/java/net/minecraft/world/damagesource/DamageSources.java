// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** A level's makers of damage sources, one for each kind of damage. */
public class DamageSources {
    public DamageSource explosion(Entity source, Entity causingEntity) {
        return new DamageSource("explosion", source, causingEntity);
    }
}
