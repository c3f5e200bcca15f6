/*
 * A client dialog that confirms putting the cassette held in one hand into the radio at pos. It
 * draws that cassette beside the radio's current station and power LED, both read from the client
 * world on every frame. Insert sends one CassetteInsertRadioPacket with the position and the hand
 * and then closes. Cancel or Escape closes without sending anything.
 */
package pl.tornezo.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import pl.tornezo.block.RadioBlockEntity;
import pl.tornezo.item.RadioCassetteItem;
import pl.tornezo.network.CassetteInsertRadioPacket;

public class ConfirmCassetteScreen extends Screen {

	private static final int W = 200;
	private static final int H = 116;

	private final BlockPos pos;
	/**
	 * Picks the hand whose stack is drawn and that the packet names for the server to take the
	 * cassette from.
	 */
	private final boolean mainHand;
	private int left;
	private int top;

	public ConfirmCassetteScreen(BlockPos pos, boolean mainHand) {
		super(Component.translatable("screen.tornezo.confirm_cassette"));
		this.pos = pos;
		this.mainHand = mainHand;
	}

	@Override
	protected void init() {
		left = this.width / 2 - W / 2;
		// The value never goes below 4, so a short window does not push the header off the top.
		top = Math.max(4, this.height / 2 - H / 2);
		// Both buttons are 80 px wide and sit 30 px above the panel's bottom edge, one on each
		// side of the screen centre with a 10 px gap.
		this.addRenderableWidget(Button.builder(Component.translatable("gui.tornezo.cassette_insert"), b -> {
					// The server checks the hand, the distance and an empty deck again before taking
					// the cassette.
					PacketDistributor.sendToServer(new CassetteInsertRadioPacket(pos, mainHand));
					onClose();
				})
				.bounds(this.width / 2 - 85, top + H - 30, 80, 20)
				.build());
		this.addRenderableWidget(Button.builder(Component.translatable("gui.tornezo.cancel"), b -> onClose())
				.bounds(this.width / 2 + 5, top + H - 30, 80, 20)
				.build());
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

		// The stack is read again on every frame, so a hand that was emptied or swapped shows what
		// it holds now; with no player an empty stack is drawn.
		ItemStack cassette = mc.player == null ? ItemStack.EMPTY
				: mc.player.getItemInHand(mainHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
		RadioGuiHelper.drawCassette(g, mc, this.width / 2 - 32, top + 24, RadioCassetteItem.getCassetteName(cassette),
				RadioCassetteItem.isProgrammed(cassette), false, 0F);

		// The radio's current station, with a green LED while it is powered; a blank name shows
		// as "-".
		RadioBlockEntity radio = mc.level != null && mc.level.getBlockEntity(pos) instanceof RadioBlockEntity r ? r : null;
		String station = radio == null || radio.getStationName().isBlank() ? "-" : radio.getStationName();
		// With no radio block entity at pos, for example after the radio is broken, the LED is
		// drawn off and the station is drawn as "-".
		RadioGuiHelper.drawLed(g, left + 14, top + 71, radio != null && radio.isPowered(), 0xFF5CFF7A);
		String line = Component.translatable("gui.tornezo.cassette_radio_station", station).getString();
		// The text starts 24 px in and is cut to W - 40, so a long name stops 16 px before the
		// right edge of the frame.
		g.drawString(this.font, this.font.plainSubstrByWidth(line, W - 40), left + 24, top + 70, RadioGuiHelper.COL_TEXT, false);
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false keeps the world running behind the dialog.
		return false;
	}
}
