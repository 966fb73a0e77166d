/*
 * Builds one tappable lesson tile: a LessonCardBody with a background image, a title label and an
 * overlay. Taps are reported to a LessonListener with the Entity set by setLesson. setPreview
 * swaps the image and sets highlighted, which decides the fourth value passed to the image's
 * setColor() and whether press, release and leave produce Highlights calls. The body layout places
 * the title in the part of getHeight() left after the image.
 */
package se.nornevan.software.trafficbuilder.ui.picker;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;
import se.nornevan.software.trafficbuilder.ui.render.Highlights;
import se.nornevan.software.trafficbuilder.controlled.mapfile.Entity;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class LessonCard extends BaseScreen {
	private final LessonCardBody body;
	/**
	 * Starts true, so a card with no preview yet still pulses on press. setPreview overwrites it.
	 */
	private boolean highlighted = true;
	private Entity lesson;

	private LessonListener listener;

	public LessonCard() {
		this.setFixedHeight(160);

		this.body = new LessonCardBody();
		this.body.setSize(getWidth(), 200.0f);
		this.addFlowRow(body);

		this.refreshLayout();
	}

	public void setPreview(TextureRegion texture, boolean highlight) {
		this.highlighted = highlight;
		if (texture == null) {
			this.body.image.setVisible(false);
		} else {
			this.body.image.setDrawable(new TextureRegionDrawable(texture));
		}
		// Applied even when the texture is null. The last argument is 1 for highlighted cards and
		// 0.3 otherwise.
		this.body.image.setColor(1.0f, 1.0f, 1.0f, this.highlighted ? 1 : 0.3f);
	}

	public void setLesson(Entity lesson) {
		this.lesson = lesson;
		// setLesson needs a non-null entity, since its title is read here straight away.
		this.body.label.setText(this.lesson.getDisplayName());
	}

	public Entity getLesson() {
		return this.lesson;
	}

	public void setListener(LessonListener listener) {
		this.listener = listener;
	}

	private class LessonCardBody extends ToolItem {
		private final com.badlogic.gdx.scenes.scene2d.ui.Image image;
		private final TextLabel label;
		private final Actor overlay;

		public LessonCardBody() {
			this.image = new com.badlogic.gdx.scenes.scene2d.ui.Image(Assets.getInstance().cardBackground);
			this.addActor(image);

			this.label = new TextLabel(Assets.getInstance().labelStyle);
			this.label.setAlignment(1);
			this.addActor(label);

			this.overlay = new com.badlogic.gdx.scenes.scene2d.ui.Image();
			this.addActor(overlay);

			this.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Fires even when highlighted is false. Filtering unusable lessons is left to
					// the listener, as Widget does for remote lessons while offline.
					if (listener != null) {
						listener.onSelect(lesson);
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
				// Same placement rule as the level card: the label's y is the image's
				// getY()+getHeight() plus half of the getHeight() left after the image and label.
				// With getHeight() 200, image ending at 150 and label.getHeight() 30, that gives
				// 150 + 10 = 160.
				this.label.setPosition(5.0f, (image.getY() + image.getHeight()) + (getHeight() - image.getHeight() - label.getHeight()) / 2);
			}
		}

		@Override
		protected void onHoverStart() {
			super.onHoverStart();

			// Only highlighted cards pulse. onRelease and onLeave follow the same check, so a
			// non-highlighted card gives no Highlights feedback at all.
			if (highlighted) {
				Highlights.pulseIn(Units.getStageX(this), Units.getStageY(this), getWidth(), getHeight());
			}
		}

		@Override
		protected void onHoverEnd() {
			super.onHoverEnd();

			if (highlighted) {
				Highlights.pulseOut(Units.getStageX(this), Units.getStageY(this), getWidth(), getHeight());
			}
		}

		@Override
		protected void onHoverCancel() {
			super.onHoverCancel();

			if (highlighted) {
				Highlights.clear();
			}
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

	public static abstract class LessonListener {
		public void onSelect(Entity lesson) {}
	}
}
