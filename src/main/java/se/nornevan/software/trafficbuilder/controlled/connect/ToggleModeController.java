/*
 * Lets a tap on the map switch a vehicle between waiting and moving. The enter and exit handling
 * of the fit settings and the target tool item is the same as in DragController: onExit enables
 * auto-fit and activates the tool item, and onEnter reverses both. Taps that find no vehicle fall
 * through to tapAt.
 */
package se.nornevan.software.trafficbuilder.controlled.connect;

import se.nornevan.software.trafficbuilder.controlled.input.MapTouchController;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.ui.widget.ToolItem;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;

public class ToggleModeController extends MapTouchController {

    /**
     * The last tool item passed to onExit; it is kept across calls when no new one is given.
     */
    private ToolItem target;

    public ToggleModeController( MapViewport panel, GameContext game ) {
        super(panel, game);
    }

    @Override
    public void onExit( Object arg ) {
        editor.fitWorld(true);
        editor.setAutoFit(true);

        // Keeps the last target when no new one is given
        if( arg instanceof ToolItem ) {
            this.target = (ToolItem)arg;
        }
        if( target != null ) {
            target.setActive(true);
        }
    }

    @Override
    public void onEnter() {
        editor.fitWorld(false);
        editor.setAutoFit(false);

        if( target != null ) {
            target.setActive(false);
        }
    }

    @Override public boolean onTapAt(float x, float y) {
        // The vehicle lookup is the same call DragController uses, with the tap converted to world
        // coordinates first.
        Vehicle target = findNearestEnabledRoad(editor.getProjection().screenToWorldX(x, y), editor.getProjection().screenToWorldY(x, y), game.getVehicles(), 50.0F);

        if( target != null ) {
            // Each tap flips the state: a waiting vehicle is released, any other vehicle is made
            // to wait, and the tap is consumed either way.
            if( target.isWaiting() ) {
                target.clearWaiting();
            }
            else {
                target.forceWait();
            }
            return true;
        }
        else {
            return tapAt(x, y, 1);
        }
    }
}
