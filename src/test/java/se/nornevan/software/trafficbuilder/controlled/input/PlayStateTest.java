package se.nornevan.software.trafficbuilder.controlled.input;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.account.Accounts;
import se.nornevan.software.trafficbuilder.host.Start;
import se.nornevan.software.trafficbuilder.model.GameContext;

/** Levels played from the main menu, started from AndroidLauncher as Start does it. */
@RunWith(RobolectricTestRunner.class)
public class PlayStateTest {

    private Start start;

    @Before
    public void startWithoutHints() throws Exception {
        start = menu();
        Game.getInstance().setHintsEnabled(false);
    }

    /**
     * Starts the program on the main menu. The accounts outlive a test, while a test that restarts
     * the stand-in server leaves it without them: the program starts with none and registers.
     */
    static Start menu() throws Exception {
        Start.server();
        Field accounts = Accounts.class.getDeclaredField("instance");
        accounts.setAccessible(true);
        accounts.set(null, null);
        Start start = Start.launch();
        shown(start, "Rate");
        return start;
    }

    /** Waits until the words are shown and the panel showing them has slid in (0.2 s). */
    static void shown(Start start, String words) {
        assertTrue(start.screen(), start.waitFor(words));
        start.frames(15);
    }

    /** The game's context, as the program's listener holds it. */
    static GameContext context(Start start) throws Exception {
        Object owner = start.launcher;
        for (String name : new String[] {"adController", "gameView", "context"}) {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            owner = field.get(owner);
        }
        return (GameContext) owner;
    }

    @Test
    public void aLevelPlayedRunsItsClockAndANewMapOpensTheEditor() throws Exception {
        start.tap("Play");
        shown(start, "Downtown");
        start.tap("Downtown");
        shown(start, "LevelCard");
        start.tap("LevelCard", 1);
        shown(start, "Goal");
        start.tap("Play", 1);
        shown(start, "Traffic light");
        assertTrue(context(start).getSimulationClock().getElapsed() > 0f);

        Start build = menu();
        build.tap("Build");
        shown(build, "New map");
        build.tap("New map");
        shown(build, "Map settings");
        assertTrue(context(build).isEditing());
    }
}
