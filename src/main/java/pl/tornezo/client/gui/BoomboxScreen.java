/*
 * A client screen that edits the boombox held in one hand. init copies the stack's BoomboxData
 * into a name field, a URL field with a file-picker button, a 0..100 volume slider and a loop
 * toggle. Save sends all of them in one BoomboxUpdatePacket and closes. The stack stays unchanged
 * until the server handles that packet, and Cancel or Escape closes without sending anything.
 * render reads the held item again on every frame for the playing LED, so the LED follows server
 * updates while the screen stays open.
 */
package pl.tornezo.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.PacketDistributor;

import pl.tornezo.client.ClientAudioFilePicker;
import pl.tornezo.core.registry.TorneZoComponents;
import pl.tornezo.item.BoomboxItem;
import pl.tornezo.network.BoomboxUpdatePacket;

public class BoomboxScreen extends Screen {

	/**
	 * Panel size in pixels; init centres the panel from these values.
	 */
	private static final int W = 260;
	private static final int H = 164;
	private static final int FIELD_HEIGHT = 20;

	/**
	 * Selects the stack that is read for the initial values and the LED, and it is also sent in
	 * the packet so the server edits that same hand.
	 */
	private final boolean mainHand;
	private int left;
	private int top;

	private EditBox nameField;
	private EditBox urlField;
	private RadioSlider volumeSlider;
	private Button loopButton;
	/**
	 * Local copy of the loop flag; the button flips it and only save sends it.
	 */
	private boolean looped;

	public BoomboxScreen(boolean mainHand) {
		super(Component.translatable("screen.tornezo.boombox"));
		this.mainHand = mainHand;
	}

	/** The boombox in the edited hand; no player or another item reads as the default data. */
	private TorneZoComponents.BoomboxData data() {
		Minecraft mc = Minecraft.getInstance();
		return mc.player == null ? TorneZoComponents.BoomboxData.DEFAULT
				: BoomboxItem.data(mc.player.getItemInHand(mainHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND));
	}

	@Override
	protected void init() {
		left = this.width / 2 - W / 2;
		// The value never goes below 4, so the header stays on screen when the window is shorter
		// than the panel.
		top = Math.max(4, this.height / 2 - H / 2);
		TorneZoComponents.BoomboxData d = data();

		// Rows are 34 px apart: a 20 px widget plus room for its 11 px label above.
		int x = left + 14;
		int cw = W - 28;
		int y = top + 32;
		nameField = new EditBox(this.font, x, y, cw, FIELD_HEIGHT, Component.literal("name"));
		// The limits are set before the values, since setValue cuts text to the max length.
		nameField.setMaxLength(128);
		nameField.setValue(d.name());
		y += 34;
		// The field is 74 px narrower to leave room for the 70 px browse button plus a 4 px gap:
		// the button starts at x + cw - 70.
		urlField = new EditBox(this.font, x, y, cw - 74, FIELD_HEIGHT, Component.literal("url"));
		urlField.setMaxLength(2048);
		urlField.setValue(d.url());
		this.addRenderableWidget(nameField);
		this.addRenderableWidget(urlField);
		// The picker writes its result into the URL field, where save trims and sends it like a
		// typed URL.
		this.addRenderableWidget(Button.builder(Component.translatable("gui.tornezo.browse_file"),
						b -> ClientAudioFilePicker.pickLocalAudio(encoded -> urlField.setValue(encoded)))
				.bounds(x + cw - 70, y, 70, FIELD_HEIGHT)
				.build());
		y += 34;

		// Two equal columns with an 8 px gap: at cw 232 each is 112 px.
		int half = (cw - 8) / 2;
		// The slider starts at the stored volume, and setIntValue clamps it into 0..100.
		volumeSlider = this.addRenderableWidget(new RadioSlider(x, y, half, FIELD_HEIGHT, 0, 100, d.volume(),
				v -> Component.translatable("gui.tornezo.volume_value", v)));
		looped = d.looped();
		loopButton = this.addRenderableWidget(Button.builder(loopText(), b -> {
					looped = !looped;
					b.setMessage(loopText());
				})
				.bounds(x + half + 8, y, half, FIELD_HEIGHT)
				.build());
		// The step to the button row is only 30 px, because that row has no label above it.
		y += 30;

		// Save covers width/2 - 95 to - 5 and Cancel covers + 5 to + 95, so the pair is centred
		// with a 10 px gap.
		this.addRenderableWidget(Button.builder(Component.translatable("gui.tornezo.save"), b -> save())
				.bounds(this.width / 2 - 95, y, 90, FIELD_HEIGHT)
				.build());
		this.addRenderableWidget(Button.builder(Component.translatable("gui.tornezo.cancel"), b -> onClose())
				.bounds(this.width / 2 + 5, y, 90, FIELD_HEIGHT)
				.build());
	}

	private Component loopText() {
		return Component.translatable(looped ? "gui.tornezo.looped_on" : "gui.tornezo.looped_off");
	}

	private void save() {
		// The server clamps every value again and keeps playing only while the URL stays set.
		PacketDistributor.sendToServer(new BoomboxUpdatePacket(mainHand, nameField.getValue(),
				urlField.getValue().trim(), volumeSlider.getIntValue(), looped));
		onClose();
	}

	@Override
	public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.renderBackground(g, mouseX, mouseY, partialTick);
		RadioGuiHelper.drawFramedPanel(g, left, top, W, H);
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.render(g, mouseX, mouseY, partialTick);
		Minecraft mc = Minecraft.getInstance();
		RadioGuiHelper.drawHeader(g, mc, title, this.width / 2, top + 11);
		// Green while the boombox in this hand is playing.
		RadioGuiHelper.drawLed(g, left + W - 22, top + 11, data().playing(), 0xFF5CFF7A);

		// Each label is drawn 11 px above its widget, in the space that init leaves between rows.
		label(g, mc, "gui.tornezo.station_name", nameField);
		label(g, mc, "gui.tornezo.stream_url", urlField);
		label(g, mc, "gui.tornezo.volume_label", volumeSlider);
		label(g, mc, "gui.tornezo.loop_label", loopButton);
	}

	private static void label(GuiGraphics g, Minecraft mc, String key, AbstractWidget w) {
		RadioGuiHelper.drawMutedLabel(g, mc, Component.translatable(key), w.getX(), w.getY() - 11);
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false keeps the world running behind the screen in single player.
		return false;
	}
}
