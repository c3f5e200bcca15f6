/*
 * Checks RadioBlockEntity rules in a running game, using the TestGame helpers and the radio, link,
 * program and clearInventory helpers of the other test classes. The tests cover how link chains
 * settle on one leader, how a tape swap brings back the station set before any tape, how the
 * update packet bounds its values, that the update tag loads into another radio unchanged, and
 * when neighbours get a block update from the redstone output. Each test places its radios on a
 * fresh plot(). Tests that eject tapes clear the inventory before and after, because the ejected
 * tape is read from slot 0.
 */
package pl.tornezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static pl.tornezo.CassetteJobsTest.clearInventory;
import static pl.tornezo.CassetteJobsTest.program;
import static pl.tornezo.LinkAndSpeakerJobsTest.link;
import static pl.tornezo.RadioJobsTest.URL;
import static pl.tornezo.RadioJobsTest.radio;
import static pl.tornezo.TestGame.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;
import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.core.registry.TorneZoItems;
import pl.tornezo.network.RadioUpdatePacket;

class RadioBlockEntityRulesTest {
    @Test
    void linksGoToTheRootLeaderMoveBetweenLeadersAndEndWithTheLeader() {
        // b is one block north of a, c one block south of it, and d two blocks west.
        BlockPos a = plot(), b = a.offset(0, 0, -1), c = a.offset(0, 0, 1), d = a.offset(-2, 0, 0);
        RadioBlockEntity ra = radio(a), rc = radio(c), rd = radio(d);
        radio(b);
        link(a, b);
        // b already follows a, so linking b to c does not make b a leader: c joins a, the root of
        // the chain.
        assertEquals("Linked", link(b, c));
        assertEquals(List.of(a, List.of(b, c)), List.of(rc.getSyncLeader(), ra.getFollowers()));
        // Linking d to c moves c out of a's followers into d's, so a keeps only b.
        link(d, c);
        assertEquals(List.of(d, List.of(b), List.of(c)), List.of(rc.getSyncLeader(), ra.getFollowers(), rd.getFollowers()));
        // Breaking the leader frees its follower, and c is left with no sync leader.
        game().breakBlock(d);
        assertNull(rc.getSyncLeader());
    }

    @Test
    void aTapeSwapStillEjectsBackToTheStationBeforeTheFirstTape() {
        RadioBlockEntity r = radio(plot());
        clearInventory();
        // "Old" and its URL are set before any tape goes in, so they are what the final eject must
        // bring back.
        r.applySettings("Old", URL, 0.5f, 10, false, ActivationMode.RIGHT_CLICK, RedstoneEmitMode.OFF);
        r.insertCassetteProgram("One", URL + "1");
        r.insertCassetteProgram("Two", URL + "2");
        // With tape "Two" in, new settings take effect for the volume (0.3) but leave the tape's
        // name in place.
        r.applySettings("Edit", URL + "e", 0.3f, 12, false, ActivationMode.RIGHT_CLICK, RedstoneEmitMode.OFF);
        assertEquals(List.of("Two", 0.3f), List.of(r.getStationName(), r.getVolume()));
        r.ejectCassetteToPlayer(game().serverPlayer);
        assertEquals(List.of("Two", URL + "2"), program(game().serverPlayer.getInventory().getItem(0)));
        // Ejecting "Three" restores "Old" rather than "Edit" or either earlier tape, so the
        // station kept from before the first tape survives a swap.
        r.insertCassetteProgram("Three", URL + "3");
        r.ejectCassetteToPlayer(game().serverPlayer);
        assertEquals(List.of("Old", URL, false), List.of(r.getStationName(), r.getStreamUrl(), r.isCassetteInserted()));
        clearInventory();
    }

    @Test
    void theUpdatePacketClampsVolumeAndRangeAndCutsLongText() {
        BlockPos pos = plot();
        RadioBlockEntity r = radio(pos);
        hold(TorneZoItems.RADIO_EDITOR.get());
        // The URL is padded with "u" to 2050 characters so that a cut to 2048 shows; the name has
        // 130 characters against a limit of 128.
        String url = URL + "u".repeat(2050 - URL.length());
        PacketDistributor.sendToServer(new RadioUpdatePacket(pos, "n".repeat(130), url, 1.5f, 200, false, ActivationMode.RIGHT_CLICK, RedstoneEmitMode.OFF));
        // The server handles the packet only after a tick.
        game().tick();
        assertEquals(List.of(128, 2048, 1.0f, 64), List.of(r.getStationName().length(), r.getStreamUrl().length(), r.getVolume(), r.getRange()));
        // Empty text with volume -0.2 and range 0 ends as volume 0.0 and range 1, the low ends of
        // the two ranges.
        PacketDistributor.sendToServer(new RadioUpdatePacket(pos, "", "", -0.2f, 0, false, ActivationMode.RIGHT_CLICK, RedstoneEmitMode.OFF));
        game().tick();
        assertEquals(List.of(0.0f, 1), List.of(r.getVolume(), r.getRange()));
    }

    @Test
    void savedDataLoadsBackIntoTheSameRadio() {
        BlockPos pos = plot();
        RadioBlockEntity r = radio(pos), copy = radio(pos.offset(0, 0, 5));
        r.applySettings("Old", URL, 0.25f, 40, false, ActivationMode.ALWAYS_ON, RedstoneEmitMode.WHILE_ACTIVE);
        r.insertCassetteProgram("Tape", URL + "t");
        r.addSpeaker(pos.offset(3, 0, 0));
        HolderLookup.Provider registries = game().serverLevel.registryAccess();
        // The update tag is the saved form here: loaded into a radio five blocks away, it must
        // give back an equal tag and the same volume, range, modes, owner and speakers.
        CompoundTag saved = r.getUpdateTag(registries);
        copy.loadWithComponents(saved, registries);
        assertEquals(saved, copy.getUpdateTag(registries));
        assertEquals(List.of(0.25f, 40, ActivationMode.ALWAYS_ON, RedstoneEmitMode.WHILE_ACTIVE, game().serverPlayer.getUUID(), r.getSpeakers()),
                List.of(copy.getVolume(), copy.getRange(), copy.getMode(), copy.getRedstoneEmitMode(), copy.getOwner(), copy.getSpeakers()));
        // The copy also carries the station from before the tape, so ejecting its tape gives back
        // "Old" and URL.
        copy.ejectCassetteToPlayer(game().serverPlayer);
        assertEquals(List.of("Old", URL), List.of(copy.getStationName(), copy.getStreamUrl()));
        clearInventory();
    }

    @Test
    void neighboursHearTheRedstoneOutputOnlyWhenItFlips() {
        // A one-element array lets the anonymous block below count its neighborChanged calls.
        int[] updates = {0};
        Block listener = new Block(BlockBehaviour.Properties.of()) {
            @Override
            protected void neighborChanged(BlockState s, Level l, BlockPos p, Block from, BlockPos fromPos, boolean moved) {
                updates[0]++;
            }
        };
        BlockPos pos = plot();
        RadioBlockEntity r = radio(pos);
        // The counting block sits right next to the radio, on its north side.
        game().serverLevel.setBlock(pos.offset(0, 0, -1), listener.defaultBlockState(), Block.UPDATE_ALL);
        r.setStreamUrl(URL);
        r.setLooped(false);
        hold(ItemStack.EMPTY);
        // A use with an empty hand switches the radio on, and the count taken after it is the
        // baseline.
        use(pos);
        int before = updates[0];
        hold(TorneZoItems.RADIO_TRAP_CIRCUIT.get());
        // The first trap-circuit use makes the output follow playback, so the playing radio's
        // output rises to 15 and the neighbour gets exactly one update.
        use(pos);
        game().tick(10);
        assertEquals(before + 1, updates[0]);
        // The second use switches to PLAYER_IN_RANGE; the player is close, so the output stays 15
        // and no update follows.
        use(pos);
        game().tick(10);
        assertEquals(List.of(RedstoneEmitMode.PLAYER_IN_RANGE, before + 1, 15), List.of(r.getRedstoneEmitMode(), updates[0], r.getRedstoneOutputStrength()));
        // Forty blocks away the output drops, which gives the second update. The check after
        // stepping back runs before any tick, so the return is not counted yet.
        standAt(pos.offset(40, 0, 0));
        game().tick(10);
        standAt(pos.offset(2, 0, 0));
        assertEquals(before + 2, updates[0]);
    }
}
