// Stand-in for the voice chat mod's de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel.
package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.api.Position;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Audio played at a fixed position; records every frame it sends. */
public class LocationalAudioChannel {

    /** One sent opus frame with the position and distance it went out at. */
    public record Sent(byte[] opus, Position position, float distance) {}

    private final Position position;
    private volatile float distance;
    private final List<Sent> sent = new CopyOnWriteArrayList<>();

    public LocationalAudioChannel(Position position) {
        this.position = position;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void send(byte[] opus) {
        sent.add(new Sent(opus, position, distance));
    }

    public List<Sent> getSent() {
        return sent;
    }
}
