package pl.tornezo.client.gui;

import java.util.function.IntFunction;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Slider over a whole-number range whose label is built from the current value.
 */
public class RadioSlider extends AbstractSliderButton {

	private final int min;
	private final int max;
	private final IntFunction<Component> label;

	public RadioSlider(int x, int y, int width, int height, int min, int max, int initial, IntFunction<Component> label) {
		super(x, y, width, height, Component.empty(), 0D);
		this.min = min;
		this.max = max;
		this.label = label;
		setIntValue(initial);
	}

	/** The slider position rounded to the nearest whole value; for 0..100 at 0.456 this is 46. */
	public int getIntValue() {
		return min + (int) Math.round(value * (max - min));
	}

	/** Values outside min..max are clamped, so the knob never leaves the track. */
	public void setIntValue(int v) {
		value = (Mth.clamp(v, min, max) - min) / (double) (max - min);
		updateMessage();
	}

	@Override
	protected void updateMessage() {
		setMessage(label.apply(getIntValue()));
	}

	@Override
	protected void applyValue() {
		// Callers read getIntValue when they need it; nothing is pushed on each drag step.
	}
}
