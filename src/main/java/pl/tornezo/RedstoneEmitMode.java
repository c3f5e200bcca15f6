package pl.tornezo;

/**
 * Redstone emission settings. {@link #OFF} is the default — no redstone at all.
 */
public enum RedstoneEmitMode {
    OFF,
    WHILE_ACTIVE,
    PLAYER_IN_RANGE;

    /**
     * Out-of-range values fall back to OFF instead of throwing. Reordering the constants changes
     * which mode a given ordinal maps to.
     */
    public static RedstoneEmitMode fromOrdinal(int o) {
        RedstoneEmitMode[] values = values();
        if (o < 0 || o >= values.length) return OFF;
        return values[o];
    }
}
