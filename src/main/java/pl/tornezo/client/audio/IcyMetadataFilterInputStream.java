/*
 * Strips in-band stream metadata, where every metaInterval audio bytes are followed by one length
 * byte and length × 16 bytes of metadata. countdown holds the audio bytes left before the next
 * block. Reads are cut at that boundary, and refillIfNeeded skips the block and resets the
 * countdown. A non-positive interval passes everything through.
 */
package pl.tornezo.client.audio;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Usuwa Icecast/Shoutcast {@code icy-metadata} z surowego strumienia MP3 (metadane po N bajtach audio).
 */
public final class IcyMetadataFilterInputStream extends FilterInputStream {

    private final int metaInterval;
    private int countdown;

    public IcyMetadataFilterInputStream(InputStream in, int metaInterval) {
        super(in);
        this.metaInterval = metaInterval;
        this.countdown = metaInterval > 0 ? metaInterval : 0;
    }

    @Override
    public int read() throws IOException {
        if (metaInterval <= 0) return super.read();
        refillIfNeeded();
        int b = super.read();
        if (b >= 0) countdown--;
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (metaInterval <= 0) return super.read(b, off, len);
        if (len == 0) return 0;
        refillIfNeeded();
        // countdown is still zero after a refill only when the stream ended inside metadata.
        if (countdown <= 0) return -1;
        // nie czytamy poza granicę bloku metadanych
        int n = super.read(b, off, Math.min(len, countdown));
        if (n > 0) countdown -= n;
        return n;
    }

    private void refillIfNeeded() throws IOException {
        while (metaInterval > 0 && countdown <= 0) {
            int metaLenByte = super.read();
            if (metaLenByte < 0) return;
            // For example, a length byte of 2 skips 32 bytes, and 0 means no metadata this time.
            int skip = metaLenByte * 16;
            while (skip-- > 0) {
                if (super.read() < 0) return;
            }
            countdown = metaInterval;
        }
    }
}
