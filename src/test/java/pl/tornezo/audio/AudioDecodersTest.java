package pl.tornezo.audio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AudioDecodersTest {
    @TempDir
    File dir;

    static File fixture(String name) throws Exception {
        return new File(AudioDecodersTest.class.getResource("/audio/" + name).toURI());
    }

    /** Writes a 16-bit WAV of the interleaved samples. */
    static File wav(File f, int rate, int channels, short[] s) throws IOException {
        byte[] b = new byte[s.length * 2];
        for (int i = 0; i < s.length; i++) {
            b[2 * i] = (byte) s[i];
            b[2 * i + 1] = (byte) (s[i] >> 8);
        }
        AudioFormat fmt = new AudioFormat(rate, 16, channels, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), fmt, s.length / channels),
                AudioFileFormat.Type.WAVE, f);
        return f;
    }

    /** {rate, frames, peak, first left, first right}; fails when the file did not decode. */
    static int[] decode(File f, long startMs) throws IOException {
        int[] r = {0, 0, 0, 0, 0};
        assertTrue(AudioDecoders.decodeFile(f, (rate, pcm, n) -> {
            if (r[1] == 0 && n > 1) {
                r[3] = pcm[0];
                r[4] = pcm[1];
            }
            r[0] = rate;
            r[1] += n / 2;
            for (int i = 0; i < n; i++) r[2] = Math.max(r[2], Math.abs(pcm[i]));
        }, () -> true, startMs));
        return r;
    }

    @Test
    void eachFormatDecodesToStereoAndSeeks() throws Exception {
        int[] flac = decode(fixture("tone.flac"), 0);
        assertEquals(44100, flac[0]);
        assertEquals(44100, flac[1]);
        assertTrue(flac[2] > 15000 && flac[2] < 17000, "peak " + flac[2]);
        assertEquals(22050, decode(fixture("tone.flac"), 500)[1]);

        int[] mp3 = decode(fixture("tone.mp3"), 0);
        assertEquals(24000, mp3[0]);
        assertTrue(mp3[1] >= 24000 && mp3[1] < 26000, "frames " + mp3[1]);
        assertTrue(mp3[2] > 14000 && mp3[2] < 18000, "peak " + mp3[2]);
        // Frame-granular seek: 24 ms frames of 576 samples, skipped until 500 ms are passed (21 frames);
        // the next frame or two may lack their bit reservoir and stay silent.
        int skipped = mp3[1] - decode(fixture("tone.mp3"), 500)[1];
        assertTrue(skipped >= 21 * 576 && skipped <= 23 * 576, "skipped " + skipped);

        // Mono WAV is duplicated into both channels; stereo keeps L then R; the seek skips whole frames.
        short[] mono = new short[16000];
        mono[0] = 1234;
        int[] w = decode(wav(new File(dir, "m.wav"), 8000, 1, mono), 0);
        assertArrayEquals(new int[] {8000, 16000, 1234, 1234, 1234}, w);
        assertEquals(14000, decode(new File(dir, "m.wav"), 250)[1]);
        assertEquals(0, decode(new File(dir, "m.wav"), 5000)[1]);
        int[] st = decode(wav(new File(dir, "s.wav"), 22050, 2, new short[] {1000, -2000, 0, 0}), 0);
        assertArrayEquals(new int[] {22050, 2, 2000, 1000, -2000}, st);

        // A stop thrown from the sink ends decoding as decoded; unknown or corrupt files are not decoded.
        int[] calls = {0};
        assertTrue(AudioDecoders.decodeFile(fixture("tone.flac"), (r, p, n) -> {
            calls[0]++;
            throw new AudioDecoders.StopException();
        }, () -> true, 0));
        assertEquals(1, calls[0]);
        File bad = new File(dir, "bad.wav");
        Files.writeString(bad.toPath(), "not a wave file at all");
        assertFalse(AudioDecoders.decodeFile(bad, (r, p, n) -> {}, () -> true, 0));
        assertFalse(AudioDecoders.decodeFile(fixture("tone.ogg"), (r, p, n) -> {}, () -> true, 0));
        // A FLAC whose stream info names three channels is a layout the decoder refuses.
        byte[] info = Files.readAllBytes(fixture("tone.flac").toPath());
        info[20] = (byte) ((info[20] & ~0x0E) | (2 << 1));
        File three = new File(dir, "three.flac");
        Files.write(three.toPath(), info);
        assertFalse(AudioDecoders.decodeFile(three, (r, p, n) -> {}, () -> true, 0));
    }

    @Test
    void durationsPerFormatFollowFileChanges() throws Exception {
        assertEquals(1000, AudioFileInfo.durationMs(fixture("tone.flac")));
        assertEquals(1000, AudioFileInfo.durationMs(fixture("tone.ogg")));
        long mp3 = AudioFileInfo.durationMs(fixture("tone.mp3"));
        assertTrue(mp3 >= 1000 && mp3 < 1100, "mp3 " + mp3);
        File f = wav(new File(dir, "d.wav"), 8000, 1, new short[16000]);
        assertEquals(2000, AudioFileInfo.durationMs(f));
        wav(f, 8000, 1, new short[4000]);
        assertEquals(500, AudioFileInfo.durationMs(f));
        Files.writeString(f.toPath(), "broken");
        assertEquals(0, AudioFileInfo.durationMs(f));
        assertEquals(0, AudioFileInfo.durationMs(new File(dir, "x.txt")));
    }

    @Test
    void envelopeLevelsAndBeats() throws Exception {
        // 8 kHz mono: 1 s silence, a 30 ms click at 1.0 s, a loud 200 ms block at 1.5 s, silence to 2 s.
        short[] s = new short[16000];
        for (int i = 8000; i < 8240; i++) s[i] = (short) (i % 2 == 0 ? 20000 : -20000);
        for (int i = 12000; i < 13600; i++) s[i] = (short) (i % 2 == 0 ? 20000 : -20000);
        AudioFileInfo.Result r = AudioFileInfo.analyze(wav(new File(dir, "e.wav"), 8000, 1, s));
        assertEquals(2000, r.durationMs());
        byte[] want = new byte[20];
        // The click's RMS is sqrt(0.3) of the peak: level 9, a beat over the silent past.
        want[10] = 9 | AudioFileInfo.BEAT_FLAG;
        // The loud block is the peak (15) and beats the mean of the last 8 buckets; its second bucket
        // follows a beat, so it is none.
        want[15] = 15 | AudioFileInfo.BEAT_FLAG;
        want[16] = 15;
        assertArrayEquals(want, r.envelope());
        // OGG gets a duration but no envelope.
        assertNull(AudioFileInfo.analyze(fixture("tone.ogg")).envelope());
    }
}
