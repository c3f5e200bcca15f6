package pl.tornezo.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Encodes/decodes a local audio file as a URL-field value of the form:
 * {@code tornezolocal:<base64url(absolute path)>}
 * <p>
 * The file lives on the client that picked it, so only that client can play it.
 */
public final class LocalMp3PathCodec {
    public static final String PREFIX = "tornezolocal:";

    private LocalMp3PathCodec() {}

    public static boolean isLocalFileSpec(String s) {
        return s != null && s.startsWith(PREFIX);
    }

    /**
     * The URL-safe alphabet without padding keeps the spec free of '+', '/' and '=', as in
     * RadioStoredAudioCodec.
     */
    public static String encode(File file) {
        return PREFIX + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(file.getAbsolutePath().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Null when the value is no local spec or its payload is not valid base64. The file is not
     * checked for existence.
     */
    @Nullable
    public static File decodeToFile(String spec) {
        if (!isLocalFileSpec(spec)) return null;
        try {
            String path = new String(Base64.getUrlDecoder().decode(spec.substring(PREFIX.length())),
                    StandardCharsets.UTF_8);
            return path.isEmpty() ? null : new File(path);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A typed path ending in an audio extension becomes a local spec; everything else (empty,
     * already a spec, a stored token, a web URL) comes back unchanged. The path need not exist.
     */
    public static String normalizeLocalPathInput(String s) {
        if (s == null || s.isEmpty() || isLocalFileSpec(s) || RadioStoredAudioCodec.isStoredSpec(s)
                || s.contains("://") || !isAudioFileName(s)) {
            return s;
        }
        return encode(new File(s));
    }

    /**
     * The file named by a local spec or a plain path, when it exists and is an .mp3, .wav, .ogg or
     * .flac file; otherwise null.
     */
    @Nullable
    public static File resolveExistingLocalAudioFile(String specOrPath) {
        if (specOrPath == null) return null;
        String s = specOrPath.trim();
        if (s.isEmpty() || s.contains("://") || RadioStoredAudioCodec.isStoredSpec(s)) return null;
        File f = isLocalFileSpec(s) ? decodeToFile(s) : new File(s);
        return f != null && f.isFile() && isAudioFileName(f.getName()) ? f : null;
    }

    private static boolean isAudioFileName(String name) {
        // Lower-cased first, so ".MP3" matches too.
        String n = name.toLowerCase(Locale.ROOT);
        return n.endsWith(".mp3") || n.endsWith(".wav") || n.endsWith(".ogg") || n.endsWith(".flac");
    }
}
