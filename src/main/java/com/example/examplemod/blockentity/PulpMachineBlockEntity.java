/*
 * Turns three items from the paper_pulp_biomass tag and 250 mB of water into one paper mash item,
 * with the work rate set by rotation speed. The items handler uses slots 0-2 for biomass and slot
 * 3 for pulp, next to an 8,000 mB water tank and a progress counter. On the server each tick,
 * processTick advances progress and crafts once it reaches PROCESS_TIME. The bottom face exposes
 * only the pulp slot, and the other faces expose only the input slots. Every change calls
 * setChanged and sendData, and write/read persist all three pieces of state.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.TorchCannon;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

public class PulpMachineBlockEntity extends KineticBlockEntity {
    public static final TagKey<net.minecraft.world.item.Item> PULP_BIOMASS =
            TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("torchcannon", "paper_pulp_biomass"));
    private static final int WATER_PER_PULP = 250;
    private static final int PROCESS_TIME = 100;

    /**
     * The tank's filter accepts only water.
     */
    private final FluidTank water = new FluidTank(8_000, stack -> stack.is(Fluids.WATER)) {
        @Override
        protected void onContentsChanged() {
            setChanged();
            sendData();
        }
    };
    // Slots 0-2 hold biomass input, slot 3 holds the produced pulp.
    private final ItemStackHandler items = new ItemStackHandler(4) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Slot 3 fails this check, so insertItem never fills it. processTick places pulp there
            // with setStackInSlot, which skips this check.
            return slot >= 0 && slot < 3 && stack.is(PULP_BIOMASS);
        }

        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            sendData();
        }
    };

    /**
     * Progress counts up toward PROCESS_TIME. It drops to 0 whenever processing cannot run, so any
     * partial progress is lost.
     */
    private int progress;

    public PulpMachineBlockEntity(BlockPos pos, BlockState state) {
        super(TorchCannon.PULP_MACHINE_BE.get(), pos, state);
    }

    /**
     * Every side gets the same tank, whatever the side.
     */
    public FluidTank fluidHandler(@Nullable Direction side) {
        return water;
    }

    public IItemHandler itemHandler(@Nullable Direction side) {
        // A new wrapper is built on each call. DOWN gets the output view, and every other side,
        // including null, gets the input view.
        return side == Direction.DOWN ? new OutputHandler() : new InputHandler();
    }

    public int fillWaterBucket() {
        FluidStack bucket = new FluidStack(Fluids.WATER, 1000);
        // Filling is all-or-nothing. With 7,500 mB stored, only 500 fits, so the simulated fill
        // returns 500 and the method adds nothing and returns 0.
        if (water.fill(bucket, IFluidHandler.FluidAction.SIMULATE) != 1000) return 0;
        return water.fill(bucket, IFluidHandler.FluidAction.EXECUTE);
    }

    public ItemStack insertBiomass(ItemStack offered) {
        // The offer is copied so the caller's stack is never changed. Items fill slots 0, 1 and 2
        // in order, and whatever does not fit is returned.
        ItemStack remainder = offered.copy();
        for (int slot = 0; slot < 3 && !remainder.isEmpty(); slot++) {
            remainder = items.insertItem(slot, remainder, false);
        }
        return remainder;
    }

    public ItemStack takePulp(int amount) {
        return items.extractItem(3, amount, false);
    }

    public ItemStack getStack(int slot) {
        return items.getStackInSlot(slot);
    }

    public int getWaterAmount() {
        return water.getFluidAmount();
    }

    public int getWaterCapacity() {
        return water.getCapacity();
    }

    // Uses the machine's own rotation, or falls back to a spinning horizontal neighbour (reversed).
    public float getMixerSpeed() {
        float ownSpeed = getSpeed();
        // Any magnitude at or below 0.01 counts as stopped. Without a level, the machine's own
        // speed is returned as is.
        if (Math.abs(ownSpeed) > 0.01f || level == null) return ownSpeed;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            // The first spinning neighbour in horizontal-plane order wins.
            if (level.getBlockEntity(worldPosition.relative(side)) instanceof com.simibubi.create.content.kinetics.base.KineticBlockEntity neighbour
                    && Math.abs(neighbour.getSpeed()) > 0.01f) {
                return -neighbour.getSpeed();
            }
        }
        return 0.0f;
    }

    private Item pulpItem() {
        return TorchCannon.PAPER_MASH.get();
    }

    private boolean canProcess() {
        int biomass = 0;
        for (int slot = 0; slot < 3; slot++) {
            if (items.getStackInSlot(slot).is(PULP_BIOMASS)) {
                biomass += items.getStackInSlot(slot).getCount();
            }
        }
        ItemStack output = items.getStackInSlot(3);
        // The biomass count is summed across all three slots, so 1+1+1 qualifies. The output must
        // be empty or hold fewer pulp items than a full stack.
        return biomass >= 3 && water.getFluidAmount() >= WATER_PER_PULP
                && (output.isEmpty() || output.is(pulpItem()) && output.getCount() < output.getMaxStackSize());
    }

    private void processTick() {
        if (Math.abs(getMixerSpeed()) < 1.0f || !canProcess()) {
            progress = 0;
            return;
        }

        // The gain per tick is the integer speed divided by 16, clamped to the range 1 to 8. At
        // speed 64 that is 4, so crafting takes 25 ticks. At speed 8 the gain is clamped to 1, so
        // it takes 100 ticks. At speed 200 or more the gain is 8, so it takes 13 ticks.
        progress += Math.max(1, Math.min(8, (int) Math.abs(getMixerSpeed()) / 16));
        if (progress < PROCESS_TIME) return;

        // Progress beyond PROCESS_TIME is thrown away rather than carried over.
        progress = 0;
        int needed = 3;
        // Biomass is taken from the lowest slots first. With counts 1 and 5, one item comes from
        // slot 0 and two from slot 1.
        for (int slot = 0; slot < 3 && needed > 0; slot++) {
            ItemStack stack = items.getStackInSlot(slot);
            int used = Math.min(needed, stack.getCount());
            if (used > 0) {
                items.extractItem(slot, used, false);
                needed -= used;
            }
        }
        water.drain(WATER_PER_PULP, IFluidHandler.FluidAction.EXECUTE);
        ItemStack output = items.getStackInSlot(3);
        if (output.isEmpty()) {
            items.setStackInSlot(3, new ItemStack(pulpItem()));
        } else {
            // grow changes the stack in place without calling onContentsChanged, which is why
            // setChanged and sendData are called explicitly below.
            output.grow(1);
        }
        setChanged();
        sendData();
    }

    public static void tick(Level level, BlockPos pos, BlockState state, PulpMachineBlockEntity machine) {
        machine.tick();
        // The kinetic base tick runs on both client and server, but crafting runs only on the
        // server. Clients learn the results through sendData.
        if (!level.isClientSide) machine.processTick();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Client packets carry the same items, water and progress as saves.
        tag.put("Items", items.serializeNBT(registries));
        tag.put("Water", water.writeToNBT(registries, new CompoundTag()));
        tag.putInt("Progress", progress);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // When a key is missing, the current contents stay as they are. Progress falls back to 0
        // through getInt.
        if (tag.contains("Items")) items.deserializeNBT(registries, tag.getCompound("Items"));
        if (tag.contains("Water")) water.readFromNBT(registries, tag.getCompound("Water"));
        progress = tag.getInt("Progress");
    }

    /**
     * Slots 0-2 map straight to the internal slots. Extraction always returns empty, so pipes
     * cannot pull biomass back out.
     */
    private final class InputHandler implements IItemHandler {
        @Override public int getSlots() { return 3; }
        @Override public ItemStack getStackInSlot(int slot) { return items.getStackInSlot(slot); }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return items.insertItem(slot, stack, simulate); }
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) { return ItemStack.EMPTY; }
        @Override public int getSlotLimit(int slot) { return items.getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return items.isItemValid(slot, stack); }
    }

    /**
     * The single slot 0 maps to internal slot 3. Insertion hands the stack back untouched.
     */
    private final class OutputHandler implements IItemHandler {
        @Override public int getSlots() { return 1; }
        @Override public ItemStack getStackInSlot(int slot) { return slot == 0 ? items.getStackInSlot(3) : ItemStack.EMPTY; }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return stack; }
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return slot == 0 ? items.extractItem(3, amount, simulate) : ItemStack.EMPTY;
        }
        /**
         * Reports 64 regardless of the item.
         */
        @Override public int getSlotLimit(int slot) { return 64; }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return false; }
    }
}
