/*
 * Drives two stored-audio flows end to end through the shared game: uploading a local file chosen
 * in the radio settings screen, and a client downloading a stored file into its cache once a radio
 * carries a stored token. Both flows use the tone.flac resource as payload, and each takes its own
 * plot. The upload test wraps RadioClientPayloads.uploadResult to learn when the upload finishes
 * and restores the hook afterwards. The download test writes the server's stored file directly,
 * then waits for the client's cache file to appear.
 */
package pl.tornezo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.tornezo.TestGame.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.client.gui.RadioSettingsScreen;
import pl.tornezo.core.registry.TorneZoItems;
import pl.tornezo.network.RadioClientPayloads;
import pl.tornezo.server.audio.ServerStoredAudioIO;
import pl.tornezo.util.RadioStoredAudioCodec;

class StoredAudioJobsTest {
    static Path tone() throws Exception {
        return Path.of(StoredAudioJobsTest.class.getResource("/audio/tone.flac").toURI());
    }

    /** Where the client caches a stored token: sha256 of the token plus its extension. */
    static Path cached(String token) throws Exception {
        // The hash is rendered as lowercase hex and resolved under the client's game directory, so
        // the path matches what the client writes.
        byte[] sha = MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8));
        return game().minecraft.gameDirectory.toPath().resolve("tornezo/stored_cache/" + HexFormat.of().formatHex(sha) + ".flac");
    }

    @Test
    void job8_aLocalPathSavedInTheSettingsScreenIsUploaded() throws Exception {
        BlockPos pos = plot();
        RadioBlockEntity radio = place(TorneZoItems.RADIO_BLOCK.get(), pos);
        hold(TorneZoItems.RADIO_EDITOR.get());
        use(pos);
        Screen screen = game().minecraft.screen;
        assertInstanceOf(RadioSettingsScreen.class, screen);
        AtomicReference<Boolean> result = new AtomicReference<>();
        BiConsumer<Boolean, String> hook = RadioClientPayloads.uploadResult;
        // Records the outcome but still forwards to the previous hook, so the normal handling of
        // the upload result keeps running.
        RadioClientPayloads.uploadResult = (ok, key) -> {
            result.set(ok);
            hook.accept(ok, key);
        };
        try {
            screen.mouseClicked(100, 95, 0); // URL field
            // Types the absolute path of the resource one character at a time, as a player would.
            tone().toString().chars().forEach(c -> screen.charTyped((char) c, 0));
            screen.mouseClicked(250, 150, 0); // mode: REDSTONE, so the radio stays silent
            screen.mouseClicked(150, 205, 0); // Save
            // Saving closes the screen at once, but the upload finishes later, so the test polls
            // for up to 10 seconds.
            assertNull(game().minecraft.screen);
            assertTrue(await(() -> result.get() != null, 10_000));
        } finally {
            // The hook is restored in finally, so a failed assertion cannot leave the wrapper in
            // place for later tests.
            RadioClientPayloads.uploadResult = hook;
        }
        assertTrue(result.get());
        // The typed path has been replaced by a stored token, and decoding it gives back revision
        // 1, the radio's position and the flac extension.
        RadioStoredAudioCodec.Parsed p = RadioStoredAudioCodec.decode(radio.getStreamUrl());
        assertEquals(1, p.revision);
        assertEquals(pos, p.pos);
        assertEquals("flac", p.extNoDot);
        assertEquals(ActivationMode.REDSTONE, radio.getMode());
        // Stored files go under the world root in a folder per dimension, named
        // r<x>_<y>_<z>_v<revision>.<ext>; z is 0 because plot always uses z 0.
        Path stored = game().server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT)
                .resolve("tornezo/stored_audio/minecraft_overworld/r" + pos.getX() + "_" + pos.getY() + "_0_v1.flac");
        assertArrayEquals(Files.readAllBytes(tone()), Files.readAllBytes(stored));
        // The client's block entity holds the same token, showing the new URL was synced.
        assertEquals(radio.getStreamUrl(), TestGame.<RadioBlockEntity>client(pos).getStreamUrl());
    }

    @Test
    void job9_aClientMeetingARadioWithAStoredTokenDownloadsTheFile() throws Exception {
        BlockPos pos = plot();
        RadioBlockEntity radio = place(TorneZoItems.RADIO_BLOCK.get(), pos);
        byte[] bytes = Files.readAllBytes(tone());
        // Writes the bytes where fileFor puts revision 1 for this position, so the token built
        // below points at a real file.
        Files.write(ServerStoredAudioIO.fileFor(game().serverLevel, pos, 1, "flac"), bytes);
        String token = RadioStoredAudioCodec.encode(1, game().serverLevel.dimension().location(), pos, "flac");
        Path cached = cached(token);
        // Removing any earlier copy means the cache file can only appear through a new download.
        Files.deleteIfExists(cached);
        radio.applySettings("stored", token, 0.5f, 16, false, ActivationMode.RIGHT_CLICK, RedstoneEmitMode.OFF);
        assertTrue(await(() -> Files.exists(cached), 10_000));
        assertArrayEquals(bytes, Files.readAllBytes(cached));
        hold(ItemStack.EMPTY);
        use(pos); // switched off again
    }
}
