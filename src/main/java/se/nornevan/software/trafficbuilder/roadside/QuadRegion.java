/*
 * Holds a four-cornered region whose corners are separate editor handles, and keeps up to four
 * vertex arrays in step with them: a solid fill, two optional water layers and an optional hatch
 * overlay. Every change to the corners or flags goes through updateVerts, which refills these
 * arrays and the bounding box that drawRegion and getBounds use. Moving the whole object shifts
 * all corners by the change in position since the last recorded mOldX and mOldY. Dragging a single
 * corner recenters the object on the corners' extents instead. Corner coordinates are saved and
 * loaded under the keys c1x through c4y.
 */
package se.nornevan.software.trafficbuilder.roadside;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.roadside.LaneRuleOption;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class QuadRegion extends OverlayBase {
	private static final long serialVersionUID = -5620941371872365554L;
	
	private final CornerHandle mCorner1 = new CornerHandle();
	private final CornerHandle mCorner2 = new CornerHandle();
	private final CornerHandle mCorner3 = new CornerHandle();
	private final CornerHandle mCorner4 = new CornerHandle();
	
	/**
	 * Same order as the separate fields; recenter and updateBounds loop over this array, so all
	 * four corners must be listed here.
	 */
	private final Marker[] mCorners = new CornerHandle[] { mCorner1, mCorner2, mCorner3, mCorner4 };
	
	private final float[] mVerts = MeshBuilder.newQuadArray();
	
	private boolean mWater = false;
	private boolean mClosedRegion = false;
	
	private float[] mVertsWater1;
	private float[] mVertsWater2;
	private float[] mVertsClosed;
	
	/**
	 * Position last seen by updateBounds; the difference between it and the current position is
	 * how far the corners are moved.
	 */
	private float mOldX;
	private float mOldY;

	public QuadRegion(LightType layer) {
		super(layer);
		
		setEditorPoints(mCorner1, mCorner2, mCorner3, mCorner4, this);
		
		// Do some sane default
		setBounds(-50, -50, 50, 50);
		updateVerts();
	}
	
	public void setBounds(float left, float bottom, float right, float top) {
		// Corners go round the rectangle in the order left-bottom, right-bottom, right-top,
		// left-top, and updateVerts feeds them to the quad in that order.
		mCorner1.set(left, bottom);
		mCorner2.set(right, bottom);
		mCorner3.set(right, top);
		mCorner4.set(left, top);
		
		updateVerts();
	}

	@Override
	public void updateBounds() {
		super.updateBounds();
		
		// Example: an old position of (0, 0) and a new one of (10, 5) shift every corner by (10,
		// 5); a second call without movement shifts them by zero.
		final float translateX = x - mOldX;
		final float translateY = y - mOldY;
		
		for (int i = 0; i < mCorners.length; i++) {
			mCorners[i].translate(translateX, translateY);
		}
		
		mOldX = x;
		mOldY = y;
		
		updateVerts();
	}
	
	protected void drawRegion(DrawContext ctx) {
		ctx.resetColor();
		ctx.setColor(getRegionColor());
		MeshBuilder.drawOffsetVertices(ctx.getBatch(), 0, 0, mVerts, Assets.getInstance().solid);
		
		// Water layers are drawn at half alpha on top of the fill, and only when the context has
		// detail enabled; their arrays exist only once water has been switched on.
		if (mWater && ctx.isDetailEnabled()) {
			ctx.setAlpha(.5f);
			MeshBuilder.drawOffsetVertices(ctx.getBatch(), 0, 0, mVertsWater1, Assets.getInstance().waterLayer1, true);
			MeshBuilder.drawOffsetVertices(ctx.getBatch(), 0, 0, mVertsWater2, Assets.getInstance().waterLayer2, true);
		}
		
		if (mClosedRegion) {
			ctx.setColor(getClosedColor());
			MeshBuilder.drawOffsetVertices(ctx.getBatch(), 0, 0, mVertsClosed, getClosedTexture(), false);
		}
	}
	
	protected com.badlogic.gdx.graphics.g2d.TextureRegion getClosedTexture() {
		return Assets.getInstance().hashBars1;
	}

	public LaneRuleOption getClosedColor() {
		return DrawContext.PrimaryColor;
	}
	
	@Override
	public void save(DataWriter data) {		
		super.save(data);
		
		saveCorner(1, mCorner1, data);
		saveCorner(2, mCorner2, data);
		saveCorner(3, mCorner3, data);
		saveCorner(4, mCorner4, data);
	}
	
	@Override
	public void load(DataReader<Integer> data, DataWriter data2) {
		super.load(data, data2);
		
		loadCorner(1, mCorner1, data2);
		loadCorner(2, mCorner2, data2);
		loadCorner(3, mCorner3, data2);
		loadCorner(4, mCorner4, data2);

		updateVerts();
		
		// Recorded after the corners are loaded, so a later updateBounds moves them only by
		// movement made after loading, not by the loaded position itself.
		mOldX = x;
		mOldY = y;
	}
	
	private void loadCorner(int i, com.badlogic.gdx.math.Vector2 p, DataWriter data) {
		p.x = data.getFloat("c" + i + "x", 0f);
		p.y = data.getFloat("c" + i + "y", 0f);
	}

	private void saveCorner(int i, com.badlogic.gdx.math.Vector2 p, DataWriter data) {
		data.put("c" + i + "x", p.x);
		data.put("c" + i + "y", p.y);
	}
	
	// Moves the object's position to the centre of the corners' extents
	private void recenter() {
		// t ends with the smallest x, r with the largest x, l with the smallest y and b with the
		// largest y; all start at corner 1, and the strict comparisons keep the earlier corner on
		// equal values.
		com.badlogic.gdx.math.Vector2 t = mCorner1;
		com.badlogic.gdx.math.Vector2 l = mCorner1;
		com.badlogic.gdx.math.Vector2 r = mCorner1;
		com.badlogic.gdx.math.Vector2 b = mCorner1;
		
		for (int i = 0; i < mCorners.length; i++) {
			if (mCorners[i].x < t.x)
				t = mCorners[i];
			
			if (mCorners[i].x > r.x)
				r = mCorners[i];
			
			if (mCorners[i].y < l.y)
				l = mCorners[i];
			
			if (mCorners[i].y > b.y)
				b = mCorners[i];
		}
		
		final float width = (r.x - t.x) / 2;
		final float height = (b.y - l.y) / 2;
		
		// Example: x running from -50 to 50 and y from 0 to 20 give a centre of (0, 10).
		final float cx = t.x + width;
		final float cy = l.y + height;
		
		set(cx, cy);
		// Recording the new centre here makes the next updateBounds see no movement, so the
		// corners the centre was computed from are not shifted again.
		mOldX = cx;
		mOldY = cy;
	}
	
	@Override
	public void setPlaying(boolean playing) {}

	@Override
	public void update(float delta) {}
	
	// ===========================================================
	// Region color
	// ===========================================================

	public LaneRuleOption getRegionColor() {
		return DrawContext.PrimaryColor;
	}
	
	protected void setWater(boolean water) {
		mWater = water;
		updateVerts();
	}
	
	protected void setClosedRegion(boolean closed) {
		mClosedRegion = closed;
		updateVerts();
	}
	
	private void updateVerts() {
		MeshBuilder.fillQuadVertices(getRegionColor().getColor(), Assets.getInstance().solid, mVerts, mCorner1.x, mCorner1.y, mCorner2.x, mCorner2.y, mCorner3.x, mCorner3.y, mCorner4.x, mCorner4.y);
		
		if (mWater) {
			// Arrays are allocated on first use and kept when the flag is later turned off;
			// drawRegion checks the flags, so stale arrays are not drawn.
			if (mVertsWater1 == null) {
				mVertsWater1 = MeshBuilder.newQuadArray();
			}

			MeshBuilder.fillQuadVertices(getRegionColor().getColor(), Assets.getInstance().solid, mVertsWater1, mCorner1.x, mCorner1.y, mCorner2.x, mCorner2.y, mCorner3.x, mCorner3.y, mCorner4.x, mCorner4.y);
			// Both layers use the same corners but different texture scales, so the two water
			// textures tile at different sizes.
			applyUvScale(mVertsWater1, 64);
			
			if (mVertsWater2 == null) {
				mVertsWater2 = MeshBuilder.newQuadArray();
			}

			MeshBuilder.fillQuadVertices(getRegionColor().getColor(), Assets.getInstance().solid, mVertsWater2, mCorner1.x, mCorner1.y, mCorner2.x, mCorner2.y, mCorner3.x, mCorner3.y, mCorner4.x, mCorner4.y);
			applyUvScale(mVertsWater2, 90);
			
		}
		
		if (mClosedRegion) {
			if (mVertsClosed == null) {
				mVertsClosed = MeshBuilder.newQuadArray();
			}
			
			// Unlike the other arrays, this one is built with the texture from getClosedTexture,
			// which a subclass can override.
			final com.badlogic.gdx.graphics.g2d.TextureRegion tex = getClosedTexture();
			
			
			MeshBuilder.fillQuadVerticesFull(getRegionColor().getColor(), tex, mVertsClosed, mCorner1.x, mCorner1.y, mCorner2.x, mCorner2.y, mCorner3.x, mCorner3.y, mCorner4.x, mCorner4.y,
					tex.getU(),
					0,
					tex.getU2(),
					0,
					tex.getU2(),
					mCorner2.dst(mCorner3) / 32f,
					tex.getU(),
					mCorner4.dst(mCorner1) / 32f);
		}
		
		// Update the bounding box
		Extremes.fitRect(mCorners, mBoundingBox);
	}
	
	@Override
	public BoundingBox getBounds() {
		return mBoundingBox;
	}
	
	private void applyUvScale(float[] verts, int scale) {
		// Positions 3 and 4 of each five-float group are set from the corner's world coordinates
		// divided by scale, so the texture tiles in world space instead of stretching with the
		// quad; a corner at x 128 with scale 64 gets 2.0.
		verts[3] = mCorner1.x / scale;
		verts[4] = mCorner1.y / scale;
		
		verts[8] = mCorner2.x / scale;
		verts[9] = mCorner2.y / scale;
		
		verts[13] = mCorner3.x / scale;
		verts[14] = mCorner3.y / scale;
		
		verts[18] = mCorner4.x / scale;
		verts[19] = mCorner4.y / scale;
	}
	
	// ===========================================================
	// Controlling points
	// ===========================================================
	
	private class CornerHandle extends PointProxy {
		@Override
		public void updateBounds() {
			// Dragging a handle recenters the owner first, then rebuilds the vertices from the new
			// corner positions.
			recenter();
			updateVerts();
		}
		
		@Override
		public OverlayBase getOwner() {
			return QuadRegion.this;
		}
	}
}
