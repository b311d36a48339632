// Stand-in for NeoForge's IPayloadContext (plain host stand-in written from the mod's callers).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    PacketFlow flow();

    Player player();

    /** Runs the task on the receiving side's main thread, at its next tick. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
