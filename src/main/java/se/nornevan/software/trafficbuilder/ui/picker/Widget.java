/*
 * Lesson picker that keeps one CardList of LessonCard tiles per ControllerType and shows only the
 * selected list in its flow-row group. Both lists are built once in the constructor from the
 * MapRepository entries, and the traffic controller list is shown first. setType swaps the list,
 * places it again and restarts its card reveal. addIconItem fills the card previews from a shared
 * atlas or the offline icon. Taps travel from each card through cardListener to the
 * WidgetListener.
 */
package se.nornevan.software.trafficbuilder.ui.picker;

import com.badlogic.gdx.graphics.Texture;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.nornevan.software.trafficbuilder.game.ControllerType;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.controlled.mapfile.Entity;
import se.nornevan.software.trafficbuilder.controlled.maps.MapRepository;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class Widget extends BaseScreen {
	private final ButtonGroup group;
	/**
	 * Only SIMULATOR and TRAFFIC_CONTROLLER are put here. Each list is built from the repository
	 * entries present at construction time.
	 */
	private final Map<ControllerType,CardList> lists;
	private CardList selected;
	private WidgetListener listener;

	private final LessonCard.LessonListener cardListener = new LessonCard.LessonListener() {
		@Override
		public void onSelect(Entity lesson) {
			if (listener != null) {
				// Taps on remote lessons are dropped while ApiService reports no internet, so the
				// listener gets only local lessons or reachable remote ones. With no listener set,
				// nothing happens.
				if (lesson.isRemote() && (!ApiService.getInstance().isInternetAvailable())) {
					return;
				} else {
					listener.onSelect(lesson);
				}
			}
		}
	};

	public Widget() {
		super();
		this.setPanelVisible(false);

		this.lists = new HashMap<>();
		this.lists.put(ControllerType.SIMULATOR, new CardList(MapRepository.getInstance().getSimulatorEntries()));
		this.lists.put(ControllerType.TRAFFIC_CONTROLLER, new CardList(MapRepository.getInstance().getControllerEntries()));

		this.selected = this.lists.get(ControllerType.TRAFFIC_CONTROLLER);
		this.group = this.addFlowRow(selected);
		this.refreshLayout();
	}

	@Override
	public void resize(float width, float height, float scale) {
		super.resize(width, height, scale);

		// setSize() runs before refresh so the selected list is sized from this screen's new
		// getWidth() and getHeight().
		this.setSize(width, height);
		this.refresh();
	}

	private void refresh() {
		this.selected.setSize(getWidth(), getHeight());
		this.group.replaceItems(selected);
	}

	public void setType(ControllerType mode) {
		// refresh comes before reset, so the new list is sized and placed in the group before its
		// cards restart their reveal.
		this.selected = this.lists.get(mode);
		this.refresh();
		this.selected.reset();
	}

	public void setListener(WidgetListener listener) {
		this.listener = listener;
	}

	public void addIconItem(Texture texture) {
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// Each card's atlas cell follows its index in the selected list: two 128-pixel cells per
		// row with a 1-pixel inset, so card 3 is cropped at (129, 129). Remote lessons take
		// offlineIcon instead, passing internet availability as their highlight, but they still
		// use up their index.
		for (int i = 0; i < this.selected.cards.length; i++) {
			if (this.selected.cards[i].getLesson().isRemote()) {
				this.selected.cards[i].setPreview(Assets.getInstance().offlineIcon, ApiService.getInstance().isInternetAvailable());
			} else {
				int sx = 1 + (i % 2)*128;
				int sy = 1 + (i / 2)*128;
				com.badlogic.gdx.graphics.g2d.TextureRegion region = Assets.createRegion(texture, sx, sy, 126, 126);
				this.selected.cards[i].setPreview(region, true);
			}
		}
	}

	private class CardList extends BaseGroup {
		private final LessonCard[] cards;
		private float timer = 0;
		private int revealed = 0;

		public CardList(List<Entity> list) {
			this.setLayoutEnabled(false);

			this.cards = new LessonCard[list.size()];
			for (int i = 0; i < this.cards.length; i++) {
				this.cards[i] = new LessonCard();
				this.cards[i].setLesson(list.get(i));
				this.cards[i].setListener(cardListener);
				this.addActor(cards[i]);
			}

			this.startLayout();
		}

		@Override
		public void layoutChildren() {
			super.layoutChildren();

			if (this.cards != null) {
				// Card size is taken from the first card, so a list needs at least one entry and
				// its cards are treated as the same size.
				final int cardW = (int)this.cards[0].getWidth();
				final int cardH = (int)this.cards[0].getHeight();
				final int pad = 10;

				// Two cards per row, each row centered
				int rows = (int)Math.ceil((float)this.cards.length / 2);
				int rowY = (int)(getHeight() - ((rows*cardH)+((rows-1)*pad)))/2;

				for (int r = 0; r < rows; r++) {
					int i0 = r*2;
					int i1 = Math.min((r+1)*2, this.cards.length);
					int count = i1-i0;
					int rowX = (int)(getWidth() - ((count*cardW)+((count-1)*pad)))/2;

					for (int i = 0; i < count; i++) {
						this.cards[i0+i].setPosition(rowX + (cardW+pad)*i, rowY + (cardH+pad)*r);
					}
				}
			}
		}

		public void reset() {
			for (int i = 0; i < cards.length; i++) {
				this.cards[i].setVisible(false);
			}
			// Starting at the 0.06 threshold means the next frame with any positive delta reveals
			// the first card.
			this.timer = 0.06f;
			this.revealed = 0;
		}

		@Override
		public void act(float delta) {
			super.act(delta);

			// Reveal at most one card per frame once 0.06 s have passed
			if (this.revealed < this.cards.length) {
				this.timer += delta;
				// An if rather than a loop, so at most one card appears per frame. Time left over
				// from a long frame stays in timer and reveals the next card on the following
				// frame.
				if (this.timer > 0.06f) {
					this.cards[this.revealed].setVisible(true);
					this.cards[this.revealed].refreshPanel();
					this.revealed++;
					this.timer -= 0.06f;
				}
			}
		}
	}

	/**
	 * Base listener with a no-op onSelect. Subclasses override it to receive the chosen lesson
	 * Entity.
	 */
	public static abstract class WidgetListener {
		public void onSelect(Entity lesson) {}
	}
}
