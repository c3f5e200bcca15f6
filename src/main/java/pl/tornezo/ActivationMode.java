package pl.tornezo;

/**
 * How a radio is switched on. {@link #RIGHT_CLICK} is the default — a click toggles it.
 */
public enum ActivationMode {
    RIGHT_CLICK,
    REDSTONE,
    ALWAYS_ON;

    /**
     * Out-of-range values fall back to RIGHT_CLICK instead of throwing, as
     * {@link RedstoneEmitMode#fromOrdinal} does.
     */
    public static ActivationMode fromOrdinal(int o) {
        ActivationMode[] values = values();
        if (o < 0 || o >= values.length) return RIGHT_CLICK;
        return values[o];
    }
}
