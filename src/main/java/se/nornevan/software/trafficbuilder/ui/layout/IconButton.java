/*
 * Draws a tool item whose face is a texture region, an Image or a text label, chosen in draw by
 * showingIcon and by which icon field is non-null. The region and the text are each painted twice,
 * first offset by 2 in SHADOW_COLOR and then in textColor or the disabled color. background,
 * caption and iconHolder are passed to addActor(). The region, the image and textLabel are not
 * passed to addActor(); draw paints them after super.draw at the holder's position.
 * layoutChildren() places the holder and the caption, the press and normal callbacks tint the
 * holder, and the hover callbacks send the holder's stage center to ButtonFeedback.
 */
package se.nornevan.software.trafficbuilder.ui.layout;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;
import se.nornevan.software.trafficbuilder.ui.ButtonFeedback;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;

/**
 * Tool item showing an icon, an image or a short text
 * above an optional caption.
 */
public class IconButton extends ToolItem {

	/** shadow color under the white-lit toolbox item */
	public static final Color SHADOW_COLOR = ColorEffect.fromBytes(0, 0, 0, 60);
	/** tint of the icon frame when disabled */
	public static final Color LIGHT_TINT = ColorEffect.fromBytes(255, 255, 255, 30);
	/** tint of the icon frame in its normal state */
	public static final Color HOVER_TINT = ColorEffect.fromBytes(255, 255, 255, 60);
	/** tint of the icon frame when pressed */
	public static final Color ACCENT_COLOR = ColorEffect.fromBytes(243, 121, 35, 200);

	/** background filling the item */
	private final Actor background = new Image();


	/** the icon drawn in the frame */
	private TextureRegion icon;
	/** the icon set as image */
	private Image iconImage;
	/** whether an icon or image is rendered instead of the text label */
	private boolean showingIcon;

	/** holds the icon */
	protected final Image iconHolder;
	/** represent a text string (e.g. combo item) */
	private Label textLabel;
	/** the caption under the tool item, or solely one */
	private final TextLabel caption;
	/** if enabled; otherwise not touchable and drawn in the disabled color */
	private boolean enabled = true;
	/** the color of the caption */
	private Color textColor = Color.WHITE;

	/**
	 * Create the tool item.
	 *
	 * @param icon optional
	 */
	public IconButton(TextureRegion icon, String caption) {
		super();
		setClip(false);
		addActor(background);

		this.caption = new TextLabel(caption, Assets.getInstance().captionStyle);
		this.caption.setAlignment(1);
		Units.alignText(this.caption);
		this.caption.setText(caption);

		addActor(this.caption);
		// setVisible gets false for a null or empty caption, and layoutChildren() checks
		// caption.isVisible() to choose between the two holder positions.
		this.caption.setVisible(caption != null && caption.length() > 0);

		iconHolder = new Image(Assets.getInstance().iconBackground);
		addActor(iconHolder);

		// A text label is built even for icon buttons, so setText can switch any button to text
		// later and getText never reads null.
		textLabel = new Label("NA", Assets.getInstance().symbolStyle);
		textLabel.setSize(40, 32);
		textLabel.setAlignment(4);

		this.icon = icon;
		this.iconImage = null;
		showingIcon = true;

		startLayout();
		// The enabled field initializer has already run, so this gives the holder HOVER_TINT
		// before the first layoutChildren().
		applyNormalColor();
		layoutChildren();
	}

	/**
	 * Tool with text label in the default style.
	 *
	 * @param text text label to show
	 * @param caption caption
	 */
	public IconButton(String text, String caption) {
		this(Assets.getInstance().symbolStyle, text, caption);
	}

	/**
	 * Tool with text label.
	 *
	 * @param style the label style to use
	 * @param text text label to show
	 * @param  glCaption caption
	 */
	public IconButton(Label.LabelStyle style, String text, String glCaption) {
		this((TextureRegion)null, glCaption);
		this.textLabel.setText(text);
		this.textLabel.setStyle(style);
		// The delegated constructor left showingIcon true with a null icon; clearing it here makes
		// draw take the text branch.
		showingIcon = false;
	}

	/**
	 * Tool with image.
	 *
	 * @param iconImage image
	 * @param  glCaption caption
	 */
	public IconButton(Image iconImage, String glCaption) {
		this((TextureRegion)null, glCaption);
		icon = null;
		this.iconImage = iconImage;
		showingIcon = true;
	}

	@Override
	public void layoutChildren() {
		super.layoutChildren();
		background.setSize(getWidth(), getHeight());
		if (caption.isVisible()) {
			// With a caption, the holder's second value is getHeight() less
			// caption.getPrefHeight(), less the holder's getHeight() and a gap of 5, truncated to
			// int: 80 - 20 - 40 - 5 = 15. Without a caption it is centered: (80 - 40) / 2 = 20.
			iconHolder.setPosition((getWidth() - iconHolder.getWidth()) / 2, (int) (getHeight() - caption.getPrefHeight() - iconHolder.getHeight() - 5));
		} else {
			iconHolder.setPosition((getWidth() - iconHolder.getWidth()) / 2, (int) ((getHeight() - iconHolder.getHeight()) / 2));
		}

		caption.setPosition((getWidth() - caption.getWidth()) / 2, (int) (getHeight() - caption.getPrefHeight()));
		caption.fitToWidth(getWidth());
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// Only one face is painted. A region wins over an image, and text is used only when
		// showingIcon is false.
		if (showingIcon) {
			if (icon != null) {
				batch.setColor(SHADOW_COLOR);
				float x = getX() + iconHolder.getX();
				float y = getY() + iconHolder.getY();

				batch.draw(icon, x+2, y+2);

				batch.setColor(isEnabled() ? textColor : Assets.DISABLED_COLOR);
				batch.draw(icon, x, y);

			} else if (iconImage != null) {
				iconImage.setColor(SHADOW_COLOR);
				// The image is centered in the holder using its getWidth() and getHeight() times
				// getScaleX() and getScaleY(): holder getWidth() 48 and image getWidth() 32 with
				// getScaleX() 1 give an offset of 8.
				iconImage.setPosition(getX() + iconHolder.getX() + (iconHolder.getWidth() - iconImage.getWidth()*iconImage.getScaleX())/2,
						getY() + iconHolder.getY() + (iconHolder.getHeight() - iconImage.getHeight()*iconImage.getScaleY())/2);
				iconImage.draw(batch, parentAlpha);

				iconImage.setColor(isEnabled() ? textColor : Assets.DISABLED_COLOR);
				iconImage.draw(batch, parentAlpha);
			}
		} else if (!showingIcon) {
			textLabel.setColor(SHADOW_COLOR);
			// textLabel is placed on every draw because layoutChildren() never positions it.
			textLabel.setPosition(getX() + iconHolder.getX()+2, getY() + iconHolder.getY()+2);
			textLabel.draw(batch, parentAlpha);

			textLabel.setColor(isEnabled() ? textColor : Assets.DISABLED_COLOR);
			textLabel.setPosition(getX() + iconHolder.getX(), getY() + iconHolder.getY());
			textLabel.draw(batch, parentAlpha);
		}
	}

	@Override
	protected void applyPressedColor() {
		// Tints are skipped while disabled, so the LIGHT_TINT from setEnabled stays; the null
		// check covers a call made before iconHolder is assigned.
		if (isEnabled() && iconHolder != null) {
			iconHolder.setColor(ACCENT_COLOR);
		}
	}

	@Override
	protected void applyNormalColor() {
		if (isEnabled() && iconHolder != null) iconHolder.setColor(HOVER_TINT);
	}

	/**
	 * Set drawable from skin icon library.
	 *
	 * @param icon new icon
	 */
	public void setIcon(TextureRegion icon) {
		this.icon = icon;
		iconImage = null;
		showingIcon = true;
	}

	/**
	 * Show the given text instead of an icon.
	 *
	 * @param text one char, usually
	 */
	public void setText(String text) {
		textLabel.setText(text);
		showingIcon = false;
	}

	/**
	 * Set icon.
	 *
	 * @param icon icon
	 */
	public void setIconImage(Image icon) {
		showingIcon = true;
		this.iconImage = icon;
		// icon must be cleared because draw checks the region before the image and would otherwise
		// keep showing it.
		this.icon = null;
	}

	public TextureRegion getIcon() {
		return icon;
	}

	/**
	 * Return the text of the text label.
	 *
	 * @return text
	 */
	public String getText() {
		return textLabel.getText().toString();
	}

	public Image getIconImage() {
		return iconImage;
	}

	/**
	 * Enable or disable the item; a disabled item is drawn in the
	 * disabled color and ignores input.
	 *
	 * @param value <code>true</code> to enable the item
	 */
	public void setEnabled(boolean value) {
		enabled = value;
		caption.setColor(value ? textColor : Assets.DISABLED_COLOR);
		// When enabling, the tint follows the pressed state, so a button enabled while held keeps
		// ACCENT_COLOR. The caption takes textColor only here, so a later setTextColor does not
		// recolor it until the next setEnabled.
		iconHolder.setColor(value ? (isPressed() ? ACCENT_COLOR : HOVER_TINT) : LIGHT_TINT);
		// Touchable.disabled stops the item from receiving input while it is disabled.
		setTouchable(value ? Touchable.enabled : Touchable.disabled);
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Set the caption text.
	 *
	 * @param text a string of text
	 */
	public void setCaption(String text) {
		caption.setText(text);
	}

	public String getCaption() {
		return caption.getText().toString();
	}

	public void setTextColor(Color color) {
		this.textColor = color;
	}

	public Color getTextColor() {
		return textColor;
	}

	/**
	 * Set the style of the text label.
	 * 
	 * @param style label style
	 */
	public void setLabelStyle(Label.LabelStyle style) {
		textLabel.setStyle(style);
	}

	@Override
	protected void onHoverStart() {
		super.onHoverStart();
		if (isEnabled()) {
			// Sent only while enabled, at the holder's center in stage coordinates: stage x 100,
			// holder getX() 10 and getWidth() 40 give 130.
			ButtonFeedback.hoverStart(Units.getStageX(this) + iconHolder.getX() + iconHolder.getWidth()/2,
					Units.getStageY(this) + iconHolder.getY() + iconHolder.getHeight()/2);
		}
	}

	@Override
	protected void onHoverEnd() {
		super.onHoverEnd();
		if (isEnabled()) {
			ButtonFeedback.hoverEnd(Units.getStageX(this) + iconHolder.getX() + iconHolder.getWidth()/2,
					Units.getStageY(this) + iconHolder.getY() + iconHolder.getHeight()/2);
		}
	}

	@Override
	protected void onHoverCancel() {
		super.onHoverCancel();
		if (isEnabled()) ButtonFeedback.cancel();
	}


}
