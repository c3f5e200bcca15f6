/*
 * Marks the end of a stored audio transfer for one token. On success it follows the last chunk; on
 * failure it comes directly after a start packet whose size is -1. Handle forwards the token to a
 * callback in RadioClientPayloads immediately.
 */
package pl.tornezo.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class StoredAudioPushEndPacket implements CustomPacketPayload {

    public static final Type<StoredAudioPushEndPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tornezo", "stored_audio_push_end"));

    public static final StreamCodec<FriendlyByteBuf, StoredAudioPushEndPacket> CODEC = StreamCodec.of(
            (buf, msg) -> StoredAudioPushEndPacket.encode(msg, buf),
            StoredAudioPushEndPacket::decode);

    private final String token;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public StoredAudioPushEndPacket(String token) {
        // A null token becomes empty so encode can always write it.
        this.token = token == null ? "" : token;
    }

    private StoredAudioPushEndPacket(FriendlyByteBuf buf) {
        // Read with the same 2056-character limit as the request token it echoes.
        this.token = buf.readUtf(2056);
    }

    public static void encode(StoredAudioPushEndPacket msg, FriendlyByteBuf buf) {
        buf.writeUtf(msg.token);
    }

    public static StoredAudioPushEndPacket decode(FriendlyByteBuf buf) {
        return new StoredAudioPushEndPacket(buf);
    }

    public static void handle(StoredAudioPushEndPacket msg, IPayloadContext ctx) {
        RadioClientPayloads.storedAudioPushEnd.accept(msg.token);
    }
}
