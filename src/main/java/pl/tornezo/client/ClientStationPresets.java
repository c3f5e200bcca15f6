package pl.tornezo.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.tornezo.station.StationPreset;

/** Client-side copy of the global station list (populated by {@code StationPresetsSyncPacket}). */
public final class ClientStationPresets {
    public static final ClientStationPresets INSTANCE = new ClientStationPresets();

    /**
     * Guarded by this object's lock; every accessor is synchronized.
     */
    private final List<StationPreset> presets = new ArrayList<>();

    private ClientStationPresets() {}

    /**
     * A null list leaves the presets empty.
     */
    public synchronized void replaceAll(List<StationPreset> list) {
        presets.clear();
        if (list != null) {
            presets.addAll(list);
        }
    }

    public synchronized List<StationPreset> getPresets() {
        // Returns a snapshot copy, so a later replaceAll does not change a list a caller already
        // holds.
        return Collections.unmodifiableList(new ArrayList<>(presets));
    }

    public synchronized int size() {
        return presets.size();
    }

    /**
     * An out-of-range index gives null instead of throwing.
     */
    public synchronized StationPreset get(int index) {
        if (index < 0 || index >= presets.size()) {
            return null;
        }
        return presets.get(index);
    }

    /**
     * Next station in a cycle with “manual URL / no preset” as slot {@code -1}, then preset indices
     * {@code 0..size-1}. {@code delta} is {@code +1} or {@code -1}.
     *
     * @param current current value: {@code -1} = manual/no preset; {@code >=0} = preset index
     * @return new current (same convention), or {@code -1} if {@code size <= 0} (no navigation)
     */
    public static int nextIndex(int current, int size, int delta) {
        if (size <= 0) {
            return -1;
        }
        // Map -1 / 0 / ... to 0 / 1 / 2 / ...
        final int cycleLen = size + 1;
        int cur = current + 1;
        // floorMod keeps stepping back non-negative. Size 3, current -1, delta -1: floorMod(-1, 4)
        // = 3, returns 2 (last preset). Current 2, delta +1: floorMod(4, 4) = 0, returns -1.
        int next = Math.floorMod(cur + delta, cycleLen);
        return next - 1;
    }
}
