package se.nornevan.software.trafficbuilder.controlled.input;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.account.Accounts;
import se.nornevan.software.trafficbuilder.controlled.events.DelayedEvent;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.game.ui.ToolbarPanel;
import se.nornevan.software.trafficbuilder.host.Start;
import se.nornevan.software.trafficbuilder.lane.SignalingVehicle;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.ui.widgets.GameView;

/** What a player does in the tests of play: the program started by Start, touched where a player touches. */
class Player {

    final Start start;

    private Player(Start start) {
        this.start = start;
    }

    /**
     * Starts the program on the main menu. The accounts outlive a test, while a test that restarts
     * the stand-in server leaves it without them: the program starts with none and registers.
     */
    static Player menu() throws Exception {
        Start.server();
        Field accounts = Accounts.class.getDeclaredField("instance");
        accounts.setAccessible(true);
        accounts.set(null, null);
        Player player = new Player(Start.launch());
        player.shown("Rate");
        return player;
    }

    /** Waits until the words are shown and the panel showing them has slid in (0.2 s). */
    void shown(String words) {
        assertTrue(start.screen(), start.waitFor(words));
        start.frames(15);
    }

    /** Taps the control and waits for the words it leads to. */
    void tap(String name, String then) {
        start.tap(name);
        shown(then);
    }

    /** From the main menu to the page of a level: Play or Simulator, the pack, the level's card. */
    void level(String game, String pack, int card) {
        tap(game, "Community");
        tap(pack, "LevelCard");
        start.tap("CardBody", card);
        shown("Play");
    }

    /**
     * From the main menu, tips off, plays the simulator's level with every random event due at once
     * instead of after its random delay; leaveOut switches events off, from the level's loading on.
     */
    void playEvents(int card, Runnable leaveOut) {
        Game.getInstance().setHintsEnabled(false);
        DelayedEvent.instantMode = true;
        level("Simulator", "Simulator", card);
        leaveOut.run();
        start.tap("Play");
        for (int i = 0; i < 300 && !start.screen().contains("Traffic light"); i++) {
            leaveOut.run();
            start.frames(1);
        }
        leaveOut.run();
        shown("Traffic light");
    }

    /** Draws frames until the condition holds, at most 1000. */
    void until(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            start.frames(1);
        }
        assertTrue(start.screen(), condition.getAsBoolean());
    }

    /** The game's context, as the program's listener holds it. */
    GameContext context() throws Exception {
        return (GameContext) field(view(), "context");
    }

    private GameView view() throws Exception {
        return (GameView) field(field(start.launcher, "adController"), "gameView");
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Touches the map at a point of the world, where the play board shows it. */
    void touchMap(float x, float y) throws Exception {
        DebugScreen board = view().getBoardContent();
        touch(board, board.getProjection().toScreenX(x, y), board.getProjection().toScreenY(x, y));
    }

    /** Touches the actor of the class (the first one shown) at the given share of its width. */
    void touch(Class<? extends Actor> type, float share) {
        Actor actor = find(start.stage().getRoot(), type);
        assertTrue(start.screen(), actor != null);
        touch(actor, actor.getWidth() * share, actor.getHeight() / 2);
    }

    /** The fastest game speed: the last button of the speed selector. */
    void fastest() {
        touch(ToolbarPanel.class, 7 / 8f);
    }

    private void touch(Actor actor, float x, float y) {
        Vector2 at = actor.localToStageCoordinates(new Vector2(x, y));
        start.stage().stageToScreenCoordinates(at);
        start.drag((int) at.x, (int) at.y, (int) at.x, (int) at.y);
    }

    private static Actor find(Group group, Class<? extends Actor> type) {
        for (int i = 0; i < group.getChildren().size; i++) {
            Actor child = group.getChildren().get(i);
            if (child.isVisible() && type.isInstance(child)) {
                return child;
            }
            if (child.isVisible() && child instanceof Group) {
                Actor found = find((Group) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A vehicle of the kind, or one with flashing lights when the kind is null. */
    static Vehicle vehicle(GameContext context, VehicleKind kind) {
        for (Vehicle vehicle : context.getVehicles()) {
            if (kind == null ? vehicle instanceof SignalingVehicle && ((SignalingVehicle) vehicle).isFlashing()
                    : vehicle.getType() == kind) {
                return vehicle;
            }
        }
        return null;
    }
}
