/*
 * Carries one slice of a client's audio upload as a byte array plus a last flag; CODEC writes the
 * bytes then the flag, and decode reads them back in that order. handle runs on the server thread
 * and hands each slice, with the sending player, to ServerRadioUploadManager.append, which gathers
 * the slices per player.
 */
package pl.tornezo.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import pl.tornezo.server.audio.ServerRadioUploadManager;

/**
 * One slice of a client upload, sent after RadioAudioUploadStartPacket. The last slice carries
 * {@code last}, which makes the server check the size and store the file.
 */
public final class RadioAudioUploadChunkPacket implements CustomPacketPayload {

    public static final Type<RadioAudioUploadChunkPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tornezo", "radio_audio_upload_chunk"));

    /**
     * Both directions delegate to encode and decode, so their field order must match, or the flag
     * would be read from the wrong bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, RadioAudioUploadChunkPacket> CODEC = StreamCodec.of(
            (buf, msg) -> RadioAudioUploadChunkPacket.encode(msg, buf),
            RadioAudioUploadChunkPacket::decode);

    private final byte[] data;
    private final boolean last;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public RadioAudioUploadChunkPacket(byte[] data, boolean last) {
        // A null array becomes an empty one, so encode never writes null.
        this.data = data == null ? new byte[0] : data;
        this.last = last;
    }

    private RadioAudioUploadChunkPacket(FriendlyByteBuf buf) {
        this.data = buf.readByteArray();
        this.last = buf.readBoolean();
    }

    public static void encode(RadioAudioUploadChunkPacket msg, FriendlyByteBuf buf) {
        buf.writeByteArray(msg.data);
        buf.writeBoolean(msg.last);
    }

    public static RadioAudioUploadChunkPacket decode(FriendlyByteBuf buf) {
        return new RadioAudioUploadChunkPacket(buf);
    }

    public static void handle(RadioAudioUploadChunkPacket msg, IPayloadContext ctx) {
        // Queued on the server thread, in arrival order, like the start packet.
        ctx.enqueueWork(() -> {
            ServerPlayer sp = (ServerPlayer) ctx.player();
            // A slice with no player is dropped before it reaches the upload manager.
            if (sp == null) return;
            ServerRadioUploadManager.append(sp, msg.data, msg.last);
        });
    }
}
