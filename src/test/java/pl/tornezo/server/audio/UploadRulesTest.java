/*
 * Tests ServerRadioUploadManager directly as the server player. start checks every precondition up
 * front and returns false without opening a session. append feeds chunks, with a flag marking the
 * last one. A failure after start shows only as a chat line to the client, which clientChat reads
 * after a tick. A successful upload stores a file per revision, points the radio at a stored-audio
 * token and removes the previous revision's file.
 */
package pl.tornezo.server.audio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.tornezo.TestGame.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import pl.tornezo.ActivationMode;
import pl.tornezo.RedstoneEmitMode;
import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.config.RadioConfig;
import pl.tornezo.core.registry.TorneZoItems;
import pl.tornezo.util.RadioStoredAudioCodec;

class UploadRulesTest {
    static boolean start(BlockPos pos, int size, String ext) {
        // Volume 5 and range 500 lie outside the allowed ranges, so the second test can check the
        // clamping.
        return ServerRadioUploadManager.start(game().serverPlayer, pos, size, ext, "up", 5f, 500, false,
                ActivationMode.REDSTONE, RedstoneEmitMode.OFF);
    }

    static void append(boolean last, byte... chunk) {
        ServerRadioUploadManager.append(game().serverPlayer, chunk, last);
    }

    /** The chat lines the client was shown (upload failures) since the last call. */
    static List<String> clientChat() {
        // The tick delivers queued chat to the client, and clearing the list afterwards makes each
        // call return only lines added since the last one.
        game().tick();
        var list = game().minecraft.player.messages;
        List<String> out = list.stream().map(Component::getString).toList();
        list.clear();
        return out;
    }

    @Test
    void uploadsAreRejectedUpFrontAndOnSizeMismatch() {
        BlockPos pos = plot();
        RadioBlockEntity radio = place(TorneZoItems.RADIO_BLOCK.get(), pos);
        hold(ItemStack.EMPTY);
        assertFalse(start(pos, 10, "mp3")); // no Radio Editor
        hold(TorneZoItems.RADIO_EDITOR.get());
        // One byte over 50 MiB exceeds the fixed limit even at the default config.
        assertFalse(start(pos, 50 * 1024 * 1024 + 1, "mp3"));
        try {
            RadioConfig.MAX_UPLOAD_MB.set(1); // the server's cap
            assertFalse(start(pos, 1024 * 1024 + 1, "mp3"));
        } finally {
            // Restored in finally so a failing assert cannot leave the 1 MiB cap in place for
            // other tests.
            RadioConfig.MAX_UPLOAD_MB.set(RadioConfig.MAX_UPLOAD_MB.getDefault());
        }
        assertFalse(start(pos, 0, "mp3"));
        assertFalse(start(pos, 10, "exe"));
        assertFalse(start(pos.offset(0, 1, 0), 10, "mp3")); // no radio there
        standAt(pos.offset(9, 0, 0));
        assertFalse(start(pos, 10, "mp3"));
        standAt(pos.offset(2, 0, 0));
        // Drains earlier chat so the next checks see only mismatch lines.
        clientChat();
        List<String> mismatch = List.of(Component.translatable("gui.tornezo.chat.upload_mismatch").getString());
        // An upper-case extension is accepted.
        assertTrue(start(pos, 10, "MP3"));
        // Only 4 of the announced 10 bytes arrive before the last flag.
        append(true, new byte[4]); // short
        assertEquals(mismatch, clientChat());
        assertTrue(start(pos, 10, "wav"));
        // 11 bytes exceed the announced 10, which ends the session with the mismatch message, so
        // the next append finds no session and adds no second line.
        append(false, new byte[11]); // too long
        append(true); // the session is gone
        assertEquals(mismatch, clientChat());
        // Neither failed upload gave the radio a URL.
        assertEquals("", radio.getStreamUrl());
    }

    @Test
    void aNewUploadBumpsTheRevisionAndRemovesTheOldFile() throws Exception {
        BlockPos pos = plot();
        RadioBlockEntity radio = place(TorneZoItems.RADIO_BLOCK.get(), pos);
        hold(TorneZoItems.RADIO_EDITOR.get());
        assertTrue(start(pos, 3, "mp3"));
        append(true, (byte) 1, (byte) 2, (byte) 3);
        // The first upload is stored as revision 1 under the mp3 extension.
        Path v1 = ServerStoredAudioIO.fileFor(game().serverLevel, pos, 1, "mp3");
        assertTrue(Files.exists(v1));
        assertTrue(start(pos, 2, "ogg"));
        append(false, (byte) 4);
        append(true, (byte) 5);
        // The revision-1 file is removed once the second upload completes with its last chunk.
        assertFalse(Files.exists(v1));
        assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(ServerStoredAudioIO.fileFor(game().serverLevel, pos, 2, "ogg")));
        assertEquals(2, radio.getStoredAudioRevision());
        // The stream URL is the stored-audio token for revision 2 at this radio's dimension and
        // position.
        assertEquals(RadioStoredAudioCodec.encode(2, game().serverLevel.dimension().location(), pos, "ogg"), radio.getStreamUrl());
        assertEquals(1f, radio.getVolume()); // clamped from 5
        assertEquals(64, radio.getRange()); // clamped from 500
        assertEquals(List.of(), clientChat()); // successes print nothing
    }
}
