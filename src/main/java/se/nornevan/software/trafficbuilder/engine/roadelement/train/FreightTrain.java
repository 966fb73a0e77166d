/*
 * A freight train: a locomotive pulling three tank wagons along the rails. It has no doors, so
 * platforms let it pass without stopping. The last wagon keeps its own drawing layer, as in the
 * commuter train.
 */
package se.nornevan.software.trafficbuilder.engine.roadelement.train;

import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.lane.SegmentChain;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class FreightTrain extends SegmentChain {

    private static final int WAGONS = 3;

    public FreightTrain(VehicleKind kind, RenderContext context, SpawnLane lane) {
        super(kind, Assets.getInstance().comboEngineInfo, context, lane);

        final ChainLink[] wagons = new ChainLink[WAGONS];
        for (int i = 0; i < wagons.length; i++) {
            wagons[i] = new ChainLink(Assets.getInstance().tankerBody, context);
        }
        setSegments(wagons, false);
    }
}
