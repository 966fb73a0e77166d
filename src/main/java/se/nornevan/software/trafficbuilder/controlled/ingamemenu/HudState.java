/*
 * Drives the pause menu shown during play: continue, settings, save, save as a copy and exit, with
 * exit guarded by a confirmation when nothing has been saved. exitState records whether the
 * confirmation is open, and isDone also closes it and brings the menu back. Once either save path
 * runs, saveRequested is set and a later exit signals stopplaying at once without asking.
 */
package se.nornevan.software.trafficbuilder.controlled.ingamemenu;

import se.nornevan.software.trafficbuilder.controlled.mapfile.IdGenerator;
import se.nornevan.software.trafficbuilder.controlled.maps.LevelEntry;
import se.nornevan.software.trafficbuilder.controlled.maps.MapFile;
import se.nornevan.software.trafficbuilder.controlled.build.GameState;
import se.nornevan.software.trafficbuilder.controlled.mapdetail.screen.OptionsPanel;
import se.nornevan.software.trafficbuilder.screen.ConfirmDialog;
import se.nornevan.software.trafficbuilder.game.ui.DebugScreen;
import se.nornevan.software.trafficbuilder.game.ui.PauseMenu2;
import se.nornevan.software.trafficbuilder.model.GameContext;

public class HudState extends GameState {
    private final DebugScreen debugScreen;
    private PauseMenu2 menuButton;
    private ConfirmDialog saveAction;

    /**
     * 0 while the pause menu is shown, 1 while the exit confirmation replaces it.
     */
    private int exitState;
    private boolean saveRequested;

    private final PauseMenu2.PauseListener pauseListener = new PauseMenu2.PauseListener() {
        @Override
        public void onExit() {
            // After a save was started during this visit, exit needs no confirmation.
            if (saveRequested) {
                HudState.this.sendSignal("stopplaying");
            } else {
                debugScreen.getWorldView2().removeActor(menuButton);
                exitState = 1;
                saveAction.showQuestion("ExitNoSave");
                debugScreen.getWorldView2().addWidget(saveAction);
                saveAction.setListener(confirmListener);
            }
        }

        @Override
        public void onSave() {
            menuButton.enableSaveAndRestart();
            // Save reuses the current map when it is already a MapFile; any other map type gets a
            // fresh file.
            MapFile toSave = game.getMapEntry() instanceof MapFile ? (MapFile)game.getMapEntry() : newMapForSave();
            saveWithIndicator(toSave, "im_saveindicator");
        }

        @Override
        public void onRestart() {
            // Restart always saves into a new MapFile, so it makes a copy even when the current
            // map is a MapFile.
            MapFile toSave = newMapForSave();
            menuButton.enableSaveAndRestart();
            saveWithIndicator(toSave, "im_cloneindicator");
        }

        @Override
        public void onContinue() {
            requestExit();
        }

        @Override
        public void onSettings() {
            switchTo(OptionsPanel.class);
        }

        private MapFile newMapForSave() {
            MapFile ret = IdGenerator.createMapFile();
            // The new file keeps published status when the source is a LevelEntry or a published
            // MapFile.
            if (game.getMapEntry() instanceof LevelEntry || (game.getMapEntry() instanceof MapFile && ((MapFile)game.getMapEntry()).isPublished())) {
                ret.markPublished();
            }
            return ret;
        }

        private void saveWithIndicator(MapFile toSave, String name) {
            // The map is switched to the target before saving, so later saves in this session
            // write to the same file.
            game.setMapEntry(toSave);
            IdGenerator.saveWithCamera(debugScreen, game, toSave, false);
            menuButton.setTitle(name);
            saveRequested = true;
        }
    };

    private final ConfirmDialog.ConfirmListener confirmListener = new ConfirmDialog.ConfirmListener() {
        @Override
        public void onYes() {
            HudState.this.sendSignal("stopplaying");
        }

        @Override
        public void onNo() {
            // isDone is called for its side effect: with exitState 1 it hides the dialog and shows
            // the pause menu again. The return value is discarded.
            HudState.this.isDone();
        }
    };

    public HudState(DebugScreen debugScreen, GameContext ctx) {
        super(ctx);
        this.debugScreen = debugScreen;
    }

    @Override
    public void onExit() {
        debugScreen.getWorldView2().removeActor(menuButton);
        debugScreen.getWorldView2().removeActor(saveAction);
        saveAction.setListener(null);
        menuButton.setListener(null);
    }

    @Override
    public void onEnter(Object data) {
        if (menuButton == null) {
            menuButton = debugScreen.getWorldView2().findActor(PauseMenu2.class);
        }
        if (saveAction == null) {
            saveAction = debugScreen.getWorldView2().findActor(ConfirmDialog.class);
        }
        debugScreen.getWorldView2().addWidget(menuButton);
        // Reset on every entry so a save from an earlier visit does not skip the exit
        // confirmation.
        saveRequested = false;
        exitState = 0;
        menuButton.setListener(pauseListener);
    }

    @Override
    public boolean isDone() {
        switch (exitState) {
            case 1: {
                // close the exit confirmation and return to the pause menu
                exitState = 0;
                debugScreen.getWorldView2().addWidget(menuButton);
                debugScreen.getWorldView2().removeActor(saveAction);
                return false;
            }
            default: {
                return super.isDone();
            }
        }
    }
}
