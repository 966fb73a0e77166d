package se.nornevan.software.trafficbuilder.screen;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.ui.widget.ScreenContainer;
import se.nornevan.software.trafficbuilder.ui.widget.ScreenManager;

public class GameScreen extends MapViewport implements ScreenContainer {
    private final FadeGroup fadeOverlay;
    private final ScreenManager stage;

    public GameScreen(GameContext context) {
        super(context);

        fadeOverlay = new FadeGroup();

        addActor(fadeOverlay);

        stage = new ScreenHost();
        addActor(stage);

        // Runs after fadeOverlay and stage are assigned, because the layoutChildren() override below reads
        // both.
        startLayout();
        layoutChildren();
    }

    @Override
    public void layoutChildren() {
        super.layoutChildren();

        fadeOverlay.setSize(getWidth(), getHeight());

        // stage gets the full getWidth() and getHeight() divided by the UI scale, and the scale
        // itself is passed to setScale(). With getWidth() = 1280 and a scale of 2, stage gets 640.
        stage.setSize(getWidth() / Game.getInstance().getUiScale(), getHeight() / Game.getInstance().getUiScale());
        stage.setScale(Game.getInstance().getUiScale());

        fitWorld(true);
    }

    @Override
    public ScreenManager getScreenManager() {
        return stage;
    }

    public FadeGroup getFadeOverlay() {
        return fadeOverlay;
    }

    /**
     * Told of the keys pressed while the focus is in this screen, as key codes; the map tools zoom
     * by them (MapTouchController steps out on 48 and in on 53).
     */
    public interface ZoomListener {
        void onZoomChanged(int level);
    }

    private ZoomListener zoomListener;

    {
        addListener(new InputListener() {
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                if (zoomListener == null) {
                    return false;
                }
                zoomListener.onZoomChanged(keycode);
                return true;
            }
        });
    }

    /** null stops the key forwarding. */
    public void setZoomListener(ZoomListener listener) {
        this.zoomListener = listener;
    }
}
