package se.nornevan.software.trafficbuilder.controlled.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.game.ui.CurrentScorePanel;
import se.nornevan.software.trafficbuilder.host.Start;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.picker.LevelCard;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/** Levels played from the main menu, started from AndroidLauncher as Start does it. */
@RunWith(RobolectricTestRunner.class)
public class PlayStateTest {

    private Player player;

    @Before
    public void startWithoutHints() throws Exception {
        player = Player.menu();
        Game.getInstance().setHintsEnabled(false);
    }

    @Test
    public void eachModeOfAMapPageAndTheSimulatorPlayFromTheMapsStartTime() throws Exception {
        // The main menu's background map is built for its warm-up traffic.
        GameContext background = player.context();
        player.until(() -> !background.getRoadNetwork().getNodes().isEmpty() && !background.getVehicles().isEmpty());

        player.tap("Play", "Community");
        player.tap("Downtown", "LevelCard");
        assertTheCardsStandInTheMiddleOfTheGrid();
        player.start.tap("CardBody", 1);
        player.shown("Downtown 1");

        // Reach the goal, unlimited, high score: each with its HUD.
        String[] huds = {"DeltaPanel", "MainMenu: Priority", "CurrentScorePanel: Score"};
        for (int mode = 1; mode <= 3; mode++) {
            player.start.tap("Play", mode);
            player.shown("Traffic light");
            assertTrue(player.start.screen(), player.start.screen().contains(huds[mode - 1]));
            playsFromTheStartTime(mode != 2);
            if (mode == 3) {
                // The score is drawn at its normal size, half as large again at most.
                Group scores = Start.find(player.start.stage().getRoot(), CurrentScorePanel.class, 1);
                assertTrue(Start.find(scores, Label.class, 2).getFontScaleX() <= 1.5f);
            }
            player.tap("Menu", "Continue");
            player.tap("Exit", "Downtown 1");
        }

        player = Player.menu();
        player.level("Simulator", "Simulator", 1);
        player.start.tap("Play");
        player.shown("Traffic light");
        assertTrue(player.start.screen(), player.start.screen().contains("MainMenu: Priority | Traffic"));
        playsFromTheStartTime(false);
        // Its panel of traffic figures counts the vehicles that come after the first 20 s.
        player.until(() -> Pattern.compile("StatsPanel: [1-9][0-9.]* cars/min \\| [0-9.]+ walkers/min").matcher(player.start.screen()).find());

        // A map opened to build opens the editor, where the clock stands.
        player = Player.menu();
        player.tap("Build", "New map");
        player.tap("New map", "Map settings");
        assertTrue(player.context().isEditing());
        assertTrue(player.context().getSimulationClock().isPaused());
    }

    @Test
    public void thePauseMenuContinuesRestartsOpensSettingsAndExitsToTheMapPage() throws Exception {
        player.level("Play", "Downtown", 1);
        player.start.tap("Play", 2);
        player.shown("Traffic light");
        GameContext context = player.context();
        player.fastest();
        player.until(() -> context.getSimulationClock().getElapsed() > 20 && !context.getVehicles().isEmpty());

        // The menu stops the clock; Continue lets it run on.
        player.tap("Menu", "Continue");
        float paused = context.getSimulationClock().getElapsed();
        player.start.frames(10);
        assertEquals(paused, context.getSimulationClock().getElapsed(), 0);
        player.start.tap("Continue");
        player.until(() -> context.getSimulationClock().getElapsed() > paused && !player.start.screen().contains("PauseMenu"));

        // Restart: the level again from its start time, with no vehicle and no score.
        player.tap("Menu", "Restart");
        player.start.tap("Restart");
        player.until(() -> !player.start.screen().contains("PauseMenu"));
        assertTrue(context.getSimulationClock().getElapsed() < paused);
        assertEquals(0, context.getScore().getTotal());

        player.tap("Menu", "Settings");
        player.tap("Settings", "Tutorials");
        player.start.step("back");
        player.shown("Continue");
        // Outside the editor the menu's first button is Exit, with the exit icon.
        assertSame(Assets.getInstance().exitIcon, ((IconButton) player.start.control("Exit", 1)).getIcon());
        player.tap("Exit", "Downtown 1");
    }

    @Test
    public void aLevelEndsInItsResultOrGameOverAndAHighScoreComesBackOnTheMapPage() throws Exception {
        player.level("Play", "Downtown", 1);
        GameContext context = player.context();

        // Time out short of the goal: the result offers to play again, no next level.
        player.start.tap("Play", 1);
        player.shown("Traffic light");
        player.fastest();
        player.shown("EndGamePanel");
        assertTrue(player.start.screen(), player.start.screen().contains("| Exit | Play again | Game over\n"));
        player.start.tap("Play again");
        player.until(() -> !player.start.screen().contains("EndGamePanel"));
        assertTrue(context.getSimulationClock().getElapsed() < context.getMapSettings().getTimeLimit());

        // The roads the vehicles drive on cross at the junction: each holds the crossing where one
        // vehicle gives way to the other, and after Play again it is still refreshed every tick,
        // so nobody gives way to a vehicle of the last run.
        assertEquals(2, context.getRoadNetwork().getElements().stream()
                .filter(road -> !road.getLinks().isEmpty() && context.getConnectors().containsAll(road.getLinks())).count());

        // Both lights green: the goal is reached in time, and Next map plays the next level. The
        // speed is set before the light tool's panel slides over the speed buttons.
        player.fastest();
        player.start.tap("Traffic light");
        player.touchMap(-40, 0);
        player.touchMap(0, -40);
        player.until(() -> player.start.screen().contains("Goal reached!"));
        player.start.tap("Next map");
        player.until(() -> "Downtown 2".equals(context.getMapEntry().getTitle()) && player.start.screen().contains("Traffic light"));

        // High score with the north-south light red: traffic held there too long ends the run;
        // the score goes to the server and comes back on the map page.
        player.tap("Menu", "Exit");
        player.tap("Exit", "Downtown 1");
        player.start.tap("Play", 3);
        player.shown("Traffic light");
        player.fastest();
        player.start.tap("Traffic light");
        player.touchMap(-40, 0);
        player.shown("GameOverDialog");
        Matcher shown = Pattern.compile("Game over \\| Score \\| (\\d+)").matcher(player.start.screen());
        assertTrue(player.start.screen(), shown.find());
        int score = Integer.parseInt(shown.group(1));
        assertTrue(score > 0);
        player.shown("1: | " + score);
        player.tap("Exit", "Your best: " + score);
        assertTrue(player.start.screen(), player.start.screen().contains("1: | " + score + " | Player"));
    }

    /**
     * The clock starts at the map's start time and runs; with the east-west light of the
     * junction switched to green, vehicles drive through it and, in a mode that keeps score,
     * the score counts.
     */
    private void playsFromTheStartTime(boolean scored) throws Exception {
        GameContext context = player.context();
        assertEquals(context.getMapSettings().getStartTime(), context.getSimulationClock().getStartTime());
        player.start.tap("Traffic light");
        player.touchMap(-40, 0);
        player.fastest();
        player.until(() -> passedTheJunction(context));
        if (scored) {
            player.until(() -> context.getScore().getTotal() > 0);
        }
        assertTrue(context.getSimulationClock().getTime() > context.getMapSettings().getStartTime());
    }

    private static boolean passedTheJunction(GameContext context) {
        for (Vehicle vehicle : context.getVehicles()) {
            if (vehicle.getX() > 100) {
                return true;
            }
        }
        return false;
    }

    /** The cards of a pack's levels stand in rows in the middle of the level grid, none over another. */
    private void assertTheCardsStandInTheMiddleOfTheGrid() {
        Group grid = find(player.start.stage().getRoot(), LevelCard.class).getParent();
        float top = Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        Vector2 previous = null;
        for (Actor card : cards(grid)) {
            Vector2 at = card.localToActorCoordinates(grid, new Vector2());
            assertTrue(previous == null || at.x != previous.x || at.y != previous.y);
            top = Math.min(top, at.y);
            bottom = Math.max(bottom, at.y + card.getHeight());
            previous = at;
        }
        assertEquals(grid.getHeight() / 2, (top + bottom) / 2, 10);
    }

    private static List<Actor> cards(Group group) {
        List<Actor> cards = new ArrayList<>();
        for (int i = 0; i < group.getChildren().size; i++) {
            Actor child = group.getChildren().get(i);
            if (child instanceof LevelCard) {
                cards.add(child);
            } else if (child instanceof Group) {
                cards.addAll(cards((Group) child));
            }
        }
        return cards;
    }

    private static Actor find(Group group, Class<?> type) {
        for (int i = 0; i < group.getChildren().size; i++) {
            Actor child = group.getChildren().get(i);
            if (type.isInstance(child)) {
                return child;
            }
            if (child instanceof Group && find((Group) child, type) != null) {
                return find((Group) child, type);
            }
        }
        return null;
    }
}
