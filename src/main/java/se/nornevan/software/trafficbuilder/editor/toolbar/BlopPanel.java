/*
 * Builds the action selector (build or filter), a type selector filled from the given LightType
 * array, and a settings header whose handler opens and closes a settings group. Selector changes
 * go to the Listener: an action change reports the new index and, for build, sends the current
 * type again, while a type change sends the type looked up by its id. selectBlopType creates one
 * ItemDrawer per type on first use, caches it, loads it with the factory template and shows or
 * hides the settings area. applyBlopEvent later reloads that drawer with a concrete blop of the
 * same type.
 */
package se.nornevan.software.trafficbuilder.editor.toolbar;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.HashMap;
import java.util.Map;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.entity.ItemDrawer;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.entity.RoadElementFactory;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.widget.selection.MapCanvas;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.layout.MessageLabel;
import se.nornevan.software.trafficbuilder.ui.widget.select.ButtonList;
import se.nornevan.software.trafficbuilder.ui.widget.select.ButtonSelector;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectOption;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectionHandler;

// Toolbar panel for picking a blop action and a blop type, with a collapsible settings group
public abstract class BlopPanel extends BaseScreen {

    /*----------------------------------------------
    Constants
    ----------------------------------------------*/

    private static final float DEFAULT_PADDING = 200;

    /*----------------------------------------------
    Instance variables
    ----------------------------------------------*/

    private IconButton typeSelector;
    /**
     * Rebuilt from scratch on every setBlopTypes call.
     */
    private ButtonSelector<SelectOption> blopTypeGroup;
    /**
     * The drawer last chosen by selectBlopType; applyBlopEvent loads into it.
     */
    private ItemDrawer currentPanel;
    private LightType selectedBlop;
    /**
     * Must not be empty: setBlopTypes and setListener both read index 0 as the default type.
     */
    private LightType[] blopTypes;

    private Listener listener;

    /**
     * Drawers are created lazily, one per type, and the shown code never removes them.
     */
    private final Map<LightType, ItemDrawer> blopPanels = new HashMap<LightType, ItemDrawer>();
    /**
     * Ensures the initial onTypeChanged is sent only once over the panel's lifetime.
     */
    private boolean firstSelection = true;
    /**
     * Option id 0 is build and 1 is filter; only index 0 shows a type's settings in
     * selectBlopType.
     */
    private int selectedIndex = 0;

    private final IconButton blopActionButton;
    private final ButtonSelector<SelectOption> blopActionGroup;
    private final ButtonGroup selectorGroup;

    private final MessageLabel settingsLabel;
    private final ButtonGroup settingsGroup;

    /**
     * The handler and the canvas are passed to every drawer and are resized together with the
     * panel.
     */
    private SelectionHandler selectionHandler;
    private MapCanvas mapCanvas;

    private final GameContext screenContext;

    /*----------------------------------------------
    Constructor
    ----------------------------------------------*/

    public BlopPanel(final LightType[] availableTypes, final String label, final GameContext gameContext) {
        this.screenContext = gameContext;
        // The handler must exist before setBlopTypes, because the type selector registers with it.
        selectionHandler = new SelectionHandler(this);
        mapCanvas = new MapCanvas(this);

        setWidth(DEFAULT_PADDING);

        // selectorGroup is still null at this point, so setBlopTypes skips replaceItems;
        // addFlowRow places the groups further down.
        setBlopTypes(availableTypes);

        blopActionButton = createLabel(Assets.getInstance().buildIcon, Strings.get("blop_action"), true, false);
        blopActionGroup = new ButtonSelector<SelectOption>(blopActionButton, 300);
        blopActionGroup.setSelectionHandler(selectionHandler);

        final SelectOption actions[] = new SelectOption[] {
          new SelectOption(0, Assets.getInstance().buildIcon, Strings.get("blop_build")),
          new SelectOption(1, Assets.getInstance().filterIcon, Strings.get("blop_filter"))
        };
        // Options whose text contains a line break get 84 instead of 70 as the second size value.
        for (int i = 0; i < actions.length; i++) {
            final SelectOption option = actions[i];
            boolean splitText = option.getText().contains("\n");
            option.setSize(70, splitText ? 84 : 70);
        }
        // Build, id 0, starts out selected.
        blopActionGroup.setButtonList(new ButtonList(actions, 0));
        blopActionGroup.getButtonList().setSelectable(true);
        blopActionGroup.getButtonList().setEnabled(true);
        blopActionGroup.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
            @Override
            public void onSelectionChanged(SelectOption button, boolean selected) {
                // Without a listener, a change only clears the selection handler.
                if (listener != null) {
                    selectedIndex = button.getId();
                    // On a deselect, the index is read back from the list, so it reflects what is
                    // actually still selected.
                    if (!selected) {
                        selectedIndex = blopActionGroup.getButtonList().getSelectedIndex();
                    }
                    listener.onIndexChanged(selectedIndex);

                    blopActionButton.setIcon(((SelectOption) blopActionGroup.getButtonList().getSelected()).getIcon());
                    // Switching to build enables the type list again and sends the current type
                    // once more; filter disables the type list.
                    if (selectedIndex == 0) {
                        blopTypeGroup.getButtonList().setEnabled(true);
                        blopTypeGroup.getButtonList().refresh();
                        listener.onTypeChanged(LightType.findById(blopTypeGroup.getButtonList().getSelectedId(), blopTypes));
                    } else {
                        blopTypeGroup.getButtonList().setEnabled(false);
                    }
                }

                // Runs after every change, with or without a listener.
                selectionHandler.setOpenSelector(null);
            }
        });
        blopActionGroup.getButtonList().refresh();

        final com.badlogic.gdx.scenes.scene2d.ui.Image dropdown = new com.badlogic.gdx.scenes.scene2d.ui.Image(Assets.getInstance().dropdownIcon);
        dropdown.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);

        addTextItem(label, new Actor[0]);
        selectorGroup = addFlowRow(new Actor[]{blopActionGroup, blopTypeGroup});
        settingsLabel = addTextItem(Strings.get("mop_settings"), new Actor[]{dropdown});
        settingsGroup = addFlowRow();
        refreshLayout();

        // The handler flips settingsGroup between expanded and collapsed.
        settingsLabel.addToHeader(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                settingsGroup.setVisible(!settingsGroup.isVisible());
            }
        });
    }

    /**
     * Replaces the type selector completely; an empty array throws ArrayIndexOutOfBoundsException
     * at blopTypes[0].
     */
    public void setBlopTypes(final LightType[] types) {
        this.blopTypes = types;

        typeSelector = createLabel(Assets.getInstance().typeIcon, Strings.get("blop_type"), true, false);
        blopTypeGroup = new ButtonSelector<SelectOption>(typeSelector, 300);
        blopTypeGroup.setSelectionHandler(selectionHandler);

        final SelectOption elements[] = new SelectOption[blopTypes.length];
        int index = 0;
        for (int i = 0; i < blopTypes.length; i++) {
            final LightType blop = blopTypes[i];
            elements[index++] = new SelectOption(blop.getId(), blop.getIcon(), blop.getLabel());
        }
        for (int i = 0; i < elements.length; i++) {
            final SelectOption elem = elements[i];
            boolean splitText = elem.getText().contains("\n");
            if (splitText) {
                elem.setSize(90, 84);
            } else {
                elem.setSize(90, 70);
            }
        }

        // The first type is preselected, which matches the type that setListener sends first.
        blopTypeGroup.setButtonList(new ButtonList(elements, blopTypes[0].getId()));
        blopTypeGroup.getButtonList().setSelectable(true);
        blopTypeGroup.getButtonList().setEnabled(true);
        blopTypeGroup.setSelectionListener(new ButtonSelector.SelectionListener<SelectOption>() {
            @Override
            public void onSelectionChanged(SelectOption button, boolean selected) {
                if (listener != null) {
                    listener.onTypeChanged(LightType.findById(blopTypeGroup.getButtonList().getSelectedId(), blopTypes));
                }

                selectionHandler.setOpenSelector(null);
            }
        });

        // Only relevant after construction, when the row already exists and the old type group has
        // to be swapped out.
        if (selectorGroup != null) {
            selectorGroup.replaceItems(blopActionGroup, blopTypeGroup);
        }
    }

    @Override
    public void resize(float x, float y, float z) {
        // The panel is aligned first, then the handler and the canvas get the same three values.
        alignRightFraction(x, y, z);

        selectionHandler.updatePosition(x, y, z);
        mapCanvas.position(x, y, z);
    }

    @Override
    public void resetState() {
        // Clears any selection and the canvas target, and shows the settings header again.
        super.resetState();

        selectionHandler.setOpenSelector(null);
        mapCanvas.detach(null);

        settingsLabel.setVisible(true);
    }

    public void setListener(final Listener listener) {
        this.listener = listener;

        // Send initial selection
        if (this.listener != null && firstSelection) {
            firstSelection = false;
            this.listener.onTypeChanged(blopTypes[0]);
        }
    }

    /**
     * A null type restores the generic type icon and hides the settings. A type picked while
     * filter is active also hides them.
     */
    public void selectBlopType(final LightType type) {
        selectedBlop = type;
        if (type != null) {
            blopTypeGroup.getButtonList().setChecked(type.getId(), true);
            typeSelector.setIcon(type.getIcon());

            if (selectedIndex == 0) {
                currentPanel = blopPanels.get(type);
                if (currentPanel == null) {
                    // createDrawer receives (int) getWidth(), the handler and the canvas; it runs
                    // only on a cache miss.
                    currentPanel = type.createDrawer((int) getWidth(), selectionHandler, mapCanvas);
                    blopPanels.put(type, currentPanel);
                }
                if (currentPanel != null) {
                    // The drawer is loaded with the factory template each time the type is
                    // selected, so it shows default values until applyBlopEvent supplies a
                    // concrete blop.
                    currentPanel.setOwner(RoadElementFactory.getInstance().getElement(type), screenContext);
                    settingsGroup.replaceItems(currentPanel.getActors());
                }

                // createDrawer may return null, and in that case the settings header stays hidden.
                settingsLabel.setVisible(currentPanel != null);
                settingsGroup.setVisible(currentPanel != null);
            } else {
                settingsLabel.setVisible(false);
                settingsGroup.setVisible(false);
            }
        } else {
            typeSelector.setIcon(Assets.getInstance().typeIcon);

            settingsLabel.setVisible(false);
            settingsGroup.setVisible(false);
        }
    }

    /**
     * blop must be non-null; events for any type other than selectedBlop are ignored.
     */
    public void applyBlopEvent(final OverlayBase blop) {
        if (currentPanel != null && selectedBlop == blop.getType()) {
            currentPanel.setOwner(blop, screenContext);
        }
    }

    /*----------------------------------------------
    Inner classes
    ----------------------------------------------*/

    public static abstract class Listener {

        /**
         * Both callbacks do nothing by default, so a listener overrides only the ones it needs.
         */
        public void onTypeChanged(LightType blopType) {
        }

        public void onIndexChanged(int index) {
        }

    }

}
