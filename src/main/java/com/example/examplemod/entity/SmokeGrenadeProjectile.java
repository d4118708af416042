/*
 * On impact on the server, the grenade spawns seven stacked area-effect clouds that share one dust
 * particle, plus a one-off particle burst, then removes itself. The colour is fixed by the
 * constructor, saved and loaded under the "SmokeColor" tag, and read only in onHit to build the
 * particle. Only the bottom cloud applies blindness and slowness.
 */
package com.example.examplemod.entity;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.item.SmokeGrenadeColors;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class SmokeGrenadeProjectile extends Snowball {
    /**
     * Default used by the four-argument constructor, and kept after loading when a saved tag has
     * no "SmokeColor" entry.
     */
    private int smokeColor = 16383998;

    public SmokeGrenadeProjectile(Level level, double x, double y, double z) {
        this(level, x, y, z, 16383998);
    }

    public SmokeGrenadeProjectile(Level level, double x, double y, double z, int color) {
        super(level, x, y, z);
        this.smokeColor = color;
        this.setItem(new ItemStack(TorchCannon.SMOKE_CANISTER_VISUAL.get()));
    }

    @Override
    public void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("SmokeColor", smokeColor);
    }

    @Override
    public void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Saves without the key keep the current colour instead of reading 0.
        if (tag.contains("SmokeColor")) {
            smokeColor = tag.getInt("SmokeColor");
        }
    }

    @Override
    protected double getDefaultGravity() {
        // Per-tick downward pull used by the inherited flight physics in place of the parent's
        // value.
        return 0.035D;
    }

    @Override
    protected void onHit(HitResult result) {
        // Clients do nothing here; the server spawns the clouds and they sync to clients as
        // entities.
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        DustParticleOptions particle = new DustParticleOptions(SmokeGrenadeColors.vector(smokeColor), 2.4F);
        // One radius per layer, bottom to top; layers are raised 0.72 apart, so the seventh sits 6
        // × 0.72 = 4.32 above impact with radius 0.90, forming a dome.
        float[] radii = {5.0F, 4.9F, 4.55F, 4.0F, 3.2F, 2.1F, 0.90F};
        for (int layer = 0; layer < radii.length; layer++) {
            AreaEffectCloud cloud = new AreaEffectCloud(serverLevel, this.getX(), this.getY() + layer * 0.72D, this.getZ());
            cloud.setOwner(this.getOwner() instanceof LivingEntity owner ? owner : null);
            cloud.setParticle(particle);
            cloud.setRadius(radii[layer]);
            cloud.setDuration(400);
            cloud.setWaitTime(0);
            // Radius shrinks linearly to zero over the 400-tick duration, e.g. 5.0 / 400 = 0.0125
            // per tick for the bottom layer.
            cloud.setRadiusPerTick(-radii[layer] / 400.0F);
            // Only the ground-level cloud applies effects, 80 ticks at amplifier 0.
            if (layer == 0) {
                cloud.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 0));
                cloud.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 0));
            }
            serverLevel.addFreshEntity(cloud);
        }
        serverLevel.sendParticles(particle, this.getX(), this.getY() + 1.8D, this.getZ(), 180, 3.2D, 2.1D, 3.2D, 0.035D);
        this.discard();
    }
}
