/*
 * Builds the in-game main side menu of seven icon buttons, each forwarding its click to one
 * MainMenuListener method. They are laid out in a single flow row whose contents updateButtons
 * rebuilds. The constructor creates all seven buttons once and starts the row with only menu and
 * build, and callers then choose which optional buttons appear. No button changes game state
 * itself; every click goes through the listener, so clicks are ignored until setListener is
 * called. Getters expose several of the button instances, some typed as ToolItem, so callers can
 * change them directly.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import se.common.util.collection.TypedList;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;

/**
 * The main menu shown in game.
 */
public class MainMenu extends BaseScreen {

    /**
     * Set through setListener; every click handler checks it for null before calling.
     */
    private MainMenuListener listener;
    
    /**
     * Reused by updateButtons to collect the row; newArray gives toTypedArray a correctly typed
     * IconButton array.
     */
    private final TypedList<IconButton> buttonPool = new TypedList<IconButton>() {
        @Override
        protected IconButton[] newArray(final int size) {
            return new IconButton[size];
        }
    };

    private final IconButton menuButton;
    private final IconButton buildButton;
    private final IconButton trafficLightButton;
    private final IconButton stopButton;
    private final IconButton infoButton;
    private final IconButton trafficScaleButton;
    private final IconButton priorityButton;
    private final ButtonGroup buttonGroup;

    /**
     * Constructor
     */
    public MainMenu() {
        setWidth(80);

        menuButton = createLabel(Assets.getInstance().settingsToggle, Strings.get("im_menu"), true, false);
        menuButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                if (listener != null) {
                    listener.onMenu();
                }
            }
        });

        buildButton = createLabel(Assets.getInstance().buildIcon, Strings.get("im_build"), true, false);
        buildButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                if (listener != null) {
                    listener.onBuild();
                }
            }
        });

        trafficLightButton = createLabel(Assets.getInstance().settingsPanel, Strings.get("np_trafficlight"), true, false);
        trafficLightButton.addListener(
            new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {

                    if (listener != null) {
                        listener.onTrafficLight();
                    }
                }
            }
        );

        stopButton = createLabel(Assets.getInstance().wiresSecondaryGroup, Strings.get("np_stop"), true, false);
        stopButton.addListener(
            new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {

                    if (listener != null) {
                        listener.onStop();
                    }
                }
            }
        );

        infoButton = createLabel(Assets.getInstance().listener, Strings.get("mop_info"), true, false);
        infoButton.addListener(
            new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {

                    if (listener != null) {
                        listener.onInfo();
                    }
                }
            }
        );

        trafficScaleButton = createLabel(Assets.getInstance().trafficScaleIcon, Strings.get("gm_trafficscale"), true, false);
        trafficScaleButton.addListener(
            new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {

                    if (listener != null) {
                        listener.onTrafficScale();
                    }
                }
            }
        );

        priorityButton = createLabel(Assets.getInstance().priorityIcon, Strings.get("np_priority"), true, false);
        priorityButton.addListener(
            new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {

                    if (listener != null) {
                        listener.onPriority();
                    }
                }
            }
        );

        // Only menu and build appear until updateButtons is called with the real flags.
        buttonGroup = addFlowRow(menuButton, buildButton);
    
        refreshLayout();
    }


    /**
     * Update the visible main buttons. The menu, info, stop and traffic light
     * buttons are always visible.
     *
     * @param showBuild whether the build button is shown
     */
    public void updateButtons(
        final boolean showBuild,
        final boolean showTrafficScale,
        final boolean showPriority
    ) {
        // Cleared on each call so buttons from an earlier layout never carry over.
        buttonPool.clear();
        
        // Row order is priority, traffic scale, info, stop, traffic light, menu, build, with each
        // optional button dropped when its flag is false. For example, showBuild=true,
        // showTrafficScale=false and showPriority=true give priority, info, stop, traffic light,
        // menu, build (six buttons); all three false leave four.
        if (showPriority) {
            buttonPool.add(priorityButton);
        }

        if (showTrafficScale) {
            buttonPool.add(trafficScaleButton);
        }

        buttonPool.add(infoButton);
        buttonPool.add(stopButton);
        buttonPool.add(trafficLightButton);
        buttonPool.add(menuButton);

        if (showBuild) {
            buttonPool.add(buildButton);
        }
        
        // The whole row content is swapped at once from the typed array.
        buttonGroup.replaceItems(buttonPool.toTypedArray());
    }

    public interface MainMenuListener {
        void onMenu();

        void onBuild();

        void onTrafficLight();

        void onStop();

        void onInfo();

        void onTrafficScale();
        
        void onPriority();
    }

    /**
     * Replaces any earlier listener; null makes every button a no-op.
     */
    public void setListener(final MainMenuListener l) {
        this.listener = l;
    }
    
    /**
     * Getters hand out the live button instances, not copies, so changes made by callers show on
     * the menu.
     */
    public IconButton getTrafficScaleButton() {
        return trafficScaleButton;
    }
    
    public ToolItem getStopButton() {
        return stopButton;
    }
    
    public ToolItem getTrafficLightButton() {
        return trafficLightButton;
    }
    
    public ToolItem getInfoButton() {
        return infoButton;
    }

    public ToolItem getPriorityButton() {
        return priorityButton;
    }
    
}
