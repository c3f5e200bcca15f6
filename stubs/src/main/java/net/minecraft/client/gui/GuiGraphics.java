// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics.
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;

/** Paints into a BufferedImage pixel by pixel (setRGB, alpha blended); the pose translates. */
public class GuiGraphics {
    private final BufferedImage image;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(BufferedImage image) {
        this.image = image;
    }

    public PoseStack pose() {
        return pose;
    }

    /** Fills the rectangle between the corners with an ARGB colour. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        // Only the pose's translation is applied, cut to whole pixels; Minecraft's GuiGraphics
        // transforms fills by the full matrix, so a scaled or rotated pose has no effect here.
        Matrix4f m = pose.last().pose();
        int dx = (int) m.m30();
        int dy = (int) m.m31();
        for (int y = Math.min(y1, y2); y < Math.max(y1, y2); y++) {
            for (int x = Math.min(x1, x2); x < Math.max(x1, x2); x++) {
                blend(x + dx, y + dy, color);
            }
        }
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        // A colour with no alpha bits means opaque.
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        if (shadow) {
            paintText(font, text, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | color & 0xFF000000);
        }
        paintText(font, text, x, y, color);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    /** Draws the text wrapped at word boundaries into lines of at most {@code width} pixels. */
    public void drawWordWrap(Font font, Component text, int x, int y, int width, int color) {
        for (String line : font.wrap(text.getString(), width)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        renderComponentTooltip(font, List.of(text), mouseX, mouseY);
    }

    /** A tooltip box with one line per component, beside the mouse. */
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        int width = 0;
        for (Component line : lines) {
            width = Math.max(width, font.width(line));
        }
        // The box stays at mouse +12, -12 even past the screen edge and is one flat fill;
        // Minecraft moves a tooltip back inside the screen and draws it with a bordered frame.
        int x = mouseX + 12;
        int y = mouseY - 12;
        fill(x - 3, y - 3, x + width + 3, y + lines.size() * font.lineHeight + 2, 0xF0100010);
        for (Component line : lines) {
            drawString(font, line, x, y, 0xFFFFFFFF, true);
            y += font.lineHeight;
        }
    }

    private void paintText(Font font, String text, int x, int y, int color) {
        for (int i = 0; i < text.length(); i++) {
            int[] pixels = font.glyph(text.charAt(i));
            int cx = x + i * Font.GLYPH_WIDTH;
            for (int p = 0; p < pixels.length; p += 2) {
                fill(cx + pixels[p], y + pixels[p + 1], cx + pixels[p] + 1, y + pixels[p + 1] + 1, color);
            }
        }
    }

    private void blend(int x, int y, int color) {
        if (x < 0 || y < 0 || x >= image.getWidth() || y >= image.getHeight()) {
            return;
        }
        int a = color >>> 24;
        int old = image.getRGB(x, y);
        int outA = a + (old >>> 24) * (255 - a) / 255;
        int rgb = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int c = (color >> shift & 0xFF) * a + (old >> shift & 0xFF) * (255 - a);
            rgb |= c / 255 << shift;
        }
        image.setRGB(x, y, outA << 24 | rgb);
    }
}
