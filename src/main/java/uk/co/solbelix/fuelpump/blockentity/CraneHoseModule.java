package uk.co.solbelix.fuelpump.blockentity;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.SignalFlareCannonBaseBlock;
import com.example.examplemod.blockentity.SignalFlareCannonBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;

import uk.co.solbelix.fuelpump.block.FuelPumpBlock;
import uk.co.solbelix.fuelpump.block.ReelMode;
import uk.co.solbelix.fuelpump.compat.SableSubLevelCompat;
import uk.co.solbelix.fuelpump.entity.FuelNozzleEntity;
import uk.co.solbelix.fuelpump.registry.ModBlocks;

/** Hose reel module mounted on a signal flare cannon. It uses the standard nozzle entity and fluid logic and
    exchanges fluid with handlers next to the cannon's base blocks. */
public class CraneHoseModule extends FuelPumpBlockEntity {
    private final SignalFlareCannonBlockEntity owner;
    private boolean panelControl;
    /**
     * Starting at -100 keeps the first tick from treating an old control input as current.
     */
    private long lastControlTick = -100L;
    /**
     * Long.MIN_VALUE never equals a game time, so the first call always advances the angle.
     */
    private long lastVisualTick = Long.MIN_VALUE;
    private float visualAngle, previousVisualAngle;

    /** A mode set from the panel is kept until the next control input instead of timing out. */
    @Override public void setPanelReelMode(ReelMode mode) {
        control(mode == ReelMode.RETRACT ? -1 : mode == ReelMode.PAY_OUT ? 1 : 0);
        panelControl = true;
    }

    /** Advances the reel angle once per game tick and returns the interpolated angle. */
    public float visualAngle(float partialTick) {
        if (level != null && lastVisualTick != level.getGameTime()) {
            lastVisualTick = level.getGameTime();
            previousVisualAngle = visualAngle;
            // The reel turns 8 degrees per tick, negative while retracting.
            visualAngle += getReelMode() == ReelMode.STOP ? 0 : getReelMode() == ReelMode.RETRACT ? -8f : 8f;
        }
        return previousVisualAngle + (visualAngle - previousVisualAngle) * partialTick;
    }

    public CraneHoseModule(SignalFlareCannonBlockEntity owner, boolean suction) {
        super(owner.getBlockPos(),
                (suction ? ModBlocks.SUCTION_REEL : ModBlocks.DELIVERY_REEL).get().defaultBlockState());
        this.owner = owner;
        // A module created before the cannon has a level stays uninitialised.
        if (owner.getLevel() != null) { setLevel(owner.getLevel()); initialize(); }
    }

    @Override public boolean isMounted() { return true; }
    @Override protected float operatingSpeed() { return 64.0F; }

    /** The hose leaves from the cannon outlet, offset from the attachment point away from the mount face. */
    @Override public Vec3 getHoseAnchor() {
        Direction mount = owner.getBlockState().getValue(SignalFlareCannonBaseBlock.MOUNT_FACE);
        Vec3 localTip = owner.getAttachmentPoint(owner.getBlockPos(), owner.getBlockState());
        // The outlet is 0.57 blocks from the attachment tip, pointing away from the mount face.
        Vec3 outlet = localTip.add(Vec3.atLowerCornerOf(mount.getOpposite().getNormal()).scale(.57D));
        return SableSubLevelCompat.toWorldPosition(level, outlet);
    }

    /** Marks and syncs the owning cannon instead of this module. */
    @Override public void setChanged() { if (owner != null) owner.setChanged(); }
    @Override public void sendData() { if (owner != null && owner.getLevel() != null && !owner.getLevel().isClientSide) owner.sendData(); }

    /** Saves the module data together with the reel mode. */
    public CompoundTag saveModule(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        write(tag, registries, false);
        tag.putString("Mode", getReelMode().name());
        return tag;
    }

    /** Restores the block state flags and module data from a saved tag. */
    public void loadModule(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // A missing or unknown mode name falls back to STOP.
        ReelMode mode; try { mode = ReelMode.valueOf(tag.getString("Mode")); } catch (IllegalArgumentException exception) { mode = ReelMode.STOP; }
        setBlockState(getBlockState().setValue(FuelPumpBlock.PUMP_ENABLED, tag.getBoolean("PumpEnabled"))
                .setValue(FuelPumpBlock.STORED_NOZZLE, !tag.getBoolean("HoseDeployed"))
                .setValue(FuelPumpBlock.REEL_MODE, mode));
        // Block state flags are set before reading so the data read sees the restored mode and
        // power.
        read(tag, registries, clientPacket);
    }

    /** Advances reel/fluid logic and stops the reel when control input lapses for more than 5 ticks. */
    public void moduleTick() {
        if (level != null) {
            // Control input must keep arriving: more than 5 ticks without it stops the reel,
            // unless the mode came from the panel.
            if (!level.isClientSide && !panelControl && level.getGameTime() - lastControlTick > 5L
                    && getReelMode() != ReelMode.STOP) setReelMode(ReelMode.STOP);
            tick();
            if (!level.isClientSide && isPumpEnabled()) bridgeMountedFluidNetwork();
        }
    }

    /** Moves fluid one way between the module tank and the first fluid handler found next to a cannon base block. */
    private void bridgeMountedFluidNetwork() {
        net.neoforged.neoforge.fluids.capability.IFluidHandler moduleTank = getFluidHandler();
        // Cannon base blocks may sit up to two blocks away from the owner.
        BlockPos root = owner.getBlockPos();
        // Scans a 5 by 5 by 5 cube around the cannon; order follows the iterator, so with several
        // handlers the first found wins.
        for (BlockPos base : BlockPos.betweenClosed(root.offset(-2, -2, -2), root.offset(2, 2, 2))) {
            if (!level.getBlockState(base).is(TorchCannon.SIGNAL_FLARE_CANNON.get()) && !level.getBlockState(base).is(TorchCannon.MEDIUM_CANNON_CONTROL_BASE.get())
                    && !level.getBlockState(base).is(TorchCannon.LARGE_CANNON_CONTROL_BASE.get())
                    && !level.getBlockState(base).is(TorchCannon.MEDIUM_CANNON_CONTROL_BASE_PART.get())
                    && !level.getBlockState(base).is(TorchCannon.LARGE_CANNON_CONTROL_BASE_PART.get())) continue;
            for (Direction direction : Direction.values()) {
                BlockPos neighbour = base.relative(direction);
                net.neoforged.neoforge.fluids.capability.IFluidHandler external = findFluidHandler(neighbour, direction.getOpposite());
                // Skips the module's own tank so fluid is not moved into itself.
                if (external == null || external == moduleTank) continue;
                if (isFilling()) transfer(moduleTank, external, 250); else transfer(external, moduleTank, 250);
                // At most one transfer of 250 per tick, toward the external handler when filling
                // and away from it otherwise.
                return;
            }
        }
    }
    private static void transfer(net.neoforged.neoforge.fluids.capability.IFluidHandler source,
                                 net.neoforged.neoforge.fluids.capability.IFluidHandler target, int limit) {
        FluidStack preview = source.drain(limit, net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.SIMULATE);
        if (preview.isEmpty()) return;
        int accepted = target.fill(preview, net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.SIMULATE);
        // Both sides are simulated first so nothing is drained unless the target accepts some of
        // it.
        if (accepted <= 0) return;
        FluidStack moving = source.drain(accepted, net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE);
        int filled = target.fill(moving, net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE);
        // Any amount the target refuses on execution is put back into the source.
        if (filled < moving.getAmount()) { moving.shrink(filled); source.fill(moving, net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE); }
    }

    /** Converts a control input into Pay Out/Retract/Stop, deploying the hose first when paying out. */
    public void control(int amount) {
        if (level == null || level.isClientSide) return;
        // Positive input on a delivery module deploys a hanging nozzle before paying out.
        if (!isSuction() && !isHoseDeployed() && amount > 0) deploy(null);
        // Direct control clears panel mode so the 5-tick timeout applies again.
        panelControl = false;
        lastControlTick = level.getGameTime();
        setReelMode(amount > 0 ? ReelMode.PAY_OUT : amount < 0 ? ReelMode.RETRACT : ReelMode.STOP);
    }

    /** Returns a held nozzle, hands out a new one, or toggles power when the nozzle is elsewhere. */
    public void interact(Player player) {
        if (level == null || level.isClientSide) return;
        FuelNozzleEntity docked = findNozzle();
        if (docked != null && docked.getHolder() == player) returnNozzle(docked);
        else if (docked == null) deploy(player);
        else toggleSystemPower();
    }

    /** Spawns the nozzle entity, either held by the player or hanging below the outlet. */
    private void deploy(Player player) {
        FuelNozzleEntity nozzle = new FuelNozzleEntity(level, worldPosition);
        Vec3 position = player == null ? getHoseAnchor().add(0, -1.1, 0)
                : player.position().add(0, 0.7, 0);
        nozzle.setPos(position.x, position.y, position.z);
        if (player != null) {
            // Out of hose reach the nozzle is not handed out at all.
            if (getHoseAnchor().distanceTo(player.position()) > getMaxHoseLength()) return;
            // A full inventory cancels the handout.
            if (player.getInventory().add(new ItemStack(nozzle.getPickupItem()))) {
                nozzle.setHolder(player); nozzle.setInvisible(true); nozzle.setNoGravity(true);
            } else return;
        }
        if (level.addFreshEntity(nozzle)) setHoseDeployed(true);
        else if (player != null) for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack held = player.getInventory().getItem(slot);
            if (held.is(nozzle.getPickupItem())) { held.shrink(1); break; }
        }
    }

    /** The module can only be removed with the hose stowed and the tank empty. */
    public boolean canRemove() { return !isHoseDeployed() && getFuelTank().isEmpty(); }
}
