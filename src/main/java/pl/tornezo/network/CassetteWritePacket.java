/*
 * Writes a name and URL onto the radio cassette in slot 0 of a cassette maker block, at the
 * client's request. The handler runs on the main thread and checks for a server player, a
 * non-blank URL, reach, and a cassette maker at the position. It then stores the trimmed text on
 * the slot's stack and sets that stack back into slot 0.
 */
package pl.tornezo.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import pl.tornezo.block.CassetteMakerBlockEntity;
import pl.tornezo.core.registry.TorneZoItems;
import pl.tornezo.item.RadioCassetteItem;

public final class CassetteWritePacket implements CustomPacketPayload {

    public static final Type<CassetteWritePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tornezo", "cassette_write"));
    public static final StreamCodec<FriendlyByteBuf, CassetteWritePacket> CODEC =
            StreamCodec.of((buf, m) -> encode(m, buf), buf -> decode(buf));

    /**
     * This is a squared reach of 8 blocks, measured to the block's centre in the handler.
     */
    private static final double MAX_DIST_SQ = 64.0;

    private final BlockPos pos;
    private final String name;
    private final String url;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public CassetteWritePacket(BlockPos pos, String name, String url) {
        this.pos = pos;
        this.name = name == null ? "" : name;
        this.url = url == null ? "" : url;
    }

    private CassetteWritePacket(FriendlyByteBuf buf) {
        this.pos = buf.readBlockPos();
        // Decoding fails for a name over 136 or a URL over 2056 characters; the handler itself
        // applies no further length cap.
        this.name = buf.readUtf(128 + 8);
        this.url = buf.readUtf(2048 + 8);
    }

    public static void encode(CassetteWritePacket msg, FriendlyByteBuf buf) {
        buf.writeBlockPos(msg.pos);
        buf.writeUtf(msg.name);
        buf.writeUtf(msg.url);
    }

    public static CassetteWritePacket decode(FriendlyByteBuf buf) {
        return new CassetteWritePacket(buf);
    }

    public static void handle(CassetteWritePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null) {
                return;
            }
            if (!(player.level() instanceof ServerLevel)) {
                return;
            }
            // The URL is trimmed before the check, so whitespace alone counts as empty and nothing
            // is written.
            if (msg.url.trim().isEmpty()) {
                return;
            }
            if (player.distanceToSqr(msg.pos.getX() + 0.5, msg.pos.getY() + 0.5, msg.pos.getZ() + 0.5) > MAX_DIST_SQ) {
                return;
            }
            BlockEntity te = player.level().getBlockEntity(msg.pos);
            if (!(te instanceof CassetteMakerBlockEntity maker)) {
                return;
            }
            ItemStack in = maker.getItemHandler().getStackInSlot(0);
            // An empty slot or any item other than a radio cassette makes the packet do nothing.
            if (in.isEmpty() || in.getItem() != TorneZoItems.RADIO_CASSETTE.get()) {
                return;
            }
            // Both strings are trimmed before storage, so "  a  " is stored as "a".
            RadioCassetteItem.writeCassetteData(in, msg.name.trim(), msg.url.trim());
            maker.getItemHandler().setStackInSlot(0, in);
        });
    }
}
