/*
 * Editor panel for an effect (a SettingsToggle) linked to light nodes. Its link button hands the
 * edit tool a SettingsToggle.Listener that links or unlinks each tapped light node to the effect;
 * the delete button hands the effect to onDelete. refresh shows how many nodes are linked.
 */
package se.nornevan.software.trafficbuilder.ui.screen.signal;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.core.element.item.SettingsToggle;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.ui.layout.BaseScreen;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.layout.MessageLabel;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class EffectSelector extends BaseScreen {

    public interface Listener {
        /** The listener that tapped light nodes should now go to. */
        void onToggle(SettingsToggle.Listener listener);

        void onDelete(SettingsToggle toggle);
    }

    /** Links a tapped node to the effect, or unlinks it when it is linked already. */
    private final SettingsToggle.Listener linkMode = new SettingsToggle.Listener() {
        @Override
        public void onNodeTapped(RoadNode node) {
            if (target != null) target.toggleLink(node);
        }
    };

    private final IconButton linkButton;
    private final MessageLabel countLabel;
    private Listener listener;
    private SettingsToggle target;

    public EffectSelector() {
        setWidth(200f);
        linkButton = createLabel(Assets.getInstance().connectIcon, Strings.get("sp_connect"), false, false);
        linkButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null && target != null) listener.onToggle(linkMode);
            }
        });
        IconButton deleteButton = createLabel(Assets.getInstance().deleteIcon, Strings.get("mm_delete"), false, false);
        deleteButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null && target != null) listener.onDelete(target);
            }
        });
        countLabel = addTextItem("0");
        addFlowRow(linkButton, deleteButton);
        refreshLayout();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Edit this effect; until the link button is used, taps keep going where they went. */
    public void setTarget(SettingsToggle target) {
        this.target = target;
        refresh();
    }

    /** Show the number of light nodes linked to the effect. */
    public void refresh() {
        countLabel.setText(target == null ? "0" : String.valueOf(target.getLinks().size()));
    }

    @Override
    public void resize(float width, float height, float scale) {
        super.resize(width, height, scale);
        alignRightFraction(width, height, scale);
    }
}
