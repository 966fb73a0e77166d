/*
 * Shows the levels of one Entity as a grid of LevelCard tiles that appear one after another.
 * setCardList builds the cards through CardGrid.setEntity, and applyTexture later cuts each card's
 * picture from one shared atlas. refresh restarts the reveal. Every card reports taps to
 * cardListener, which forwards them to the SelectCallback. resize gives the grid this screen's
 * getWidth() and getHeight() and hands it back to the flow-row group.
 */
package se.nornevan.software.trafficbuilder.ui.picker;

import com.badlogic.gdx.graphics.Texture;

import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.controlled.mapfile.Entity;
import se.nornevan.software.trafficbuilder.controlled.maps.MapEntry;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class LevelGrid extends BaseScreen {
	private final CardGrid grid;
	private final ButtonGroup group;
	/**
	 * Kept so that applyTexture ignores textures whose id belongs to another entity.
	 */
	private Entity cardList;
	private SelectCallback selectCallback;

	/**
	 * One listener is shared by all cards. It reads selectCallback at tap time, so the callback
	 * may be set or replaced after the cards exist.
	 */
	private final LevelCard.OnSelectListener cardListener = new LevelCard.OnSelectListener() {
		@Override
		public void onSelect(MapEntry entry) {
			if (selectCallback != null) {
				selectCallback.onSelect(entry);
			}
		}
	};

	public LevelGrid() {
		super();
		this.setPanelVisible(false);

		this.grid = new CardGrid();
		this.group = this.addFlowRow(grid);

		this.refreshLayout();
	}

	@Override
	public void resize(float width, float height, float scale) {
		super.resize(width, height, scale);

		this.setSize(width, height);
		this.grid.setSize(getWidth(), getHeight());
		this.group.replaceItems(grid);
	}

	public void setCardList(Entity list) {
		this.cardList = list;
		this.grid.setEntity(this.cardList);
	}

	public void refresh() {
		this.grid.reset();
	}

	public void applyTexture(String id, Texture texture) {
		// Set once on the shared texture before cropping, so every card region cut from it has the
		// same setting.
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		if ((cardList != null) && cardList.getKey().equals(id)) {
			// The atlas is read as four columns of 128-pixel cells with a 1-pixel inset and
			// 126x126 regions, in card order. For example, card 5 is cropped at (129, 129). A
			// texture with a different id, or one arriving before setCardList, is ignored.
			for (int i = 0; i < this.grid.cards.length; i++) {
				int ox = 1 + (i % 4)*128;
				int oy = 1 + (i / 4)*128;
				com.badlogic.gdx.graphics.g2d.TextureRegion region = Assets.createRegion(texture, ox, oy, 126, 126);
				this.grid.cards[i].setTexture(region);
			}
		}
	}

	public void setSelectCallback(SelectCallback callback) {
		this.selectCallback = callback;
	}

	private class CardGrid extends BaseGroup {
		private LevelCard[] cards;
		private float timer = 0;
		private int revealed = 0;

		public CardGrid() {
			super();

			this.setLayoutEnabled(false);
			this.startLayout();
		}

		@Override
		public void layoutChildren() {
			super.layoutChildren();

			if (this.cards != null) {
				// Card size is taken from the first card, so the layout needs at least one card
				// and treats all cards as the same size.
				final int cardW = (int)this.cards[0].getWidth();
				final int cardH = (int)this.cards[0].getHeight();
				final int n = this.cards.length;
				// wideLayout holds when the space left after four card widths exceeds the space
				// left after four card heights. Example: getWidth() 800, getHeight() 600 and
				// 100x100 cards give 400 > 200, so it is wide.
				final boolean wideLayout = (getWidth() - (cardW*4)) > (getHeight() - (cardH*4));
				final int pad = 10;

				// Four columns in a wide area, except for exactly nine cards
				int columns = (n==9 || !wideLayout) ? 3 : 4;
				// Centers the block of cards plus gaps. With getWidth() 800, cardW 100, 4 columns
				// and pad 10: 400 - 430 / 2 = 185.
				int colx0 = ((int)getWidth()/2) - ((columns*cardW)+((columns-1)*pad))/2;
				int rows = (n + columns - 1) / columns;
				int rowy0 = ((int)getHeight()/2) - ((rows*cardH)+((rows-1)*pad))/2;

				for (int i = 0; i < n; i++) {
					// Column is i % columns and row is i / columns (i % n equals i here), so cards
					// fill row by row.
					this.cards[i].setPosition(colx0 + (cardW+pad)*(i % columns), rowy0 + (cardH+pad)*(i % n / columns));
				}
			}
		}

		public void setEntity(Entity entity) {
			// Rebuilds the card array for each entity. clearChildren() runs before the new cards
			// are added, each gets the shared listener, and layoutChildren() places them at once.
			this.clearChildren();

			this.cards = new LevelCard[entity.getLevels().length];
			for (int i = 0; i < entity.getLevels().length; i++) {
				this.cards[i] = new LevelCard();
				this.cards[i].setLevel(entity.getLevels()[i]);
				this.cards[i].setListener(cardListener);
				this.addActor(cards[i]);
			}

			this.layoutChildren();
		}

		public void reset() {
			if (this.cards != null) {
				for (int i = 0; i < cards.length; i++) {
					this.cards[i].setVisible(false);
				}
				// Starting at the 0.02 threshold means the first frame that adds any delta already
				// reveals a card.
				this.timer = 0.02f;
				this.revealed = 0;
			}
		}

		@Override
		public void act(float delta) {
			super.act(delta);

			// Reveal the cards one after another, one per 0.02 s
			if (this.revealed < this.cards.length) {
				this.timer += delta;
				// The loop can reveal several cards in one long frame. A timer of 0.02 plus a
				// delta of 0.05 gives 0.07, which reveals three cards and leaves 0.01.
				while ((this.timer > 0.02f) && (this.revealed < this.cards.length)) {
					this.cards[this.revealed].setVisible(true);
					this.cards[this.revealed].refreshPanel();
					this.revealed++;
					this.timer -= 0.02f;
				}
			}
		}
	}

	public interface SelectCallback {
		void onSelect(MapEntry entry);
	}
}
