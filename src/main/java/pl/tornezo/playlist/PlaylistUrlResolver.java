package pl.tornezo.playlist;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Turns a playlist URL (.m3u or .pls) into the first stream URL it lists, so the player can
 * connect to the stream itself.
 */
public final class PlaylistUrlResolver {

    private static final Logger LOGGER = LogManager.getLogger();

    /** Playlists are small; reading stops here so a mislabelled stream is not read forever. */
    private static final int MAX_PLAYLIST_BYTES = 64 * 1024;

    private PlaylistUrlResolver() {}

    /**
     * A playlist is recognised by its path (.m3u / .pls) or by the content type the server
     * answers with. Any other URL, and any failure, comes back unchanged.
     */
    public static String resolve(String url) {
        if (url == null) return null;
        String lower = url.trim().toLowerCase(Locale.ROOT);
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) return url;
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url.trim()).openConnection();
            c.setInstanceFollowRedirects(true);
            c.setRequestProperty("User-Agent", "TorneZo/2.0 (Minecraft)");
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            String ct = c.getContentType() == null ? "" : c.getContentType().toLowerCase(Locale.ROOT);
            // getContentType has connected and followed any redirect, so getURL is the final URL.
            String path = c.getURL().getPath().toLowerCase(Locale.ROOT);
            boolean pls = path.endsWith(".pls") || ct.contains("scpls") || ct.contains("pls+xml");
            boolean m3u = path.endsWith(".m3u") || ct.contains("mpegurl");
            if ((!pls && !m3u) || c.getResponseCode() >= 400) return url;
            String body;
            try (InputStream in = c.getInputStream()) {
                body = new String(in.readNBytes(MAX_PLAYLIST_BYTES), StandardCharsets.UTF_8);
            }
            String entry = pls || body.trim().toLowerCase(Locale.ROOT).startsWith("[playlist]")
                    ? firstPlsEntry(body) : firstM3uEntry(body);
            // Relative entries are resolved against the playlist's own URL.
            return entry == null ? url : new URL(c.getURL(), entry).toString();
        } catch (Exception e) {
            LOGGER.warn("[{}] Playlist resolve failed for {}: {}", "tornezo", url, e.toString());
            return url;
        } finally {
            if (c != null) c.disconnect();
        }
    }

    /** The first {@code FileN=} value, in file order. */
    private static String firstPlsEntry(String body) {
        for (String line : body.split("\\R")) {
            String t = line.trim();
            int eq = t.indexOf('=');
            if (eq > 4 && t.substring(0, 4).equalsIgnoreCase("file") && t.substring(4, eq).chars().allMatch(Character::isDigit)) {
                String v = t.substring(eq + 1).trim();
                if (!v.isEmpty()) return v;
            }
        }
        return null;
    }

    /** The first line that is neither blank nor a {@code #} comment / directive. */
    private static String firstM3uEntry(String body) {
        for (String line : body.split("\\R")) {
            // A UTF-8 byte-order mark would otherwise stick to the first entry.
            String t = line.replace("\uFEFF", "").trim();
            if (!t.isEmpty() && !t.startsWith("#")) return t;
        }
        return null;
    }
}
