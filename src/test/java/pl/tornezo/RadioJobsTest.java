/*
 * Test helpers shared with the other test classes, plus tests of the radio's basic jobs. field
 * reads private state by reflection, and widget finds a control on the open screen by the start of
 * its label. click, type and value then act on that control the way a player's mouse and keyboard
 * would, and radio places the plain radio block and returns its entity. The tests place radios of
 * each colour, switch one on and off, change activation and redstone output with the tuner and
 * trap circuit, save the settings screen through the server, and load station presets from the
 * config file into the screen.
 */
package pl.tornezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.tornezo.TestGame.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import pl.tornezo.block.RadioBlock;
import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.client.ClientStationPresets;
import pl.tornezo.client.audio.ClientRadioAudioManager;
import pl.tornezo.client.gui.RadioSettingsScreen;
import pl.tornezo.core.registry.TorneZoItems;
import pl.tornezo.server.StationPresetStorage;

class RadioJobsTest {
    /** A loopback port nothing listens on: clients try the stream and fail fast. */
    static final String URL = "http://127.0.0.1:9/a";

    /**
     * Looks the field up on c rather than on owner's own class, so a field declared in a
     * superclass such as Screen can be read. Any lookup or access failure fails the test as an
     * AssertionError.
     */
    static Object field(Object owner, Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The open screen's first widget whose label (a field's name) starts with text. */
    @SuppressWarnings("unchecked")
    static AbstractWidget widget(String text) {
        // Screen keeps its widgets in a private list, read here by reflection. The first label
        // that starts with text wins, so screen order decides between labels that share a prefix.
        for (AbstractWidget w : (List<AbstractWidget>) field(game().minecraft.screen, Screen.class, "widgets")) {
            if (w.getMessage().getString().startsWith(text)) return w;
        }
        throw new AssertionError("No widget " + text);
    }

    /** Clicks the widget at the fraction fx of its width. */
    static void click(String text, double fx) {
        AbstractWidget w = widget(text);
        // The click lands at mid-height. With fx 0.99 it hits the right end of a slider, which is
        // how the settings test reaches the largest volume and range.
        game().minecraft.screen.mouseClicked(w.getX() + w.getWidth() * fx, w.getY() + w.getHeight() / 2.0, 0);
    }

    static void click(String text) {
        click(text, 0.5);
    }

    static void type(String field, String text) {
        // The click comes first so the box has focus and the typed characters go into it.
        click(field);
        for (char c : text.toCharArray()) game().minecraft.screen.charTyped(c, 0);
    }

    static String value(String field) {
        // Throws ClassCastException if the matched widget is not a text box.
        return ((EditBox) widget(field)).getValue();
    }

    static List<String> tooltip(ItemStack stack) {
        // Returns the tooltip lines as plain strings, built with an empty item context and the
        // client player.
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, game().minecraft.player, TooltipFlag.NORMAL).stream()
                .map(Component::getString).toList();
    }

    static RadioBlockEntity radio(BlockPos pos) {
        return place(TorneZoItems.RADIO_BLOCK.get(), pos);
    }

    @Test
    void job3_placedRadiosBelongToThePlacer() {
        BlockPos pos = plot();
        for (String id : List.of("radio_block", "radio_block_black", "radio_block_green")) {
            pos = pos.offset(0, 0, -1);
            // Each id is looked up as an item in the tornezo namespace, and the block it places
            // must carry the same id.
            RadioBlockEntity r = place(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("tornezo", id)), pos);
            assertEquals(id, BuiltInRegistries.BLOCK.getKey(game().serverLevel.getBlockState(pos).getBlock()).getPath());
            assertEquals(game().serverPlayer.getUUID(), r.getOwner());
            // The client must also hold a radio entity at the same spot, which shows the placement
            // reached the client.
            assertInstanceOf(RadioBlockEntity.class, client(pos));
        }
    }

    @Test
    void job4_aClickSwitchesTheRadioOnAndOff() {
        BlockPos pos = plot();
        RadioBlockEntity r = radio(pos);
        r.setStreamUrl(URL);
        // The client audio manager's private groups map is keyed by radio position; the test
        // expects an entry exactly while the radio is on.
        Map<?, ?> groups = (Map<?, ?>) field(ClientRadioAudioManager.INSTANCE, ClientRadioAudioManager.class, "groups");
        hold(ItemStack.EMPTY);
        // Two uses in turn: the first switches the radio on and the second off. Each is checked on
        // the server entity, on the LIT state on both sides, on the client entity and in the audio
        // map.
        for (boolean on : new boolean[] {true, false}) {
            use(pos);
            assertEquals(on, r.isPowered());
            assertEquals(on, game().serverLevel.getBlockState(pos).getValue(RadioBlock.LIT));
            assertEquals(on, game().minecraft.level.getBlockState(pos).getValue(RadioBlock.LIT));
            assertEquals(on, ((RadioBlockEntity) client(pos)).isPowered());
            assertEquals(on, groups.containsKey(pos));
        }
    }

    @Test
    void job5_tunerAndTrapCircuitSetHowTheRadioRunsAndSignals() {
        BlockPos a = plot(), b = a.offset(0, 0, -1);
        RadioBlockEntity ra = radio(a), rb = radio(b);
        // Both radios get a stream URL, because a radio with a blank URL does not stay on, as the
        // end of this test shows.
        ra.setStreamUrl(URL);
        rb.setStreamUrl(URL);
        hold(TorneZoItems.RADIO_TUNER.get());
        // The tuner on b makes it wait for a redstone signal.
        use(b);
        assertEquals(ActivationMode.REDSTONE, rb.getMode());
        assertEquals("Activation mode: Redstone", lastMessage());
        hold(TorneZoItems.RADIO_TRAP_CIRCUIT.get());
        // The trap circuit on a makes a emit while it plays.
        use(a);
        assertEquals("Redstone output: While playing", lastMessage());
        hold(ItemStack.EMPTY);
        use(a);
        // With a playing, its signal reads 15, and b, the block north of a, powers on from it.
        assertEquals(15, game().serverLevel.getSignal(a, net.minecraft.core.Direction.SOUTH));
        assertTrue(rb.isPowered());
        // Switching a off takes b's power away with it.
        use(a);
        assertFalse(rb.isPowered());
        hold(TorneZoItems.RADIO_TRAP_CIRCUIT.get());
        use(a);
        assertEquals(RedstoneEmitMode.PLAYER_IN_RANGE, ra.getRedstoneEmitMode());
        // In PLAYER_IN_RANGE mode a emits while the player is near, even though a itself is now
        // off, so b comes back on within a few ticks.
        game().tick(4);
        assertTrue(rb.isPowered());
        // Forty blocks away the player is out of range and b goes off; the player then returns to
        // two blocks away for the rest of the test.
        standAt(a.offset(40, 0, 0));
        game().tick(4);
        assertFalse(rb.isPowered());
        standAt(a.offset(2, 0, 0));
        hold(TorneZoItems.RADIO_TUNER.get());
        use(b);
        assertEquals("Activation mode: Always on", lastMessage());
        assertTrue(rb.isPowered());
        // A URL of only a space counts as blank, so one tick later the always-on radio is off.
        rb.setStreamUrl(" ");
        game().tick();
        assertFalse(rb.isPowered());
    }

    @Test
    void job6_theSettingsScreenSavesThroughTheServer() {
        BlockPos pos = plot();
        RadioBlockEntity r = radio(pos);
        hold(TorneZoItems.RADIO_EDITOR.get());
        use(pos);
        assertInstanceOf(RadioSettingsScreen.class, game().minecraft.screen);
        // The fields are found by labels that start with "station" and "url". The URL gets a
        // trailing space, which does not survive the save.
        type("station", "Jazz");
        type("url", URL + " ");
        click("Volume", 0.99);
        click("Range", 0.99);
        // Loop goes from on to off, and clicking the control whose label starts with "Off" leaves
        // the redstone output at WHILE_ACTIVE.
        click("Loop: On");
        click("Off");
        click("Save");
        // Save sends the values to the server. After one tick the screen is closed and the server
        // radio holds them, including the clamped volume 1.0 and range 64, and is on.
        game().tick();
        assertEquals(null, game().minecraft.screen);
        assertEquals(List.of("Jazz", URL, 1.0f, 64, false, RedstoneEmitMode.WHILE_ACTIVE, true),
                List.of(r.getStationName(), r.getStreamUrl(), r.getVolume(), r.getRange(), r.isLooped(), r.getRedstoneEmitMode(), r.isPowered()));
        RadioBlockEntity c = client(pos);
        // The client copy gets the same name, URL, range and power state.
        assertEquals(List.of("Jazz", URL, 64, true), List.of(c.getStationName(), c.getStreamUrl(), c.getRange(), c.isPowered()));
    }

    @Test
    void job7_stationPresetsReachTheSettingsScreen() throws Exception {
        // The preset config file must already exist. Its bytes are kept so the finally block can
        // put them back and reload.
        Path file = StationPresetStorage.configFile();
        assertTrue(Files.isRegularFile(file));
        byte[] old = Files.readAllBytes(file);
        String one = "{\"name\":\"One\",\"url\":\"" + URL + "1\"}";
        try {
            Files.writeString(file, "{\"stations\":[" + one + "]}");
            StationPresetStorage.reload();
            // Posting a login event makes the server send the presets to the client, where they
            // show after one tick.
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(game().serverPlayer));
            game().tick();
            assertEquals(1, ClientStationPresets.INSTANCE.size());
            Files.writeString(file, "{\"stations\":[" + one + ",{\"name\":\"Two\",\"url\":\"" + URL + "2\"}]}");
            // The reload command sends the new list to the client without a fresh login.
            game().command("/tornezo reload");
            assertEquals("Station presets reloaded", lastMessage());
            game().tick();
            assertEquals(2, ClientStationPresets.INSTANCE.size());
            BlockPos pos = plot();
            radio(pos);
            hold(TorneZoItems.RADIO_EDITOR.get());
            use(pos);
            // Two presses of » land on the second preset and fill the station and url fields; «
            // goes back to the first.
            click("\u00bb");
            click("\u00bb");
            assertEquals(List.of("Two", URL + "2"), List.of(value("station"), value("url")));
            click("\u00ab");
            assertEquals(List.of("One", URL + "1"), List.of(value("station"), value("url")));
        } finally {
            // Closing the screen, restoring the file and reloading keep the test presets out of
            // later tests.
            game().minecraft.setScreen(null);
            Files.write(file, old);
            game().command("/tornezo reload");
            game().tick();
        }
    }
}
