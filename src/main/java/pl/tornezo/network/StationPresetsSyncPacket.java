/*
 * Sends a list of named station URLs in one payload as a varint count followed by name and URL
 * pairs. Both encode and the reading constructor cap the count at 128, so a longer list arrives
 * truncated to its first 128 entries. Handling runs on the main thread and hands the whole packet
 * to a client callback held in a static field; when that field is null, the packet is dropped.
 */
package pl.tornezo.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import pl.tornezo.TorneZo;
import pl.tornezo.station.StationPreset;

public final class StationPresetsSyncPacket implements CustomPacketPayload {

    public static final Type<StationPresetsSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("tornezo", "station_presets_sync"));

    public static final StreamCodec<FriendlyByteBuf, StationPresetsSyncPacket> CODEC = StreamCodec.of(
            (buf, msg) -> StationPresetsSyncPacket.encode(msg, buf),
            StationPresetsSyncPacket::decode);

    private static final int MAX_ENTRIES = 128;

    /**
     * Holds the caller's list itself, and getPresets returns it without copying.
     */
    private final List<StationPreset> presets;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public StationPresetsSyncPacket(List<StationPreset> presets) {
        this.presets = presets;
    }

    public List<StationPreset> getPresets() {
        return presets;
    }

    private StationPresetsSyncPacket(FriendlyByteBuf buf) {
        // The count is clamped before allocation, so a count above 128 reads only 128 entries.
        int n = Math.min(buf.readVarInt(), MAX_ENTRIES);
        List<StationPreset> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // Reading throws if a name exceeds 256 characters or a URL exceeds 2048.
            String name = buf.readUtf(256);
            String url = buf.readUtf(2048);
            list.add(new StationPreset(name, url));
        }
        this.presets = list;
    }

    public static void encode(StationPresetsSyncPacket msg, FriendlyByteBuf buf) {
        int n = Math.min(msg.presets.size(), MAX_ENTRIES);
        buf.writeVarInt(n);
        for (int i = 0; i < n; i++) {
            StationPreset p = msg.presets.get(i);
            buf.writeUtf(p.getName());
            buf.writeUtf(p.getUrl());
        }
    }

    public static StationPresetsSyncPacket decode(FriendlyByteBuf buf) {
        return new StationPresetsSyncPacket(buf);
    }

    public static void handle(StationPresetsSyncPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Read into a local once so the null check and the call see the same value.
            Consumer<StationPresetsSyncPacket> h = TorneZo.clientApplyStationPresets;
            if (h != null) {
                h.accept(msg);
            }
        });
    }
}
