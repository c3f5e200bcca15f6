// Stand-in for the voice chat mod's de.maxhenkel.voicechat.api.ServerPlayer.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

/** The voice chat's wrapper of a game player. */
public class ServerPlayer {
    private final UUID uuid;

    public ServerPlayer(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }
}
