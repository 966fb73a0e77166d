package se.nornevan.software.trafficbuilder.screen;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.app.AppContext;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.ui.widget.ScreenContainer;
import se.nornevan.software.trafficbuilder.ui.widget.ScreenManager;

public class GameScreen extends MapViewport implements ScreenContainer {
    private final FadeGroup fadeOverlay;
    private final ScreenManager stage;

    public GameScreen(AppContext context) {
        super(context);

        fadeOverlay = new FadeGroup();

        addActor(fadeOverlay);

        stage = new ScreenHost();
        addActor(stage);

        // Runs after fadeOverlay and stage are assigned, because the K() override below reads
        // both.
        I();
        K();
    }

    @Override
    public void K() {
        super.K();

        fadeOverlay.setSize(getWidth(), getHeight());

        // stage gets the full k() and l() divided by the UI scale, and the scale itself is passed
        // to f(). With k() = 1280 and a scale of 2, stage gets 640.
        stage.setSize(getWidth() / Game.get().getUiScale(), getHeight() / Game.get().getUiScale());
        stage.setScale(Game.get().getUiScale());

        fitWorld(true);
    }

    @Override
    public ScreenManager getScreenManager() {
        return stage;
    }

    public FadeGroup getFadeOverlay() {
        return fadeOverlay;
    }
}
