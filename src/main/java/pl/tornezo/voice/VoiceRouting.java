package pl.tornezo.voice;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import pl.tornezo.block.StageControllerBlockEntity;
import pl.tornezo.config.RadioConfig;
import pl.tornezo.core.registry.TorneZoComponents;
import pl.tornezo.core.registry.TorneZoItems;

/**
 * Live-mic routing decider: caches, per player, whether their microphone is currently allowed to be relayed as
 * location audio (held, linked to a loaded Stage in the same dimension that allows the player and has emitters)
 * and which Stage/emitters/level/range to use. Computed on the server tick and read through {@link #routeFor}.
 * Disabled entirely unless {@code liveVoiceEnabled} is on; otherwise the player is left out (cache miss), so the
 * unchanged local-voice path takes over.
 */
public final class VoiceRouting {

    public record Route(ServerLevel level, BlockPos stage, List<BlockPos> emitters, float range) {}

    /**
     * tick writes this map while the microphone handler reads it through routeFor, possibly on
     * another thread.
     */
    private static final Map<UUID, Route> ROUTES = new ConcurrentHashMap<>();

    private VoiceRouting() {}

    /** The cached route for this player, or {@code null} if their mic is not allowed to go location. */
    public static Route routeFor(UUID player) {
        return ROUTES.get(player);
    }

    /** Recompute the per-player mic routes; drops routes of players no longer online. */
    public static void tick(MinecraftServer server) {
        if (!RadioConfig.LIVE_VOICE_ENABLED.get()) {
            // Clearing drops every route at once, so all microphones fall back to local voice on
            // their next packet.
            ROUTES.clear();
            return;
        }
        Set<UUID> online = new HashSet<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            online.add(p.getUUID());
            Route r = compute(p);
            // Entries are updated per player rather than cleared, so readers never see a routed
            // player briefly missing mid-tick.
            if (r == null) ROUTES.remove(p.getUUID());
            else ROUTES.put(p.getUUID(), r);
        }
        // This drops players who left since the previous tick.
        ROUTES.keySet().removeIf(id -> !online.contains(id));
    }

    private static Route compute(ServerPlayer p) {
        ItemStack mic = p.getItemInHand(InteractionHand.MAIN_HAND);
        // The off hand is used only when the main hand holds no microphone.
        if (mic.getItem() != TorneZoItems.MICROPHONE.get()) {
            mic = p.getItemInHand(InteractionHand.OFF_HAND);
        }
        if (mic.getItem() != TorneZoItems.MICROPHONE.get()) return null;

        TorneZoComponents.LinkSource src = mic.get(TorneZoComponents.LINK_SOURCE.get());
        // The link stores its dimension as a string. A link into another dimension yields no
        // route.
        if (src == null || !src.dim().equals(p.level().dimension().location().toString())) return null;
        // Load state is checked first, so the block entity is only read from an already loaded
        // chunk.
        if (!(p.level() instanceof ServerLevel level) || !level.isLoaded(src.pos())) return null;
        if (!(level.getBlockEntity(src.pos()) instanceof StageControllerBlockEntity stage)) return null;
        if (!stage.isMicAllowedFor(p)) return null;
        List<BlockPos> emitters = stage.getEmitterPositions();
        // A stage without emitters gives no route, and the player keeps normal voice.
        if (emitters.isEmpty()) return null;
        // The range is sampled every tick, and the plugin reapplies it per packet.
        return new Route(level, src.pos(), emitters, stage.getRange());
    }
}
