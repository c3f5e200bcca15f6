// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox.
package net.minecraft.client.gui.components;

import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A one-line text field; typing goes in while it is focused and editable. */
public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_DELETE = 261;
    private static final int KEY_RIGHT = 262;
    private static final int KEY_LEFT = 263;
    private static final int KEY_HOME = 268;
    private static final int KEY_END = 269;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean editable = true;
    private Predicate<String> filter = s -> true;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Sets the text if the filter accepts it, cut to the maximum length; the cursor goes to the end. */
    public void setValue(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            cursor = value.length();
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
        }
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Control characters and the formatting sign are not typed.
        if (!isFocused() || !editable || c < ' ' || c == 127 || c == '\u00a7') {
            return false;
        }
        if (value.length() < maxLength) {
            edit(value.substring(0, cursor) + c + value.substring(cursor), cursor + 1);
        }
        return true;
    }

    /**
     * There is no selection or clipboard: Minecraft's EditBox also handles Shift selection,
     * Ctrl+A/C/V/X and word-wise Backspace.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused()) {
            return false;
        }
        switch (keyCode) {
            case KEY_BACKSPACE -> {
                if (editable && cursor > 0) {
                    edit(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1);
                }
            }
            case KEY_DELETE -> {
                if (editable && cursor < value.length()) {
                    edit(value.substring(0, cursor) + value.substring(cursor + 1), cursor);
                }
            }
            case KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case KEY_HOME -> cursor = 0;
            case KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    private void edit(String text, int newCursor) {
        if (filter.test(text)) {
            value = text;
            cursor = newCursor;
        }
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        graphics.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        int textY = y + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.drawString(font, font.plainSubstrByWidth(hint.getString(), width - 8), x + 4, textY, 0xFF707070, false);
            return;
        }
        // Scrolled so the cursor stays in view.
        int fit = (width - 8) / Font.GLYPH_WIDTH;
        // The start is recomputed each frame from the cursor alone, e.g. width 68 gives fit 10, so
        // cursor 15 shows from index 5; Minecraft keeps a scroll position that moves only when the
        // cursor leaves the view.
        int start = Math.max(0, cursor - fit);
        String shown = font.plainSubstrByWidth(value.substring(start), width - 8);
        graphics.drawString(font, shown, x + 4, textY, editable ? 0xFFE0E0E0 : 0xFF707070, true);
        // The cursor bar is drawn on every frame while focused, without the blinking Minecraft
        // gives it.
        if (isFocused()) {
            int cx = x + 4 + font.width(value.substring(start, cursor));
            graphics.fill(cx, textY - 1, cx + 1, textY + 9, 0xFFD0D0D0);
        }
    }
}
