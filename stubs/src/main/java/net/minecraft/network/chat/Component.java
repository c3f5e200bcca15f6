// Stand-in for Minecraft's net.minecraft.network.chat.Component.
package net.minecraft.network.chat;

/** A chat text: literal, or a translation key with arguments resolved by {@link #getString()}. */
public interface Component {
    /** The text as shown, translations resolved through {@link net.minecraft.locale.Language}. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
