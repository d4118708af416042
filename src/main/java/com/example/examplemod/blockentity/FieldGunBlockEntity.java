/*
 * Stores the load of a one-shot gun and fires it when its cord is pulled. Players add a shell
 * (explosive or smoke) and up to three units of propellant. They attach a firing cord that records
 * who may fire. Pulling the cord as that player spawns a shell projectile whose speed depends on
 * the propellant. Firing, unloading and loading all change the saved state, and each change is
 * pushed to clients with a block update.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.FieldGunBlock;
import com.example.examplemod.entity.LargeCannonShellProjectile;
import com.example.examplemod.item.FiringCordItem;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class FieldGunBlockEntity extends BlockEntity {
    /**
     * charge is held in 0..3; cordOwner is the only player whose pull fires the gun.
     */
    private boolean shell; private boolean smokeShell; private int charge; private UUID cordOwner;
    public FieldGunBlockEntity(BlockPos pos, BlockState state) { super(TorchCannon.FIELD_GUN_BE.get(), pos, state); }

    /**
     * Returns true for any shell or propellant item on both sides, so the use counts as handled,
     * while state changes and messages happen only on the server.
     */
    public boolean accept(ItemStack stack, Player player) {
        if (level == null) return false;
        if (stack.is(TorchCannon.LARGE_CANNON_SHELL.get()) || stack.is(TorchCannon.LARGE_CANNON_SMOKE_SHELL.get())) {
            if (!level.isClientSide && !shell) {
                shell = true; smokeShell = stack.is(TorchCannon.LARGE_CANNON_SMOKE_SHELL.get());
                // Creative players keep the item.
                if (!player.getAbilities().instabuild) stack.shrink(1);
                player.displayClientMessage(Component.literal("Field Gun: shell loaded"), true); changed();
            } else if (!level.isClientSide) player.displayClientMessage(Component.literal("Field Gun already has a shell"), true);
            return true;
        }
        int added = propellantValue(stack);
        if (added <= 0) return false;
        // Adding propellant caps at 3, and one item is used even if part of its value is lost. For
        // example, charge 2 plus a value-3 item gives 3.
        if (!level.isClientSide && charge < 3) {
            charge = Math.min(3, charge + added); if (!player.getAbilities().instabuild) stack.shrink(1);
            player.displayClientMessage(Component.literal("Field Gun: propellant " + charge + "/3"), true); changed();
        } else if (!level.isClientSide) player.displayClientMessage(Component.literal("Field Gun propellant is full"), true);
        return true;
    }
    /**
     * Item value in propellant units; the unnumbered propellant item counts as 3, the same as tier
     * 3.
     */
    private static int propellantValue(ItemStack stack) {
        if (stack.is(TorchCannon.LARGE_CANNON_PROPELLANT_1.get())) return 1;
        if (stack.is(TorchCannon.LARGE_CANNON_PROPELLANT_2.get())) return 2;
        if (stack.is(TorchCannon.LARGE_CANNON_PROPELLANT_3.get()) || stack.is(TorchCannon.LARGE_CANNON_PROPELLANT.get())) return 3;
        return 0;
    }
    public void attachCord(Player player, ItemStack cord) {
        if (level == null || level.isClientSide) return;
        cordOwner = player.getUUID(); FiringCordItem.attach(cord, worldPosition); changed();
        player.displayClientMessage(Component.literal("Firing cord attached to Field Gun"), true);
    }
    public boolean pullCord(Player player) {
        // Only the player who attached the cord can fire; other players get false with no message.
        if (!(level instanceof ServerLevel server) || cordOwner == null || !cordOwner.equals(player.getUUID())) return false;
        // An empty gun plays a fail sound and keeps its state, including the cord.
        if (!shell || charge < 1) { player.displayClientMessage(Component.literal("Field Gun needs a shell and propellant"), true); server.playSound(null, worldPosition, SoundEvents.DISPENSER_FAIL, SoundSource.BLOCKS, 0.7F, 0.8F); return false; }
        Vec3 direction = Vec3.atLowerCornerOf(getBlockState().getValue(FieldGunBlock.FACING).getNormal()).normalize();
        // The muzzle sits 0.75 above the block centre and 2.65 blocks along the facing direction.
        Vec3 muzzle = Vec3.atCenterOf(worldPosition).add(0.0, 0.75, 0.0).add(direction.scale(2.65));
        LargeCannonShellProjectile shot = new LargeCannonShellProjectile(server, muzzle.x, muzzle.y, muzzle.z);
        shot.setSmokeMarker(smokeShell); shot.setOwner(player);
        // Velocity is the unit facing vector scaled by the projectile's speed for the current
        // charge.
        shot.setDeltaMovement(direction.scale(LargeCannonShellProjectile.speedForCharge(charge)));
        server.addFreshEntity(shot);
        server.playSound(null, worldPosition, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 2.0F, 0.72F);
        server.sendParticles(ParticleTypes.LARGE_SMOKE, muzzle.x, muzzle.y, muzzle.z, 28, 0.18, 0.18, 0.18, 0.08);
        // Firing clears the cord owner too, so the cord must be reattached before the next shot.
        shell = false; smokeShell = false; charge = 0; cordOwner = null; changed(); return true;
    }
    public void showStatus(Player player) { player.displayClientMessage(Component.literal("Field Gun | Shell: " + (shell ? (smokeShell ? "smoke" : "explosive") : "empty") + " | Propellant: " + charge + "/3 | Cord: " + (cordOwner != null ? "attached" : "not attached")), true); }
    /**
     * Gives back a shell and one propellant item matching the total charge. For example, a 1 and a
     * 2 loaded separately come back as a single tier-3 item.
     */
    public void unload(Player player) {
        if (shell) give(player, new ItemStack(smokeShell ? TorchCannon.LARGE_CANNON_SMOKE_SHELL.get() : TorchCannon.LARGE_CANNON_SHELL.get()));
        if (charge > 0) give(player, new ItemStack(charge == 1 ? TorchCannon.LARGE_CANNON_PROPELLANT_1.get() : charge == 2 ? TorchCannon.LARGE_CANNON_PROPELLANT_2.get() : TorchCannon.LARGE_CANNON_PROPELLANT_3.get()));
        shell = false; smokeShell = false; charge = 0; cordOwner = null; changed();
    }
    /**
     * Items that do not fit in the inventory are dropped at the player.
     */
    private static void give(Player player, ItemStack stack) { if (!player.addItem(stack)) player.drop(stack, false); }
    /**
     * Drops items at the block centre but leaves the fields set; the caller is expected to be
     * removing the block.
     */
    public void dropContents() {
        if (level == null) return;
        if (shell) Containers.dropItemStack(level, worldPosition.getX()+.5, worldPosition.getY()+.5, worldPosition.getZ()+.5, new ItemStack(smokeShell ? TorchCannon.LARGE_CANNON_SMOKE_SHELL.get() : TorchCannon.LARGE_CANNON_SHELL.get()));
        if (charge > 0) Containers.dropItemStack(level, worldPosition.getX()+.5, worldPosition.getY()+.5, worldPosition.getZ()+.5, new ItemStack(charge == 1 ? TorchCannon.LARGE_CANNON_PROPELLANT_1.get() : charge == 2 ? TorchCannon.LARGE_CANNON_PROPELLANT_2.get() : TorchCannon.LARGE_CANNON_PROPELLANT_3.get()));
    }
    /**
     * Marks the data dirty and sends a block update so clients see the new load state.
     */
    private void changed() { setChanged(); if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL); }
    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) { super.saveAdditional(tag, registries); tag.putBoolean("Shell", shell); tag.putBoolean("SmokeShell", smokeShell); tag.putInt("Charge", charge); if (cordOwner != null) tag.putUUID("CordOwner", cordOwner); }
    /**
     * Charge is clamped on load, and a missing cord tag means no cord.
     */
    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) { super.loadAdditional(tag, registries); shell = tag.getBoolean("Shell"); smokeShell = tag.getBoolean("SmokeShell"); charge = Math.max(0, Math.min(3, tag.getInt("Charge"))); cordOwner = tag.hasUUID("CordOwner") ? tag.getUUID("CordOwner") : null; }
    /**
     * The client tag is the full saved state, which the status shown to clients depends on.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Override @Nullable public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
