/*
 * Renders a fixed-height building from the four corners supplied by the superclass: a roof quad
 * raised by the wall height, and two wall quads on either side of the corner with the greatest y.
 * refresh rebuilds these quads, and computeShadow derives the two wall colours by brightening the
 * roof's base colour with per-side shadow values. The draw methods then paint the quads. The front
 * pass draws only the shadow, while the building itself is drawn through drawLabel.
 */
package se.nornevan.software.trafficbuilder.roadside;

import com.badlogic.gdx.graphics.Color;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.game.color.ColorSet;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class Building3 extends Model {
		
	private ColorSet mColor = new ColorSet(2, ColorEffect.fromBytes(0x5c, 0x79, 0x4d, 255));
	
	private final float[] mVertsRoof = MeshBuilder.newQuadArray();
	
	private final float[] mVertsWall1 = MeshBuilder.newQuadArray();
	private Color mSide1Color = new Color();
	
	private final float[] mVertsWall2 = MeshBuilder.newQuadArray();
	private Color mSide2Color = new Color();
	
	public Building3(LightType layer) {
		super(layer);
		
		setRenderMask(6);
		
		setSize(0, 0, 9, 50);
	}
	
	@Override
	public void drawFront(DrawContext ctx) {
		
		updateShadow(ctx);
		
		if (ctx.shadowsEnabled()) {
			drawShadow(ctx, true);
		} 
	}
	
	@Override
	public void drawLabel(DrawContext ctx) {
		draw(ctx);
	}

	@Override
	protected void drawWalls(DrawContext ctx) {
		ctx.setColor(mSide1Color);
		MeshBuilder.drawOffsetVertices(ctx.getBatch(), 0, 0, mVertsWall1, Assets.getInstance().solid);
		ctx.setColor(mSide2Color);
		MeshBuilder.drawOffsetVertices(ctx.getBatch(), 0, 0, mVertsWall2, Assets.getInstance().solid);
	}
	
	@Override
	protected void drawRoof(DrawContext ctx) {
		ctx.setColor(mColor.getColor());
		MeshBuilder.drawOffsetVertices(ctx.getBatch(), 0, 0, mVertsRoof, Assets.getInstance().solid);
	}
	
	@Override
	protected void refresh() {		
		super.refresh();
		
		// The roof is the footprint moved by this height toward smaller y; at 4.5, a corner at y
		// 20 puts its roof corner at 15.5.
		final float wallHeight = getHeight();
		
		MeshBuilder.fillQuadVertices(Color.WHITE, Assets.getInstance().solid, mVertsRoof, mCorner1.x, mCorner1.y - wallHeight, mCorner2.x, mCorner2.y - wallHeight, mCorner3.x, mCorner3.y - wallHeight, mCorner4.x, mCorner4.y - wallHeight);
				
		// Extrude walls
		Marker rightMost = mCorner4;
		
		if (mCorner3.y > rightMost.y) {
			rightMost = mCorner3;
		}
		
		if (mCorner2.y > rightMost.y) {
			rightMost = mCorner2;
		}
		
		if (mCorner1.y > rightMost.y) {
			rightMost = mCorner1;
		}
		
		final Marker rightMostLeft = getNeighborCorner(rightMost, -1);
		final Marker rightMostRight = getNeighborCorner(rightMost, 1);
		
		// Each wall runs along one edge from the picked corner to a neighbour and up by the wall
		// height, so only the two faces meeting at that corner are drawn.
		MeshBuilder.fillQuadVertices(Color.WHITE, Assets.getInstance().solid, mVertsWall1, rightMost.x, rightMost.y, rightMostLeft.x, rightMostLeft.y, rightMostLeft.x, rightMostLeft.y - wallHeight, rightMost.x, rightMost.y - wallHeight);
		MeshBuilder.fillQuadVertices(Color.WHITE, Assets.getInstance().solid, mVertsWall2, rightMost.x, rightMost.y, rightMostRight.x, rightMostRight.y, rightMostRight.x, rightMostRight.y - wallHeight, rightMost.x, rightMost.y - wallHeight);
	}
	
	@Override
	protected void computeShadow(RenderContext ctx) {
		super.computeShadow(ctx);
		
		// Walls share the roof's base colour, brightened by the per-side shadow values computed in
		// the superclass, so the two faces get different shades.
		ColorEffect.brightenInto(mColor.getColor(), mSide1Shadow, mSide1Color);
		ColorEffect.brightenInto(mColor.getColor(), mSide2Shadow, mSide2Color);
	}

	@Override
	protected boolean hasWalls() {
		return true;
	}

	@Override
	public float getHeight() {
		return 4.5f;
	}


}
