/*
 * An approach link for crossings that draws its links with the crossingLink asset. It passes the
 * filtered link drawing a true flag.
 */
package se.nornevan.software.trafficbuilder.game.traffic.pedestrian;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.road.node.ApproachLink;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * Crossing controller
 */
public class PedestrianPathController extends ApproachLink {

    public PedestrianPathController(RoadElementType type) {
        super(type);
    }

    @Override
    public void drawConnect(DrawContext c, RoadElement element) {
    	drawNextLinksFiltered(Assets.getInstance().crossingLink, c, element, true);
    }

}
