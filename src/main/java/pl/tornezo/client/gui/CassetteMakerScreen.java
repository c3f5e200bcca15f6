package pl.tornezo.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import pl.tornezo.container.CassetteMakerContainer;
import pl.tornezo.item.RadioCassetteItem;
import pl.tornezo.network.CassetteWritePacket;

public class CassetteMakerScreen extends AbstractContainerScreen<CassetteMakerContainer> {

	private EditBox nameField;
	private EditBox urlField;

	public CassetteMakerScreen(CassetteMakerContainer menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		// The hotbar row ends at y 194 (see CassetteMakerContainer), leaving an 8 px margin.
		this.imageHeight = 202;
	}

	@Override
	protected void init() {
		super.init();
		// Fields and the Write button fill the right of the cassette art, between the header and
		// the inventory label.
		int x = leftPos + 80;
		nameField = new EditBox(this.font, x, topPos + 44, 88, 16, Component.literal("name"));
		nameField.setMaxLength(128);
		nameField.setHint(Component.translatable("gui.tornezo.station_name"));
		urlField = new EditBox(this.font, x, topPos + 64, 88, 16, Component.literal("url"));
		urlField.setMaxLength(2048);
		urlField.setHint(Component.translatable("gui.tornezo.stream_url"));
		this.addRenderableWidget(nameField);
		this.addRenderableWidget(urlField);
		// The server writes the cassette in the maker's slot, trimmed, and ignores a blank URL.
		this.addRenderableWidget(Button.builder(Component.translatable("gui.tornezo.cassette_write"),
						b -> PacketDistributor.sendToServer(new CassetteWritePacket(menu.getWorkbenchPos(),
								nameField.getValue(), urlField.getValue())))
				.bounds(x, topPos + 84, 88, 18)
				.build());
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// While a field has focus every key but Escape (256) goes to it, so typing "e" or a digit
		// does not close the screen or swap hotbar items.
		if (keyCode != 256 && getFocused() instanceof EditBox box) {
			box.keyPressed(keyCode, scanCode, modifiers);
			return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
		RadioGuiHelper.drawFramedPanel(g, leftPos, topPos, imageWidth, imageHeight);
		// A recessed 18x18 well behind every slot.
		for (Slot s : menu.slots) {
			RadioGuiHelper.drawInset(g, leftPos + s.x - 1, topPos + s.y - 1, 18, 18);
		}
		// Slot 0 is the cassette slot; its tape is drawn large with its label, amber LED when
		// programmed.
		ItemStack tape = menu.getSlot(0).getItem();
		boolean programmed = RadioCassetteItem.isProgrammed(tape);
		RadioGuiHelper.drawLed(g, leftPos + 102, topPos + 14, programmed, RadioGuiHelper.COL_AMBER);
		if (RadioCassetteItem.isCassette(tape)) {
			RadioGuiHelper.drawCassette(g, minecraft, leftPos + 8, topPos + 44, RadioCassetteItem.getCassetteName(tape),
					programmed, false, 0F);
		}
	}

	@Override
	protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
		// Label coordinates are relative to the panel's top-left corner.
		RadioGuiHelper.drawHeader(g, minecraft, title, imageWidth / 2, 30);
		RadioGuiHelper.drawMutedLabel(g, minecraft, playerInventoryTitle, 8, 109);
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.render(g, mouseX, mouseY, partialTick);
		this.renderTooltip(g, mouseX, mouseY);
	}
}
