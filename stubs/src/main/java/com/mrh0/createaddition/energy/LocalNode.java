// Stand-in for Create Crafts & Additions (a mod not served here): only the members this mod calls.
package com.mrh0.createaddition.energy;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

/** One end of a wire as its block keeps it: this node's index, the other end's index and place, and the wire. */
public class LocalNode {
    private final int index;
    private final int otherIndex;
    private final WireType type;
    private final BlockPos pos;

    public LocalNode(BlockEntity owner, int index, int otherIndex, WireType type, BlockPos pos) {
        this.index = index;
        this.otherIndex = otherIndex;
        this.type = type;
        this.pos = pos.immutable();
    }

    public LocalNode(BlockEntity owner, CompoundTag tag) {
        this(owner, tag.getInt("index"), tag.getInt("other"), WireType.valueOf(tag.getString("type")),
                new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z")));
    }

    public void write(CompoundTag tag) {
        tag.putInt("index", index);
        tag.putInt("other", otherIndex);
        tag.putString("type", type.name());
        tag.putInt("x", pos.getX());
        tag.putInt("y", pos.getY());
        tag.putInt("z", pos.getZ());
    }

    public int getIndex() {
        return index;
    }

    public int getOtherIndex() {
        return otherIndex;
    }

    public WireType getType() {
        return type;
    }

    public BlockPos getPos() {
        return pos;
    }
}
