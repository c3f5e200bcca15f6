/*
 * A read-only guide that pages through PAGES, drawing each page's translated title, a page counter
 * and word-wrapped text on a parchment panel. turn is the only method that changes page: it clamps
 * the index and sets both arrow buttons active or greyed out. init calls turn(0) to set the arrows
 * after creating them. The page field is not reset in init, so a window resize rebuilds the
 * buttons and keeps the current page.
 */
package pl.tornezo.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class GuidebookScreen extends Screen {

	private static final int W = 230;
	private static final int H = 190;
	/** One page per topic, each with a ".title" and a ".text" key under gui.tornezo.guide. */
	private static final String[] PAGES = {"radio", "editor", "cassettes", "link", "speakers", "boombox", "stage", "microphone"};

	private int left;
	private int top;
	private int page;
	private Button prevButton;
	private Button nextButton;

	public GuidebookScreen() {
		super(Component.translatable("screen.tornezo.guidebook"));
	}

	@Override
	protected void init() {
		left = this.width / 2 - W / 2;
		top = Math.max(4, this.height / 2 - H / 2);
		// The buttons sit in the unruled 34 px strip at the foot of the parchment.
		int by = top + H - 28;
		prevButton = this.addRenderableWidget(Button.builder(Component.literal("\u00ab"), b -> turn(-1))
				.bounds(left + 14, by, 28, 20)
				.build());
		this.addRenderableWidget(Button.builder(Component.translatable("gui.tornezo.guide.close"), b -> onClose())
				.bounds(this.width / 2 - 40, by, 80, 20)
				.build());
		nextButton = this.addRenderableWidget(Button.builder(Component.literal("\u00bb"), b -> turn(1))
				.bounds(left + W - 42, by, 28, 20)
				.build());
		turn(0);
	}

	/** Steps by delta without wrapping; the arrow at either end is greyed out. */
	private void turn(int delta) {
		// The index is clamped to 0..7, so pressing next on the eighth page leaves page at 7.
		page = Math.max(0, Math.min(PAGES.length - 1, page + delta));
		prevButton.active = page > 0;
		nextButton.active = page < PAGES.length - 1;
	}

	@Override
	public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.renderBackground(g, mouseX, mouseY, partialTick);
		RadioGuiHelper.drawParchment(g, left, top, W, H);
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.render(g, mouseX, mouseY, partialTick);
		String key = "gui.tornezo.guide." + PAGES[page];
		String heading = Component.translatable(key + ".title").getString();
		// The title is centred on the screen midline, which is also the centre of the panel.
		g.drawString(this.font, heading, this.width / 2 - this.font.width(heading) / 2, top + 16, RadioGuiHelper.COL_INK, false);
		// Page counter in the top right corner, e.g. "3 / 8".
		String count = (page + 1) + " / " + PAGES.length;
		// The counter is right-aligned by subtracting its measured width, so its right edge sits
		// 16 px inside the panel.
		g.drawString(this.font, count, left + W - 16 - this.font.width(count), top + 16, RadioGuiHelper.COL_AMBER_DIM, false);
		// Wrapping at W - 36 leaves an 18 px margin on the right to match the 18 px start on the
		// left.
		g.drawWordWrap(this.font, Component.translatable(key + ".text"), left + 18, top + 34, W - 36, RadioGuiHelper.COL_INK);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}
}
