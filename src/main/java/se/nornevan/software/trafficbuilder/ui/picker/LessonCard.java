/*
 * Builds one tappable lesson tile: a LessonCardBody with a background image, a title label and an
 * overlay. Taps are reported to a LessonListener with the Entity set by setLesson. setPreview
 * swaps the image and sets highlighted, which decides the fourth value passed to the image's b()
 * and whether press, release and leave produce Highlights calls. The body layout places the title
 * in the part of l() left after the image.
 */
package se.nornevan.software.trafficbuilder.ui.picker;

import com.badlogic.gdx.f.a.b.l;
import com.badlogic.gdx.f.a.b_2;
import com.badlogic.gdx.f.a.f;
import com.badlogic.gdx.graphics.g2d.m;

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
		this.setMaxHeight(160);

		this.body = new LessonCardBody();
		this.body.c(k(), 200.0f);
		this.addFlowRow(body);

		this.refreshLayout();
	}

	public void setPreview(m texture, boolean highlight) {
		this.highlighted = highlight;
		if (texture == null) {
			this.body.image.b_(false);
		} else {
			this.body.image.a(new l(texture));
		}
		// Applied even when the texture is null. The last argument is 1 for highlighted cards and
		// 0.3 otherwise.
		this.body.image.b(1.0f, 1.0f, 1.0f, this.highlighted ? 1 : 0.3f);
	}

	public void setLesson(Entity lesson) {
		this.lesson = lesson;
		// setLesson needs a non-null entity, since its title is read here straight away.
		this.body.label.a(this.lesson.getTitle());
	}

	public Entity getLesson() {
		return this.lesson;
	}

	public void setListener(LessonListener listener) {
		this.listener = listener;
	}

	private class LessonCardBody extends ToolItem {
		private final com.badlogic.gdx.f.a.a.b image;
		private final TextLabel label;
		private final b_2 overlay;

		public LessonCardBody() {
			this.image = new com.badlogic.gdx.f.a.a.b(Assets.getInstance().cardBackground);
			this.b(image);

			this.label = new TextLabel(Assets.getInstance().labelStyle);
			this.label.a(1);
			this.b(label);

			this.overlay = new com.badlogic.gdx.f.a.a.b();
			this.b(overlay);

			this.a(new com.badlogic.gdx.f.a.b.d() {
				@Override
				public void b(f event, float x, float y) {
					// Fires even when highlighted is false. Filtering unusable lessons is left to
					// the listener, as Widget does for remote lessons while offline.
					if (listener != null) {
						listener.onSelect(lesson);
					}
				}
			});

			this.initLayout();
		}

		@Override
		public void K() {
			super.K();

			if (J()) {
				this.overlay.c(k(), l());
				this.image.c(k(), k());
				this.label.setWrapWidth(k() - 10.0f);
				this.label.k(label.k());
				// Same placement rule as the level card: the label's y is the image's j()+l() plus
				// half of the l() left after the image and label. With l 200, image ending at 150
				// and label.l 30, that gives 150 + 10 = 160.
				this.label.a(5.0f, (image.j() + image.l()) + (l() - image.l() - label.l()) / 2);
			}
		}

		@Override
		protected void onPress() {
			super.onPress();

			// Only highlighted cards pulse. onRelease and onLeave follow the same check, so a
			// non-highlighted card gives no Highlights feedback at all.
			if (highlighted) {
				Highlights.pulseIn(Units.getStageX(this), Units.getStageY(this), k(), l());
			}
		}

		@Override
		protected void onRelease() {
			super.onRelease();

			if (highlighted) {
				Highlights.pulseOut(Units.getStageX(this), Units.getStageY(this), k(), l());
			}
		}

		@Override
		protected void onLeave() {
			super.onLeave();

			if (highlighted) {
				Highlights.clear();
			}
		}

		@Override
		protected void onPressFeedback() {
			// Intentionally empty
		}

		@Override
		protected void onReleaseFeedback() {
			// Intentionally empty
		}
	}

	public static abstract class LessonListener {
		public void onSelect(Entity lesson) {}
	}
}
