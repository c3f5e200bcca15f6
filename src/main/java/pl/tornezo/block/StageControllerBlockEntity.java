package pl.tornezo.block;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

import pl.tornezo.audio.AudioFileInfo;
import pl.tornezo.config.RadioConfig;
import pl.tornezo.core.registry.TorneZoTileEntities;
import pl.tornezo.network.ConcertPreparePacket;
import pl.tornezo.network.StageActionPacket;
import pl.tornezo.server.audio.ServerStoredAudioIO;
import pl.tornezo.util.RadioStoredAudioCodec;

/**
 * The state of a stage, kept on its controller. Holds the live setlist, crew, owner, follower list
 * and transport state, and fans the play-window out to the follower {@link RadioBlockEntity}s.
 */
public class StageControllerBlockEntity extends BlockEntity {
	private static final Logger LOGGER = LogManager.getLogger();

	/** Lead time (ms) before a freshly started show / first track actually begins. */
	public static final long START_LEAD_MS = 1500L;
	/** Lead time (ms) before the next track of an already-rolling show begins. */
	public static final long NEXT_TRACK_LEAD_MS = 600L;
	public static final int MAX_NAME = 128;
	public static final int MAX_URL = 2048;

	/** The stage's owner; manages the crew. Null until owned. */
	@Nullable private UUID owner;

	/** Transport state of the show. */
	public enum State { STOPPED, PREPARING, PLAYING }

	/**
	 * Local redstone behaviour while music plays, driven by the current track's loudness envelope.
	 */
	public enum RedstoneMode {
		/** No redstone output at all. */
		OFF,
		/** Output = low four bits of the current envelope sample (0..15). */
		LEVEL,
		/** Output = a flat 15 while the current envelope sample has its beat bit set, else 0. */
		BEAT;

		/**
		 * Cycles OFF, LEVEL, BEAT and back to OFF; the modulo wraps the last constant to the
		 * first.
		 */
		public RedstoneMode next() { RedstoneMode[] v = values(); return v[(ordinal() + 1) % v.length]; }
	}

	public record Track(String name, String url, long durationMs) {}
	/** Crew: uuid -> name, for display. */
	private final Map<UUID, String> crew = new LinkedHashMap<>();
	private final List<Track> tracks = new ArrayList<>();
	/**
	 * Index into tracks, or -1 when nothing is selected. Every method that removes or reorders
	 * tracks adjusts it so that it keeps pointing at the same track.
	 */
	private int current = -1;
	private State state = State.STOPPED;
	private long playStartMs;
	private long prepareDeadlineMs;
	/** Wall-clock time (ms) to auto-start at; 0 = unscheduled. */
	private long scheduledMs;
	private int volume = 80;
	private int range = 64;
	private boolean loopList;
	/** Show-wide microphone kill switch — when false nobody may speak over the show. */
	private boolean micEnabled;
	private RedstoneMode redstoneMode = RedstoneMode.OFF;
	/** Revision counter used to name uploaded tracks' audio files. */
	private int nextRevision;

	/** Paired radios that play the show. */
	private final List<BlockPos> followers = new ArrayList<>();
	/** Players sent a prepare packet whose readiness is awaited before the show starts. */
	private final Set<UUID> expected = new HashSet<>();

	/**
	 * Subset of expected. Both sets exist only in memory and are not saved.
	 */
	private final Set<UUID> ready = new HashSet<>();

	/**
	 * Counts that mirror expected and ready. They are saved and sent in the update tag, so clients
	 * can show how far preparation has got without the sets themselves.
	 */
	private int expectedSync;
	private int readySync;

	/** Loudness envelope of the current track (server loads it from the stored file; redstone only). */
	@Nullable private byte[] envelope;
	/**
	 * Tells "not tried yet" apart from "tried, no envelope", so tick does not hit the disk on
	 * every tick for URLs without one. It is not saved, so after a reload tick loads the envelope
	 * lazily.
	 */
	private boolean envelopeTried;
	/** Current redstone-out signal strength (0 = none). Drives neighbor updates. */
	private int redstoneOut;

	public StageControllerBlockEntity(BlockPos pos, BlockState state) {
		super(TorneZoTileEntities.STAGE_CONTROLLER.get(), pos, state);
	}

	public List<Track> getTracks() { return Collections.unmodifiableList(tracks); }
	public int getCurrentIndex() { return current; }
	public State getShowState() { return state; }
	public long getPlayStartMs() { return playStartMs; }
	public long getScheduledMs() { return scheduledMs; }
	public int getVolumePercent() { return volume; }
	public int getRange() { return range; }
	public boolean isLoopList() { return loopList; }
	public boolean isMicEnabled() { return micEnabled; }
	public RedstoneMode getRedstoneMode() { return redstoneMode; }
	public int getExpectedSync() { return expectedSync; }
	public int getReadySync() { return readySync; }
	public List<String> getCrewNames() { return new ArrayList<>(crew.values()); }
	@Nullable public UUID getOwner() { return owner; }
	public List<BlockPos> getFollowers() { return Collections.unmodifiableList(followers); }
	/** Redstone output to expose on the control box (0 = none). */
	public int getRedstoneOutputStrength() { return redstoneOut; }

	public void setOwner(@Nullable UUID owner) { this.owner = owner; setChanged(); }

	/** Owner or OP, or anyone while the stage has no owner. */
	public boolean isOwner(Player p) { return owner == null || owner.equals(p.getUUID()) || p.hasPermissions(2); }

	/** May operate shared track/volume/feature controls: the owner OR crew. */
	public boolean canOperate(Player p) { return isOwner(p) || crew.containsKey(p.getUUID()); }

	/**
	 * May speak over the show: the show-wide MIC toggle must be on AND the player must be
	 * owner-or-crew.
	 */
	public boolean isMicAllowedFor(Player p) { return micEnabled && canOperate(p); }

	// ----- follower link -----

	public void addFollower(BlockPos radioPos) {
		if (!followers.contains(radioPos)) {
			// Stores an immutable copy because the caller's position may be a mutable one that is
			// reused later.
			followers.add(radioPos.immutable());
			setChanged();
		}
	}

	public void removeFollower(BlockPos radioPos) {
		if (followers.remove(radioPos)) setChanged();
	}

	/** Tear down every paired radio. */
	public void unlinkAllFollowers() {
		if (level == null || level.isClientSide()) return;
		for (BlockPos f : new ArrayList<>(followers)) {
			if (level.getBlockEntity(f) instanceof RadioBlockEntity fb) fb.detachFromLeader();
		}
		followers.clear();
		setChanged();
		syncAndNotify();
	}

	/** Push current play-window state to followers, dropping stale links. */
	private void pushToFollowers() {
		if (level == null || level.isClientSide()) return;
		String name = "", url = "";
		boolean active = false;
		if (state == State.PLAYING && current >= 0 && current < tracks.size()) {
			Track t = tracks.get(current);
			name = t.name;
			url = t.url;
			active = true;
		}
		// Iterates over a copy because stale links are removed from followers inside the loop.
		for (BlockPos f : new ArrayList<>(followers)) {
			// A link is stale if the block is no longer a radio or the radio now follows some
			// other leader.
			if (!(level.getBlockEntity(f) instanceof RadioBlockEntity fb) || !worldPosition.equals(fb.getSyncLeader())) {
				followers.remove(f); // stale link
				setChanged();
				continue;
			}
			// Volume is sent as a 0..1 fraction, e.g. 80 becomes 0.8f.
			fb.receiveFromStage(name, url, active, playStartMs, volume / 100f, range);
		}
	}

	/**
	 * Server entry point for a {@link StageActionPacket}. Crew management is owner-only; everything
	 * else is open to the owner and crew. Starting or scheduling the show is additionally limited to
	 * OPs when {@link RadioConfig#STAGE_REQUIRE_OP} is set. Then syncs and notifies neighbours.
	 */
	public void handleAction(ServerPlayer player, StageActionPacket.Action action, int arg, String name, String url) {
		if (level == null || level.isClientSide()) return;
		boolean operate = canOperate(player);   // crew or owner — shared track/volume/feature controls
		boolean ownerOnly = isOwner(player);    // owner or OP — crew management
		switch (action) {
			case PLAY, STOP, NEXT, PREV, SELECT_PLAY, SET_SCHEDULE -> {
				if (!operate) { deny(player); return; }
				// Only actions that start or schedule the show need OP. STOP, NEXT and PREV stay
				// open to crew even when the config is set.
				if ((action == StageActionPacket.Action.PLAY || action == StageActionPacket.Action.SELECT_PLAY || action == StageActionPacket.Action.SET_SCHEDULE)
						&& RadioConfig.STAGE_REQUIRE_OP.get() && !player.hasPermissions(2)) {
					player.displayClientMessage(Component.translatable("message.tornezo.stage.op_only"), true);
					return;
				}
			}
			case ADD_CREW, REMOVE_CREW -> { if (!ownerOnly) { deny(player); return; } }
			default -> { if (!operate) { deny(player); return; } } // shared feature controls
		}

		switch (action) {
			case PLAY -> {
				if (tracks.isEmpty()) { player.displayClientMessage(Component.translatable("message.tornezo.stage.empty"), true); return; }
				// An out-of-range arg falls back to the current track, or to track 0 when nothing
				// is selected (-1).
				startShow(arg >= 0 && arg < tracks.size() ? arg : Math.max(0, current));
			}
			case STOP -> stopShow();
			case NEXT -> step(1);
			case PREV -> step(-1);
			case SELECT_PLAY -> {
				if (arg >= 0 && arg < tracks.size()) {
					// While playing, a selection jumps straight to the track with the short lead
					// and skips the preparing phase.
					if (state == State.PLAYING) beginTrack(arg, NEXT_TRACK_LEAD_MS); else startShow(arg);
				}
			}
			// arg is in minutes, e.g. 5 gives now + 300000 ms. The long cast stops large values
			// from overflowing int. arg <= 0 clears the schedule.
			case SET_SCHEDULE -> scheduledMs = arg <= 0 ? 0L : System.currentTimeMillis() + (long) arg * 60_000L;
			case ADD_CREW -> addCrew(player, name);
			case REMOVE_CREW -> removeCrew(name);
			case ADD_TRACK -> addTrack(player, name, url);
			case REMOVE_TRACK -> removeTrack(arg);
			case MOVE_UP -> moveTrack(arg, -1);
			case MOVE_DOWN -> moveTrack(arg, 1);
			case SET_VOLUME -> volume = Math.max(0, Math.min(100, arg));
			case SET_RANGE -> range = Math.max(1, Math.min(RadioConfig.STAGE_MAX_RANGE.get(), arg));
			case TOGGLE_LOOP -> loopList = !loopList;
			case CYCLE_REDSTONE -> {
				redstoneMode = redstoneMode.next();
				// Drops the output now instead of waiting for the next playing tick.
				if (redstoneMode == RedstoneMode.OFF) setRedstoneOut(0);
			}
			case TOGGLE_MIC -> micEnabled = !micEnabled;
		}

		// Reached by every allowed action, even one that changed nothing, so clients always get a
		// fresh copy of the state.
		setChanged();
		syncAndNotify();
	}

	private void deny(ServerPlayer p) {
		p.displayClientMessage(Component.translatable("message.tornezo.stage.not_allowed"), true);
	}

	private void addTrack(ServerPlayer player, String name, String url) {
		url = url == null ? "" : url.trim();
		// An empty or over-long URL is dropped with no message to the player.
		if (url.isEmpty() || url.length() > MAX_URL) return;
		if (tracks.size() >= RadioConfig.STAGE_MAX_TRACKS.get()) {
			player.displayClientMessage(Component.translatable("message.tornezo.stage.setlist_full"), true);
			return;
		}
		// A blank name defaults to the first 40 characters of the URL.
		if (name == null || name.isBlank()) name = url.length() > 40 ? url.substring(0, 40) : url;
		if (name.length() > MAX_NAME) name = name.substring(0, MAX_NAME);

		// Read the duration server-side from a stored upload; other URLs get 0 (unknown).
		long dur = 0L;
		// An empty extension selects the stored file itself rather than its envelope.
		Path stored = storedPath(url, "");
		if (stored != null && Files.isRegularFile(stored)) dur = AudioFileInfo.durationMs(stored.toFile());
		tracks.add(new Track(name, url, dur));
	}

	/**
	 * Append a track from a completed upload, unless the setlist is full
	 * ({@link RadioConfig#STAGE_MAX_TRACKS}).
	 */
	public void addUploadedTrack(String name, String token, long durationMs) {
		if (tracks.size() >= RadioConfig.STAGE_MAX_TRACKS.get()) return;
		// Default names count from 1 by position after the append, e.g. with 3 tracks the new one
		// is "Track 4".
		String n = (name == null || name.isBlank()) ? "Track " + (tracks.size() + 1) : name;
		if (n.length() > MAX_NAME) n = n.substring(0, MAX_NAME);
		tracks.add(new Track(n, token, durationMs));
		setChanged();
		syncAndNotify();
	}

	/** Advance and return the next track revision for naming an upload's files. */
	public int takeRevision() {
		// Incremented before it is returned, so the first revision handed out is 1.
		nextRevision++;
		setChanged();
		return nextRevision;
	}

	/** Whether another track may be added, against {@link RadioConfig#STAGE_MAX_TRACKS}. */
	public boolean hasRoomForTrack() { return tracks.size() < RadioConfig.STAGE_MAX_TRACKS.get(); }

	private void removeTrack(int idx) {
		if (idx < 0 || idx >= tracks.size()) return;
		// Stops the show first when the current track is playing or preparing, so nothing keeps
		// playing a file that is about to be deleted.
		if (idx == current && state != State.STOPPED) stopShow();
		String url = tracks.remove(idx).url;
		// A file that another track of the setlist still plays is kept.
		if (tracks.stream().noneMatch(t -> t.url.equals(url))) deleteFiles(url);
		// Keeps current on the same track, e.g. current 3, remove 1 gives current 2. If the
		// current track itself is removed, current stays on the same index, which now holds the
		// next track, or moves to the last one, or to -1 when the list is empty.
		if (idx < current) current--;
		else if (idx == current) current = tracks.isEmpty() ? -1 : Math.min(current, tracks.size() - 1);
	}

	/** Swap a track with the one {@code delta} (-1 up / +1 down) places away. */
	private void moveTrack(int idx, int delta) {
		int to = idx + delta;
		if (idx < 0 || idx >= tracks.size() || to < 0 || to >= tracks.size()) return;
		Collections.swap(tracks, idx, to);
		// The selection follows the moved track, or the track it swapped places with.
		if (current == idx) current = to;
		else if (current == to) current = idx;
	}

	private void addCrew(ServerPlayer owner, String name) {
		// A full crew ignores the request without telling the owner.
		if (name == null || name.isBlank() || crew.size() >= RadioConfig.STAGE_MAX_CREW.get()) return;
		// Only online players can be added. Crew is keyed by UUID, and the stored name is the
		// profile's spelling, not what was typed.
		ServerPlayer target = owner.getServer() == null ? null
				: owner.getServer().getPlayerList().getPlayerByName(name.trim());
		if (target == null) {
			owner.displayClientMessage(Component.translatable("message.tornezo.stage.player_offline", name.trim()), true);
			return;
		}
		crew.put(target.getUUID(), target.getGameProfile().getName());
	}

	private void removeCrew(String name) {
		if (name == null) return;
		// Matches display names case-insensitively and removes every entry with that name.
		crew.values().removeIf(n -> n.equalsIgnoreCase(name.trim()));
	}

	private void step(int delta) {
		if (tracks.isEmpty()) return;
		int base = current < 0 ? 0 : current;
		// floorMod wraps both ways, e.g. size 5, current 0, delta -1 gives 4. An unselected
		// current (-1) counts as 0.
		int next = Math.floorMod(base + delta, tracks.size());
		if (state == State.PLAYING) beginTrack(next, NEXT_TRACK_LEAD_MS); else current = next;
	}

	// ----- playback flow -----

	private void startShow(int index) {
		if (tracks.isEmpty()) return;
		current = index;

		// Collect stored-upload tokens which clients must preload; other URLs skip preparing.
		List<String> tokens = new ArrayList<>();
		// Every stored upload in the setlist is preloaded, not just the first track, so later
		// tracks can start without preparing again.
		for (Track t : tracks) if (RadioStoredAudioCodec.isStoredSpec(t.url)) tokens.add(t.url);

		// Cleared before new prepare packets go out, so readiness left over from an earlier start
		// never counts.
		expected.clear();
		ready.clear();
		if (!tokens.isEmpty() && level instanceof ServerLevel sl) {
			// Players within range + 64 blocks are waited on. The check uses squared distances,
			// e.g. range 64 gives 128, compared against 16384.
			double reach = range + 64.0;
			double reachSq = reach * reach;
			ConcertPreparePacket pkt = new ConcertPreparePacket(worldPosition, tokens);
			for (ServerPlayer p : sl.players()) {
				if (p.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= reachSq) {
					expected.add(p.getUUID());
					PacketDistributor.sendToPlayer(p, pkt);
				}
			}
		}

		// With no stored uploads or nobody nearby there is nothing to wait for, so playback starts
		// straight away.
		if (expected.isEmpty()) {
			beginTrack(current, START_LEAD_MS);
			return;
		}
		state = State.PREPARING;
		// Timeout config is in seconds, e.g. 30 gives 30000 ms.
		prepareDeadlineMs = System.currentTimeMillis() + RadioConfig.PREPARE_TIMEOUT_SECONDS.get() * 1000L;
		expectedSync = expected.size();
		readySync = 0;
		pushToFollowers();
	}

	/** A client finished preloading the concert tracks. Starts once all expected players are ready. */
	public void onPlayerReady(ServerPlayer player) {
		// Ignores late readies, repeats after the start, and players who were never sent a prepare
		// packet.
		if (state != State.PREPARING || !expected.contains(player.getUUID())) return;
		ready.add(player.getUUID());
		readySync = ready.size();
		if (ready.containsAll(expected)) beginTrack(current, START_LEAD_MS);
		setChanged();
		syncAndNotify();
	}

	private void beginTrack(int index, long leadMs) {
		current = index;
		state = State.PLAYING;
		// The start time lies in the future by the lead, and followers get this absolute time so
		// they all begin together.
		playStartMs = System.currentTimeMillis() + leadMs;
		expected.clear();
		ready.clear();
		expectedSync = 0;
		readySync = 0;
		// Precondition: index is a valid track index.
		envelope = loadEnvelope(tracks.get(index).url);
		envelopeTried = true;
		pushToFollowers();
		setChanged();
	}

	private void stopShow() {
		state = State.STOPPED;
		expected.clear();
		ready.clear();
		expectedSync = 0;
		readySync = 0;
		envelope = null;
		envelopeTried = false;
		setRedstoneOut(0);
		pushToFollowers();
	}

	/** Server tick: scheduled start, prepare timeout, auto-advance when a track's duration has elapsed, and redstone output. */
	public void tick() {
		if (level == null || level.isClientSide()) return;
		long now = System.currentTimeMillis();

		// Scheduled start: once the wall-clock time is reached, begin the show if it is stopped.
		// (A start already underway — preparing/playing — is left untouched.)
		if (scheduledMs > 0 && now >= scheduledMs) {
			// Cleared before starting, so the schedule fires only once even if the show is already
			// running.
			scheduledMs = 0;
			if (state == State.STOPPED && !tracks.isEmpty()) startShow(0);
			setChanged();
			syncAndNotify();
		}

		if (state == State.PREPARING && now >= prepareDeadlineMs) {
			// Once the timeout passes, the show starts without the players who are not ready yet.
			beginTrack(current, START_LEAD_MS);
			syncAndNotify();
		}
		if (state == State.PLAYING && current >= 0 && current < tracks.size()) {
			Track t = tracks.get(current);
			// Load the envelope lazily if it hasn't been tried yet (e.g. after a reload).
			if (envelope == null && !envelopeTried) {
				envelope = loadEnvelope(t.url);
				envelopeTried = true;
			}
			// A duration of 0 (unknown) never auto-advances; the track runs until someone steps or
			// stops.
			if (t.durationMs > 0 && now >= playStartMs + t.durationMs) {
				int next = current + 1;
				if (next >= tracks.size()) {
					if (loopList) beginTrack(0, NEXT_TRACK_LEAD_MS);
					else stopShow();
				} else {
					beginTrack(next, NEXT_TRACK_LEAD_MS);
				}
				syncAndNotify();
			}
			updateRedstone(now);
		}
	}

	/**
	 * Drive the redstone-out signal from the track's loudness envelope, one byte per 100 ms of
	 * playback. The low four bits give the {@code LEVEL} signal; bit 0x10 marks a beat for
	 * {@code BEAT}. No sample for this instant (not started yet / no envelope) reads as silence.
	 */
	private void updateRedstone(long now) {
		int out = 0;
		if (redstoneMode != RedstoneMode.OFF && envelope != null && now >= playStartMs) {
			// One envelope byte covers 100 ms, e.g. 2350 ms into the track reads sample 23.
			int i = (int) ((now - playStartMs) / 100L);
			if (i >= 0 && i < envelope.length) {
				int b = envelope[i] & 0xFF;
				// E.g. byte 0x1A gives LEVEL 10 and BEAT 15 (bit 0x10 is set).
				out = redstoneMode == RedstoneMode.LEVEL ? b & 0xF : ((b & 0x10) != 0 ? 15 : 0);
			}
		}
		setRedstoneOut(out);
	}

	private void setRedstoneOut(int out) {
		// Skips neighbour updates when the strength has not changed, since this runs every playing
		// tick.
		if (out == redstoneOut) return;
		redstoneOut = out;
		if (level != null && !level.isClientSide()) level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
	}

	// ----- helpers -----

	public void syncAndNotify() {
		if (level == null || level.isClientSide()) return;
		BlockState st = getBlockState();
		level.sendBlockUpdated(worldPosition, st, st, Block.UPDATE_ALL);
		setChanged();
		pushToFollowers();
	}

	/** File for a stored spec, or null when {@code token} isn't a stored spec / unresolvable. */
	@Nullable
	private Path storedPath(String token, String forceExt) {
		if (!(level instanceof ServerLevel sl) || !RadioStoredAudioCodec.isStoredSpec(token)) return null;
		RadioStoredAudioCodec.Parsed p = RadioStoredAudioCodec.decode(token);
		if (p == null) return null;
		try {
			return forceExt.isEmpty()
					? ServerStoredAudioIO.fileForParsed(sl, p)
					: ServerStoredAudioIO.fileFor(sl, p.pos, p.revision, forceExt);
		} catch (IOException e) {
			return null;
		}
	}

	@Nullable
	private byte[] loadEnvelope(String url) {
		Path env = storedPath(url, "env");
		if (env == null) return null;
		try {
			return Files.isRegularFile(env) ? Files.readAllBytes(env) : null;
		} catch (IOException e) {
			return null;
		}
	}

	private void deleteFiles(String url) {
		// Only this stage's own uploads are deleted; a URL naming another block's upload is left alone.
		RadioStoredAudioCodec.Parsed own = RadioStoredAudioCodec.decode(url);
		if (own == null || !own.pos.equals(worldPosition) || !own.dimension.equals(level.dimension().location())) return;
		// "" resolves the revision file itself and "env" its envelope.
		for (String ext : new String[] {"", "env"}) { // revision file + its envelope
			Path p = storedPath(url, ext);
			if (p != null) {
				try { Files.deleteIfExists(p); } catch (IOException e) { LOGGER.warn("[{}] Could not delete {}: {}", "tornezo", p, e.toString()); }
			}
		}
	}

	/** When the block is broken: stop playback, unlink followers and remove this stage's stored audio files in the setlist. */
	public void onBlockRemoved() {
		if (level == null || level.isClientSide()) return;
		stopShow();
		for (BlockPos f : new ArrayList<>(followers)) {
			if (level.getBlockEntity(f) instanceof RadioBlockEntity fb) fb.detachFromLeader();
		}
		followers.clear();
		for (Track t : tracks) deleteFiles(t.url);
	}

	/** Where the show's sound should originate: each follower's speakers, or the follower itself if none. */
	public List<BlockPos> getEmitterPositions() {
		List<BlockPos> out = new ArrayList<>();
		if (level == null) return out;
		for (BlockPos f : followers) {
			if (level.getBlockEntity(f) instanceof RadioBlockEntity fb) {
				if (fb.getSpeakers().isEmpty()) out.add(f);
				else out.addAll(fb.getSpeakers());
			}
		}
		return out;
	}

	// ----- persistence -----

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		if (owner != null) tag.putUUID("Owner", owner);

		ListTag crewTag = new ListTag();
		for (Map.Entry<UUID, String> e : crew.entrySet()) {
			CompoundTag c = new CompoundTag();
			c.putUUID("Id", e.getKey());
			c.putString("Name", e.getValue());
			crewTag.add(c);
		}
		tag.put("Crew", crewTag);

		ListTag list = new ListTag();
		for (Track t : tracks) {
			CompoundTag c = new CompoundTag();
			c.putString("Name", t.name);
			c.putString("Url", t.url);
			c.putLong("Dur", t.durationMs);
			list.add(c);
		}
		tag.put("Tracks", list);
		tag.putInt("Current", current);
		// Stored as an ordinal, so reordering State breaks existing saves. The same goes for
		// RedstoneMode below.
		tag.putByte("State", (byte) state.ordinal());
		tag.putLong("PlayStart", playStartMs);
		tag.putLong("Scheduled", scheduledMs);
		tag.putInt("Volume", volume);
		tag.putInt("Range", range);
		tag.putBoolean("LoopList", loopList);
		tag.putBoolean("Mic", micEnabled);
		tag.putByte("Redstone", (byte) redstoneMode.ordinal());
		tag.putInt("NextRev", nextRevision);
		// Counts are saved only so the update tag carries them to clients.
		tag.putInt("Expected", expectedSync);
		tag.putInt("Ready", readySync);

		long[] f = new long[followers.size()];
		for (int i = 0; i < f.length; i++) f[i] = followers.get(i).asLong();
		tag.put("Followers", new LongArrayTag(f));
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
		crew.clear();
		for (Tag t : tag.getList("Crew", Tag.TAG_COMPOUND)) {
			CompoundTag c = (CompoundTag) t;
			crew.put(c.getUUID("Id"), c.getString("Name"));
		}
		tracks.clear();
		for (Tag t : tag.getList("Tracks", Tag.TAG_COMPOUND)) {
			CompoundTag c = (CompoundTag) t;
			tracks.add(new Track(c.getString("Name"), c.getString("Url"), c.getLong("Dur")));
		}
		// A missing tag means nothing is selected (-1).
		current = tag.contains("Current") ? tag.getInt("Current") : -1;
		int st = tag.getByte("State");
		// An unknown ordinal loads as STOPPED.
		state = st >= 0 && st < State.values().length ? State.values()[st] : State.STOPPED;
		// A server PREPARING state after reload has no live preparation tracking; resume as STOPPED.
		// Client updates keep PREPARING, so the console can show the preparation.
		if (state == State.PREPARING && (level == null || !level.isClientSide())) state = State.STOPPED;
		playStartMs = tag.getLong("PlayStart");
		scheduledMs = tag.getLong("Scheduled");
		// Defaults match the field initialisers.
		volume = tag.contains("Volume") ? tag.getInt("Volume") : 80;
		range = tag.contains("Range") ? tag.getInt("Range") : 64;
		loopList = tag.getBoolean("LoopList");
		micEnabled = tag.getBoolean("Mic");
		int rm = tag.getByte("Redstone");
		redstoneMode = rm >= 0 && rm < RedstoneMode.values().length ? RedstoneMode.values()[rm] : RedstoneMode.OFF;
		nextRevision = tag.getInt("NextRev");
		expectedSync = tag.getInt("Expected");
		readySync = tag.getInt("Ready");
		followers.clear();
		if (tag.contains("Followers", Tag.TAG_LONG_ARRAY)) {
			for (long l : tag.getLongArray("Followers")) followers.add(BlockPos.of(l));
		}
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag();
		// The update tag carries the full saved state, including setlist, crew and followers.
		saveAdditional(tag, registries);
		return tag;
	}

	@Nullable
	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}
}
