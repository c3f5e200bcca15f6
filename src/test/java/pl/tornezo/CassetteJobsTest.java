/*
 * Tests of the cassette flow: programming a tape in the cassette maker, inserting a tape into a
 * radio, ejecting it back to the player or onto the ground, and the tape's tooltip and model
 * property. The static helpers build a programmed tape, read a tape's name and URL as a comparable
 * list, and empty the player's inventory. All tests share one game, so tests that leave tapes or
 * tuners behind call clearInventory at the end, and the creative toggle is undone in a finally
 * block.
 */
package pl.tornezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.tornezo.RadioJobsTest.*;
import static pl.tornezo.TestGame.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import pl.tornezo.block.CassetteMakerBlockEntity;
import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.client.gui.CassetteMakerScreen;
import pl.tornezo.client.gui.ConfirmCassetteScreen;
import pl.tornezo.core.registry.TorneZoItems;
import pl.tornezo.item.RadioCassetteItem;

class CassetteJobsTest {
    static ItemStack tape(String name, String url) {
        ItemStack s = new ItemStack(TorneZoItems.RADIO_CASSETTE.get());
        RadioCassetteItem.writeCassetteData(s, name, url);
        return s;
    }

    /**
     * String.valueOf turns a missing name or URL into the text "null", so a blank tape still
     * yields a list instead of List.of throwing on a null element.
     */
    static List<String> program(ItemStack s) {
        return List.of(String.valueOf(RadioCassetteItem.getCassetteName(s)), String.valueOf(RadioCassetteItem.getCassetteUrl(s)));
    }

    /**
     * Empties every main inventory slot of the server player, then runs one tick so the change is
     * processed before the next step.
     */
    static void clearInventory() {
        Inventory inv = game().serverPlayer.getInventory();
        for (int i = 0; i < inv.items.size(); i++) inv.setItem(i, ItemStack.EMPTY);
        game().tick();
    }

    @Test
    void job10_theCassetteMakerProgramsTheTapeInItsSlot() {
        BlockPos pos = plot();
        CassetteMakerBlockEntity maker = place(TorneZoItems.CASSETTE_MAKER.get(), pos);
        hold(TorneZoItems.RADIO_CASSETTE.get());
        use(pos);
        assertInstanceOf(CassetteMakerScreen.class, game().minecraft.screen);
        AbstractContainerMenu menu = game().serverPlayer.containerMenu;
        // The maker's slot 0 accepts cassettes only, so a tuner is refused.
        assertFalse(menu.getSlot(0).mayPlace(new ItemStack(TorneZoItems.RADIO_TUNER.get())));
        // Shift-moving menu slot 28 must carry the held cassette into the maker, as the emptied
        // main hand shows.
        menu.quickMoveStack(game().serverPlayer, 28);
        assertTrue(game().serverPlayer.getMainHandItem().isEmpty());
        // The padded name must come back trimmed to "Mix".
        type("name", " Mix ");
        type("url", URL);
        click("Write");
        game().tick();
        assertEquals(List.of("Mix", URL), program(maker.getItemHandler().getStackInSlot(0)));
        // The client's copy of the block entity must show the same program, so the write is
        // synced, not only saved on the server.
        assertEquals(List.of("Mix", URL), program(((CassetteMakerBlockEntity) client(pos)).getItemHandler().getStackInSlot(0)));
        menu.quickMoveStack(game().serverPlayer, 0);
        // Shift-moving slot 0 back lands the tape at inventory index 8.
        assertEquals(List.of("Mix", URL), program(game().serverPlayer.getInventory().getItem(8)));
        game().minecraft.setScreen(null);
        // The same slot rule holds for automation through the item-handler capability: a rejected
        // tuner comes back as the remainder, a tape is taken whole.
        IItemHandler items = game().serverLevel.getCapability(Capabilities.ItemHandler.BLOCK, pos, null);
        assertFalse(items.insertItem(0, new ItemStack(TorneZoItems.RADIO_TUNER.get()), false).isEmpty());
        assertTrue(items.insertItem(0, tape("In", URL), false).isEmpty());
        assertEquals(List.of("In", URL), program(items.extractItem(0, 1, false)));
        clearInventory();
    }

    @Test
    void job11_anInsertedTapePlaysItsProgram() {
        BlockPos pos = plot();
        try {
            // Survival first, then creative; each pass moves one block north so every pass gets a
            // fresh radio.
            for (boolean creative : new boolean[] {false, true}) {
                pos = pos.offset(0, 0, -1);
                RadioBlockEntity r = radio(pos);
                game().serverPlayer.getAbilities().instabuild = creative;
                hold(tape("Tape", URL));
                use(pos);
                assertInstanceOf(ConfirmCassetteScreen.class, game().minecraft.screen);
                click("Insert");
                game().tick();
                assertEquals(List.of("Tape", URL, true, true), List.of(r.getStationName(), r.getStreamUrl(), r.isCassetteInserted(), r.isPowered()));
                // Creative players keep the tape in hand, survival players hand it over.
                assertEquals(creative, !game().serverPlayer.getMainHandItem().isEmpty());
            }
        } finally {
            // Restores survival even when an assertion fails, so later tests do not run in
            // creative.
            game().serverPlayer.getAbilities().instabuild = false;
        }
    }

    @Test
    void job12_ejectReturnsTheTapeAndTheOldStation() {
        BlockPos pos = plot();
        RadioBlockEntity r = radio(pos);
        r.setStationName("Old");
        // Inserted directly, skipping the confirm screen; ejecting must then restore the station
        // name saved before it.
        r.insertCassetteProgram("Tape", URL);
        game().tick();
        hold(TorneZoItems.RADIO_EDITOR.get());
        use(pos);
        click("Eject cassette");
        game().tick();
        assertEquals(List.of("Old", "", false), List.of(r.getStationName(), r.getStreamUrl(), r.isCassetteInserted()));
        Inventory inv = game().serverPlayer.getInventory();
        assertEquals(List.of("Tape", URL), program(inv.items.stream().filter(RadioCassetteItem::isCassette).findFirst().orElseThrow()));
        AABB near = new AABB(pos).inflate(4, 4, 4);
        r.insertCassetteProgram("Full", URL);
        // Fills every slot except index 0 with tuners, so the ejected "Full" tape must drop as an
        // item entity near the radio.
        for (int i = 1; i < inv.items.size(); i++) inv.setItem(i, new ItemStack(TorneZoItems.RADIO_TUNER.get()));
        game().tick();
        use(pos);
        click("Eject cassette");
        game().tick();
        r.insertCassetteProgram("Broken", URL);
        // Breaking the radio drops its inserted tape too, so both tapes lie within the four-block
        // box, "Full" first.
        game().breakBlock(pos);
        assertEquals(List.of(List.of("Full", URL), List.of("Broken", URL)), game().serverLevel
                .getEntitiesOfClass(ItemEntity.class, near, e -> true).stream().map(e -> program(e.getItem())).toList());
        game().minecraft.setScreen(null);
        clearInventory();
    }

    @Test
    void job13_tooltipAndModelShowWhetherATapeIsProgrammed() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tornezo", "programmed");
        ItemStack blank = new ItemStack(TorneZoItems.RADIO_CASSETTE.get()), mix = tape("Mix", URL);
        assertEquals(List.of("Radio Cassette", "Blank"), tooltip(blank));
        assertEquals(List.of("Radio Cassette", "Name: Mix", "Programmed"), tooltip(mix));
        // The "programmed" model property is 0 for a blank tape and 1 for a programmed one; the
        // level and entity may be null here.
        assertEquals(0.0f, ItemProperties.getProperty(blank, id).call(blank, null, null, 0));
        assertEquals(1.0f, ItemProperties.getProperty(mix, id).call(mix, null, null, 0));
    }
}
