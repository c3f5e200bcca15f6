/*
 * Keeps the server's list of radio station presets, read from stations.json inside a tornezo
 * folder in the game config directory. loadOrCreate writes a template with an empty stations array
 * when no file exists and then calls reload. reload parses the JSON, keeps up to 128 entries that
 * pass StationPreset.isValid, and swaps them into a shared copy-on-write list. getPresets hands
 * out a read-only live view of that list.
 */
package pl.tornezo.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.neoforged.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pl.tornezo.station.StationPreset;

public final class StationPresetStorage {

	private static final Logger LOGGER = LogManager.getLogger();
	private static final int MAX_PRESETS = 128;
	/**
	 * Copy-on-write lets readers iterate without an exception while reload clears and refills the
	 * list.
	 */
	private static final CopyOnWriteArrayList<StationPreset> PRESETS = new CopyOnWriteArrayList<>();

	private StationPresetStorage() {
	}

	public static List<StationPreset> getPresets() {
		// The view tracks later reloads, but callers cannot modify it.
		return Collections.unmodifiableList(PRESETS);
	}

	public static Path configFile() {
		return FMLPaths.CONFIGDIR.get().resolve("tornezo").resolve("stations.json");
	}

	public static void loadOrCreate() {
		Path file = configFile();
		try {
			// The folder is created first so that the first run works. A failure here is only
			// logged; reload still runs, finds no file and empties the list.
			Files.createDirectories(file.getParent());
			if (!Files.isRegularFile(file)) {
				Files.write(file, DEFAULT_JSON.getBytes(StandardCharsets.UTF_8));
				LOGGER.info("[{}] Created default station list at {}", "tornezo", file);
			}
		} catch (IOException e) {
			LOGGER.error("[{}] Could not create station config: {}", "tornezo", e.toString());
		}
		reload();
	}

	public static void reload() {
		Path file = configFile();
		// Entries gather in a local list and reach PRESETS only at the end.
		List<StationPreset> loaded = new ArrayList<>();
		try {
			if (!Files.isRegularFile(file)) {
				PRESETS.clear();
				LOGGER.warn("[{}] No station file at {}, using empty list", "tornezo", file);
				return;
			}
			String raw = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
			JsonElement root = JsonParser.parseString(raw);
			if (!root.isJsonObject()) {
				LOGGER.warn("[{}] stations.json root must be an object", "tornezo");
			} else {
				JsonObject obj = root.getAsJsonObject();
				// Gson returns null for a missing key, and throws if "stations" is not an array;
				// the catch below handles that.
				JsonArray arr = obj.getAsJsonArray("stations");
				if (arr != null) {
					for (JsonElement el : arr) {
						// Only accepted entries count toward the cap. With 200 valid entries, the
						// first 128 are kept.
						if (loaded.size() >= MAX_PRESETS) {
							break;
						}
						if (!el.isJsonObject()) {
							continue;
						}
						JsonObject o = el.getAsJsonObject();
						// getAsString throws on an object or array value, which aborts the whole
						// load through the catch.
						String name = o.has("name") ? o.get("name").getAsString() : "";
						String url = o.has("url") ? o.get("url").getAsString() : "";
						StationPreset p = new StationPreset(name, url);
						if (p.isValid()) {
							loaded.add(p);
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.error("[{}] Failed to load stations.json: {}", "tornezo", e.toString());
			// A file that fails to read or parse leaves an empty preset list, not the previous
			// one.
			loaded.clear();
		}
		PRESETS.clear();
		PRESETS.addAll(loaded);
		LOGGER.info("[{}] Loaded {} station preset(s)", "tornezo", PRESETS.size());
	}

	private static final String DEFAULT_JSON = """
		{
		  "_comment": "Edit station name and stream URL. Use /tornezo reload after changes (permission level 2+).",
		  "stations": [
		  ]
		}
		""";
}
