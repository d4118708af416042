/*
 * A launched crate falls with capped speed, opens where it lands, and then raises a synced lift
 * value up to MAX_LIFT, which is also used to widen the culling box. Three synced values hold its
 * state: ACTIVE and not OPEN means falling, ACTIVE and OPEN means rising, and not ACTIVE means
 * packed and frozen. Only server-side code writes them; tick, interact and hurt all branch on
 * them. Sneak-using an active crate packs it, using a packed crate deploys it in place, and
 * hitting a packed crate drops it as an item.
 */
package com.example.examplemod.entity;

import com.example.examplemod.TorchCannon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SurveyBalloonCrateEntity extends Entity {
    private static final EntityDataAccessor<Boolean> OPEN = SynchedEntityData.defineId(SurveyBalloonCrateEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> LIFT = SynchedEntityData.defineId(SurveyBalloonCrateEntity.class, EntityDataSerializers.FLOAT);
    /**
     * False marks the crate as packed: tick freezes it, interact redeploys it, and hurt breaks it.
     */
    private static final EntityDataAccessor<Boolean> ACTIVE = SynchedEntityData.defineId(SurveyBalloonCrateEntity.class, EntityDataSerializers.BOOLEAN);
    public static final float MAX_LIFT = 28.0F;

    public SurveyBalloonCrateEntity(EntityType<? extends SurveyBalloonCrateEntity> type, Level level) { super(type, level); }

    public SurveyBalloonCrateEntity(Level level, Vec3 position, Vec3 launchVelocity) {
        this(TorchCannon.SURVEY_BALLOON_CRATE_ENTITY.get(), level);
        this.setPos(position);
        this.setDeltaMovement(launchVelocity);
        // Below this squared horizontal speed the heading is treated as undefined and yaw is set
        // to 0.
        if (launchVelocity.horizontalDistanceSqr() > 1.0E-6D) {
            // Yaw is snapped to the nearest multiple of 90; e.g. velocity x = -2, z = 1 gives
            // atan2(2, 1) ≈ 63.4°, 63.4 / 90 ≈ 0.70, which rounds to 1, so the yaw is 90.
            float yaw = (float)Math.toDegrees(Math.atan2(-launchVelocity.x, launchVelocity.z));
            this.setYRot(Math.round(yaw / 90.0F) * 90.0F);
        } else {
            this.setYRot(0.0F);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OPEN, false);
        builder.define(LIFT, 0.0F);
        // A new crate starts active and closed, so it falls first.
        builder.define(ACTIVE, true);
    }

    @Override
    public void tick() {
        super.tick();

        // Packed crates are pinned every tick, so they neither move nor fall.
        if (!this.entityData.get(ACTIVE)) {
            this.setDeltaMovement(Vec3.ZERO);
            this.setNoGravity(true);
            return;
        }

        if (!this.isOpen()) {
            // Adds 0.025 of gravity per tick, capped at -0.16; at the cap, horizontal speed is
            // also damped by 0.97, on top of the 0.98 drag applied after moving.
            Vec3 velocity = this.getDeltaMovement().add(0.0D, -0.025D, 0.0D);
            if (velocity.y < -0.16D) {
                velocity = new Vec3(velocity.x * 0.97D, -0.16D, velocity.z * 0.97D);
            }
            this.move(MoverType.SELF, velocity);
            this.setDeltaMovement(velocity.x * 0.98D, velocity.y, velocity.z * 0.98D);

            // Landing or a vertical hit such as a ceiling opens the crate; only the server writes
            // the synced flags, and clients pick them up.
            if ((this.onGround() || this.verticalCollision) && !this.level().isClientSide) {
                this.entityData.set(OPEN, true);
                this.entityData.set(LIFT, 0.0F);
                this.setDeltaMovement(Vec3.ZERO);
                this.setNoGravity(true);
            }
        } else {
            this.setDeltaMovement(Vec3.ZERO);
            // Lift grows 0.075 per tick, so reaching 28 takes about 374 ticks; min clamps the last
            // step to exactly MAX_LIFT.
            if (!this.level().isClientSide && this.lift() < MAX_LIFT) {
                this.entityData.set(LIFT, Math.min(MAX_LIFT, this.lift() + 0.075F));
            }
        }
    }

    public boolean isOpen() { return this.entityData.get(OPEN); }
    public float lift() { return this.entityData.get(LIFT); }
    /**
     * Packs the crate in place; LIFT is left as it was, and deployNow resets it.
     */
    public void setPlacedPacked() {
        this.entityData.set(ACTIVE, false);
        this.entityData.set(OPEN, false);
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);
    }
    /**
     * Opens immediately at the current position with lift 0, skipping the fall.
     */
    public void deployNow() {
        this.entityData.set(ACTIVE, true);
        this.entityData.set(OPEN, true);
        this.entityData.set(LIFT, 0.0F);
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Ignoring the off-hand call stops one click from toggling the state twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        if (this.level().isClientSide) return InteractionResult.SUCCESS;
        // Sneaking packs an active crate, and any use redeploys a packed one; a plain use on an
        // active crate changes nothing but still reports success.
        if (player.isShiftKeyDown() && this.entityData.get(ACTIVE)) {
            this.setPlacedPacked();
        } else if (!this.entityData.get(ACTIVE)) {
            this.deployNow();
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // On the client, a hit only counts as handled on a packed crate, matching the server
        // branch below.
        if (this.level().isClientSide) return !this.entityData.get(ACTIVE);
        // Active crates ignore damage; a packed one drops its item 0.2 above its position and is
        // removed.
        if (!this.entityData.get(ACTIVE)) {
            this.spawnAtLocation(new ItemStack(TorchCannon.SURVEY_BALLOON_ITEM.get()), 0.2F);
            this.discard();
            return true;
        }
        return false;
    }

    @Override
    public boolean isPickable() { return true; }
    @Override
    public boolean isPushable() { return false; }

    @Override
    public net.minecraft.world.phys.AABB getBoundingBoxForCulling() {
        // The box is grown 3 in every direction and extended upward by MAX_LIFT + 6 = 34, so the
        // raised part is not culled while the crate is off-screen.
        return this.getBoundingBox().inflate(3.0D).expandTowards(0.0D, MAX_LIFT + 6.0D, 0.0D);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putBoolean("Open", this.isOpen());
        tag.putFloat("Lift", this.lift());
        tag.putBoolean("Active", this.entityData.get(ACTIVE));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.entityData.set(OPEN, tag.getBoolean("Open"));
        this.entityData.set(LIFT, tag.getFloat("Lift"));
        // Saves without "Active" load as active.
        this.entityData.set(ACTIVE, !tag.contains("Active") || tag.getBoolean("Active"));
    }
}
