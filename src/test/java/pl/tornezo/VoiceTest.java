/*
 * Tests how a microphone bound to a stage controller reroutes a player's voice through the stage's
 * radio or its speakers, using the host's voice server. A helper builds a stage with a linked
 * radio and turns the stage's mic on. Routes are read from VoiceRouting after a few ticks, and
 * frames are found by matching a locational channel's position to a block centre. The first test
 * covers binding, rerouting, suppressing the normal proximity frame and unbinding. The second
 * changes one condition at a time and checks the route follows. Each test puts hands, sneaking,
 * permission level and the config flag back in finally.
 */
package pl.tornezo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static pl.tornezo.TestGame.game;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.mojang.authlib.GameProfile;

import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import host.voice.VoiceServer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import pl.tornezo.block.StageControllerBlockEntity;
import pl.tornezo.config.RadioConfig;
import pl.tornezo.core.registry.TorneZoComponents;
import pl.tornezo.core.registry.TorneZoItems;
import pl.tornezo.network.StageActionPacket;
import pl.tornezo.network.StageActionPacket.Action;
import pl.tornezo.voice.RadioVoicechatPlugin;
import pl.tornezo.voice.VoiceRouting;

class VoiceTest {
    /**
     * The tests only compare this payload byte for byte with what the voice server sent.
     */
    private static final byte[] OPUS = {1, 2, 3};

    /** A stage with the mic switched on and a follower radio 3 blocks south of it. */
    private static StageControllerBlockEntity stage(BlockPos pos) {
        StageControllerBlockEntity s = TestGame.place(TorneZoItems.STAGE_CONTROLLER.get(), pos);
        TestGame.place(TorneZoItems.RADIO_BLOCK.get(), pos.offset(0, 0, 3));
        // The link tool is used on the stage first and the radio second, which ties the radio to
        // this stage.
        TestGame.hold(TorneZoItems.RADIO_LINK.get());
        TestGame.use(pos);
        TestGame.use(pos.offset(0, 0, 3));
        send(pos, Action.TOGGLE_MIC, -1);
        return s;
    }

    private static void send(BlockPos pos, Action a, int arg) {
        // Goes through the client-to-server packet path, and one tick lets the server handle the
        // packet before the caller checks anything.
        PacketDistributor.sendToServer(new StageActionPacket(pos, a, arg));
        game().tick();
    }

    private static VoiceRouting.Route route(ServerPlayer p) {
        // Five ticks give routing time to catch up with the latest change before the route is
        // read; routeFor returns null when the player has no route.
        game().tick(5);
        return VoiceRouting.routeFor(p.getUUID());
    }

    /** The last frame the voice server sent from a channel at the centre of the block. */
    private static LocationalAudioChannel.Sent sentAt(BlockPos p) {
        // Channels sit at block centres, so exact equality with the +0.5 position picks out the
        // channel for one block.
        Position at = new Position(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5);
        LocationalAudioChannel.Sent last = null;
        for (LocationalAudioChannel c : VoiceServer.get().channels) {
            // Keeps overwriting on each match, so the frame found last across all channels is
            // returned.
            for (LocationalAudioChannel.Sent s : c.getSent()) if (s.position().equals(at)) last = s;
        }
        return last;
    }

    private static void told(String key) {
        // Compares against the translated text of the key, since the player's message list holds
        // rendered text.
        assertEquals(Component.translatable(key).getString(), TestGame.lastMessage());
    }

    @Test
    void job19_aBoundMicrophoneSpeaksFromTheStagesRadio() {
        BlockPos pos = TestGame.plot(), radio = pos.offset(0, 0, 3);
        stage(pos);
        VoiceServer voice = VoiceServer.get();
        ServerPlayer dev = game().serverPlayer;
        try {
            ItemStack mic = TestGame.hold(TorneZoItems.MICROPHONE.get());
            // Using the mic on the stage binds it, storing the stage position in the stack's
            // LINK_SOURCE component.
            TestGame.use(pos);
            told("message.tornezo.mic.bound");
            assertEquals(pos, mic.get(TorneZoComponents.LINK_SOURCE.get()).pos());
            assertEquals(List.of(radio), route(dev).emitters());
            // The proximity count is taken before speaking, so the check after can show the frame
            // was not also sent the normal way.
            int heard = voice.proximity.size();
            voice.microphone(dev, OPUS);
            assertArrayEquals(OPUS, sentAt(radio).opus());
            assertEquals(64f, sentAt(radio).distance());
            assertEquals(heard, voice.proximity.size()); // the original was cancelled
            RadioVoicechatPlugin plugin = new RadioVoicechatPlugin();
            // The same plugin is started on two new voice servers in turn, and the second is
            // expected to hold exactly one channel after its single frame.
            VoiceServer.start(List.of(plugin), game().server).microphone(dev, OPUS);
            VoiceServer again = VoiceServer.start(List.of(plugin), game().server); // another world
            again.microphone(dev, OPUS);
            assertEquals(1, again.channels.size());

            // Sneaking while using the stage unbinds the mic; sneaking is cleared right away so
            // later clicks act normally.
            game().setSneaking(true);
            TestGame.use(pos);
            game().setSneaking(false);
            told("message.tornezo.mic.unbound");
            assertNull(mic.get(TorneZoComponents.LINK_SOURCE.get()));
            assertNull(route(dev));
            voice.microphone(dev, OPUS);
            // With no route, the frame goes out by proximity as usual, so the count grows by one.
            assertEquals(heard + 1, voice.proximity.size());
        } finally {
            game().setSneaking(false);
            TestGame.hold(ItemStack.EMPTY);
        }
    }

    @Test
    void routesFollowTheHandTheStageTheSpeakersTheRangeAndTheConfig() {
        BlockPos pos = TestGame.plot(), speaker = pos.offset(0, 0, 5);
        StageControllerBlockEntity s = stage(pos);
        ServerPlayer dev = game().serverPlayer;
        // Bob is built directly and only counts as online once added to the player list below.
        ServerPlayer bob = new ServerPlayer(game().server, game().serverLevel, new GameProfile(UUID.randomUUID(), "Bob"));
        try {
            ItemStack mic = TestGame.hold(TorneZoItems.MICROPHONE.get());
            TestGame.use(pos);
            TestGame.place(TorneZoItems.SPEAKER.get(), speaker);
            // The same stack goes in the off hand while the main hand takes the cable, so the
            // routes checked after show the off hand is enough.
            dev.setItemInHand(InteractionHand.OFF_HAND, mic); // the off hand counts too
            TestGame.hold(TorneZoItems.SPEAKER_CABLE.get());
            TestGame.use(pos.offset(0, 0, 3));
            TestGame.use(speaker);
            assertEquals(List.of(speaker), route(dev).emitters()); // a radio's speakers replace it

            // With permission level 0 and a stranger as owner, dev no longer qualifies; ownership
            // is then restored.
            game().serverPlayer.permissionLevel = 0;
            s.setOwner(UUID.randomUUID());
            assertNull(route(dev)); // neither owner nor crew
            s.setOwner(dev.getUUID());
            // Toggles the mic off to check the route vanishes, then on again so later steps start
            // with a live mic.
            send(pos, Action.TOGGLE_MIC, -1);
            assertNull(route(dev)); // the show's mic is off
            send(pos, Action.TOGGLE_MIC, -1);

            // Bob must be in the player list for ADD_CREW to find him by name, and he holds his
            // own copy of the bound mic.
            game().server.getPlayerList().getPlayers().add(bob);
            bob.setItemInHand(InteractionHand.MAIN_HAND, mic.copy());
            s.handleAction(dev, Action.ADD_CREW, -1, "Bob", "");
            assertEquals(s.getBlockPos(), route(bob).stage());
            game().server.getPlayerList().getPlayers().remove(bob);
            assertNull(route(bob)); // gone offline

            // Speaking once before the range change creates the cached channel, so the second
            // frame checks that the channel picks up range 100.
            VoiceServer.get().microphone(dev, OPUS);
            send(pos, Action.SET_RANGE, 100);
            assertEquals(100f, route(dev).range());
            VoiceServer.get().microphone(dev, OPUS);
            assertEquals(100f, sentAt(speaker).distance()); // the cached channel takes the new range

            // Turning live voice off drops every route; it is turned back on before the stage is
            // broken, so that check tests removal alone.
            RadioConfig.LIVE_VOICE_ENABLED.set(false);
            assertNull(route(dev));
            RadioConfig.LIVE_VOICE_ENABLED.set(true);
            game().breakBlock(pos);
            assertNull(route(dev));
        } finally {
            // Puts permission level 4 back and undoes the other changes, so later tests on the
            // shared game start from the same state.
            game().serverPlayer.permissionLevel = 4;
            RadioConfig.LIVE_VOICE_ENABLED.set(true);
            game().server.getPlayerList().getPlayers().remove(bob);
            dev.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            TestGame.hold(ItemStack.EMPTY);
        }
    }
}
