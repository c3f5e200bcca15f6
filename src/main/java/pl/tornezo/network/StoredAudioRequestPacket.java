/*
 * Serves a client's request for a stored audio file identified by a token. On the main thread the
 * server decodes the token, finds the dimension it names and resolves the file path. It then reads
 * the whole file and replies with a start packet giving the size, numbered chunk packets and an
 * end packet. Each failure path (an unparsable token, an unknown level, a missing file, an
 * oversized file or an exception) instead sends a start with -1 followed by an end.
 */
package pl.tornezo.network;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import pl.tornezo.server.audio.ServerLevelLookup;
import pl.tornezo.server.audio.ServerStoredAudioIO;
import pl.tornezo.util.RadioStoredAudioCodec;

/**
 * Klient → serwer: ściągaj bajty pliku streamu.
 */
public final class StoredAudioRequestPacket implements CustomPacketPayload {

    public static final Type<StoredAudioRequestPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tornezo", "stored_audio_request"));

    public static final StreamCodec<FriendlyByteBuf, StoredAudioRequestPacket> CODEC = StreamCodec.of(
            (buf, msg) -> StoredAudioRequestPacket.encode(msg, buf),
            StoredAudioRequestPacket::decode);

    private final String token;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public StoredAudioRequestPacket(String token) {
        this.token = token == null ? "" : token;
    }

    private StoredAudioRequestPacket(FriendlyByteBuf buf) {
        this.token = buf.readUtf(2056);
    }

    public static void encode(StoredAudioRequestPacket msg, FriendlyByteBuf buf) {
        buf.writeUtf(msg.token);
    }

    public static StoredAudioRequestPacket decode(FriendlyByteBuf buf) {
        return new StoredAudioRequestPacket(buf);
    }

    public static void handle(StoredAudioRequestPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The player is read inside the queued task, and a missing player or server ends the
            // request with no reply.
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null || player.getServer() == null) {
                return;
            }
            // A null parse result gets the failure pair of start -1 and end.
            RadioStoredAudioCodec.Parsed p = RadioStoredAudioCodec.decode(msg.token);
            if (p == null) {
                PacketDistributor.sendToPlayer(player, new StoredAudioPushStartPacket(msg.token, -1));
                PacketDistributor.sendToPlayer(player, new StoredAudioPushEndPacket(msg.token));
                return;
            }
            // The dimension comes from the parsed token, so a level the lookup cannot find gets
            // the failure pair.
            ServerLevel world = ServerLevelLookup.find(player.getServer(), p.dimension);
            if (world == null) {
                PacketDistributor.sendToPlayer(player, new StoredAudioPushStartPacket(msg.token, -1));
                PacketDistributor.sendToPlayer(player, new StoredAudioPushEndPacket(msg.token));
                return;
            }
            try {
                Path path = ServerStoredAudioIO.fileForParsed(world, p);
                if (!Files.exists(path)) {
                    PacketDistributor.sendToPlayer(player, new StoredAudioPushStartPacket(msg.token, -1));
                    PacketDistributor.sendToPlayer(player, new StoredAudioPushEndPacket(msg.token));
                    return;
                }
                // The whole file is read into memory before the size check, so the limit bounds
                // what is sent, not what is read.
                byte[] bytes = Files.readAllBytes(path);
                // Limit 50 MiB na jeden plik
                if (bytes.length > RadioStoredAudioCodec.MAX_STORED_AUDIO_BYTES) {
                    PacketDistributor.sendToPlayer(player, new StoredAudioPushStartPacket(msg.token, -1));
                    PacketDistributor.sendToPlayer(player, new StoredAudioPushEndPacket(msg.token));
                    return;
                }
                // Start goes out first, with the exact byte count, before any chunk.
                PacketDistributor.sendToPlayer(player, new StoredAudioPushStartPacket(msg.token, bytes.length));
                int chunk = 24 * 1024;
                int off = 0;
                int idx = 0;
                while (off < bytes.length) {
                    // The last chunk holds the remainder: 50,000 bytes split into 24,576, 24,576
                    // and 848, with indexes 0, 1 and 2.
                    int n = Math.min(chunk, bytes.length - off);
                    // Each packet gets its own copy of its slice.
                    byte[] part = Arrays.copyOfRange(bytes, off, off + n);
                    PacketDistributor.sendToPlayer(player, new StoredAudioPushChunkPacket(msg.token, idx, part));
                    // Advancing by the full chunk size is enough because only the last slice is
                    // shorter and the loop ends after it.
                    off += chunk;
                    idx++;
                }
                PacketDistributor.sendToPlayer(player, new StoredAudioPushEndPacket(msg.token));
            } catch (Exception e) {
                // Any exception while resolving, reading or sending ends the reply with the
                // failure pair.
                PacketDistributor.sendToPlayer(player, new StoredAudioPushStartPacket(msg.token, -1));
                PacketDistributor.sendToPlayer(player, new StoredAudioPushEndPacket(msg.token));
            }
        });
    }
}
