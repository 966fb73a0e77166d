/*
 * Builds the top-level map settings menu: two rows open text-entry dialogs for the map title and
 * description, and three link rows hand navigation off to other screens. Each dialog is pre-filled
 * from the attached Settings2 model, and the confirmed text is written back through the matching
 * TextInputListener. Navigation goes to a NavigationListener whose callbacks are empty by default,
 * so a caller overrides only the destinations it handles.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.Input.TextInputListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import se.nornevan.software.trafficbuilder.ui.widget.MenuButton;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.maps.Settings2;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;

public class MapSettingsPanel extends BaseScreen {

    private MapSettingsPanel.NavigationListener navigationListener;
    private final MenuButton gameModeButton;
    private final MenuButton generalButton;

    /**
     * Every callback has an empty default body, so a subclass implements only the ones it needs.
     */
    public static abstract class NavigationListener {
        public void onVehicle() { }
        public void onGeneral() { }
        public void onGameMode() { }
    }

    /**
     * The text rows and their input listeners read and write this with no null check, so it must
     * be set before those rows are used.
     */
    private Settings2 model;

    /**
     * Receives the description dialog's result, and cancelling leaves the model's note unchanged.
     */
    private final TextInputListener descriptionListener = new TextInputListener() {
        @Override
        public void input(String text) {
            model.setNote(text);
        }

        @Override
        public void canceled() {
        }
    };

    /**
     * Same pattern for the title: confirmed text replaces the model's title, and cancelling
     * changes nothing.
     */
    private final TextInputListener nameListener = new TextInputListener() {
        @Override
        public void input(String text) {
            model.setTitle(text);
        }

        @Override
        public void canceled() {
        }
    };

    private final MenuButton mapNameField;
    private final MenuButton vehicleButton;
    private final MenuButton mapDescField;

    public MapSettingsPanel() {

        // Map name
        mapNameField = new MenuButton(Strings.get("im_mapname"));
        // All five rows share one size: 50 narrower than the content width and 50 high.
        mapNameField.setSize(getContentWidth() - 50f, 50f);
        mapNameField.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens a single-line input pre-filled with the current title and limited to 256
                // characters. The entered text comes back later through nameListener, not as a
                // return value.
                AccountManager.getInstance().getView().showTextInput(nameListener, Strings.get("im_mapname"),
                        model.getTitle(), "", 256);
            }
        });

        mapDescField = new MenuButton(Strings.get("im_mapdesc"));
        mapDescField.setSize(getContentWidth() - 50f, 50f);
        mapDescField.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The description uses the long-text variant with a 1024-character limit,
                // pre-filled from the current note.
                AccountManager.getInstance().getView().showMultiLineTextInput(descriptionListener, Strings.get("im_mapdesc"),
                        model.getNote(), "", 1024);
            }
        });

        // Vehicle button
        vehicleButton = new MenuButton(Strings.get("im_vehicle"));
        vehicleButton.setSize(getContentWidth() - 50f, 50f);
        vehicleButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // With no listener set, the click does nothing.
                if (navigationListener != null) {
                    navigationListener.onVehicle();
                }
            }
        });

        // General settings button
        generalButton = new MenuButton(Strings.get("im_general"));
        generalButton.setSize(getContentWidth() - 50f, 50f);
        generalButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (navigationListener != null) {
                    navigationListener.onGeneral();
                }
            }
        });

        // GameMode button
        gameModeButton = new MenuButton(Strings.get("gm_selectgamemode"));
        gameModeButton.setSize(getContentWidth() - 50f, 50f);
        gameModeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (navigationListener != null) {
                    navigationListener.onGameMode();
                }
            }
        });

        // Rows are added in display order: the heading, name, description and then the three
        // navigation links, each followed by a spacer.
        addTextItem(Strings.get("im_mapsettings"));
        addDefaultSpacer();

        addCenteredRow(mapNameField);
        addDefaultSpacer();

        addCenteredRow(mapDescField);
        addDefaultSpacer();

        addCenteredRow(vehicleButton);
        addDefaultSpacer();

        addCenteredRow(generalButton);
        addDefaultSpacer();

        addCenteredRow(gameModeButton);
        addDefaultSpacer();

        refreshLayout();
    }

    @Override
    public void resize(float x, float y, float width) {
        // Positioning only centers the panel within the given bounds.
        centerOn(x, y, width);
    }

    public void setModel(Settings2 model) {
        // Only stores the reference. The rows show fixed labels, so nothing needs refreshing.
        this.model = model;
    }

    public void setNavigationListener(MapSettingsPanel.NavigationListener navigationListener) {
        // Replaces any earlier listener, and null turns the three navigation rows into no-ops.
        this.navigationListener = navigationListener;
    }
}
