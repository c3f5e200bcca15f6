/*
 * Adds the radio cassette's extra tooltip lines on the client: for each item tooltip event whose
 * stack holds the registered radio cassette item, RadioCassetteItem appends its lines to the
 * event's tooltip list.
 */
package pl.tornezo.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import pl.tornezo.core.registry.TorneZoItems;
import pl.tornezo.item.RadioCassetteItem;

@EventBusSubscriber(modid = "tornezo", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class ClientCassetteTooltip {
    private ClientCassetteTooltip() {}

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        if (event.getItemStack().getItem() == TorneZoItems.RADIO_CASSETTE.get()) {
            RadioCassetteItem.appendTooltipLines(event.getItemStack(), event.getToolTip());
        }
    }
}
