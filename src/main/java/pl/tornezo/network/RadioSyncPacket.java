/*
 * Carries a radio's full state from server to clients: position, station name, stream URL, volume,
 * range, loop and power flags, activation and redstone emit modes as byte ordinals, the cassette
 * flag and the play start time. from copies these values out of a RadioBlockEntity. encode writes
 * them in a fixed order, and the private buffer constructor reads them back in that same order. On
 * the client, handle queues the packet for TorneZo.clientApplyRadioSync, which decides what to do
 * with it.
 */
package pl.tornezo.network;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import pl.tornezo.ActivationMode;
import pl.tornezo.TorneZo;
import pl.tornezo.RedstoneEmitMode;
import pl.tornezo.block.RadioBlockEntity;

public final class RadioSyncPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RadioSyncPacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(
            "tornezo", "radio_sync"));
    public static final StreamCodec<FriendlyByteBuf, RadioSyncPacket> CODEC = StreamCodec.of(
            (buf, m) -> RadioSyncPacket.encode(m, buf),
            buf -> RadioSyncPacket.decode(buf));
    private final BlockPos pos;
    private final String stationName;
    private final String streamUrl;
    private final float volume;
    private final int range;
    private final boolean looped;
    private final boolean powered;
    /**
     * Modes travel as their enum ordinals cast to byte. Callers of getModeOrdinal and
     * getEmitOrdinal must map them back to ActivationMode and RedstoneEmitMode themselves.
     */
    private final byte modeOrdinal;
    private final byte emitOrdinal;
    private final boolean cassetteInserted;
    private final long playStartMs;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The argument order differs from the wire order. Here mode and emit come last, while on the
     * wire they are written before the cassette flag and the start time.
     */
    public RadioSyncPacket(BlockPos pos, String stationName, String streamUrl, float volume, int range, boolean looped,
            boolean powered, boolean cassetteInserted, long playStartMs, ActivationMode mode, RedstoneEmitMode emit) {
        this.pos = pos;
        this.playStartMs = playStartMs;
        this.stationName = stationName;
        this.streamUrl = streamUrl;
        this.volume = volume;
        this.range = range;
        this.looped = looped;
        this.powered = powered;
        this.cassetteInserted = cassetteInserted;
        this.modeOrdinal = (byte) mode.ordinal();
        this.emitOrdinal = (byte) emit.ordinal();
    }

    /**
     * Takes a snapshot of the block entity's current values. Later changes to the radio do not
     * show up in a packet that has already been built.
     */
    public static RadioSyncPacket from(RadioBlockEntity te) {
        return new RadioSyncPacket(
                te.getBlockPos(),
                te.getStationName(),
                te.getStreamUrl(),
                te.getVolume(),
                te.getRange(),
                te.isLooped(),
                te.isPowered(),
                te.isCassetteInserted(),
                te.getPlayStartMs(),
                te.getMode(),
                te.getRedstoneEmitMode());
    }

    /**
     * Reads the fields in exactly the sequence encode writes them. Reordering either side without
     * the other shifts every later field. Station names are limited to 136 characters and URLs to
     * 2056 when read.
     */
    private RadioSyncPacket(FriendlyByteBuf buf) {
        this.pos = buf.readBlockPos();
        this.stationName = buf.readUtf(136);
        this.streamUrl = buf.readUtf(2056);
        this.volume = buf.readFloat();
        this.range = buf.readVarInt();
        this.looped = buf.readBoolean();
        this.powered = buf.readBoolean();
        this.modeOrdinal = buf.readByte();
        this.emitOrdinal = buf.readByte();
        this.cassetteInserted = buf.readBoolean();
        this.playStartMs = buf.readLong();
    }

    public static void encode(RadioSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeBlockPos(msg.pos);
        buf.writeUtf(msg.stationName);
        buf.writeUtf(msg.streamUrl);
        buf.writeFloat(msg.volume);
        buf.writeVarInt(msg.range);
        buf.writeBoolean(msg.looped);
        buf.writeBoolean(msg.powered);
        buf.writeByte(msg.modeOrdinal);
        buf.writeByte(msg.emitOrdinal);
        buf.writeBoolean(msg.cassetteInserted);
        buf.writeLong(msg.playStartMs);
    }

    public static RadioSyncPacket decode(FriendlyByteBuf buf) {
        return new RadioSyncPacket(buf);
    }

    public BlockPos getPos() {
        return this.pos;
    }

    public String getStationName() {
        return this.stationName;
    }

    public String getStreamUrl() {
        return this.streamUrl;
    }

    public float getVolume() {
        return this.volume;
    }

    public int getRange() {
        return this.range;
    }

    public boolean isLooped() {
        return this.looped;
    }

    public boolean isPowered() {
        return this.powered;
    }

    public byte getModeOrdinal() {
        return this.modeOrdinal;
    }

    public byte getEmitOrdinal() {
        return this.emitOrdinal;
    }

    public long getPlayStartMs() {
        return this.playStartMs;
    }

    public boolean isCassetteInserted() {
        return this.cassetteInserted;
    }

    /**
     * Hands the packet to TorneZo.clientApplyRadioSync. If that hook is null, the sync is
     * dropped.
     */
    public static void handle(RadioSyncPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // The hook is read into a local once, so the null check and the call use the same
            // reference even if the static field changes in between.
            Consumer<RadioSyncPacket> h = TorneZo.clientApplyRadioSync;
            if (h != null) {
                h.accept(msg);
            }
        });
    }
}
