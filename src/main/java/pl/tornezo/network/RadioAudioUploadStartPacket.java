/*
 * Opens an audio upload from client to server, carrying the target block, the total byte count,
 * the file extension without its dot, a name, and playback settings for radios. The public
 * constructor builds a radio upload, and forStage builds a stage upload. In the handler the stage
 * flag chooses between ServerRadioUploadManager.startStage and start. A false result from either
 * is answered with a failed RadioAudioUploadResultPacket. The two enums travel as single-byte
 * ordinals and are turned back into values with fromOrdinal on the server.
 */
package pl.tornezo.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import pl.tornezo.ActivationMode;
import pl.tornezo.RedstoneEmitMode;
import pl.tornezo.server.audio.ServerRadioUploadManager;

public final class RadioAudioUploadStartPacket implements CustomPacketPayload {

    public static final Type<RadioAudioUploadStartPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tornezo", "radio_audio_upload_start"));
    public static final StreamCodec<FriendlyByteBuf, RadioAudioUploadStartPacket> CODEC =
            StreamCodec.of((buf, m) -> encode(m, buf), buf -> decode(buf));

    private final BlockPos pos;
    private final int totalBytes;
    private final String extNoDot;
    private final String stationName;
    private final float volume;
    private final int range;
    private final boolean looped;
    /**
     * Each ordinal is narrowed to a byte, and decode reads it back with readByte.
     */
    private final byte modeOrdinal;
    private final byte emitOrdinal;
    private final boolean stage;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Stage uploads fix volume 1, range 1, no loop, RIGHT_CLICK and OFF. The handler passes none
     * of these to startStage, only position, size, extension and name.
     */
    public static RadioAudioUploadStartPacket forStage(BlockPos pos, int totalBytes, String extNoDot, String trackName) {
        return new RadioAudioUploadStartPacket(pos, totalBytes, extNoDot, trackName, 1f, 1, false,
                ActivationMode.RIGHT_CLICK, RedstoneEmitMode.OFF, true);
    }

    public RadioAudioUploadStartPacket(BlockPos pos, int totalBytes, String extNoDot, String stationName,
                                       float volume, int range, boolean looped,
                                       ActivationMode mode, RedstoneEmitMode emit) {
        // Packets built through this constructor always have the stage flag false.
        this(pos, totalBytes, extNoDot, stationName, volume, range, looped, mode, emit, false);
    }

    private RadioAudioUploadStartPacket(BlockPos pos, int totalBytes, String extNoDot, String stationName,
                                        float volume, int range, boolean looped,
                                        ActivationMode mode, RedstoneEmitMode emit, boolean stage) {
        this.stage = stage;
        this.pos = pos;
        this.totalBytes = totalBytes;
        this.extNoDot = extNoDot;
        this.stationName = stationName;
        this.volume = volume;
        this.range = range;
        this.looped = looped;
        this.modeOrdinal = (byte) mode.ordinal();
        this.emitOrdinal = (byte) emit.ordinal();
    }

    private RadioAudioUploadStartPacket(FriendlyByteBuf buf) {
        this.pos = buf.readBlockPos();
        this.totalBytes = buf.readVarInt();
        // The extension may be up to 8 characters and the name up to 136 before decoding fails.
        this.extNoDot = buf.readUtf(8);
        this.stationName = buf.readUtf(128 + 8);
        this.volume = buf.readFloat();
        this.range = buf.readVarInt();
        this.looped = buf.readBoolean();
        this.modeOrdinal = buf.readByte();
        this.emitOrdinal = buf.readByte();
        // The stage flag comes last on the wire, matching its position in encode.
        this.stage = buf.readBoolean();
    }

    public static void encode(RadioAudioUploadStartPacket msg, FriendlyByteBuf buf) {
        buf.writeBlockPos(msg.pos);
        buf.writeVarInt(msg.totalBytes);
        buf.writeUtf(msg.extNoDot);
        buf.writeUtf(msg.stationName);
        buf.writeFloat(msg.volume);
        buf.writeVarInt(msg.range);
        buf.writeBoolean(msg.looped);
        buf.writeByte(msg.modeOrdinal);
        buf.writeByte(msg.emitOrdinal);
        buf.writeBoolean(msg.stage);
    }

    public static RadioAudioUploadStartPacket decode(FriendlyByteBuf buf) {
        return new RadioAudioUploadStartPacket(buf);
    }

    public static void handle(RadioAudioUploadStartPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer sp = (ServerPlayer) ctx.player();
            if (sp == null) return;
            boolean ok = msg.stage
                    ? ServerRadioUploadManager.startStage(sp, msg.pos, msg.totalBytes, msg.extNoDot, msg.stationName)
                    : ServerRadioUploadManager.start(sp, msg.pos, msg.totalBytes, msg.extNoDot, msg.stationName,
                    msg.volume, msg.range, msg.looped,
                    ActivationMode.fromOrdinal(msg.modeOrdinal), RedstoneEmitMode.fromOrdinal(msg.emitOrdinal));
            // Only a refusal is answered here, with the fixed key below; nothing is sent from this
            // handler when the start succeeds.
            if (!ok) {
                PacketDistributor.sendToPlayer(sp,
                        new RadioAudioUploadResultPacket(false, "gui.tornezo.chat.upload_rejected"));
            }
        });
    }
}
