/*
 * Builds and parses the string that names a stored uploaded audio file: encode joins revision,
 * dimension namespace and path, block coordinates and extension with pipes, Base64url-encodes the
 * result without padding and adds PREFIX, and decode reverses those steps. decode returns null
 * rather than throwing for any string it cannot turn back into a Parsed value.
 */
package pl.tornezo.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Encodes/decodes uploaded audio source strings of the form:
 * {@code radiocraftstored:<base64url(revision|namespace|path|x|y|z|ext)>}
 * <p>
 * revision is the stored-file version.
 */
public final class RadioStoredAudioCodec {
    public static final String PREFIX = "radiocraftstored:";
    /**
     * 50 MiB, that is 52,428,800 bytes.
     */
    public static final int MAX_STORED_AUDIO_BYTES = 50 * 1024 * 1024; // 50 MB
    /**
     * 24 KiB, that is 24,576 bytes, so a file of MAX_STORED_AUDIO_BYTES needs 2,134 chunks (the
     * last one partial).
     */
    public static final int UPLOAD_CHUNK_BYTES = 24 * 1024;

    private RadioStoredAudioCodec() {}

    public static boolean isStoredSpec(String s) {
        return s != null && s.startsWith(PREFIX);
    }

    public static String encode(int revision, ResourceLocation dimension, BlockPos origin, String extNoDot) {
        // For example, revision 3 in minecraft:overworld at (10, 64, -5) with "ogg" gives
        // "3|minecraft|overworld|10|64|-5|ogg" before encoding.
        String payload = revision
                + "|"
                + dimension.getNamespace()
                + "|"
                + dimension.getPath()
                + "|"
                + origin.getX()
                + "|"
                + origin.getY()
                + "|"
                + origin.getZ()
                + "|"
                + extNoDot;
        return PREFIX + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(payload.getBytes(StandardCharsets.UTF_8));
    }

    public static Parsed decode(String spec) {
        if (!isStoredSpec(spec)) return null;
        try {
            String b64 = spec.substring(PREFIX.length());
            String payload = new String(Base64.getUrlDecoder().decode(b64), StandardCharsets.UTF_8);
            // The limit of 7 keeps any further pipes inside the extension field, which then fails
            // the extension check below.
            String[] p = payload.split("\\|", 7);
            if (p.length != 7) return null;
            int rev = Integer.parseInt(p[0]);
            ResourceLocation dim = ResourceLocation.fromNamespaceAndPath(p[1], p[2]);
            int x = Integer.parseInt(p[3]);
            int y = Integer.parseInt(p[4]);
            int z = Integer.parseInt(p[5]);
            String ext = p[6].toLowerCase();
            // The extension is checked only here, so encode accepts values that decode rejects.
            if (!ext.equals("mp3") && !ext.equals("wav") && !ext.equals("ogg") && !ext.equals("flac")) return null;
            return new Parsed(rev, dim, new BlockPos(x, y, z), ext);
        } catch (Exception e) {
            return null;
        }
    }

    public static final class Parsed {
        public final int revision;
        public final ResourceLocation dimension;
        public final BlockPos pos;
        public final String extNoDot;

        public Parsed(int revision, ResourceLocation dimension, BlockPos pos, String extNoDot) {
            this.revision = revision;
            this.dimension = dimension;
            this.pos = pos;
            this.extNoDot = extNoDot;
        }
    }
}
