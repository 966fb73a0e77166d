/*
 * Lays out a tool item with a shader-drawn icon above an optional caption and swaps the icon's
 * shader between the pressed and normal programs. A color set on the item in either form is passed
 * down to the icon and the label. setActive uses that to pass 0.6 or 1 as the fourth value without
 * changing input handling.
 */
package se.nornevan.software.trafficbuilder.ui.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;

/**
 * Tool item with a shader-drawn icon above an optional caption;
 * drawn dimmed when inactive.
 */
public class LabeledCheckBox extends ToolItem {

	/** background filling the item */
	protected final Actor background = new Image();

	/** the caption under the icon */
	protected final TextLabel label;
	/** an icon representing the behavior */
	protected final ShaderImage icon;

	private boolean active = true;

	/**
	 * Create the tool item.
	 */
	public LabeledCheckBox(TextureRegion drawable, String caption) {
		super();
		f(false);
		d(background);

		label = new TextLabel(caption, Assets.get().captionStyle);
		label.a(1);
		d(label);
		label.b_(caption != null && caption.length() > 0);

		icon = new ShaderImage(drawable);
		d(this.icon);

		I();
		applyNormalColor();
		K();
	}

	@Override
	public void K() {
		// All layout is done here, with no super.K() call; the placement matches IconButton: l()
		// 80, label B() 20 and icon l() 40 give 15 for the icon's second value.
		background.c(k(), l());
		if (label.h()) {
			icon.a((k() - icon.k()) / 2, (int) (l() - label.B() - icon.l() - 5));
		} else {
			icon.a((k() - icon.k()) / 2, (int) ((l() - icon.l()) / 2));
		}

		label.a((k() - label.k()) / 2, (int)(l()- label.B()));
		label.k(k());
	}

	@Override
	protected void applyPressedColor() {
		icon.setShader(Assets.get().pressedShader);
	}

	@Override
	protected void applyNormalColor() {
		icon.setShader(Assets.get().normalShader);
	}

	@Override
	public void setColor(Color color) {
		// Both color forms are overridden, so a color set either way reaches the icon and the
		// label.
		super.setColor(color);
		this.icon.setColor(color);
		this.label.setColor(color);
	}

	@Override
	public void b(float r, float g, float b, float a) {
		super.b(r, g, b, a);
		this.icon.b(r, g, b, a);
		this.label.b(r, g, b, a);
	}

	public void setActive(boolean active) {
		this.active = active;
		// active changes only the fourth color value passed down; touch handling is left as it is.
		b(1, 1, 1, active ? 1 : 0.6f);
	}

	public boolean isActive() {
		return active;
	}
}
