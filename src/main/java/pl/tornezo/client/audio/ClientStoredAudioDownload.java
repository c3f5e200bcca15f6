/*
 * Downloads a stored-audio file from the server into a client cache file named per token, and
 * blocks the caller until that file exists. ensureFile returns a cached non-empty file at once;
 * otherwise it registers a Waiter for the token, sends one request packet and waits on the
 * Waiter's latch. The push handlers onPushStart, onPushChunk and onPushEnd, called in that order,
 * find the same Waiter and stream the data into a temporary sibling file. That file is renamed to
 * the cache path only when its byte count matches. Any failure records a message and releases the
 * latch, so the waiting thread wakes and throws it as an IOException.
 */
package pl.tornezo.client.audio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pl.tornezo.network.StoredAudioRequestPacket;
import pl.tornezo.util.RadioStoredAudioCodec;

/**
 * Klient: pobiera nadany plik (token {@code radiocraftstored:...}) z serwera
 * w pakietach i cache’uje pod stałą nazwą (sha256 tokenu + rozszerzenie) — ponowne
 * uruchomienie nie wymaga ponownego pobierania z serwera.
 */
public final class ClientStoredAudioDownload {

    private static final Logger LOGGER = LogManager.getLogger();

    /** Maks. suma rozmiarów plików z {@code stored_cache} (LRU po mtime przed kolejnym pobraniem). */
    private static final long MAX_CLIENT_CACHE_BYTES = 50L * 1024 * 1024;

    /**
     * Holds one Waiter per token that is being fetched. The push handlers ignore tokens with no
     * entry, so data for a token nobody waits on is dropped.
     */
    private static final ConcurrentHashMap<String, Waiter> WAITERS = new ConcurrentHashMap<>();

    private ClientStoredAudioDownload() {}

    /**
     * Blocks the calling thread, for up to four minutes, until the pushed file is complete or the
     * transfer has failed.
     */
    public static File ensureFile(String token) throws IOException, InterruptedException {
        Path cache = cachePath(token);
        Files.createDirectories(cache.getParent());
        // A zero-length file counts as absent, so an empty leftover is downloaded again.
        if (Files.exists(cache) && Files.size(cache) > 0) {
            return cache.toFile();
        }
        // computeIfAbsent makes concurrent callers for the same token share one Waiter, so they
        // all wait on one latch.
        Waiter w = WAITERS.computeIfAbsent(token, t -> new Waiter(cache));
        synchronized (w) {
            // Checked again under the lock because another caller's download may have finished
            // between the first check and getting the Waiter.
            if (Files.exists(cache) && Files.size(cache) > 0) {
                WAITERS.remove(token, w);
                return cache.toFile();
            }
            // Only the first caller sends the request; later callers for the token just wait.
            if (!w.requestSent) {
                w.requestSent = true;
                PacketDistributor.sendToServer(new StoredAudioRequestPacket(token));
            }
        }
        // Both success and failure count the latch down. A timeout records its own error instead.
        w.awaitDone();
        // The two-argument remove drops only this Waiter, never a newer one that a later caller
        // registered for the same token.
        WAITERS.remove(token, w);
        String err = w.fail.get();
        if (err != null) throw new IOException(err);
        if (Files.exists(cache) && Files.size(cache) > 0) return cache.toFile();
        throw new IOException("missing cache after download");
    }

    /**
     * A negative size is the server's signal that it cannot send the file. Otherwise the call
     * prunes the cache, deletes stale cache and tmp files, resets the counters and opens tmp. A
     * repeated start for the same token therefore restarts the transfer from chunk 0.
     */
    public static void onPushStart(String token, int size) {
        Waiter w = WAITERS.get(token);
        if (w == null) return;
        synchronized (w) {
            if (size < 0) {
                w.fail("server could not send file");
                return;
            }
            try {
                // The cache and tmp paths of this transfer are passed in so that pruning never
                // deletes them.
                pruneClientCacheDir(size, w.cache, w.tmp);
                Files.deleteIfExists(w.cache);
                Files.deleteIfExists(w.tmp);
                w.expected = size;
                w.written = 0;
                w.nextIndex = 0;
                w.out = new FileOutputStream(w.tmp.toFile());
            } catch (IOException e) {
                w.fail(e.getMessage());
            }
        }
    }

    /**
     * Chunks must arrive with consecutive indices starting at 0. For example, after chunks 0 and 1
     * nextIndex is 2, so a chunk with index 3 fails the whole download. Empty chunks advance the
     * index without writing anything.
     */
    public static void onPushChunk(String token, int index, byte[] data) {
        Waiter w = WAITERS.get(token);
        if (w == null) return;
        synchronized (w) {
            // Drops chunks that come after a failure, or before a start has opened the stream.
            if (w.failed || w.out == null) return;
            if (index != w.nextIndex) {
                w.fail("chunk out of order");
                return;
            }
            w.nextIndex++;
            try {
                if (data.length > 0) {
                    w.out.write(data);
                    w.written += data.length;
                }
            } catch (IOException e) {
                w.fail(e.getMessage());
            }
        }
    }

    /**
     * Closes the stream and checks the byte count. Only then is tmp moved onto the cache path, so
     * that path gets the file only after the count matched.
     */
    public static void onPushEnd(String token) {
        Waiter w = WAITERS.get(token);
        if (w == null) return;
        synchronized (w) {
            if (w.failed) return;
            try {
                if (w.out != null) {
                    w.out.close();
                    w.out = null;
                }
                // expected stays -1 when no start was received, and then the check is skipped.
                if (w.expected >= 0 && w.written != w.expected) {
                    w.fail("size mismatch");
                    return;
                }
                Files.move(w.tmp, w.cache, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                w.fail(e.getMessage());
                return;
            }
            // Only the success path releases the latch here; failure paths release it inside fail.
            w.finishLatch.countDown();
        }
    }

    /**
     * Holds the state of one token's transfer. The stream and the counters are used under the
     * Waiter's monitor, while failed and requestSent are volatile.
     */
    private static final class Waiter {
        final Path cache;
        final Path tmp;
        final CountDownLatch finishLatch = new CountDownLatch(1);
        final AtomicReference<String> fail = new AtomicReference<>();
        FileOutputStream out;
        /**
         * -1 means the server has not yet announced a size.
         */
        int expected = -1;
        int written;
        int nextIndex;
        volatile boolean failed;
        volatile boolean requestSent;

        Waiter(Path cache) {
            this.cache = cache;
            // For example, a cache file named abc.ogg gets abc.ogg.tmp in the same directory.
            this.tmp = cache.resolveSibling(cache.getFileName().toString() + ".tmp");
        }

        void awaitDone() throws InterruptedException {
            if (!finishLatch.await(4, TimeUnit.MINUTES)) {
                // fail keeps an error that was recorded earlier, and closes and deletes the partial file.
                synchronized (this) {
                    fail("download timeout");
                }
            }
        }

        /**
         * The first message wins through compareAndSet. Later calls still close the stream, delete
         * tmp and log, and counting down a latch that is already at zero does nothing. A null
         * message is stored as "error".
         */
        void fail(String msg) {
            failed = true;
            fail.compareAndSet(null, msg == null ? "error" : msg);
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
            out = null;
            try {
                Files.deleteIfExists(tmp);
            } catch (IOException ignored) {
            }
            finishLatch.countDown();
            LOGGER.warn("[{}] Stored audio download failed: {}", "tornezo", msg);
        }
    }

    /**
     * Throws when the token does not decode. The file name is the hex SHA-256 of the whole token
     * plus the decoded extension, so one token always maps to one file under tornezo/stored_cache.
     */
    private static Path cachePath(String token) throws IOException {
        RadioStoredAudioCodec.Parsed p = RadioStoredAudioCodec.decode(token);
        if (p == null) throw new IOException("invalid radiocraftstored token");
        Minecraft mc = Minecraft.getInstance();
        Path dir = mc.gameDirectory.toPath().resolve("tornezo").resolve("stored_cache");
        return dir.resolve(sha256(token) + "." + p.extNoDot);
    }

    /**
     * Usuwa najstarsze pliki w {@code stored_cache} (po last-modified), aż zmieści się
     * {@code incomingBytes} w limicie {@link #MAX_CLIENT_CACHE_BYTES}. Nie kasuje
     * {@code reservedCache} / {@code reservedTmp} (np. .tmp w toku transferu).
     * Gdy pojedynczy plik jest większy niż limit — pomijamy sprzątanie.
     */
    private static void pruneClientCacheDir(long incomingBytes, Path reservedCache, Path reservedTmp)
            throws IOException {
        Minecraft mc = Minecraft.getInstance();
        Path dir = mc.gameDirectory.toPath().resolve("tornezo").resolve("stored_cache");
        if (!Files.isDirectory(dir)) return;
        if (incomingBytes > MAX_CLIENT_CACHE_BYTES) return;

        // Paths are compared as absolute, normalized strings, so two spellings of the same file
        // still match.
        Set<String> skip = new HashSet<>();
        if (reservedCache != null) {
            skip.add(reservedCache.toAbsolutePath().normalize().toString());
        }
        if (reservedTmp != null) {
            skip.add(reservedTmp.toAbsolutePath().normalize().toString());
        }

        List<CacheEntry> entries = new ArrayList<>();
        try (Stream<Path> stream = Files.list(dir)) {
            for (Path p : stream.collect(Collectors.toList())) {
                if (!Files.isRegularFile(p)) continue;
                if (skip.contains(p.toAbsolutePath().normalize().toString())) continue;
                long sz = Files.size(p);
                long mt = Files.getLastModifiedTime(p).toMillis();
                entries.add(new CacheEntry(p, sz, mt));
            }
        }
        long total = 0;
        for (CacheEntry e : entries) total += e.size;
        // For example, with 45 MiB cached and 10 MiB incoming the sum is 55 MiB, so files are
        // deleted until the cache is at most 40 MiB.
        if (total + incomingBytes <= MAX_CLIENT_CACHE_BYTES) return;

        // Oldest last-modified time first.
        entries.sort(Comparator.comparingLong(e -> e.mtime));
        for (CacheEntry e : entries) {
            if (total + incomingBytes <= MAX_CLIENT_CACHE_BYTES) break;
            try {
                Files.deleteIfExists(e.path);
                // The size is subtracted even when the file was already gone, because
                // deleteIfExists then just returns false.
                total -= e.size;
                LOGGER.info("[{}] Removed old stored_cache file to make room: {} ({} bytes)",
                        "tornezo", e.path.getFileName(), e.size);
            } catch (IOException ex) {
                LOGGER.warn("[{}] Could not delete cache file {}: {}", "tornezo",
                        e.path, ex.toString());
            }
        }
    }

    private static final class CacheEntry {
        final Path path;
        final long size;
        final long mtime;

        CacheEntry(Path path, long size, long mtime) {
            this.path = path;
            this.size = size;
            this.mtime = mtime;
        }
    }

    /**
     * The 32 digest bytes become 64 lowercase hex characters. If SHA-256 is unavailable, the
     * string's decimal hashCode is used instead.
     */
    private static String sha256(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder(d.length * 2);
            for (byte v : d) {
                b.append(String.format("%02x", v));
            }
            return b.toString();
        } catch (Exception e) {
            return String.valueOf(s.hashCode());
        }
    }
}
