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
		setClip(false);
		addActor(background);

		label = new TextLabel(caption, Assets.getInstance().captionStyle);
		label.setAlignment(1);
		addActor(label);
		label.setVisible(caption != null && caption.length() > 0);

		icon = new ShaderImage(drawable);
		addActor(this.icon);

		startLayout();
		applyNormalColor();
		layoutChildren();
	}

	@Override
	public void layoutChildren() {
		// All layout is done here, with no super.layoutChildren() call; the placement matches
		// IconButton: getHeight() 80, label getPrefHeight() 20 and icon getHeight() 40 give 15 for
		// the icon's second value.
		background.setSize(getWidth(), getHeight());
		if (label.isVisible()) {
			icon.setPosition((getWidth() - icon.getWidth()) / 2, (int) (getHeight() - label.getPrefHeight() - icon.getHeight() - 5));
		} else {
			icon.setPosition((getWidth() - icon.getWidth()) / 2, (int) ((getHeight() - icon.getHeight()) / 2));
		}

		label.setPosition((getWidth() - label.getWidth()) / 2, (int)(getHeight()- label.getPrefHeight()));
		label.fitToWidth(getWidth());
	}

	@Override
	protected void applyPressedColor() {
		icon.setShader(Assets.getInstance().pressedShader);
	}

	@Override
	protected void applyNormalColor() {
		icon.setShader(Assets.getInstance().normalShader);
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
	public void setColor(float r, float g, float b, float a) {
		super.setColor(r, g, b, a);
		this.icon.setColor(r, g, b, a);
		this.label.setColor(r, g, b, a);
	}

	public void setActive(boolean active) {
		this.active = active;
		// active changes only the fourth color value passed down; touch handling is left as it is.
		setColor(1, 1, 1, active ? 1 : 0.6f);
	}

	public boolean isActive() {
		return active;
	}
}
