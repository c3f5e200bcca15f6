/*
 * Registers the mod's client pieces on the mod event bus: the cassette maker menu screen, the
 * radio cable renderer and the boombox item client extensions. During client setup it also
 * installs the payload handlers, the cassette "programmed" item property, and the TorneZo screen
 * and sync hooks pointing at ClientActions.
 */
package pl.tornezo.client;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import pl.tornezo.TorneZo;
import pl.tornezo.client.gui.CassetteMakerScreen;
import pl.tornezo.container.CassetteMakerContainer;
import pl.tornezo.core.registry.TorneZoContainers;
import pl.tornezo.core.registry.TorneZoItems;
import pl.tornezo.core.registry.TorneZoTileEntities;
import pl.tornezo.item.RadioCassetteItem;

@EventBusSubscriber(modid = "tornezo", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TorneZoClientSetup {
    private TorneZoClientSetup() {}

    @SubscribeEvent
    public static void onRegisterScreens(RegisterMenuScreensEvent event) {
        event.register(TorneZoContainers.CASSETTE_MAKER.get(), (menu, inventory, title) ->
            new CassetteMakerScreen((CassetteMakerContainer) menu, inventory, title)
        );
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The renderer factory ignores its context and builds a fresh RadioCableRenderer, which
        // holds only a constant.
        event.registerBlockEntityRenderer(TorneZoTileEntities.RADIO.get(), ctx -> new RadioCableRenderer());
    }

    @SubscribeEvent
    public static void onRegisterClientExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(ClientBoomboxExtensions.INSTANCE, TorneZoItems.BOOMBOX.get());
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the body to the main thread, so the property map and static hooks are
        // written from one thread rather than the parallel setup workers.
        event.enqueueWork(() -> {
            // Installs the payload handlers held in TorneZoClient.
            TorneZoClient.init();
            // The property reads 1 for programmed cassettes and 0 otherwise, letting item model
            // overrides switch on it.
            ItemProperties.register(TorneZoItems.RADIO_CASSETTE.get(),
                ResourceLocation.fromNamespaceAndPath("tornezo", "programmed"),
                (stack, level, entity, seed) -> RadioCassetteItem.isProgrammed(stack) ? 1.0f : 0.0f);
            // These hooks are set only here, so before client setup runs they do not point at
            // ClientActions.
            TorneZo.clientOpenRadioSettings = ClientActions::openRadioSettings;
            TorneZo.clientOpenConfirmCassette = ClientActions::openConfirmCassette;
            TorneZo.clientOpenGuidebook = ClientActions::openGuidebook;
            TorneZo.clientOpenBoombox = ClientActions::openBoombox;
            TorneZo.clientOpenStageConsole = ClientActions::openStageConsole;
            TorneZo.clientApplyRadioSync = ClientActions::applyRadioSync;
            TorneZo.clientApplyStationPresets = ClientActions::applyStationPresets;
        });
    }
}
