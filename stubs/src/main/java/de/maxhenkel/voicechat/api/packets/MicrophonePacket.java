// Stand-in for the voice chat mod's de.maxhenkel.voicechat.api.packets.MicrophonePacket.
package de.maxhenkel.voicechat.api.packets;

public class MicrophonePacket {
    private final byte[] opus;

    public MicrophonePacket(byte[] opus) {
        this.opus = opus;
    }

    public byte[] getOpusEncodedData() {
        return opus;
    }
}
