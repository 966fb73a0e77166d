/*
 * Hosts the game's main stage: one swappable content screen, either a GameScreen or a DebugScreen,
 * is passed to a ProgressBar group, and a clock label and a toolbar are set up in the constructor.
 * resize stores the raw window size and calls updateLayout, which subtracts the bottom inset read
 * from AccountManager's view, sizes the content and the ProgressBar, and rewrites the shared
 * static fields of ViewMetrics. showTileMap and showBoardContent both go through setContent.
 * clearScreens drops both screens, so resetScreens must run before either can be shown again. Key
 * presses go either to the CloseListener or to the KeyListener.
 */
package se.nornevan.software.trafficbuilder.ui.widgets;

import com.badlogic.gdx.Gdx;

import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.engine.view.ViewMetrics;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.screen.GameScreen;
import se.nornevan.software.trafficbuilder.game.widget.Divider;
import se.nornevan.software.trafficbuilder.mapdialogs.MapMenu;
import se.nornevan.software.trafficbuilder.mapdialogs.MapMenu2;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;

public class GameView extends BaseStage {
	private GameScreen tileMap;
	/**
	 * The screen currently shown; it is null until setContent runs and again after clearScreens,
	 * and updateLayout skips sizing it while it is null.
	 */
	private com.badlogic.gdx.scenes.scene2d.ui.Table content;
	private DebugScreen boardContent;
	private Divider overlay;
    private com.badlogic.gdx.scenes.scene2d.ui.Label hudLabel;

	/**
	 * rawWidth and rawHeight keep the size last given to resize; height is rawHeight less the
	 * bottom inset, or rawHeight when the inset can't be read.
	 */
	private int rawWidth;
    private int rawHeight;
    private int height;

    /**
     * Receives the content screen and the overlay; GameView only ever sets its progress to
     * rawHeight.
     */
    private ProgressBar stage;
    private Toolbar toolbar;

    private final com.badlogic.gdx.graphics.OrthographicCamera viewport;
    private KeyListener keyListener;

	/**
	 * Kept so resetScreens can build fresh screens for the same context.
	 */
	private GameContext context;
	private CloseListener closeListener;

	public GameView(GameContext context) {
		this.context = context;
		this.tileMap = new GameScreen(context);
		this.boardContent = new DebugScreen(context);
		this.overlay = new Divider();

        // The overridden act(delta) rewrites the text only while isVisible() is true, showing the
        // game clock to one decimal: a time of 12.34 rounds to 123 tenths and prints as "12.3".
        hudLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label("00", Assets.getInstance().labelStyle) {
            @Override
            public void act(float delta) {
                super.act(delta);
                if(isVisible()) {
                    int timeInTenths = Math.round(context.getSimulationClock().getTime() * 10f);
                    setText((timeInTenths / 10) + "."+(timeInTenths % 10));
                }
            }
        };
        // 8: left alignment
        hudLabel.setAlignment(8);
        hudLabel.setSize(40, 40);
        hudLabel.setColor(com.badlogic.gdx.graphics.Color.GREEN);
        hudLabel.setVisible(false);

		viewport = new com.badlogic.gdx.graphics.OrthographicCamera();

		getViewport().setCamera(viewport);
        // rawWidth and height are still zero here, so the viewport gets its real size on the first
        // updateLayout.
        updateViewport(rawWidth, height);

		stage = new ProgressBar();
		addActor(stage);

        addActor(hudLabel);

        toolbar = new Toolbar();
        toolbar.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        addActor(toolbar);
	}


	@Override
	public boolean keyDown(int i_) {
		return super.keyDown(i_);
	}

	@Override
	public boolean keyTyped(char c_) {
		return super.keyTyped(c_);
	}

	/**
	 * Codes 4 and 21 are always reported as consumed, but only 21 asks to close; any other code
	 * goes to the KeyListener, if one is set, and the result then comes from the superclass.
	 */
	@Override
	public boolean keyUp(int keyCode_) {
		boolean consumed = false;
		// 4 is the back key, 21 the left arrow key
		if(keyCode_ == 4 || keyCode_ == 21) {
			consumed = true;
			if(keyCode_ == 21) {
				requestClose();
			}
		}
		else {
			if(keyListener != null) {
				keyListener.onKey(keyCode_);
			}
		}
		return consumed || super.keyUp(keyCode_);
	}

	/**
	 * Does nothing when no CloseListener has been set.
	 */
	public void requestClose() {
		if(closeListener != null) {
			closeListener.onClose();
		}
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return super.mouseMoved(screenX, screenY);
	}

	@Override
	public boolean scrolled(int amount) {
		return super.scrolled(amount);
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		return super.touchDown(x, y, pointer, button);
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		return super.touchUp(x, y, pointer, button);
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		return super.touchDragged(x, y, pointer);
	}

	public void setKeyListener(KeyListener listener_) {
		keyListener = listener_;
	}

	public interface KeyListener {
		void onKey(int code_);
	}

	public interface CloseListener {
		void onClose();
	}

	public void setCloseListener(CloseListener closeListener) {
		this.closeListener = closeListener;
	}

	/**
	 * Stores the raw size first because updateLayout reads it; any exception while reading the
	 * bottom inset leaves the full height in use.
	 */
	public void resize(int width, int height) {
		rawHeight = height;
        rawWidth = width;
        try {
            this.height = height - AccountManager.getInstance().getView().getBannerHeight();
        }
        catch(Exception e) {
            // Fall back to the full height
            this.height = height;
        }
		updateLayout();
	}

	/**
	 * Can be called on its own to pick up a changed bottom inset without a new window size. The
	 * viewport gets the full raw size, while the content and the ProgressBar get the inset-reduced
	 * height and the progress is set to rawHeight.
	 */
	public void updateLayout() {
        try {
            height = rawHeight - AccountManager.getInstance().getView().getBannerHeight();
        }
        catch(Exception e) {
            // Fall back to the full height
            this.height = rawHeight;
        }
        updateViewport(rawWidth, rawHeight);

        if(content != null) {
            content.setSize(rawWidth, height);

            stage.setSize(rawWidth, height);
            stage.setProgress(rawHeight);
        }

        // Integer halving, then a 1.3 factor: for an 800x600 view with no inset, halfWidth is 400,
        // halfHeight 300, viewRadius (int)(400*1.3)=520 and viewScale 520/500=1.04.
        ViewMetrics.halfHeight = height / 2;
        ViewMetrics.halfWidth = rawWidth / 2;
        ViewMetrics.viewRadius = (int)(Math.max(ViewMetrics.halfHeight, ViewMetrics.halfWidth) * 1.3f);
        ViewMetrics.viewScale = ViewMetrics.viewRadius / 500f;

        // The label goes to x 0 and y height minus hudLabel.getHeight(); the overlay goes to half
        // the space left in rawWidth and height after subtracting its getWidth() and getHeight().
        hudLabel.setPosition(0, height - hudLabel.getHeight());
        overlay.setPosition((rawWidth - overlay.getWidth()) / 2f, (height - overlay.getHeight()) / 2f);
    }

	/**
	 * After clearScreens this and showTileMap pass null to setContent, which then throws, so
	 * resetScreens has to come first.
	 */
	public void showBoardContent() {
         setContent(boardContent);
        stage.removeActor(overlay);
	}

	public void showTileMap() {
        setContent(tileMap);
        stage.removeActor(overlay);
	}
	public void showOverlay() {
        stage.addActor(overlay);
	}

	/**
	 * Nulls content first, so a later updateLayout skips the content sizing.
	 */
	public void clearScreens() {
        content = null;
		stage.clearChildren();
		boardContent = null;
		tileMap = null;
	}

	public void resetScreens() {
		clearScreens();
		tileMap = new GameScreen(context);
		boardContent = new DebugScreen(context);
	}

	public DebugScreen getBoardContent() {
		return boardContent;
	}

	public GameScreen getTileMap() {
		return tileMap;
	}

    public void toggleHudLabel() {
        hudLabel.setVisible(!hudLabel.isVisible());
    }


	/**
	 * stage.clearChildren() runs before the new content is stored; the content and the ProgressBar
	 * are then sized to rawWidth by the inset-reduced height before the content is passed to
	 * stage.addActor.
	 */
	private void setContent(com.badlogic.gdx.scenes.scene2d.ui.Table content) {
		stage.clearChildren();
		this.content = content;
        this.content.setSize(rawWidth, height);

		stage.setSize(rawWidth, height);
		stage.setProgress(rawHeight);

		stage.addActor(content);
	}

    /**
     * The width and height arguments go only to viewport.setToOrtho; the getViewport().update call
     * takes its values from Gdx.graphics.
     */
    private void updateViewport(int width, int height) {
        getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        viewport.setToOrtho(true, width, height);
    }

    /** The indicator of the chosen placeable object type over the game's stage. */
    public Toolbar getToolbar() {
        return toolbar;
    }

    /** The map browser's shared-maps button, the way to the online maps. */
    public IconButton getOnlineButton() {
        return getTileMap().getScreenManager().findActor(MapMenu2.class).getSharedMapsButton();
    }

    /** The map menu's share button, which uploads a map. */
    public IconButton getUploadButton() {
        return getTileMap().getScreenManager().findActor(MapMenu.class).getShareButton();
    }
}
