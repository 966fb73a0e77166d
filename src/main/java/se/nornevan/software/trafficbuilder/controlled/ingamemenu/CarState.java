/*
 * Shows the general settings panel for the map's settings and, while it is visible, refreshes
 * every ArrowModel road element whenever the panel reports a change.
 */
package se.nornevan.software.trafficbuilder.controlled.ingamemenu;

import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.game.ui.GeneralSettingsPanel;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.road.node.ArrowModel;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;

public class CarState extends GameState {

    private final DebugScreen debugScreen;
    private GeneralSettingsPanel generalPanel;

    /**
     * Only arrow elements get refreshState(false); other road element types are left untouched.
     */
    private final GeneralSettingsPanel.ChangeListener changeListener = new GeneralSettingsPanel.ChangeListener() {
        @Override
        public void onChanged() {
            // The list is read by index on each pass; an empty list does nothing.
            for (int i = 0; i < game.getRoadElements().size(); i++) {
                RoadElement r = game.getRoadElements().get(i);
                if (r instanceof ArrowModel) {
                    r.refreshState(false);
                }
            }
        }
    };

    public CarState(DebugScreen debugScreen, GameContext ctx) {
        super(ctx);
        this.debugScreen = debugScreen;
    }

    @Override
    public void onEnter(Object data) {
        // The panel is obtained once and reused; its model is reset on every entry.
        if (generalPanel == null) {
            generalPanel = debugScreen.getWorldView2().findActor(GeneralSettingsPanel.class);
        }
        generalPanel.setModel(game.getMapSettings());
        debugScreen.getWorldView2().addWidget(generalPanel);
        // The listener is attached after showing and detached on exit, so changes made while the
        // state is inactive trigger no refresh.
        generalPanel.setChangeListener(changeListener);
    }

    @Override
    public void onExit() {
        debugScreen.getWorldView2().removeActor(generalPanel);
        generalPanel.setChangeListener(null);
    }
}
