/*
 * Registers every custom payload of the mod with NeoForge and provides helpers that send radio
 * state and station presets to players. register runs on the mod event bus and binds each
 * payload's type, codec and handler. It splits them into packets that clients send to the server
 * and packets that the server sends to clients. broadcastSync sends a RadioSyncPacket to players
 * near a radio. sendPresetsTo and broadcastPresetsToAll send the stored station presets to one
 * player or to everyone online.
 */
package pl.tornezo.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.server.StationPresetStorage;
import pl.tornezo.station.StationPreset;

@EventBusSubscriber(modid = "tornezo", bus = EventBusSubscriber.Bus.MOD)
public final class TorneZoNetwork {
    private TorneZoNetwork() {}

    /**
     * Version string under which all payloads below are registered. NeoForge compares it between
     * client and server when they connect.
     */
    private static final String PROTOCOL = "2";

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL);
        // Client-to-server payloads. Their handlers run on the server, with the sending player
        // available from the context.
        registrar.playToServer(RadioUpdatePacket.TYPE,                             RadioUpdatePacket.CODEC,                             RadioUpdatePacket::handle);
        registrar.playToServer(RadioAudioUploadStartPacket.TYPE,                   RadioAudioUploadStartPacket.CODEC,                   RadioAudioUploadStartPacket::handle);
        registrar.playToServer(RadioAudioUploadChunkPacket.TYPE,                   RadioAudioUploadChunkPacket.CODEC,                   RadioAudioUploadChunkPacket::handle);
        registrar.playToServer(StoredAudioRequestPacket.TYPE,                      StoredAudioRequestPacket.CODEC,                      StoredAudioRequestPacket::handle);
        registrar.playToServer(CassetteWritePacket.TYPE,                           CassetteWritePacket.CODEC,                           CassetteWritePacket::handle);
        registrar.playToServer(CassetteInsertRadioPacket.TYPE,                     CassetteInsertRadioPacket.CODEC,                     CassetteInsertRadioPacket::handle);
        registrar.playToServer(StageActionPacket.TYPE,                             StageActionPacket.CODEC,                             StageActionPacket::handle);
        registrar.playToServer(ConcertReadyPacket.TYPE,                            ConcertReadyPacket.CODEC,                            ConcertReadyPacket::handle);
        registrar.playToServer(BoomboxUpdatePacket.TYPE,                           BoomboxUpdatePacket.CODEC,                           BoomboxUpdatePacket::handle);
        registrar.playToServer(RadioEjectCassettePacket.TYPE,                      RadioEjectCassettePacket.CODEC,                      RadioEjectCassettePacket::handle);

        // Server-to-client payloads, handled on the client.
        registrar.playToClient(ConcertPreparePacket.TYPE,                          ConcertPreparePacket.CODEC,                          ConcertPreparePacket::handle);
        registrar.playToClient(ServerTimePacket.TYPE,                              ServerTimePacket.CODEC,                              ServerTimePacket::handle);
        registrar.playToClient(RadioSyncPacket.TYPE,                               RadioSyncPacket.CODEC,                               RadioSyncPacket::handle);
        registrar.playToClient(StationPresetsSyncPacket.TYPE,                      StationPresetsSyncPacket.CODEC,                      StationPresetsSyncPacket::handle);
        registrar.playToClient(RadioAudioUploadResultPacket.TYPE,                  RadioAudioUploadResultPacket.CODEC,                  RadioAudioUploadResultPacket::handle);
        registrar.playToClient(StoredAudioPushStartPacket.TYPE,                    StoredAudioPushStartPacket.CODEC,                    StoredAudioPushStartPacket::handle);
        registrar.playToClient(StoredAudioPushChunkPacket.TYPE,                    StoredAudioPushChunkPacket.CODEC,                    StoredAudioPushChunkPacket::handle);
        registrar.playToClient(StoredAudioPushEndPacket.TYPE,                      StoredAudioPushEndPacket.CODEC,                      StoredAudioPushEndPacket::handle);
    }

    /**
     * Builds the packet once and reuses it for every player in range.
     */
    public static void broadcastSync(ServerLevel world, RadioBlockEntity radio) {
        RadioSyncPacket pkt = RadioSyncPacket.from(radio);
        // Sync radius: the radio's range plus a margin, never less than 96 blocks
        double ext = Math.max(96.0, radio.getRange() + 32.0);
        // Compared in squared form against distanceToSqr, so no square root is needed. Example:
        // range 100 gives ext 132 and extSq 17424. Range 40 gives 72, which is raised to 96, so
        // extSq is 9216.
        double extSq = ext * ext;
        BlockPos pos = radio.getBlockPos();
        double cx = pos.getX() + 0.5, cy = pos.getY() + 0.5, cz = pos.getZ() + 0.5;
        // Only players in this level are considered; players in other levels receive nothing.
        for (ServerPlayer p : world.players()) {
            if (p.distanceToSqr(cx, cy, cz) <= extSq) {
                PacketDistributor.sendToPlayer(p, pkt);
            }
        }
    }

    public static void sendPresetsTo(ServerPlayer player) {
        // Copies the stored presets into a new list before building the packet.
        List<StationPreset> list = new ArrayList<>(StationPresetStorage.getPresets());
        PacketDistributor.sendToPlayer(player, new StationPresetsSyncPacket(list));
    }

    public static void broadcastPresetsToAll(MinecraftServer server) {
        // A null server means there is no one to send to, so the method does nothing.
        if (server == null)
            return;
        List<StationPreset> list = new ArrayList<>(StationPresetStorage.getPresets());
        // One packet is built and sent to every player on the server.
        StationPresetsSyncPacket pkt = new StationPresetsSyncPacket(list);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(p, pkt);
        }
    }
}
