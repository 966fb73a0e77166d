/*
 * The MapCanvas of a dialog: shows the open list of a SelectList over a backdrop inside the
 * dialog. position follows the dialog's screen size; setPopup(null) closes the open list, and
 * setPopup(list) opens that one.
 */
package se.nornevan.software.trafficbuilder.ui.widget.list;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

import se.nornevan.software.trafficbuilder.widget.selection.MapCanvas;
import se.nornevan.software.trafficbuilder.widget.selection.SelectionGroup;

public class ListOverlay extends MapCanvas {

    public ListOverlay(Table anchor) {
        super(anchor);
    }

    /** Open the list of this group over the backdrop, or close the open list when null. */
    public void setPopup(SelectionGroup<?> group) {
        if (group == null) {
            detach(null);
        } else {
            onIndicator(group, group.getIndicator());
        }
    }
}
