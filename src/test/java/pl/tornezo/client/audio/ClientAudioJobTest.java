/*
 * Checks the client audio side: how ClientRadioAudioManager groups a radio, its cabled speakers, a
 * linked follower and a held boombox into playbacks and emitters, and how the Ogg decoder reads
 * and seeks. The first test builds that layout, plays the mp3 resource and reads the manager's
 * private groups map by reflection. It checks each emitter's channel, gain and pan against values
 * worked out here, turns the player around, then powers everything off. The second test feeds the
 * Ogg resource through a sink that tracks the rate, frame count and peak.
 */
package pl.tornezo.client.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.tornezo.TestGame.game;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import pl.tornezo.ActivationMode;
import pl.tornezo.RedstoneEmitMode;
import pl.tornezo.TestGame;
import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.core.registry.TorneZoComponents;
import pl.tornezo.core.registry.TorneZoItems;
import pl.tornezo.util.LocalMp3PathCodec;

class ClientAudioJobTest {
    static File fixture(String name) throws Exception {
        return new File(ClientAudioJobTest.class.getResource("/audio/" + name).toURI());
    }

    @SuppressWarnings("unchecked")
    static Map<Object, RadioStreamPlayback> groups() throws Exception {
        // groups is private, so reflection returns the map object itself; the test then reads it
        // repeatedly while waiting for playbacks to appear and go.
        Field f = ClientRadioAudioManager.class.getDeclaredField("groups");
        f.setAccessible(true);
        return (Map<Object, RadioStreamPlayback>) f.get(ClientRadioAudioManager.INSTANCE);
    }

    /** The expected distance gain of a source at {@code at} for the client's player. */
    static float gain(Vec3 at, float volume, int range) {
        // Linear falloff clamped at zero, squared, then scaled by volume. For example, 6 blocks
        // away with range 16 gives a = 1 - 6/16 = 0.625 and gain 0.5 × 0.390625 ≈ 0.195.
        double a = Math.max(0, 1 - game().minecraft.player.position().distanceTo(at) / range);
        return (float) (volume * a * a);
    }

    static Vec3 centre(BlockPos p) {
        return new Vec3(p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5);
    }

    @Test
    void job23_radiosSpeakersFollowersAndBoomboxesBecomeEmitters() throws Exception {
        BlockPos p = TestGame.plot();
        BlockPos left = p.offset(-3, 0, 0), right = p.offset(3, 0, 0), ahead = p.offset(0, 0, 3), follower = p.offset(0, 0, 40);
        RadioBlockEntity radio = TestGame.place(TorneZoItems.RADIO_BLOCK.get(), p);
        TestGame.place(TorneZoItems.RADIO_BLOCK.get(), follower);
        for (BlockPos s : new BlockPos[] {left, right, ahead}) TestGame.place(TorneZoItems.SPEAKER.get(), s);
        // Empty-handed clicks cycle the channel from LEFT: right once, ahead twice (BOTH).
        TestGame.hold(ItemStack.EMPTY);
        // Each empty-handed click moves a speaker one step through the channel cycle, leaving the
        // three speakers on three different channels.
        for (BlockPos s : new BlockPos[] {right, ahead, ahead}) TestGame.use(s);
        TestGame.hold(TorneZoItems.SPEAKER_CABLE.get());
        // The cable is used on the radio first and then on each speaker, connecting all three to
        // it.
        for (BlockPos s : new BlockPos[] {p, left, right, ahead}) TestGame.use(s);
        TestGame.hold(TorneZoItems.RADIO_LINK.get());
        TestGame.use(p);
        TestGame.use(follower);
        // A typed local path: the client turns it into a local file spec.
        File tone = fixture("tone.mp3");
        // A plain file path is given as the URL; the playback's URL later shows it was encoded
        // with LocalMp3PathCodec.
        radio.applySettings("T", tone.getPath(), 0.5f, 16, true, ActivationMode.RIGHT_CLICK, RedstoneEmitMode.OFF);
        TestGame.standAt(p.offset(0, 0, -6));
        // The player stands 6 blocks north of the radio; yaw 0 faces +Z, straight toward it.
        game().serverPlayer.setYRot(0);
        ItemStack box = new ItemStack(TorneZoItems.BOOMBOX.get());
        box.set(TorneZoComponents.BOOMBOX.get(), new TorneZoComponents.BoomboxData("B", tone.getPath(), 40, true, false));
        TestGame.hold(box);
        game().useItem(InteractionHand.MAIN_HAND);
        UUID me = game().serverPlayer.getUUID();
        Map<Object, RadioStreamPlayback> groups = groups();
        // Playbacks start asynchronously. The radio's group is keyed by the leader's position and
        // the boombox's group by the player's UUID.
        assertTrue(TestGame.await(() -> groups.containsKey(p) && groups.containsKey(me), 5000));
        game().tick();

        // One playback for the leader's group, holding the speakers and the follower; none of the radio itself.
        RadioStreamPlayback pb = groups.get(p);
        assertFalse(groups.containsKey(follower));
        assertEquals(LocalMp3PathCodec.encode(tone), pb.getUrl());
        assertTrue(pb.isRunning());
        Map<Object, Emitter> em = pb.emitters();
        // The radio itself is not among the emitters, because its speakers replace it, but the
        // follower is.
        assertEquals(Set.of(left, right, ahead, follower), em.keySet());
        assertEquals(Emitter.Channel.LEFT, em.get(left).channel);
        assertEquals(Emitter.Channel.RIGHT, em.get(right).channel);
        assertEquals(Emitter.Channel.MONO, em.get(ahead).channel);
        assertEquals(Emitter.Channel.STEREO, em.get(follower).channel);
        for (BlockPos s : new BlockPos[] {left, right, ahead}) {
            assertEquals(gain(centre(s), 0.5f, 16), em.get(s).gain, 1e-4);
        }
        // The follower keeps its own range (16) and is 46 blocks off: silent.
        assertEquals(0f, em.get(follower).gain);
        // Facing +Z, -X is the player's right.
        float side = (float) (3 / Math.sqrt(45));
        assertEquals(side, em.get(left).pan, 1e-3);
        assertEquals(-side, em.get(right).pan, 1e-3);
        assertEquals(0f, em.get(ahead).pan, 1e-3);

        // The boombox plays from the player at 3/4 of its height, range 24, volume 40%.
        Emitter b = groups.get(me).emitters().get(me);
        assertEquals(Emitter.Channel.STEREO, b.channel);
        float h = game().minecraft.player.getBbHeight() * 0.75f;
        // The source is h above the player's feet, so the distance is h. With a standard 1.8
        // height, h = 1.35 and 0.4 × (1 - 1.35/24)² ≈ 0.356.
        assertEquals(0.4f * (1 - h / 24) * (1 - h / 24), b.gain, 1e-4);

        game().serverPlayer.setYRot(180);
        game().tick();
        // Turning to yaw 180 swaps the player's left and right, so the left speaker's pan flips
        // sign.
        assertEquals(-side, em.get(left).pan, 1e-3);

        // Power off and put the boombox away: both playbacks stop.
        game().serverPlayer.setYRot(0);
        TestGame.hold(ItemStack.EMPTY);
        // The empty-handed click switches the radio off, and holding nothing removes the boombox
        // from the hand, so both groups should end.
        TestGame.use(p);
        assertTrue(TestGame.await(() -> !groups.containsKey(p) && !groups.containsKey(me), 5000));
        // The playback object fetched earlier has stopped, not just been dropped from the map.
        assertFalse(pb.isRunning());
    }

    @Test
    void oggDecodesToStereoAndSeeks() throws Exception {
        int[] r = {0, 0, 0};
        assertTrue(OggDecoder.decode(fixture("tone.ogg"), (rate, pcm, n) -> {
            r[0] = rate;
            // n counts interleaved stereo samples, so halving it gives frames.
            r[1] += n / 2;
            for (int i = 0; i < n; i++) r[2] = Math.max(r[2], Math.abs(pcm[i]));
        }, () -> true, 0));
        assertEquals(44100, r[0]);
        // 44100 frames at 44100 Hz is one second of audio.
        assertEquals(44100, r[1]);
        assertTrue(r[2] > 14000 && r[2] < 18000, "peak " + r[2]);
        int[] frames = {0};
        assertTrue(OggDecoder.decode(fixture("tone.ogg"), (rate, pcm, n) -> frames[0] += n / 2, () -> true, 500));
        // Starting at 500 ms skips half the second, leaving 22050 frames.
        assertEquals(22050, frames[0]);
    }
}
