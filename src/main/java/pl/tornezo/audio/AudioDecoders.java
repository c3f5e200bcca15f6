package pl.tornezo.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.Obuffer;
import javazoom.jl.decoder.SampleBuffer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pl.tornezo.TorneZo;

/**
 * Decodes audio files into stereo 16-bit PCM shorts and pushes them into a sink. Supports
 * WAV ({@code javax.sound}), FLAC ({@code org.jflac}) and MP3 ({@code javazoom.jl}).
 */
public final class AudioDecoders {
    private static final Logger LOGGER = LogManager.getLogger();

    /** Receives decoded chunks. {@code pcmStereo} is interleaved L/R S16 at {@code sourceRate}. */
    public interface PcmSink {
        void accept(int sourceRate, short[] pcmStereo, int shortCount);
    }

    private AudioDecoders() {
    }

    /** Lowercase extension without the dot ("" if none). */
    public static String extensionOf(File f) {
        // Locale.ROOT keeps lowercasing independent of the default locale. "Song.MP3" gives "mp3",
        // "a.tar.gz" gives "gz", and "noext" gives "".
        String n = f.getName().toLowerCase(Locale.ROOT);
        int dot = n.lastIndexOf('.');

        return dot < 0 ? "" : n.substring(dot + 1);
    }

    /**
     * Decodes {@code f} with its format-specific decoder, honoring the stop flag. Returns
     * {@code false} only when the file was not actually decoded (unsupported format, or a layout
     * the decoder cannot handle).
     *
     * @param startMs decoding starts at this offset in milliseconds.
     */
    public static boolean decodeFile(File f, PcmSink sink, BooleanSupplier running, long startMs) throws IOException {
        try {
            switch (extensionOf(f)) {
                case "wav" -> {
                    return decodeWav(f, sink, running, startMs);
                }

                case "flac" -> {
                    return decodeFlac(f, sink, running, startMs);
                }

                // MP3 always reports true: read and decode errors are logged inside decodeMp3 and
                // simply end or skip frames.
                case "mp3" -> {
                    try (FileInputStream in = new FileInputStream(f)) {
                        decodeMp3(in, sink, running, startMs);
                    }

                    return true;
                }

                default -> {
                    return false;
                }
            }
        } catch (StopException ignored) {  /* user-requested stop mid-decode */
            // A stop thrown from any decoder callback lands here and is reported as decoded; a
            // FLAC layout the decoder refuses is reported as not decoded before this.
            return true;
        }
    }

    /** Sentinel thrown out of PCM callbacks to abort decoding when the track is being stopped. */
    public static final class StopException extends RuntimeException {
        public StopException() {
            super(null, null, false, false); // no message/stack — thrown per stopped frame/block
        }
    }

    /** MP3 source reader — kept on {@link java.io.InputStream} so callers can pass arbitrary streams. */
    public static void decodeMp3(InputStream in, PcmSink sink, BooleanSupplier running, long startMs) {
        Bitstream bitstream = new Bitstream(in);
        Decoder decoder = new Decoder();
        // The seek is frame-granular and lands on the first frame at or after startMs. With 26.12
        // ms frames and startMs 1000, 39 frames are skipped and playback starts near 1019 ms.
        double skipped = 0;

        try {
            while (running.getAsBoolean() && !Thread.currentThread().isInterrupted()) {
                Header h;

                try {
                    h = bitstream.readFrame();
                } catch (BitstreamException e) {
                    LOGGER.warn("[{}] Read frame: {}", TorneZo.MOD_ID, e.toString());
                    // A read error ends the track rather than trying to resynchronise.
                    break;
                }

                // A null header marks the end of the stream.
                if (h == null) {
                    break;
                }

                if (skipped < startMs) {  // walk to the requested offset without decoding
                    skipped += h.ms_per_frame();
                    // Each readFrame must be paired with closeFrame before the next read,
                    // including for frames skipped without decoding.
                    bitstream.closeFrame();
                    continue;
                }

                Obuffer output;

                try {
                    output = decoder.decodeFrame(h, bitstream);
                } catch (DecoderException e) {
                    LOGGER.warn("[{}] Decode frame: {}", TorneZo.MOD_ID, e.toString());
                    bitstream.closeFrame();
                    // A frame that fails to decode is dropped, and decoding continues with the
                    // next one.
                    continue;
                }

                if (output instanceof SampleBuffer sb) {
                    // A reported channel count of 0 is treated as mono.
                    int channels = Math.max(1, sb.getChannelCount());
                    short[] pcm = sb.getBuffer();
                    // len counts shorts in the buffer. For stereo the buffer is already
                    // interleaved L/R, so it is passed to the sink as is.
                    int len = sb.getBufferLength();

                    // Upmix mono to stereo.
                    if (channels == 1) {
                        short[] st = new short[len * 2];

                        for (int i = 0; i < len; i++) {
                            st[i * 2] = pcm[i];
                            st[i * 2 + 1] = pcm[i];
                        }

                        // For example, 1152 mono samples become 2304 interleaved shorts.
                        sink.accept(sb.getSampleFrequency(), st, len * 2);
                    } else {
                        sink.accept(sb.getSampleFrequency(), pcm, len);
                    }

                    bitstream.closeFrame();
                } else {
                    bitstream.closeFrame();
                }
            }
        } finally {
            try {
                // Close failures are swallowed so they cannot replace the decode outcome or an
                // in-flight exception.
                bitstream.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static boolean decodeWav(File f, PcmSink sink, BooleanSupplier running, long startMs) throws IOException {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(f)) {
            AudioFormat src = in.getFormat();
            int ch = src.getChannels();
            float rate = src.getSampleRate();

            // Only mono or stereo at rates up to 192 kHz is accepted. Anything else is reported as
            // not decoded.
            if (ch < 1 || ch > 2 || rate <= 0 || rate > 192_000) {
                return false;
            }

            // Signed 16-bit little-endian (the last argument is bigEndian = false), keeping the
            // source rate and channel count, with a frame size of ch * 2 bytes.
            AudioFormat target = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED, rate, 16, ch, ch * 2, rate, false);

            try (AudioInputStream pcm = AudioSystem.getAudioInputStream(target, in)) {
                int frameBytes = ch * 2;  // bytes per PCM frame (one sample across all channels)

                // The frame count is truncated before multiplying, so the skip is whole frames.
                // 1500 ms of 44.1 kHz stereo is 66150 frames, which is 264600 bytes.
                for (long toSkip = (long) (startMs * rate / 1000.0) * frameBytes; toSkip > 0; ) {  // seek by skip
                    long s = pcm.skip(toSkip);

                    if (s <= 0) {
                        // A skip that makes no progress means the offset is at or past the end.
                        // Nothing is played, but the file still counts as decoded.
                        return true;
                    }

                    toSkip -= s;
                }

                // 8192 bytes is 2048 stereo frames (about 46 ms) or 4096 mono frames (about 93 ms)
                // at 44.1 kHz.
                byte[] raw = new byte[8192];  // ~46 ms @ 44.1 kHz

                while (running.getAsBoolean() && !Thread.currentThread().isInterrupted()) {
                    int n = pcm.read(raw);

                    if (n <= 0) {
                        break;
                    }

                    // AudioInputStream reads only whole frames, so n is a multiple of frameBytes.
                    int frames = n / frameBytes;
                    short[] st = new short[frames * 2];

                    for (int i = 0; i < frames; i++) {  // little-endian S16, interleaved by channel
                        int o = i * frameBytes;
                        // The low byte is masked and the high byte keeps its sign. Bytes 0x00 0x80
                        // give -32768.
                        short l = (short) ((raw[o] & 0xFF) | (raw[o + 1] << 8));
                        short r = (ch == 1) ? l : (short) ((raw[o + 2] & 0xFF) | (raw[o + 3] << 8));
                        st[i * 2] = l;
                        st[i * 2 + 1] = r;
                    }

                    // Fractional sample rates are truncated by the int cast.
                    sink.accept((int) rate, st, st.length);
                }

                return true;
            } catch (IllegalArgumentException e) {  // format cannot be converted to 16-bit PCM
                LOGGER.warn("[{}] WAV not convertible: {} ({})", TorneZo.MOD_ID, f.getName(), e.toString());
                return false;
            }
        } catch (javax.sound.sampled.UnsupportedAudioFileException e) {
            LOGGER.warn("[{}] Unsupported or corrupt WAV: {} ({})", TorneZo.MOD_ID, f.getName(), e.toString());
            return false;
        }
    }

    /**
     * 8-bit samples move into the high byte, so 0x7F becomes 32512. 24-bit samples keep their two
     * most significant bytes and drop the lowest.
     */
    private static short sample16(byte[] d, int o, int bytesPerSample) {
        if (bytesPerSample == 1) {
            return (short) (d[o] << 8);
        }

        // keep the top 16 bits of a little-endian sample
        return (short) ((d[o + bytesPerSample - 2] & 0xFF) | (d[o + bytesPerSample - 1] << 8));
    }

    private static boolean decodeFlac(File f, PcmSink sink, BooleanSupplier running, long startMs) throws IOException {
        try (FileInputStream in = new FileInputStream(f)) {
            // decode() runs on this thread and calls the processor below for stream info and each
            // PCM block.
            org.jflac.FLACDecoder decoder = new org.jflac.FLACDecoder(in);
            // This is a one-element array so the anonymous processor can clear the flag.
            boolean[] ok = {true};
            decoder.addPCMProcessor(new org.jflac.PCMProcessor() {
                // These defaults apply only if PCM arrives before stream info.
                int rate = 44_100, channels = 2, bytesPerSample = 2;
                long skipFrames = -1;

                @Override
                public void processStreamInfo(org.jflac.metadata.StreamInfo info) {
                    rate = info.getSampleRate();
                    channels = info.getChannels();
                    // 16 bits gives 2 bytes and 24 bits gives 3. The check below rejects 32-bit
                    // samples and more than two channels.
                    bytesPerSample = Math.max(1, info.getBitsPerSample() / 8);

                    if (channels < 1 || channels > 2 || bytesPerSample > 3) {
                        ok[0] = false;
                    }

                    // For example, startMs 2000 at 48000 Hz gives 96000 frames to drop.
                    skipFrames = (long) (startMs * rate / 1000.0);  // <= 0 → decode from the start
                }

                @Override
                public void processPCM(org.jflac.util.ByteData pcm) {
                    if (!running.getAsBoolean() || Thread.currentThread().isInterrupted() || !ok[0]) {
                        // The processor has no return value to halt decode(), so an exception is
                        // the only way out. It also fires once the layout has been rejected.
                        throw new StopException(); // abort decoding promptly
                    }

                    byte[] d = pcm.getData();
                    int frameBytes = channels * bytesPerSample;
                    int frames = pcm.getLen() / frameBytes;
                    int first = 0;

                    if (skipFrames > 0) {  // seek: skip whole chunks past the offset before converting
                        // A block that lies entirely before the offset is dropped without
                        // converting it.
                        if (skipFrames >= frames) {
                            skipFrames -= frames;
                            return;
                        }

                        // The cast is safe because skipFrames is below frames, which is an int.
                        first = (int) skipFrames;
                        skipFrames = 0;
                    }

                    short[] st = new short[(frames - first) * 2];  // JFLAC emits little-endian S8/S16/S24
                    for (int i = first; i < frames; i++) {
                        int o = i * frameBytes;
                        short l = sample16(d, o, bytesPerSample);
                        short r = (channels == 2) ? sample16(d, o + bytesPerSample, bytesPerSample) : l;
                        st[(i - first) * 2] = l;
                        st[(i - first) * 2 + 1] = r;
                    }

                    sink.accept(rate, st, st.length);
                }
            });
            try {
                decoder.decode();
            } catch (StopException e) {
                // A stop thrown for a rejected layout is no decode; a user stop goes on to the caller.
                if (ok[0]) throw e;
            }
            return ok[0]; // false if the stream had an unsupported layout (e.g. 3+ channels)
        }
    }
}
