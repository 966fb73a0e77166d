/*
 * Builds the settings menu screen, where each control either writes its value straight into the
 * Game or SoundSettings singletons or passes it on to an optional SettingsListener. The
 * constructor creates every widget, attaches its click, slider or selection handler, and then
 * stacks the widgets into flow rows and separators before calling refreshLayout once at the end.
 * resetState copies the stored settings back into the widgets, so the screen matches the game each
 * time it is reset, and resize positions the screen, its scroll and selection helpers, and the
 * UI-scale slider. The three dropdown selectors share one SelectionHandler, and resetState clears
 * its open selector.
 */
package se.nornevan.software.trafficbuilder.screen;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.ui.AccountManager;
import se.nornevan.software.trafficbuilder.controlled.sound.SoundSettings;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.signals.SignalLight;
import se.nornevan.software.trafficbuilder.signals.SignalRow;
import se.nornevan.software.trafficbuilder.ui.widget.MenuButton;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.widget.selection.ItemList;
import se.nornevan.software.trafficbuilder.widget.selection.MapCanvas;
import se.nornevan.software.trafficbuilder.ui.widget.select.ButtonList;
import se.nornevan.software.trafficbuilder.ui.widget.select.ButtonSelector;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectOption;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectionHandler;
import se.nornevan.software.trafficbuilder.widget.value.SliderRange;
import se.nornevan.software.trafficbuilder.widget.value.SliderWidget;
import se.nornevan.software.trafficbuilder.widget.value.TextSliderRange;

public class SettingsScreen extends BaseScreen {

    //
    // Members
    //
    private SettingsListener listener;

    // ui
    private final MapCanvas scrollHandler = new MapCanvas(this);
    /**
     * Shared by phasesSpinner, phasesSpinner2 and unitSpinner; resetState clears its open selector
     * and resize repositions it.
     */
    private final SelectionHandler selectionHandler = new SelectionHandler(this);
    /**
     * The getters are overridden to return the game's current UI-scale limits, so they do not
     * return the 0.1 and 5.0 given to the constructor.
     */
    private final SliderRange sliderRange = new SliderRange(0.1f, 5.0f, 0.1f, Strings.get("set_uisize")) {
        @Override public float getMax() {
            return Game.getInstance().getMaxUiScale();
        }
        @Override public float getMin() {
            return Game.getInstance().getMinUiScale();
        }
    };
    /**
     * Despite its name, this slider uses the UI-size range; resize sets it from Game.getUiScale(),
     * and user changes go to listener.onAutoSaveChanged.
     */
    private final SliderWidget autoSaveSlider = new SliderWidget(50, 50, 190, sliderRange);
    /**
     * Language array from Strings.getLanguages(), kept as the choices shown in languageList.
     */
    private final Strings.Language[] languages;
    private final ItemList<Strings.Language> languageList;
    private final IconButton leftHandedCheck;
    private final IconButton soundCheck;
    private final IconButton musicCheck;
    private final MenuButton accountsButton;
    private final MenuButton adConsentButton;
    private final MenuButton commandButton;
    private final IconButton onlySupportedCheck;
    private final IconButton tutsCheck;
    private final IconButton resetTutsCheck;
    private final IconButton lightZoneCheck;
    private final IconButton allRedCheck;

    private final IconButton editPhasesButton;
    private final ButtonSelector<SignalRow> phasesSpinner;

    private final IconButton editPhasesButton2;
    private final ButtonSelector<SignalRow> phasesSpinner2;

    private final IconButton unitLabel;
    private final ButtonSelector<SelectOption> unitSpinner;

    private final SliderWidget autoSaveDelaySlider;

    /**
     * Row holding leftHandedCheck and onlySupportedCheck, kept so setGroupsEnabled can hide it.
     */
    private final ButtonGroup leftHandedGroup;
    private final ButtonGroup languageGroup;
    private final ButtonGroup accountsGroup;

    //
    // Constructor
    //

    public SettingsScreen() {
        super(true);

        // ui size slider
        autoSaveSlider.setListener(new SliderWidget.SliderListener() {
            @Override public void onValueChanged(float value) {
                if (listener != null)
                    listener.onAutoSaveChanged(value);
            }
        });

        languages = Strings.getLanguages();
        languageList = new ItemList<Strings.Language>(50);
        languageList.setSize(290, 50);
        languageList.setChoices(languages);
        languageList.setIndicatorListener(scrollHandler);
        languageList.setChoiceListener(new ItemList.ListListener<Strings.Language>() {
            @Override public void onChoice(Strings.Language item) {
                if (listener != null)
                    listener.onLanguageChanged(item);
            }
        });

        leftHandedCheck = createLabel(Assets.getInstance().checkIcon, Strings.get("set_lefthanded"), true, false);
        leftHandedCheck.setSize(90, 70);
        leftHandedCheck.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // The handler flips the box itself and then reads it, so onChanged receives the
                // new state: a click on an unchecked box sends true.
                leftHandedCheck.setChecked(!leftHandedCheck.isChecked());
                if (listener != null)
                    listener.onChanged(leftHandedCheck.isChecked());
            }
        });
        // Half the content width, so two of these labels can share one of the paired flow rows
        // built at the end of the constructor.
        leftHandedCheck.setWidth(getContentWidth() / 2);

        soundCheck = createLabel(Assets.getInstance().soundIcon, Strings.get("im_sound"), true, false);
        soundCheck.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                soundCheck.setChecked(!soundCheck.isChecked());
                // Sound and music are written to SoundSettings at once and are not passed to the
                // listener.
                SoundSettings.getInstance().setSoundEnabled(soundCheck.isChecked());
            }
        });
        soundCheck.setWidth(getContentWidth() / 2);

        musicCheck = createLabel(Assets.getInstance().musicIcon, Strings.get("im_music"), true, false);
        musicCheck.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                musicCheck.setChecked(!musicCheck.isChecked());
                SoundSettings.getInstance().setMusicEnabled(musicCheck.isChecked());
            }
        });
        musicCheck.setWidth(getContentWidth() / 2);

        accountsButton = new MenuButton(Assets.getInstance().accountsIcon, Strings.get("set_accounts"));
        accountsButton.setSize(getContentWidth() - 10, 50);
        accountsButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null)
                    listener.onAccounts();
            }
        });

        adConsentButton = new MenuButton(Assets.getInstance().adConsentIcon, Strings.get("set_ad_consent"));
        adConsentButton.setSize(getContentWidth() - 10, 50);
        adConsentButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // Goes straight to the ad manager; there is no listener hook for this button.
                AccountManager.getInstance().getAdManager().showConsentDialog();
            }
        });

        commandButton = new MenuButton(Assets.getInstance().commandIcon, Strings.get("set_command"));
        commandButton.setSize(getContentWidth() - 10, 50);
        commandButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null)
                    listener.onCommand();
            }
        });

        onlySupportedCheck = createLabel(Assets.getInstance().checkIcon, Strings.get("set_only_supported"), true, false);
        onlySupportedCheck.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                onlySupportedCheck.setChecked(!onlySupportedCheck.isChecked());
                // Like the tutorial, light-zone and all-red boxes, this one toggles itself and
                // stores the new value in Game directly.
                Game.getInstance().setOnlySupported(onlySupportedCheck.isChecked());
            }
        });
        onlySupportedCheck.setWidth(getContentWidth() / 2);

        tutsCheck = createLabel(Assets.getInstance().checkIcon, Strings.get("set_enable_tuts"), true, false);
        tutsCheck.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                tutsCheck.setChecked(!tutsCheck.isChecked());
                Game.getInstance().setHintsEnabled(tutsCheck.isChecked());
            }
        });
        tutsCheck.setWidth(getContentWidth() / 2);

        resetTutsCheck = createLabel(Assets.getInstance().checkIcon, Strings.get("set_reset_tuts"), true, false);
        resetTutsCheck.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // Resetting works once per showing. Only the first press, while unchecked, resets
                // the tutorials, and after that the box stays checked until resetState clears it.
                if (!resetTutsCheck.isChecked())
                    Game.getInstance().resetTutorials();
                resetTutsCheck.setChecked(true);
            }
        });
        resetTutsCheck.setWidth(getContentWidth() / 2);

        lightZoneCheck = createLabel(Assets.getInstance().checkIcon, Strings.get("set_light_zone"), true, false);
        lightZoneCheck.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                lightZoneCheck.setChecked(!lightZoneCheck.isChecked());
                Game.getInstance().setLightZone(lightZoneCheck.isChecked());
            }
        });
        lightZoneCheck.setWidth(getContentWidth() / 2);

        allRedCheck = createLabel(Assets.getInstance().checkIcon, Strings.get("set_all_red"), true, false);
        allRedCheck.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                allRedCheck.setChecked(!allRedCheck.isChecked());
                Game.getInstance().setAllRed(allRedCheck.isChecked());
            }
        });
        allRedCheck.setWidth(getContentWidth() / 2);

        editPhasesButton = createLabel(Assets.getInstance().editPhasesIcon, Strings.get("set_edit_phases"), true, false);
        editPhasesButton.setWidth(getContentWidth() / 2);
        // The selector uses the edit-phases label as its visible face and opens a list across the
        // full content width.
        phasesSpinner = new ButtonSelector<>(editPhasesButton, getContentWidth());
        phasesSpinner.setSelectionHandler(selectionHandler);

        // The first SignalRow argument is the style index passed to setPrimarySignalStyle; the
        // SignalLight arguments only describe how the row looks.
        SignalRow rows[] = new SignalRow[] {
                new SignalRow(0, new SignalLight(1, 0, 0), new SignalLight(0, 0, 1)),
                new SignalRow(1, new SignalLight(1, 0, 0), new SignalLight(0, 1, 0), new SignalLight(0, 0, 1)),
                new SignalRow(2, new SignalLight(1, 0, 0), new SignalLight(1, 1, 0), new SignalLight(0, 0, 1)),
                new SignalRow(5, new SignalLight(1, 0, 0), new SignalLight(2, 0, 0), new SignalLight(0, 0, 1)),
        };
        for (int i = 0; i < rows.length; i++) {
            // Every primary row gets the same 150 by 60 size, while the secondary rows below use
            // 215 by 60, since some of those have four lights.
            rows[i].setSize(150, 60);
        }
        ButtonList buttonList = new ButtonList(rows, -1);
        phasesSpinner.setButtonList(buttonList);
        // Only one style can be chosen at a time, and the list closes as soon as one is picked.
        phasesSpinner.getButtonList().setSingleSelection(true);
        phasesSpinner.getButtonList().setCloseOnSelect(true);
        phasesSpinner.setSelectionListener(new ButtonSelector.SelectionListener<SignalRow>() {
            @Override public void onSelectionChanged(SignalRow item, boolean isSelected) {
                // The row's own index is stored, not its place in the list.
                Game.getInstance().setPrimarySignalStyle(item.getIndex());
            }
        });
        editPhasesButton2 = createLabel(Assets.getInstance().editPhases2Icon, Strings.get("set_edit_phases"), true, false);
        editPhasesButton2.setWidth(getContentWidth() / 2);
        phasesSpinner2 = new ButtonSelector<>(editPhasesButton2, getContentWidth());
        phasesSpinner2.setSelectionHandler(selectionHandler);

        // Secondary styles use indices 1, 2, 6, 4 and 3 in this order, so the position in the list
        // and the stored index differ: picking the third row stores 6.
        rows = new SignalRow[] {
                new SignalRow(1, new SignalLight(0, 0, 1), new SignalLight(0, 1, 0), new SignalLight(1, 0, 0)),
                new SignalRow(2, new SignalLight(0, 0, 1), new SignalLight(1, 1, 0), new SignalLight(1, 0, 0)),
                new SignalRow(6, new SignalLight(0, 0, 1), new SignalLight(0, 0, 2), new SignalLight(1, 0, 0)),
                new SignalRow(4, new SignalLight(0, 0, 1), new SignalLight(0, 1, 1), new SignalLight(0, 1, 0), new SignalLight(1, 0, 0)),
                new SignalRow(3, new SignalLight(0, 0, 1), new SignalLight(0, 0, 2), new SignalLight(0, 1, 0), new SignalLight(1, 0, 0)),
        };
        for (int i = 0; i < rows.length; i++) {
            rows[i].setSize(215, 60);
        }
        buttonList = new ButtonList(rows, -1);
        phasesSpinner2.setButtonList(buttonList);
        phasesSpinner2.getButtonList().setSingleSelection(true);
        phasesSpinner2.getButtonList().setCloseOnSelect(true);
        phasesSpinner2.setSelectionListener(new ButtonSelector.SelectionListener<SignalRow>() {
            @Override public void onSelectionChanged(SignalRow item, boolean isSelected) {
                Game.getInstance().setSecondarySignalStyle(item.getIndex());
            }
        });

        // The text content is replaced by the unit icon on the next line and by the selected
        // unit's label in resetState.
        unitLabel = createLabel("NA", Strings.get("set_unit"), true, false);
        unitLabel.setIcon(Assets.getInstance().unitIcon);
        unitLabel.setWidth(getContentWidth() / 2);
        // The unit selector gets a fixed width of 180, unlike the phase selectors, which span the
        // content width.
        unitSpinner = new ButtonSelector<>(unitLabel, 180);
        unitSpinner.setSelectionHandler(selectionHandler);

        // option id 0 is km/h, 1 is mph
        SelectOption options[] = new SelectOption[] {
                new SelectOption(0, Assets.getInstance().unitIcon, Strings.get("aa_kmh"), null),
                new SelectOption(1, Assets.getInstance().unitIcon, Strings.get("aa_mph"), null),
        };

        for (int i = 0; i < options.length; i++) {
            options[i].setSize(46, 46);
        }

        // Both unit options share unitIcon, so the caption is the only thing that tells them
        // apart.
        ButtonList signsList = new ButtonList(options, 50);
        unitSpinner.setButtonList(signsList);
        unitSpinner.getButtonList().setSingleSelection(true);
        unitSpinner.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {

            @Override public void onSelectionChanged(SelectOption item, boolean isSelected) {
                // Option id 0 means metric, so picking the mph option (id 1) calls
                // setMetric(false).
                Game.getInstance().setMetric(item.getId() == 0);
                // The label shows the caption of the newly selected option, the same text
                // resetState puts there.
                unitLabel.setText(((SelectOption) unitSpinner.getButtonList().getSelected()).getCaption());
                if (listener != null)
                    listener.onUnitChanged();
            }
        });

        // The width leaves 110 units of the content width for the slider's other parts; the range
        // runs from 0 to 30 in steps of 1.
        autoSaveDelaySlider = new SliderWidget(50, 50, (int)getContentWidth() - 100 - 10, new TextSliderRange(0, 30, 1, Strings.get("set_autosave")) {
            @Override public String format(float range) {
                // The raw value is rounded first: 12.6 shows as 13 in the unit text, and anything
                // that rounds to 0 or less shows the disabled text.
                int value = Math.round(range);
                return value <= 0 ? Strings.get("set_autosave_disabled") : String.format(Strings.get("set_autosave_unit"), value);
            }
        });
        autoSaveDelaySlider.setListener(new SliderWidget.SliderListener() {
            @Override public void onValueChanged(float value) {
                // The same rounding as in format is used, so the stored interval matches the
                // number shown; 0 is the value displayed as disabled.
                int iValue = Math.round(value);
                Game.getInstance().setAutoSaveInterval(iValue);
            }
        });

        // Rows appear top to bottom in the order they are added here, and the returned groups are
        // kept only for rows that setGroupsEnabled can hide.
        addTextItem(Strings.get("mm_settings"), new com.badlogic.gdx.scenes.scene2d.Actor[0]);
        addFlowRow(new com.badlogic.gdx.scenes.scene2d.Actor[]{soundCheck, musicCheck});

        leftHandedGroup = addFlowRow(new com.badlogic.gdx.scenes.scene2d.Actor[]{leftHandedCheck, onlySupportedCheck});
        addFlowRow(new com.badlogic.gdx.scenes.scene2d.Actor[]{tutsCheck, resetTutsCheck});
        addFlowRow(new com.badlogic.gdx.scenes.scene2d.Actor[]{lightZoneCheck, allRedCheck});
        addFlowRow(new com.badlogic.gdx.scenes.scene2d.Actor[]{phasesSpinner, phasesSpinner2});
        addFlowRow(new com.badlogic.gdx.scenes.scene2d.Actor[]{unitSpinner});
        addSeparator();
        addFlowRow(new com.badlogic.gdx.scenes.scene2d.Actor[]{autoSaveDelaySlider});
        addSeparator();
        addFlowRow(new com.badlogic.gdx.scenes.scene2d.Actor[]{autoSaveSlider});
        addSeparator();
        languageGroup = addFlowRow(new com.badlogic.gdx.scenes.scene2d.Actor[]{languageList});
        addSeparator();
        accountsGroup = addFlowRow(new com.badlogic.gdx.scenes.scene2d.Actor[]{accountsButton});
        addFlowRow(new com.badlogic.gdx.scenes.scene2d.Actor[]{adConsentButton});
        addFlowRow(new com.badlogic.gdx.scenes.scene2d.Actor[]{commandButton});
        addSeparator();
        // Called once, after every row and separator is added, so the layout sees all of them.
        refreshLayout();
    }

    //
    // BaseScreen implementation
    //

    @Override public void resize(float dtSec, float myOpacity, float parentOpacity) {
        super.resize(dtSec, myOpacity, parentOpacity);

        // The screen is centred after the base class resizes it, and the scroll and selection
        // helpers are placed after that.
        centerOn(dtSec, myOpacity, parentOpacity);

        scrollHandler.position(dtSec, myOpacity, parentOpacity);
        selectionHandler.updatePosition(dtSec, myOpacity, parentOpacity);

        // Pulls the game's current UI scale into the slider, so it follows changes made elsewhere.
        setAutoSaveValue(Game.getInstance().getUiScale());
    }

    @Override public void resetState() {
        super.resetState();
        // Both helpers are reset before the widgets are reloaded, so no scroll indicator or open
        // dropdown remains from an earlier showing.
        scrollHandler.detach(null);
        selectionHandler.setOpenSelector(null);

        soundCheck.setChecked(SoundSettings.getInstance().isSoundEnabled());
        musicCheck.setChecked(SoundSettings.getInstance().isMusicEnabled());
        onlySupportedCheck.setChecked(Game.getInstance().isOnlySupported());
        lightZoneCheck.setChecked(Game.getInstance().isLightZone());
        tutsCheck.setChecked(Game.getInstance().isHintsEnabled());
        // Always unchecked here, so the reset-tutorials box can be used once more after each
        // reset.
        resetTutsCheck.setChecked(false);
        allRedCheck.setChecked(Game.getInstance().isAllRed());
        // The stored style is handed to the ButtonList with true; which selection rule ButtonList
        // applies to that number is decided inside ButtonList.
        phasesSpinner2.getButtonList().setChecked(Game.getInstance().getSecondarySignalStyle(), true);
        phasesSpinner.getButtonList().setChecked(Game.getInstance().getPrimarySignalStyle(), true);
        // Maps the metric flag back to the option ids: true selects 0, false selects 1.
        unitSpinner.getButtonList().setChecked(Game.getInstance().isMetric() ? 0 : 1, true);
        // Must run after the selection above, since it reads the caption of whatever is now
        // selected.
        unitLabel.setText(((SelectOption) unitSpinner.getButtonList().getSelected()).getCaption());
        autoSaveDelaySlider.setValue(Game.getInstance().getAutoSaveInterval());
    }

    //
    // Public methods
    //

    public void setGroupsEnabled(boolean allEnabled) {
        accountsGroup.setVisible(!allEnabled);
        languageGroup.setVisible(!allEnabled);
        leftHandedGroup.setVisible(!allEnabled);
    }

    public void setAccountsEnabled(boolean enabled) {
        // Only enables or disables the button; its row stays visible unless setGroupsEnabled hides
        // it.
        accountsButton.setEnabled(enabled);
    }

    public void setListener(SettingsListener listener) {
        // Replaces any earlier listener; null is allowed, since every callback checks for it
        // first.
        this.listener = listener;
    }

    private void setAutoSaveValue(float value) {
        autoSaveSlider.setValue(value);
    }

    public void onLanguageChanged(Strings.Language languageDat) {
        // Moves the list to the given language through select2; the choice listener that calls
        // listener.onLanguageChanged is attached in the constructor.
        languageList.select2(languageDat);
    }

    public void setLeftHanded(boolean leftHanded) {
        // Only sets the box; onChanged is sent from the click handler, not from this call.
        leftHandedCheck.setChecked(leftHanded);
    }

    //
    // Inner classes
    //
    public static abstract class SettingsListener {
        public void onCommand() {
        }

        public void onAutoSaveChanged(float value) {
        }

        public void onLanguageChanged(Strings.Language item) {
        }
        /**
         * Called with the left-handed box's state after a click has toggled it.
         */
        public void onChanged(boolean leftHanded) {
        }

        public void onAccounts() {
        }

        /**
         * Called after the unit is stored in Game and the unit label is updated, so the new value
         * can be read from Game.
         */
        public void onUnitChanged() {
        }
    }
}
