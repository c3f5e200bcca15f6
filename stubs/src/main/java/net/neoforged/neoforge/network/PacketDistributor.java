// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor.
package net.neoforged.neoforge.network;

import host.Connection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** Sends payloads; safe from any thread. */
public final class PacketDistributor {
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        Connection.send(payload, null);
        for (CustomPacketPayload p : more) Connection.send(p, null);
    }

    /**
     * This stub sends each payload separately, whereas NeoForge bundles several payloads into one
     * packet.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        Connection.send(payload, player);
        for (CustomPacketPayload p : more) Connection.send(p, player);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... more) {
        for (ServerPlayer player : Connection.server.getPlayerList().getPlayers()) sendToPlayer(player, payload, more);
    }
}
