/*
 * The static initializer stores client handlers for concert preparation, stored-audio downloads
 * and upload results in static hook fields of RadioClientPayloads. init has no body; calling it
 * only triggers class initialization, which runs once, so repeated calls install nothing again.
 */
package pl.tornezo.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import pl.tornezo.client.audio.ClientAudioUpload;
import pl.tornezo.client.audio.ClientConcert;
import pl.tornezo.client.audio.ClientStoredAudioDownload;
import pl.tornezo.network.RadioClientPayloads;

/** Wires client-side payload handlers into {@code RadioClientPayloads}. */
public final class TorneZoClient {

    static {
        RadioClientPayloads.concertPrepare = ClientConcert::prepare;
        RadioClientPayloads.storedAudioPushStart = ClientStoredAudioDownload::onPushStart;
        RadioClientPayloads.storedAudioPushChunk = ClientStoredAudioDownload::onPushChunk;
        RadioClientPayloads.storedAudioPushEnd = ClientStoredAudioDownload::onPushEnd;
        // Every upload result reaches ClientAudioUpload; a chat message follows only on failure,
        // with a non-empty translation key and a present player.
        RadioClientPayloads.uploadResult = (ok, failKey) -> {
            ClientAudioUpload.onServerResult(ok);
            if (!ok && failKey != null && !failKey.isEmpty()) {
                Minecraft mc = Minecraft.getInstance();
                if (mc.player != null) {
                    mc.player.displayClientMessage(Component.translatable(failKey), false);
                }
            }
        };
    }

    public static void init() {
        /* Calling this forces the static initializer to run. */
    }

    private TorneZoClient() {}
}
