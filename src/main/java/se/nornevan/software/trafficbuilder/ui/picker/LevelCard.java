/*
 * Builds one tappable level tile for the level picker: a CardBody holds a background image, a
 * number label and an overlay, and a tap on it calls the OnSelectListener with the LevelEntry
 * given to setLevel. setLevel must run before the card is drawn, because the body's draw method
 * reads that entry to paint three stars whenever label.isVisible() is false. setTexture later swaps
 * the image. Press, release and leave events drive Highlights pulses over the card's stage
 * rectangle.
 */
package se.nornevan.software.trafficbuilder.ui.picker;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.game.ControllerType;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;
import se.nornevan.software.trafficbuilder.ui.render.Highlights;
import se.nornevan.software.trafficbuilder.controlled.maps.LevelEntry;
import se.nornevan.software.trafficbuilder.controlled.maps.MapEntry;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class LevelCard extends BaseScreen {
	private final CardBody body;
	/**
	 * Assigned by setLevel. The star drawing reads it, and the tap handler passes it to the
	 * listener.
	 */
	private LevelEntry sign;

	private OnSelectListener listener;

	public LevelCard() {
		this.setFixedHeight(100);

		this.body = new CardBody();
		this.body.setSize(getWidth(), 130.0f);
		this.addFlowRow(body);

		this.refreshLayout();
	}

	public void setTexture(TextureRegion texture) {
		// A null texture calls setVisible(false) on the image rather than replacing it. Any other
		// texture is wrapped in a new TextureRegionDrawable and set on the image.
		if (texture == null) {
			this.body.image.setVisible(false);
		} else {
			this.body.image.setDrawable(new TextureRegionDrawable(texture));
		}
	}

	public void setLevel(LevelEntry level) {
		this.sign = level;

		// Levels are stored zero-based, so in simulator mode a getLevel() of 0 is shown as "1".
		// Every other mode calls setVisible(false) on the label instead.
		if (this.sign.getGameMode() == ControllerType.SIMULATOR) {
			this.body.label.setText(String.valueOf(this.sign.getLevel() + 1));
			this.body.label.setVisible(true);
		} else {
			this.body.label.setVisible(false);
		}
	}

	public void setListener(OnSelectListener listener) {
		this.listener = listener;
	}

	private class CardBody extends ToolItem {
		private final com.badlogic.gdx.scenes.scene2d.ui.Image image;
		private final TextLabel label;
		private final Actor overlay;

		public CardBody() {
			this.image = new com.badlogic.gdx.scenes.scene2d.ui.Image(Assets.getInstance().cardBackground);
			this.addActor(image);

			this.label = new TextLabel(Assets.getInstance().labelStyle);
			this.label.setAlignment(1);
			this.addActor(label);

			this.overlay = new com.badlogic.gdx.scenes.scene2d.ui.Image();
			this.addActor(overlay);

			// listener and sign are read at tap time, so setListener and setLevel may be called
			// after construction. Without a listener the tap does nothing.
			this.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (listener != null) {
						listener.onSelect(sign);
					}
				}
			});

			this.startLayout();
		}

		@Override
		public void layoutChildren() {
			super.layoutChildren();

			if (isLayoutStarted()) {
				this.overlay.setSize(getWidth(), getHeight());
				this.image.setSize(getWidth(), getWidth());
				this.label.setWrapWidth(getWidth() - 10.0f);
				this.label.fitToWidth(label.getWidth());
				// The label sits at x 5, inside its wrap width of getWidth() - 10. Its y is the
				// image's getY()+getHeight() plus half of what getHeight() leaves after
				// image.getHeight() and label.getHeight(). Example: getY 0, image.getHeight 100,
				// getHeight 130, label.getHeight 20 gives 100 + (130 - 100 - 20) / 2 = 105.
				this.label.setPosition(5.0f, (image.getY() + image.getHeight()) + (getHeight() - image.getHeight() - label.getHeight()) / 2);
			}
		}

		@Override
		public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
			super.draw(batch, parentAlpha);

			float sz = 26.0f;
			// Three stars below the image, dimmed when not earned
			if (!this.label.isVisible()) {
				boolean earned = (sign.getBestSeconds() >= 1);
				batch.setColor(1, 1, 1, earned ? 1 : 0.4f);
				batch.draw(earned ? Assets.getInstance().starFilled : Assets.getInstance().starEmpty, (getWidth() - sz) / 2 - 30, image.getY() + image.getHeight() + 2, sz, sz);

				earned = (sign.getBestSeconds() >= 2);
				batch.setColor(1, 1, 1, earned ? 1 : 0.4f);
				batch.draw(earned ? Assets.getInstance().starFilled : Assets.getInstance().starEmpty, (getWidth() - sz) / 2, image.getY() + image.getHeight() + 2, sz, sz);

				earned = (sign.getBestSeconds() >= 3);
				batch.setColor(1, 1, 1, earned ? 1 : 0.4f);
				batch.draw(earned ? Assets.getInstance().starFilled : Assets.getInstance().starEmpty, (getWidth() - sz) / 2 + 30, image.getY() + image.getHeight() + 2, sz, sz);
			}
		}

		@Override
		protected void onHoverStart() {
			super.onHoverStart();

			// Pulses over the card's stage position and its getWidth() and getHeight(). onRelease
			// pulses out over the same rectangle, and onLeave clears the highlights.
			Highlights.pulseIn(Units.getStageX(this), Units.getStageY(this), getWidth(), getHeight());
		}

		@Override
		protected void onHoverEnd() {
			super.onHoverEnd();

			Highlights.pulseOut(Units.getStageX(this), Units.getStageY(this), getWidth(), getHeight());
		}

		@Override
		protected void onHoverCancel() {
			super.onHoverCancel();

			Highlights.clear();
		}

		@Override
		protected void applyPressedColor() {
			// Intentionally empty
		}

		@Override
		protected void applyNormalColor() {
			// Intentionally empty
		}
	}

	/**
	 * Base class with a no-op onSelect, so subclasses override only what they need. It receives
	 * the card's LevelEntry typed as a MapEntry.
	 */
	public static abstract class OnSelectListener {
		public void onSelect(MapEntry entry) {}
	}
}
