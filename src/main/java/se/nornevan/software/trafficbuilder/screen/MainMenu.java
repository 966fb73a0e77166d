/*
 * Builds the main menu as a 300-wide panel with seven 290-by-50 buttons: play, simulator, build,
 * settings, about, report bug and rate. Every button follows the same pattern: create it with an
 * icon and a localized caption, size it, and forward its click to one MenuListener method. Nothing
 * happens on a click until setListener supplies a listener. The buttons share a single flow row
 * between two spacers, and finishLayout runs last so it sees every row.
 */
package se.nornevan.software.trafficbuilder.screen;

import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.MenuButton;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

public class MainMenu extends BaseScreen {
    private final MenuButton playButton;
    private final MenuButton simulatorButton;
    private final MenuButton buildButton;
    private final MenuButton settingsButton;
    private final MenuButton aboutButton;
    private final MenuButton reportBugButton;
    private final MenuButton rateButton;
    /**
     * This stays null until setListener is called, which is why each click handler checks it
     * before calling.
     */
    private MenuListener listener;

    public MainMenu() {
        // Runs before any button is made, because every button below is passed getWidth() - 10 read
        // right after this call.
        setWidth(300);

        // Every button is 10 narrower than the 300 panel, so 290 wide, and 50 high.
        playButton = new MenuButton(Assets.getInstance().menuButtonIcon, Strings.get("mm_play"));
        playButton.setSize(getWidth() - 10, 50);
        playButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onPlay();
                }
            }
        });

        // Its caption comes from the "gm_simulator" key, while the other buttons use "mm_" keys.
        simulatorButton = new MenuButton(Assets.getInstance().menuButtonIcon, Strings.get("gm_simulator"));
        simulatorButton.setSize(getWidth() - 10, 50);
        simulatorButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onSimulator();
                }
            }
        });

        buildButton = new MenuButton(Assets.getInstance().buildIcon, Strings.get("mm_build"));
        buildButton.setSize(getWidth() - 10, 50);
        buildButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onBuild();
                }
            }
        });

        settingsButton = new MenuButton(Assets.getInstance().settingsIcon, Strings.get("mm_settings"));
        settingsButton.setSize(getWidth() - 10, 50);
        settingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onSettings();
                }
            }
        });

        aboutButton = new MenuButton(Assets.getInstance().aboutIcon, Strings.get("mm_about"));
        aboutButton.setSize(getWidth() - 10, 50);
        aboutButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onAbout();
                }
            }
        });

        reportBugButton = new MenuButton(Assets.getInstance().reportBugIcon, Strings.get("mm_reportBug"));
        reportBugButton.setSize(getWidth() - 10, 50);
        reportBugButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onReportBug();
                }
            }
        });

        rateButton = new MenuButton(Assets.getInstance().rateIcon, Strings.get("mm_rateGame"));
        rateButton.setSize(getWidth() - 10, 50);
        rateButton.addListener(new ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onRateGame();
                }
            }
        });

        // The spacers above and below the button row give the menu its top and bottom margins.
        addDefaultSpacer();

        // All seven buttons go into a single addFlowRow call, in this order.
        addFlowRow(
                playButton, simulatorButton,
                buildButton, settingsButton,
                aboutButton, reportBugButton, rateButton
        );

        addDefaultSpacer();
        // finishLayout runs after all rows are added, so the layout covers every button.
        finishLayout();
    }

    /**
     * Replaces any earlier listener. Passing null makes every button ignore clicks.
     */
    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the abstract listener classes in the other screens, this interface has no default
     * bodies. An implementer must provide all seven callbacks, one for each button.
     */
    public interface MenuListener {
        void onPlay();
        void onSimulator();
        void onBuild();
        void onSettings();
        void onAbout();

        void onReportBug();

        void onRateGame();
    }
}
