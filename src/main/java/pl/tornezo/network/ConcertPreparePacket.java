/*
 * Sends a stage position and a list of text tokens from server to client, where they go to the
 * concertPrepare callback in RadioClientPayloads. The count is written as a VarInt ahead of the
 * strings. Both encode and decode limit the list to 128 entries.
 */
package pl.tornezo.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ConcertPreparePacket implements CustomPacketPayload {

    public static final Type<ConcertPreparePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tornezo", "concert_prepare"));
    public static final StreamCodec<FriendlyByteBuf, ConcertPreparePacket> CODEC =
            StreamCodec.of((buf, m) -> encode(m, buf), buf -> decode(buf));

    /**
     * Encode sends at most the first 128 tokens, and decode reads at most 128 whatever count
     * arrives.
     */
    private static final int MAX_TOKENS = 128;

    private final BlockPos stage;
    private final List<String> tokens;

    public ConcertPreparePacket(BlockPos stage, List<String> tokens) {
        this.stage = stage;
        this.tokens = tokens;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(ConcertPreparePacket m, FriendlyByteBuf buf) {
        buf.writeBlockPos(m.stage);
        int n = Math.min(MAX_TOKENS, m.tokens.size());
        buf.writeVarInt(n);
        for (int i = 0; i < n; i++) {
            buf.writeUtf(m.tokens.get(i));
        }
    }

    public static ConcertPreparePacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        int n = Math.min(MAX_TOKENS, buf.readVarInt());
        List<String> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Each token may be up to 512*4+8 = 2056 characters before decoding fails.
            list.add(buf.readUtf(512 * 4 + 8));
        }
        return new ConcertPreparePacket(pos, list);
    }

    public static void handle(ConcertPreparePacket msg, IPayloadContext ctx) {
        // Unlike the upload-result handler, this calls the callback directly rather than through
        // enqueueWork, so it runs on the thread that invokes the handler.
        RadioClientPayloads.concertPrepare.accept(msg.stage, msg.tokens);
    }
}
