/*
 * Builds and draws per-link triangle meshes for a road node. scaleByLane fills each next link's
 * triangle array through computeLinkSpan, and setEntryPoints fills a separate entry-triangle array
 * at an offset. The draw methods then replay whichever of the two arrays is requested.
 * computeLinkSpan picks one of three MeshBuilder routines, based on the node's previous links, on
 * the target's next links, and on whether this node or the target starts or ends its road on a
 * non-seamless network. Normal triangle arrays are created by newNextLink, invalidateCache and
 * scaleByLane, while entry triangles stay null until setEntryPoints runs for that target.
 */
package se.nornevan.software.trafficbuilder.road.node;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.roadelement.NextLink;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;

/**
 * A {@link RoadNode} that builds and draws triangle meshes for the links
 * to its next nodes.
 */
public abstract class ApproachLink extends RoadNode {
    private static final long serialVersionUID = 7012376550044226523L;
	
	/** The start value last passed to {@link #scaleByLane(float, RoadElement)}. */
    private float mVStart = 0f;
    /**
     * Stored under the key "la" and defaults to true; save passes true as the default to
     * putWithDefault.
     */
    private boolean mLamp = true;
    private int mRenderLayer;
    
    /**
     * @param roadType the network type this {@link RoadNode} belongs to
     */
    public ApproachLink(RoadElementType roadType) {
        super(roadType);
    }
    
    /**
     * Draws the triangles of the links to the next nodes.
     * @param batch the batch to draw on
     * @param gc the current draw context
     * @param lane only links into this road are drawn, or all links if null
     */
    @Override
    public void drawNextLinks(com.badlogic.gdx.graphics.g2d.TextureRegion batch, DrawContext gc, RoadElement lane) {
    	drawNextLinksFiltered(batch, gc, lane, false);
    }
        
    /**
     * @param batch the batch to draw on
     * @param gc the current draw context
     * @param lane only links into this road are drawn, or all links if null
     * @param renderLane if entry-point marks should be drawn instead
     */
    public void drawNextLinksFiltered(com.badlogic.gdx.graphics.g2d.TextureRegion batch, DrawContext gc, RoadElement lane, boolean renderLane) {
		if (batch == null)
			return;				// Nothing to draw on
		for (int n = 0; n < mNextNodes.size(); n++) {
			NextLink nl = mNextNodes.get(n);
			// The match compares the target node's segment to lane by reference.
			if (lane == null || nl.getNode().mSegment == lane) {
				if (renderLane) {
					// Entry triangles exist only after setEntryPoints has run for this link's
					// target, so a null array is skipped. The normal triangles are drawn without a
					// check because newNextLink creates them and invalidateCache fills in any that
					// are missing.
					if (nl.getEntryTriangles() != null)
						MeshBuilder.drawTriangles(gc.getBatch(), nl.getEntryTriangles(), batch);
				} else
					MeshBuilder.drawTriangles(gc.getBatch(), nl.getTriangles(), batch);
			}
		}	
    }
            
    /**
     * @param batch the batch to draw on
     * @param gc the current draw context
     * @param lane only links into this road are drawn, or all links if null
     * @param x the x offset to apply before drawing the triangles
     * @param y the y offset to apply before drawing the triangles
     */
    @Override
    public void drawNextLinksAt(com.badlogic.gdx.graphics.g2d.TextureRegion batch, DrawContext gc, RoadElement lane, float x, float y) {
    	if (batch == null)
			return;				// Nothing to draw on
		for (int n = 0; n < mNextNodes.size(); n++) {
			NextLink nl = mNextNodes.get(n);
			// Unlike drawNextLinksFiltered, this always draws the normal triangles and hands the x
			// and y offset to drawTrianglesAt.
			if (lane == null || nl.getNode().mSegment == lane)
				MeshBuilder.drawTriangles(gc.getBatch(), x, y, nl.getTriangles(), batch);
			
		}    	
    }
    
    /** {@inheritDoc} */
    @Override
    public void drawShadow(DrawContext gc) {
        super.drawShadow(gc);
    }

    @Override
    public void drawLink(com.badlogic.gdx.graphics.g2d.Batch shape, Marker dest) {
    	for (int n = 0; n < getNextCount(); n++) {
    		NextLink nl = getNextLink(n);
    		// Only the first link whose target is dest counts. The return below stops the loop
    		// there even when that link has no triangles, so later links to the same target are
    		// never drawn.
    		if (nl.getNode() != dest)
    			continue;
    		if (nl.getTriangles() != null)
    			MeshBuilder.drawTriangles(shape, nl.getTriangles(), Assets.getInstance().linkStyle);
    		return;
    	}
    }
    
    /** {@inheritDoc} */
    @Override
    public float scaleByLane(float v, RoadElement lane) {
        // Kept so that getBaseSpeed reports the value this call started from.
        mVStart = v;
        float vEnd = v;
        for (int n = 0; n < getNextCount(); n++) {
            NextLink nl = getNextLink(n);
            // With a lane given, a link is kept when its target lies in that road or is the road's
            // last node; every other link is skipped.
            if (lane != null && nl.getNode().mSegment != lane && nl.getNode() != lane.getLastNode())
                continue;
            if (nl.getTriangles() == null)
            	nl.setTriangles(MeshBuilder.newTriangleArray());
            // Each kept link starts from the same v, so the result is the value built for the last
            // kept link, not a running sum. For example, links yielding 3 and then 5 from v = 1
            // return 5. With no kept links, v comes back unchanged.
            vEnd = computeLinkSpan(v, nl, nl.getTriangles(), 0, 0);
        }
        return vEnd;
    }

	/**
	 * @param v the current step value
	 * @param nl the next link to compute
	 * @param array the triangle array to write to
	 * @param xOffset x offset to apply
	 * @param yOffset y offset to apply
	 * @return the value returned by the mesh builder, or v if nothing was built
	 */
	private float computeLinkSpan(float v, NextLink nl, float[] array, float xOffset, float yOffset) {
		// Subclasses can override updateMostNext; the base value of 1 is passed as the last
		// argument to every builder call.
		float mostNext = updateMostNext();
		RoadNode bn = nl.getNode();
		RoadElement road = getSegment();
		// With previous links and a target that continues, the mesh starts at an offset, ends at
		// an offset, or spans a junction. With previous links and a dead-end target, it is built
		// up to this road's end offset. With no previous links, it is built only when the target
		// continues.
		if (getPrevCount() > 0) {
		    if (bn.getNextCount() > 0) {
		        // On a seamless network both offset checks are false, so the junction builder is
		        // always used.
		        if (!road.getNetwork().isSeamless() && road.getFirstNode() == this) {
		            // This node starts its road: begin at the start offset of the next node's road
		            v = MeshBuilder.buildJunctionVertices(com.badlogic.gdx.graphics.Color.WHITE, 
		                    this, bn, bn.mSegment.getStartOffset(), bn.getNextLink(0).getNode(), 
		                    road.getWidthValue(), Assets.getInstance().laneStyle, v, array, xOffset, yOffset, mostNext);
		        }
		        else if (!road.getNetwork().isSeamless() && road.getLastNode() == bn) {
		            // The next node ends the road: stop at the end offset
		            v = MeshBuilder.buildJunctionVertices(com.badlogic.gdx.graphics.Color.WHITE, 
		                    this, bn, getPrevLink(0).getNode(), mSegment.getEndOffset(), 
		                    road.getWidthValue(), Assets.getInstance().laneStyle, v, array, xOffset, yOffset, mostNext);
		        }
		        else {
		            // The junction mesh uses two neighbours: the first previous link's target and
		            // the target's first next link's target.
		            v = MeshBuilder.buildJunctionVertices(com.badlogic.gdx.graphics.Color.WHITE, 
		                    this, bn, getPrevLink(0).getNode(), bn.getNextLink(0).getNode(), 
		                    road.getWidthValue(), Assets.getInstance().laneStyle, v, array, xOffset, yOffset, mostNext);
		        }
		    }
		    else
		        // The next node has no further links
		        v = MeshBuilder.buildJunctionVertices(com.badlogic.gdx.graphics.Color.WHITE,
		                this, bn, getPrevLink(0).getNode(), mSegment.getEndOffset(), 
		                road.getWidthValue(), Assets.getInstance().laneStyle, v, array, xOffset, yOffset, mostNext);
		}
		else if (bn.getNextCount() > 0) {
		    // No previous links: begin at the start offset of the next node's road
		    v = MeshBuilder.buildJunctionVertices(com.badlogic.gdx.graphics.Color.WHITE, 
		            this, bn, 
		            bn.mSegment.getStartOffset(), bn.getNextLink(0).getNode(), 
		                    road.getWidthValue(), Assets.getInstance().laneStyle, v, array, xOffset, yOffset, mostNext);
		}
		// otherwise nothing is built and v is returned unchanged
		return v;
	}
	
    public void setEntryPoints(float xOffset, float yOffset, RoadNode dest)
    {
        for (int n = 0; n < mNextNodes.size(); n++) {
            NextLink nl = mNextNodes.get(n);
            if (nl.getNode() == dest) {
            	if (nl.getEntryTriangles() == null)
                	nl.setEntryTriangles(MeshBuilder.newTriangleArray());
                // Every link to dest is filled, not just the first. Each starts from 0 rather than
                // a carried value, and the returned value is discarded.
                computeLinkSpan(0, nl, nl.getEntryTriangles(), xOffset, yOffset);
            }
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public float getBaseSpeed() {
        // Returns the start value of the most recent scaleByLane call, which is 0 before any call.
        return mVStart;
    }
    
    /** {@inheritDoc} */
    @Override
    protected void invalidateCache() {
        for (int n = 0; n < mNextNodes.size(); n++) {
            NextLink nl = mNextNodes.get(n);
            // Only missing arrays are created; existing triangle data is left as it is.
            if (nl.getTriangles() == null)
            	nl.setTriangles(MeshBuilder.newTriangleArray());
        }
    }

    /** {@inheritDoc} */
    @Override
    protected NextLink newNextLink() {
        NextLink nl = new NextLink();
        // Giving each new link a triangle array up front lets the draw methods use it without a
        // null check.
        nl.setTriangles(MeshBuilder.newTriangleArray());
        return nl;
    }

    /** {@inheritDoc} */
    @Override
    public void load(DataReader<Integer> reader, DataWriter data) {
        super.load(reader, data);
        // A missing key leaves the lamp flag on.
        mLamp = data.getBoolean("la", true);
    }

    /** {@inheritDoc} */
    @Override
    public void save(DataWriter data) {
        super.save(data);
        data.putWithDefault("la", Boolean.valueOf(mLamp), Boolean.valueOf(true));
    }
    
    /**
     * @return whether this node carries its lamp pole, on unless switched off
     */
    public boolean hasPole() {
        return mLamp;
    }

    /**
     * Switches the lamp pole of this node on or off.
     */
    public void setSideLamps(boolean lamp) {
        mLamp = lamp;
    }

    /**
     * @return the last factor passed to the mesh builder, 1 by default
     */
    protected float updateMostNext() {
        return 1.0f;
    }
}
