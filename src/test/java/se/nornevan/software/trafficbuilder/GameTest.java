/*
 * Checks that settings saved by one Game are read back by the next Game the singleton creates, and
 * that resetting tutorials clears tutorial progress but keeps the auto-save interval.
 */
package se.nornevan.software.trafficbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.nornevan.software.trafficbuilder.host.GdxHost;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Test
    public void savedSettingsAndTutorialProgressAreReadBackOnTheNextStart() {
        GdxHost.start();
        // Clearing the singleton makes getInstance build a new Game, so nothing set below leaks in
        // from an earlier test.
        Game.instance = null;
        Game game = Game.getInstance();
        game.setLeftHanded(true);
        // An interval of 0 is what isAutoSave later reports as false.
        game.setAutoSaveInterval(0);
        game.crashLevel.setFinished(true);
        game.saveSettings();

        Game.instance = null;
        Game next = Game.getInstance();
        assertTrue(next.isLeftHanded());
        assertFalse(next.isAutoSave());
        assertTrue(next.crashLevel.isFinished());
        assertFalse(next.mapControlsLevel.isFinished());

        next.resetTutorials();
        assertFalse(next.crashLevel.isFinished());
        // The interval stays 0 after the reset, so the reset leaves that setting alone.
        assertEquals(0, next.getAutoSaveInterval());
    }
}
