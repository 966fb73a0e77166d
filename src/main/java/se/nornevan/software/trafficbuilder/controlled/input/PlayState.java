/*
 * Registers the in-game states as children, hands them one input controller and, on every entry,
 * restarts its child chain at TrafficSignState. Entering turns the controller and board on;
 * leaving turns the controller off and makes vehicles wait. It also acts on the restart and
 * stopplaying messages that children send upward.
 */
package se.nornevan.software.trafficbuilder.controlled.input;

import se.nornevan.software.trafficbuilder.controlled.InputController;
import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.controlled.build.SimulationBuilder;
import se.nornevan.software.trafficbuilder.controlled.mapdetail.screen.OptionsPanel;
import se.nornevan.software.trafficbuilder.controlled.connect.LevelLoadController;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.CarState;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.ExitState;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.HelpState;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.HudState;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.MenuState;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.PauseState;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.PedestrianState;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.ResultState;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.RoadState;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.ScoreState;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.SettingsState;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.ViewportScreen;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.LevelScreen;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.ToolbarState;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.TrafficSignState;
import se.nornevan.software.trafficbuilder.controlled.ingamemenu.TutorialState;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.ui.widgets.GameView;

public class PlayState extends GameState {

    private final GameView level;
    private final InputController controlPanel;
    private final SimulationBuilder session;

    public PlayState(GameView level, GameContext game, com.badlogic.gdx.utils.async.AsyncExecutor effects) {
        super(game);

        this.level = level;

        // Built once over the board content and kept across entries; only the restart message
        // resets it.
        session = new SimulationBuilder(level.getBoardContent(), game);

        level.getBoardContent().getWorldView2().clearAll();

        // Each child is keyed by its class and given this state's adapter as host, so their
        // switchTo calls choose among these eighteen siblings.
        registerState(new TrafficSignState(level.getBoardContent(), game, effects, session));
        registerState(new MenuState(level.getBoardContent(), game));
        registerState(new ResultState(level.getBoardContent(), game));
        registerState(new ToolbarState(level.getBoardContent(), game));
        registerState(new TutorialState(level.getBoardContent(), game));
        registerState(new SettingsState(level.getBoardContent(), game));
        registerState(new LevelScreen(level.getBoardContent(), game, effects));
        registerState(new PedestrianState(level.getBoardContent(), game));
        registerState(new HudState(level.getBoardContent(), game));
        registerState(new ViewportScreen(level.getBoardContent(), game));
        registerState(new CarState(level.getBoardContent(), game));
        registerState(new RoadState(level.getBoardContent(), game));
        registerState(new ScoreState(level.getBoardContent(), game));
        registerState(new PauseState(level.getBoardContent(), game));
        registerState(new HelpState(level.getBoardContent(), game));
        registerState(new ExitState(level.getBoardContent(), game));
        registerState(new LevelLoadController(level.getBoardContent(), game, effects));
        registerState(new OptionsPanel(level, level.getBoardContent(), game, true));

        // Created after the registrations because setUiHost below reaches only states already in
        // the map.
        controlPanel = new InputController(level);
        // The input controller is handed down to every child, so input reaches whichever state is
        // current.
        setUiHost(controlPanel);
    }

    @Override
    protected void advanceState(Object data) {
        clearStack();
        game.setPaused(game.getSelection() == null);
        showWith(TrafficSignState.class, !game.isEditing());
    }

    @Override
    public void onExit(Object fromData) {
        level.showBoardContent();
        controlPanel.setActive(true);
        level.getBoardContent().setLocked(false);
    }

    @Override
    protected void sendMessage(String message, Object data) {
        super.sendMessage(message, data);
        if (message.equals("restart")) {
            game.reset();
            session.reset();
        }
        else if (message.equals("stopplaying")) {
            requestExit();
        }
    }

    @Override
    public void onEnter() {
        controlPanel.setActive(false);
        for (int i = 0; i < game.getVehicles().size(); i++) {
            ((Vehicle) game.getVehicles().get(i)).forceWait();
        }
    }
}
