/*
 * Reports to the client whether an audio upload succeeded, with a text key used on failure.
 * RadioAudioUploadStartPacket sends it with false when the server refuses to start an upload. The
 * handler queues a call to the uploadResult callback in RadioClientPayloads on the main thread,
 * passing both fields.
 */
package pl.tornezo.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class RadioAudioUploadResultPacket implements CustomPacketPayload {

    public static final Type<RadioAudioUploadResultPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tornezo", "radio_audio_upload_result"));
    public static final StreamCodec<FriendlyByteBuf, RadioAudioUploadResultPacket> CODEC =
            StreamCodec.of((buf, m) -> encode(m, buf), buf -> decode(buf));

    private final boolean success;
    private final String failKey;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public RadioAudioUploadResultPacket(boolean success, String failKey) {
        this.success = success;
        // A null key is stored as empty, so a success can be sent without a key and encode never
        // writes null.
        this.failKey = failKey == null ? "" : failKey;
    }

    private RadioAudioUploadResultPacket(FriendlyByteBuf buf) {
        this.success = buf.readBoolean();
        // Decoding fails for a key longer than 256 characters.
        this.failKey = buf.readUtf(256);
    }

    public static void encode(RadioAudioUploadResultPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.success);
        buf.writeUtf(msg.failKey);
    }

    public static RadioAudioUploadResultPacket decode(FriendlyByteBuf buf) {
        return new RadioAudioUploadResultPacket(buf);
    }

    public static void handle(RadioAudioUploadResultPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> RadioClientPayloads.uploadResult.accept(msg.success, msg.failKey));
    }
}
