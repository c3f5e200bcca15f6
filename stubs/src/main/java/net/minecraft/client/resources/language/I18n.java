// Stand-in for Minecraft's net.minecraft.client.resources.language.I18n.
package net.minecraft.client.resources.language;

import net.minecraft.network.chat.Component;

public final class I18n {
    /** The translated, formatted text of a key (same lookup as {@code Component.translatable}). */
    public static String get(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }
}
