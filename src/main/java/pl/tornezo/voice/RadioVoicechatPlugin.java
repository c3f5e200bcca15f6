package pl.tornezo.voice;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/**
 * Relays "Live" microphone voice as location audio. When a player with a routed microphone speaks, the
 * original packet is cancelled and the identical opus frame is re-emitted as a {@link LocationalAudioChannel}
 * at every emitter position with {@code distance = range}. One channel per emitter is cached and reused.
 */
@ForgeVoicechatPlugin
public class RadioVoicechatPlugin implements VoicechatPlugin {

    /**
     * This is null until the voice server starts. It is written by the start event and read by the
     * microphone handler.
     */
    private volatile VoicechatServerApi api;
    /**
     * The map holds one channel per dimension, stage and emitter. A channel is created on first
     * use and reused for later packets.
     */
    private final Map<String, LocationalAudioChannel> channels = new ConcurrentHashMap<>();

    @Override
    public String getPluginId() {
        return "tornezo";
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        // A voice server started anew (another world) gets new channels; the old ones belong to the old server.
        registration.registerEvent(VoicechatServerStartedEvent.class, e -> {
            channels.clear();
            api = e.getVoicechat();
        });
        registration.registerEvent(MicrophonePacketEvent.class, this::onMicrophone);
    }

    private void onMicrophone(MicrophonePacketEvent event) {
        VoicechatServerApi voice = this.api;
        VoicechatConnection sender = event.getSenderConnection();
        if (voice == null || sender == null) return; // not started yet / not a real player mic

        UUID id = sender.getPlayer().getUuid();
        VoiceRouting.Route route = VoiceRouting.routeFor(id);
        if (route == null) return; // not allowed by a stage: let the voicechat mod handle it normally

        byte[] opus = ((MicrophonePacket) event.getPacket()).getOpusEncodedData();
        if (opus == null || opus.length == 0) return;

        // Re-emit the identical frame as location audio at every emitter.
        for (BlockPos p : route.emitters()) {
            // Dimension and stage are part of the key, so the same emitter linked from two stages
            // gets separate channels. Equal coordinates in another dimension also get separate
            // channels.
            String key = route.level().dimension().location() + "@" + route.stage().asLong() + "@"
                    + p.asLong();
            // computeIfAbsent creates at most one channel per key even when packets arrive
            // concurrently.
            LocationalAudioChannel ch = channels.computeIfAbsent(key, k -> {
                LocationalAudioChannel c = voice.createLocationalAudioChannel(
                        UUID.randomUUID(),
                        voice.fromServerLevel(route.level()),
                        voice.createPosition(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5));
                c.setDistance(route.range());
                return c;
            });
            if (ch != null) {
                // A cached channel keeps its old distance, so the current range is reapplied on
                // every packet.
                ch.setDistance(route.range()); // honour live range changes
                ch.send(opus);
            }
        }
        // The earlier returns skip this line, leaving the packet to normal proximity voice. Only
        // routed speech is suppressed.
        event.cancel(); // drop the original personal-voice broadcast
    }
}
