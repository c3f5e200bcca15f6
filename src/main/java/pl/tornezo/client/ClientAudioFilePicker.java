/*
 * Lets the player choose a local audio file through the native AWT file dialog, then passes the
 * path, encoded by LocalMp3PathCodec, to a callback on the Minecraft client thread. If AWT still
 * reports headless, it logs a warning and shows a chat hint instead. Otherwise a dedicated thread
 * runs the dialog on the AWT event thread and waits for it, so the game keeps rendering while the
 * player browses. The callback runs only when an existing regular file was chosen.
 */
package pl.tornezo.client;

import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.io.File;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pl.tornezo.util.LocalMp3PathCodec;

public final class ClientAudioFilePicker {
    private static final Logger LOGGER = LogManager.getLogger();

    private ClientAudioFilePicker() {}

    /**
     * Open the native file picker off the render thread. Callback runs with the encoded
     * path on main client thread.
     */
    public static void pickLocalAudio(Consumer<String> onEncodedPathChosen) {
        // AWT dialogs need headless mode off before use.
        System.setProperty("java.awt.headless", "false");
        Minecraft mc = Minecraft.getInstance();
        // If AWT is still headless despite the property set above, no dialog can be shown, so the
        // player is told which JVM argument to add.
        if (GraphicsEnvironment.isHeadless()) {
            LOGGER.warn("[{}] File picker unavailable: JVM AWT is headless. Add JVM arg: -Djava.awt.headless=false",
                "tornezo");
            // Chat is touched only on the client thread, so the message is queued with execute;
            // with no player, it goes straight to the chat HUD.
            mc.execute(() -> {
                if (mc.player != null) {
                    mc.player.displayClientMessage(Component.translatable("gui.tornezo.chat.file_picker_headless"), false);
                } else {
                    mc.gui.getChat().addMessage(Component.literal(
                        "TorneZo: add JVM arg -Djava.awt.headless=false for Browse"));
                }
            });
            return;
        }
        new Thread(() -> {
            try {
                // One-element array lets the event-thread lambda hand its result back, since
                // lambdas capture only effectively final locals.
                final String[] chosen = new String[1];
                // invokeAndWait blocks this thread until the dialog closes, so chosen[0] is set
                // before it is read below.
                EventQueue.invokeAndWait(() -> {
                    try {
                        FileDialog fd = new FileDialog((Frame) null, "TorneZo — local audio", FileDialog.LOAD);
                        // Extension match ignores case: "Song.MP3" passes, "song.m4a" does not.
                        fd.setFilenameFilter((dir, name) -> {
                            String n = name.toLowerCase(Locale.ROOT);
                            return n.endsWith(".mp3") || n.endsWith(".wav") || n.endsWith(".ogg") || n.endsWith(".flac");
                        });
                        fd.setVisible(true);
                        String file = fd.getFile();
                        String dir = fd.getDirectory();
                        // Cancelling leaves file or directory null, and a path that is not a
                        // regular file is skipped, so chosen[0] stays null and no callback runs.
                        if (file != null && dir != null) {
                            File f = new File(dir, file);
                            if (f.isFile()) {
                                chosen[0] = LocalMp3PathCodec.encode(f);
                            }
                        }
                    } catch (HeadlessException e) {
                        LOGGER.warn("[{}] FileDialog headless: {}", "tornezo", e.toString());
                    }
                });
                if (chosen[0] != null) {
                    // The callback is handed back to the client thread because it may touch
                    // screens or game state.
                    mc.execute(() -> onEncodedPathChosen.accept(chosen[0]));
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the thread's interrupted status is not lost.
                Thread.currentThread().interrupt();
            } catch (Throwable t) {
                LOGGER.warn("[{}] Local file picker failed: {}", "tornezo", t.toString());
            }
        }, "tornezo-file-picker").start();
    }
}
