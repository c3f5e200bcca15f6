/*
 * Cycles LEFT, RIGHT, BOTH and back to LEFT; each lowercase id names the block state value and
 * builds the channel's message key.
 */
package pl.tornezo.block;

import net.minecraft.util.StringRepresentable;

public enum SpeakerChannel implements StringRepresentable {
    LEFT("left"),
    RIGHT("right"),
    BOTH("both");

    private final String id;

    SpeakerChannel(String id) {
        this.id = id;
    }

    @Override
    public String getSerializedName() {
        return id;
    }

    public SpeakerChannel next() {
        SpeakerChannel[] v = values();
        return v[(ordinal() + 1) % v.length];
    }
}
