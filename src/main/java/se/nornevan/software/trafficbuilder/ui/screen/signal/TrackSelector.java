/*
 * Editor panel for a major road node (a junction or an end): a delete button and a connect
 * button, each handing the node to the Listener; connect starts drawing a connection from it.
 */
package se.nornevan.software.trafficbuilder.ui.screen.signal;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class TrackSelector extends BaseScreen {

    public interface Listener {
        void onRemove(RoadNode element);

        void onConnect(RoadNode element);
    }

    private Listener listener;
    private RoadNode target;

    public TrackSelector() {
        setWidth(200f);
        IconButton removeButton = createLabel(Assets.getInstance().removeIcon, Strings.get("mm_delete"), false, false);
        removeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null && target != null) listener.onRemove(target);
            }
        });
        IconButton connectButton = createLabel(Assets.getInstance().connectIcon, Strings.get("sp_connect"), false, false);
        connectButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null && target != null) listener.onConnect(target);
            }
        });
        addFlowRow(removeButton, connectButton);
        refreshLayout();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTarget(RoadNode target) {
        this.target = target;
    }

    @Override
    public void resize(float width, float height, float scale) {
        super.resize(width, height, scale);
        alignRightFraction(width, height, scale);
    }
}
