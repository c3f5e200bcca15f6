/*
 * Client-side entry points that apply server sync messages to local state and open the mod's
 * screens. applyRadioSync copies each field of a radio packet onto the radio block entity at the
 * packet's position and then notifies the audio manager. applyStationPresets replaces the shared
 * preset list wholesale. Each open method swaps the current screen for a new one built from the
 * given block position or hand flag.
 */
package pl.tornezo.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import pl.tornezo.ActivationMode;
import pl.tornezo.RedstoneEmitMode;
import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.client.audio.ClientRadioAudioManager;
import pl.tornezo.client.gui.BoomboxScreen;
import pl.tornezo.client.gui.ConfirmCassetteScreen;
import pl.tornezo.client.gui.GuidebookScreen;
import pl.tornezo.client.gui.RadioSettingsScreen;
import pl.tornezo.client.gui.StageConsoleScreen;
import pl.tornezo.network.RadioSyncPacket;
import pl.tornezo.network.StationPresetsSyncPacket;

/** Client-only actions reached via TorneZo hooks (set during client setup). */
@OnlyIn(Dist.CLIENT)
public final class ClientActions {
    private ClientActions() {}

    public static void applyRadioSync(RadioSyncPacket msg) {
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded the client is not in a world, so the packet is dropped instead of
        // being applied.
        if (mc.level == null) return;
        BlockEntity te = mc.level.getBlockEntity(msg.getPos());
        // If the position is unloaded or holds some other block entity, the packet is ignored
        // rather than failing.
        if (!(te instanceof RadioBlockEntity radio)) return;

        radio.setStationName(msg.getStationName());
        radio.setStreamUrl(msg.getStreamUrl());
        radio.setVolume(msg.getVolume());
        radio.setRange(msg.getRange());
        radio.setLooped(msg.isLooped());
        radio.setPowered(msg.isPowered());
        // Both modes travel as ordinals and are turned back into enum values by their fromOrdinal
        // helpers.
        radio.setMode(ActivationMode.fromOrdinal(msg.getModeOrdinal()));
        radio.setRedstoneEmitMode(RedstoneEmitMode.fromOrdinal(msg.getEmitOrdinal()));
        radio.setCassetteInserted(msg.isCassetteInserted());
        radio.setPlayStartMs(msg.getPlayStartMs());

        // Called only after every setter, so the audio manager reacts to the complete new state
        // rather than a half-updated one.
        ClientRadioAudioManager.INSTANCE.onRadioStateChanged(msg.getPos());
    }

    public static void applyStationPresets(StationPresetsSyncPacket msg) {
        // Presets missing from the packet are dropped; a null list leaves the client list empty.
        ClientStationPresets.INSTANCE.replaceAll(msg.getPresets());
    }

    public static void openRadioSettings(BlockPos pos) {
        Minecraft.getInstance().setScreen(new RadioSettingsScreen(pos));
    }

    public static void openConfirmCassette(BlockPos pos, boolean mainHand) {
        Minecraft.getInstance().setScreen(new ConfirmCassetteScreen(pos, mainHand));
    }

    public static void openStageConsole(BlockPos pos) {
        Minecraft.getInstance().setScreen(new StageConsoleScreen(pos));
    }

    public static void openBoombox(boolean mainHand) {
        Minecraft.getInstance().setScreen(new BoomboxScreen(mainHand));
    }

    public static void openGuidebook() {
        Minecraft.getInstance().setScreen(new GuidebookScreen());
    }
}
