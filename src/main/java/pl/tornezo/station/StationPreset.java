package pl.tornezo.station;

/**
 * One entry of {@code stations.json}: a display name and a stream URL.
 */
public final class StationPreset {
    /**
     * The limits StationPresetsSyncPacket reads with, so a valid preset always decodes.
     */
    private static final int MAX_NAME_LENGTH = 256;
    private static final int MAX_URL_LENGTH = 2048;

    private final String name;
    private final String url;

    /**
     * Null becomes an empty string.
     */
    public StationPreset(String name, String url) {
        this.name = name == null ? "" : name;
        this.url = url == null ? "" : url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A blank name is allowed (the URL is shown instead); a blank URL is not.
     */
    public boolean isValid() {
        return !url.isBlank() && url.length() <= MAX_URL_LENGTH && name.length() <= MAX_NAME_LENGTH;
    }
}
