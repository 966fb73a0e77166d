/*
 * Car2 variant tagged with the Marker interface; it adds no behaviour and passes its kind, tile,
 * render parent and lane straight to Car2.
 */
package se.nornevan.software.trafficbuilder.lane;

import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.ui.tiles.TileInfo;

public class PlatformStop extends Car2 implements Marker {

    public PlatformStop(VehicleKind p_kind, TileInfo p_info, RenderContext p_parentNode, SpawnLane p_lane) {
        super(p_kind, p_info, p_parentNode, p_lane);
    }

}
