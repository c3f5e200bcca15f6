// Stand-in host: the link between the integrated server and its client: payloads and opened menus.
package host;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Connection {
    private record Entry(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler, boolean toServer) {
    }

    private static final Map<ResourceLocation, Entry> PAYLOADS = new ConcurrentHashMap<>();
    /** The running server (set by GameHost). */
    public static volatile MinecraftServer server;

    public static void register(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
            IPayloadHandler<?> handler, boolean toServer) {
        PAYLOADS.put(type.id(), new Entry(codec, handler, toServer));
    }

    /**
     * Encodes the payload with its registered codec, decodes a copy and queues its handler on the
     * receiving side: the server when {@code to} is null, else the client of player {@code to}.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void send(CustomPacketPayload payload, ServerPlayer to) {
        Entry e = PAYLOADS.get(payload.type().id());
        if (e == null || e.toServer != (to == null)) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go " + (to == null ? "to the server" : "to clients"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ((StreamCodec) e.codec).encode(buf, payload);
        CustomPacketPayload copy = (CustomPacketPayload) ((StreamCodec) e.codec).decode(buf);
        IPayloadHandler handler = e.handler;
        Minecraft mc = Minecraft.getInstance();
        if (to == null) {
            ServerPlayer sender = null;
            for (ServerPlayer p : server.getPlayerList().getPlayers()) if (p.getUUID().equals(mc.player.getUUID())) sender = p;
            IPayloadContext ctx = context(sender, server::execute);
            server.execute(() -> handler.handle(copy, ctx));
        } else if (mc != null && mc.player != null && mc.player.getUUID().equals(to.getUUID())) {
            IPayloadContext ctx = context(mc.player, mc::execute);
            mc.execute(() -> handler.handle(copy, ctx));
        }
    }

    private static IPayloadContext context(Player player, Consumer<Runnable> queue) {
        return new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable work) {
                return CompletableFuture.runAsync(work, queue::accept);
            }
        };
    }

    /** The client builds its menu from the buffer the server wrote and opens the registered screen. */
    public static void openScreen(MenuType<?> type, int containerId, Component title, RegistryFriendlyByteBuf data) {
        Minecraft mc = Minecraft.getInstance();
        // The menu is built on the client queue from the same buffer the server wrote, where the
        // game builds it from the open-screen packet the client receives.
        mc.execute(() -> {
            AbstractContainerMenu menu = type.create(containerId, mc.player.getInventory(), data);
            mc.player.containerMenu = menu;
            MenuScreens.open(type, menu, mc.player.getInventory(), title);
        });
    }
}
