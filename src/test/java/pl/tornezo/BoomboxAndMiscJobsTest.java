/*
 * Game-level tests, driven through the shared TestGame and RadioJobsTest helpers, for the boombox
 * screen and the server's clamping of boombox updates, the guidebook screen, the hole command's
 * structure and the server clock reaching the client. All tests run in one shared game, so some of
 * them undo what they change, such as emptying the hand or closing the screen, before they finish.
 */
package pl.tornezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.tornezo.RadioJobsTest.*;
import static pl.tornezo.TestGame.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.client.gui.BoomboxScreen;
import pl.tornezo.client.gui.GuidebookScreen;
import pl.tornezo.core.registry.TorneZoComponents.BoomboxData;
import pl.tornezo.core.registry.TorneZoItems;
import pl.tornezo.item.BoomboxItem;
import pl.tornezo.network.BoomboxUpdatePacket;
import pl.tornezo.util.ClockSync;
import pl.tornezo.world.HoleStructureGenerator;

class BoomboxAndMiscJobsTest {
    /**
     * Reads the boombox component from the server player's main-hand stack, so assertions see what
     * the server stored.
     */
    private static BoomboxData held() {
        return BoomboxItem.data(game().serverPlayer.getMainHandItem());
    }

    @Test
    void job16_theBoomboxScreenSavesAndUseTogglesPlay() {
        plot();
        hold(TorneZoItems.BOOMBOX.get());
        // Only a sneaking use opens the screen; the later plain use toggles playback instead.
        game().setSneaking(true);
        game().useItem(InteractionHand.MAIN_HAND);
        game().setSneaking(false);
        assertInstanceOf(BoomboxScreen.class, game().minecraft.screen);
        type("name", "Walk");
        type("url", URL);
        click("Save");
        game().tick();
        assertEquals(new BoomboxData("Walk", URL, 80, true, true), held());
        game().useItem(InteractionHand.MAIN_HAND);
        assertEquals("Boombox off", lastMessage());
        assertEquals(List.of("Station: Walk", "Stopped"), tooltip(game().serverPlayer.getMainHandItem()).subList(1, 3));
        // Sent directly to test server-side limits: the 130-character name is cut to 128, the
        // padded URL is trimmed and volume 250 is capped at 100.
        PacketDistributor.sendToServer(new BoomboxUpdatePacket(true, "n".repeat(130), " " + URL + " ", 250, false));
        game().tick();
        assertEquals(new BoomboxData("n".repeat(128), URL, 100, false, false), held());
        hold(ItemStack.EMPTY);
    }

    @Test
    void job20_theGuidebookOpensItsScreen() {
        hold(TorneZoItems.RADIO_GUIDEBOOK.get());
        game().useItem(InteractionHand.MAIN_HAND);
        assertInstanceOf(GuidebookScreen.class, game().minecraft.screen);
        // Closes the screen so later tests do not start with it open.
        game().minecraft.setScreen(null);
    }

    @Test
    void job21_theHoleCommandDigsAFloodedHoleWithARadio() throws Exception {
        BlockPos at = plot().offset(2, 0, 0);
        game().command("/tornezo hole");
        assertEquals("Hole placed at X " + at.getX() + ", Z " + at.getZ(), lastMessage());
        // Offset of the hole floor from the plot's y, counted down DEPTH blocks from GROUND_TOP;
        // e.g. with the plot at GROUND_TOP and DEPTH 10 this is -9.
        int floor = Level.GROUND_TOP - HoleStructureGenerator.DEPTH + 1 - at.getY();
        var level = game().serverLevel;
        assertEquals(Blocks.STONE, level.getBlockState(at.offset(0, floor, 0)).getBlock());
        assertInstanceOf(RadioBlockEntity.class, level.getBlockEntity(at.offset(0, floor + 1, 0)));
        // Water fills three layers ten blocks east, while ten blocks west five above the floor
        // stays air and eleven blocks south is stone wall.
        for (int y = floor + 2; y <= floor + 4; y++) assertEquals(Blocks.WATER, level.getBlockState(at.offset(10, y, 0)).getBlock());
        assertTrue(level.getBlockState(at.offset(-10, floor + 5, 0)).isAir());
        assertEquals(Blocks.STONE, level.getBlockState(at.offset(0, floor + 1, 11)).getBlock());
    }

    @Test
    void job22_theServerClockReachesTheClient() {
        // Ten minutes behind local time, far outside the 5-second tolerance checked below.
        long behind = System.currentTimeMillis() - 600_000;
        ClockSync.onServerTime(behind);
        // A login event alone must resync the clock within one tick.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(game().serverPlayer));
        game().tick();
        assertTrue(Math.abs(ClockSync.serverNow() - System.currentTimeMillis()) < 5_000);
        ClockSync.onServerTime(behind);
        // Stops one tick before the next multiple of 200; e.g. tick count 450 gives 149 more
        // ticks, reaching 599, so the periodic sync has not yet undone the offset, and the next
        // tick at 600 must.
        game().tick(199 - game().server.getTickCount() % 200);
        assertTrue(ClockSync.serverNow() < System.currentTimeMillis() - 500_000);
        game().tick();
        assertTrue(Math.abs(ClockSync.serverNow() - System.currentTimeMillis()) < 5_000);
    }
}
