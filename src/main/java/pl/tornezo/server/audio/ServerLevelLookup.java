/*
 * Scans every loaded level of the server for the one whose dimension id equals the given id, and
 * returns null when none matches.
 */
package pl.tornezo.server.audio;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class ServerLevelLookup {

	private ServerLevelLookup() {
	}

	@Nullable
	public static ServerLevel find(MinecraftServer server, ResourceLocation dimensionId) {
		for (ServerLevel level : server.getAllLevels()) {
			if (level.dimension().location().equals(dimensionId)) {
				return level;
			}
		}
		return null;
	}
}
