/*
 * Carries a client's edit of a held boombox's name, URL, volume and loop flag to the server, which
 * writes it into that item's boombox data component. Encode and decode handle the fields in the
 * same fixed order. The handler runs on the main thread through enqueueWork, checks that the
 * chosen hand holds a boombox, bounds the text and volume, works out whether playback should
 * continue, and replaces the whole component.
 */
package pl.tornezo.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import pl.tornezo.core.registry.TorneZoComponents;
import pl.tornezo.core.registry.TorneZoItems;

public final class BoomboxUpdatePacket implements CustomPacketPayload {

    public static final Type<BoomboxUpdatePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("tornezo", "boombox_update"));
    public static final StreamCodec<FriendlyByteBuf, BoomboxUpdatePacket> CODEC =
            StreamCodec.of((buf, m) -> encode(m, buf), buf -> decode(buf));

    /**
     * True picks the main hand and false the off hand; the handler edits whatever stack that hand
     * holds.
     */
    private final boolean mainHand;
    private final String name;
    private final String url;
    private final int volume;
    private final boolean looped;

    public BoomboxUpdatePacket(boolean mainHand, String name, String url, int volume, boolean looped) {
        this.mainHand = mainHand;
        // Null text is stored as empty so that encode never passes null to writeUtf.
        this.name = name == null ? "" : name;
        this.url = url == null ? "" : url;
        this.volume = volume;
        this.looped = looped;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void encode(BoomboxUpdatePacket m, FriendlyByteBuf buf) {
        buf.writeBoolean(m.mainHand);
        buf.writeUtf(m.name);
        buf.writeUtf(m.url);
        buf.writeVarInt(m.volume);
        buf.writeBoolean(m.looped);
    }

    public static BoomboxUpdatePacket decode(FriendlyByteBuf buf) {
        // Decoding accepts up to 136 and 2056 characters, which is 8 more than the 128 and 2048
        // the handler cuts to, so slightly longer text still decodes and is shortened there.
        return new BoomboxUpdatePacket(
                buf.readBoolean(),
                buf.readUtf(128 + 8),
                buf.readUtf(2048 + 8),
                buf.readVarInt(),
                buf.readBoolean()
        );
    }

    public static void handle(BoomboxUpdatePacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer player)) return;
            InteractionHand h = msg.mainHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            ItemStack stack = player.getItemInHand(h);
            // Any item other than a boombox in that hand makes the packet do nothing.
            if (stack.getItem() != TorneZoItems.BOOMBOX.get()) {
                return;
            }
            TorneZoComponents.BoomboxData old = stack.getOrDefault(TorneZoComponents.BOOMBOX.get(), TorneZoComponents.BoomboxData.DEFAULT);
            String name = msg.name.length() > 128 ? msg.name.substring(0, 128) : msg.name;
            String url = msg.url.trim().length() > 2048 ? msg.url.trim().substring(0, 2048) : msg.url.trim();
            // Volume is clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
            int vol = Math.max(0, Math.min(100, msg.volume));
            // Playback continues only if it was already on and the new URL is not blank, so
            // clearing the URL always stops it.
            boolean playing = old.playing() && !url.isEmpty();
            // Playback also switches on when the stack had no URL and now receives one. For
            // example, an old URL of "" with playing false and a new URL "a" gives true.
            stack.set(TorneZoComponents.BOOMBOX.get(), new TorneZoComponents.BoomboxData(
                    name, url, vol, msg.looped, playing || (old.url().isEmpty() && !url.isEmpty())));
        });
    }
}
