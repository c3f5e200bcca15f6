/*
 * Handles game-bus events. It loads station presets before the server starts, and when a player
 * logs in it sends them the presets and the server time. On server ticks it runs voice routing and
 * rebroadcasts the time, both timed by the server tick counter. It also registers the /tornezo
 * command, whose reload and hole sub-commands both need permission level 2.
 */
package pl.tornezo;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import pl.tornezo.network.TorneZoNetwork;
import pl.tornezo.network.ServerTimePacket;
import pl.tornezo.server.StationPresetStorage;

@EventBusSubscriber(modid = TorneZo.MOD_ID, bus = EventBusSubscriber.Bus.GAME)
public final class TorneZoForgeEvents {
    private TorneZoForgeEvents() {
    }

    /**
     * Load {@link StationPresetStorage} (or create it) before the server starts.
     */
    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        // This must happen before any player joins, because the login handler sends the stored
        // presets.
        StationPresetStorage.loadOrCreate();
    }

    /**
     * Sync the current station presets to a player as they join.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Packets can only be sent to a ServerPlayer, so any other entity type is skipped.
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer sp) {
            TorneZoNetwork.sendPresetsTo(sp);
            // Push the current server time to the joining player.
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(sp, ServerTimePacket.now());
        }
    }

    /**
     * Runs voice routing every 5 ticks and rebroadcasts the server time every 200 ticks.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // With the modulo check, routing runs on ticks 0, 5, 10 and so on, four times a second at
        // 20 ticks per second. On tick 200 both this and the time broadcast run.
        if (event.getServer().getTickCount() % 5 == 0) {
            pl.tornezo.voice.VoiceRouting.tick(event.getServer());
        }
        // The early return applies only to code below it, so anything added after this line runs
        // once every 200 ticks.
        if (event.getServer().getTickCount() % 200 != 0) return; // every 10s
        net.neoforged.neoforge.network.PacketDistributor.sendToAllPlayers(ServerTimePacket.now());
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        final CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        // The root literal has no executes of its own, so only its sub-commands do anything.
        d.register(Commands.literal("tornezo")
                // /tornezo reload — re-read station presets from disk and rebroadcast to all clients.
                .then(Commands.literal("reload")
                        .requires(TorneZoForgeEvents::allowReload)
                        .executes(ctx -> {
                            // The reload comes before the broadcast so that clients receive the
                            // freshly read presets, not the old ones.
                            StationPresetStorage.reload();
                            net.minecraft.server.MinecraftServer server = ctx.getSource().getServer();
                            TorneZoNetwork.broadcastPresetsToAll(server);
                            // Passing true also relays the feedback to other operators and to the
                            // server log.
                            ctx.getSource().sendSuccess(
                                    () -> Component.translatable("commands.tornezo.reload.success"), true);
                            return 1;
                        }))
                // /tornezo hole — place the hole structure at the player's position.
                .then(Commands.literal("hole")
                        .requires(TorneZoForgeEvents::allowReload)
                        .executes(ctx -> {
                            // This throws a command error when the source is not a player, such as
                            // the console, so hole can only be run by a player.
                            net.minecraft.server.level.ServerPlayer p = ctx.getSource().getPlayerOrException();
                            net.minecraft.server.level.ServerLevel world = (net.minecraft.server.level.ServerLevel) p.level();
                            net.minecraft.core.BlockPos at = p.blockPosition();
                            pl.tornezo.world.HoleStructureGenerator.place(world, at);
                            // The message is given only the X and Z coordinates of the placement
                            // position.
                            ctx.getSource().sendSuccess(
                                    () -> Component.translatable(
                                            "commands.tornezo.hole.success",
                                            at.getX(), at.getZ()),
                                    true);
                            return 1;
                        })));
    }

    /** Sub-commands require op level 2. */
    private static boolean allowReload(CommandSourceStack src) {
        // Both sub-commands share this check, so reload and hole need the same level 2 permission.
        return src.hasPermission(2);
    }
}
