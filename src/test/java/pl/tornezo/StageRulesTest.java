/*
 * Calls StageControllerBlockEntity.handleAction directly to check the stage's rules without the
 * screen. The tests cover who may run which action, how setlist edits and stepping keep the
 * current track, when a stored upload is deleted, how schedule, auto-advance and loop act on a
 * reloaded stage, and how preparing waits for nearby clients. Replies are checked against the
 * player's recorded messages through their translation keys. Tests that change permissions, config
 * values or the prepare hook restore them in a finally block.
 */
package pl.tornezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.tornezo.TestGame.game;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import pl.tornezo.block.StageControllerBlockEntity;
import pl.tornezo.block.StageControllerBlockEntity.State;
import pl.tornezo.config.RadioConfig;
import pl.tornezo.core.registry.TorneZoItems;
import pl.tornezo.network.RadioClientPayloads;
import pl.tornezo.network.StageActionPacket.Action;
import pl.tornezo.server.audio.ServerStoredAudioIO;
import pl.tornezo.util.RadioStoredAudioCodec;

class StageRulesTest {
    @BeforeAll
    static void start() {
        // Starts the shared game before any test here uses the server.
        game();
    }

    private static StageControllerBlockEntity stage(String... urls) {
        // Each named track gets a URL on loopback port 1 and a length of 1000 ms, short enough
        // that a reload 5 s after the start finds it over.
        StageControllerBlockEntity s = TestGame.place(TorneZoItems.STAGE_CONTROLLER.get(), TestGame.plot());
        for (String u : urls) s.addUploadedTrack(u, "http://127.0.0.1:1/" + u, 1000);
        return s;
    }

    private static void act(StageControllerBlockEntity s, ServerPlayer p, Action a, int arg, String name) {
        // Passes an empty URL; tests that add a track by URL call handleAction themselves.
        s.handleAction(p, a, arg, name, "");
    }

    private static void act(StageControllerBlockEntity s, Action a, int arg) {
        act(s, game().serverPlayer, a, arg, "");
    }

    private static String names(StageControllerBlockEntity s) {
        return s.getTracks().stream().map(StageControllerBlockEntity.Track::name).collect(Collectors.joining());
    }

    private static void told(ServerPlayer p, String key, Object... args) {
        // Compares the player's newest message with the translated text of the key under
        // message.tornezo.stage, built with the same arguments.
        assertEquals(Component.translatable("message.tornezo.stage." + key, args).getString(),
                p.messages.get(p.messages.size() - 1).getString());
    }

    @Test
    void ownerCrewAndOpDecideWhoMayDoWhat() {
        StageControllerBlockEntity s = stage("a");
        ServerPlayer dev = game().serverPlayer;
        // Bob is a second server player, added to the player list so that crew names can find him
        // online. dev drops to permission 0 so that op rights do not help him.
        ServerPlayer bob = new ServerPlayer(game().server, game().serverLevel, new GameProfile(UUID.randomUUID(), "Bob"));
        game().server.getPlayerList().getPlayers().add(bob);
        try {
            dev.permissionLevel = 0;
            // Bob is neither owner nor crew, so his volume change is refused.
            act(s, bob, Action.SET_VOLUME, 10, "");
            told(bob, "not_allowed");
            act(s, dev, Action.ADD_CREW, -1, "Nobody");
            told(dev, "player_offline", "Nobody");
            // The name is trimmed, matched to the online player without regard to case, and stored
            // as "Bob".
            act(s, dev, Action.ADD_CREW, -1, " bob ");
            assertEquals(List.of("Bob"), s.getCrewNames());
            // As crew, Bob may change the volume, and 150 is cut to 100.
            act(s, bob, Action.SET_VOLUME, 150, "");
            assertEquals(100, s.getVolumePercent());
            // Crew may not change the crew, not even to remove themselves.
            act(s, bob, Action.ADD_CREW, -1, "Dev");
            told(bob, "not_allowed");
            act(s, bob, Action.REMOVE_CREW, -1, "Bob");
            assertEquals(List.of("Bob"), s.getCrewNames());

            // With op required, a crew member who is not op gets op_only for starting, selecting
            // and scheduling. The messages are cleared each time, so each check reads that
            // action's own reply.
            RadioConfig.STAGE_REQUIRE_OP.set(true);
            for (Action a : List.of(Action.PLAY, Action.SELECT_PLAY, Action.SET_SCHEDULE)) {
                bob.messages.clear();
                act(s, bob, a, 0, "");
                told(bob, "op_only");
            }
            assertEquals(State.STOPPED, s.getShowState());
            assertEquals(0, s.getScheduledMs());
            // At permission 2 dev counts as op and may start the show, while Bob may still stop
            // it.
            dev.permissionLevel = 2;
            act(s, dev, Action.PLAY, -1, "");
            assertEquals(State.PLAYING, s.getShowState());
            act(s, bob, Action.STOP, -1, "");
            assertEquals(State.STOPPED, s.getShowState());

            dev.permissionLevel = 0;
            act(s, dev, Action.REMOVE_CREW, -1, "BOB");
            assertEquals(List.of(), s.getCrewNames());
            // Once another player owns the stage, dev is neither owner, crew nor op, and is
            // refused.
            s.setOwner(UUID.randomUUID());
            act(s, dev, Action.TOGGLE_LOOP, -1, "");
            told(dev, "not_allowed");
            s.setOwner(null); // an unowned stage is open to anyone
            act(s, bob, Action.TOGGLE_LOOP, -1, "");
            assertTrue(s.isLoopList());
        } finally {
            // Restores op level 4 for dev, turns op-only off and takes Bob out of the player list.
            dev.permissionLevel = 4;
            RadioConfig.STAGE_REQUIRE_OP.set(false);
            game().server.getPlayerList().getPlayers().remove(bob);
        }
    }

    @Test
    void removingMovingAndSteppingKeepTheCurrentTrack() {
        StageControllerBlockEntity s = stage("a", "b", "c", "d");
        BiConsumer<String, Integer> is = (names, current) -> {
            assertEquals(names, names(s));
            assertEquals(current, s.getCurrentIndex());
        };
        // PREV with nothing selected wraps from the first track to the last, index 3, and NEXT
        // from 3 wraps to 0.
        act(s, Action.PREV, -1); // nothing selected counts as the first track
        is.accept("abcd", 3);
        act(s, Action.NEXT, -1);
        is.accept("abcd", 0);
        // NEXT makes b current, and moving b up to index 0 keeps it current there.
        act(s, Action.NEXT, -1);
        act(s, Action.MOVE_UP, 1);
        is.accept("bacd", 0);
        // Moving a down past c leaves b current at 0, and moving b down then takes the current
        // index to 1.
        act(s, Action.MOVE_DOWN, 1);
        is.accept("bcad", 0);
        act(s, Action.MOVE_DOWN, 0);
        is.accept("cbad", 1);
        act(s, Action.MOVE_UP, 2); // the current track is the one swapped with
        is.accept("cabd", 2);
        // Moving the first track up or the last one down, and removing index 9, change nothing.
        act(s, Action.MOVE_UP, 0);
        act(s, Action.MOVE_DOWN, 3);
        act(s, Action.REMOVE_TRACK, 9);
        is.accept("cabd", 2);
        // Removing a track before the current one shifts the current index down, from 2 to 1.
        act(s, Action.REMOVE_TRACK, 0);
        is.accept("abd", 1);
        // Removing the current track keeps its index, so d at 1 becomes current. Removing d, the
        // last track, moves the index back to 0.
        act(s, Action.REMOVE_TRACK, 1);
        is.accept("ad", 1);
        act(s, Action.REMOVE_TRACK, 1);
        is.accept("a", 0);
        // Removing the only track during playback leaves an empty list, index -1 and a stopped
        // show.
        act(s, Action.PLAY, 0);
        act(s, Action.REMOVE_TRACK, 0);
        is.accept("", -1);
        assertEquals(State.STOPPED, s.getShowState());
    }

    @Test
    void removingATrackDeletesOnlyThisStagesUploadWhenNoTrackStillUsesIt() throws Exception {
        StageControllerBlockEntity own = stage(), other = stage();
        // The token names revision 1 of a wav stored for own's position in the overworld, and the
        // one-byte file is written where that token points.
        String token = RadioStoredAudioCodec.encode(1, Level.OVERWORLD.location(), own.getBlockPos(), "wav");
        Path file = ServerStoredAudioIO.fileFor(game().serverLevel, own.getBlockPos(), 1, "wav");
        Files.write(file, new byte[] {1});
        own.addUploadedTrack("up", token, 0);
        // other adds the same token through ADD_TRACK. Removing it there leaves the file, because
        // the upload belongs to own.
        other.handleAction(game().serverPlayer, Action.ADD_TRACK, -1, "theirs", token);
        act(other, Action.REMOVE_TRACK, 0);
        assertTrue(Files.exists(file), "another stage's upload");
        // own now lists the token twice, so removing one entry keeps the file; removing the last
        // entry deletes it.
        own.handleAction(game().serverPlayer, Action.ADD_TRACK, -1, "again", token);
        act(own, Action.REMOVE_TRACK, 1);
        assertTrue(Files.exists(file), "still in the setlist");
        act(own, Action.REMOVE_TRACK, 0);
        assertFalse(Files.exists(file));
    }

    /** Reloads the stage as a world load would, with some saved values changed. */
    private static void reload(StageControllerBlockEntity s, State state, int current, long playStart, long scheduled) {
        // Overwrites the State, Current, PlayStart and Scheduled keys in the update tag and loads
        // it back, and the tick lets the stage act on them.
        CompoundTag tag = s.getUpdateTag(game().serverLevel.registryAccess());
        tag.putByte("State", (byte) state.ordinal());
        tag.putInt("Current", current);
        tag.putLong("PlayStart", playStart);
        tag.putLong("Scheduled", scheduled);
        s.loadWithComponents(tag, game().serverLevel.registryAccess());
        game().tick();
    }

    @Test
    void scheduleAutoAdvanceAndLoopFollowTheClock() {
        StageControllerBlockEntity s = stage("a", "b");
        long now = System.currentTimeMillis();
        // SET_SCHEDULE takes minutes. 99999 gives 99999 * 60000 = 5 999 940 000 ms, which is
        // beyond the int range, and the check shows the whole amount is kept.
        act(s, Action.SET_SCHEDULE, 99999);
        assertTrue(s.getScheduledMs() > now + 5_900_000_000L, "no int overflow");
        act(s, Action.SET_SCHEDULE, 0);
        assertEquals(0, s.getScheduledMs());
        // A schedule that is already past at load starts the show from the first track (index 0,
        // not the saved 1) and clears the schedule.
        reload(s, State.STOPPED, 1, 0, now - 1);
        assertEquals(State.PLAYING, s.getShowState());
        assertEquals(0, s.getCurrentIndex());
        assertEquals(0, s.getScheduledMs());
        // A 1000 ms track that started 5 s ago is over, so the show advances to index 1 and sets
        // its start at least NEXT_TRACK_LEAD_MS ahead.
        reload(s, State.PLAYING, 0, now - 5000, 0);
        assertEquals(1, s.getCurrentIndex());
        assertTrue(s.getPlayStartMs() >= now + StageControllerBlockEntity.NEXT_TRACK_LEAD_MS);
        // At the last track with loop off the show stops; with loop on it wraps to index 0.
        reload(s, State.PLAYING, 1, now - 5000, 0);
        assertEquals(State.STOPPED, s.getShowState());
        act(s, Action.TOGGLE_LOOP, -1);
        reload(s, State.PLAYING, 1, now - 5000, 0);
        assertEquals(State.PLAYING, s.getShowState());
        assertEquals(0, s.getCurrentIndex());
        // The added track has a length of 0.
        s.addUploadedTrack("live", "http://127.0.0.1:1/live", 0);
        reload(s, State.PLAYING, 2, now - 500_000, 0); // unknown length: never advances
        assertEquals(2, s.getCurrentIndex());
        reload(s, State.PREPARING, 2, now, 0); // a reload cannot resume preparing
        assertEquals(State.STOPPED, s.getShowState());
    }

    @Test
    void preparingWaitsForNearbyPlayersUntilTheTimeout() {
        StageControllerBlockEntity s = stage();
        BlockPos pos = s.getBlockPos();
        // The track is a stored-audio token for this stage, like the ones an upload produces.
        s.addUploadedTrack("stored", RadioStoredAudioCodec.encode(1, Level.OVERWORLD.location(), pos, "wav"), 0);
        // The client prepare hook is saved so the finally block can put it back.
        var prepare = RadioClientPayloads.concertPrepare;
        try {
            TestGame.standAt(pos.offset(0, 0, 129)); // beyond range + 64: nobody to wait for
            act(s, Action.PLAY, 0);
            assertEquals(State.PLAYING, s.getShowState());
            act(s, Action.STOP, 0);
            TestGame.standAt(pos.offset(0, 0, 127));
            // A hook that does nothing means the nearby client never reports ready, and the
            // timeout is set to 1 s.
            RadioClientPayloads.concertPrepare = (p, t) -> {}; // a client that never reports ready
            RadioConfig.PREPARE_TIMEOUT_SECONDS.set(1);
            long start = System.currentTimeMillis();
            // With the player two blocks inside range + 64, PLAY waits in PREPARING for one client
            // and then starts on its own once the timeout passes, at least 1000 ms later.
            act(s, Action.PLAY, 0);
            assertEquals(State.PREPARING, s.getShowState());
            assertEquals(1, s.getExpectedSync());
            assertTrue(TestGame.await(() -> s.getShowState() == State.PLAYING, 5000));
            assertTrue(System.currentTimeMillis() - start >= 1000);
        } finally {
            // Restores the hook, the default timeout and the player's usual spot two blocks from
            // the stage.
            RadioClientPayloads.concertPrepare = prepare;
            RadioConfig.PREPARE_TIMEOUT_SECONDS.set(RadioConfig.PREPARE_TIMEOUT_SECONDS.getDefault());
            TestGame.standAt(pos.offset(2, 0, 0));
        }
    }
}
