/*
 * Tests the client download of stored audio against the server's push protocol: a start packet
 * with the size, numbered chunks, then an end packet. Each token names a position with no server
 * file, so the server's own reply is a failure. Pushes sent from the test are queued before that
 * reply, so they decide the outcome when they fail or finish first. fetch runs the blocking
 * ensureFile on its own thread and returns once that thread waits. failure then sends the packets
 * to the player and returns the failure message.
 */
package pl.tornezo.client.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.tornezo.TestGame.await;
import static pl.tornezo.TestGame.game;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;
import pl.tornezo.network.StoredAudioPushChunkPacket;
import pl.tornezo.network.StoredAudioPushEndPacket;
import pl.tornezo.network.StoredAudioPushStartPacket;
import pl.tornezo.util.RadioStoredAudioCodec;

class StoredAudioDownloadTest {
    /**
     * Used as the z coordinate so every token in one run is distinct and no two downloads share a
     * session.
     */
    private static int tokens;

    /** A token no server file answers to, so the server's own reply is a failure. */
    static String token() {
        return RadioStoredAudioCodec.encode(1, game().serverLevel.dimension().location(), new BlockPos(-77, 5, ++tokens), "mp3");
    }

    /** ensureFile on its own thread, returned once it waits for the pushes. */
    static CompletableFuture<File> fetch(String token) throws InterruptedException {
        CompletableFuture<File> f = new CompletableFuture<>();
        Thread t = new Thread(() -> {
            try {
                f.complete(ClientStoredAudioDownload.ensureFile(token));
            } catch (Exception e) {
                f.completeExceptionally(e);
            }
        });
        t.start();
        // Polls at most 500 times, 2 ms apart, for the thread to reach a timed wait, the sign that
        // ensureFile is waiting for pushes; if that never happens it returns anyway.
        for (int i = 0; i < 500 && t.getState() != Thread.State.TIMED_WAITING; i++) Thread.sleep(2);
        return f;
    }

    /** Pushes the packets (queued before the server's own reply), then waits for the download's failure. */
    static String failure(CompletableFuture<File> f, CustomPacketPayload... pushes) {
        for (CustomPacketPayload p : pushes) PacketDistributor.sendToPlayer(game().serverPlayer, p);
        assertTrue(await(f::isDone, 5000));
        // get wraps the exception from ensureFile in an ExecutionException, so the cause carries
        // the download's own message.
        return assertThrows(ExecutionException.class, f::get).getCause().getMessage();
    }

    static Path cacheDir() {
        return game().minecraft.gameDirectory.toPath().resolve("tornezo/stored_cache");
    }

    @Test
    void badPushesFailTheDownloadAndLeaveNoFile() throws Exception {
        String t = token();
        // With no pushes, the server's failure reply ends the download.
        assertEquals("server could not send file", failure(fetch(t)));
        t = token();
        // Chunk 1 arriving before chunk 0 fails at once.
        assertEquals("chunk out of order", failure(fetch(t), new StoredAudioPushStartPacket(t, 4),
                new StoredAudioPushChunkPacket(t, 1, new byte[4])));
        t = token();
        // Only 3 of the announced 4 bytes arrive before the end packet.
        assertEquals("size mismatch", failure(fetch(t), new StoredAudioPushStartPacket(t, 4),
                new StoredAudioPushChunkPacket(t, 0, new byte[3]), new StoredAudioPushEndPacket(t)));
        // Failed downloads must delete their .tmp files from the cache directory.
        try (var files = Files.list(cacheDir())) {
            assertFalse(files.anyMatch(p -> p.toString().endsWith(".tmp")));
        }
    }

    @Test
    void aLargeDownloadPrunesTheOldestCacheFiles() throws Exception {
        Path old = cacheDir().resolve("old.mp3");
        Path newer = cacheDir().resolve("newer.mp3");
        Files.createDirectories(cacheDir());
        for (Path p : new Path[] {old, newer}) {
            try (RandomAccessFile f = new RandomAccessFile(p.toFile(), "rw")) {
                // Shifting by 20 turns MiB into bytes: old is 30 MiB and newer is 15 MiB, together
                // 45 MiB.
                f.setLength((p == old ? 30 : 15) << 20);
            }
        }
        // Gives old a modification time far in the past, so it is the oldest cache file.
        Files.setLastModifiedTime(old, FileTime.fromMillis(1000));
        try {
            String t = token();
            // Announcing 10 MiB makes 55 MiB, over the 50 MiB limit, so the oldest file is pruned
            // at start; the end packet with no chunks then fails the download, and the result is
            // ignored.
            failure(fetch(t), new StoredAudioPushStartPacket(t, 10 << 20), new StoredAudioPushEndPacket(t));
            assertFalse(Files.exists(old));
            assertTrue(Files.exists(newer)); // 15 + 10 MiB fit the 50 MiB limit
        } finally {
            Files.deleteIfExists(old);
            Files.deleteIfExists(newer);
        }
    }
}
