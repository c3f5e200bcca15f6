/*
 * Sends edited radio settings from a client to the server. The payload holds the position, station
 * name, stream URL, volume, range, loop flag, and the activation and redstone emit modes as byte
 * ordinals. encode writes these and the buffer constructor reads them back in the same order.
 * handle runs on the game thread and drops the request unless the sender is within 8 blocks of the
 * block center, holds the radio editor and targets a RadioBlockEntity. It then turns the ordinals
 * back into enums, clamps volume and range, applies the settings and has the radio sync and
 * notify.
 */
package pl.tornezo.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import pl.tornezo.ActivationMode;
import pl.tornezo.RedstoneEmitMode;
import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.core.registry.TorneZoItems;

public final class RadioUpdatePacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RadioUpdatePacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation
            .fromNamespaceAndPath("tornezo", "radio_update"));
    public static final StreamCodec<FriendlyByteBuf, RadioUpdatePacket> CODEC = StreamCodec.of(
            (buf, m) -> RadioUpdatePacket.encode(m, buf),
            buf -> RadioUpdatePacket.decode(buf));
    private final BlockPos pos;
    private final String stationName;
    private final String streamUrl;
    private final float volume;
    private final int range;
    private final boolean looped;
    private final byte modeOrdinal;
    private final byte emitOrdinal;
    /**
     * Squared distance, so edits reach 8 blocks from the block center. 64 itself is allowed,
     * because the check rejects only values greater than it.
     */
    private static final double MAX_EDIT_DISTANCE_SQ = 64.0;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public RadioUpdatePacket(BlockPos pos, String stationName, String streamUrl, float volume, int range,
            boolean looped, ActivationMode mode, RedstoneEmitMode emit) {
        this.pos = pos;
        this.stationName = stationName;
        this.streamUrl = streamUrl;
        this.volume = volume;
        this.range = range;
        this.looped = looped;
        this.modeOrdinal = (byte) mode.ordinal();
        this.emitOrdinal = (byte) emit.ordinal();
    }

    private RadioUpdatePacket(FriendlyByteBuf buf) {
        this.pos = buf.readBlockPos();
        this.stationName = buf.readUtf(136);
        this.streamUrl = buf.readUtf(2056);
        this.volume = buf.readFloat();
        this.range = buf.readVarInt();
        this.looped = buf.readBoolean();
        this.modeOrdinal = buf.readByte();
        this.emitOrdinal = buf.readByte();
    }

    public static void encode(RadioUpdatePacket msg, FriendlyByteBuf buf) {
        buf.writeBlockPos(msg.pos);
        buf.writeUtf(msg.stationName);
        buf.writeUtf(msg.streamUrl);
        buf.writeFloat(msg.volume);
        buf.writeVarInt(msg.range);
        buf.writeBoolean(msg.looped);
        buf.writeByte(msg.modeOrdinal);
        buf.writeByte(msg.emitOrdinal);
    }

    public static RadioUpdatePacket decode(FriendlyByteBuf buf) {
        return new RadioUpdatePacket(buf);
    }

    public static void handle(RadioUpdatePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null) {
                return;
            }
            // The pattern also binds the level as world, which the block entity lookup below uses.
            if (!(player.level() instanceof ServerLevel world)) {
                return;
            }
            if (player.distanceToSqr(msg.pos.getX() + 0.5, msg.pos.getY() + 0.5, msg.pos.getZ() + 0.5) > MAX_EDIT_DISTANCE_SQ) {
                return;
            }
            boolean holdingEditor = player.getItemInHand(InteractionHand.MAIN_HAND)
                    .getItem() == TorneZoItems.RADIO_EDITOR.get()
                    || player.getItemInHand(InteractionHand.OFF_HAND).getItem() == TorneZoItems.RADIO_EDITOR.get();
            if (!holdingEditor) {
                return;
            }
            BlockEntity te = world.getBlockEntity(msg.pos);
            if (!(te instanceof RadioBlockEntity radio)) {
                return;
            }
            // Ordinals are turned back into enums through each enum's own fromOrdinal.
            ActivationMode mode = ActivationMode.fromOrdinal(msg.modeOrdinal);
            RedstoneEmitMode emit = RedstoneEmitMode.fromOrdinal(msg.emitOrdinal);
            // Volume is clamped to 0..1, so 1.5 becomes 1.0 and -0.2 (or not-a-number) becomes 0.0.
            float vol = msg.volume >= 0.0F ? Math.min(1.0F, msg.volume) : 0.0F;
            // Range is held between RadioBlockEntity.MIN_RANGE and MAX_RANGE. A value above
            // MAX_RANGE becomes MAX_RANGE, and one below MIN_RANGE becomes MIN_RANGE.
            int rng = Math.max(RadioBlockEntity.MIN_RANGE, Math.min(RadioBlockEntity.MAX_RANGE, msg.range));
            radio.applySettings(msg.stationName, msg.streamUrl, vol, rng, msg.looped, mode, emit);
            // Runs only after applySettings has received the clamped values.
            radio.syncAndNotify();
        });
    }
}
