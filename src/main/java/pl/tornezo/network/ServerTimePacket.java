/*
 * Carries the server's wall-clock time in milliseconds to clients as a single long, which CODEC
 * writes and reads directly. now builds one from System.currentTimeMillis. On the client, handle
 * passes the value straight to ClockSync.onServerTime.
 */
package pl.tornezo.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import pl.tornezo.util.ClockSync;

public final class ServerTimePacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ServerTimePacket> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(
            "tornezo", "server_time"));
    public static final StreamCodec<FriendlyByteBuf, ServerTimePacket> CODEC = StreamCodec.of((buf, m) -> {
        buf.writeLong(m.serverMillis);
    }, buf -> new ServerTimePacket(buf.readLong()));
    private final long serverMillis;

    public ServerTimePacket(long serverMillis) {
        this.serverMillis = serverMillis;
    }

    public static ServerTimePacket now() {
        return new ServerTimePacket(System.currentTimeMillis());
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Unlike the radio packets, the value is handed over at once, without enqueueWork.
     */
    public static void handle(ServerTimePacket msg, IPayloadContext ctx) {
        ClockSync.onServerTime(msg.serverMillis);
    }
}
