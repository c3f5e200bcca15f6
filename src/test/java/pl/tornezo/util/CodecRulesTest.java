/*
 * Tests the two URL-like codecs. The first is stored-audio tokens: a prefix plus URL-safe base64
 * of a pipe-separated revision, dimension namespace and path, x, y, z and extension. The second is
 * LocalMp3PathCodec, which turns a typed local path into a spec only for an existing audio file.
 * stored() builds tokens by hand with the padded encoder, so decoding is checked on payloads that
 * encode did not make.
 */
package pl.tornezo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

class CodecRulesTest {
    static String stored(String payload) {
        return RadioStoredAudioCodec.PREFIX + Base64.getUrlEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void storedTokensRoundTripAndMalformedOnesDecodeToNull() {
        ResourceLocation dim = ResourceLocation.fromNamespaceAndPath("some_mod", "deep/under");
        String token = RadioStoredAudioCodec.encode(7, dim, new BlockPos(-5, -60, 123456), "OGG");
        // The encoder's output uses neither + nor / nor = padding, so the token stays URL-safe.
        assertFalse(token.substring(RadioStoredAudioCodec.PREFIX.length()).matches(".*[+/=].*"));
        RadioStoredAudioCodec.Parsed p = RadioStoredAudioCodec.decode(token);
        assertEquals(7, p.revision);
        assertEquals(dim, p.dimension);
        assertEquals(new BlockPos(-5, -60, 123456), p.pos);
        // The extension comes back lower-cased although "OGG" was encoded.
        assertEquals("ogg", p.extNoDot);
        // The 31-byte payload leaves a remainder of 1 after groups of 3, so the hand-made token
        // ends in == padding and must still decode.
        assertEquals(3, RadioStoredAudioCodec.decode(stored("3|minecraft|overworld|1|2|3|wav")).revision); // padded base64
        for (String bad : new String[] {null, "https://host/a.mp3", RadioStoredAudioCodec.PREFIX + "*not base64*",
                stored("1|minecraft|overworld|1|2|mp3"), stored("x|minecraft|overworld|1|2|3|mp3"),
                stored("1|minecraft|overworld|1|2|3|exe"), stored("1|minecraft|overworld|1|2|3|mp3|x")}) {
            assertNull(RadioStoredAudioCodec.decode(bad), bad);
        }
    }

    @Test
    void typedLocalPathsBecomeSpecsAndOnlyExistingAudioFilesResolve(@TempDir Path dir) throws Exception {
        File song = Files.write(dir.resolve("Song.MP3"), new byte[1]).toFile();
        String text = Files.write(dir.resolve("notes.txt"), new byte[1]).toString();
        // Song.MP3 exists and its upper-case extension still counts as audio, so the typed path
        // becomes a spec equal to encoding the file directly.
        String spec = LocalMp3PathCodec.normalizeLocalPathInput(song.getPath());
        assertEquals(LocalMp3PathCodec.encode(song), spec);
        assertEquals(song, LocalMp3PathCodec.decodeToFile(spec));
        String token = RadioStoredAudioCodec.encode(1, ResourceLocation.withDefaultNamespace("overworld"), new BlockPos(0, 0, 0), "mp3");
        // Empty text, an existing spec, a stored token, a web URL and a path to a non-audio file
        // all pass through unchanged.
        for (String kept : new String[] {"", spec, token, "https://host/a.mp3", text}) {
            assertEquals(kept, LocalMp3PathCodec.normalizeLocalPathInput(kept));
        }
        assertNull(LocalMp3PathCodec.decodeToFile(LocalMp3PathCodec.PREFIX + "*not base64*"));
        // The prefix with an empty payload decodes to no file, as does a raw path without the
        // prefix.
        assertNull(LocalMp3PathCodec.decodeToFile(LocalMp3PathCodec.PREFIX));
        assertNull(LocalMp3PathCodec.decodeToFile(song.getPath()));
        assertEquals(song, LocalMp3PathCodec.resolveExistingLocalAudioFile(spec));
        // A raw path padded with spaces is trimmed and resolved as well as a spec.
        assertEquals(song, LocalMp3PathCodec.resolveExistingLocalAudioFile(" " + song + " "));
        for (String none : new String[] {text, dir.resolve("gone.mp3").toString(), "file://" + song, token, " "}) {
            assertNull(LocalMp3PathCodec.resolveExistingLocalAudioFile(none), none);
        }
    }
}
