/*
 * Static helpers that read, write and clear a cassette's name-and-URL data component and build its
 * tooltip lines. Writes cap the name at 128 characters and the URL at 2048 characters. A cassette
 * counts as programmed only when its URL holds non-whitespace text, and the tooltip picks its
 * blank or programmed lines from that test.
 */
package pl.tornezo.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import pl.tornezo.core.registry.TorneZoComponents;

/**
 * Cassette whose data component holds a display name and a URL.
 */
public class RadioCassetteItem extends Item {
    public RadioCassetteItem(Properties properties) {
        super(properties);
    }

    /**
     * Empty stacks are rejected before the item type is checked.
     */
    public static boolean isCassette(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof RadioCassetteItem;
    }

    @Nullable
    public static String getCassetteName(ItemStack stack) {
        TorneZoComponents.CassetteData d = stack.get(TorneZoComponents.CASSETTE.get());
        // An empty stored name is reported as null, the same as a missing component.
        return d == null || d.name().isEmpty() ? null : d.name();
    }

    @Nullable
    public static String getCassetteUrl(ItemStack stack) {
        TorneZoComponents.CassetteData d = stack.get(TorneZoComponents.CASSETTE.get());
        return d == null ? null : d.url();
    }

    /**
     * Null inputs become empty strings; for example, a 3000-character URL is stored as its first
     * 2048 characters.
     */
    public static void writeCassetteData(ItemStack stack, String name, String url) {
        stack.set(TorneZoComponents.CASSETTE.get(), new TorneZoComponents.CassetteData(
                name == null ? "" : truncate(name, 128),
                truncate(url == null ? "" : url, 2048)));
    }

    public static void clearCassetteData(ItemStack stack) {
        if (!stack.isEmpty()) stack.remove(TorneZoComponents.CASSETTE.get());
    }

    public static boolean isProgrammed(ItemStack stack) {
        String u = getCassetteUrl(stack);
        return u != null && !u.trim().isEmpty();
    }

    /**
     * Keeps the first max characters, and a null input gives an empty string; with max 128, a
     * 130-character name loses its last 2 characters.
     */
    public static String truncate(String s, int max) {
        if (s == null) return "";
        return s.length() <= max ? s : s.substring(0, max);
    }

    // Hover-tooltip lines for a blank vs programmed cassette.
    public static void appendTooltipLines(ItemStack stack, List<Component> tip) {
        if (isProgrammed(stack)) {
            String n = getCassetteName(stack);
            // A whitespace-only name is skipped, but the has-URL line is still added.
            if (n != null && !n.trim().isEmpty())
                tip.add(Component.translatable("item.tornezo.radio_cassette.tip.name", n));
            tip.add(Component.translatable("item.tornezo.radio_cassette.tip.has_url"));
        } else {
            tip.add(Component.translatable("item.tornezo.radio_cassette.tip.blank"));
        }
    }
}
