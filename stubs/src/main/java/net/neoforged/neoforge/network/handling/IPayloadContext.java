// Stand-in for NeoForge 21.1 (the mod loader, not served here): only the members this mod calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/** Where a payload arrived: the player it came from (on the server) or the client's player. */
public interface IPayloadContext {
    Player player();

    /**
     * Runs the work on the receiving side's main thread: on the server at once (the stand-in host
     * has one thread), on the client at the start of its next tick, as the client's thread takes
     * what its connection received.
     */
    default CompletableFuture<Void> enqueueWork(Runnable work) {
        if (!player().level().isClientSide) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }
        CompletableFuture<Void> done = new CompletableFuture<>();
        Minecraft.getInstance().execute(() -> {
            work.run();
            done.complete(null);
        });
        return done;
    }
}
