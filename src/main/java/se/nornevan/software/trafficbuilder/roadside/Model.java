/*
 * Models a four-cornered roadside object with walls, a roof and drop shadows, kept in step with
 * the overlay's position. The four CornerHandle markers hold absolute coordinates; updateBounds
 * shifts them by how far the overlay moved since mOldX/mOldY, and refresh rebuilds the cached
 * shadow quads and bounding box from them. Shadow work runs in two steps: updateShadow fills
 * mVertShadows and the side shadow quads from the render context, then drawShadows draws the
 * cached quads. Subclasses give height, walls and roof; dragging a corner re-centres the overlay
 * and refreshes geometry.
 */
package se.nornevan.software.trafficbuilder.roadside;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.entity.AngleIndicator;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public abstract class Model extends OverlayBase {
	private static final long serialVersionUID = -5620941371872365554L;
	/**
	 * Shared scratch vectors for every Model; any call here may overwrite them, so they never
	 * carry values between calls.
	 */
	private static final Vector2 tempVecA = new Vector2();
	private static final Vector2 tempVecB = new Vector2();
	private static final Vector2 tempVecC = new Vector2();
	private static final Vector2 tempVecD = new Vector2();
	/**
	 * Last position already applied to the corners; updateBounds moves the corners only by the
	 * difference from it.
	 */
	private float mOldX;
	private float mOldY;
	protected float mSide1Shadow;
	protected int mSide1ShadowIndex;
	protected float mSide2Shadow;
	protected int mSide2ShadowIndex;
	protected final CornerHandle mCorner1 = new CornerHandle();
	protected final CornerHandle mCorner2 = new CornerHandle();
	protected final CornerHandle mCorner3 = new CornerHandle();
	protected final CornerHandle mCorner4 = new CornerHandle();
	/**
	 * The array order 1, 2, 3, 4 sets which corners count as neighbours for getCorner,
	 * getNeighborCorner and the edge shadows.
	 */
	protected final Marker[] mCorners = new CornerHandle[]{mCorner1, mCorner2, mCorner3, mCorner4};
	private final float[] mVertsShadowTop = MeshBuilder.newQuadArray();
	protected final float[] mVertsShadow1 = MeshBuilder.newQuadArray();
	protected final float[] mVertsShadow2 = MeshBuilder.newQuadArray();
	private int mShadowId = -1;
	protected final float[] mVertShadows = new float[4];
	protected boolean mForcedTopShadow = false;
	/**
	 * A value above zero picks a fixed edge starting at that corner index for the matching side
	 * shadow; otherwise the edge comes from the outer corner.
	 */
	protected int mForcedShadowSide1 = -1;
	protected int mForcedShadowSide2 = -1;
	protected final AngleIndicator mAngleRotationVector = new AngleIndicator(this) {
		@Override
		protected void onAngleChanged(float angle) {
			Model.this.setRotation(angle);
		}
	};

	/**
	 * Corners start as a 100 by 100 square around the origin; since mOldX/mOldY start at zero, the
	 * first updateBounds shifts them by the full position.
	 */
	public Model(LightType type) {
		super(type);
		setEditorPoints(mCorner1, mCorner2, mCorner3, mCorner4, this, mAngleRotationVector);
		mCorner1.set(-50, -50);
		mCorner2.set(50, -50);
		mCorner3.set(50, 50);
		mCorner4.set(-50, 50);
	}

	@Override
	public void updateBounds() {
		super.updateBounds();
		float diffX = x - mOldX;
		float diffY = y - mOldY;
		for (int i = 0; i < mCorners.length; i++) {
			mCorners[i].translate(diffX, diffY);
		}
		mAngleRotationVector.syncPosition();
		mOldX = x;
		mOldY = y;
		refresh();
	}

	@Override
	public BoundingBox getBounds() {
		return mBoundingBox;
	}

	/**
	 * Resetting mOldX/mOldY to zero makes updateBounds move the relative corners by the whole
	 * position, e.g. setSize(200, 100, 40, 20) puts corners at x 180 to 220 and y 90 to 110.
	 */
	public void setSize(float posX, float posY, float width, float height) {
		mCorner1.set(-width / 2, -height / 2);
		mCorner2.set(width / 2, -height / 2);
		mCorner3.set(width / 2, height / 2);
		mCorner4.set(-width / 2, height / 2);
		set(posX, posY);
		mOldX = 0;
		mOldY = 0;
		updateBounds();
	}

	/**
	 * Rotate model
	 */
	public void setRotation(float angle) {
		mCorner1.sub(this).rotateRad(angle).add(this);
		mCorner2.sub(this).rotateRad(angle).add(this);
		mCorner3.sub(this).rotateRad(angle).add(this);
		mCorner4.sub(this).rotateRad(angle).add(this);
		refresh();
	}

	/**
	 * Draws the walls, if any, and then the roof
	 */
	public void draw(DrawContext context) {
		context.beginSprites();
		if (hasWalls()) {
			drawWalls(context);
		}
		drawRoof(context);
	}

	/**
	 * Draw shadows
	 */
	public void drawShadow(DrawContext context, boolean selection) {
		drawShadows(context, selection);
	}

	/**
	 * Update shadow
	 */
	public void updateShadow(DrawContext context) {
		// Shadow data is rebuilt only when the cache reports the stored id as current; the new
		// cache id is stored afterwards.
		if (context.getRenderContext().isStale(mShadowId)) {
			computeShadow(context.getRenderContext());
			updateSideShadows(context.getRenderContext().getShadowLength());
			mShadowId = context.getRenderContext().getVersion();
		}
	}

	/**
	 * Default shadow rendering
	 * 
	 * @param selection
	 *            we draw a selection
	 */
	protected void drawShadows(DrawContext drawContext, boolean selection) {
		drawContext.useShadowColor();
		if (hasWalls()) {
			drawContext.useShadowColor();
			MeshBuilder.drawOffsetVertices(drawContext.getBatch(), 0, 0, mVertsShadow1, getSide1Texture());
			MeshBuilder.drawOffsetVertices(drawContext.getBatch(), 0, 0, mVertsShadow2, getSide2Texture());
		}
		// With walls, the two side quads make the shadow; the roof-shaped quad is drawn offset by
		// ratio times height horizontally and by height vertically.
		if (!hasWalls() || mForcedTopShadow) { // The top shadow is drawn without walls or when forced
			drawContext.useShadowColor();
			float height = getHeight();
			float scale = drawContext.getRenderContext().getShadowLength() * height;
			MeshBuilder.drawOffsetVertices(drawContext.getBatch(), scale, height, mVertsShadowTop,
					getRoofTexture());
		}
	}

	/**
	 * Compute shadow
	 */
	protected void computeShadow(RenderContext renderContext) {
		// Finds the corner with the largest y; ties keep the corner checked first, starting from
		// mCorner4.
		Marker lowestCorner = mCorner4;
		if (mCorner3.y > lowestCorner.y) {
			lowestCorner = mCorner3;
		}
		if (mCorner2.y > lowestCorner.y) {
			lowestCorner = mCorner2;
		}
		if (mCorner1.y > lowestCorner.y) {
			lowestCorner = mCorner1;
		}
		float shadowPower = renderContext.getShadowLength() / 5.5f * renderContext.getIntensity();
		tempVecA.set(mCorner2).sub(mCorner3).setLength(1);
		// Entry 0 comes from corners 2 and 3, entry 1 from 3 and 4, entry 2 from 4 and 1, entry 3
		// from 1 and 2, each weighted by ratio / 5.5 times scale.
		mVertShadows[0] = -tempVecA.x * shadowPower - tempVecA.y * 0.03f;
		tempVecA.set(mCorner3).sub(mCorner4).setLength(1);
		mVertShadows[1] = -tempVecA.x * shadowPower - tempVecA.y * 0.03f;
		tempVecA.set(mCorner4).sub(mCorner1).setLength(1);
		mVertShadows[2] = -tempVecA.x * shadowPower - tempVecA.y * 0.03f;
		tempVecA.set(mCorner1).sub(mCorner2).setLength(1);
		mVertShadows[3] = -tempVecA.x * shadowPower - tempVecA.y * 0.03f;
		// The chosen pair is the two edges meeting at the corner after the lowest one, e.g. lowest
		// mCorner2 picks entries 0 and 1, both touching mCorner3.
		if (lowestCorner == mCorner1) {
			mSide1ShadowIndex = 3;
			mSide2ShadowIndex = 0;
		} else if (lowestCorner == mCorner2) {
			mSide1ShadowIndex = 0;
			mSide2ShadowIndex = 1;
		} else if (lowestCorner == mCorner3) {
			mSide1ShadowIndex = 1;
			mSide2ShadowIndex = 2;
		} else {
			mSide1ShadowIndex = 2;
			mSide2ShadowIndex = 3;
		}
		// The side values are doubled; subclasses read them after this method returns.
		mSide1Shadow = mVertShadows[mSide1ShadowIndex] * 2;
		mSide2Shadow = mVertShadows[mSide2ShadowIndex] * 2;
	}

	@Override
	public void setPlaying(boolean playing) {
		mShadowId = -1;
	}

	@Override
	public void load(DataReader<Integer> links, DataWriter extra) {
		super.load(links, extra);
		loadCorner(1, mCorner1, extra);
		loadCorner(2, mCorner2, extra);
		loadCorner(3, mCorner3, extra);
		loadCorner(4, mCorner4, extra);
		refresh();
		mOldX = x;
		mOldY = y;
		// mOldX/mOldY are set from the loaded position first so the stored absolute corners are
		// not shifted again on the next updateBounds.
		mAngleRotationVector.advance(tempVecA.set(mCorner1).sub(mCorner2).angleRad());
	}

	protected void loadCorner(int index, Vector2 cmc, DataWriter extra) {
		// Missing keys load as 0; the key names must match those written by saveCorner.
		cmc.x = extra.getFloat("c" + index + "x", 0f);
		cmc.y = extra.getFloat("c" + index + "y", 0f);
	}

	@Override
	public void save(DataWriter extra) {
		super.save(extra);
		saveCorner(1, mCorner1, extra);
		saveCorner(2, mCorner2, extra);
		saveCorner(3, mCorner3, extra);
		saveCorner(4, mCorner4, extra);
	}

	protected void saveCorner(int index, Vector2 cmc, DataWriter extra) {
		extra.put("c" + index + "x", cmc.x);
		extra.put("c" + index + "y", cmc.y);
	}

	private void recenter() {
		// The new centre takes x midway between corners 1 and 3 and y midway between corners 2 and
		// 4; mOldX/mOldY follow so the corners are not moved again.
		float newx = mCorner1.x + (mCorner3.x - mCorner1.x) / 2;
		float newy = mCorner2.y + (mCorner4.y - mCorner2.y) / 2;
		set(newx, newy);
		mOldX = newx;
		mOldY = newy;
	}

	protected void refresh() {
		updateGeometry(true);
	}

	protected void updateGeometry(boolean updateBounds) {
		float height = getHeight();
		// Top shadow
		MeshBuilder.fillQuadVertices(Color.WHITE, getRoofTexture(), mVertsShadowTop, mCorner2.x, mCorner2.y - height,
				mCorner1.x, mCorner1.y - height, mCorner4.x, mCorner4.y - height, mCorner3.x,
				mCorner3.y - height);
		mShadowId = -1; // Force a shadow update
		mAngleRotationVector.syncPosition();
		if (updateBounds) {
			// The box starts five heights left of one x extreme and one height above one y
			// extreme; the width adds five heights past the other x extreme, so it spans the
			// corner range plus ten heights, e.g. 70 extra for height 7.
			mBoundingBox.setPosition(Extremes.pickExtremeX(mCorners, true).x - getHeight() * 5, Extremes.pickExtremeY(mCorners, true).y - getHeight());
			mBoundingBox.setSize(Extremes.pickExtremeX(mCorners, false).x - mBoundingBox.getX() + getHeight() * 5, Extremes.pickExtremeY(mCorners, false).y - mBoundingBox.getY());
		}
	}

	protected void updateSideShadows(float ratio) {
		// The shadow leans toward negative x when ratio is negative, so the left-most corner is
		// the outer one; otherwise the right-most.
		float scale = getHeight() * ratio;
		Marker outerCorner;
		if (ratio < 0) {
			outerCorner = mCorner1;
			if (mCorner2.x < outerCorner.x) {
				outerCorner = mCorner2;
			}
			if (mCorner3.x < outerCorner.x) {
				outerCorner = mCorner3;
			}
			if (mCorner4.x < outerCorner.x) {
				outerCorner = mCorner4;
			}
		} else {
			outerCorner = mCorner1;
			if (mCorner2.x > outerCorner.x) {
				outerCorner = mCorner2;
			}
			if (mCorner3.x > outerCorner.x) {
				outerCorner = mCorner3;
			}
			if (mCorner4.x > outerCorner.x) {
				outerCorner = mCorner4;
			}
		}
		// Side shadows
		Marker adjacent1 = getNeighborCorner(outerCorner, -1);
		Marker adjacent2 = getNeighborCorner(outerCorner, 1);
		Marker edge1, edge2;
		// Shadow 1
		if (mForcedShadowSide1 > 0) {
			// A forced side uses the edge from corner index mForcedShadowSide1 to the next one,
			// e.g. 1 gives mCorner2 to mCorner3.
			edge1 = getCorner(mForcedShadowSide1, 0);
			edge2 = getCorner(mForcedShadowSide1, 1);
			MeshBuilder.fillQuadVertices(Color.WHITE, getSide1Texture(), mVertsShadow1, edge1.x, edge1.y, edge2.x,
					edge2.y, edge2.x + scale, edge2.y, edge1.x + scale, edge1.y);
		} else {
			// The quad runs from the outer corner to its previous neighbour and is pushed sideways
			// by scale, e.g. height 7 and ratio 0.5 give 3.5.
			MeshBuilder.fillQuadVertices(Color.WHITE, getSide1Texture(), mVertsShadow1, outerCorner.x, outerCorner.y,
					adjacent1.x, adjacent1.y, adjacent1.x + scale, adjacent1.y, outerCorner.x + scale,
					outerCorner.y);
		}
		// Shadow 2
		if (mForcedShadowSide2 > 0) {
			edge1 = getCorner(mForcedShadowSide2, 0);
			edge2 = getCorner(mForcedShadowSide2, 1);
			MeshBuilder.fillQuadVertices(Color.WHITE, getSide2Texture(), mVertsShadow2, edge1.x, edge1.y, edge2.x,
					edge2.y, edge2.x + scale, edge2.y, edge1.x + scale, edge1.y);
		} else {
			MeshBuilder.fillQuadVertices(Color.WHITE, getSide2Texture(), mVertsShadow2, adjacent2.x, adjacent2.y,
					outerCorner.x, outerCorner.y, outerCorner.x + scale, outerCorner.y, adjacent2.x + scale,
					adjacent2.y);
		}
	}

	// Corner at index start + offset, wrapping around the corner array
	public Marker getCorner(int start, int offset) {
		// Adding the array length keeps the index non-negative for offsets down to -4, e.g. start
		// 0 offset -1 gives 3, so mCorner4.
		return mCorners[(mCorners.length + start + offset) % mCorners.length];
	}

	protected Marker getNeighborCorner(Marker corner, int offset) {
		for (int i = 0; i < mCorners.length; i++) {
			if (mCorners[i] == corner) {
				return getCorner(i, offset);
			}
		}
		// Reached only for a marker that is not one of this model's four corners.
		return null;
	}

	protected TextureRegion getSide1Texture() {
		return Assets.getInstance().shadowTexture;
	}

	protected TextureRegion getSide2Texture() {
		return Assets.getInstance().shadowTexture;
	}

	protected TextureRegion getRoofTexture() {
		return Assets.getInstance().shadowTexture;
	}

	protected abstract void drawWalls(DrawContext context);

	protected abstract void drawRoof(DrawContext context);

	protected abstract boolean hasWalls();

	public abstract float getHeight();

	@Override
	public void update(float rotation) {
	}

	/**
	 * A draggable corner that resists moves which would fold the quad or squeeze its corners
	 * together, and re-centres the owner after an accepted move.
	 */
	protected class CornerHandle extends PointProxy {
		private float mOldX;
		private float mOldY;
		private int mIndex = -1;

		@Override
		public void updateBounds() {
			// The handle's place in mCorners is looked up once on first use and then kept.
			if (mIndex == -1) {
				for (int i = 0; i < mCorners.length; i++) {
					if (mCorners[i] == this) {
						mIndex = i;
						break;
					}
				}
			}
			// Sweep test to keep corners from overlapping
			Marker leftCorner = getCorner(mIndex, -1);
			Marker rightCorner = getCorner(mIndex, 1);
			Marker oppositeCorner = getCorner(mIndex, 2);
			tempVecA.set(oppositeCorner).sub(leftCorner);
			tempVecB.set(rightCorner).sub(oppositeCorner);
			tempVecC.set(rightCorner);
			Geometry.sweepTest(rightCorner, tempVecA, this, tempVecB, oppositeCorner);
			tempVecA.set(oppositeCorner).sub(rightCorner);
			tempVecB.set(leftCorner).sub(oppositeCorner);
			tempVecD.set(leftCorner);
			Geometry.sweepTest(leftCorner, tempVecA, this, tempVecB, oppositeCorner);

			// Prevent corners from getting too close to one another
			if (rightCorner.dst(oppositeCorner) < 3.0f || leftCorner.dst(oppositeCorner) < 3.0f) {
				rightCorner.set(tempVecC);
				leftCorner.set(tempVecD);
				set(mOldX, mOldY);
			} else {
				// Ok to set new position. Now recenter overlay
				recenter();
				refresh();
				mOldX = x;
				mOldY = y;
			}
		}

		@Override
		public OverlayBase getOwner() {
			return Model.this;
		}
	}

	/** True once the building has burnt down; no new fire is staged beside it. */
	private boolean broken;

	public boolean isBroken() {
		return broken;
	}

	public void setBroken(boolean broken) {
		this.broken = broken;
	}
}
