// Stand-in for the voice chat mod's de.maxhenkel.voicechat.api.VoicechatServerApi.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;

import java.util.UUID;

public interface VoicechatServerApi {

    LocationalAudioChannel createLocationalAudioChannel(UUID channelId, ServerLevel level, Position position);

    /** Wraps a game {@code ServerLevel}. */
    ServerLevel fromServerLevel(Object level);

    Position createPosition(double x, double y, double z);
}
