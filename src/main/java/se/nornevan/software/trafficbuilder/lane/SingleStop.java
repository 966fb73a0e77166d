/*
 * SignalingVehicle that always uses the singleStopInfo tile from Assets; the kind, render parent
 * and spawn lane pass straight through.
 */
package se.nornevan.software.trafficbuilder.lane;

import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class SingleStop extends SignalingVehicle {

    public SingleStop(VehicleKind p_kind, RenderContext p_parentNode, SpawnLane p_lane) {
        super(p_kind, Assets.getInstance().singleStopInfo, p_parentNode, p_lane);
    }
}
