/*
 * Opens a stored audio transfer for one token and tells the client how many bytes will follow in
 * chunk packets before the end packet. Handle forwards the token and size to a callback in
 * RadioClientPayloads without queuing onto the main thread.
 */
package pl.tornezo.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Start buforowania streamu: rozmiar w bajtach (lub -1 jeśli brak pliku / błąd).
 */
public final class StoredAudioPushStartPacket implements CustomPacketPayload {

    public static final Type<StoredAudioPushStartPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tornezo", "stored_audio_push_start"));

    public static final StreamCodec<FriendlyByteBuf, StoredAudioPushStartPacket> CODEC = StreamCodec.of(
            (buf, msg) -> StoredAudioPushStartPacket.encode(msg, buf),
            StoredAudioPushStartPacket::decode);

    private final String token;
    /**
     * Total byte count of the file; with 24 KiB chunks, a size of 50,000 means three chunks
     * follow.
     */
    private final int size;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public StoredAudioPushStartPacket(String token, int size) {
        this.token = token == null ? "" : token;
        this.size = size;
    }

    private StoredAudioPushStartPacket(FriendlyByteBuf buf) {
        this.token = buf.readUtf(2056);
        // Size is a fixed four-byte int rather than a varint, so -1 takes the same space as any
        // size, and both sides must use readInt and writeInt.
        this.size = buf.readInt();
    }

    public static void encode(StoredAudioPushStartPacket msg, FriendlyByteBuf buf) {
        buf.writeUtf(msg.token);
        buf.writeInt(msg.size);
    }

    public static StoredAudioPushStartPacket decode(FriendlyByteBuf buf) {
        return new StoredAudioPushStartPacket(buf);
    }

    public static void handle(StoredAudioPushStartPacket msg, IPayloadContext ctx) {
        RadioClientPayloads.storedAudioPushStart.accept(msg.token, msg.size);
    }
}
