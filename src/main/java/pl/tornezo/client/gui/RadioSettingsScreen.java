/*
 * A settings screen for the radio block entity at a given position. init reads the client-side
 * block entity, stacks the rows vertically with a gap shrunk until they fit the window, and stores
 * the panel bounds that renderBackground later paints. While open, the user can cycle presets,
 * pick a local file, move the sliders and cycle the toggles; only save turns these pending values
 * into a RadioUpdatePacket or an async upload. When a cassette is inserted, the station and URL
 * fields are locked, and save sends the block entity's own name and URL.
 */
package pl.tornezo.client.gui;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import pl.tornezo.ActivationMode;
import pl.tornezo.RedstoneEmitMode;
import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.client.ClientAudioFilePicker;
import pl.tornezo.client.ClientStationPresets;
import pl.tornezo.client.audio.ClientAudioUpload;
import pl.tornezo.network.RadioEjectCassettePacket;
import pl.tornezo.network.RadioUpdatePacket;
import pl.tornezo.station.StationPreset;
import pl.tornezo.util.LocalMp3PathCodec;

public class RadioSettingsScreen extends Screen {

	private static final int FIELD_HEIGHT = 20;
	private static final int ROW_SPACING_DEFAULT = 12;

	/**
	 * The position both locates the block entity that is read and identifies the radio in every
	 * packet sent.
	 */
	private final BlockPos pos;

	private EditBox stationField;
	private EditBox urlField;
	private RadioSlider volumeSlider;
	private RadioSlider rangeSlider;
	private Button loopButton;
	private Button modeButton;
	private Button presetPrevButton;
	private Button presetNextButton;

	/**
	 * These pending, unsaved values are overwritten by loadFromTile; modeIndex and emitModeIndex
	 * are ordinals into ActivationMode and RedstoneEmitMode.
	 */
	private boolean looped = true;
	private int modeIndex = 0;
	private int emitModeIndex = 0;
	private Button emitModeButton;

	/** Index into {@link ClientStationPresets}, or -1 if none. */
	private int presetIndex = -1;

	/**
	 * This is captured once per init call and decides the row count, the eject button and which
	 * fields are locked.
	 */
	private boolean cassetteInRadio;
	private Button ejectCassetteButton;
	private Button browseButton;

	// Panel geometry captured during init so renderBackground can paint the boombox shell.
	private int panelLeft;
	private int panelTop;
	private int panelWidth;
	private int panelHeight;

	public RadioSettingsScreen(BlockPos pos) {
		super(Component.translatable("screen.tornezo.radio_settings"));
		this.pos = pos;
	}

	@Override
	protected void init() {
		Minecraft mc = Minecraft.getInstance();
		// This must be read before layout, because it changes the number of rows and so the gap
		// and top position.
		cassetteInRadio = hasCassetteInRadio(mc, pos);

		// The content is capped at 320 px with a 12-px margin on each side; for a width of 300,
		// compW is 276 and left is 12.
		int compW = Math.min(320, this.width - 24);
		int left = this.width / 2 - compW / 2;

		int rowGap = computeRowGap(cassetteInRadio);
		int y = computeTopY(rowGap, cassetteInRadio);
		int contentTopY = y;

		// The eject row exists only with a cassette, which is why contentHeight counts 8 rows
		// instead of 7.
		if (cassetteInRadio) {
			ejectCassetteButton = this.addRenderableWidget(Button.builder(
							Component.translatable("gui.tornezo.cassette_eject"),
							b -> PacketDistributor.sendToServer(new RadioEjectCassettePacket(pos)))
					.bounds(left, y, compW, FIELD_HEIGHT)
					.build());
			y += FIELD_HEIGHT + rowGap;
		}

		presetPrevButton = this.addRenderableWidget(Button.builder(Component.literal("\u00ab"), b -> cyclePreset(-1))
				.bounds(left, y, 28, FIELD_HEIGHT)
				.build());
		presetNextButton = this.addRenderableWidget(Button.builder(Component.literal("\u00bb"), b -> cyclePreset(1))
				.bounds(left + compW - 28, y, 28, FIELD_HEIGHT)
				.build());
		presetPrevButton.active = !cassetteInRadio && ClientStationPresets.INSTANCE.size() > 0;
		presetNextButton.active = !cassetteInRadio && ClientStationPresets.INSTANCE.size() > 0;
		y += FIELD_HEIGHT + rowGap;

		// stationField and urlField are built here but registered with addRenderableWidget only
		// further down, after the buttons.
		stationField = new EditBox(this.font, left, y, compW, FIELD_HEIGHT, Component.literal("station"));
		stationField.setMaxLength(RadioBlockEntity.MAX_STATION_NAME_LENGTH);
		y += FIELD_HEIGHT + rowGap;

		// The browse width is compW / 4 clamped to 52..78 (compW 320 gives 78); the URL field
		// takes the rest, minus a 4-px gap.
		int browseW = Math.min(78, Math.max(52, compW / 4));
		urlField = new EditBox(this.font, left, y, compW - browseW - 4, FIELD_HEIGHT, Component.literal("url"));
		urlField.setMaxLength(RadioBlockEntity.MAX_URL_LENGTH);
		// The picker writes its encoded path into urlField, and save later turns it back into a
		// file with LocalMp3PathCodec.
		browseButton = this.addRenderableWidget(Button.builder(Component.translatable("gui.tornezo.browse_file"),
						b -> ClientAudioFilePicker.pickLocalAudio(encoded -> urlField.setValue(encoded)))
				.bounds(left + compW - browseW, y, browseW, FIELD_HEIGHT)
				.build());
		browseButton.active = !cassetteInRadio;
		y += FIELD_HEIGHT + rowGap;

		// Paired widgets each take half of the row minus an 8-px gap; compW 320 gives 156.
		int half = (compW - 8) / 2;
		// The slider defaults (80 and 16) show only if loadFromTile finds no radio block entity.
		volumeSlider = new RadioSlider(left, y, half, FIELD_HEIGHT, 0, 100, 80,
				v -> Component.translatable("gui.tornezo.volume_value", v));
		rangeSlider = new RadioSlider(left + half + 8, y, half, FIELD_HEIGHT, RadioBlockEntity.MIN_RANGE, RadioBlockEntity.MAX_RANGE, 16,
				v -> Component.translatable("gui.tornezo.range_value", v));
		y += FIELD_HEIGHT + rowGap;

		loopButton = this.addRenderableWidget(Button.builder(Component.literal(""), b -> {
					looped = !looped;
					updateLoopText();
				})
				.bounds(left, y, half, FIELD_HEIGHT)
				.build());
		modeButton = this.addRenderableWidget(Button.builder(Component.literal(""), b -> {
					// The modulo wraps the last mode back to the first.
					modeIndex = (modeIndex + 1) % ActivationMode.values().length;
					updateModeText();
				})
				.bounds(left + half + 8, y, half, FIELD_HEIGHT)
				.build());
		y += FIELD_HEIGHT + rowGap;

		emitModeButton = this.addRenderableWidget(Button.builder(Component.literal(""), b -> {
					emitModeIndex = (emitModeIndex + 1) % RedstoneEmitMode.values().length;
					updateEmitModeText();
				})
				.bounds(left, y, compW, FIELD_HEIGHT)
				.build());
		y += FIELD_HEIGHT + rowGap;

		// The save and cancel buttons are at most 100 px wide and sit symmetrically around the
		// screen centre with a 10-px gap.
		int btnW = Math.min(100, (compW - 10) / 2);
		int actionRowY = y;
		this.addRenderableWidget(Button.builder(Component.translatable("gui.tornezo.save"), b -> save())
				.bounds(this.width / 2 - btnW - 5, actionRowY, btnW, FIELD_HEIGHT)
				.build());
		this.addRenderableWidget(Button.builder(Component.translatable("gui.tornezo.cancel"), b -> onClose())
				.bounds(this.width / 2 + 5, actionRowY, btnW, FIELD_HEIGHT)
				.build());

		int bottomY = actionRowY + FIELD_HEIGHT;

		// Panel geometry: generous margins so the boombox face surrounds every control.
		this.panelLeft = left - 14;
		this.panelTop = contentTopY - 38;
		this.panelWidth = compW + 28;
		this.panelHeight = bottomY - panelTop + 14;

		this.addRenderableWidget(stationField);
		this.addRenderableWidget(urlField);
		this.addRenderableWidget(volumeSlider);
		this.addRenderableWidget(rangeSlider);

		// Values are loaded first, then matched to a preset by URL; the button texts are set last
		// so they reflect the loaded values rather than the defaults.
		loadFromTile(mc);
		syncPresetIndexFromFields();
		refreshPresetButtons();
		updateLoopText();
		updateModeText();
		updateEmitModeText();

		if (cassetteInRadio) {
			// While a cassette supplies the station and URL, these fields are read-only, and save
			// ignores their contents.
			stationField.setEditable(false);
			urlField.setEditable(false);
		}
	}

	/**
	 * This returns false when there is no level or the block entity is not a radio.
	 */
	private static boolean hasCassetteInRadio(Minecraft mc, BlockPos p) {
		if (mc.level == null) {
			return false;
		}
		BlockEntity te = mc.level.getBlockEntity(p);
		return te instanceof RadioBlockEntity r && r.isCassetteInserted();
	}

	private static int contentHeight(int rowGap, boolean cassette) {
		// The rows are presets, station, URL, sliders, loop/mode, emit and actions; the eject row
		// makes 8.
		int rows = cassette ? 8 : 7;
		return rows * FIELD_HEIGHT + (rows - 1) * rowGap;
	}

	/**
	 * The gap starts at 12 and drops by 2 until content starting at y=33 ends by height-8. At
	 * height 240 with 7 rows, gap 12 ends at 245 and gap 10 at 233, so gap 8 (ending at 221) is
	 * chosen. At 4 the loop stops and returns 4 without checking the fit.
	 */
	private int computeRowGap(boolean cassette) {
		int gap = ROW_SPACING_DEFAULT;
		while (gap > 4) {
			int ch = contentHeight(gap, cassette);
			int minTop = 33;
			int maxBottom = this.height - 8;
			if (minTop + ch > maxBottom) {
				gap -= 2;
			} else {
				return gap;
			}
		}
		return 4;
	}

	private int computeTopY(int rowGap, boolean cassette) {
		int ch = contentHeight(rowGap, cassette);
		// Leave room for the header line above the content.
		int labelsHeight = 11;
		int span = labelsHeight + ch;
		// The content plus an 11-px header line is centred, then clamped to at least 24 and at
		// most height-ch-8, and 24 wins if these conflict. At height 240 with ch 188: raw = 41/2 +
		// 11 = 31, maxY = 44, so the result is 31.
		int raw = (this.height - span) / 2 + labelsHeight;
		int minY = 24;
		int maxY = this.height - ch - 8;
		return Math.min(Math.max(raw, minY), Math.max(minY, maxY));
	}

	private void updateEmitModeText() {
		RedstoneEmitMode e = RedstoneEmitMode.fromOrdinal(emitModeIndex);
		// The translation key comes from the enum constant's name, lower-cased with Locale.ROOT so
		// it does not depend on the system language.
		emitModeButton.setMessage(Component.translatable("gui.tornezo.emit." + e.name().toLowerCase(java.util.Locale.ROOT)));
	}

	private void refreshPresetButtons() {
		boolean any = ClientStationPresets.INSTANCE.size() > 0;
		presetPrevButton.active = any && !cassetteInRadio;
		presetNextButton.active = any && !cassetteInRadio;
	}

	private void cyclePreset(int delta) {
		int size = ClientStationPresets.INSTANCE.size();
		if (size == 0) {
			return;
		}
		// Only a non-negative result copies the preset's name and URL into the fields, which
		// overwrites any typed edits.
		presetIndex = ClientStationPresets.nextIndex(presetIndex, size, delta);
		if (presetIndex >= 0) {
			StationPreset p = ClientStationPresets.INSTANCE.get(presetIndex);
			if (p != null) {
				stationField.setValue(p.getName());
				urlField.setValue(p.getUrl());
			}
		}
	}

	private void syncPresetIndexFromFields() {
		// Presets are matched by trimmed URL only; the first match wins, and no match leaves -1.
		String url = urlField.getValue().trim();
		int size = ClientStationPresets.INSTANCE.size();
		for (int i = 0; i < size; i++) {
			StationPreset p = ClientStationPresets.INSTANCE.get(i);
			if (p != null && p.getUrl().trim().equals(url)) {
				presetIndex = i;
				return;
			}
		}
		presetIndex = -1;
	}

	/**
	 * The label checks in order: empty list, no selection, missing preset, then the preset's name,
	 * falling back to its URL when the name is blank.
	 */
	private String presetLabelText() {
		int size = ClientStationPresets.INSTANCE.size();
		if (size == 0) {
			return I18n.get("gui.tornezo.presets_empty");
		}
		if (presetIndex < 0) {
			return I18n.get("gui.tornezo.preset_none");
		}
		StationPreset p = ClientStationPresets.INSTANCE.get(presetIndex);
		if (p == null) {
			return I18n.get("gui.tornezo.preset_none");
		}
		String n = p.getName().trim();
		return n.isEmpty() ? p.getUrl() : n;
	}

	private void loadFromTile(Minecraft mc) {
		if (mc.level == null) {
			return;
		}
		BlockEntity te = mc.level.getBlockEntity(pos);
		if (!(te instanceof RadioBlockEntity r)) {
			return;
		}
		stationField.setValue(r.getStationName());
		urlField.setValue(r.getStreamUrl());
		// Volume is stored as a fraction and shown as a 0..100 integer, so 0.8 becomes 80.
		volumeSlider.setIntValue(Math.round(r.getVolume() * 100F));
		rangeSlider.setIntValue(r.getRange());
		looped = r.isLooped();
		modeIndex = r.getMode().ordinal();
		emitModeIndex = r.getRedstoneEmitMode().ordinal();
	}

	private void updateLoopText() {
		String key = looped ? "gui.tornezo.looped_on" : "gui.tornezo.looped_off";
		loopButton.setMessage(Component.translatable(key));
	}

	private void updateModeText() {
		ActivationMode m = ActivationMode.fromOrdinal(modeIndex);
		modeButton.setMessage(Component.translatable("gui.tornezo.mode." + m.name().toLowerCase(java.util.Locale.ROOT)));
	}

	private void save() {
		if (minecraft == null || minecraft.level == null) {
			return;
		}
		BlockEntity te = minecraft.level.getBlockEntity(pos);
		// The block entity is checked again at save time, so a cassette inserted after init is
		// still respected; only volume, range, loop and modes come from the UI here.
		if (te instanceof RadioBlockEntity r && r.isCassetteInserted()) {
			float vol = volumeSlider.getIntValue() / 100F;
			int range = rangeSlider.getIntValue();
			RadioUpdatePacket pkt = new RadioUpdatePacket(
					pos,
					r.getStationName(),
					r.getStreamUrl(),
					vol,
					range,
					looped,
					ActivationMode.fromOrdinal(modeIndex),
					RedstoneEmitMode.fromOrdinal(emitModeIndex)
			);
			PacketDistributor.sendToServer(pkt);
			onClose();
			return;
		}
		float vol = volumeSlider.getIntValue() / 100F;
		int range = rangeSlider.getIntValue();

		// An existing local file is uploaded asynchronously, and only while a server connection
		// exists; otherwise the URL text is sent as typed, trimmed.
		File uploadFile = LocalMp3PathCodec.resolveExistingLocalAudioFile(urlField.getValue());
		if (uploadFile != null && minecraft.getConnection() != null) {
			ClientAudioUpload.startUploadAsync(
					pos,
					uploadFile,
					stationField.getValue(),
					vol,
					range,
					looped,
					ActivationMode.fromOrdinal(modeIndex),
					RedstoneEmitMode.fromOrdinal(emitModeIndex)
			);
			onClose();
			return;
		}

		// The station name is sent untrimmed, while the URL is trimmed.
		RadioUpdatePacket pkt = new RadioUpdatePacket(
				pos,
				stationField.getValue(),
				urlField.getValue().trim(),
				vol,
				range,
				looped,
				ActivationMode.fromOrdinal(modeIndex),
				RedstoneEmitMode.fromOrdinal(emitModeIndex)
		);
		PacketDistributor.sendToServer(pkt);
		onClose();
	}

	private void drawLabelAboveField(GuiGraphics g, String translationKey, EditBox field) {
		if (minecraft == null) {
			return;
		}
		// Labels go 11 px above the widget's top edge, which is the height reserved by the header
		// line.
		RadioGuiHelper.drawMutedLabel(g, minecraft, Component.translatable(translationKey), field.getX(), field.getY() - 11);
	}

	private void drawLabelAboveButton(GuiGraphics g, String translationKey, Button button) {
		if (minecraft == null) {
			return;
		}
		RadioGuiHelper.drawMutedLabel(g, minecraft, Component.translatable(translationKey), button.getX(), button.getY() - 11);
	}

	@Override
	public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		// The default background is drawn first so the panel paints over it, using the bounds
		// stored by init.
		super.renderBackground(g, mouseX, mouseY, partialTick);
		RadioGuiHelper.drawFramedPanel(g, panelLeft, panelTop, panelWidth, panelHeight);
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
		// renderBackground already paints the boombox shell (super.render calls it).
		super.render(g, mouseX, mouseY, partialTicks);
		if (minecraft == null) {
			return;
		}

		RadioGuiHelper.drawHeader(g, minecraft, this.title, this.width / 2, panelTop + 11);

		// LEDs: playing (green) on the right, cassette inserted (amber) on the left.
		boolean on = isRadioPlaying();
		// The playing LED sits near the right edge and the cassette LED near the left edge, both
		// on the header row.
		RadioGuiHelper.drawLed(g, panelLeft + panelWidth - 22, panelTop + 11, on, 0xFF5CFF7A);
		RadioGuiHelper.drawLed(g, panelLeft + 16, panelTop + 11, cassetteInRadio, RadioGuiHelper.COL_AMBER);

		drawLabelAboveButton(g, "gui.tornezo.presets_hint", presetPrevButton);
		String mid = presetLabelText();
		int midW = font.width(mid);
		// The preset label is centred between the two arrow buttons, 6 px below the top of their
		// row.
		g.drawString(font, mid, this.width / 2 - midW / 2, presetPrevButton.getY() + 6, RadioGuiHelper.COL_TEXT, false);

		drawLabelAboveField(g, "gui.tornezo.station_name", stationField);
		drawLabelAboveField(g, "gui.tornezo.stream_url", urlField);
		drawLabelAboveSlider(g, "gui.tornezo.volume_label", volumeSlider);
		drawLabelAboveSlider(g, "gui.tornezo.range_label", rangeSlider);
		drawLabelAboveButton(g, "gui.tornezo.loop_label", loopButton);
		drawLabelAboveButton(g, "gui.tornezo.mode_label", modeButton);
		drawLabelAboveButton(g, "gui.tornezo.redstone_emit_label", emitModeButton);

		if (cassetteInRadio) {
			// This notice sits 24 px above the station field, one line above its own label.
			RadioGuiHelper.drawMutedLabel(g, minecraft, Component.translatable("gui.tornezo.cassette_locked"), stationField.getX(), stationField.getY() - 24);
		}

		// Tooltips are drawn after every widget and label so they stay on top.
		RadioGuiHelper.drawTooltipIfHovered(g, minecraft, Component.translatable("gui.tornezo.hint.stream_url"),
				mouseX, mouseY, urlField.getX(), urlField.getY(), urlField.getWidth(), urlField.getHeight());
		RadioGuiHelper.drawTooltipIfHovered(g, minecraft, Component.translatable("gui.tornezo.hint.volume"),
				mouseX, mouseY, volumeSlider.getX(), volumeSlider.getY(), volumeSlider.getWidth(), volumeSlider.getHeight());
		RadioGuiHelper.drawTooltipIfHovered(g, minecraft, Component.translatable("gui.tornezo.hint.range"),
				mouseX, mouseY, rangeSlider.getX(), rangeSlider.getY(), rangeSlider.getWidth(), rangeSlider.getHeight());
	}

	private boolean isRadioPlaying() {
		if (minecraft == null || minecraft.level == null) {
			return false;
		}
		// "Playing" here comes only from the client block entity's powered flag and a non-blank
		// stream URL.
		return minecraft.level.getBlockEntity(pos) instanceof RadioBlockEntity r
				&& (r.isPowered() && !r.getStreamUrl().trim().isEmpty());
	}

	private void drawLabelAboveSlider(GuiGraphics g, String translationKey, RadioSlider slider) {
		RadioGuiHelper.drawMutedLabel(g, minecraft, Component.translatable(translationKey), slider.getX(), slider.getY() - 11);
	}

	@Override
	public void onClose() {
		if (minecraft != null) {
			// Setting the screen to null returns straight to the game.
			minecraft.setScreen(null);
		}
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false means the game is not paused while this screen is open.
		return false;
	}
}
