/*
 * Side panel with one bar section holding a name label, offset by the given x less its own width
 * whenever the layout updates.
 */
package se.nornevan.software.trafficbuilder.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.game.widget.panel.PanelItem;
import se.nornevan.software.trafficbuilder.game.widget.panel.SidePanel;
import se.nornevan.software.trafficbuilder.game.widget.panel.section.Section;

public class HudBar extends SidePanel {
    private final Section barPanel;
    private final Label nameLabel;

    public HudBar() {
        super( false );

        // The cast picks the String overload of addBar for a null argument.
        barPanel = addBar( (String) null );
        addContent(barPanel);

        nameLabel = new Label( "NA", Assets.getInstance().labelStyle );
        nameLabel.setPosition( 10.0f, 10.0f );
        nameLabel.setWidth( 300.0f );
        barPanel.addActor( nameLabel );

        // The section is 20 wider than the 300-wide label, matching its 10 inset on the left.
        barPanel.setSize( nameLabel.getWidth() + 20.0f, 10.0f );

        addChildren( new PanelItem[]{ barPanel } );
        layoutChildren();
    }

    @Override public void updateLayout(float x, float y, float zoom) {
        // For example, x = 1280 with a 320-wide panel gives an offset of 960.
        setOffset(x - getWidth(), 0.0f);
    }
}
