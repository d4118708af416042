// Stand-in for Create Crafts & Additions (a mod not served here): only the members this mod calls.
package com.mrh0.createaddition.item;

import com.mrh0.createaddition.energy.IWireNode;
import com.mrh0.createaddition.energy.WireConnectResult;
import com.mrh0.createaddition.energy.WireType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * A spool of wire. The first use on a wire node remembers that node on the spool; the second lays
 * the wire (of the type {@link WireType#of} gives for the spool) to the node used then.
 */
public class WireSpool extends Item {
    public WireSpool(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (!(level.getBlockEntity(pos) instanceof IWireNode node)) return InteractionResult.PASS;
        if (level.isClientSide) return InteractionResult.SUCCESS;
        ItemStack stack = context.getItemInHand();
        int index = node.getAvailableNode(context.getClickLocation());
        if (index < 0) {
            message(context, "No free wire terminal here");
            return InteractionResult.FAIL;
        }
        CompoundTag held = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!held.contains("WireNode")) {
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
                CompoundTag start = new CompoundTag();
                start.putInt("x", pos.getX());
                start.putInt("y", pos.getY());
                start.putInt("z", pos.getZ());
                start.putInt("node", index);
                tag.put("WireNode", start);
            });
            message(context, "Wire started");
            return InteractionResult.SUCCESS;
        }
        CompoundTag start = held.getCompound("WireNode");
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove("WireNode"));
        WireConnectResult result = IWireNode.connect(level, new BlockPos(start.getInt("x"), start.getInt("y"), start.getInt("z")),
                start.getInt("node"), pos, index, WireType.of(this));
        message(context, result.message());
        if (result == WireConnectResult.LINK && (context.getPlayer() == null || !context.getPlayer().isCreative())) stack.shrink(1);
        return InteractionResult.SUCCESS;
    }

    private static void message(UseOnContext context, String text) {
        if (context.getPlayer() != null) context.getPlayer().displayClientMessage(Component.literal(text), true);
    }
}
