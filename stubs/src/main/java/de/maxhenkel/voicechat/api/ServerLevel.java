// Stand-in for the voice chat mod's de.maxhenkel.voicechat.api.ServerLevel.
package de.maxhenkel.voicechat.api;

/** The voice chat's wrapper of a game level. */
public record ServerLevel() {
}
