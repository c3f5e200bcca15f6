/*
 * Plays one listener's copy of a stream through its own output line. For each block of interleaved
 * 16-bit stereo PCM it applies channel selection, gain and pan, and writes little-endian bytes to
 * that line. The line opens on the first write and reopens whenever the sample rate changes. If
 * opening fails, the emitter marks itself failed and drops every later write. The volatile fields
 * can be changed from other threads between blocks.
 */
package pl.tornezo.client.audio;

import java.util.function.Supplier;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import net.minecraft.world.phys.Vec3;

/**
 * Jedno źródło (strumień). Posiada własną linię wyjściową, niezależną od linii innych
 * emiterów tego samego strumienia.
 */
final class Emitter {

    enum Channel { STEREO, LEFT, RIGHT, MONO }

    private static final int BUFFER_MS = 200;

    /**
     * Identifies this emitter in the stream's emitter map.
     */
    final Object key;
    volatile Supplier<Vec3> position;
    volatile float volume;
    volatile int range;
    volatile Channel channel;

    /** Głośność i panorama stosowane przy zapisie do linii. */
    volatile float gain;
    volatile float pan;

    private SourceDataLine line;
    private int lineRate = -1;
    private boolean failed;

    Emitter(Object key, Supplier<Vec3> position, float volume, int range, Channel channel) {
        this.key = key;
        this.position = position;
        this.volume = volume;
        this.range = range;
        this.channel = channel;
    }

    /**
     * len counts shorts, not frames: the array holds L,R pairs.
     */
    void write(int rate, short[] stereo, int len) {
        if (failed) return;
        if (line == null || lineRate != rate) {
            closeLine();
            try {
                AudioFormat fmt = new AudioFormat(
                        AudioFormat.Encoding.PCM_SIGNED, rate, 16, 2, 4, rate, false);
                DataLine.Info info = new DataLine.Info(SourceDataLine.class, fmt);
                SourceDataLine l = (SourceDataLine) AudioSystem.getLine(info);
                // Sized for 200 ms of audio. At 44,100 Hz that is 44100 × 4 × 200 / 1000 = 35,280
                // bytes, kept within 32 to 131,072.
                int size = Math.max(32, Math.min(131072, rate * 4 * BUFFER_MS / 1000));
                l.open(fmt, size);
                l.start();
                line = l;
                lineRate = rate;
            } catch (LineUnavailableException | IllegalArgumentException e) {
                // The failure is permanent for this emitter; hasFailed reports it to the caller.
                failed = true; // format nieobsługiwany przez tę linię
                return;
            }
        }

        float g = Math.max(0f, Math.min(1f, gain));
        // Equal-power pan: pan -1 to 1 maps to an angle from 0 to π/2. Centre pan gives π/4, so
        // both sides get about 0.707 × gain, while pan -1 gives angle 0, which is left only.
        double angle = (Math.max(-1f, Math.min(1f, pan)) + 1.0) * (Math.PI / 4);
        float lm = (float) (Math.cos(angle) * g);
        float rm = (float) (Math.sin(angle) * g);
        // Read once, so the whole block uses one mode even if the channel changes meanwhile.
        Channel ch = channel;

        byte[] out = new byte[len * 2];
        int bi = 0;
        // The i + 1 < len condition skips a trailing odd short.
        for (int i = 0; i + 1 < len; i += 2) {
            int l = stereo[i];
            int r = stereo[i + 1];
            int outL, outR;
            switch (ch) {
                case LEFT -> {
                    outL = Math.round(l * lm);
                    outR = Math.round(l * rm);
                }
                case RIGHT -> {
                    outL = Math.round(r * lm);
                    outR = Math.round(r * rm);
                }
                case MONO -> {
                    // Summed as ints, so adding two shorts cannot overflow before the halving.
                    int m = (l + r) / 2;
                    outL = Math.round(m * lm);
                    outR = Math.round(m * rm);
                }
                default -> { // STEREO
                    outL = Math.round(l * lm);
                    outR = Math.round(r * rm);
                }
            }
            // Keeps the rounded results inside the 16-bit range before they are split into bytes.
            outL = clamp(outL);
            outR = clamp(outR);
            // Low byte first, matching the little-endian format the line was opened with.
            out[bi++] = (byte) (outL & 0xFF);
            out[bi++] = (byte) ((outL >> 8) & 0xFF);
            out[bi++] = (byte) (outR & 0xFF);
            out[bi++] = (byte) ((outR >> 8) & 0xFF);
        }
        try {
            line.write(out, 0, bi); // blokuje przy pełnym buforze - reguluje tempo dekodujących wątków
        } catch (RuntimeException ignored) {
        }
    }

    boolean hasFailed() {
        return failed;
    }

    /**
     * Resetting lineRate makes the next write open a new line. The failed flag is left unchanged.
     */
    void closeLine() {
        SourceDataLine l = line;
        line = null;
        lineRate = -1;
        if (l != null) {
            try {
                l.stop();
                l.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static int clamp(int v) {
        return v > Short.MAX_VALUE ? Short.MAX_VALUE : Math.max(v, Short.MIN_VALUE);
    }
}
