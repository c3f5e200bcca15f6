package pl.tornezo.util;

/**
 * Client-side alignment with the server clock (System.currentTimeMillis). The offset is taken from a received
 * server time: {@code offset = serverMs - clientMs} at receipt.
 */
public final class ClockSync {
    /**
     * Volatile makes this 64-bit offset read and write atomically and become visible across
     * threads.
     */
    private static volatile long offsetMs = 0L;

    private ClockSync() {}

    /** Estimated server time in ms (client approximation). Falls back to local clock until the first server time. */
    public static long serverNow() {
        return System.currentTimeMillis() + offsetMs;
    }

    /** Apply one server-measured time. */
    public static void onServerTime(long serverMillis) {
        // Each call replaces the offset outright, so one sample's delivery delay stays in it.
        offsetMs = serverMillis - System.currentTimeMillis();
    }

    /** Clears the offset so the next received server time calibrates cleanly. */
    public static void reset() {
        offsetMs = 0L;
    }
}
