/*
 * Opens and runs the button panel that controls a pump's power, reel direction and fluid mode. The
 * server builds the menu from the live block entity, while the client builds it from the block
 * position, power flag and reel ordinal that open writes into the buffer. Three data slots then
 * push the fluid mode, power and reel mode from server to client, and the client keeps them in
 * fields that the screen reads. previewButton lets the screen change those fields at once, and
 * clickMenuButton applies the click to the pump on the server.
 */
package uk.co.solbelix.fuelpump.menu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import uk.co.solbelix.fuelpump.block.ReelMode;
import uk.co.solbelix.fuelpump.blockentity.FuelPumpBlockEntity;
import uk.co.solbelix.fuelpump.compat.SableSubLevelCompat;
import uk.co.solbelix.fuelpump.registry.ModMenus;

/**
 * Control panel menu for a pump. A button's effect can be previewed on the
 * client; the server applies it and syncs the resulting state back through
 * the data slots.
 */
public class FuelPumpReelMenu extends AbstractContainerMenu {
    // Pump controls
    public static final int PUMP_OFF_BUTTON = 0;
    /**
     * Button ids 0 to 6 are shared by previewButton and clickMenuButton, so a change to one
     * numbering must be made in both.
     */
    public static final int PUMP_ON_BUTTON = 1;
    // Reel controls
    public static final int RETRACT_BUTTON = 2;
    public static final int STOP_BUTTON = 3;
    public static final int PAY_OUT_BUTTON = 4;
    // Fluid mode
    public static final int FILL_BUTTON = 5;
    public static final int EMPTY_BUTTON = 6;

    private final BlockPos pumpPosition;
    private final Inventory playerInventory;
    /**
     * These three fields are the displayed state; on the client the data slots overwrite them, and
     * on the server the block entity remains the value that counts.
     */
    private boolean clientPumpEnabled;
    private ReelMode clientReelMode;
    /** Client-side displayed fluid mode, overwritten by server DataSlot updates. */
    private int clientFluidMode;

    /** Fluid mode currently shown on this menu; not necessarily the block entity's value yet. */
    public int getDisplayedFluidMode() { return clientFluidMode; }

    /**
     * Client constructor: it must read the buffer in the same order open writes it, which is
     * position, then power flag, then reel ordinal as a varint.
     */
    public FuelPumpReelMenu(int id, Inventory playerInventory, RegistryFriendlyByteBuf extra) {
        super(ModMenus.FUEL_PUMP_REEL.get(), id);
        this.playerInventory = playerInventory;
        this.pumpPosition = extra.readBlockPos();
        this.clientPumpEnabled = extra.readBoolean();
        int modeIdx = extra.readVarInt();
        ReelMode[] modes = ReelMode.values();
        // A reel ordinal outside the enum, such as 5 when there are three modes, falls back to
        // STOP instead of throwing.
        this.clientReelMode = (modeIdx >= 0 && modeIdx < modes.length) ? modes[modeIdx] : ReelMode.STOP;
        registerStateSync();
    }

    /**
     * Server constructor: it copies the initial state from the block entity, or uses off and STOP
     * when no pump resolves at the position.
     */
    public FuelPumpReelMenu(int id, Inventory playerInventory, BlockPos pumpPosition) {
        super(ModMenus.FUEL_PUMP_REEL.get(), id);
        this.playerInventory = playerInventory;
        this.pumpPosition = pumpPosition;
        if (FuelPumpBlockEntity.resolve(playerInventory.player.level(), pumpPosition) instanceof FuelPumpBlockEntity pump) {
            this.clientPumpEnabled = pump.isSystemPowered();
            this.clientReelMode = pump.getReelMode();
        } else {
            this.clientPumpEnabled = false;
            this.clientReelMode = ReelMode.STOP;
        }
        registerStateSync();
    }

    /**
     * Registers data slots that sync the pump's fluid mode, power state and
     * reel mode to the client.
     */
    private void registerStateSync() {
        // Slots are indexed in the order they are added: fluid mode first, power second, reel mode
        // third. Reordering them changes which value each client field receives.
        addDataSlot(new net.minecraft.world.inventory.DataSlot() {
            @Override
            public int get() {
                // Evaluated on the server side of the sync; a missing pump reads as fluid mode 0.
                return FuelPumpBlockEntity.resolve(playerInventory.player.level(), pumpPosition) instanceof FuelPumpBlockEntity pump
                        ? pump.getFluidMode() : 0;
            }

            @Override
            public void set(int value) {
                clientFluidMode = value;
            }
        });
        addDataSlot(new net.minecraft.world.inventory.DataSlot() {
            @Override
            public int get() {
                return FuelPumpBlockEntity.resolve(playerInventory.player.level(), pumpPosition) instanceof FuelPumpBlockEntity pump
                        ? (pump.isSystemPowered() ? 1 : 0) : 0;
            }

            @Override
            public void set(int value) {
                clientPumpEnabled = value != 0;
            }
        });
        addDataSlot(new net.minecraft.world.inventory.DataSlot() {
            @Override
            public int get() {
                return FuelPumpBlockEntity.resolve(playerInventory.player.level(), pumpPosition) instanceof FuelPumpBlockEntity pump
                        ? pump.getReelMode().ordinal()
                        : ReelMode.STOP.ordinal();
            }

            @Override
            public void set(int value) {
                // An out-of-range ordinal from the server is ignored, so the last displayed reel
                // mode stays.
                if (value >= 0 && value < ReelMode.values().length) {
                    clientReelMode = ReelMode.values()[value];
                }
            }
        });
    }

    /**
     * Does nothing unless the player is a ServerPlayer, since only the server can open a menu this
     * way.
     */
    public static void open(Player player, FuelPumpBlockEntity pump) {
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (windowId, inventory, inPlayer) -> new FuelPumpReelMenu(windowId, inventory, pump.getBlockPos()),
                    net.minecraft.network.chat.Component.literal("Machine controls")), buffer -> {
                // The buffer written here feeds the client constructor; fields must stay in this
                // order.
                buffer.writeBlockPos(pump.getBlockPos());
                buffer.writeBoolean(pump.isSystemPowered());
                buffer.writeVarInt(pump.getReelMode().ordinal());
            });
        }
    }

    public BlockPos getPumpPosition() { return pumpPosition; }
    public boolean isDisplayedPumpEnabled() { return clientPumpEnabled; }
    public ReelMode getDisplayedReelMode() { return clientReelMode; }

    /**
     * Applies a button's expected effect to the displayed state before the
     * server confirms it through the data slots.
     */
    public void previewButton(int buttonId) {
        // Mirrors what clickMenuButton does on the server for each id; unknown ids change nothing.
        switch (buttonId) {
            case PUMP_OFF_BUTTON -> {
                clientPumpEnabled = false;
                // Turning the pump off also clears the fluid mode.
                clientFluidMode = 0;
            }
            case PUMP_ON_BUTTON -> clientPumpEnabled = true;
            case RETRACT_BUTTON -> clientReelMode = ReelMode.RETRACT;
            case STOP_BUTTON -> clientReelMode = ReelMode.STOP;
            case PAY_OUT_BUTTON -> clientReelMode = ReelMode.PAY_OUT;
            case FILL_BUTTON -> {
                clientFluidMode = 1;
                // Selecting a fluid mode also turns the pump on.
                clientPumpEnabled = true;
            }
            case EMPTY_BUTTON -> {
                clientFluidMode = 2;
                clientPumpEnabled = true;
            }
            default -> { }
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // The pump is resolved again on each click, so a pump that has been broken makes every
        // button return false.
        if (!(FuelPumpBlockEntity.resolve(player.level(), pumpPosition) instanceof FuelPumpBlockEntity pump)) return false;
        // Rejects clicks from a player who is no longer in range of the pump.
        if (!stillValid(player)) return false;
        switch (buttonId) {
            case PUMP_OFF_BUTTON -> { pump.setSystemPower(false); clientPumpEnabled = false; return true; }
            case PUMP_ON_BUTTON -> { pump.setSystemPower(true); clientPumpEnabled = true; return true; }
            case RETRACT_BUTTON -> { pump.setPanelReelMode(ReelMode.RETRACT); clientReelMode = ReelMode.RETRACT; return true; }
            case STOP_BUTTON -> { pump.setPanelReelMode(ReelMode.STOP); clientReelMode = ReelMode.STOP; return true; }
            case PAY_OUT_BUTTON -> { pump.setPanelReelMode(ReelMode.PAY_OUT); clientReelMode = ReelMode.PAY_OUT; return true; }
            // Fill maps to fluid mode 1 and empty to 2, matching previewButton. The displayed
            // fluid mode is left for the first data slot to update.
            case FILL_BUTTON, EMPTY_BUTTON -> { pump.setFluidMode(buttonId == FILL_BUTTON
                    ? 1 : 2); return true; }
            // Unknown ids return false, so nothing is applied.
            default -> { return false; }
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        // The menu has no item slots, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // The pump centre goes through toWorldPosition before measuring, and the squared-distance
        // bound of 64 means strictly under 8 blocks: a player 7 blocks away gives 49 and stays
        // valid, while 8 blocks gives 64 and closes the menu.
        return FuelPumpBlockEntity.resolve(player.level(), pumpPosition) instanceof FuelPumpBlockEntity
                && player.position().distanceToSqr(
                uk.co.solbelix.fuelpump.compat.SableSubLevelCompat.toWorldPosition(
                        player.level(), net.minecraft.world.phys.Vec3.atCenterOf(pumpPosition))) < 64;
    }
}
