/*
 * Decodes a whole OGG Vorbis file from memory into interleaved stereo shorts for the sink. The
 * file is read into a direct buffer, opened with stb_vorbis, and optionally seeked to startMs.
 * Blocks of up to 4096 frames are then pushed until the data ends, running turns false or the
 * thread is interrupted. Returns false when the file cannot be opened or reports no channels or
 * rate, and true otherwise, even when stopped early. The native handle is closed in finally.
 */
package pl.tornezo.client.audio;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.BufferUtils;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;

import pl.tornezo.audio.AudioDecoders;

/** Dekoder OGG Vorbis przez {@code stb_vorbis} (w paczce LWJGL Minecrafta, bez dodatkowej zależności). */
final class OggDecoder {

    private static final Logger LOGGER = LogManager.getLogger();

    private OggDecoder() {}

    static boolean decode(File f, AudioDecoders.PcmSink sink, BooleanSupplier running, long startMs) throws IOException {
        byte[] bytes = Files.readAllBytes(f.toPath());
        // stb_vorbis reads from a native direct buffer; flip sets the limit to the copied length.
        ByteBuffer data = BufferUtils.createByteBuffer(bytes.length);
        data.put(bytes).flip();

        IntBuffer error = BufferUtils.createIntBuffer(1);
        long handle = STBVorbis.stb_vorbis_open_memory(data, error, null);
        if (handle == 0L) {
            LOGGER.warn("[{}] Could not open OGG {} (STB error {})", "tornezo", f.getName(), error.get(0));
            return false;
        }
        try (STBVorbisInfo info = STBVorbisInfo.malloc()) {
            STBVorbis.stb_vorbis_get_info(handle, info);
            int channels = info.channels();
            int rate = info.sample_rate();
            if (channels < 1 || rate <= 0) return false;

            if (startMs > 0) {
                // Converts ms to a frame index: 1,500 ms at 44,100 Hz is frame 66,150.
                STBVorbis.stb_vorbis_seek(handle, (int) (startMs * rate / 1000L));
            }

            ShortBuffer buf = BufferUtils.createShortBuffer(4096 * channels);
            while (running.getAsBoolean() && !Thread.currentThread().isInterrupted()) {
                buf.clear();
                // Returns frames per channel, and 0 at the end of the data.
                int frames = STBVorbis.stb_vorbis_get_samples_short_interleaved(handle, channels, buf);
                if (frames <= 0) break;
                short[] st = new short[frames * 2];
                for (int i = 0; i < frames; i++) {
                    short l = buf.get(i * channels);
                    // Mono is copied to both sides; channels beyond the second are dropped.
                    short r = channels == 1 ? l : buf.get(i * channels + 1);
                    st[i * 2] = l;
                    st[i * 2 + 1] = r;
                }
                // The length is in shorts, two per frame.
                sink.accept(rate, st, st.length);
            }
            return true;
        } finally {
            STBVorbis.stb_vorbis_close(handle);
        }
    }
}
