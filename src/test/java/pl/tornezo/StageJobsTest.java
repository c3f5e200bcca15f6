/*
 * Drives the stage console screen as a player would, clicking at fixed offsets from its top-left
 * corner and typing into its fields, and checks the server's StageControllerBlockEntity after each
 * step. The first test goes through every console control: setlist edits, playback, sliders,
 * toggles, schedule and crew. The second writes a WAV file, uploads it through the console and
 * plays it as a concert on a linked radio. It then checks the stored audio and its envelope file,
 * the redstone output modes and auto-advance, and that breaking the stage frees the radio and
 * deletes the files.
 */
package pl.tornezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.tornezo.TestGame.await;
import static pl.tornezo.TestGame.game;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.block.StageControllerBlockEntity;
import pl.tornezo.block.StageControllerBlockEntity.RedstoneMode;
import pl.tornezo.block.StageControllerBlockEntity.State;
import pl.tornezo.client.gui.StageConsoleScreen;
import pl.tornezo.core.registry.TorneZoItems;
import pl.tornezo.server.audio.ServerStoredAudioIO;
import pl.tornezo.util.RadioStoredAudioCodec;

class StageJobsTest {
    // Centres of the console's widgets, relative to its top-left corner.
    private static final int[] PREV = {258, 32}, PLAY = {326, 32}, NEXT = {394, 32}, VOLUME = {327, 87},
            RANGE = {327, 109}, LOOP = {275, 133}, REDSTONE = {378, 133}, MIC = {327, 155}, MINUTES = {256, 196},
            SET = {314, 196}, CLEAR = {384, 196}, CREW = {301, 236}, CREW_ADD = {390, 236}, CREW_REMOVE = {416, 236},
            UP = {22, 163}, DOWN = {48, 163}, PLAY_THIS = {99, 163}, REMOVE = {171, 163}, NAME = {108, 194},
            URL = {108, 214}, ADD = {58, 235}, CANCEL = {397, 262};

    private static void open(BlockPos pos) {
        TestGame.hold(ItemStack.EMPTY);
        TestGame.use(pos);
        assertInstanceOf(StageConsoleScreen.class, game().minecraft.screen);
    }

    /** Clicks at a point of the console (a player's mouse) and lets one game tick pass. */
    private static void press(int[] at) {
        // The console's left edge is 220 pixels left of the window's centre, and its top is 142
        // above the centre but never less than 4. With a GUI height of 240, 120 - 142 is -22, so
        // top becomes 4. The tick after each click lets the server handle the resulting packet
        // before the next check.
        int left = game().minecraft.guiWidth / 2 - 220, top = Math.max(4, game().minecraft.guiHeight / 2 - 142);
        game().minecraft.screen.mouseClicked(left + at[0], top + at[1], 0);
        game().tick();
    }

    private static void row(int i) {
        // Setlist rows start at y 29 and are 14 pixels apart, so row 2 is clicked at y 57.
        press(new int[] {100, 29 + 14 * i});
    }

    private static void type(int[] field, String text) {
        press(field);
        // The screen is fetched once after the focusing click, and each character is sent to it.
        Screen screen = game().minecraft.screen;
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
    }

    private static void addTrack(String name, String url) {
        type(NAME, name);
        type(URL, url);
        press(ADD);
    }

    private static String names(StageControllerBlockEntity s) {
        // Joins the track names with commas, so a change of order shows as a different string.
        return s.getTracks().stream().map(StageControllerBlockEntity.Track::name).collect(Collectors.joining(","));
    }

    @Test
    void job17_theConsoleRunsEveryStageAction() {
        BlockPos pos = TestGame.plot();
        StageControllerBlockEntity s = TestGame.place(TorneZoItems.STAGE_CONTROLLER.get(), pos);
        open(pos);
        try {
            // The URLs point at a loopback port, and a track added with no name takes its URL as
            // its name.
            addTrack("One", "http://127.0.0.1:1/1");
            addTrack("Two", "http://127.0.0.1:1/2");
            addTrack("", "http://127.0.0.1:1/3");
            assertEquals("One,Two,http://127.0.0.1:1/3", names(s));
            // Selecting row 0 and pressing DOWN moves "One" below "Two". The selection follows the
            // track, so UP moves the same track back.
            row(0);
            press(DOWN);
            assertEquals("Two,One,http://127.0.0.1:1/3", names(s));
            press(UP);
            assertEquals("One,Two,http://127.0.0.1:1/3", names(s));

            row(1);
            // PLAY starts the selected row, index 1.
            press(PLAY);
            assertEquals(State.PLAYING, s.getShowState());
            assertEquals(1, s.getCurrentIndex());
            // With three tracks, NEXT from 1 goes to 2 and then wraps to 0; PREV from 0 wraps back
            // to 2.
            press(NEXT);
            press(NEXT);
            assertEquals(0, s.getCurrentIndex());
            press(PREV);
            assertEquals(2, s.getCurrentIndex());
            row(1);
            // PLAY_THIS starts the selected row directly, and PLAY during playback stops the show.
            press(PLAY_THIS);
            assertEquals(1, s.getCurrentIndex());
            press(PLAY);
            assertEquals(State.STOPPED, s.getShowState());
            // Removing row 2 drops the track that took its name from its URL.
            row(2);
            press(REMOVE);
            assertEquals("One,Two", names(s));

            press(VOLUME); // the screen sends a slider's new value on its next tick
            game().tick();
            // A click at the centre of the volume slider gives 50 percent.
            assertEquals(50, s.getVolumePercent());
            press(RANGE); // the slider's 129 is held to the server's maximum range
            game().tick();
            assertEquals(128, s.getRange());
            game().minecraft.screen.init(game().minecraft, game().minecraft.guiWidth, game().minecraft.guiHeight);
            game().tick(2); // a resized window lays the console out anew and keeps the stage's values
            assertEquals(List.of(50, 128), List.of(s.getVolumePercent(), s.getRange()));
            // One press each turns list loop on, moves the redstone mode to LEVEL and enables the
            // microphone.
            press(LOOP);
            press(REDSTONE);
            press(MIC);
            assertTrue(s.isLoopList() && s.isMicEnabled());
            assertEquals(RedstoneMode.LEVEL, s.getRedstoneMode());

            // The minutes field gets 5, so SET schedules the start 300 000 ms ahead. The accepted
            // window leaves up to 5 s for the time between the click and the check.
            type(MINUTES, "5");
            press(SET);
            long in = s.getScheduledMs() - System.currentTimeMillis();
            assertTrue(in > 295_000 && in <= 300_000, "starts in " + in);
            press(CLEAR);
            assertEquals(0, s.getScheduledMs());

            // The crew name typed in lowercase is stored as "Dev", and removal matches "DEV"
            // regardless of case.
            type(CREW, "dev");
            press(CREW_ADD);
            assertEquals(List.of("Dev"), s.getCrewNames());
            type(CREW, "DEV");
            press(CREW_REMOVE);
            assertEquals(List.of(), s.getCrewNames());
            type(CREW, "dev");
            press(CREW_ADD);
            // Cancel closes the console but does not undo the crew member added just before it.
            press(CANCEL); // 2 px under its top edge, clear of the crew row's buttons
            assertNull(game().minecraft.screen);
            assertEquals(List.of("Dev"), s.getCrewNames());
        } finally {
            game().minecraft.setScreen(null);
        }
    }

    /** 2.4 s of stereo 8 kHz square wave, loud and quiet (a quarter) in turns of 400 ms. */
    private static Path writeWav(Path p) throws Exception {
        // 19200 frames make 2.4 s at 8000 frames per second. Each frame is two 16-bit samples, or
        // 4 bytes, so the data after the 44-byte header takes frames * 4 bytes, and the RIFF size
        // field is 36 plus that.
        int frames = 19200;
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        // The header declares PCM format 1, 2 channels, 8000 Hz, a byte rate of 8000 * 4 = 32000,
        // a block align of 4 and 16 bits per sample.
        b.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 2).putInt(8000).putInt(32000).putShort((short) 4).putShort((short) 16)
                .put("data".getBytes()).putInt(frames * 4);
        for (int i = 0; i < frames; i++) {
            // i / 3200 switches the amplitude between 16000 and 4000 every 3200 frames (400 ms),
            // and i / 10 flips the sign every 10 frames, giving a 400 Hz square wave. For example,
            // frame 3205 gives +4000 and frame 3215 gives -4000.
            short v = (short) ((i / 3200 % 2 == 0 ? 16000 : 4000) * (i / 10 % 2 == 0 ? 1 : -1));
            b.putShort(v).putShort(v);
        }
        // The file is written relative to the working directory, and its absolute path is returned
        // so it can be typed into the console.
        return Files.write(p, b.array()).toAbsolutePath();
    }

    @Test
    void job18_anUploadedTrackPlaysAsAConcertOnAFollowerRadio() throws Exception {
        BlockPos pos = TestGame.plot(), radioPos = pos.offset(0, 0, 3);
        StageControllerBlockEntity s = TestGame.place(TorneZoItems.STAGE_CONTROLLER.get(), pos);
        RadioBlockEntity radio = TestGame.place(TorneZoItems.RADIO_BLOCK.get(), radioPos);
        // Using the link item on the stage and then on the radio makes the radio the stage's only
        // follower.
        TestGame.hold(TorneZoItems.RADIO_LINK.get());
        TestGame.use(pos);
        TestGame.use(radioPos);
        assertEquals(List.of(radioPos), s.getFollowers());
        Path wav = writeWav(Path.of("s".repeat(140) + ".wav"));
        open(pos);
        try {
            addTrack("", wav.toString()); // named after the file, cut to the 128 a name may have
            // The upload finishes some time after the click, so the test waits up to 20 s for the
            // track to appear.
            assertTrue(await(() -> s.getTracks().size() == 1, 20_000), "uploaded");
            assertEquals("s".repeat(128), s.getTracks().get(0).name());
            String token = s.getTracks().get(0).url();
            // The track's URL is a stored-audio token, and it decodes to the files saved for this
            // stage at the token's revision.
            assertTrue(RadioStoredAudioCodec.isStoredSpec(token), token);
            assertEquals(2400, s.getTracks().get(0).durationMs());
            RadioStoredAudioCodec.Parsed parsed = RadioStoredAudioCodec.decode(token);
            Path audio = ServerStoredAudioIO.fileForParsed(game().serverLevel, parsed);
            Path env = ServerStoredAudioIO.fileFor(game().serverLevel, pos, parsed.revision, "env");
            // The stored audio file is exactly as large as the WAV.
            assertEquals(Files.size(wav), Files.size(audio));
            byte[] e = Files.readAllBytes(env);
            // The envelope holds 24 entries for 2400 ms, so each entry covers 100 ms. Entry 0 lies
            // in the first loud stretch, and entry 4, starting at 400 ms, lies in the first quiet
            // one.
            assertEquals(24, e.length);
            assertEquals(15 | 0x10, e[0]); // loud and a beat
            assertEquals(5, e[4]); // a quarter as loud, no beat
            addTrack("Again", token); // a stored token typed in is added with the file's duration
            assertEquals(2400, s.getTracks().get(1).durationMs());

            // One REDSTONE press sets LEVEL mode, as in the console test.
            press(REDSTONE);
            press(RANGE); // 128, more than a radio's own 64
            press(PLAY);
            // PLAY first enters PREPARING on both server and client and expects one client to
            // report ready; the follower radio stays off until then.
            assertEquals(State.PREPARING, s.getShowState());
            assertEquals(State.PREPARING, TestGame.<StageControllerBlockEntity>client(pos).getShowState());
            assertEquals(1, s.getExpectedSync());
            assertFalse(radio.isPowered());
            // Once the expected client is ready, the show plays and the follower takes the stage's
            // token, start time and range of 128.
            assertTrue(await(() -> s.getShowState() == State.PLAYING, 10_000), "all clients ready");
            assertTrue(radio.isPowered() && TestGame.<RadioBlockEntity>client(radioPos).isPowered());
            assertEquals(token, radio.getStreamUrl());
            assertEquals(s.getPlayStartMs(), radio.getPlayStartMs());
            assertEquals(128, TestGame.<RadioBlockEntity>client(radioPos).getRange());

            BlockPos above = pos.offset(0, 1, 0);
            // In LEVEL mode the signal above the stage follows the envelope: 15 in a loud stretch
            // and 5 in a quiet one.
            assertTrue(await(() -> game().serverLevel.getBestNeighborSignal(above) == 15, 5000), "LEVEL loud");
            assertTrue(await(() -> game().serverLevel.getBestNeighborSignal(above) == 5, 5000), "LEVEL quiet");
            // The next mode, BEAT, drops to 0 between beats and rises to 15 on one.
            press(REDSTONE);
            assertTrue(await(() -> game().serverLevel.getBestNeighborSignal(above) == 0, 5000), "BEAT off");
            assertTrue(await(() -> game().serverLevel.getBestNeighborSignal(above) == 15, 5000), "BEAT on");
            // At 2.4 s the first track ends, and the show moves on to index 1 without stopping.
            assertTrue(await(() -> s.getCurrentIndex() == 1, 5000), "auto-advance");
            assertEquals(State.PLAYING, s.getShowState());

            // Breaking the stage switches its follower off, unlinks it, and deletes the stored
            // audio and envelope files.
            game().breakBlock(pos);
            game().tick();
            assertFalse(radio.isPowered());
            assertNull(radio.getSyncLeader());
            assertFalse(Files.exists(audio) || Files.exists(env));
        } finally {
            game().minecraft.setScreen(null);
        }
    }
}
