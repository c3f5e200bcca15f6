/*
 * Collects audio that clients send in chunks, with one pending session per player keyed by UUID. A
 * finished upload becomes stored audio for a radio block or a new track on a stage controller.
 * start or startStage checks reach, block, size and extension, then opens a session. append copies
 * chunks into the session's buffer. The chunk marked last leads to finish, which ends the session,
 * writes the bytes through ServerStoredAudioIO and sends the player a result packet. Stage tracks
 * are analysed off the server thread and added back on it.
 */
package pl.tornezo.server.audio;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import pl.tornezo.ActivationMode;
import pl.tornezo.RedstoneEmitMode;
import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.block.StageControllerBlockEntity;
import pl.tornezo.config.RadioConfig;
import pl.tornezo.core.registry.TorneZoItems;
import pl.tornezo.network.RadioAudioUploadResultPacket;
import pl.tornezo.util.RadioStoredAudioCodec;

/**
 * Receives chunked audio from the client and saves under {@code world/tornezo/stored_audio/}.
 */
public final class ServerRadioUploadManager {

	/**
	 * Squared distance: 64 is 8 blocks from the block centre. startStage allows 144, which is 12
	 * blocks.
	 */
	private static final double MAX_EDIT_DISTANCE_SQ = 64.0;

	private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

	private ServerRadioUploadManager() {
	}

	/** @return false if the upload was rejected immediately */
	public static boolean start(ServerPlayer player, BlockPos pos, int totalBytes, String extNoDot,
			String stationName, float volume, int range, boolean looped, ActivationMode mode, RedstoneEmitMode emit) {
		if (!(player.level() instanceof ServerLevel world)) {
			return false;
		}
		if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > MAX_EDIT_DISTANCE_SQ) {
			return false;
		}
		boolean holdingEditor = player.getItemInHand(InteractionHand.MAIN_HAND).getItem() == TorneZoItems.RADIO_EDITOR.get()
			|| player.getItemInHand(InteractionHand.OFF_HAND).getItem() == TorneZoItems.RADIO_EDITOR.get();
		if (!holdingEditor) {
			return false;
		}
		BlockEntity blockEntity = world.getBlockEntity(pos);
		if (!(blockEntity instanceof RadioBlockEntity)) {
			return false;
		}
		if (totalBytes <= 0 || totalBytes > maxUploadBytes()) {
			return false;
		}
		// The lower-cased extension also names the stored file and goes into the token, so "MP3"
		// and "mp3" are stored alike.
		String ext = extNoDot.toLowerCase();
		if (!ext.equals("mp3") && !ext.equals("wav") && !ext.equals("ogg") && !ext.equals("flac")) {
			return false;
		}
		UUID id = player.getUUID();
		// put replaces any unfinished session from this player, and that session's received bytes
		// are dropped.
		SESSIONS.put(id, new Session(world, pos, totalBytes, ext, stationName, volume, range, looped, mode, emit));
		return true;
	}

	/** The server's upload cap, at most the hard 50 MiB; radio and stage uploads share it. */
	private static long maxUploadBytes() {
		// The 1024L factors make the product a long. For example, a setting of 20 gives 20971520
		// bytes when that is below the hard cap.
		return Math.min(RadioStoredAudioCodec.MAX_STORED_AUDIO_BYTES, RadioConfig.MAX_UPLOAD_MB.get() * 1024L * 1024L);
	}

	/**
	 * Start a Stage Controller track upload. Requires the player to have edit rights on the controller.
	 * The uploaded file is decoded asynchronously; the controller's track list is updated on the server
	 * thread and the client is notified of the result.
	 */
	public static boolean startStage(ServerPlayer player, BlockPos pos, int totalBytes, String extNoDot, String trackName) {
		if (!(player.level() instanceof ServerLevel world)) {
			return false;
		}
		if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 144.0) {
			return false;
		}
		if (!(world.getBlockEntity(pos) instanceof StageControllerBlockEntity stage) || !stage.canOperate(player) || !stage.hasRoomForTrack()) {
			return false;
		}
		if (totalBytes <= 0 || totalBytes > maxUploadBytes()) {
			return false;
		}
		String ext = extNoDot.toLowerCase();
		if (!ext.equals("mp3") && !ext.equals("wav") && !ext.equals("ogg") && !ext.equals("flac")) {
			return false;
		}
		// On this path stationName carries the track name. finishStage never reads the volume,
		// range, loop, mode or emit values.
		Session s = new Session(world, pos, totalBytes, ext, trackName, 1.0f, 1, false, ActivationMode.RIGHT_CLICK, RedstoneEmitMode.OFF);
		s.stage = true;
		SESSIONS.put(player.getUUID(), s);
		return true;
	}

	private static void finishStage(ServerPlayer player, Session s) {
		if (s.received != s.expected) {
			PacketDistributor.sendToPlayer(player, new RadioAudioUploadResultPacket(false, "gui.tornezo.chat.upload_mismatch"));
			return;
		}
		if (!(s.world.getBlockEntity(s.pos) instanceof StageControllerBlockEntity stage)) {
			PacketDistributor.sendToPlayer(player, new RadioAudioUploadResultPacket(false, "gui.tornezo.chat.upload_noradio"));
			return;
		}
		final java.nio.file.Path out;
		final String token;
		try {
			// The file name uses the revision the controller hands out. Unlike the radio path, no
			// earlier revision file is deleted here.
			int rev = stage.takeRevision();
			out = ServerStoredAudioIO.fileFor(s.world, s.pos, rev, s.ext);
			// copyOf trims the buffer to received bytes, which here equals its full length because
			// the counts matched.
			Files.write(out, java.util.Arrays.copyOf(s.buffer, s.received));
			token = RadioStoredAudioCodec.encode(rev, s.world.dimension().location(), s.pos, s.ext);
		} catch (IOException e) {
			PacketDistributor.sendToPlayer(player, new RadioAudioUploadResultPacket(false, "gui.tornezo.chat.upload_io"));
			return;
		}
		final String name = s.stationName;
		final net.minecraft.server.MinecraftServer server = s.world.getServer();
		// Analysis runs on the common pool so that the server thread is not held up by decoding.
		// It uses only the captured final values.
		CompletableFuture.runAsync(() -> {
			pl.tornezo.audio.AudioFileInfo.Result r = pl.tornezo.audio.AudioFileInfo.analyze(out.toFile());
			if (r.envelope() != null) {
				try {
					// The envelope sits beside the audio with the extension swapped, so
					// r1_2_3_v4.mp3 gets r1_2_3_v4.env. A failed envelope write is ignored and the
					// track is still added.
					Files.write(out.resolveSibling(out.getFileName().toString().replaceAll("\\.[^.]+$", ".env")), r.envelope());
				} catch (IOException ignored) {
				}
			}
			// Work returns to the server thread before it touches the block entity or sends the
			// packet.
			server.execute(() -> {
				// A stage broken or replaced during the analysis gets no track, and the upload fails.
				if (stage.isRemoved()) {
					PacketDistributor.sendToPlayer(player, new RadioAudioUploadResultPacket(false, "gui.tornezo.chat.upload_noradio"));
					return;
				}
				stage.addUploadedTrack(name, token, r.durationMs());
				PacketDistributor.sendToPlayer(player, new RadioAudioUploadResultPacket(true, ""));
			});
		});
	}

	/** Appends a chunk; {@code last} triggers validation and block update. */
	public static void append(ServerPlayer player, byte[] chunk, boolean last) {
		UUID id = player.getUUID();
		Session s = SESSIONS.get(id);
		// Chunks with no session, because the upload was never started or was rejected, are
		// dropped silently.
		if (s == null) {
			return;
		}
		if (chunk != null && chunk.length > 0) {
			// This check keeps arraycopy inside the buffer. With 1000 expected, 900 received and a
			// 200-byte chunk, the session ends with a mismatch.
			if (s.received + chunk.length > s.expected) {
				SESSIONS.remove(id);
				PacketDistributor.sendToPlayer(player, new RadioAudioUploadResultPacket(false, "gui.tornezo.chat.upload_mismatch"));
				return;
			}
			s.append(chunk);
		}
		if (last) {
			finish(player, s);
		}
	}

	private static void finish(ServerPlayer player, Session s) {
		// Removing the session first means every exit ends it, including mismatches and I/O
		// errors.
		SESSIONS.remove(player.getUUID());
		if (s.stage) {
			finishStage(player, s);
			return;
		}
		boolean ok = false;
		String err = "gui.tornezo.chat.upload_mismatch";
		try {
			if (s.received != s.expected) {
				PacketDistributor.sendToPlayer(player, new RadioAudioUploadResultPacket(false, err));
				return;
			}
			BlockEntity blockEntity = s.world.getBlockEntity(s.pos);
			if (!(blockEntity instanceof RadioBlockEntity radio)) {
				PacketDistributor.sendToPlayer(player, new RadioAudioUploadResultPacket(false, "gui.tornezo.chat.upload_noradio"));
				return;
			}
			// If the radio is at revision 3, v4 is written first, then any v3 file is deleted,
			// then the block is updated. A failed write throws before the revision changes, so the
			// radio keeps its previous file.
			int nextRev = radio.getStoredAudioRevision() + 1;
			java.nio.file.Path out = ServerStoredAudioIO.fileFor(s.world, s.pos, nextRev, s.ext);
			Files.write(out, java.util.Arrays.copyOf(s.buffer, s.received));
			ServerStoredAudioIO.deleteRevision(s.world, s.pos, nextRev - 1);
			radio.setStoredAudioRevision(nextRev);
			String token = RadioStoredAudioCodec.encode(nextRev, s.world.dimension().location(), s.pos, s.ext);
			// A negative or NaN volume becomes 0 because the >= test is false for both. Values
			// above 1 become 1. Range is clamped between the block's limits.
			float vol = s.volume >= 0f ? Math.min(1f, s.volume) : 0f;
			int rng = Math.max(RadioBlockEntity.MIN_RANGE, Math.min(RadioBlockEntity.MAX_RANGE, s.range));
			radio.applySettings(s.stationName, token, vol, rng, s.looped, s.mode, s.emit);
			radio.syncAndNotify();
			ok = true;
		} catch (IOException e) {
			err = "gui.tornezo.chat.upload_io";
		}
		// One packet reports either success or an I/O failure; the early returns have already sent
		// their own.
		PacketDistributor.sendToPlayer(player, new RadioAudioUploadResultPacket(ok, ok ? "" : err));
	}

	/**
	 * Holds the state of one upload. The buffer is sized to the declared total, and received is
	 * both the fill offset and the count checked at finish.
	 */
	private static final class Session {
		final ServerLevel world;
		final BlockPos pos;
		final int expected;
		final String ext;
		final String stationName;
		final float volume;
		final int range;
		final boolean looped;
		final ActivationMode mode;
		final RedstoneEmitMode emit;
		final byte[] buffer;
		int received;
		/**
		 * Set by startStage after construction; it sends finish down the stage path.
		 */
		boolean stage;

		Session(ServerLevel world, BlockPos pos, int expected, String ext, String stationName, float volume, int range,
				boolean looped, ActivationMode mode, RedstoneEmitMode emit) {
			this.world = world;
			this.pos = pos;
			this.expected = expected;
			this.ext = ext;
			this.stationName = stationName;
			this.volume = volume;
			this.range = range;
			this.looped = looped;
			this.mode = mode;
			this.emit = emit;
			this.buffer = new byte[expected];
		}

		void append(byte[] chunk) {
			// The caller has already checked that received plus the chunk length fits within
			// expected.
			System.arraycopy(chunk, 0, buffer, received, chunk.length);
			received += chunk.length;
		}
	}
}
