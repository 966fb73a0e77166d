package se.nornevan.software.trafficbuilder.game.ui;

import se.nornevan.software.trafficbuilder.screen.StatusPanel;
import se.nornevan.software.trafficbuilder.game.screen.ScreenMenu;
import se.nornevan.software.trafficbuilder.game.screen.ScreenPanel;
import se.nornevan.software.trafficbuilder.game.ui.editor.RouteLayer;
import se.nornevan.software.trafficbuilder.menu.editor.TurnEditor;
import se.nornevan.software.trafficbuilder.game.ui.overlay.OverlayDialog;
import se.nornevan.software.trafficbuilder.game.ui.overlay.OverlayHint;
import se.nornevan.software.trafficbuilder.game.ui.overlay.OverlayMenu;
import se.nornevan.software.trafficbuilder.game.ui.overlay.OverlayPanel;
import se.nornevan.software.trafficbuilder.game.ui.overlay.OverlayPrompt;
import se.nornevan.software.trafficbuilder.game.ui.signal.SignalDialog;
import se.nornevan.software.trafficbuilder.game.ui.signal.SignalEditor;
import se.nornevan.software.trafficbuilder.game.ui.signal.SignalInfo;
import se.nornevan.software.trafficbuilder.game.ui.signal.SignalList;
import se.nornevan.software.trafficbuilder.game.ui.signal.SignalMenu;
import se.nornevan.software.trafficbuilder.game.ui.signal.SignalPanel;
import se.nornevan.software.trafficbuilder.game.ui.signal.SignalPicker;
import se.nornevan.software.trafficbuilder.game.ui.signal.SignalPopup;
import se.nornevan.software.trafficbuilder.game.ui.signal.SignalSelector;
import se.nornevan.software.trafficbuilder.game.ui.signal.SignalSettings;
import se.nornevan.software.trafficbuilder.game.ui.signal.SignalToolbar;
import se.nornevan.software.trafficbuilder.game.ui.signal.SignalWindow;
import se.nornevan.software.trafficbuilder.game.ui.toolbar.ToolMenu;
import se.nornevan.software.trafficbuilder.game.ui.toolbar.ToolOptions;
import se.nornevan.software.trafficbuilder.game.ui.toolbar.ToolPanel;
import se.nornevan.software.trafficbuilder.game.view.ViewDialog;
import se.nornevan.software.trafficbuilder.game.view.ViewSettingsPanel;
import se.nornevan.software.trafficbuilder.game.widget.LayeredScreen;
import se.nornevan.software.trafficbuilder.model.GameContext;

/**
 * Builds every layer of this screen. The layers are added in exactly the order of the calls below.
 */
public class ScreenLoader extends LayeredScreen {

    private final GameContext gameState;

    public ScreenLoader(DebugScreen screen, GameContext gameState) {
        this.gameState = gameState;
    }

    @Override
    public void addActors() {
        addLayer( new SignalPanel( gameState ) );
        addLayer( new SignalMenu() );
        addLayer( new SignalEditor(gameState) );

        addLayer( new TurnEditor() );
        addLayer( new ToolMenu() );

        addLayer( new ToolPanel( gameState ) );
        addLayer( new ToolOptions( gameState ) );

        addLayer( new MenuPanel() );
        addLayer( new OptionsPanel() );
        addLayer( new SignalToolbar( gameState ) );
        addLayer( new HudBar() );
        addLayer( new StatsPanel() );
        addLayer( new InfoPanel(gameState) );
        addLayer( new SignalList(gameState) );

        addLayer( new AboutPanel() );
        addLayer( new LoadingPanel() );
        addLayer( new MessagePanel() );
        addLayer( new HelpPanel() );
        addLayer( new ConfirmPanel() );
        // GameOverDialog reads Assets and Strings in its constructor, so both must be ready before
        // addActors runs.
        addLayer( new GameOverDialog() );
        addLayer( new PausePanel() );
        addLayer( new SettingsPanel() );
        addLayer( new DetailsPanel() );
        addLayer( new TipPanel() );
        addLayer( new ListPanel() );
        addLayer( new ScreenMenu() );
        addLayer( new SummaryPanel() );

        // MapViewport.refreshRoutes finds the RouteLayer by class through the stage. If it is
        // removed from this list, routes are never updated.
        addLayer( new RouteLayer( gameState ), false );
        addLayer( new ProgressPanel() );

        addLayer( new TutorialPanel() );
        // False is passed only for RouteLayer, ImageFrame, TouchPanel, ViewDialog and the
        // overlays.
        addLayer( new ImageFrame(), false );
        addLayer( new NoticePanel() );
        addLayer( new StepControls() );

        addLayer( new PreviewPanel() );
        addLayer( new LevelPanel() );
        addLayer( new SignalSettings(gameState) );

        addLayer( new WarningPanel() );

        addLayer( new ErrorPanel() );
        addLayer( new InputPanel() );
        addLayer( new SignalInfo() );
        addLayer( new SelectPanel() );
        addLayer( new SignalPicker() );
        addLayer( new SignalDialog( gameState ) );
        addLayer( new SignalPopup(gameState) );
        addLayer( new SignalSelector( gameState ) );
        addLayer( new StatusPanel() );

        addLayer( new ViewSettingsPanel() );
        addLayer( new ScreenPanel() );

        addLayer( new SignalWindow( gameState ) );

        addLayer( new WelcomePanel() );

        addLayer( new TouchPanel(), false );
        addLayer( new ViewDialog(this), false );

        // The overlays receive this screen and are added last, after every panel.
        addLayer( new OverlayMenu(this), false );
        addLayer( new OverlayPanel(this), false );
        addLayer( new OverlayDialog(this), false );
        addLayer( new OverlayPrompt(this), false );
        addLayer( new OverlayHint(this), false );
    }
}
