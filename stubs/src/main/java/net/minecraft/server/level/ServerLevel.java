// Stand-in for Minecraft 1.21.1 (the host game, not served here): only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The server's world; each block update reaches the client's copy with the block entity's update tag. */
public class ServerLevel extends Level {
    private ClientLevel client;

    public ServerLevel() {
        super(false);
    }

    public void connect(ClientLevel client) {
        this.client = client;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (client == null) return;
        client.setBlock(pos, newState, flags);
        BlockEntity blockEntity = getBlockEntity(pos);
        BlockEntity copy = client.getBlockEntity(pos);
        if (blockEntity != null && copy != null) copy.handleUpdateTag(blockEntity.getUpdateTag(registryAccess()), registryAccess());
    }
}
