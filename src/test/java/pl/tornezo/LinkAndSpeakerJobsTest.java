/*
 * Tests of the Radio Link, which makes the second radio clicked follow the first, and the Speaker
 * Cable, which wires up to eight speakers to one radio, checking each chat message the tools
 * report. The helpers link a pair with a freshly held Radio Link and read a speaker's LINKED block
 * state. Sneaking, permission level and ownership are changed mid-test and put back before the
 * assertions that depend on them, so a failing check does not leave them altered.
 */
package pl.tornezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.tornezo.RadioJobsTest.URL;
import static pl.tornezo.RadioJobsTest.radio;
import static pl.tornezo.TestGame.*;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.block.SpeakerBlock;
import pl.tornezo.core.registry.TorneZoItems;
import pl.tornezo.core.registry.TorneZoTileEntities;

class LinkAndSpeakerJobsTest {
    /** Clicks the source, then the target, with a fresh Radio Link; returns the message shown. */
    static String link(BlockPos source, BlockPos target) {
        hold(TorneZoItems.RADIO_LINK.get());
        use(source);
        use(target);
        return lastMessage();
    }

    /**
     * Reads the server-side block state, which the cable sets when wiring and clears when freeing.
     */
    static boolean linked(BlockPos speaker) {
        return game().serverLevel.getBlockState(speaker).getValue(SpeakerBlock.LINKED);
    }

    @Test
    void job14_theRadioLinkReportsEveryResultAndFollowersMirror() {
        // b and c sit beside a; far is 50 blocks away, out of link range.
        BlockPos a = plot(), b = a.offset(0, 0, -1), c = a.offset(0, 0, 1), far = a.offset(0, 0, 50);
        RadioBlockEntity ra = radio(a), rb = radio(b), rc = radio(c);
        radio(far);
        assertEquals("Linked", link(a, b));
        assertEquals(a, rb.getSyncLeader());
        // Refusals follow the link made above: b already follows a, and a has a follower, so a
        // cannot become c's follower.
        assertEquals("Already linked to this source", link(a, b));
        assertEquals("Cannot link a radio to itself", link(b, a));
        assertEquals("This radio has followers and cannot follow another", link(c, a));
        assertEquals("Too far from the source", link(a, far));
        rc.setOwner(UUID.randomUUID());
        // Permission level 0 removes the operator override, so the foreign owner of c blocks the
        // link; level 4 is restored before asserting.
        game().serverPlayer.permissionLevel = 0;
        String refused = link(a, c);
        game().serverPlayer.permissionLevel = 4;
        assertEquals("You don't own this", refused);
        ra.setStreamUrl(URL);
        hold(ItemStack.EMPTY);
        // An empty-hand use on follower b powers it and copies the leader's URL and play start
        // time.
        use(b);
        assertEquals(List.of(true, URL, ra.getPlayStartMs()), List.of(rb.isPowered(), rb.getStreamUrl(), rb.getPlayStartMs()));
        assertTrue(((RadioBlockEntity) client(b)).isPowered());
        hold(TorneZoItems.RADIO_LINK.get());
        // A sneaking use on a follower unlinks it and removes it from the leader's follower list
        // as well.
        game().setSneaking(true);
        use(b);
        game().setSneaking(false);
        assertEquals("Radio unlinked", lastMessage());
        assertNull(rb.getSyncLeader());
        assertEquals(List.of(), ra.getFollowers());
    }

    @Test
    void job15_theSpeakerCableWiresUpToEightSpeakers() {
        // far sits 33 blocks away, one past the 32-block limit the message names.
        BlockPos r = plot(), far = r.offset(0, 0, 33);
        RadioBlockEntity radio = radio(r);
        List<BlockPos> speakers = new ArrayList<>();
        // Nine speakers: eight fill the radio, the ninth must be refused.
        for (int i = 1; i <= 9; i++) {
            speakers.add(r.offset(-i, 0, 0));
            place(TorneZoItems.SPEAKER.get(), r.offset(-i, 0, 0));
        }
        place(TorneZoItems.SPEAKER.get(), far);
        hold(TorneZoItems.SPEAKER_CABLE.get());
        use(r);
        assertEquals("Radio selected: now click a speaker", lastMessage());
        for (BlockPos s : speakers.subList(0, 8)) use(s);
        assertEquals("Speaker connected", lastMessage());
        assertEquals(speakers.subList(0, 8), radio.getSpeakers());
        assertTrue(linked(speakers.get(7)));
        use(far);
        assertEquals("The speaker is too far from the radio (max 32 blocks)", lastMessage());
        use(speakers.get(8));
        assertEquals("This radio already has 8 speakers", lastMessage());
        BufferBuilder cables = new BufferBuilder();
        BlockEntityRenderer<RadioBlockEntity> renderer = BlockEntityRenderers.create(TorneZoTileEntities.RADIO.get());
        renderer.render(client(r), 0, new PoseStack(), type -> cables, 0, 0);
        // The renderer must emit 14 times 2 vertices per wired speaker, eight of them.
        assertEquals(8 * 14 * 2, cables.vertices.size());
        hold(ItemStack.EMPTY);
        // Each empty-hand use steps the speaker channel, giving Right, Both, Left in that order.
        for (String channel : List.of("Right", "Both", "Left")) {
            use(speakers.get(0));
            assertEquals("Speaker channel: " + channel, lastMessage());
        }
        hold(TorneZoItems.SPEAKER_CABLE.get());
        game().setSneaking(true);
        // Sneak-clicking a speaker before any radio is selected only reports that a radio is
        // needed.
        use(speakers.get(1));
        assertEquals("Click a radio first", lastMessage());
        game().setSneaking(false);
        use(r);
        game().setSneaking(true);
        // With a foreign owner and no operator override, freeing is refused and the speaker stays
        // linked; owner and permission are restored before asserting.
        radio.setOwner(UUID.randomUUID());
        game().serverPlayer.permissionLevel = 0;
        use(speakers.get(1));
        game().serverPlayer.permissionLevel = 4;
        radio.setOwner(game().serverPlayer.getUUID());
        assertEquals("You don't own this radio", lastMessage());
        assertTrue(linked(speakers.get(1)));
        use(speakers.get(1));
        assertEquals("Speaker freed", lastMessage());
        assertFalse(linked(speakers.get(1)));
        assertFalse(radio.getSpeakers().contains(speakers.get(1)));
        // A sneaking use on the radio itself unlinks every remaining speaker and clears their
        // LINKED state.
        use(r);
        game().setSneaking(false);
        assertEquals("All speakers unlinked from this radio", lastMessage());
        assertEquals(List.of(), radio.getSpeakers());
        assertFalse(linked(speakers.get(0)));
    }
}
