/*
 * Links fire-control devices in two clicks with a tool that remembers the first pick in its own
 * custom data. On the server, each click is resolved to a device position and a label: plotting
 * table, lectern controller, spotting scope or cannon. The first click is stored as a packed
 * position, and clicking the same device again cancels it. A different second device records the
 * pair in level saved data and then wires up whichever block entities that pair can connect. The
 * pending selection is cleared after a cancel or a completed link.
 */
package com.example.examplemod.item;

import com.example.examplemod.TorchCannon;
import com.example.examplemod.block.PlottingTableBlock;
import com.example.examplemod.block.PlottingTablePartBlock;
import com.example.examplemod.blockentity.LecternControlPanelBlockEntity;
import com.example.examplemod.blockentity.TripodScopeBlockEntity;
import com.example.examplemod.map.ExploredChunksData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class WeaponLinkingToolItem extends Item {
    /**
     * These are the custom-data keys for the first device: its position packed with
     * BlockPos.asLong, and its label for the final message.
     */
    private static final String PENDING = "WeaponLinkPending";
    private static final String PENDING_TYPE = "WeaponLinkPendingType";

    public WeaponLinkingToolItem(Properties p) {
        super(p);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        ItemStack stack = ctx.getItemInHand();
        // All selection state lives on the server; the client only reports success.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        CompoundTag nbt = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        BlockPos clicked = ctx.getClickedPos();
        BlockPos deviceTarget;
        String type;

        BlockState clickedState = level.getBlockState(clicked);
        if (clickedState.getBlock() instanceof PlottingTableBlock table) {
            // Both table block types resolve to the table's root position. Clicking any part of a
            // table therefore selects the same device, and a second click on another part of it
            // counts as the same device.
            deviceTarget = table.tableRoot(level, clicked);
            type = "plotting table";
        } else if (clickedState.getBlock() instanceof PlottingTablePartBlock table) {
            deviceTarget = table.tableRoot(clicked, clickedState);
            type = "plotting table";
        } else if (level.getBlockEntity(clicked) instanceof LecternControlPanelBlockEntity) {
            deviceTarget = clicked;
            type = "lectern controller";
        } else {
            // A click on the upper half of a scope is redirected to the block below, where the
            // scope block entity is looked up.
            BlockPos scopeCandidate = clickedState.is(TorchCannon.TRIPOD_SPOTTING_SCOPE_UPPER.get()) ? clicked.below() : clicked;
            if (level.getBlockEntity(scopeCandidate) instanceof TripodScopeBlockEntity) {
                deviceTarget = scopeCandidate;
                type = "spotting scope";
            } else {
                // Anything else is searched for a cannon base starting from the clicked block.
                // Finding none returns before the custom data changes, so any pending selection is
                // left intact.
                BlockPos cannon = ControllerLinking.findCannonBase(level, clicked);
                if (cannon == null) {
                    ctx.getPlayer().displayClientMessage(Component.literal("That is not a cannon, plotting table, lectern controller or spotting scope."), true);
                    return InteractionResult.CONSUME;
                }
                deviceTarget = cannon;
                type = "cannon";
            }
        }

        // With nothing pending, this click becomes the first device whatever its type; which pairs
        // actually connect is settled only in applyPair.
        if (!nbt.contains(PENDING)) {
            nbt.putLong(PENDING, deviceTarget.asLong());
            nbt.putString(PENDING_TYPE, type);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(nbt));
            ctx.getPlayer().displayClientMessage(Component.literal(cap(type) + " selected. Click the second device."), true);
            return InteractionResult.CONSUME;
        }

        BlockPos first = BlockPos.of(nbt.getLong(PENDING));
        String firstType = nbt.getString(PENDING_TYPE);
        // Devices are compared by resolved root position, so re-clicking the first device in any
        // of its blocks cancels the selection.
        if (first.equals(deviceTarget)) {
            nbt.remove(PENDING);
            nbt.remove(PENDING_TYPE);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(nbt));
            ctx.getPlayer().displayClientMessage(Component.literal("Selection cancelled."), true);
            return InteractionResult.CONSUME;
        }

        // The link is added to the level's saved data, which is created under this name on first
        // use. This happens before any block entity is touched, so the link is recorded even when
        // applyPair finds nothing to wire.
        ExploredChunksData data = ((ServerLevel) level).getDataStorage().computeIfAbsent(ExploredChunksData.FACTORY, "torchcannon_explored_chunks");
        data.addFireControlLink(new ExploredChunksData.BlockPosPair(first.asLong(), deviceTarget.asLong()));
        applyPair(level, first, deviceTarget);
        nbt.remove(PENDING);
        nbt.remove(PENDING_TYPE);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(nbt));
        ctx.getPlayer().displayClientMessage(Component.literal(cap(firstType) + " linked to " + type + "."), true);
        return InteractionResult.CONSUME;
    }

    /**
     * Works out each role by probing both positions, a before b. A cannon is found with
     * ControllerLinking.isValidCannon, a table only where the position holds the main
     * PlottingTableBlock, and the controller and scope by their block entities. Only a controller
     * paired with a cannon or a table, or a scope paired with a table, changes block entities. A
     * cannon paired with a table or a scope is kept only in the saved link.
     */
    private static void applyPair(Level level, BlockPos a, BlockPos b) {
        BlockPos cannon = ControllerLinking.isValidCannon(level, a) ? a : ControllerLinking.isValidCannon(level, b) ? b : null;
        BlockPos table = level.getBlockState(a).getBlock() instanceof PlottingTableBlock ? a : level.getBlockState(b).getBlock() instanceof PlottingTableBlock ? b : null;
        LecternControlPanelBlockEntity controller = null;
        if (level.getBlockEntity(a) instanceof LecternControlPanelBlockEntity c) controller = c;
        else if (level.getBlockEntity(b) instanceof LecternControlPanelBlockEntity c) controller = c;
        TripodScopeBlockEntity scope = null;
        if (level.getBlockEntity(a) instanceof TripodScopeBlockEntity s) scope = s;
        else if (level.getBlockEntity(b) instanceof TripodScopeBlockEntity s) scope = s;
        if (controller != null) {
            if (cannon != null) controller.setLinkedCannon(cannon);
            // Replaces the table link while passing back the controller's current cannon and
            // scope, so those links survive.
            if (table != null) controller.setFireControlLinks(controller.getLinkedCannon(), table, controller.getLinkedSpottingScope());
        }
        if (scope != null && table != null) scope.setLinkedPlottingTable(table);
    }

    /**
     * Upper-cases only the first character, so "spotting scope" becomes "Spotting scope".
     */
    private static String cap(String value) {
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }
}
