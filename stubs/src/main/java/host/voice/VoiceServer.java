// Stand-in host: the voice chat server, loading the @ForgeVoicechatPlugin plugins and relaying microphone frames.
package host.voice;

import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.ServerLevel;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class VoiceServer implements VoicechatServerApi {

    /** A frame that went out as normal proximity voice around its speaker. */
    public record ProximityFrame(UUID speaker, byte[] opus) {}

    private static volatile VoiceServer instance;

    private final Map<Class<?>, List<Consumer<Object>>> listeners = new ConcurrentHashMap<>();
    /** Every locational channel the plugins created, in creation order. */
    public final List<LocationalAudioChannel> channels = new CopyOnWriteArrayList<>();
    /** Uncancelled microphone frames. */
    public final List<ProximityFrame> proximity = new CopyOnWriteArrayList<>();

    private VoiceServer() {
    }

    /** Registers the plugins' events and posts the server-started event. */
    public static VoiceServer start(List<VoicechatPlugin> plugins, MinecraftServer server) {
        VoiceServer voice = new VoiceServer();
        EventRegistration registration = new EventRegistration() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> void registerEvent(Class<T> type, Consumer<T> listener) {
                voice.listeners.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add((Consumer<Object>) listener);
            }
        };
        for (VoicechatPlugin plugin : plugins) {
            plugin.registerEvents(registration);
        }
        instance = voice;
        voice.post(new VoicechatServerStartedEvent(voice));
        return voice;
    }

    public static VoiceServer get() {
        return instance;
    }

    /** One opus frame spoken by a player. */
    public void microphone(ServerPlayer speaker, byte[] opus) {
        de.maxhenkel.voicechat.api.ServerPlayer who = new de.maxhenkel.voicechat.api.ServerPlayer(speaker.getUUID());
        MicrophonePacketEvent event = new MicrophonePacketEvent(new VoicechatConnection(who), new MicrophonePacket(opus));
        post(event);
        if (!event.isCancelled()) {
            proximity.add(new ProximityFrame(speaker.getUUID(), opus));
        }
    }

    private void post(Object event) {
        for (Consumer<Object> listener : listeners.getOrDefault(event.getClass(), List.of())) {
            listener.accept(event);
        }
    }

    /**
     * Ignores channelId and level, while the Simple Voice Chat API ties the channel it creates to
     * that id and level; every channel is only recorded in channels.
     */
    @Override
    public LocationalAudioChannel createLocationalAudioChannel(UUID channelId, ServerLevel level, Position position) {
        LocationalAudioChannel channel = new LocationalAudioChannel(position);
        channels.add(channel);
        return channel;
    }

    /**
     * Ignores its argument and returns a fresh ServerLevel on each call, where the real API wraps
     * the Minecraft level it is given.
     */
    @Override
    public ServerLevel fromServerLevel(Object level) {
        return new ServerLevel();
    }

    @Override
    public Position createPosition(double x, double y, double z) {
        return new Position(x, y, z);
    }
}
