/*
 * SegmentChain of an engine and one wagon that also acts as a VehicleNode, handing path queries to
 * a three-part PedestrianPaths. Part 0 is tied to the wagon's front position and parts 1 and 2 to
 * the engine's front position, each with its own numbers. applyLighting draws those paths after
 * the chain's own lighting.
 */
package se.nornevan.software.trafficbuilder.lane;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;
import se.nornevan.software.trafficbuilder.simulation.signal.SpawnLane;
import se.nornevan.software.trafficbuilder.pedestrian.paths.PedestrianPaths;
import se.nornevan.software.trafficbuilder.pedestrian.paths.VehicleNode;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class ComboTrack extends SegmentChain implements VehicleNode {
    private final PedestrianPaths comboPart;

    public ComboTrack(VehicleKind p_type, RenderContext p_parentNode, SpawnLane p_lane) {
        super(p_type, Assets.getInstance().comboEngineInfo, p_parentNode, p_lane);
        SegmentChain.ChainLink[] links = {new ChainLink(Assets.getInstance().comboWagonInfo, p_parentNode)};
        // false leaves the single wagon unreversed, unlike the one-argument default, so it keeps
        // its own layer.
        setSegments(links, false);

        // Built after setSegments because part 0 needs the wagon that call stores.
        comboPart = new PedestrianPaths(3);
        comboPart.setSegment(0, 18, 6, links[0], links[0].getFrontPosition());
        comboPart.setSegment(1, 50, 6, this, getFrontPosition());
        comboPart.setSegment(2, 9, 6, this, getFrontPosition());
    }

    @Override
    public RoadNode[] updatePaths(boolean p_diverge) {
        return comboPart.updatePaths(p_diverge);

    }

    @Override
    public void applyLighting(int p_lightingType, DrawContext p_draw) {
        super.applyLighting(p_lightingType, p_draw);
        // Drawn on every applyLighting call, whatever the lighting type.
        comboPart.drawDebug(p_draw.getBatch(), 1, p_draw);
    }
}
