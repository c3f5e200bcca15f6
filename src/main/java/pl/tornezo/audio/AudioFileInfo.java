package pl.tornezo.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jflac.FLACDecoder;
import org.jflac.metadata.StreamInfo;

/** Reads a local audio file to get its duration and a baked loudness
 + beat envelope. */
public final class AudioFileInfo {

    private static final Logger LOGGER = LogManager.getLogger();

    /** Envelope resolution (ms of audio per RMS sample). */
    public static final int BUCKET_MS = 100;
    /** Beat marker flag inside the packed envelope byte (level 0-15 in the low 4 bits). */
    public static final int BEAT_FLAG = 0x10;

    /** The baked per-file envelope: byte[i] = 4-bit loudness level (0-15) and
     the beat flag for the i-th BUCKET_MS slice of the track; null when none was built. */
    public record Result(long durationMs, byte[] envelope) {
    }

    /** Duration cache keyed by absolute path; an entry is only reused while the
     file's size and mtime are unchanged. Value: {size, mtime, durationMs}. */
    private static final ConcurrentHashMap<String, long[]> DURATION_CACHE = new ConcurrentHashMap<>();

    private AudioFileInfo() {
    }

    /** The file duration in ms without a full decode (0 for unsupported
     formats or unreadable files), memoized per file state. */
    public static long durationMs(File f) {
        // The absolute path is the key, so different relative paths to the same file share one
        // cache entry.
        String key = f.getAbsolutePath();
        long[] c = DURATION_CACHE.get(key);
        // An entry is reused only while both size and mtime still match, so any change to the file
        // forces a fresh read.
        if (c != null && c[0] == f.length() && c[1] == f.lastModified()) return c[2];
        long d = 0;
        try {
            d = switch (AudioDecoders.extensionOf(f)) {
                case "mp3" -> mp3Duration(f);
                case "wav" -> wavDuration(f);
                case "flac" -> flacDuration(f);
                case "ogg" -> oggDuration(f);
                default -> 0;
            };
        } catch (Exception e) {
            LOGGER.warn("[{}] Could not read duration of {}: {}", "tornezo", f.getName(), e.toString());
        }
        // Failures are cached too, as 0, so an unreadable file is not read again until its size or
        // mtime changes.
        DURATION_CACHE.put(key, new long[]{f.length(), f.lastModified(), d});
        return d;
    }

    private static long mp3Duration(File f) throws IOException, BitstreamException {
        // per-frame durations are variable (VBR), so walk the frames
        double ms = 0;
        try (FileInputStream in = new FileInputStream(f)) {
            Bitstream bs = new Bitstream(in);
            try {
                Header h;
                while ((h = bs.readFrame()) != null) {
                    ms += h.ms_per_frame();
                    bs.closeFrame();
                }
            } finally {
                bs.close();
            }
        }
        return (long) ms;
    }

    private static long wavDuration(File f) throws Exception {
        AudioFileFormat ff = AudioSystem.getAudioFileFormat(f);
        long frames = ff.getFrameLength();
        float rate = ff.getFormat().getSampleRate();
        // AudioSystem reports an unknown frame count or rate as a negative value, which gives 0
        // here. Example: 441000 frames at 44100 Hz give 10000 ms.
        return frames > 0 && !(rate <= 0) ? (long) (1000.0 * frames / rate) : 0;
    }

    private static long flacDuration(File f) throws IOException {
        try (FileInputStream in = new FileInputStream(f)) {
            StreamInfo si = new FLACDecoder(in).readStreamInfo();
            // A total of 0 samples gives 0 ms. Example: 2646000 samples at 44100 Hz give 60000 ms.
            return si.getSampleRate() <= 0 ? 0 : 1000L * si.getTotalSamples() / si.getSampleRate();
        }
    }

    /** The last Ogg page's granule is the stream end sample (in the rate
     from the Vorbis identification header). */
    private static long oggDuration(File f) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
            // sample rate from the "\1vorbis" identification header
            byte[] head = new byte[512];
            int n = raf.read(head);
            int rate = 0;
            // The rate starts 12 bytes after the packet type byte (1 type, 6 "vorbis", 4 version,
            // 1 channels). The i + 16 bound keeps its four bytes inside what was read.
            for (int i = 0; i + 16 < n; i++) {
                if (head[i] == 1 && head[i + 1] == 'v' && head[i + 2] == 'o' && head[i + 3] == 'r'
                        && head[i + 4] == 'b' && head[i + 5] == 'i' && head[i + 6] == 's') {
                    int o = i + 12;
                    rate = (head[o] & 0xFF) | ((head[o + 1] & 0xFF) << 8)
                            | ((head[o + 2] & 0xFF) << 16) | ((head[o + 3] & 0xFF) << 24); // LE
                    break;
                }
            }
            if (rate <= 0) return 0;
            // granule position of the last page (OggS....), searched in the tail
            long len = raf.length();
            // Only the last 64 KiB is searched, or the whole file when it is shorter.
            byte[] tail = new byte[(int) Math.min(len, 64 * 1024)];
            raf.seek(len - tail.length);
            raf.readFully(tail);
            // Scanning backward finds the last page first. Starting 14 bytes from the end keeps
            // the granule bytes at offsets 6 to 13 in range.
            for (int i = tail.length - 14; i >= 0; i--) {
                if (tail[i] == 'O' && tail[i + 1] == 'g' && tail[i + 2] == 'g' && tail[i + 3] == 'S') {
                    long granule = 0;
                    // The 8-byte granule is little-endian, so it is built from the highest byte
                    // down.
                    for (int b = 7; b >= 0; b--) granule = (granule << 8) | (tail[i + 6 + b] & 0xFF);
                    return granule <= 0 ? 0 : 1000L * granule / rate;
                }
            }
            return 0;
        }
    }

    /** Builds the baked envelope: decode → mono → per 100 ms RMS → peak
     normalization → beats against the recent mean level. Only mp3, wav and
     flac files get an envelope; on other files or a decode failure it is null. */
    public static Result analyze(File f) {
        long dur = durationMs(f);
        String ext = AudioDecoders.extensionOf(f);
        // Ogg files still get a duration but never an envelope.
        if (!(ext.equals("mp3") || ext.equals("wav") || ext.equals("flac")))
            return new Result(dur, null);
        EnvelopeBuilder env = new EnvelopeBuilder();
        try {
            AudioDecoders.decodeFile(f, env::accept, () -> true, 0);
        } catch (Exception e) {
            LOGGER.warn("[{}] Envelope analysis failed for {}: {}", "tornezo", f.getName(), e.toString());
            return new Result(dur, null);
        }
        return new Result(dur, env.finish());
    }

    /** Streaming RMS-per-bucket aggregator and level/beat packing. */
    private static final class EnvelopeBuilder {
        private double[] rms = new double[1024];
        private int count;
        private double sumSq;
        private int frames;
        private int bucketFrames = -1;

        void accept(int rate, short[] stereo, int len) {
            // The bucket size comes from the first chunk's rate and holds for the whole file.
            // 44100 Hz gives 4410 frames per bucket. The floor of 1 covers rates below 10 Hz.
            if (bucketFrames < 0) bucketFrames = Math.max(1, rate * BUCKET_MS / 1000);
            // Samples are read as interleaved pairs and averaged to mono. An odd trailing sample
            // is dropped.
            for (int i = 0; i + 1 < len; i += 2) {
                double m = (stereo[i] + stereo[i + 1]) * 0.5;
                sumSq += m * m;
                if (++frames >= bucketFrames) {
                    push(Math.sqrt(sumSq / frames));
                    sumSq = 0;
                    frames = 0;
                }
            }
        }

        private void push(double v) {
            // Capacity doubles when full.
            if (count == rms.length) rms = Arrays.copyOf(rms, count * 2);
            rms[count++] = v;
        }

        byte[] finish() {
            // A partial last bucket is averaged over its own frame count, not a full bucket.
            if (frames > 0) push(Math.sqrt(sumSq / frames)); // tail flush
            // levels normalized by the file's peak RMS
            double max = 1;
            for (int i = 0; i < count; i++) max = Math.max(max, rms[i]);
            byte[] out = new byte[count];
            // beat: a level of at least 6 that exceeds the mean of the last
            // 8 buckets (~0.8 s) by more than 2, never in two buckets in a row
            double[] avg = new double[8];
            boolean prevBeat = false;
            for (int i = 0; i < count; i++) {
                // Example: half the peak RMS gives 15 × 0.5^0.8 ≈ 8.6, which rounds to 9.
                int level = (int) Math.round(15 * Math.pow(rms[i] / max, 0.8)); // boosts the midrange
                double mean = 0;
                for (double sample : avg) mean += sample;
                mean /= avg.length;
                boolean beat = level >= 6 && level > mean + 2.0 && !prevBeat;
                // This is written after the test, so a bucket never counts toward its own mean.
                avg[i % avg.length] = level;
                prevBeat = beat;
                out[i] = (byte) (level | (beat ? BEAT_FLAG : 0));
            }
            return out;
        }
    }
}
