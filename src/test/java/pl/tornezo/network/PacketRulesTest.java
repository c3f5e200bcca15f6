/*
 * Tests network payloads at two levels: codec round trips and decode limits on raw buffers, and
 * server-side handling of packets the test client sends. send follows each packet with one game
 * tick, so the server has handled it before the asserts run. The handler tests follow one pattern:
 * packets that break a rule are refused and leave the block unchanged. These rules include no
 * Radio Editor held, standing 9 blocks away, or a blank value. A later packet sent from 2 blocks
 * away is then accepted, which shows the setup itself was valid.
 */
package pl.tornezo.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.tornezo.TestGame.*;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import pl.tornezo.ActivationMode;
import pl.tornezo.RedstoneEmitMode;
import pl.tornezo.block.CassetteMakerBlockEntity;
import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.core.registry.TorneZoComponents;
import pl.tornezo.core.registry.TorneZoComponents.BoomboxData;
import pl.tornezo.core.registry.TorneZoItems;
import pl.tornezo.item.RadioCassetteItem;
import pl.tornezo.station.StationPreset;

class PacketRulesTest {
    /**
     * Only used for codec tests, so nothing is placed here; the negative x exercises sign handling
     * in the packed position.
     */
    static final BlockPos P = new BlockPos(-3, 70, 123);

    @SuppressWarnings({"unchecked", "rawtypes"})
    static RegistryFriendlyByteBuf encode(StreamCodec codec, Object payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        return buf;
    }

    /** Decodes the payload's bytes, checks all were read and the copy encodes the same; returns the copy. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <T> T roundTrip(StreamCodec codec, T payload) {
        RegistryFriendlyByteBuf buf = encode(codec, payload);
        // getBytes copies the readable bytes without moving the reader index, so decode still
        // starts at the first byte.
        byte[] wire = ByteBufUtil.getBytes(buf);
        T copy = (T) codec.decode(buf);
        // Bytes left over mean decode read less than encode wrote.
        assertEquals(0, buf.readableBytes());
        // Comparing the re-encoded copy byte for byte catches fields that decode to a different
        // value, without relying on the payloads' equals.
        assertArrayEquals(wire, ByteBufUtil.getBytes(encode(codec, copy)));
        return copy;
    }

    static RadioUpdatePacket update(BlockPos pos, String name, float volume, int range) {
        // URL, flags and modes stay fixed, so callers vary only position, name, volume and range.
        return new RadioUpdatePacket(pos, name, "http://u", volume, range, true, ActivationMode.ALWAYS_ON, RedstoneEmitMode.PLAYER_IN_RANGE);
    }

    static void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
        game().tick();
    }

    @Test
    void everyPayloadSurvivesItsCodec() {
        roundTrip(RadioUpdatePacket.CODEC, update(P, "Name", 0.25f, 33));
        roundTrip(RadioAudioUploadStartPacket.CODEC, new RadioAudioUploadStartPacket(P, 70000, "flac", "St", 0.5f, 7, true,
                ActivationMode.REDSTONE, RedstoneEmitMode.WHILE_ACTIVE));
        // The factory built for stages must round-trip through the same codec as the full
        // constructor.
        roundTrip(RadioAudioUploadStartPacket.CODEC, RadioAudioUploadStartPacket.forStage(P, 99, "ogg", "Track"));
        roundTrip(RadioAudioUploadChunkPacket.CODEC, new RadioAudioUploadChunkPacket(new byte[] {1, 2, 3}, true));
        roundTrip(StoredAudioRequestPacket.CODEC, new StoredAudioRequestPacket("tok"));
        roundTrip(CassetteWritePacket.CODEC, new CassetteWritePacket(P, "N", "http://c"));
        roundTrip(CassetteInsertRadioPacket.CODEC, new CassetteInsertRadioPacket(P, false));
        roundTrip(StageActionPacket.CODEC, new StageActionPacket(P, StageActionPacket.Action.SET_SCHEDULE, 42, "a", "b"));
        roundTrip(ConcertReadyPacket.CODEC, new ConcertReadyPacket(P));
        roundTrip(BoomboxUpdatePacket.CODEC, new BoomboxUpdatePacket(false, "B", "http://b", 55, true));
        roundTrip(RadioEjectCassettePacket.CODEC, new RadioEjectCassettePacket(P));
        roundTrip(ConcertPreparePacket.CODEC, new ConcertPreparePacket(P, List.of("t1", "t2")));
        roundTrip(ServerTimePacket.CODEC, new ServerTimePacket(1234567890123L));
        roundTrip(RadioSyncPacket.CODEC, new RadioSyncPacket(P, "N", "http://s", 0.5f, 9, true, false, true, 77L,
                ActivationMode.REDSTONE, RedstoneEmitMode.WHILE_ACTIVE));
        roundTrip(RadioAudioUploadResultPacket.CODEC, new RadioAudioUploadResultPacket(false, "key"));
        // A size of -1 must survive the codec unchanged.
        roundTrip(StoredAudioPushStartPacket.CODEC, new StoredAudioPushStartPacket("t", -1));
        roundTrip(StoredAudioPushChunkPacket.CODEC, new StoredAudioPushChunkPacket("t", 3, new byte[] {9}));
        roundTrip(StoredAudioPushEndPacket.CODEC, new StoredAudioPushEndPacket("t"));
        List<StationPreset> many = IntStream.range(0, 200).mapToObj(i -> new StationPreset("n" + i, "u" + i)).toList();
        // 200 presets come back as 128, and the round trip's leftover-bytes and re-encode checks
        // still pass, so the list is cut to 128 before the bytes are written.
        assertEquals(128, roundTrip(StationPresetsSyncPacket.CODEC, new StationPresetsSyncPacket(many)).getPresets().size());
    }

    @Test
    void overLongStringsAreRejectedOnDecode() {
        // A 136-character name is the longest accepted; each case below is one character or more
        // over a decode limit, for example 137 for names, 257 for the result key and 2057 for
        // tokens and URLs.
        roundTrip(RadioUpdatePacket.CODEC, update(P, "n".repeat(136), 1f, 1));
        Object[][] cases = {
            {RadioUpdatePacket.CODEC, update(P, "n".repeat(137), 1f, 1)},
            {RadioAudioUploadStartPacket.CODEC, new RadioAudioUploadStartPacket(P, 1, "mp3mp3mp3", "", 1f, 1, false,
                    ActivationMode.RIGHT_CLICK, RedstoneEmitMode.OFF)},
            {RadioAudioUploadResultPacket.CODEC, new RadioAudioUploadResultPacket(false, "k".repeat(257))},
            {StoredAudioRequestPacket.CODEC, new StoredAudioRequestPacket("t".repeat(2057))},
            {CassetteWritePacket.CODEC, new CassetteWritePacket(P, "n".repeat(137), "u")},
            {BoomboxUpdatePacket.CODEC, new BoomboxUpdatePacket(true, "", "u".repeat(2057), 1, true)},
        };
        for (Object[] c : cases) {
            // The payload's class name is the failure message, so a missing limit points at its
            // packet.
            assertThrows(RuntimeException.class, () -> roundTrip((StreamCodec<?, ?>) c[0], c[1]), c[1].getClass().getSimpleName());
        }
    }

    @Test
    void unknownOrdinalsFallBack() {
        RegistryFriendlyByteBuf buf = encode(StageActionPacket.CODEC, new StageActionPacket(P, StageActionPacket.Action.PLAY, 5, "", ""));
        buf.setByte(8, 99); // the action's VarInt follows the 8-byte position
        // The out-of-range action 99 decodes as STOP, checked by re-encoding the decoded packet
        // and reading the same byte back.
        assertEquals(StageActionPacket.Action.STOP.ordinal(), encode(StageActionPacket.CODEC, StageActionPacket.CODEC.decode(buf)).getByte(8));
        BlockPos pos = plot();
        RadioBlockEntity radio = place(TorneZoItems.RADIO_BLOCK.get(), pos);
        // Non-default modes are set first so that a fallback to RIGHT_CLICK and OFF is visible.
        radio.setMode(ActivationMode.ALWAYS_ON);
        radio.setRedstoneEmitMode(RedstoneEmitMode.WHILE_ACTIVE);
        hold(TorneZoItems.RADIO_EDITOR.get());
        buf = encode(RadioUpdatePacket.CODEC, update(pos, "fallback", 0.5f, 8));
        // Writing 99 and -3 into the last two bytes gives the radio RIGHT_CLICK and OFF, so
        // unknown values there fall back to those modes while the name still applies.
        buf.setByte(buf.writerIndex() - 2, 99);
        buf.setByte(buf.writerIndex() - 1, -3);
        send(RadioUpdatePacket.CODEC.decode(buf));
        assertEquals("fallback", radio.getStationName());
        assertEquals(ActivationMode.RIGHT_CLICK, radio.getMode());
        assertEquals(RedstoneEmitMode.OFF, radio.getRedstoneEmitMode());
    }

    @Test
    void radioUpdatesNeedTheEditorInEitherHandAndReachAndAreClamped() {
        BlockPos pos = plot();
        RadioBlockEntity radio = place(TorneZoItems.RADIO_BLOCK.get(), pos);
        hold(ItemStack.EMPTY);
        // Refused because no Radio Editor is held; the next refusal is by distance, and the name
        // check below covers both.
        send(update(pos, "no editor", 0.5f, 8));
        hold(TorneZoItems.RADIO_EDITOR.get());
        standAt(pos.offset(9, 0, 0));
        send(update(pos, "too far", 0.5f, 8));
        standAt(pos.offset(2, 0, 0));
        assertEquals("", radio.getStationName());
        // Volume 1.5 is clamped to 1 and range 200 to 64.
        send(update(pos, "loud", 1.5f, 200));
        assertEquals(1f, radio.getVolume());
        assertEquals(64, radio.getRange());
        hold(ItemStack.EMPTY);
        // A Radio Editor held in the off hand also counts.
        game().serverPlayer.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(TorneZoItems.RADIO_EDITOR.get()));
        // Volume -0.2 is clamped to 0 and range 0 to 1, so the bounds are [0, 1] and [1, 64].
        send(update(pos, "quiet", -0.2f, 0));
        // The off hand is emptied again so the editor does not leak into later tests through the
        // shared player.
        game().serverPlayer.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        assertEquals("quiet", radio.getStationName());
        assertEquals(0f, radio.getVolume());
        assertEquals(1, radio.getRange());
    }

    @Test
    void cassetteWritesNeedAUrlAndReachAndAreTrimmed() {
        BlockPos pos = plot();
        CassetteMakerBlockEntity maker = place(TorneZoItems.CASSETTE_MAKER.get(), pos);
        maker.getItemHandler().setStackInSlot(0, new ItemStack(TorneZoItems.RADIO_CASSETTE.get()));
        // A URL of only spaces counts as blank and is refused.
        send(new CassetteWritePacket(pos, "blank", "   "));
        standAt(pos.offset(9, 0, 0));
        send(new CassetteWritePacket(pos, "far", "http://far"));
        standAt(pos.offset(2, 0, 0));
        assertNull(RadioCassetteItem.getCassetteUrl(maker.getItemHandler().getStackInSlot(0)));
        // Both the name and the URL are trimmed before being written to the tape.
        send(new CassetteWritePacket(pos, "  Mix  ", "  http://mix  "));
        ItemStack tape = maker.getItemHandler().getStackInSlot(0);
        assertEquals("Mix", RadioCassetteItem.getCassetteName(tape));
        assertEquals("http://mix", RadioCassetteItem.getCassetteUrl(tape));
    }

    @Test
    void cassetteInsertAndEjectAreRefusedOutOfRulesAndKeepTheTape() {
        // The follower sits 2 blocks along z and is linked to the radio at pos.
        BlockPos pos = plot(), follower = pos.offset(0, 0, 2);
        RadioBlockEntity radio = place(TorneZoItems.RADIO_BLOCK.get(), pos);
        // The explicit type argument is needed because place is generic and its result is used
        // without being assigned.
        pl.tornezo.TestGame.<RadioBlockEntity>place(TorneZoItems.RADIO_BLOCK.get(), follower).linkTo(pos, game().serverPlayer);
        ItemStack tape = hold(TorneZoItems.RADIO_CASSETTE.get());
        send(new CassetteInsertRadioPacket(pos, true)); // blank tape
        RadioCassetteItem.writeCassetteData(tape, "A", "http://a");
        standAt(pos.offset(9, 0, 0));
        send(new CassetteInsertRadioPacket(pos, true));
        standAt(pos.offset(2, 0, 0));
        assertFalse(radio.isCassetteInserted());
        send(new CassetteInsertRadioPacket(follower, true)); // a follower refuses tapes
        // The tape is still in hand, so the refused inserts above consumed nothing.
        assertEquals(1, game().serverPlayer.getMainHandItem().getCount());
        // Loads a program straight through the block entity so the radio is already holding a
        // tape.
        radio.insertCassetteProgram("B", "http://b");
        send(new CassetteInsertRadioPacket(pos, true)); // the radio holds a tape already
        assertEquals("http://b", radio.getStreamUrl());
        assertEquals(1, game().serverPlayer.getMainHandItem().getCount());
        send(new RadioEjectCassettePacket(pos)); // no Radio Editor
        hold(TorneZoItems.RADIO_EDITOR.get());
        standAt(pos.offset(9, 0, 0));
        send(new RadioEjectCassettePacket(pos));
        standAt(pos.offset(2, 0, 0));
        // Both ejects were refused, one without the editor and one from too far away.
        assertTrue(radio.isCassetteInserted());
    }

    @Test
    void boomboxUpdatesAreClampedAndStartOrStopPlayback() {
        plot();
        ItemStack box = hold(TorneZoItems.BOOMBOX.get());
        // The 130-character name is cut to 128, the URL is trimmed and volume 250 is clamped to
        // 100; in these two cases the last data field is true only when the URL is non-empty.
        send(new BoomboxUpdatePacket(true, "n".repeat(130), "  http://b  ", 250, false));
        assertEquals(new BoomboxData("n".repeat(128), "http://b", 100, false, true), box.get(TorneZoComponents.BOOMBOX.get()));
        // Volume -5 is clamped to 0, and the empty URL leaves the last field false.
        send(new BoomboxUpdatePacket(true, "n", "", -5, true));
        BoomboxData stopped = new BoomboxData("n", "", 0, true, false);
        assertEquals(stopped, box.get(TorneZoComponents.BOOMBOX.get()));
        send(new BoomboxUpdatePacket(false, "off hand", "http://c", 50, true)); // no boombox there
        assertEquals(stopped, box.get(TorneZoComponents.BOOMBOX.get()));
    }
}
