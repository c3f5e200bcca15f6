/*
 * Downloads each listed concert track on a background thread, then tells the server this client is
 * ready for the stage. A track that fails to download is logged and skipped, so the ready packet
 * is still sent. Only an interrupt ends the thread without sending it.
 */
package pl.tornezo.client.audio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pl.tornezo.network.ConcertReadyPacket;

public final class ClientConcert {

    private static final Logger LOGGER = LogManager.getLogger();

    private ClientConcert() {
    }

    public static void prepare(BlockPos stage, List<String> tokens) {
        // Copies the list so that later changes by the caller cannot affect the worker thread's
        // loop.
        List<String> list = new ArrayList<>(tokens);
        Thread thread = new Thread(() -> {
            for (String token : list) {
                try {
                    ClientStoredAudioDownload.ensureFile(token);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                } catch (Exception e) {
                    LOGGER.warn("[{}] Could not pre-download a concert track: {}", "tornezo",
                            e.toString());
                }
            }
            PacketDistributor.sendToServer(new ConcertReadyPacket(stage));
        }, "tornezo-concert-prepare");
        thread.start();
    }
}
