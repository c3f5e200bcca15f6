/*
 * Sends a local audio file to the server in fixed-size chunks and waits for the server's verdict.
 * Both upload paths follow the same steps. Each reads the whole file and rejects empty data,
 * oversize data and unknown extensions before anything is sent. It then sends a start packet
 * followed by chunk packets, with the final chunk flagged. Finally it blocks on a future kept in a
 * shared slot. onServerResult completes whatever future is in that slot, so only one upload can be
 * awaited at once. If a newer upload replaces the slot, an older waiter can only end by timing
 * out.
 */
package pl.tornezo.client.audio;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pl.tornezo.ActivationMode;
import pl.tornezo.RedstoneEmitMode;
import pl.tornezo.network.RadioAudioUploadChunkPacket;
import pl.tornezo.network.RadioAudioUploadStartPacket;
import pl.tornezo.util.RadioStoredAudioCodec;

public final class ClientAudioUpload {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Holds the future of the upload that is waiting for a server reply, or null when none is
     * waiting.
     */
    private static final AtomicReference<CompletableFuture<Boolean>> WAIT =
            new AtomicReference<>();

    private ClientAudioUpload() {
    }

    /**
     * Completes the pending future with the server's answer. If no upload is waiting, the result
     * is dropped. A repeated result for the same future has no effect, because a future completes
     * only once.
     */
    public static void onServerResult(boolean success) {
        CompletableFuture<Boolean> future = WAIT.get();
        if (future != null) {
            future.complete(success);
        }
    }

    /**
     * Runs uploadBlocking on its own thread so the caller never blocks. A false result or an
     * exception is only logged and is not reported back to the caller.
     */
    public static void startUploadAsync(BlockPos pos, File file, String stationName, float volume,
            int range, boolean looped, ActivationMode mode, RedstoneEmitMode emit) {
        Thread thread = new Thread(() -> {
            try {
                boolean ok = uploadBlocking(pos, file, stationName, volume, range, looped, mode, emit);
                if (!ok) {
                    LOGGER.warn("[{}] Audio upload failed or was rejected", "tornezo");
                }
            } catch (Exception e) {
                LOGGER.warn("[{}] Audio upload error: {}", "tornezo", e.toString());
            }
        }, "tornezo-audio-upload");
        thread.start();
    }

    public static void startStageUpload(BlockPos pos, File file, String trackName) {
        Thread thread = new Thread(() -> {
            try {
                byte[] bytes = Files.readAllBytes(file.toPath());
                String ext = extensionOf(file);
                // Gives up silently, before any packet is sent, when the extension is unknown, the
                // file is empty or the file exceeds the stored-audio limit.
                if (ext == null || bytes.length == 0 || bytes.length > RadioStoredAudioCodec.MAX_STORED_AUDIO_BYTES) {
                    return;
                }
                CompletableFuture<Boolean> done = new CompletableFuture<>();
                // The slot is set before the start packet goes out, so a reply that arrives while
                // chunks are still being sent finds its future.
                WAIT.set(done);
                try {
                    PacketDistributor.sendToServer(
                            RadioAudioUploadStartPacket.forStage(pos, bytes.length, ext, trackName));
                    int chunk = RadioStoredAudioCodec.UPLOAD_CHUNK_BYTES;
                    // For a 2500-byte file and a 1000-byte chunk size, offsets 0, 1000 and 2000
                    // send 1000, 1000 and 500 bytes. Only the third chunk satisfies off + n >=
                    // length, so exactly one chunk carries the final flag.
                    for (int off = 0; off < bytes.length; off += chunk) {
                        int n = Math.min(chunk, bytes.length - off);
                        byte[] part = new byte[n];
                        System.arraycopy(bytes, off, part, 0, n);
                        PacketDistributor.sendToServer(
                                new RadioAudioUploadChunkPacket(part, off + n >= bytes.length));
                    }
                    // Waits up to 180 seconds; the answer itself is discarded here. A timeout
                    // throws, and the outer catch logs it.
                    done.get(180L, TimeUnit.SECONDS);
                } finally {
                    // The slot is always cleared, even on timeout, so a late result has nothing to
                    // complete; a later upload's future stays.
                    WAIT.compareAndSet(done, null);
                }
            } catch (Exception e) {
                LOGGER.warn("[{}] Stage upload error: {}", "tornezo", e.toString());
            }
        }, "tornezo-stage-upload");
        thread.start();
    }

    /**
     * Lower-cases the name with Locale.ROOT before matching, so "SONG.MP3" yields "mp3". Returns
     * null when the name ends in none of the four listed extensions.
     */
    private static String extensionOf(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String e : new String[]{"mp3", "wav", "ogg", "flac"}) {
            if (name.endsWith("." + e)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Returns true only when the server answers true within 120 seconds. A size or extension
     * rejection returns false without sending anything. Read failures and timeouts are thrown to
     * the caller.
     */
    public static boolean uploadBlocking(BlockPos pos, File file, String stationName, float volume,
            int range, boolean looped, ActivationMode mode, RedstoneEmitMode emit) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (bytes.length == 0 || bytes.length > RadioStoredAudioCodec.MAX_STORED_AUDIO_BYTES) {
            return false;
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        String ext;
        if (name.endsWith(".wav")) {
            ext = "wav";
        } else if (name.endsWith(".ogg")) {
            ext = "ogg";
        } else if (name.endsWith(".flac")) {
            ext = "flac";
        } else if (name.endsWith(".mp3")) {
            ext = "mp3";
        } else {
            return false;
        }

        CompletableFuture<Boolean> done = new CompletableFuture<>();
        WAIT.set(done);
        try {
            PacketDistributor.sendToServer(new RadioAudioUploadStartPacket(pos, bytes.length, ext,
                    stationName, volume, range, looped, mode, emit));
            int chunk = RadioStoredAudioCodec.UPLOAD_CHUNK_BYTES;
            for (int off = 0; off < bytes.length; off += chunk) {
                int n = Math.min(chunk, bytes.length - off);
                byte[] part = new byte[n];
                System.arraycopy(bytes, off, part, 0, n);
                boolean last = off + n >= bytes.length;
                PacketDistributor.sendToServer(new RadioAudioUploadChunkPacket(part, last));
            }
            Boolean ok = done.get(120L, TimeUnit.SECONDS);
            return Boolean.TRUE.equals(ok);
        } finally {
            // Clears only this upload's future, never that of a later upload still waiting.
            WAIT.compareAndSet(done, null);
        }
    }
}
