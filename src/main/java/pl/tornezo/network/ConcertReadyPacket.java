/*
 * Tells the server that the sending player is ready for the concert run by a stage controller at a
 * given position. The codec writes and reads only that position. The handler runs on the main
 * thread and passes the player to the controller's onPlayerReady when the position is loaded and
 * holds a stage controller.
 */
package pl.tornezo.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import pl.tornezo.block.StageControllerBlockEntity;

public final class ConcertReadyPacket implements CustomPacketPayload {

    public static final Type<ConcertReadyPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tornezo", "concert_ready"));
    public static final StreamCodec<FriendlyByteBuf, ConcertReadyPacket> CODEC =
            StreamCodec.of((buf, m) -> buf.writeBlockPos(m.stage), buf -> new ConcertReadyPacket(buf.readBlockPos()));

    private final BlockPos stage;

    public ConcertReadyPacket(BlockPos stage) {
        this.stage = stage;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ConcertReadyPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Nothing happens when the sender is absent or is not a server player.
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            // A stage in an unloaded area is not loaded for a ready message.
            if (!player.level().isLoaded(msg.stage)) return;
            // The isLoaded check above means getBlockEntity is only asked about loaded positions.
            BlockEntity be = player.level().getBlockEntity(msg.stage);
            // Any other block entity at the position, or none, makes the packet do nothing.
            if (be instanceof StageControllerBlockEntity stage) {
                stage.onPlayerReady(player);
            }
        });
    }
}
