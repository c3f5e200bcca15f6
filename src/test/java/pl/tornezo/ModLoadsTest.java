/*
 * Smoke tests that the mod registers its blocks with matching block items, its other items, block
 * entities, menu, data components, creative tab, item-handler capability, network payloads, server
 * config, client hooks, model property and radio renderer, and that the creative tab lists the
 * items in a fixed order. The shared game is started once before any test runs.
 */
package pl.tornezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static pl.tornezo.TestGame.game;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import host.Connection;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import pl.tornezo.client.RadioCableRenderer;
import pl.tornezo.config.RadioConfig;
import pl.tornezo.core.registry.TorneZoItems;

class ModLoadsTest {
    @BeforeAll
    static void start() {
        game();
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("tornezo", path);
    }

    @Test
    void job1_everyPartOfTheModIsRegistered() throws Exception {
        // Every block id must also exist as an item, since block items reuse the block's id.
        for (String b : List.of("radio_block", "radio_block_black", "radio_block_green", "cassette_maker", "speaker", "stage_controller")) {
            assertNotNull(BuiltInRegistries.BLOCK.get(id(b)), b);
            assertNotNull(BuiltInRegistries.ITEM.get(id(b)), b);
        }
        for (String i : List.of("radio_editor", "radio_guidebook", "radio_tuner", "radio_trap_circuit", "radio_cassette", "radio_link", "speaker_cable", "boombox", "microphone")) {
            assertNotNull(BuiltInRegistries.ITEM.get(id(i)), i);
        }
        for (String t : List.of("radio_block", "cassette_maker", "stage_controller")) assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id(t)), t);
        assertNotNull(BuiltInRegistries.MENU.get(id("cassette_maker")));
        for (String c : List.of("cassette", "link_source", "boombox")) assertNotNull(BuiltInRegistries.DATA_COMPONENT_TYPE.get(id(c)), c);
        assertSame(TorneZo.TAB_TORNEZO.get(), BuiltInRegistries.CREATIVE_MODE_TAB.get(id("tornezo")));
        // The capability is looked up on a placed block, so a cassette maker is placed first.
        BlockPos pos = TestGame.plot();
        TestGame.place(TorneZoItems.CASSETTE_MAKER.get(), pos);
        assertNotNull(game().serverLevel.getCapability(Capabilities.ItemHandler.BLOCK, pos, null));
        // Reads the private PAYLOADS map of Connection through reflection and counts only
        // "tornezo" keys, so adding or removing a packet changes the expected 18.
        Field f = Connection.class.getDeclaredField("PAYLOADS");
        f.setAccessible(true);
        assertEquals(18, ((Map<ResourceLocation, ?>) f.get(null)).keySet().stream().filter(k -> k.getNamespace().equals("tornezo")).count());
        // Constructs the mod again on a fresh mod bus with a new container, to check that
        // construction registers RadioConfig.SPEC as the server config.
        ModContainer container = new ModContainer(TorneZo.MOD_ID);
        new TorneZo(BusBuilder.builder().markerType(IModBusEvent.class).build(), container);
        assertSame(RadioConfig.SPEC, container.getConfigs().get(ModConfig.Type.SERVER));
        // Each client hook must be set once the mod has been constructed.
        for (Object hook : new Object[] {TorneZo.clientOpenRadioSettings, TorneZo.clientOpenConfirmCassette, TorneZo.clientOpenBoombox,
                TorneZo.clientOpenStageConsole, TorneZo.clientOpenGuidebook, TorneZo.clientApplyRadioSync, TorneZo.clientApplyStationPresets}) {
            assertNotNull(hook);
        }
        assertNotNull(ItemProperties.getProperty(new ItemStack(TorneZoItems.RADIO_CASSETTE.get()), id("programmed")));
        // Creating the radio block entity renderer must yield a RadioCableRenderer.
        assertInstanceOf(RadioCableRenderer.class, BlockEntityRenderers.create(pl.tornezo.core.registry.TorneZoTileEntities.RADIO.get()));
    }

    @Test
    void job2_theCreativeTabListsTheFifteenItemsInOrder() {
        // Maps each displayed stack to its item id path; the comparison is by list, so order and
        // count must match exactly.
        List<String> ids = TorneZo.TAB_TORNEZO.get().getDisplayItems().stream()
                .map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
        assertEquals(List.of("radio_block", "radio_block_black", "radio_block_green", "boombox", "speaker", "speaker_cable", "radio_link",
                "stage_controller", "microphone", "cassette_maker", "radio_editor", "radio_tuner", "radio_trap_circuit", "radio_cassette",
                "radio_guidebook"), ids);
    }
}
