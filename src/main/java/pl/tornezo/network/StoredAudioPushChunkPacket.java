/*
 * Carries one numbered slice of a stored audio file from server to client, keyed by the transfer's
 * token. The server sends these between a start and an end packet, numbering them from 0. Handle
 * passes the token, index and bytes straight to a callback in RadioClientPayloads without queuing
 * onto the main thread.
 */
package pl.tornezo.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class StoredAudioPushChunkPacket implements CustomPacketPayload {

    public static final Type<StoredAudioPushChunkPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tornezo", "stored_audio_push_chunk"));

    public static final StreamCodec<FriendlyByteBuf, StoredAudioPushChunkPacket> CODEC = StreamCodec.of(
            (buf, msg) -> StoredAudioPushChunkPacket.encode(msg, buf),
            StoredAudioPushChunkPacket::decode);

    private final String token;
    private final int index;
    private final byte[] data;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public StoredAudioPushChunkPacket(String token, int index, byte[] data) {
        // A null token or null data becomes an empty value so encode never writes null.
        this.token = token == null ? "" : token;
        this.index = index;
        this.data = data == null ? new byte[0] : data;
    }

    private StoredAudioPushChunkPacket(FriendlyByteBuf buf) {
        this.token = buf.readUtf(2056);
        this.index = buf.readVarInt();
        // The byte array carries its own length prefix, so each chunk's size travels with it.
        this.data = buf.readByteArray();
    }

    public static void encode(StoredAudioPushChunkPacket msg, FriendlyByteBuf buf) {
        buf.writeUtf(msg.token);
        buf.writeVarInt(msg.index);
        buf.writeByteArray(msg.data);
    }

    public static StoredAudioPushChunkPacket decode(FriendlyByteBuf buf) {
        return new StoredAudioPushChunkPacket(buf);
    }

    public static void handle(StoredAudioPushChunkPacket msg, IPayloadContext ctx) {
        RadioClientPayloads.storedAudioPushChunk.accept(msg.token, msg.index, msg.data);
    }
}
