/*
 * A harpoon launcher that always aims straight down, refuses rope and powder, and reports only its
 * harpoon count and shaft motion. Each server tick first runs the parent tick. A rising redstone
 * edge on the block or either of the two blocks below then fires a harpoon, or sends rope command
 * 2 if one is already deployed. Finally the winch direction is set to follow the sign of the shaft
 * speed. wasPowered is saved, so a reload under a steady signal does not fire again.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.LandingHarpoonBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Downward-firing harpoon launcher driven by shaft rotation and redstone. */
public class LandingHarpoonBlockEntity extends HarpoonCannonBlockEntity {
    /**
     * The redstone state from the previous tick, used to detect a rising edge.
     */
    private boolean wasPowered;

    public LandingHarpoonBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.LANDING_HARPOON_BE.get(), pos, state);
    }

    @Override
    public Direction getMountDirection() {
        return getBlockState().getValue(LandingHarpoonBlock.FACING);
    }

    @Override
    public Vec3 getAimDirection() {
        // Fixed straight down, independent of the mount facing.
        return new Vec3(0.0, -1.0, 0.0);
    }

    @Override protected double getPoweredRopeLength() { return 250.0; }
    @Override protected double getPoweredLaunchDistance() { return 0.25; }
    @Override protected boolean usesPhysicalFlightRope() { return false; }

    @Override
    public Vec3 getDrumPosition() {
        // The drum sits 2.125 blocks below the block centre.
        return Vec3.atCenterOf(worldPosition).add(0.0, -2.125, 0.0);
    }

    @Override
    public void showStatus(Player player) {
        float speed = shaftSpeed();
        // A dead band of ±0.01 treats tiny speeds as no power.
        String motion = speed > 0.01f ? "reeling in" : speed < -0.01f ? "paying out" : "no shaft power";
        player.displayClientMessage(Component.literal(
                "Landing Harpoon  |  Harpoons " + getHarpoons() + "  |  " + motion), true);
    }

    /**
     * Returning 0 makes every rope and powder load fail; harpoons are the only contents.
     */
    @Override public int loadRope(int amount) { return 0; }
    @Override public int loadPowder(int amount) { return 0; }
    @Override public void dropContents() {
        if (level != null && getHarpoons() > 0) {
            // All held harpoons drop as one roped-harpoon stack at the block centre.
            Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5,
                    new ItemStack(TorchCannon.ROPED_HARPOON.get(), getHarpoons()));
        }
    }

    /** Positive means reeling in. */
    private float shaftSpeed() {
        return getSpeed();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, LandingHarpoonBlockEntity launcher) {
        HarpoonCannonBlockEntity.serverTick(level, pos, state, launcher);
        // The redstone and winch handling below runs only on a server level.
        if (!(level instanceof ServerLevel)) return;
        float speed = launcher.shaftSpeed();
        boolean powered = level.hasNeighborSignal(pos)
                || level.hasNeighborSignal(pos.below())
                || level.hasNeighborSignal(pos.below(2));
        // Acts only on the off-to-on transition, so a held signal does not fire repeatedly.
        if (powered && !launcher.wasPowered) {
            if (launcher.hasDeployedHarpoon()) launcher.controlRope(2);
            else launcher.firePowered();
        }
        launcher.wasPowered = powered;
        // Positive speed (reeling in) maps to -1 and negative speed to 1; for example, a speed of
        // 16 gives -1 and -16 gives 1.
        int direction = speed > 0.01f ? -1 : speed < -0.01f ? 1 : 0;
        // A command is sent only when the desired direction differs from the current winch
        // direction, rather than on every tick.
        if (launcher.getWinchDirection() != direction) launcher.controlRope(direction);
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, LandingHarpoonBlockEntity launcher) {
        HarpoonCannonBlockEntity.clientTick(level, pos, state, launcher);
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putBoolean("WasPowered", wasPowered);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // A missing key reads as false, so older saves start unpowered.
        wasPowered = tag.getBoolean("WasPowered");
    }
}
