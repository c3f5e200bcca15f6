// Stand-in for Minecraft's net.minecraft.client.gui.Font.
package net.minecraft.client.gui;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

/**
 * Text measuring with a fixed glyph width; glyphs are rasterised from java.awt.Font outlines
 * (no Graphics2D, so no display is needed).
 */
public class Font {
    /** Every character advances this many pixels. */
    public static final int GLYPH_WIDTH = 6;

    public final int lineHeight = 9;

    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 9);
    private static final FontRenderContext CONTEXT = new FontRenderContext(null, false, false);
    private final Map<Character, int[]> glyphs = new ConcurrentHashMap<>();

    public int width(String text) {
        return text.length() * GLYPH_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of {@code text} that fits in {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / GLYPH_WIDTH)));
    }

    /** Splits text into lines no wider than {@code maxWidth}, breaking at spaces and at newlines. */
    List<String> wrap(String text, int maxWidth) {
        int max = Math.max(1, maxWidth / GLYPH_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            String line = "";
            for (String word : paragraph.split(" ")) {
                String next = line.isEmpty() ? word : line + " " + word;
                if (next.length() <= max || line.isEmpty()) {
                    line = next;
                } else {
                    lines.add(line);
                    line = word;
                }
                while (line.length() > max) {
                    lines.add(line.substring(0, max));
                    line = line.substring(max);
                }
            }
            lines.add(line);
        }
        return lines;
    }

    /** The pixels of a glyph as (dx, dy) pairs from the top-left of its cell. */
    int[] glyph(char c) {
        return glyphs.computeIfAbsent(c, k -> {
            Shape outline = AWT_FONT.createGlyphVector(CONTEXT, String.valueOf(k)).getOutline(0, 8);
            Rectangle bounds = outline.getBounds();
            List<Integer> pixels = new ArrayList<>();
            for (int y = bounds.y; y < bounds.y + bounds.height; y++) {
                for (int x = bounds.x; x < bounds.x + bounds.width; x++) {
                    // A pixel is set when the outline touches its centre quarter, which keeps thin strokes.
                    if (outline.intersects(x + 0.375, y + 0.375, 0.25, 0.25)) {
                        pixels.add(x);
                        pixels.add(y);
                    }
                }
            }
            return pixels.stream().mapToInt(Integer::intValue).toArray();
        });
    }
}
