/*
 * Runs a cannon cabinet with eight torch slots and four gunpowder slots, an aim of yaw and pitch,
 * and a powder charge from 1 to 5 that sets muzzle speed. When the server calls
 * fireControlPressed, the cabinet fires a CannonTorchProjectile. Every aim, charge or inventory
 * change marks the entity changed and sends a block update. Because the update tag is the full
 * saved tag, clients receive the items, the aim and the counter values through loadAdditional.
 * getAimDirection turns mount facing, yaw and pitch into a unit vector, which is used for both the
 * projectile velocity and the muzzle particles.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.CannonCabinetBlock;
import com.example.examplemod.entity.CannonTorchProjectile;
import com.example.examplemod.menu.CannonCabinetMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class CannonCabinetBlockEntity extends BlockEntity implements Container, MenuProvider {
    public static final int TORCH_SLOT_COUNT = 8;
    public static final int POWDER_SLOT_COUNT = 4;
    public static final int TOTAL_SLOTS = TORCH_SLOT_COUNT + POWDER_SLOT_COUNT;
    /**
     * 8 * 16 - 4 = 124, which matches seven 16-torch slots plus the last slot capped at 12 by
     * getSlotLimit.
     */
    public static final int MAX_TORCH_AMMO = TORCH_SLOT_COUNT * 16 - 4;

    private final NonNullList<ItemStack> items = NonNullList.withSize(TOTAL_SLOTS, ItemStack.EMPTY);
    private int yaw = 0;
    private int pitch = 0;
    private int powderCharge = 3;
    /**
     * Counter values used for display on the client; the server refreshes them in inventoryChanged
     * and writes them to the tag as CounterAmmo and CounterPowder.
     */
    private int syncedTorchAmmo = 0;
    private int syncedGunpowder = 0;
    /**
     * Long.MIN_VALUE marks "no movement sound played yet", so the first aim change always makes a
     * sound.
     */
    private long lastMovementSoundTick = Long.MIN_VALUE;

    public CannonCabinetBlockEntity(BlockPos pos, BlockState state) { super(TorchCannon.CANNON_CABINET_BE.get(), pos, state); }

    public int getYaw() { return yaw; }
    public int getPitch() { return pitch; }
    public int getPowderCharge() { return powderCharge; }
    public int getTorchAmmoCapacity() { return MAX_TORCH_AMMO; }

    /**
     * Clients read the synced counter and the server counts the slots live; with no level the live
     * count is used.
     */
    public int getDisplayedTorchAmmo() { return level != null && level.isClientSide ? syncedTorchAmmo : getTorchAmmo(); }
    public int getDisplayedGunpowderCount() { return level != null && level.isClientSide ? syncedGunpowder : getGunpowderCount(); }

    public int getTorchAmmo() {
        int total = 0;
        for (int i = 0; i < TORCH_SLOT_COUNT; i++) {
            ItemStack stack = items.get(i);
            if (stack.is(TorchCannon.CANNON_TORCH.get())) total += stack.getCount();
        }
        return total;
    }

    public int getGunpowderCount() {
        int total = 0;
        for (int i = TORCH_SLOT_COUNT; i < TOTAL_SLOTS; i++) {
            ItemStack stack = items.get(i);
            if (stack.is(Items.GUNPOWDER)) total += stack.getCount();
        }
        return total;
    }

    public boolean hasShotSupplies() { return getTorchAmmo() > 0; }

    /**
     * Takes one torch from the lowest-numbered torch slot that has any, and replaces an emptied
     * stack with the shared EMPTY stack.
     */
    private boolean consumeOneTorch() {
        for (int i = 0; i < TORCH_SLOT_COUNT; i++) {
            ItemStack stack = items.get(i);
            if (stack.is(TorchCannon.CANNON_TORCH.get()) && !stack.isEmpty()) {
                stack.shrink(1);
                if (stack.isEmpty()) items.set(i, ItemStack.EMPTY);
                inventoryChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Works all or nothing: the total is checked first, so the slot loop never removes part of the
     * gunpowder and then fails. Gunpowder is taken from the lowest gunpowder slots upward; for
     * example, 5 taken from slots holding 3 and 4 leaves 0 and 2.
     */
    private boolean consumeGunpowder(int amount) {
        if (amount <= 0) return true;
        if (getGunpowderCount() < amount) return false;
        int remaining = amount;
        for (int i = TORCH_SLOT_COUNT; i < TOTAL_SLOTS && remaining > 0; i++) {
            ItemStack stack = items.get(i);
            if (stack.is(Items.GUNPOWDER) && !stack.isEmpty()) {
                int take = Math.min(remaining, stack.getCount());
                stack.shrink(take);
                remaining -= take;
                if (stack.isEmpty()) items.set(i, ItemStack.EMPTY);
            }
        }
        inventoryChanged();
        return remaining == 0;
    }

    /**
     * Refreshes the counters before sending the block update, so the update tag carries current
     * totals to clients.
     */
    private void inventoryChanged() {
        syncedTorchAmmo = getTorchAmmo();
        syncedGunpowder = getGunpowderCount();
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }


    public void setPowderCharge(int value) {
        // Clamps to 1..5; an unchanged value returns early, so clicking past a limit sends no
        // update and plays no sound.
        int next = Math.max(1, Math.min(5, value));
        if (next == powderCharge) return;
        powderCharge = next;
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
            if (!level.isClientSide) {
                // The click pitch rises with the charge, from 0.93 at charge 1 to 1.25 at charge
                // 5.
                level.playSound(null, worldPosition, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.35F, 0.85F + powderCharge * 0.08F);
            }
        }
    }

    public void changePowderCharge(int delta) { setPowderCharge(powderCharge + delta); }
    /**
     * Charge 1 gives 1.15, the default 3 gives 1.65, and 5 gives 2.15 blocks per tick.
     */
    public double getMuzzleSpeed() { return 0.90D + powderCharge * 0.25D; }

    public void setYaw(int value) {
        int next = wrapYaw(value);
        if (next == yaw) return;
        yaw = next;
        aimChanged(true);
    }

    public void setPitch(int value) {
        // Pitch is limited to -45..75 degrees; yaw wraps around instead of being clamped.
        int next = Math.max(-45, Math.min(75, value));
        if (next == pitch) return;
        pitch = next;
        aimChanged(true);
    }

    public void changeYaw(int amount) { setYaw(yaw + amount); }
    public void changePitch(int amount) { setPitch(pitch + amount); }

    /**
     * Sets the fields directly, so a reset sends an update even if the aim is already zero, and it
     * plays no movement sound.
     */
    public void resetAim() {
        yaw = 0;
        pitch = 0;
        aimChanged(false);
    }

    private void aimChanged(boolean movementSound) {
        setChanged();
        if (level == null) return;
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        if (movementSound && !level.isClientSide) {
            long now = level.getGameTime();
            // Throttle the movement sound and alternate its pitch
            if (lastMovementSoundTick == Long.MIN_VALUE || now - lastMovementSoundTick >= 6L) {
                lastMovementSoundTick = now;
                // The pitch depends on which six-tick block the time falls in, for example tick
                // 100 gives 1.35 and tick 106 gives 1.55, so sounds in consecutive blocks
                // alternate.
                float pitchSound = ((now / 6L) & 1L) == 0L ? 1.35F : 1.55F;
                level.playSound(null, worldPosition, SoundEvents.IRON_TRAPDOOR_OPEN, SoundSource.BLOCKS, 0.28F, pitchSound);
            }
        }
    }

    /**
     * Runs only on the server. With no torches it tells the player and plays a fail sound;
     * otherwise it uses one torch and spawns the projectile owned by the player. It then plays the
     * blast sound and sends flash, flame, lava and smoke particles along the aim direction.
     */
    public void fireControlPressed(ServerPlayer player) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (getTorchAmmo() <= 0) {
            player.displayClientMessage(Component.literal("Torch Cannon: no Cannon Torches loaded"), true);
            serverLevel.playSound(null, worldPosition, SoundEvents.DISPENSER_FAIL, SoundSource.BLOCKS, 0.55F, 0.85F);
            return;
        }
        consumeOneTorch();
        Vec3 direction = getAimDirection();
        Direction mount = getMountDirection();
        // The turret sits one block from the cabinet centre along the mount facing, and the muzzle
        // is 1.34 blocks from that point along the aim.
        Vec3 turretCentre = Vec3.atCenterOf(worldPosition).add(mount.getStepX(), mount.getStepY(), mount.getStepZ());
        Vec3 muzzle = turretCentre.add(direction.scale(1.34D));
        CannonTorchProjectile projectile = new CannonTorchProjectile(serverLevel, muzzle.x, muzzle.y, muzzle.z);
        projectile.setOwner(player);
        projectile.setDeltaMovement(direction.scale(getMuzzleSpeed()));
        serverLevel.addFreshEntity(projectile);

        serverLevel.playSound(null, worldPosition, SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.BLOCKS, 1.0F, 0.72F);
        serverLevel.sendParticles(ParticleTypes.FLASH, muzzle.x, muzzle.y, muzzle.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        for (int i = 0; i < 8; i++) {
            // Flames run from 0.08 to 0.885 blocks ahead, and the spread shrinks from 0.055 to
            // about 0.0165; the first three points get five particles and the rest get three.
            double distance = 0.08D + i * 0.115D;
            Vec3 flamePos = muzzle.add(direction.scale(distance));
            double spread = 0.055D * (1.0D - i / 10.0D);
            serverLevel.sendParticles(ParticleTypes.FLAME, flamePos.x, flamePos.y, flamePos.z,
                    i < 3 ? 5 : 3, spread, spread, spread, 0.018D);
        }
        Vec3 sparkPos = muzzle.add(direction.scale(0.62D));
        serverLevel.sendParticles(ParticleTypes.LAVA, sparkPos.x, sparkPos.y, sparkPos.z, 3, 0.05D, 0.05D, 0.05D, 0.015D);
        Vec3 smokePos = muzzle.add(direction.scale(0.38D));
        serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE, smokePos.x, smokePos.y, smokePos.z, 5, 0.08D, 0.08D, 0.08D, 0.03D);
    }

    public Direction getMountDirection() {
        BlockState state = getBlockState();
        // Falls back to UP when the block state has no FACING property.
        if (state.hasProperty(CannonCabinetBlock.FACING)) return state.getValue(CannonCabinetBlock.FACING);
        return Direction.UP;
    }

    public Vec3 getAimDirection() {
        Direction mount = getMountDirection();
        Vec3 up = new Vec3(mount.getStepX(), mount.getStepY(), mount.getStepZ());
        Vec3 forward;
        // Builds a frame from the mount: up is the facing, and forward is north for an up mount,
        // south for a down mount, and world up for a wall mount. right = forward × up; for an UP
        // mount this is (0,0,-1) × (0,1,0) = (1,0,0).
        if (mount.getAxis() == Direction.Axis.Y) {
            forward = mount == Direction.UP ? new Vec3(0.0D, 0.0D, -1.0D) : new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            forward = new Vec3(0.0D, 1.0D, 0.0D);
        }
        Vec3 right = forward.cross(up).normalize();
        double yawRad = Math.toRadians(yaw);
        // Yaw turns forward away from right: on an UP mount, yaw 0 aims at (0,0,-1) and yaw 90
        // aims at (-1,0,0).
        Vec3 horizontal = forward.scale(Math.cos(yawRad)).subtract(right.scale(Math.sin(yawRad))).normalize();
        double pitchRad = Math.toRadians(pitch);
        // Pitch then tilts that heading toward up; pitch 0 keeps it flat and 75 points mostly
        // along the mount facing.
        return horizontal.scale(Math.cos(pitchRad)).add(up.scale(Math.sin(pitchRad))).normalize();
    }

    private static int wrapYaw(int value) {
        // Java % keeps the sign, so the result is brought into -180..180 with -180 excluded: 190
        // becomes -170, -190 becomes 170, and -180 becomes 180.
        int wrapped = value % 360;
        if (wrapped > 180) wrapped -= 360;
        if (wrapped <= -180) wrapped += 360;
        return wrapped;
    }

    @Override public int getContainerSize() { return TOTAL_SLOTS; }
    @Override public boolean isEmpty() { for (ItemStack stack : items) if (!stack.isEmpty()) return false; return true; }
    @Override public ItemStack getItem(int slot) { return items.get(slot); }
    /**
     * Sends an update only when something was actually removed.
     */
    @Override public ItemStack removeItem(int slot, int amount) { ItemStack result = ContainerHelper.removeItem(items, slot, amount); if (!result.isEmpty()) inventoryChanged(); return result; }
    @Override public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(items, slot); }
    /**
     * Out-of-range slots are ignored. The stored stack is clamped in place to the slot limit, so a
     * stack of 16 put in the last torch slot drops to 12.
     */
    @Override public void setItem(int slot, ItemStack stack) { if (slot < 0 || slot >= TOTAL_SLOTS) return; items.set(slot, stack); int max = getSlotLimit(slot); if (stack.getCount() > max) stack.setCount(max); inventoryChanged(); }
    // The last torch slot holds fewer so the torch slots add up to MAX_TORCH_AMMO
    public int getSlotLimit(int slot) { if (slot >= 0 && slot < TORCH_SLOT_COUNT) return slot == TORCH_SLOT_COUNT - 1 ? 12 : 16; return 64; }
    /**
     * Torch slots accept only Cannon Torches and gunpowder slots accept only gunpowder; any other
     * index is refused.
     */
    @Override public boolean canPlaceItem(int slot, ItemStack stack) { if (slot >= 0 && slot < TORCH_SLOT_COUNT) return stack.is(TorchCannon.CANNON_TORCH.get()); if (slot >= TORCH_SLOT_COUNT && slot < TOTAL_SLOTS) return stack.is(Items.GUNPOWDER); return false; }
    /**
     * 64.0 is the squared distance, so the player must be within 8 blocks of the block centre.
     */
    @Override public boolean stillValid(Player player) { return level != null && level.getBlockEntity(worldPosition) == this && player.distanceToSqr(worldPosition.getX() + 0.5D, worldPosition.getY() + 0.5D, worldPosition.getZ() + 0.5D) <= 64.0D; }
    @Override public void clearContent() { for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY); inventoryChanged(); }

    @Override public Component getDisplayName() { return Component.translatable("container.torchcannon.cannon_cabinet"); }
    @Nullable @Override public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) { return new CannonCabinetMenu(containerId, playerInventory, this); }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Yaw", yaw);
        tag.putInt("Pitch", pitch);
        tag.putInt("PowderCharge", powderCharge);
        tag.putInt("CounterAmmo", getTorchAmmo());
        tag.putInt("CounterPowder", getGunpowderCount());
        ContainerHelper.saveAllItems(tag, items, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        yaw = tag.getInt("Yaw");
        pitch = tag.getInt("Pitch");
        // A missing charge defaults to 3 and stored values are clamped to 1..5; yaw and pitch are
        // read as stored.
        powderCharge = tag.contains("PowderCharge") ? Math.max(1, Math.min(5, tag.getInt("PowderCharge"))) : 3;
        // Clearing first makes slots absent from the tag end up empty instead of keeping stacks
        // from before the load.
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, items, registries);
        syncedTorchAmmo = tag.contains("CounterAmmo") ? Math.max(0, Math.min(MAX_TORCH_AMMO, tag.getInt("CounterAmmo"))) : getTorchAmmo();
        // The gunpowder counter is capped at 256, which is four slots of 64.
        syncedGunpowder = tag.contains("CounterPowder") ? Math.max(0, Math.min(256, tag.getInt("CounterPowder"))) : getGunpowderCount();

        // Older saves kept only a torch count; spread it over the torch slots
        if (!tag.contains("Items") && tag.contains("TorchAmmo")) {
            // The count fills torch slots in order up to each slot limit; for example, 40 becomes
            // 16, 16 and 8, and anything above 124 is cut to 124.
            int remaining = Math.max(0, Math.min(MAX_TORCH_AMMO, tag.getInt("TorchAmmo")));
            for (int i = 0; i < TORCH_SLOT_COUNT && remaining > 0; i++) {
                int amount = Math.min(getSlotLimit(i), remaining);
                items.set(i, new ItemStack(TorchCannon.CANNON_TORCH.get(), amount));
                remaining -= amount;
            }
            syncedTorchAmmo = getTorchAmmo();
            syncedGunpowder = getGunpowderCount();
        }
    }

    /**
     * Sends the full saved tag, including items, aim and counters, and onDataPacket loads it back
     * through loadAdditional on the client.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { CompoundTag tag = new CompoundTag(); saveAdditional(tag, registries); return tag; }
    @Nullable @Override public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    @Override public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider registries) { CompoundTag tag = pkt.getTag(); if (tag != null) loadAdditional(tag, registries); }
}
