/*
 * Lets a client ask the server to eject the cassette from a radio at a given block position. The
 * payload carries only that position, written and read as one BlockPos through CODEC. On the
 * server, handle queues its work and then drops the request unless the sender is in a server
 * level, within 8 blocks of the block's center, holding the radio editor in either hand, and the
 * block holds a radio with a cassette inserted. Only then does the radio hand the cassette to the
 * player.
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

import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.core.registry.TorneZoItems;

public final class RadioEjectCassettePacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RadioEjectCassettePacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(
        "tornezo", "radio_eject_cassette"
    ));
    public static final StreamCodec<FriendlyByteBuf, RadioEjectCassettePacket> CODEC = StreamCodec.of(
        (buf, m) -> RadioEjectCassettePacket.encode(m, buf),
        buf -> RadioEjectCassettePacket.decode(buf)
    );
    private final BlockPos radioPos;
    /**
     * Squared limit compared against the squared distance to the block center, so the reach is 8
     * blocks. A player exactly 8 blocks away gives 64, which is not greater, so the request
     * passes.
     */
    private static final double MAX_DIST_SQ = 64.0;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public RadioEjectCassettePacket(BlockPos radioPos) {
        this.radioPos = radioPos;
    }

    private RadioEjectCassettePacket(FriendlyByteBuf buf) {
        this.radioPos = buf.readBlockPos();
    }

    public static void encode(RadioEjectCassettePacket msg, FriendlyByteBuf buf) {
        buf.writeBlockPos(msg.radioPos);
    }

    public static RadioEjectCassettePacket decode(FriendlyByteBuf buf) {
        return new RadioEjectCassettePacket(buf);
    }

    public static void handle(RadioEjectCassettePacket msg, IPayloadContext ctx) {
        // The checks run inside the queued task, so they read world and player state on the game
        // thread rather than on the thread where the packet arrived.
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer)ctx.player();
            if (player == null) {
                return;
            }
            if (!(player.level() instanceof ServerLevel)) {
                return;
            }
            if (player.distanceToSqr(
                msg.radioPos.getX() + 0.5,
                msg.radioPos.getY() + 0.5,
                msg.radioPos.getZ() + 0.5
            ) > MAX_DIST_SQ) {
                return;
            }
            boolean editor = player.getItemInHand(InteractionHand.MAIN_HAND).getItem() == TorneZoItems.RADIO_EDITOR.get()
                || player.getItemInHand(InteractionHand.OFF_HAND).getItem() == TorneZoItems.RADIO_EDITOR.get();
            if (!editor) {
                return;
            }
            BlockEntity te = player.level().getBlockEntity(msg.radioPos);
            if (!(te instanceof RadioBlockEntity radio)) {
                return;
            }
            // An empty radio is skipped here, so ejectCassetteToPlayer is reached only when a
            // cassette is present.
            if (!radio.isCassetteInserted()) {
                return;
            }
            radio.ejectCassetteToPlayer(player);
        });
    }
}
