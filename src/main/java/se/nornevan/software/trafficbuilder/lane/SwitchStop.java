/*
 * Marker-tagged Car2 with no behaviour of its own; the constructor only forwards the kind, tile
 * info, render parent and spawn lane.
 */
package se.nornevan.software.trafficbuilder.lane;

import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.ui.tiles.TileInfo;

public class SwitchStop extends Car2 implements Marker {

    public SwitchStop(VehicleKind p_kind, TileInfo p_info, RenderContext p_parentNode, SpawnLane p_lane) {
        super(p_kind, p_info, p_parentNode, p_lane);
    }

}
