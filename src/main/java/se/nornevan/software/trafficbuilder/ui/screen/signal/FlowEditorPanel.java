/*
 * Shows one row per vehicle kind of a road node's segment and lets the user set that kind's spawn
 * rate with a slider. setFlow must run before the rows are meaningful: it binds each row to one of
 * the node's SpawnRate objects, greys out rows that no neighbouring segment can carry, and swaps
 * the rows into the lane list. Rows are built once per network value and cached, so one set of
 * rows is rebound to each node that uses that network. The title and edit buttons pass the current
 * node to FlowListener. stageFocus is shared by every row's selector: act drives it each frame and
 * onDeactivate closes whatever it has open.
 */
package se.nornevan.software.trafficbuilder.ui.screen.signal;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.HashMap;
import java.util.Map;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.road.node.SpawnRate;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;
import se.nornevan.software.trafficbuilder.ui.widget.MenuButton;
import se.nornevan.software.trafficbuilder.ui.widget.MenuButton;
import se.nornevan.software.trafficbuilder.ui.widget.TextLabel;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.widget.layout.IconImage;
import se.nornevan.software.trafficbuilder.ui.widget.range.RateSliderRange;
import se.nornevan.software.trafficbuilder.ui.widget.select.ButtonSelector;
import se.nornevan.software.trafficbuilder.ui.widget.select.ImageButton;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectionHandler;
import se.nornevan.software.trafficbuilder.ui.widget.slider.Slider;

public class FlowEditorPanel extends BaseScreen {

    private RoadNode flow;
    private FlowListener listener;
    /**
     * Keyed by the value of element.getNetwork(); all nodes whose segments return the same network
     * share one row array and its sliders.
     */
    private final Map<RoadElementType, LaneRow[]> rowsByRoute = new HashMap<>();
    private SelectionHandler stageFocus;
    private final MenuButton editButton;
    private final ButtonGroup laneList;

    public FlowEditorPanel() {
        setWidth(200);

        stageFocus = new SelectionHandler(this);

        Actor titleButton = addTextButtonItem();
        titleButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {

            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // With no listener the click is ignored; if setFlow has not run yet, the listener
                // receives null.
                if (listener != null) {
                    listener.onFlowSelected(flow);
                }
            }
        });

        editButton = new MenuButton(Strings.get("sp_editFlow"), Assets.getInstance().textStyle);
        editButton.setHeight(50f);
        editButton.setSize(getWidth() - 10f, 50);
        editButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {

            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                if (listener != null) {
                    listener.onFlowEdited(flow);
                }
            }
        });


        addTextItem(Strings.get("sp_title"), new Actor[]{titleButton});

        addDefaultSpacer();
        laneList = addFlowRow();
        addDefaultSpacer();

        addSeparator();
        addDefaultSpacer();
        addCenteredRow(editButton);
        addDefaultSpacer();


        refreshLayout();
    }

    @Override
    public void resize(float delta, float parentAlpha, float parentScale) {
        alignRight(delta, parentAlpha, parentScale);
        // The handler is updated after the panel aligns itself, so an open selector follows the
        // panel's new position in the same frame.
        stageFocus.updatePosition(delta, parentAlpha, parentScale);
    }

    @Override
    public void onHide() {
        super.onHide();
        // Closing the open selector here means a row's popup never stays open after the panel is
        // hidden.
        stageFocus.setOpenSelector(null);
    }

    public void setFlow(RoadNode flow) {
        this.flow = flow;

        // Every node opened in this panel has spawn-all turned off, even if the user changes
        // nothing.
        flow.setSpawnAll(false);

        SpawnRate[] sources = flow.getSpawnRates();
        LaneRow[] rows = getRows(flow.getSegment());

        // Row i is paired with spawn rate i, so getSpawnRates() must have at least as many
        // entries, in lane-type order, as there are rows; fewer entries throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < rows.length; i++) {
            boolean supported = false;
            for (int j = 0; j < flow.getNextCount(); j++) {
                if (flow.getNextLink(j).getNode().getSegment().isLaneEnabled(rows[i].getType())) {
                    supported = true;
                    break;
                }
            }
            // A lane counts as supported if any following segment enables it; only on two-way
            // networks are preceding segments also checked, so on a one-way network a kind
            // reachable only backwards is shown inactive.
            if (!supported && !flow.getSegment().getNetwork().isOneWay()) {
                for (int j = 0; j < flow.getPrevCount(); j++) {
                    if (flow.getPrevLink(j).getNode().getSegment().isLaneEnabled(rows[i].getType())) {
                        supported = true;
                        break;
                    }
                }
            }
            rows[i].setActive(supported);
            // Rebinding is needed because the cached rows may still point at another node's rates;
            // setSource also pushes the new rate into the slider and label.
            rows[i].setSource(sources[i]);
        }

        laneList.replaceItems(rows);
    }

    private LaneRow[] getRows(RoadElement element) {
        // A cache hit skips rebuilding, so rows keep their widgets and handler links between
        // nodes.
        LaneRow[] rows = rowsByRoute.get(element.getNetwork());
        if (rows != null) {
            return rows;
        }

        VehicleClass.VehicleKind[] laneTypes = element.getLaneTypes();
        // a trailing service vehicle type gets no row
        LaneRow[] laneRows = new LaneRow[laneTypes[laneTypes.length - 1] == VehicleKind.SERVICE_VEHICLES ? laneTypes.length - 1 : laneTypes.length];
        for (int j = 0; j < laneRows.length; j++) {
            VehicleKind t = laneTypes[j];
            laneRows[j] = new LaneRow(t);
        }
        rowsByRoute.put(element.getNetwork(), laneRows);
        return laneRows;
    }

    public void setListener(FlowListener listener) {
        this.listener = listener;
    }

    public interface FlowListener {
        void onFlowSelected(RoadNode node);
        void onFlowEdited(RoadNode node);
    }

    private class LaneRow extends BaseGroup {

        private SpawnRate source;
        private final Slider slider;
        private final TextLabel valueLabel;
        private final TextLabel unitLabel;
        private final IconImage icon;

        private final RateSliderRange formatter = new RateSliderRange();
        private final VehicleClass.VehicleKind type;
        private final MenuButton group;
        private final ButtonSelector<ImageButton> scrollPane;

        public LaneRow(VehicleKind type) {
            setClip(false);
            this.type = type;

            this.icon = new IconImage(type.getTexture());

            addActor(icon);

            group = new MenuButton("");

            slider = new Slider(330, formatter);
            slider.setListener(new Slider.SliderListener() {

                @Override
                public void onValueChanged(float value) {
                    // Slider moves made before setSource has bound a rate are dropped.
                    if (source != null) {
                        source.setFrequency(value);
                        updateValue(value);
                    }
                }
            });

            valueLabel = new TextLabel("0", Assets.getInstance().valueStyle);
            valueLabel.setAlignment(1);
            valueLabel.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
            addActor(valueLabel);

            unitLabel = new TextLabel(Strings.get("sp_unit"), Assets.getInstance().unitStyle);
            unitLabel.setAlignment(1);
            unitLabel.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
            addActor(unitLabel);

            icon.setX(10);

            valueLabel.setPosition(icon.getX() + icon.getWidth(), 11);
            valueLabel.setWidth(FlowEditorPanel.this.getWidth() - valueLabel.getX() - 5);
            valueLabel.fitToWidth(valueLabel.getWidth());
            unitLabel.setPosition(valueLabel.getX(), 32);
            unitLabel.setWidth(valueLabel.getWidth());
            unitLabel.fitToWidth(unitLabel.getWidth());

            group.setPosition(0, 0);
            group.setSize(FlowEditorPanel.this.getWidth() - 10, 50);


            setSize(FlowEditorPanel.this.getWidth(), group.getHeight());

            // align in row
            icon.setY((getHeight() - icon.getHeight()) / 2);

            scrollPane = new ButtonSelector<>(group, 300);
            // Registering with the panel's shared handler lets it track which row's popup is open,
            // so it can close that popup on deactivate.
            scrollPane.setSelectionHandler(stageFocus);
            scrollPane.setPosition(5, 0);
            addActor(scrollPane);

            slider.setPosition(5, 5);
            scrollPane.getPanel().addActor(slider);
            scrollPane.getPanel().setSize(slider.getWidth() + 10, slider.getHeight() + 10);

            startLayout();
        }

        public VehicleKind getType() {
            return type;
        }

        /**
         * The rate must be non-null, because its current value is read at once to refresh the
         * display.
         */
        public void setSource(SpawnRate source) {
            this.source = source;
            updateValue(source.getFrequency());
        }

        public void setActive(boolean active) {
            // The icon and both labels take the same colour choice, so an unsupported kind looks
            // uniformly dimmed. The slider group is toggled by the same flag.
            icon.setColor(active ? com.badlogic.gdx.graphics.Color.WHITE : com.badlogic.gdx.graphics.Color.GRAY);
            valueLabel.setColor(active ? com.badlogic.gdx.graphics.Color.WHITE : com.badlogic.gdx.graphics.Color.GRAY);
            unitLabel.setColor(active ? com.badlogic.gdx.graphics.Color.WHITE : com.badlogic.gdx.graphics.Color.GRAY);
            group.setEnabled(active);
        }

        /**
         * Called both from slider changes and from setSource, so the slider and label always show
         * the bound rate. The label shows the formatter's display value to one decimal in the app
         * locale, e.g. a display value of 2.5 reads "2.5" or "2,5".
         */
        private void updateValue(float value) {
            slider.setValue(value);
            valueLabel.setText(String.format(Strings.getLocale(), "%.1f", formatter.toDisplay(value)));
        }
    }
}
