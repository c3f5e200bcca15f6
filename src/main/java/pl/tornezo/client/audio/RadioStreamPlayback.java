/*
 * Plays one audio source on its own daemon thread and fans the decoded PCM out to every registered
 * Emitter. The source is a local file spec, a stored token fetched through
 * ClientStoredAudioDownload, or an HTTP URL decoded as MP3. For files with a start time, playback
 * waits for the server clock and seeks, so listeners join partway into the broadcast. running is
 * the shared stop flag. Decoders poll it, onPcm throws StopException once it is cleared, and
 * stopPlayback also interrupts the thread, closes the lines and disconnects. Blocking line writes
 * set the pace.
 */
package pl.tornezo.client.audio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pl.tornezo.audio.AudioDecoders;
import pl.tornezo.audio.AudioFileInfo;
import pl.tornezo.playlist.PlaylistUrlResolver;
import pl.tornezo.util.ClockSync;
import pl.tornezo.util.LocalMp3PathCodec;
import pl.tornezo.util.RadioStoredAudioCodec;

final class RadioStreamPlayback implements Runnable {

    private static final Logger LOGGER = LogManager.getLogger();

    /** Przesunięcie markera a faktyczny start, żeby kompensować latencję sieci/dekodowania. */
    private static final long LATENCY_COMP_MS = 150;

    private volatile String url;
    private volatile boolean loopReconnect;
    /** Wallclock serwera (ms) rozpoczęcia nadawania; 0 = od razu. */
    private final long startMs;

    /**
     * Set to false only by stopPlayback and never set back, so a stopped instance ends its thread
     * at the next check.
     */
    private final AtomicBoolean running = new AtomicBoolean(true);
    /**
     * A concurrent map, so callers can add and remove emitters while the decode thread copies its
     * values for each block.
     */
    private final Map<Object, Emitter> emitters = new ConcurrentHashMap<>();
    private Thread thread;
    private HttpURLConnection connection;
    /**
     * Limits the not-playable chat message to one until a successful play or connection clears it.
     */
    private boolean unplayableChatSent;

    RadioStreamPlayback(String url, boolean loopReconnect, long startMs) {
        this.url = url;
        this.loopReconnect = loopReconnect;
        this.startMs = startMs;
    }

    long getStartMs() {
        return startMs;
    }

    String getUrl() {
        return url;
    }

    boolean isLooped() {
        return loopReconnect;
    }

    /** Startuje wątek odtwarzający strumień. */
    void start() {
        thread = new Thread(this, "tornezo-stream-" + url.hashCode());
        thread.setDaemon(true);
        thread.start();
    }

    Map<Object, Emitter> emitters() {
        return emitters;
    }

    boolean isRunning() {
        // Needs both the flag and a live thread, so it is false before start and after the loop
        // exits.
        return running.get() && thread != null && thread.isAlive();
    }

    void stopPlayback() {
        running.set(false);
        if (thread != null) thread.interrupt();
        for (Emitter e : new ArrayList<>(emitters.values())) {
            e.closeLine();
        }
        emitters.clear();
        // Copied to a local because the stream thread also clears this field.
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
            connection = null;
        }
    }

    /** Usuwa emiter (i jego linię) ze strumienia; playback zostaje żywy dla pozostałych subskrybentów. */
    void removeEmitter(Object key) {
        Emitter e = emitters.remove(key);
        if (e != null) e.closeLine();
    }

    @Override
    public void run() {
        // Without loopReconnect this makes one pass. With it, errors are logged and the source is
        // opened again after a 300 ms pause until playback stops.
        do {
            if (!running.get()) return;
            try {
                streamOnce();
            } catch (Throwable t) {
                LOGGER.warn("[{}] Stream error for {}: {}", "tornezo", url, t.toString());
            }
            if (running.get() && loopReconnect) {
                sleepQuietly(300);
            }
        } while (running.get() && loopReconnect);
    }

    /** Rozgłasza pcm do wszystkich emiterów; pacing idzie z blokującego {@code line.write}. */
    private void onPcm(int rate, short[] stereo, int len) {
        // Throwing unwinds the decoder out of its loop as soon as playback is stopped.
        if (!running.get()) throw new AudioDecoders.StopException();
        List<Emitter> list = new ArrayList<>(emitters.values());
        boolean wroteAny = false;
        for (Emitter e : list) {
            e.write(rate, stereo, len);
            if (!e.hasFailed()) wroteAny = true;
        }
        // Example: 8,820 shorts at 44,100 Hz are 4,410 frames, which gives a 100 ms sleep.
        if (!wroteAny) {
            // żaden emiter nie przyjął danych - odczekaj czas trwania tej porcji audio,
            // by nie kręcić się w pustej pętli.
            sleepQuietly(len / 2 * 1000L / Math.max(1, rate));
        }
    }

    private void notifyNotPlayableOnce() {
        if (unplayableChatSent) return;
        unplayableChatSent = true;
        // Runs on the client's main thread, where the player object is read.
        Minecraft.getInstance().execute(() -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.player.displayClientMessage(Component.translatable("gui.tornezo.chat.not_mp3"), false);
            }
        });
    }

    private void streamOnce() throws IOException {
        String u = url;
        // The sources are tried in order: local file spec, stored token, then HTTP.
        if (LocalMp3PathCodec.isLocalFileSpec(u)) {
            File f = LocalMp3PathCodec.decodeToFile(u);
            if (f != null && f.isFile()) {
                playFile(f);
            } else {
                LOGGER.warn("[{}] Local audio not found or invalid spec: {}", "tornezo", u);
                notifyNotPlayableOnce();
            }
            return;
        }
        if (RadioStoredAudioCodec.isStoredSpec(u)) {
            try {
                playFile(ClientStoredAudioDownload.ensureFile(u));
            } catch (Exception e) {
                LOGGER.warn("[{}] Stored audio: {}", "tornezo", e.toString());
                notifyNotPlayableOnce();
            }
            return;
        }
        String streamUrl = PlaylistUrlResolver.resolve(u);
        if (!streamUrl.equals(u)) {
            LOGGER.info("[{}] Using resolved stream URL: {}", "tornezo", streamUrl);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(streamUrl).openConnection();
        connection = c;
        c.setInstanceFollowRedirects(true);
        // Asks the server for inline metadata, which is stripped below using the icy-metaint
        // header.
        c.setRequestProperty("Icy-MetaData", "1");
        c.setRequestProperty("User-Agent", "TorneZo/2.0 (Minecraft)");
        c.setConnectTimeout(20000);
        c.setReadTimeout(20000);
        c.connect();
        int code = c.getResponseCode();
        String contentType = c.getContentType();
        LOGGER.info("[{}] HTTP {} Content-Type: {} ({})", "tornezo", code, contentType, u);
        // Error statuses and HTML pages are treated as unplayable; the connection is dropped and
        // the user is told once.
        if (code >= 400) {
            c.disconnect();
            connection = null;
            notifyNotPlayableOnce();
            return;
        }
        if (contentType != null) {
            String ct = contentType.toLowerCase();
            if (ct.contains("text/html") || ct.contains("application/xhtml")) {
                LOGGER.warn("[{}] URL returned HTML, not audio. ({})", "tornezo", u);
                c.disconnect();
                connection = null;
                notifyNotPlayableOnce();
                return;
            }
        }

        InputStream raw = c.getInputStream();
        int metaint = -1;
        String metaintHeader = c.getHeaderField("icy-metaint");
        if (metaintHeader != null) {
            try {
                metaint = Integer.parseInt(metaintHeader.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        // A missing or unparsable header leaves -1, and the raw stream is used.
        InputStream in = (metaint > 0) ? new IcyMetadataFilterInputStream(raw, metaint) : raw;
        try {
            unplayableChatSent = false;
            AudioDecoders.decodeMp3(in, this::onPcm, running::get, 0L);
        } catch (AudioDecoders.StopException ignored) {
            // stop
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            c.disconnect();
            connection = null;
        }
    }

    private void playFile(File f) throws IOException {
        long offset = 0L;
        // A startMs of 0 means play from the beginning with no waiting.
        if (startMs > 0) {
            long guard = 20_000;
            // Waits for the server start time in 50 ms steps, for at most 20 seconds.
            while (running.get() && startMs - ClockSync.serverNow() > 0 && guard > 0) {
                sleepQuietly(50);
                guard -= 50;
            }
            if (!running.get()) return;
            // Example: started 10,000 ms ago, the offset becomes 10,150 ms. In a 180,000 ms looped
            // file, an elapsed time of 190,150 ms wraps to 10,150.
            long elapsed = Math.max(0, ClockSync.serverNow() - startMs) + LATENCY_COMP_MS;
            long dur = AudioFileInfo.durationMs(f);
            if (dur > 0 && elapsed >= dur) {
                // A broadcast that is not looped and has already ended plays nothing and sends no
                // message.
                if (!loopReconnect) return;
                elapsed %= dur;
            }
            offset = elapsed;
        }
        // Files with the ogg extension go through stb_vorbis; every other file goes through
        // AudioDecoders.
        boolean ok = "ogg".equals(AudioDecoders.extensionOf(f))
                ? OggDecoder.decode(f, this::onPcm, running::get, offset)
                : AudioDecoders.decodeFile(f, this::onPcm, running::get, offset);
        if (!ok) notifyNotPlayableOnce();
        else unplayableChatSent = false;
    }

    private static void sleepQuietly(long ms) {
        if (ms <= 0) return;
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag so that loops checking isInterrupted still see it.
            Thread.currentThread().interrupt();
        }
    }
}
