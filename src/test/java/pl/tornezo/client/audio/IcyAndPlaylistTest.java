/*
 * Checks three stream-side pieces against in-memory bytes and a loopback HTTP server. The first
 * test checks that the Icy metadata filter removes interleaved metadata blocks whatever the read
 * size. The second checks that M3U and PLS playlists resolve to their first usable entry while
 * other URLs come back unchanged. The third checks that radio playback follows a playlist, asks
 * only the stream for Icy metadata, and reports an HTML reply in chat once even while looping.
 * serve() appends each request's path and Icy-MetaData header to a thread-safe list that the tests
 * read after the server has answered.
 */
package pl.tornezo.client.audio;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

import net.minecraft.network.chat.Component;
import pl.tornezo.TestGame;
import pl.tornezo.playlist.PlaylistUrlResolver;

class IcyAndPlaylistTest {
    /** Serves path -> {content type, body}; 404 otherwise. Logs "path icy-header" per request. */
    static HttpServer serve(Map<String, String[]> pages, List<String> log) throws IOException {
        // Port 0 lets the system pick a free port, so callers must read it back from
        // getAddress().getPort() to build URLs.
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // getFirst gives null when the client sent no such header, so entries read like
            // "/list.m3u null"; the playback test compares these exact strings.
            log.add(path + " " + ex.getRequestHeaders().getFirst("Icy-MetaData"));
            String[] p = pages.getOrDefault(path, new String[] {"text/plain", "missing"});
            byte[] body = p[1].getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", p[0]);
            // Unknown paths still get the body "missing", but with status 404, so the resolver
            // sees a failed fetch rather than an empty one.
            ex.sendResponseHeaders(pages.containsKey(path) ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        s.start();
        return s;
    }

    static String readAll(InputStream in, int chunk) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[chunk];
        // A chunk of 1 goes through the single-byte read(), any other size through the array read,
        // so both overloads of the filter are exercised; the loop stops at -1.
        for (int n; (n = chunk == 1 ? in.read() : in.read(b, 0, chunk)) >= 0; ) {
            if (chunk == 1) out.write(n);
            else out.write(b, 0, n);
        }
        return out.toString(UTF_8);
    }

    @Test
    void icyMetadataBlocksAreStripped() throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        raw.writeBytes("abcd".getBytes(UTF_8));
        // With a metadata interval of 4, each length byte counts 16-byte units, so 1 announces
        // exactly the 16 bytes of "StreamTitle='x';".
        raw.write(1);
        raw.writeBytes("StreamTitle='x';".getBytes(UTF_8));
        raw.writeBytes("efgh".getBytes(UTF_8));
        // A length of 0 means no metadata follows, so "ijkl" is audio directly after it.
        raw.write(0);
        raw.writeBytes("ijkl".getBytes(UTF_8));
        // A block announced as 32 bytes that the stream ends inside.
        raw.write(2);
        raw.writeBytes("cut".getBytes(UTF_8));
        byte[] data = raw.toByteArray();
        // Reading 3 at a time splits audio runs across calls and 4096 takes everything in one
        // call, so the block boundaries land differently in each pass.
        for (int chunk : new int[] {1, 3, 4096}) {
            assertEquals("abcdefghijkl", readAll(new IcyMetadataFilterInputStream(new ByteArrayInputStream(data), 4), chunk));
        }
        // An interval of 0 passes the bytes through untouched.
        assertEquals("abcd", readAll(new IcyMetadataFilterInputStream(new ByteArrayInputStream("abcd".getBytes(UTF_8)), 0), 3));
    }

    @Test
    void playlistsResolveToTheirFirstEntry() throws IOException {
        List<String> log = new CopyOnWriteArrayList<>();
        HttpServer s = serve(Map.of(
                "/a.m3u", new String[] {"text/plain", "\uFEFF#EXTM3U\n# comment\n\n  live/one.mp3  \nhttp://localhost/two\n"},
                "/b.pls", new String[] {"text/plain", "[playlist]\nTitle1=t\nFile1=\nFile1=http://localhost/one\nFile2=http://localhost/two\n"},
                "/c.m3u", new String[] {"text/plain", "[playlist]\nFile1=http://localhost/p\n"},
                "/typed", new String[] {"audio/x-mpegurl", "http://localhost/t\n"},
                "/empty.pls", new String[] {"audio/x-scpls", "[playlist]\n"},
                "/s.mp3", new String[] {"audio/mpeg", "ID3"}), log);
        String base = "http://127.0.0.1:" + s.getAddress().getPort();
        try {
            // The BOM, #EXTM3U header, comment and blank line are skipped, and the padded relative
            // entry is trimmed and resolved against the playlist's own URL.
            assertEquals(base + "/live/one.mp3", PlaylistUrlResolver.resolve(base + "/a.m3u"));
            // An empty File1 is skipped and the next File1 wins over File2.
            assertEquals("http://localhost/one", PlaylistUrlResolver.resolve(base + "/b.pls"));
            // PLS content under an .m3u name is still parsed as PLS, so the format is taken from
            // the body.
            assertEquals("http://localhost/p", PlaylistUrlResolver.resolve(base + "/c.m3u"));
            // A path with no extension is recognised as a playlist by its audio/x-mpegurl content
            // type.
            assertEquals("http://localhost/t", PlaylistUrlResolver.resolve(base + "/typed"));
            // Plain streams, empty or missing playlists and other schemes come back unchanged.
            for (String u : new String[] {base + "/s.mp3", base + "/empty.pls", base + "/gone.m3u", "tornezolocal:abc"}) {
                assertEquals(u, PlaylistUrlResolver.resolve(u));
            }
        } finally {
            s.stop(0);
        }
        // After stop(0) nothing listens on the port, so a failed connection also returns the URL
        // unchanged.
        String closed = "http://127.0.0.1:" + s.getAddress().getPort() + "/x.m3u";
        assertEquals(closed, PlaylistUrlResolver.resolve(closed));
    }

    @Test
    void streamPlaybackResolvesAskForIcyAndRejectsHtmlOnce() throws Exception {
        List<String> log = new CopyOnWriteArrayList<>();
        HttpServer s = serve(Map.of(
                "/list.m3u", new String[] {"audio/x-mpegurl", "#EXTM3U\npage\n"},
                "/page", new String[] {"text/html", "<html></html>"}), log);
        // The message is looked up through its translation key, and the before/after counts
        // isolate this test from messages left by others in the shared player.
        String notPlayable = Component.translatable("gui.tornezo.chat.not_mp3").getString();
        var messages = TestGame.game().minecraft.player.messages;
        long before = messages.stream().filter(m -> m.getString().equals(notPlayable)).count();
        RadioStreamPlayback pb = new RadioStreamPlayback("http://127.0.0.1:" + s.getAddress().getPort() + "/list.m3u", true, 0);
        try {
            pb.start();
            // Looped: it reconnects after the refusal, each time through the playlist.
            assertTrue(TestGame.await(() -> log.stream().filter(l -> l.startsWith("/page")).count() >= 2, 10_000), log.toString());
        } finally {
            pb.stopPlayback();
            s.stop(0);
        }
        // Two game ticks let a chat message raised off the game thread reach the player's message
        // list before it is counted.
        TestGame.game().tick(2);
        // The playlist fetch carries no Icy-MetaData header, while the stream fetch in the next
        // entry sends 1.
        assertEquals("/list.m3u null", log.get(0));
        assertEquals("/page 1", log.get(1));
        // Only one extra message, although /page was refused at least twice.
        assertEquals(before + 1, messages.stream().filter(m -> m.getString().equals(notPlayable)).count());
        assertTrue(TestGame.await(() -> !pb.isRunning(), 5_000));
    }
}
