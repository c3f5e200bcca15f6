/*
 * Tests the server's station preset file and the client's preset cycling. The first test saves
 * whatever preset file exists, deletes it so loadOrCreate writes a fresh one, then writes a
 * crafted station list, reloads and checks what survives. A finally block restores the saved bytes
 * and reloads, so the shared game keeps its presets. The second test calls nextIndex directly with
 * a current index, a preset count and a step direction.
 */
package pl.tornezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import pl.tornezo.client.ClientStationPresets;
import pl.tornezo.server.StationPresetStorage;
import pl.tornezo.station.StationPreset;

class StationPresetsTest {
    /**
     * Leaves out a property when its argument is null, so entries missing a name or URL can be
     * written.
     */
    static JsonObject entry(String name, String url) {
        JsonObject o = new JsonObject();
        if (name != null) o.addProperty("name", name);
        if (url != null) o.addProperty("url", url);
        return o;
    }

    @Test
    void theStationFileIsCreatedAndOnlyValidEntriesUpTo128Load() throws Exception {
        TestGame.game();
        Path file = StationPresetStorage.configFile();
        // null records that no file existed, so the finally block deletes the file instead of
        // rewriting it.
        byte[] before = Files.exists(file) ? Files.readAllBytes(file) : null;
        try {
            Files.deleteIfExists(file);
            StationPresetStorage.loadOrCreate();
            assertTrue(Files.readString(file).contains("\"stations\""));
            assertEquals(List.of(), StationPresetStorage.getPresets());
            JsonArray stations = new JsonArray();
            stations.add(entry(null, "http://first"));
            stations.add(entry("blank", " "));
            stations.add(entry("no url", null));
            stations.add(entry("long url", "h".repeat(2049)));
            stations.add(entry("n".repeat(257), "http://long-name"));
            // Adds 200 valid entries to push the list past the cap.
            for (int i = 0; i < 200; i++) stations.add(entry("s" + i, "http://s/" + i));
            JsonObject root = new JsonObject();
            root.add("stations", stations);
            Files.writeString(file, root.toString());
            StationPresetStorage.reload();
            List<StationPreset> loaded = StationPresetStorage.getPresets();
            assertEquals(128, loaded.size());
            assertEquals("", loaded.get(0).getName());
            assertEquals("http://first", loaded.get(0).getUrl());
            // The nameless first entry is kept and the four bad ones after it are dropped, so s0
            // to s126 fill the remaining 127 slots: 1 + 127 = 128, and s127 to s199 are cut off.
            assertEquals("s126", loaded.get(127).getName());
            // A truncated document reloads as an empty list rather than keeping the previous
            // presets.
            Files.writeString(file, "{\"stations\": [");
            StationPresetStorage.reload();
            assertEquals(List.of(), StationPresetStorage.getPresets());
        } finally {
            if (before == null) Files.deleteIfExists(file);
            else Files.write(file, before);
            StationPresetStorage.reload();
        }
    }

    @Test
    void presetButtonsCycleThroughTheManualSlotBothWays() {
        // -1 is the manual slot: stepping forward from it gives 0, and from the last preset (2 of
        // 3) gives -1 again. Stepping backward from -1 gives 2 and from 0 gives -1. With zero
        // presets, both directions stay at -1.
        assertEquals(0, ClientStationPresets.nextIndex(-1, 3, 1));
        assertEquals(-1, ClientStationPresets.nextIndex(2, 3, 1));
        assertEquals(2, ClientStationPresets.nextIndex(-1, 3, -1));
        assertEquals(-1, ClientStationPresets.nextIndex(0, 3, -1));
        assertEquals(-1, ClientStationPresets.nextIndex(-1, 0, 1));
        assertEquals(-1, ClientStationPresets.nextIndex(-1, 0, -1));
    }
}
