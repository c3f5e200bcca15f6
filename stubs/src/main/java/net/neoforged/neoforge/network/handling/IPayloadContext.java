// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadContext.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** Where a payload arrived: the sending player (server side) or the client's player. */
public interface IPayloadContext {
    Player player();

    /** Runs the work on the receiving side's game thread. */
    CompletableFuture<Void> enqueueWork(Runnable work);
}
