/*
 * Static drawing helpers that build a retro radio look from flat filled rectangles and text drawn
 * through GuiGraphics: a wooden framed panel, a recessed face, a parchment sheet, diamond LEDs,
 * labels, hover tooltips and a cassette with turning reels. The class holds no state, so each call
 * paints only from its arguments. drawFramedPanel draws its inner face with drawInset and adds
 * four screws. drawCassette draws its two reels with drawReel, giving them opposite angles.
 */
package pl.tornezo.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Retro radio GUI helpers: painted wooden panel, LEDs and cassette art.
 */
public final class RadioGuiHelper {

	/**
	 * Public ARGB colours, shared with the settings screen for labels, headers and the cassette
	 * label ink.
	 */
	public static final int COL_TEXT = 0xFFF2E3C0;
	public static final int COL_AMBER = 0xFFFFB84A;
	public static final int COL_AMBER_DIM = 0xFFB98A3E;
	public static final int COL_MUTED = 0xFFC8B08A;
	public static final int COL_INK = 0xFF3B2A1C;

	private static final int WOOD_DARK = 0xFF2E2014;
	private static final int WOOD_MID = 0xFF54391F;
	private static final int WOOD_LIGHT = 0xFF7A5630;
	private static final int WOOD_HILITE = 0xFF94693A;
	private static final int FACE_BG = 0xF0141009;
	private static final int FACE_EDGE = 0xFF0A0805;

	private RadioGuiHelper() {}

	/** Wooden box frame with corner screws around a dark recessed face. */
	public static void drawFramedPanel(GuiGraphics g, int x, int y, int w, int h) {
		// The shadow is offset 3 px down and right and is painted first, so the body covers all of
		// it except a 3-px strip on the right and bottom.
		g.fill(x + 3, y + 3, x + w + 3, y + h + 3, 0x66000000); // soft drop shadow
		g.fill(x, y, x + w, y + h, WOOD_MID);

		// Subtle wood grain: horizontal tint bands across the body.
		for (int i = 2; i < h - 2; i += 3) {
			// Bands fall on rows i = 2, 5, 8, …, and (i / 3) % 2 alternates the tint: i=2 gives 0
			// (light), i=5 gives 1 (dark), i=8 gives 2 (light).
			g.fill(x + 1, y + i, x + w - 1, y + i + 1, (i / 3) % 2 == 0 ? WOOD_LIGHT : 0xFF3F301C);
		}

		// Rims.
		g.fill(x, y, x + w, y + 1, WOOD_DARK);
		g.fill(x, y + h - 1, x + w, y + h, WOOD_DARK);
		g.fill(x, y, x + 1, y + h, WOOD_DARK);
		g.fill(x + w - 1, y, x + w, y + h, WOOD_DARK);
		// The highlights go one pixel inside the dark rims and only on the top and left, so the
		// box reads as lit from the top-left.
		g.fill(x + 1, y + 1, x + w - 1, y + 2, WOOD_HILITE);
		g.fill(x + 1, y + 1, x + 2, y + h - 1, WOOD_HILITE);

		// Recessed inner face.
		int in = 5;
		// The face is inset 5 px on every side, so its width is w - 10.
		drawInset(g, x + in, y + in, w - in * 2, h - in * 2);

		// Corner screws.
		screw(g, x + 2, y + 2);
		// Screws are 3 px square, so x + w - 5 leaves the same 2-px margin on the right as x + 2
		// does on the left.
		screw(g, x + w - 5, y + 2);
		screw(g, x + 2, y + h - 5);
		screw(g, x + w - 5, y + h - 5);
	}

	/** Dark recessed face with bevel. */
	public static void drawInset(GuiGraphics g, int x, int y, int w, int h) {
		g.fill(x, y, x + w, y + h, FACE_EDGE);
		// Painting the background 1 px inside the edge fill leaves a 1-px FACE_EDGE border.
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, FACE_BG);
		g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, 0x22FFFFFF); // bottom inner light
		g.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, 0x14FFFFFF); // side inner light
	}

	private static void screw(GuiGraphics g, int x, int y) {
		// Each screw is a 3x3 square with a brighter top row and one dark centre pixel.
		g.fill(x, y, x + 3, y + 3, 0xFFB8B8B8);
		g.fill(x, y, x + 3, y + 1, 0xFFE8E8E8);
		g.fill(x + 1, y + 1, x + 2, y + 2, 0xFF505050);
	}

	/** Aged cream sheet with ruled lines and a center fold. */
	public static void drawParchment(GuiGraphics g, int x, int y, int w, int h) {
		g.fill(x + 3, y + 3, x + w + 3, y + h + 3, 0x66000000);
		g.fill(x, y, x + w, y + h, 0xFF4A2F18);
		g.fill(x + 2, y + 2, x + w - 2, y + h - 2, 0xFFE9D9B0);
		g.fill(x + 2, y + 2, x + w - 2, y + 3, 0xFFF4EACB);
		g.fill(x + 2, y + h - 3, x + w - 2, y + h - 2, 0xFFCDB98A);

		int gridColor = 0x12000000;
		// Ruled lines are 11 px apart, start 44 px below the top, stop before h - 34 and are inset
		// 14 px on each side; with h = 100 lines land at y+44 and y+55 only.
		for (int ly = y + 44; ly < y + h - 34; ly += 11) {
			g.fill(x + 14, ly, x + w - 14, ly + 1, gridColor);
		}
		// The fold is 2 px wide, centred on w / 2.
		g.fill(x + w / 2 - 1, y + 2, x + w / 2 + 1, y + h - 2, 0x0C000000);
	}

	/** Small diamond indicator. */
	public static void drawLed(GuiGraphics g, int x, int y, boolean on, int onColor) {
		int c = on ? onColor : 0xFF3A2A22;
		// Two overlapping fills (3x5 and 5x3) make a 5x5 shape with the corners cut off, which
		// reads as a diamond.
		g.fill(x + 1, y, x + 4, y + 5, c);
		g.fill(x, y + 1, x + 5, y + 4, c);
		if (on) {
			g.fill(x + 1, y + 1, x + 2, y + 2, 0xFFFFFFFF);
			// The OR keeps onColor's RGB bits and sets its alpha to 0x44, which adds a faint
			// one-pixel glow column on each side.
			g.fill(x - 1, y + 1, x, y + 4, 0x44000000 | (onColor & 0xFFFFFF));
			g.fill(x + 5, y + 1, x + 6, y + 4, 0x44000000 | (onColor & 0xFFFFFF));
		}
	}

	public static void drawMutedLabel(GuiGraphics g, Minecraft mc, Component text, int x, int y) {
		g.drawString(mc.font, text, x, y, COL_AMBER_DIM, false);
	}

	public static void drawHeader(GuiGraphics g, Minecraft mc, Component text, int centerX, int y) {
		String s = text.getString();
		// The text is centred on centerX by subtracting half its measured width; an odd width
		// rounds the text one pixel left.
		int tw = mc.font.width(s);
		g.drawString(mc.font, s, centerX - tw / 2, y, COL_AMBER, true);
	}

	public static void drawTooltipIfHovered(GuiGraphics g, Minecraft mc, Component tip, int mouseX, int mouseY, int x, int y, int w, int h) {
		// A tooltip is drawn only while a screen is open; the bounds include x and y and exclude x
		// + w and y + h.
		if (mc.screen != null && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h) {
			g.renderTooltip(mc.font, tip, mouseX, mouseY);
		}
	}

	/** Draws a small compact-cassette (64x40) with label and reels. */
	public static void drawCassette(GuiGraphics g, Minecraft mc, int x, int y, String label, boolean programmed, boolean spinning, float time) {
		// The size is fixed and x, y is the top-left corner.
		int w = 64;
		int h = 40;
		// Shell: dark case, colored body, lighter top edge.
		g.fill(x, y, x + w, y + h, 0xFF1A1512);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, programmed ? 0xFF6B4A2B : 0xFF4A4A4E);
		g.fill(x + 1, y + 1, x + w - 1, y + 2, programmed ? 0xFF8A6238 : 0xFF66666B);

		// Label area (cream) with a colored top stripe.
		g.fill(x + 5, y + 4, x + w - 5, y + 16, 0xFFEFE4C6);
		g.fill(x + 5, y + 4, x + w - 5, y + 5, 0xFFC0392B);
		if (label != null && !label.isEmpty()) {
			// The label is cut to fit w - 14 = 50 px, starting 7 px in.
			String t = mc.font.plainSubstrByWidth(label, w - 14);
			g.drawString(mc.font, t, x + 7, y + 7, COL_INK, false);
		}

		// Dark tape window.
		g.fill(x + 10, y + 19, x + w - 10, y + 33, 0xFF0E0C0A);
		// The reels sit at x+21 and x+43, and the right one gets -time so the two turn in opposite
		// directions; when not spinning both stay at angle 0.
		drawReel(g, x + 21, y + 26, spinning ? time : 0F);
		drawReel(g, x + w - 21, y + 26, spinning ? -time : 0F);
		g.fill(x + 24, y + 26, x + w - 24, y + 27, 0xFF2B1D14); // tape filament between reels

		// Corner screws.
		g.fill(x + 2, y + 2, x + 3, y + 3, 0xFFBBBBBB);
		g.fill(x + w - 3, y + 2, x + w - 2, y + 3, 0xFFBBBBBB);
		g.fill(x + 2, y + h - 3, x + 3, y + h - 2, 0xFFBBBBBB);
		g.fill(x + w - 3, y + h - 3, x + w - 2, y + h - 2, 0xFFBBBBBB);
	}

	private static void drawReel(GuiGraphics g, int cx, int cy, float t) {
		// Hub: light rim + dark center.
		g.fill(cx - 5, cy - 2, cx + 6, cy + 3, 0xFFD8D2C4);
		g.fill(cx - 4, cy - 3, cx + 5, cy + 4, 0xFFD8D2C4);
		g.fill(cx - 3, cy - 4, cx + 4, cy + 5, 0xFFD8D2C4);
		g.fill(cx - 3, cy - 2, cx + 4, cy + 3, 0xFF2A2320);
		g.fill(cx - 2, cy - 3, cx + 3, cy + 4, 0xFF2A2320);
		// Three rotating spokes plotted pixel by pixel along their angle.
		for (int k = 0; k < 3; k++) {
			// Each spoke's angle is t * 0.15 rad plus k * 120°; t = 10 turns all three by 1.5 rad.
			double a = t * 0.15D + k * (Math.PI * 2D / 3D);
			for (int r = 1; r <= 3; r++) {
				// Points at radius 1, 2 and 3 are rounded to the nearest pixel, so each spoke is
				// three pixels long.
				int px = cx + (int) Math.round(Math.cos(a) * r);
				int py = cy + (int) Math.round(Math.sin(a) * r);
				g.fill(px, py, px + 1, py + 1, 0xFFD8D2C4);
			}
		}
		// The centre pixel is drawn last so it stays light on top of the dark hub.
		g.fill(cx, cy, cx + 1, cy + 1, 0xFFD8D2C4);
	}
}
