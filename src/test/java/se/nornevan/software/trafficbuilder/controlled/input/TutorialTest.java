package se.nornevan.software.trafficbuilder.controlled.input;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.nornevan.software.trafficbuilder.Game;

/** The tips of the first level of each mode, turned off, on and reset in Settings. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    private static final String[] REACH_GOAL = {
        "Get enough vehicles through before the time runs out.",
        "Tap a traffic light to switch it.",
        "Drag to move the map and pinch to zoom.",
        "Tap here to see traffic figures.",
        "Tap here, then tap a vehicle to stop it.",
        "Tap here to show the traffic lights.",
        "Connect lights that switch together here.",
        "This shows how many vehicles are still needed.",
        "This is the time left to reach the goal."};

    private Player player;

    @Test
    public void eachFirstLevelChainRunsToItsEndAndSettingsTurnTheTipsOffOnAndReset() throws Exception {
        // Off, and reset: the first level starts without a tip.
        settings();
        if (Game.getInstance().isHintsEnabled()) {
            player.start.tap("Tutorials");
        }
        assertFalse(Game.getInstance().isHintsEnabled());
        player.start.tap("Reset tutorials");
        play("Play", 1);
        player.start.frames(30);
        assertFalse(player.start.screen(), player.start.screen().contains("ConfirmDialog"));

        // On: each mode's chain, OK after each tip, to its end. The tips all modes share show
        // once, in the first chain.
        settings();
        player.start.tap("Tutorials");
        assertTrue(Game.getInstance().isHintsEnabled());
        play("Play", 1);
        tips(REACH_GOAL);
        player.tap("Menu", "Exit");
        player.tap("Exit", "Downtown 1");
        player.start.tap("Play", 2);
        tips("Unlimited: play as long as you like.");
        player.tap("Menu", "Exit");
        player.tap("Exit", "Downtown 1");
        player.start.tap("Play", 3);
        tips("Get as many vehicles through as you can. A crash or a long jam ends the game.",
                "This is your score. Keep the traffic moving to raise it.");
        player = Player.menu();
        player.level("Simulator", "Simulator", 1);
        player.start.tap("Play");
        tips("Simulator: no score and no time limit. Build and watch the traffic.",
                "Change how much traffic comes in here.", "Set the light phases here.",
                "Change the speed of time here.");

        // Reset: the first tip shows again.
        settings();
        player.start.tap("Reset tutorials");
        play("Play", 1);
        player.shown(REACH_GOAL[0]);
    }

    /** A new start of the program, in Settings. */
    private void settings() throws Exception {
        player = Player.menu();
        player.tap("Settings", "Reset tutorials");
    }

    /** Back from Settings to the main menu, and a mode of Downtown 1. */
    private void play(String game, int mode) {
        player.start.step("back");
        player.shown("Rate");
        player.level(game, "Downtown", 1);
        player.start.tap("Play", mode);
        player.shown("Traffic light");
    }

    /** The tips show one after another, each until its OK, and then none. */
    private void tips(String... texts) {
        for (String text : texts) {
            player.shown("ConfirmDialog: " + text + " | OK");
            player.start.tap("OK");
        }
        player.until(() -> !player.start.screen().contains("ConfirmDialog"));
    }
}
