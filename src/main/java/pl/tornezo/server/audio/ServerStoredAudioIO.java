/*
 * Maps uploaded audio to files under the world folder in tornezo/stored_audio, with one subfolder
 * per dimension. File names combine the block coordinates, revision and extension. fileFor,
 * fileForParsed and deleteRevision rebuild the same path from the same inputs. dimensionDir
 * creates the folder on every call, so callers never need to create it themselves.
 */
package pl.tornezo.server.audio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Saves uploads under {@code world/tornezo/stored_audio/}.
 */
public final class ServerStoredAudioIO {

	private ServerStoredAudioIO() {
	}

	/** Directory for one dimension, e.g. {@code stored_audio/minecraft_overworld/}. */
	public static Path dimensionDir(ServerLevel world) throws IOException {
		ResourceLocation dim = world.dimension().location();
		// minecraft:the_nether becomes minecraft_the_nether. sanitizeFolder turns every other
		// character, such as a '/' in the path, into '_', so the name stays a single folder.
		String folder = dim.getNamespace() + "_" + dim.getPath();
		Path base = world.getServer().getWorldPath(LevelResource.ROOT);
		Path dir = base.resolve("tornezo").resolve("stored_audio").resolve(sanitizeFolder(folder));
		Files.createDirectories(dir);
		return dir;
	}

	private static String sanitizeFolder(String name) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if ((c >= 'a' && c <= 'z')
					|| (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')
					|| c == '-' || c == '_') {
				b.append(c);
			} else {
				b.append('_');
			}
		}
		return b.toString();
	}

	public static Path fileFor(ServerLevel world, BlockPos pos, int revision, String extNoDot) throws IOException {
		Path dir = dimensionDir(world);
		// Block (10, -5, 3) at revision 2 with mp3 gives r10_-5_3_v2.mp3; negative coordinates
		// keep their minus sign.
		String name = "r" + pos.getX() + "_" + pos.getY() + "_" + pos.getZ() + "_v" + revision + "." + extNoDot;
		return dir.resolve(name);
	}

	/** Path for a parsed stored-audio token from this dimension's folder. */
	public static Path fileForParsed(ServerLevel world, pl.tornezo.util.RadioStoredAudioCodec.Parsed p) throws IOException {
		return fileFor(world, p.pos, p.revision, p.extNoDot);
	}

	public static void deleteIfExists(Path path) throws IOException {
		Files.deleteIfExists(path);
	}

	public static void deleteRevision(ServerLevel world, BlockPos pos, int revision) throws IOException {
		// A revision below 1 means nothing was stored yet, so a first upload at revision 1 deletes
		// nothing.
		if (revision < 1) {
			return;
		}
		Path dir = dimensionDir(world);
		String base = "r" + pos.getX() + "_" + pos.getY() + "_" + pos.getZ() + "_v" + revision;
		// All four accepted extensions are tried because the caller does not pass the earlier
		// revision's extension.
		Files.deleteIfExists(dir.resolve(base + ".mp3"));
		Files.deleteIfExists(dir.resolve(base + ".wav"));
		Files.deleteIfExists(dir.resolve(base + ".ogg"));
		Files.deleteIfExists(dir.resolve(base + ".flac"));
	}
}
