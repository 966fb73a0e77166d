/*
 * Editor panel for a plain (not major) road node: a delete button and a merge button, each
 * handing the node to the Listener. Merging joins the two segments that meet at the node, so the
 * merge button is enabled only for a node with exactly one link in and one link out.
 */
package se.nornevan.software.trafficbuilder.ui.screen.signal;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class NodeSelector extends BaseScreen {

    public interface Listener {
        void onRemove(RoadNode element);

        void onMerge(RoadNode element);
    }

    private final IconButton mergeButton;
    private Listener listener;
    private RoadNode target;

    public NodeSelector() {
        setWidth(200f);
        IconButton removeButton = createLabel(Assets.getInstance().removeIcon, Strings.get("mm_delete"), false, false);
        removeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null && target != null) listener.onRemove(target);
            }
        });
        mergeButton = createLabel(Assets.getInstance().mergeIcon, Strings.get("Merge nodes"), false, false);
        mergeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null && target != null && mergeButton.isEnabled()) listener.onMerge(target);
            }
        });
        addFlowRow(removeButton, mergeButton);
        refreshLayout();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTarget(RoadNode target) {
        this.target = target;
        mergeButton.setEnabled(target != null && target.getNextCount() == 1 && target.getPrevCount() == 1);
    }

    @Override
    public void resize(float width, float height, float scale) {
        super.resize(width, height, scale);
        alignRightFraction(width, height, scale);
    }
}
