/*
 * Shows how many connections the current item has, using a single centred label. setItem stores
 * the item and refreshes it at once. updateCount can also be called later, after connections
 * change, to rewrite the text, refresh the owning GameContext and mark every connected node's
 * light dirty.
 */
package se.nornevan.software.trafficbuilder.ui.screen.signal;

import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.roadside.LightGroup;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.model.util.NodeCounter;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class ConnectionsPanel extends ConfigPanel<LightGroup> {
    private final GameContext owner;
    private com.badlogic.gdx.scenes.scene2d.ui.Label countLabel;
    private LightGroup settings;

    public ConnectionsPanel(GameContext gameContext) {
        super(true, false);
        this.owner = gameContext;
    }

    @Override
    protected void initContent() {
        countLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label("NA", Assets.getInstance().textStyle);
        countLabel.setWidth(getWidth());
        countLabel.setAlignment(1);

        addDefaultSpacer();
        addCenteredRow(countLabel);
        addDefaultSpacer();
    }

    @Override
    public void setItem(LightGroup item) {
        super.setItem(item);
        settings = item;

        updateCount();
    }

    public void updateCount() {
        // The count comes from NodeCounter over the connection list, not from the list size, and
        // is inserted into the localized "lcp_conns" pattern.
        countLabel.setText(String.format(Strings.getLocale(), Strings.get("lcp_conns"), NodeCounter.count(settings.getLights())));

        owner.update();

        // Each connected node's light is flagged dirty so it is rebuilt to match the changed
        // connection set.
        for (int i = 0; i < settings.getLights().size(); i++) {
            final RoadNode node = settings.getLights().get(i);
            node.getLight().setDirty(true);
        }
    }
}
