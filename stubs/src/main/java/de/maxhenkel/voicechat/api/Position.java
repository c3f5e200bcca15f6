// Stand-in for the voice chat mod's de.maxhenkel.voicechat.api.Position.
package de.maxhenkel.voicechat.api;

public record Position(double x, double y, double z) {
}
