/*
 * Builds a detail screen for one map entry. The constructor adds a fixed sequence of rows: name,
 * score bar, owner buttons, subclass buttons, versions, author, description, title field, comment
 * list and scroller. It keeps each row handle so bindMap can later pass show flags or new widgets
 * to it. bindMap fills the rows from a MapEntry and an optional User, and most of its choices
 * depend on whether the entry is a BrowseMapEntry. Clicks from every child widget are forwarded to
 * a single MapPanelListener, and each forward is skipped while no listener is set.
 */
package se.nornevan.software.trafficbuilder.panels;

import java.util.List;

import com.badlogic.gdx.scenes.scene2d.Actor;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.maps.BrowseMapEntry;
import se.nornevan.software.trafficbuilder.controlled.maps.LevelEntry;
import se.nornevan.software.trafficbuilder.controlled.maps.MapEntry;
import se.nornevan.software.trafficbuilder.controlled.rest.model.Comment;
import se.nornevan.software.trafficbuilder.controlled.rest.model.MapScoreInfo;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;
import se.nornevan.software.trafficbuilder.model.GameMode;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.game.widget.Divider;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.layout.ListItem;
import se.nornevan.software.trafficbuilder.ui.layout.MessageLabel;

public abstract class MapPanel extends BaseScreen {

	/**
	 * onPreviousToggled and onNextToggled carry the score bar's arrow and toggle booleans
	 * unchanged through panelListener.
	 */
	public interface MapPanelListener {
		void onDelete();
		void onPlay(GameMode gameMode);
		void onCommentSelected(Comment comment);
		void onPreviousToggled(boolean p);
		void onUpdate();
		void onNextToggled(boolean p);
		void onDownload();

		void onTitleEdit();
	}

	/**
	 * Relays ScoreBar events: an arrow click becomes onPreviousToggled and a toggle click becomes
	 * onNextToggled, both dropped while listener is null.
	 */
	private final ScoreBar.ScoreBarListener panelListener = new ScoreBar.ScoreBarListener() {
		@Override
		public void onArrowChanged(boolean dir) {
			if(listener != null) {
				listener.onPreviousToggled(dir);
			}
		}
		@Override
		public void onToggleChanged(boolean fav) {
			if(listener != null) {
				listener.onNextToggled(fav);
			}
		}
	};

	/**
	 * Last value given to setTitle, cut to at most 500 characters; null when that value was null
	 * or blank.
	 */
	private String title;

	/**
	 * Protected so that subclass button handlers can forward through it; it may be null, so every
	 * use is guarded.
	 */
	protected MapPanelListener listener;

	private final ScoreBar scoreBar;
	private final com.badlogic.gdx.scenes.scene2d.ui.Label descriptionLabel;
	private final CommentPanel titleField;
	private final TextLabel authorLabel;
	private final TextLabel versionLabel;
	private final TextLabel gameVersionLabel;
	private final CommentList commentList;
	private final MessageLabel mapNameLabel;
	private final IconButton deleteButton;
	private final IconButton updateButton;
	private final IconButton downloadButton;
	private final Divider commentScroller;
	/**
	 * Row handles returned by the add* calls in the constructor; bindMap passes booleans to their
	 * setVisible() and hands refreshed widgets to some of them through replaceItems().
	 */
	private final ButtonGroup titleRow;
	private final ListItem descriptionSpacer;
	private final ButtonGroup commentRow;
	private final ButtonGroup scrollRow;
	private final ListItem buttonRowSpacer;
	private final ButtonGroup buttonRow;
	private final ButtonGroup scoreBarRow;
	private final ListItem scoreBarSpacer;
	private final ListItem ratingSpacer;
	private final ListItem versionRow;
	private final ListItem versionSpacer;
	private final ListItem authorSpacer;
	private final ListItem authorRow;
	private final ListItem gameSpacer;
	private final ButtonGroup gameRow;
	private final ButtonGroup descriptionRow;

	/** The current map entry */
	private MapEntry map;



	public MapPanel() {

		super(true);
		this.setWidth(420.0F);

		// scoreBar takes the full getWidth(), while titleField and commentList take getWidth()
		// minus 40; all three read getWidth() after setWidth(420.0F), so if getWidth() then returns
		// 420 the two comment widgets get 380, the width the labels below are given.
		scoreBar = new ScoreBar(getWidth());
		scoreBar.setListener(panelListener);

		// "NA" is only a placeholder; every bindMap call overwrites the label texts.
		descriptionLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label("NA", Assets.getInstance().font);
		Units.alignText(descriptionLabel);
		descriptionLabel.setWrap(true);

		titleField = new CommentPanel(getWidth() - 40);
		titleField.setListener(new CommentPanel.CommentListener() {
			@Override
			public void onClick() {
				if(listener != null) {
					listener.onTitleEdit();
				}
			}
		});

		// Map author
		authorLabel = new TextLabel("NA", Assets.getInstance().font);
		Units.alignText(authorLabel);
		authorLabel.setWidth(380.0F);
		authorLabel.fitToWidth(authorLabel.getWidth());

		// Map version
		versionLabel = new TextLabel("NA", Assets.getInstance().font);
		Units.alignText(versionLabel);
		versionLabel.setWidth(380.0F);
		versionLabel.fitToWidth(versionLabel.getWidth());

		// Game version
		gameVersionLabel = new TextLabel("NA", Assets.getInstance().font);
		Units.alignText(gameVersionLabel);
		gameVersionLabel.setWidth(380.0F);
		gameVersionLabel.fitToWidth(gameVersionLabel.getWidth());

		commentList = new CommentList(getWidth() - 40);
		commentList.setListener(new CommentList.CommentListener() {
			@Override
			public void onCommentClick(Comment comment) {
				if(listener != null) {
					listener.onCommentSelected(comment);
				}
			}
		});

		// Delete, update and download are created here but added to scoreBarRow, which bindMap
		// shows only when the entry belongs to the given user.
		deleteButton = createLabel(Assets.getInstance().deleteIcon, Strings
				.get("mm_delete"), true, false);
		deleteButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x,
					float y) {
				if(listener != null) {
					listener.onDelete();
				}
			}
		});
		updateButton = createLabel(Assets.getInstance().updateIcon, Strings
				.get("mm_update"), true, false);
		updateButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x,
					float y) {
				if(listener != null) {
					listener.onUpdate();
				}
			}
		});
		downloadButton = createLabel(Assets.getInstance().downloadIcon, Strings
				.get("mm_download"), true, false);
		downloadButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				if(listener != null) {
					listener.onDownload();
				}
			}
		});

		commentScroller = new Divider();
		mapNameLabel = addTextItem("NA", new Actor[0]);
		// titleRow holds the score bar, not the title; the title text lives in titleField inside
		// commentRow.
		titleRow = addCenteredRow(scoreBar);
		scoreBarSpacer = addSeparator();
		scoreBarRow = addFlowRow(new Actor[]{updateButton, deleteButton, downloadButton});
		buttonRowSpacer = addSeparator();
		// This abstract call runs inside the superclass constructor, before a subclass's own field
		// initializers and constructor body. Fields a subclass assigns here must therefore have no
		// initializers, or those initializers would overwrite them.
		buildButtons();
		ratingSpacer = addSeparator();
		addSpacer(10);
		versionRow = addCenteredRow(versionLabel);
		versionSpacer = addSpacer(10);
		gameRow = addCenteredRow(gameVersionLabel);
		gameSpacer = addSpacer(10);
		authorRow = addCenteredRow(authorLabel);
		authorSpacer = addDefaultSpacer();
		descriptionRow = addFlowRow(new Actor[]{descriptionLabel});
		descriptionSpacer = addSeparator();
		// The handle of this gap is discarded, so bindMap can never hide it.
		addDefaultSpacer();
		commentRow = addCenteredRow(titleField);
		scrollRow = addCenteredRow(commentList);
		// buttonRow holds commentScroller, not buttons; getScrollHeight reads commentScroller's
		// getHeight().
		buttonRow = addCenteredRow(commentScroller);
		refreshLayout();
	}

	/**
	 * Only browse entries give setFixedHeight() a height-derived value: with height 800 it gets
	 * 780. Every other entry gets -1, including the case before any bindMap, when map is null and
	 * instanceof is false. This runs before super.resize, and centerOn runs last.
	 */
	@Override
	public void resize(float width, float height, float delta) {

		if(map instanceof BrowseMapEntry) {
			setFixedHeight(height - 20);
		}
		else {
			setFixedHeight(-1.0F);
		}

		super.resize(width, height, delta);

		this.centerOn(width, height, delta);
	}

	/**
	 * Called once from the constructor, after buttonRowSpacer is added and before ratingSpacer.
	 */
	protected abstract void buildButtons();

	public void setListener(MapPanelListener listener) {
		this.listener = listener;
	}

	public void setScoreBarArrowsVisible(boolean visible) {
		scoreBar.setArrowsVisible(visible);
	}

	public void setScoreBarToggleVisible(boolean visible) {
		scoreBar.setToggleVisible(visible);
	}

	/**
	 * map must be non-null, and a non-browse entry must be a LevelEntry or the version cast throws
	 * ClassCastException. A null user only keeps the owner buttons hidden.
	 */
	public void bindMap(MapEntry map, User user) {

		// Layout stays disabled while the rows below change; it is re-enabled at the end, followed
		// by refreshLayout().
		setLayoutEnabled(false);

		this.map = map;

		boolean browseMode = map instanceof BrowseMapEntry;

		// A LevelEntry is never mine, whatever the user; a browse entry is mine only when its
		// owner id equals the user's object id.
		boolean mine = (browseMode && user != null && ((BrowseMapEntry)map).getAuthorId() == user.getObjectId());

		scoreBarRow.setVisible(mine);
		buttonRowSpacer.setVisible(mine);

		// Null, empty or whitespace-only names fall back to the mm_noname string; other names are
		// shown untrimmed.
		mapNameLabel.setText(map.getTitle() == null || map.getTitle().trim().length() == 0 ? Strings.get("mm_noname") : map.getTitle());

		gameRow.setVisible(browseMode);
		gameSpacer.setVisible(browseMode);
		// Non-browse entries get a fixed author name here, but authorRow is hidden for them
		// further down.
		authorLabel.setText(String.format(Strings.get("mm_author"), browseMode ? ((BrowseMapEntry)map).getAuthorName() : "Maplestone"));
		versionLabel.setText(String.format(Strings.getLocale(), Strings.get("mm_map_version"),	browseMode ? ((BrowseMapEntry)map).getMapVersion() : ((LevelEntry)map).getVersion()));

		// gameVersionLabel and scoreBar are refreshed only for browse entries. Other entries leave
		// them with the previous bind's values, but titleRow and gameRow are hidden for those
		// entries.
		if(browseMode) {
			BrowseMapEntry browseMap = (BrowseMapEntry) map;
			gameVersionLabel.setText(String.format(Strings.getLocale(), Strings.get("mm_game_version"), Strings.formatGameVersion(browseMap.getGameVersion())));
			scoreBar.bind(browseMap);
		}

		versionRow.setVisible(browseMode);
		authorRow.setVisible(browseMode);

		versionSpacer.setVisible(browseMode);
		authorSpacer.setVisible(browseMode);

		// ratingSpacer follows this flag alone, but the description row is shown for every browse
		// entry, so a browse entry without a description displays the nodesc text.
		boolean descriptionRowVisible = map.getDescription() != null && map.getDescription().trim().length() > 0;
		ratingSpacer.setVisible(descriptionRowVisible);
		descriptionLabel.setText(descriptionRowVisible ? map.getDescription() : Strings.get("nodesc"));
		// These sizing calls are repeated for every new text, with setHeight() given
		// getPrefHeight() plus 10 (getPrefHeight() 50 gives 60). The label is then handed back to
		// descriptionRow.replaceItems.
		descriptionLabel.setWidth(380.0F);
		descriptionLabel.layout();
		descriptionLabel.setY(5.0F);
		descriptionLabel.setHeight(descriptionLabel.getPrefHeight() + 10);
		descriptionRow.replaceItems(new Actor[]{descriptionLabel});

		descriptionRow.setVisible(browseMode || descriptionRowVisible);

		// commentList.clearComments() runs on every bind, before commentList is handed back to
		// scrollRow.replaceItems.
		commentList.clearComments();
		scrollRow.replaceItems(new Actor[]{commentList});

		// Every bind clears the stored title and titleField.
		setTitle(null);
		titleRow.setVisible(browseMode);
		scoreBarSpacer.setVisible(browseMode);
		descriptionSpacer.setVisible(browseMode);

		scrollRow.setVisible(browseMode);
		buttonRow.setVisible(browseMode);
		commentRow.setVisible(browseMode);

		// buttonRow was already given browseMode just above; for browse entries this call repeats
		// that through the same method callers use later to hide the scroller.
		if(browseMode) {
			setCommentScrollVisible(true);
		}

		setLayoutEnabled(true);
		refreshLayout();
	}

	/**
	 * Only buttonRow, which holds commentScroller, is affected; the comment list row stays as
	 * bindMap left it.
	 */
	public void setCommentScrollVisible(boolean visible) {
		buttonRow.setVisible(visible);
	}

	public void setRank(boolean resolved, int rank) {
		scoreBar.setRank(resolved, rank);
	}

	public void setScores(boolean resolved, int score, int bad) {
		scoreBar.setScores(resolved, score, bad);
	}

	/**
	 * Does nothing here; HighScoreMapPanel overrides it to fill its score table.
	 */
	public void setScoreInfo(MapScoreInfo msr) {
		// Override in sub-classes

	}

	/**
	 * Each of the three comment methods changes commentList through a list method with its own
	 * name, then hands commentList to scrollRow.replaceItems again, as bindMap does.
	 */
	public void removeComment(Comment comment) {
		commentList.removeComment(comment);
		scrollRow.replaceItems(new Actor[]{commentList});
	}

	public void setComments(List<Comment> comments) {
		commentList.addComments(comments);
		scrollRow.replaceItems(new Actor[]{commentList});
	}

	public void addComment(Comment comment) {
		commentList.prependComment(comment);
		scrollRow.replaceItems(new Actor[]{commentList});
	}

	/**
	 * Null or blank input clears the title. Any other input is kept untrimmed and cut to 500
	 * characters, so a 620-character title keeps characters 0 to 499. titleField and commentRow
	 * are refreshed in both cases.
	 */
	public void setTitle(String title) {
		if(title == null || title.trim().length() == 0) {
			this.title = null;
		}
		else {
			this.title = title;
			if(this.title.length() > 500) {
				this.title = this.title.substring(0, 500);
			}
		}
		titleField.setComment(this.title);
		commentRow.replaceItems(new Actor[]{titleField});
	}

	/**
	 * Returns null when no title is set.
	 */
	public String getTitle() {
		return this.title;
	}

	public float getScrollHeight() {
		return commentScroller.getHeight();
	}

}
