/*
 * HUD of the play modes without a score on screen (unlimited play and the timed round): only the
 * control bar of game buttons and the speed selector that every HudMenu has.
 */
package se.nornevan.software.trafficbuilder.game.ui.hud;

public class SimpleToolbarMenu extends HudMenu {

    public SimpleToolbarMenu() {
        startLayout();
    }
}
