/*
 * Holds the state of one radio block: a station name, a stream URL, volume, range, looping,
 * activation mode, redstone output mode, an optional cassette program and its owner. Player use,
 * neighbour changes and the server tick each decide `powered` from the activation mode. Most state
 * changes then pass through syncAndNotify, which works out whether the radio is active, restarts
 * the play clock, updates the LIT block state, sends the block update and network sync, and copies
 * the stream fields to followers. Linking builds groups only one level deep under a radio or a
 * stage controller leader, and a radio can also keep a list of linked speaker blocks. Everything
 * is saved to NBT, and the same tag is sent to clients as the update tag.
 */
package pl.tornezo.block;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

import pl.tornezo.ActivationMode;
import pl.tornezo.RedstoneEmitMode;
import pl.tornezo.config.RadioConfig;
import pl.tornezo.core.registry.TorneZoItems;
import pl.tornezo.core.registry.TorneZoTileEntities;
import pl.tornezo.event.RadioClientTileEvent;
import pl.tornezo.item.RadioCassetteItem;
import pl.tornezo.network.TorneZoNetwork;

public class RadioBlockEntity extends BlockEntity {
    /**
     * Lower bound for range, used both by setRange and by stage pushes; the setters in this class
     * cap range at 256 rather than at MAX_RANGE.
     */
    public static final int MIN_RANGE = 1;
    public static final int MAX_RANGE = 64;
    /**
     * Length limits applied through truncate by applySettings and the cassette paths; longer
     * strings are cut, not rejected.
     */
    public static final int MAX_URL_LENGTH = 2048;
    public static final int MAX_STATION_NAME_LENGTH = 128;

    private String stationName = "";
    private String streamUrl = "";
    /**
     * The defaults for volume, range and looped match the fallbacks loadAdditional uses when a key
     * is missing.
     */
    private float volume = 0.8f;
    private int range = 16;
    private boolean looped = true;
    /**
     * Playback needs both this flag and a non-blank streamUrl; syncAndNotify and
     * computeRedstoneOut both treat "active" as powered && URL not blank.
     */
    private boolean powered;
    private ActivationMode mode = ActivationMode.RIGHT_CLICK;
    private RedstoneEmitMode redstoneEmitMode = RedstoneEmitMode.OFF;
    /**
     * While true, the station and URL come from the cassette, and the values they replaced are
     * held in the two pre-cassette fields so ejecting can restore them.
     */
    private boolean cassetteInserted;
    private String preCassetteStationName = "";
    private String preCassetteStreamUrl = "";
    /**
     * Kept non-negative by its setter and copied to followers unchanged.
     */
    private int storedAudioRevision;
    /**
     * Last redstone output that was sent, so neighbours are updated only when the output actually
     * flips.
     */
    private boolean lastRedstoneOut;
    @Nullable private UUID owner;

    @Nullable private BlockPos syncLeader; // this block follows another radio or stage controller
    private final java.util.List<BlockPos> followers = new java.util.ArrayList<>(); // blocks that follow this one
    private final java.util.List<BlockPos> speakers = new java.util.ArrayList<>(); // linked speaker blocks
    /**
     * Wall-clock milliseconds, set in syncAndNotify on a leader, received from a stage, or copied
     * from a leader radio.
     */
    private long playStartMs; // playback start time
    /**
     * wasActive and lastActiveUrl let syncAndNotify restart playStartMs only on a fresh start or a
     * URL change, not on every sync.
     */
    private boolean wasActive;
    private String lastActiveUrl = "";

    /**
     * MAX_SPEAKERS is enforced in addSpeaker; MAX_LINK_DISTANCE is the link radius in blocks for
     * radio leaders and is compared squared in linkTo.
     */
    public static final int MAX_SPEAKERS = 8;
    public static final int MAX_LINK_DISTANCE = 48;

    public enum LinkResult { OK, NOT_OWNER, SELF, TOO_FAR, HAS_FOLLOWERS, ALREADY }

    public RadioBlockEntity(BlockPos pos, BlockState state) {
        super(TorneZoTileEntities.RADIO.get(), pos, state);
    }

    /**
     * On the client, posts a RadioClientTileEvent for this position; loadAdditional posts the same
     * event on the client, so a client can receive it more than once for one block.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && level.isClientSide()) {
            NeoForge.EVENT_BUS.post(new RadioClientTileEvent(worldPosition));
        }
    }

    public String getStationName() {
        return stationName;
    }

    /**
     * Null is stored as an empty string; no length limit is applied here, unlike in applySettings.
     */
    public void setStationName(String stationName) {
        this.stationName = stationName == null ? "" : stationName;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl == null ? "" : streamUrl;
    }

    public int getStoredAudioRevision() {
        return storedAudioRevision;
    }

    /**
     * Negative revisions are stored as 0.
     */
    public void setStoredAudioRevision(int storedAudioRevision) {
        this.storedAudioRevision = Math.max(0, storedAudioRevision);
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Out-of-range values are pinned, e.g. 1.3 becomes 1.0 and -0.2 becomes 0.0.
     */
    public void setVolume(float volume) {
        this.volume = clamp(volume, 0.0f, 1.0f);
    }

    public int getRange() {
        return range;
    }

    /**
     * E.g. 300 becomes 256 and 0 becomes 1.
     */
    public void setRange(int range) {
        // The value is clamped to 1–256, the most a stage push may set (see receiveFromStage);
        // settings saved from the screen are clamped to 1–64 before they get here.
        this.range = Math.max(MIN_RANGE, Math.min(256, range));
    }

    public boolean isLooped() {
        return looped;
    }

    public void setLooped(boolean looped) {
        this.looped = looped;
    }

    public boolean isPowered() {
        return powered;
    }

    /**
     * Does nothing when the value is unchanged. On the server it only refreshes the redstone
     * output; it does not call syncAndNotify, so LIT and clients are not updated from here.
     */
    public void setPowered(boolean powered) {
        if (this.powered == powered) {
            return;
        }
        this.powered = powered;
        if (level != null && !level.isClientSide()) {
            refreshRedstoneEmitState();
        }
    }

    public ActivationMode getMode() {
        return mode;
    }

    /**
     * A null mode falls back to RIGHT_CLICK, as the emit-mode setter falls back to OFF.
     */
    public void setMode(ActivationMode mode) {
        this.mode = mode == null ? ActivationMode.RIGHT_CLICK : mode;
    }

    public RedstoneEmitMode getRedstoneEmitMode() {
        return redstoneEmitMode;
    }

    public void setRedstoneEmitMode(RedstoneEmitMode redstoneEmitMode) {
        this.redstoneEmitMode = redstoneEmitMode == null ? RedstoneEmitMode.OFF : redstoneEmitMode;
    }

    public boolean isCassetteInserted() {
        return cassetteInserted;
    }

    /**
     * Only sets the flag; the saved pre-cassette program is left untouched.
     */
    public void setCassetteInserted(boolean cassetteInserted) {
        this.cassetteInserted = cassetteInserted;
    }

    /**
     * Output is all-or-nothing, 15 or 0, with no strengths in between.
     */
    public int getRedstoneOutputStrength() {
        return computeRedstoneOut() ? 15 : 0;
    }

    /**
     * Station and URL are written only when there is no cassette and this radio is not a follower,
     * since in those cases the cassette or the leader supplies them; the other settings are
     * applied either way.
     */
    public void applySettings(
            String stationName,
            String streamUrl,
            float volume,
            int range,
            boolean looped,
            ActivationMode mode,
            RedstoneEmitMode emitMode) {
        if (!cassetteInserted && !isFollower()) {
            setStationName(truncate(stationName, MAX_STATION_NAME_LENGTH));
            setStreamUrl(truncate(streamUrl, MAX_URL_LENGTH));
        }
        applyNonStreamSettings(volume, range, looped, mode, emitMode);
    }

    /**
     * Saves only settings other than station name and stream URL.
     */
    public void applyNonStreamSettings(
            float volume,
            int range,
            boolean looped,
            ActivationMode mode,
            RedstoneEmitMode emitMode) {
        setVolume(volume);
        setRange(range);
        setLooped(looped);
        setMode(mode);
        setRedstoneEmitMode(emitMode);
        // Runs after setMode so the new mode decides powered.
        applyPowerStateAfterGuiSave();
        setChanged();
    }

    public void insertCassetteProgram(String stationName, String streamUrl) {
        // Followers ignore cassettes because their stream fields come from the leader.
        if (isFollower()) return;
        // The old program is saved only on the first insertion, so swapping one cassette for
        // another still restores the program from before any cassette.
        if (!cassetteInserted) {
            preCassetteStationName = this.stationName;
            preCassetteStreamUrl = this.streamUrl;
        }
        setStationName(truncate(stationName, MAX_STATION_NAME_LENGTH));
        setStreamUrl(truncate(streamUrl, MAX_URL_LENGTH));
        cassetteInserted = true;
        playClick(0.6f);
        // In non-redstone modes this powers the radio when the cassette URL is not blank and
        // already syncs; in redstone mode it syncs only if powered changes, so the explicit
        // syncAndNotify below is what sends the new station to clients.
        applyPowerStateAfterGuiSave();
        setChanged();
        refreshRedstoneEmitState();
        syncAndNotify();
    }

    public void ejectCassetteToPlayer(Player player) {
        if (!cassetteInserted) {
            return;
        }
        // The cassette handed back carries the current station and URL, i.e. the program that was
        // inserted.
        ItemStack tape = new ItemStack(TorneZoItems.RADIO_CASSETTE.get());
        RadioCassetteItem.writeCassetteData(tape, stationName, streamUrl);
        // If the inventory cannot hold the tape, it is dropped at the player instead.
        if (!player.getInventory().add(tape)) {
            player.drop(tape, false);
        }
        cassetteInserted = false;
        playClick(0.9f);
        // Restores the program saved at insertion, then clears the saved copy.
        setStationName(truncate(preCassetteStationName, MAX_STATION_NAME_LENGTH));
        setStreamUrl(truncate(preCassetteStreamUrl, MAX_URL_LENGTH));
        preCassetteStationName = "";
        preCassetteStreamUrl = "";
        applyPowerStateAfterGuiSave();
        setChanged();
        refreshRedstoneEmitState();
        syncAndNotify();
    }

    public void cycleActivationMode() {
        // Advances to the next ordinal and wraps, so the last mode goes back to the first.
        mode = ActivationMode.fromOrdinal((mode.ordinal() + 1) % ActivationMode.values().length);
        // Sync happens only through this call, and only if the power state changes or the mode is
        // not redstone.
        applyPowerStateAfterGuiSave();
        setChanged();
    }

    public void cycleRedstoneEmitMode() {
        redstoneEmitMode = RedstoneEmitMode.fromOrdinal(
                (redstoneEmitMode.ordinal() + 1) % RedstoneEmitMode.values().length);
        setChanged();
        refreshRedstoneEmitState();
        syncAndNotify();
    }

    /**
     * Server-side leaders only. In REDSTONE mode, power follows the neighbour signal; in every
     * other mode, saving a non-blank URL switches the radio on and a blank one switches it off,
     * and a sync is always sent.
     */
    private void applyPowerStateAfterGuiSave() {
        if (level == null || level.isClientSide() || isFollower()) return;
        if (mode == ActivationMode.REDSTONE) {
            refreshRedstonePowered();
        } else {
            powered = !streamUrl.trim().isEmpty();
            setChanged();
            refreshRedstoneEmitState();
            syncAndNotify();
        }
    }

    /**
     * A follower forwards the use to its leader only when that leader is a radio; with a stage
     * leader the use does nothing. Only RIGHT_CLICK mode toggles power.
     */
    public void onBlockUsedByPlayer(Player player) {
        if (level == null || level.isClientSide()) {
            return;
        }
        if (syncLeader != null) {  // followers defer to their leader
            if (level.getBlockEntity(syncLeader) instanceof RadioBlockEntity leader) {
                leader.onBlockUsedByPlayer(player);
            }
            return;
        }
        if (mode == ActivationMode.RIGHT_CLICK) {
            powered = !powered;
            setChanged();
            refreshRedstoneEmitState();
            syncAndNotify();
        }
    }

    public void onNeighborChanged() {
        // Followers take their power state from the leader, so neighbour signals are ignored for
        // them.
        if (level == null || level.isClientSide() || isFollower()) {
            return;
        }
        if (mode == ActivationMode.REDSTONE) {
            refreshRedstonePowered();
        }
    }

    private void refreshRedstonePowered() {
        if (level == null || mode != ActivationMode.REDSTONE) {
            return;
        }
        // Any signal strength above 0 from any side counts as on; clients are synced only when
        // this changes the state.
        int power = level.getBestNeighborSignal(worldPosition);
        boolean should = power > 0;
        if (should != powered) {
            powered = should;
            setChanged();
            refreshRedstoneEmitState();
            syncAndNotify();
        }
    }

    /**
     * OFF gives no output; WHILE_ACTIVE uses the same "active" test as syncAndNotify; every other
     * mode falls through to the player-in-range check.
     */
    private boolean computeRedstoneOut() {
        if (redstoneEmitMode == RedstoneEmitMode.OFF) {
            return false;
        }
        if (redstoneEmitMode == RedstoneEmitMode.WHILE_ACTIVE) {
            return powered && !streamUrl.trim().isEmpty();
        }
        return anyPlayerInRadioRange();
    }

    private boolean anyPlayerInRadioRange() {
        if (level == null) {
            return false;
        }
        // The block's unit cube is grown by range on X and Z and by 8 on Y; with range 16 that is
        // a 33×17×33 box. Spectators are excluded.
        AABB box = new AABB(worldPosition).inflate(range, 8.0, range);
        return !level.getEntitiesOfClass(
                        Player.class,
                        box,
                        e -> !e.isSpectator())
                .isEmpty();
    }

    private void refreshRedstoneEmitState() {
        if (level == null || level.isClientSide()) {
            return;
        }
        boolean now = computeRedstoneOut();
        if (now != lastRedstoneOut) {
            lastRedstoneOut = now;
            // Neighbours are told only on a change, so wires and comparators recompute when the
            // output flips.
            level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
        }
    }

    public void tick() {
        if (level == null || level.isClientSide()) {
            return;
        }
        // Only leaders enforce their activation mode; followers keep the powered value pushed to
        // them.
        if (!isFollower()) {
            if (mode == ActivationMode.REDSTONE) {
                refreshRedstonePowered();
            } else if (mode == ActivationMode.ALWAYS_ON) {
                // ALWAYS_ON makes powered track whether the URL is non-blank.
                boolean should = !streamUrl.trim().isEmpty();
                if (should != powered) {
                    powered = should;
                    setChanged();
                    refreshRedstoneEmitState();
                    syncAndNotify();
                }
            }
        }
        // Every 40 game ticks, i.e. every two seconds at the normal 20 ticks per second.
        if (level.getGameTime() % 40L == 0L) {
            pruneLinks(); // prune linked speakers/leader that vanished
        }
        // Player-range output is polled every 4 ticks, WHILE_ACTIVE every tick, and OFF is never
        // polled here.
        if (redstoneEmitMode == RedstoneEmitMode.PLAYER_IN_RANGE) {
            if (level.getGameTime() % 4L == 0L) {
                refreshRedstoneEmitState();
            }
        } else if (redstoneEmitMode == RedstoneEmitMode.WHILE_ACTIVE) {
            refreshRedstoneEmitState();
        }
    }

    @Nullable
    public UUID getOwner() {
        return owner;
    }

    /**
     * Passing null clears the owner, which lets anyone manage the block through canManage.
     */
    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
        setChanged();
    }

    public boolean canManage(Player player) {
        // Allowed when the block has no owner, when the player is the owner, or when the player
        // has permission level 2 or higher.
        return owner == null || owner.equals(player.getUUID()) || player.hasPermissions(2);
    }

    // --- Linking ---
    @Nullable public BlockPos getSyncLeader() { return syncLeader; }
    public long getPlayStartMs() { return playStartMs; }
    public void setPlayStartMs(long ms) { this.playStartMs = ms; }
    public boolean isFollower() { return syncLeader != null; }
    /**
     * Read-only views; the lists change only through the link methods in this class.
     */
    public java.util.List<BlockPos> getFollowers() { return java.util.Collections.unmodifiableList(followers); }
    public java.util.List<BlockPos> getSpeakers() { return java.util.Collections.unmodifiableList(speakers); }

    /** Link this block to a leader: another radio, or a {@link StageControllerBlockEntity}. */
    public LinkResult linkTo(BlockPos leaderPos, Player player) {
        // On the client this does nothing and reports OK.
        if (level == null || level.isClientSide()) return LinkResult.OK;
        if (leaderPos.equals(worldPosition)) return LinkResult.SELF;
        BlockEntity leaderBe = level.getBlockEntity(leaderPos);
        // A block that already follows someone links to that someone's root, keeping fan-out depth-1.
        BlockPos root = leaderPos;
        // E.g. if C follows B and A links to C, A's root becomes B, so A joins B directly.
        if (leaderBe instanceof RadioBlockEntity lr && lr.syncLeader != null) {
            root = lr.syncLeader;
        }
        // This also catches linking to a block that already follows this one.
        if (root.equals(worldPosition)) {
            return LinkResult.SELF;
        }
        BlockEntity rootBe = level.getBlockEntity(root);
        // Stage roots use the configured distance and radio roots use 48; the check is squared,
        // e.g. 48 allows a squared distance of up to 2304.
        int maxDist = rootBe instanceof StageControllerBlockEntity ? RadioConfig.STAGE_LINK_DISTANCE.get() : MAX_LINK_DISTANCE;
        if (root.distSqr(worldPosition) > (double) maxDist * maxDist) {
            return LinkResult.TOO_FAR;
        }
        boolean allowed;
        if (rootBe instanceof StageControllerBlockEntity stage) {
            // The player must be able to manage both this block and the root.
            allowed = canManage(player) && stage.canOperate(player);
        } else if (rootBe instanceof RadioBlockEntity rr) {
            allowed = canManage(player) && rr.canManage(player);
        } else {
            return LinkResult.SELF; // root is neither leader kind
        }
        if (!allowed) {
            return LinkResult.NOT_OWNER;
        }
        // A radio that leads others cannot become a follower itself, which keeps every group one
        // level deep.
        if (!followers.isEmpty()) {
            return LinkResult.HAS_FOLLOWERS;
        }
        if (root.equals(syncLeader)) {
            return LinkResult.ALREADY;
        }

        // Leaves the old leader first, so it no longer lists this position.
        unlink();
        // Unowned blocks, this one and a radio root, are claimed by the linking player.
        if (owner == null) owner = player.getUUID();
        syncLeader = root;
        if (rootBe instanceof StageControllerBlockEntity stage) {
            // Registers with the stage and asks the stage to sync; this radio's own state reaches
            // clients through that path.
            stage.addFollower(worldPosition);
            setChanged();
            stage.syncAndNotify();
        } else if (rootBe instanceof RadioBlockEntity rr) {
            if (rr.owner == null) rr.owner = player.getUUID();
            // Adds the position only once, then pushes the stream state so this follower picks it
            // up at once.
            if (!rr.followers.contains(worldPosition)) rr.followers.add(worldPosition);
            rr.setChanged();
            rr.pushToFollowers();
        }
        return LinkResult.OK;
    }

    public void detachFromLeader() {
        // Drops the link without touching the leader.
        if (syncLeader != null) {
            // The leader still lists this position; a leader radio drops it on its next
            // pushToFollowers, once syncLeader no longer matches.
            syncLeader = null;
            setChanged();
            syncAndNotify();
        }
    }

    /** Receive playback settings pushed by a stage controller. */
    public void receiveFromStage(String name, String url, boolean active, long startMs, float vol, int reach) {
        // Fields are set directly, not through the setters; looped is always forced off, volume is
        // clamped to 0–1 and range to 1–256.
        stationName = name; streamUrl = url; looped = false;
        powered = active; playStartMs = startMs; volume = clamp(vol, 0.0f, 1.0f);
        range = Math.max(MIN_RANGE, Math.min(256, reach));
        // As a follower, this radio keeps the pushed startMs, because syncAndNotify resets the
        // clock only for leaders.
        setChanged(); syncAndNotify();
    }

    public void unlink() {
        if (level == null || level.isClientSide()) return;
        // Removes this position from the leader's list or the stage's, then clears the pointer and
        // syncs.
        if (syncLeader != null) {
            BlockEntity lb = level.getBlockEntity(syncLeader);
            if (lb instanceof RadioBlockEntity leader) {
                leader.followers.remove(worldPosition); leader.setChanged();
            } else if (lb instanceof StageControllerBlockEntity stage) {
                stage.removeFollower(worldPosition);
            }
            syncLeader = null; setChanged(); syncAndNotify();
        }
    }

    public void unlinkAllFollowers() {
        if (level == null || level.isClientSide()) return;
        // Iterates over a copy; positions that no longer hold a radio are simply dropped when the
        // list is cleared.
        for (BlockPos f : new java.util.ArrayList<>(followers)) {
            if (level.getBlockEntity(f) instanceof RadioBlockEntity fb) {
                fb.syncLeader = null; fb.setChanged(); fb.syncAndNotify();
            }
        }
        followers.clear(); setChanged(); syncAndNotify();
    }

    private void pushToFollowers() {
        if (level == null || level.isClientSide() || followers.isEmpty()) return;
        // Copies station, URL, looping, power, revision and start time, but not volume, range or
        // modes, which each follower keeps for itself. Iterating over a copy allows removal inside
        // the loop.
        for (BlockPos f : new java.util.ArrayList<>(followers)) {
            if (level.getBlockEntity(f) instanceof RadioBlockEntity fb
                    && worldPosition.equals(fb.syncLeader)) {
                fb.stationName = stationName; fb.streamUrl = streamUrl; fb.looped = looped;
                fb.powered = powered; fb.storedAudioRevision = storedAudioRevision;
                fb.playStartMs = playStartMs;
                // The follower's own push returns early when it has no followers of its own.
                fb.setChanged(); fb.syncAndNotify();
            } else {
                followers.remove(f); // stale or unloaded — prune instead of syncing
                setChanged();
            }
        }
    }

    public boolean addSpeaker(BlockPos speakerPos) {
        // Duplicates and a ninth speaker are rejected; the stored position is made immutable so a
        // later change to a mutable argument cannot alter it.
        if (speakers.contains(speakerPos) || speakers.size() >= MAX_SPEAKERS) return false;
        speakers.add(speakerPos.immutable()); setChanged(); syncAndNotify(); return true;
    }

    public void clearSpeakers() {
        if (level == null || level.isClientSide()) return;
        // Unlinks speaker blocks that still exist, then forgets every position, whether or not a
        // speaker was found there.
        for (BlockPos sp : speakers) {
            BlockState st = level.getBlockState(sp);
            if (st.getBlock() instanceof SpeakerBlock) {
                // UPDATE_ALL makes the block update notify neighbours and also reach clients.
                level.setBlock(sp, st.setValue(SpeakerBlock.LINKED, Boolean.FALSE), Block.UPDATE_ALL);
            }
        }
        speakers.clear(); setChanged(); syncAndNotify();
    }

    public void pruneLinks() {
        boolean changed = false;
        // Runs from tick every 40 ticks. Speakers in unloaded chunks are kept, since their state
        // cannot be read.
        for (BlockPos sp : new java.util.ArrayList<>(speakers)) {
            BlockState st = level.getBlockState(sp);
            boolean loaded = level.isLoaded(sp);
            // Only drop speakers we can actually see and that no longer hold a link.
            if (loaded && (!(st.getBlock() instanceof SpeakerBlock) || !st.getValue(SpeakerBlock.LINKED))) {
                speakers.remove(sp); changed = true;
            }
        }
        // Drop the leader link only when the leader's block/BE is genuinely gone, never because its
        // chunk is briefly unloaded.
        if (syncLeader != null && level.isLoaded(syncLeader)
                && !(level.getBlockEntity(syncLeader) instanceof RadioBlockEntity)
                && !(level.getBlockEntity(syncLeader) instanceof StageControllerBlockEntity)) {
            syncLeader = null; changed = true;
        }
        if (changed) { setChanged(); syncAndNotify(); }
    }

    public void onBlockRemoved() {
        // Tears down all three kinds of link: speakers are unlinked, followers lose their leader,
        // and this position is removed from its own leader. This block is not synced because it is
        // going away.
        if (level == null || level.isClientSide()) return;
        for (BlockPos sp : speakers) {
            BlockState st = level.getBlockState(sp);
            if (st.getBlock() instanceof SpeakerBlock) {
                level.setBlock(sp, st.setValue(SpeakerBlock.LINKED, Boolean.FALSE), Block.UPDATE_ALL);
            }
        }
        speakers.clear();
        for (BlockPos f : new java.util.ArrayList<>(followers)) {
            if (level.getBlockEntity(f) instanceof RadioBlockEntity fb) {
                fb.syncLeader = null; fb.setChanged(); fb.syncAndNotify();
            }
        }
        followers.clear();
        if (syncLeader != null) {
            BlockEntity lb = level.getBlockEntity(syncLeader);
            if (lb instanceof RadioBlockEntity leader) {
                leader.followers.remove(worldPosition); leader.setChanged();
            } else if (lb instanceof StageControllerBlockEntity stage) {
                stage.removeFollower(worldPosition);
            }
        }
    }

    /**
     * Each position is packed with asLong; readLongTag reverses this with BlockPos.of.
     */
    private static LongArrayTag toLongTag(java.util.List<BlockPos> list) {
        long[] a = new long[list.size()];
        for (int i = 0; i < a.length; i++) a[i] = list.get(i).asLong();
        return new LongArrayTag(a);
    }

    private static void readLongTag(CompoundTag tag, String key, java.util.List<BlockPos> out) {
        out.clear();
        // A missing key, or a key of another tag type, leaves the list empty.
        if (tag.contains(key, Tag.TAG_LONG_ARRAY)) {
            for (long l : tag.getLongArray(key)) out.add(BlockPos.of(l));
        }
    }

    /**
     * Only clears the flag and returns the tape; the station, URL and saved pre-cassette program
     * are not changed here, and no sound or sync is sent.
     */
    public ItemStack takeInsertedCassette() {
        if (!cassetteInserted) {
            return ItemStack.EMPTY;
        }
        ItemStack tape = new ItemStack(TorneZoItems.RADIO_CASSETTE.get());
        RadioCassetteItem.writeCassetteData(tape, stationName, streamUrl);
        cassetteInserted = false;
        return tape;
    }

    public void notifyPlayerOfMode(Player player) {
        // The key is built from the enum name in lower case, e.g. RIGHT_CLICK gives
        // gui.tornezo.mode.right_click; Locale.ROOT keeps that lower-casing the same on every
        // system locale, and true shows the message on the action bar.
        player.displayClientMessage(
                Component.translatable(
                        "gui.tornezo.mode_changed",
                        Component.translatable("gui.tornezo.mode." + mode.name().toLowerCase(java.util.Locale.ROOT))),
                true);
        playClick(1.2f);
    }

    public void notifyPlayerOfEmit(Player player) {
        player.displayClientMessage(
                Component.translatable(
                        "gui.tornezo.emit_changed",
                        Component.translatable(
                                "gui.tornezo.emit." + redstoneEmitMode.name().toLowerCase(java.util.Locale.ROOT))),
                true);
        playClick(0.8f);
    }

    private void playClick(float pitch) {
        if (level != null && !level.isClientSide()) {
            // A null player means every nearby player hears the click, including the one who
            // caused it.
            level.playSound(
                    null,
                    worldPosition,
                    SoundEvents.UI_BUTTON_CLICK.value(),
                    SoundSource.BLOCKS,
                    0.6f,
                    pitch);
        }
    }

    public void syncAndNotify() {
        if (level == null || level.isClientSide()) {
            return;
        }
        // Used here and in computeRedstoneOut: active means powered with a non-blank URL.
        boolean active = powered && !streamUrl.trim().isEmpty();
        // Only leaders restart the clock, and only when playback starts or the URL changes while
        // playing; e.g. re-saving the volume on a radio that is already playing keeps the old
        // start time.
        if (!isFollower() && active && (!wasActive || !java.util.Objects.equals(streamUrl, lastActiveUrl))) {
            playStartMs = System.currentTimeMillis();
        }
        wasActive = active;
        lastActiveUrl = active ? streamUrl : "";
        BlockState state = getBlockState();
        // LIT is written only when it differs, which avoids extra block updates, and only if this
        // block state has that property.
        if (state.hasProperty(RadioBlock.LIT) && state.getValue(RadioBlock.LIT) != active) {
            state = state.setValue(RadioBlock.LIT, active);
            level.setBlock(worldPosition, state, Block.UPDATE_ALL);
        }
        // Sends the block update, which reaches clients through getUpdatePacket.
        level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_ALL);
        setChanged();
        // The cast relies on the client-side check at the top of this method.
        TorneZoNetwork.broadcastSync((ServerLevel) level, this);
        // Followers are pushed last, so they receive the playStartMs set above.
        pushToFollowers();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("StationName", stationName);
        tag.putString("StreamUrl", streamUrl);
        tag.putFloat("Volume", volume);
        tag.putInt("Range", range);
        tag.putBoolean("Looped", looped);
        tag.putBoolean("Powered", powered);
        // Enums are saved as their ordinal in a byte, so reordering enum constants changes how
        // saved blocks load.
        tag.putByte("Mode", (byte) mode.ordinal());
        tag.putByte("RedstoneEmit", (byte) redstoneEmitMode.ordinal());
        tag.putInt("StoredAudioRev", storedAudioRevision);
        tag.putBoolean("CassetteInserted", cassetteInserted);
        tag.putString("PreCassetteStation", preCassetteStationName);
        tag.putString("PreCassetteUrl", preCassetteStreamUrl);
        if (owner != null) tag.putUUID("Owner", owner);
        // Owner and leader are written only when set; loadAdditional reads their absence as null.
        if (syncLeader != null) tag.putLong("SyncLeader", syncLeader.asLong());
        tag.putLong("PlayStart", playStartMs);
        tag.put("Followers", toLongTag(followers));
        tag.put("Speakers", toLongTag(speakers));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        stationName = tag.getString("StationName");
        streamUrl = tag.getString("StreamUrl");
        // Missing keys fall back to the same defaults as the field initialisers; a missing Looped
        // reads as true.
        volume = tag.contains("Volume") ? tag.getFloat("Volume") : 0.8f;
        range = tag.contains("Range") ? tag.getInt("Range") : 16;
        looped = !tag.contains("Looped") || tag.getBoolean("Looped");
        powered = tag.getBoolean("Powered");
        // A missing mode byte loads as ordinal 0 through fromOrdinal.
        mode = ActivationMode.fromOrdinal(tag.contains("Mode") ? tag.getByte("Mode") : 0);
        redstoneEmitMode =
                RedstoneEmitMode.fromOrdinal(tag.contains("RedstoneEmit") ? tag.getByte("RedstoneEmit") : 0);
        storedAudioRevision = tag.contains("StoredAudioRev") ? tag.getInt("StoredAudioRev") : 0;
        cassetteInserted = tag.getBoolean("CassetteInserted");
        preCassetteStationName =
                tag.contains("PreCassetteStation") ? tag.getString("PreCassetteStation") : "";
        preCassetteStreamUrl =
                tag.contains("PreCassetteUrl") ? tag.getString("PreCassetteUrl") : "";
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        syncLeader = tag.contains("SyncLeader") ? BlockPos.of(tag.getLong("SyncLeader")) : null;
        playStartMs = tag.getLong("PlayStart");
        // Rebuilt from the loaded state, so the next syncAndNotify does not count loading as a
        // fresh start and keeps the saved playStartMs.
        wasActive = powered && !streamUrl.trim().isEmpty();
        lastActiveUrl = wasActive ? streamUrl : "";
        readLongTag(tag, "Followers", followers);
        readLongTag(tag, "Speakers", speakers);
        // Computed from the loaded values; if level is not set yet, the player-range mode gives
        // false.
        lastRedstoneOut = computeRedstoneOut();
        if (level != null && level.isClientSide()) {
            NeoForge.EVENT_BUS.post(new RadioClientTileEvent(worldPosition));
        }
    }

    /**
     * Clients receive the full saved data, including owner, leader, follower and speaker lists.
     */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Null becomes an empty string; longer strings keep their first max UTF-16 chars, e.g. a
     * 3000-char URL keeps its first 2048.
     */
    private static String truncate(String s, int max) {
        if (s == null) {
            return "";
        }
        return s.length() <= max ? s : s.substring(0, max);
    }
}
