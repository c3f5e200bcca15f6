/*
 * Holds static callbacks that packet handlers call with the data they receive. Each starts as a
 * no-op, so a packet that arrives before its callback is assigned has no effect. Assigning a field
 * replaces the callback for all later packets.
 */
package pl.tornezo.network;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;

/**
 * Replaceable callbacks that packet handlers pass received data to.
 */
public final class RadioClientPayloads {

    public static BiConsumer<String, Integer> storedAudioPushStart = (t, s) -> {};
    public static ChunkConsumer storedAudioPushChunk = (t, i, d) -> {};
    public static Consumer<String> storedAudioPushEnd = t -> {};
    public static BiConsumer<BlockPos, List<String>> concertPrepare = (p, t) -> {};
    public static BiConsumer<Boolean, String> uploadResult = (ok, key) -> {};

    private RadioClientPayloads() {}

    /**
     * Takes one piece of a track's stored audio: the track name, the piece's index, and its bytes.
     */
    @FunctionalInterface
    public interface ChunkConsumer {
        void accept(String track, int index, byte[] data);
    }
}
