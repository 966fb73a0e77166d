/*
 * Editor panel listing the destinations of a road node as numbered buttons (destination i is
 * button i + 1). Picking a button checks it alone and reports that destination to the Listener;
 * picking the checked button again, or the clear button, unchecks it and reports
 * onSelectionCleared. setTarget rebuilds the buttons for another node and clears the choice.
 */
package se.nornevan.software.trafficbuilder.ui.screen.signal;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.nornevan.software.trafficbuilder.road.node.Destination;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.BaseGroup;

public class DestinationSelector extends BaseScreen {

    public interface Listener {
        void onDestinationSelected(Destination destination);

        void onSelectionCleared();
    }

    /** size of a destination button and gap between two */
    private static final float BUTTON_SIZE = 46, GAP = 4;

    private final BaseGroup buttonRow = new BaseGroup();
    private final List<IconButton> buttons = new ArrayList<IconButton>();
    private List<Destination> destinations = Collections.emptyList();
    private Listener listener;

    public DestinationSelector() {
        setWidth(200f);
        IconButton clearButton = createLabel(Assets.getInstance().cancelIcon, null, false, false);
        clearButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                clearSelection();
            }
        });
        addFlowRow(buttonRow, clearButton);
        refreshLayout();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Show the destinations of this node (none for null). */
    public void setTarget(RoadNode node) {
        destinations = node == null || node.getDestinations() == null
                ? Collections.<Destination>emptyList() : node.getDestinations();
        buttonRow.clearChildren();
        buttons.clear();
        for (int i = 0; i < destinations.size(); i++) {
            final int index = i;
            final IconButton button = new IconButton(String.valueOf(i + 1), null);
            button.setBounds(i * (BUTTON_SIZE + GAP), 0, BUTTON_SIZE, BUTTON_SIZE);
            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (button.isChecked()) {
                        clearSelection();
                    } else {
                        select(index);
                    }
                }
            });
            buttons.add(button);
            buttonRow.addActor(button);
        }
        buttonRow.setSize(Math.max(0, destinations.size() * (BUTTON_SIZE + GAP) - GAP), BUTTON_SIZE);
        refreshLayout();
    }

    private void select(int index) {
        for (int i = 0; i < buttons.size(); i++) buttons.get(i).setChecked(i == index);
        if (listener != null) listener.onDestinationSelected(destinations.get(index));
    }

    private void clearSelection() {
        for (IconButton button : buttons) button.setChecked(false);
        if (listener != null) listener.onSelectionCleared();
    }

    @Override
    public void resize(float width, float height, float scale) {
        super.resize(width, height, scale);
        alignRightFraction(width, height, scale);
    }
}
