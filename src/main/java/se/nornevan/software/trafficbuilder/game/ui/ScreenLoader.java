/*
 * Builds the game's layered UI: addActors constructs every panel, menu, dialog and overlay and
 * registers each through addLayer in one fixed sequence. Layers that need the model receive the
 * shared GameContext, and several receive this loader itself. Most layers use the one-argument
 * addLayer. The route layer, image frame, touch panel, view dialog and the trailing overlay and
 * widget layers pass false as a second argument.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import se.nornevan.software.trafficbuilder.game.ui.hud.SimpleToolbarMenu;
import se.nornevan.software.trafficbuilder.game.ui.hud.GameHud;
import se.nornevan.software.trafficbuilder.editor.toolbar.EditorToolbar;
import se.nornevan.software.trafficbuilder.editor.toolbar.LogicBlopPanel;
import se.nornevan.software.trafficbuilder.editor.toolbar.DecorationBlopPanel;
import se.nornevan.software.trafficbuilder.ui.screen.signal.DestinationSelector;
import se.nornevan.software.trafficbuilder.ui.screen.signal.ControlProgramPanel;
import se.nornevan.software.trafficbuilder.ui.screen.signal.SignalEditPanel;
import se.nornevan.software.trafficbuilder.ui.screen.signal.ItemPanel;
import se.nornevan.software.trafficbuilder.ui.screen.signal.NodeSelectionPanel;
import se.nornevan.software.trafficbuilder.game.ui.hud.HudScreen;
import se.nornevan.software.trafficbuilder.ui.screen.signal.FlowEditorPanel;
import se.nornevan.software.trafficbuilder.panels.SelectorPanel;
import se.nornevan.software.trafficbuilder.screen.SettingsScreen;
import se.nornevan.software.trafficbuilder.screen.StatusPanel;
import se.nornevan.software.trafficbuilder.game.ui.hud.ModeMenu;
import se.nornevan.software.trafficbuilder.game.ui.editor.RouteLayer;
import se.nornevan.software.trafficbuilder.menu.editor.TurnEditor;
import se.nornevan.software.trafficbuilder.game.ui.overlay.OverlayDialog;
import se.nornevan.software.trafficbuilder.ui.widgets.Widget;
import se.nornevan.software.trafficbuilder.game.ui.overlay.OverlayMenu;
import se.nornevan.software.trafficbuilder.game.ui.overlay.OverlayPanel;
import se.nornevan.software.trafficbuilder.game.ui.overlay.OverlayPrompt;
import se.nornevan.software.trafficbuilder.game.ui.signal.SignalDialog;
import se.nornevan.software.trafficbuilder.ui.screen.signal.StyleEditorPanel;
import se.nornevan.software.trafficbuilder.ui.widgets.ConfirmDialog;
import se.nornevan.software.trafficbuilder.ui.screen.signal.SignalEditorScreen;
import se.nornevan.software.trafficbuilder.game.ui.signal.SignalPicker;
import se.nornevan.software.trafficbuilder.menu.editor.PopupLayouter;
import se.nornevan.software.trafficbuilder.game.ui.signal.SignalSelector;
import se.nornevan.software.trafficbuilder.game.ui.signal.SignalSettings;
import se.nornevan.software.trafficbuilder.ui.screen.signal.ConnectOnlyPanel;
import se.nornevan.software.trafficbuilder.ui.screen.signal.BlopTypePanel;
import se.nornevan.software.trafficbuilder.game.ui.signal.SignalWindow;
import se.nornevan.software.trafficbuilder.game.ui.hud.ToolbarMenu;
import se.nornevan.software.trafficbuilder.ui.screen.signal.ConnectionsPanel;
import se.nornevan.software.trafficbuilder.ui.screen.signal.PriorityEditPanel;
import se.nornevan.software.trafficbuilder.game.view.ViewDialog;
import se.nornevan.software.trafficbuilder.game.widget.LayeredScreen;
import se.nornevan.software.trafficbuilder.model.GameContext;

public class ScreenLoader extends LayeredScreen {

    /**
     * The one GameContext handed to every layer built with a model, so they all act on the same
     * game.
     */
    private final GameContext gameState;

    /**
     * Stores the game context that addActors hands to the layers.
     */
    public ScreenLoader(DebugScreen screen, GameContext gameState) {
        this.gameState = gameState;
    }

    /**
     * Each call constructs a new instance of every layer listed.
     */
    @Override
    public void addActors() {
        addLayer( new SignalEditorScreen( gameState ) );
        addLayer( new LightPanel() );
        addLayer( new StyleEditorPanel(gameState) );

        addLayer( new TurnEditor() );
        addLayer( new ToolbarMenu() );

        addLayer( new PriorityEditPanel( gameState ) );
        addLayer( new ConnectionsPanel( gameState ) );

        addLayer( new SimpleToolbarMenu() );
        addLayer( new SettingsScreen() );
        addLayer( new BlopTypePanel( gameState ) );
        addLayer( new LogicBlopPanel( gameState ) );
        addLayer( new DecorationBlopPanel( gameState ) );
        addLayer( new HudBar() );
        addLayer( new StatsPanel() );
        addLayer( new InfoPanel(gameState) );
        addLayer( new TimeProgressPanel(gameState) );

        addLayer( new GameHud() );
        addLayer( new CancelDialog() );
        addLayer( new LanePanel() );
        addLayer( new TrafficScaleMenu() );
        addLayer( new EditorToolbar() );
        // Built with no listener, so its buttons do nothing until setListener is called on this
        // instance.
        addLayer( new GameOverDialog() );
        addLayer( new PauseMenu() );
        addLayer( new MapSettingsPanel() );
        addLayer( new SpeedometerPanel() );
        addLayer( new TimeMenu() );
        addLayer( new GameModePanel() );
        addLayer( new ModeMenu() );
        addLayer( new EndGamePanel() );

        // The only RouteLayer built here; MapViewport.refreshRoutes looks one up by class and
        // updates it with the map's view and projection.
        addLayer( new RouteLayer( gameState ), false );
        addLayer( new VehiclePanel() );

        addLayer( new DestinationSelector() );
        // Starts with an empty Image and gets its size only when resize is called.
        addLayer( new ImageFrame(), false );
        addLayer( new ControlProgramPanel( gameState ) );
        // Starts at a count of 0 with no listener, so its buttons do nothing until setListener is
        // called.
        addLayer( new StepControls() );

        addLayer( new SignalEditPanel( gameState ) );
        addLayer( new ItemPanel( gameState ) );
        addLayer( new NodeSelectionPanel( gameState ) );
        // HudScreen receives this loader rather than the game context.
        addLayer( new HudScreen(this) );
        addLayer( new SignalSettings(gameState) );

        addLayer( new FlowEditorPanel() );

        addLayer( new ConnectOnlyPanel() );
        // GameModePanel2 and PauseMenu2 are separate classes from GameModePanel and PauseMenu, so
        // both of each pair are layers.
        addLayer( new GameModePanel2() );
        addLayer( new ConfirmDialog() );
        // Fully qualified because the simple name ConfirmDialog already refers to the imported
        // ui.widgets class; the two are different types.
        addLayer( new se.nornevan.software.trafficbuilder.screen.ConfirmDialog() );
        addLayer( new SelectorPanel() );
        addLayer( new SignalPicker() );
        addLayer( new SignalDialog( gameState ) );
        addLayer( new PopupLayouter(gameState) );
        addLayer( new SignalSelector( gameState ) );
        addLayer( new StatusPanel() );

        addLayer( new GeneralSettingsPanel() );
        addLayer( new PauseMenu2() );

        addLayer( new SignalWindow( gameState ) );

        addLayer( new WelcomePanel() );

        // From here to the end every layer is added with false, and the view dialog, overlay and
        // widget layers get this loader.
        addLayer( new TouchPanel(), false );
        addLayer( new ViewDialog(this), false );

        addLayer( new OverlayMenu(this), false );
        addLayer( new OverlayPanel(this), false );
        addLayer( new OverlayDialog(this), false );
        addLayer( new OverlayPrompt(this), false );
        addLayer( new Widget(this), false );
    }
}
