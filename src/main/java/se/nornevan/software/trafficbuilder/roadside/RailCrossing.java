/*
 * Models a rail crossing on a road. collectGeometry builds a stop node with a listener, and the
 * listener's callbacks drive a gate state machine that update advances each frame: 0 idle, 1
 * lowering, 2 lowered, 3 waiting for a passing vehicle to clear, 4 raising, then back to 0.
 * animateGate turns the gate value into the gate and shadow line meshes that the draw methods
 * render. Until collectGeometry succeeds, mSuccessfulBuild keeps update and the play-mode drawing
 * from doing anything.
 */
package se.nornevan.software.trafficbuilder.roadside;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.List;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.entity.BaseSegment;
import se.nornevan.software.trafficbuilder.entity.ChangeListener;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.entity.SegmentEffectHelper;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.roadelement.ObjectListener;
import se.nornevan.software.trafficbuilder.roadelement.OccupancySlot;
import se.nornevan.software.trafficbuilder.roadelement.Vehicle;
import se.nornevan.software.trafficbuilder.lane.StoppableVehicle;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;

/**
 * 
 * Rail crossing
 * 
 *
 */
public class RailCrossing extends BaseSegment
							implements ChangeListener {
	/**
	 * Scratch vector shared by every instance, so its value only has meaning within a single
	 * animateGate or drawShadow call.
	 */
	private static final Vector2 tempVector = 
			new Vector2();
	
	/**
	 * Tint for the glow and light whenever isLowered is false; colorActive is used in states 2 and
	 * 3.
	 */
	private static final Color colorIdle = Color.RED;
	private static final Color colorActive = Color.GREEN;
	
	/**
	 * Holds the road this crossing is attached to; getRoad, setRoad, persistence and collision
	 * matching all delegate to it.
	 */
	private final SegmentEffectHelper mSegmentEffectHelper = new SegmentEffectHelper(this);
	
	/**
	 * Stop node created by collectGeometry; vehicles report stops and arrivals through
	 * mVehicleNodeInjector, and state 3 measures the passer's dst from it.
	 */
	private RoadNode mVehicleStop;
	private Vector2 mPole1Position = new Vector2(); 
	private Vector2 mPole2Position = new Vector2();
	private float mAngle;
	/**
	 * Gate state, 0 to 4 as handled in update; mTick counts seconds in the current animated state.
	 */
	private int mState = 0;
	private float mTick = 0.0f;
	/**
	 * Vehicle cleared to pass; shouldAffect exempts it from the stop node.
	 */
	private final OccupancySlot mLastVehiclePasser = new OccupancySlot();
	private final OccupancySlot mLastVehicleStopper = new OccupancySlot();
	/**
	 * Line meshes rebuilt by animateGate and drawShadow, so drawing only replays stored geometry.
	 */
	private final float[] mGate = MeshBuilder.newQuadArray();
	private final float[] mGateShadow = MeshBuilder.newQuadArray();
	private boolean mVisible = true;
	/**
	 * Threshold compared with a stopped vehicle's getLastAccel before the gate starts lowering;
	 * saved under key ti.
	 */
	private float mStopTime = 3.0f;
	private boolean mSuccessfulBuild;
	private RenderContext mShadows;
	private int mShadowId;
	/**
	 * Last gate value given to animateGate, so drawShadow can rebuild the shadow at the same
	 * position when shadow settings change.
	 */
	private float mProgress;
	/**
	 * Passer's previous dst in state 3; set to Float.MAX_VALUE on arrival so the first comparison
	 * can never end the wait.
	 */
	private float mLastPasserDst;
	
	private final ObjectListener mVehicleNodeInjector = new ObjectListener() {

		@Override
		public boolean shouldStop(Vehicle pVehicle) {
			// The cleared passer is not affected by the node, so it is not held at the stop it is
			// driving through.
			if (mLastVehiclePasser.isValid())
				return pVehicle != mLastVehiclePasser.getVehicle();
			return true;
		}

		@Override
		public boolean isBlocking() {
			return false;
		}

		@Override
		public boolean isExclusive() {
			return false;
		}

		@Override
		public boolean blocksSpawning() {
			return false;
		}

		@Override
		public void onRemoved(Vehicle pVehicle) {
		}

		@Override
		public void onWaiting(Vehicle pVehicle) {
			// Rewrites the stopper slot only when a different vehicle stops.
			if (!mLastVehicleStopper.isValid() || mLastVehicleStopper.getVehicle() != pVehicle)
				mLastVehicleStopper.set(pVehicle);
			// Only counts once getLastAccel exceeds mStopTime: in idle this starts lowering from
			// tick 0, in state 2 the vehicle becomes the passer, and states 1, 3 and 4 ignore it.
			if (pVehicle.getLastAccel() > mStopTime) {
				if (mState == 0) {
					mTick = 0.0f;
					mState = 1;
				} else
				if (mState == 2) {
					mLastVehiclePasser.set(pVehicle);
				}
			}
		}

		@Override
		public void onPassed(Vehicle pVehicle) {
			// A passing arrival switches to state 3 from any state and turns off the indicators of
			// vehicles that support them.
			if (pVehicle.isTracked()) {
				mLastVehiclePasser.set(pVehicle);
				if (pVehicle instanceof StoppableVehicle)
					((StoppableVehicle)pVehicle).setIndicators(false, false);
				mLastPasserDst = Float.MAX_VALUE;
				mState = 3;
			}
		}
	};

	public RailCrossing(LightType pType) {
		super(pType);
	}
	
	@Override
	public void update(float dt) {
		if (!mSuccessfulBuild)
			return;
		// 1: lowering the gate, 3: waiting for the passing vehicle to clear, 4: raising the gate
		switch (mState) {
		case 1:
			mTick += dt;
			// Lowering takes one second: with dt 0.016 state 2 is reached after about 63 frames,
			// and mTick is clamped so animateGate never gets more than 1.
			final float DURATION = 1.0f;
			if (mTick >= DURATION) {
				mTick = DURATION;
				mState = 2;
			}
			animateGate(mTick / DURATION);
			break;
		case 3:
			// The wait ends when the passer's rear is more than one vehicle length away and dst
			// grew since the last frame; e.g. length 4, previous 5, now 6 goes to state 4, while
			// now 3 just stores 3. An invalid slot raises the gate at once.
			if (mLastVehiclePasser.isValid()) {
				float dst = mLastVehiclePasser.getVehicle().getRearPosition().dst(mVehicleStop);
				if (dst > mLastVehiclePasser.getVehicle().getLength() && dst > mLastPasserDst) {
					mTick = 0.0f;
					mState = 4;
				} else
					mLastPasserDst = dst;
			} else {
				mTick = 0.0f;
				mState = 4;
			}
			break;
		case 4:
			// Raising mirrors lowering over one second, passing 1 minus progress so the value
			// falls from 1 to 0 as the state returns to idle.
			mTick += dt;
			if (mTick >= 1.0f) {
				mTick = 1.0f;
				mState = 0;
			}
			final float rDURATION = 1.0f;
			animateGate(1.0f - mTick / rDURATION);
			break;
		}
	}

	/**
	 * Maps a value from 0 to 1 onto a quarter turn: at 0 offsetx is 0.8 and offsety 0, so the free
	 * end's y is mPole1Position.y minus 4; at 1 offsetx is about 0 and offsety 1, giving y minus
	 * 9. Invisible crossings keep their old mesh and mProgress.
	 */
	private void animateGate(float pValue) {
		if (!mVisible)
			return;
		final float rtHeight = 5.0f;
		final float ltHeight = 4.0f;
		final float ltWidth = 0.8f;
		double radProgress = pValue * Math.PI / 2.0;
		float offsetx = (float)Math.cos(radProgress) * ltWidth;
		float offsety = (float)Math.sin(radProgress);
		tempVector.set(mPole2Position).sub(mPole1Position);
		tempVector.scl(offsetx);
		tempVector.add(mPole1Position);
		MeshBuilder.buildLineVertices(Color.BLACK, mPole1Position.x,
				mPole1Position.y - ltHeight, tempVector.x, tempVector.y - ltHeight - rtHeight * offsety, 
				2.0f, Assets.getInstance().gateTexture, mGate);
		mProgress = pValue;
		drawShadow();
	}

	/**
	 * Records the shadow version in mShadowId for drawSides and does nothing until drawSides has
	 * stored mShadows. Ends shift in x by shadow length times a height: with length 1 and progress
	 * 1, the start moves 4 and the free end 4 plus 4 = 8.
	 */
	private void drawShadow() {
		if (mShadows == null || !mVisible)
			return;
		mShadowId = mShadows.getVersion();
		final float rtHeight = 4.0f;
		final float ltHeight = 4.0f;
		final float ltWidth = 0.8f;
		double radProgress = mProgress * Math.PI / 2.0;
		float offsetx = (float)Math.cos(radProgress) * ltWidth;
		float offsety = (float)Math.sin(radProgress);
		tempVector.set(mPole2Position).sub(mPole1Position);
		tempVector.scl(offsetx);
		tempVector.add(mPole1Position);
		MeshBuilder.buildLineVertices(Color.BLACK, mPole1Position.x + rtHeight * mShadows.getShadowLength(),
				mPole1Position.y, mShadows.getShadowLength() * (ltHeight + offsety * rtHeight) + tempVector.x, 
				tempVector.y, 2.0f, Assets.getInstance().gateShadowTexture, mGateShadow);
	}
	
	@Override
	public boolean canCollideWith(int pCollisionFlags) {
		return mSegmentEffectHelper.matchesIndex(pCollisionFlags);
	}
	
	@Override
	public void drawTops(Batch s, float pDelta,
			DrawContext pCtx) {
		// Outside play only the editor highlight is drawn.
		if (!isPlaying()) {
			drawHighlight2(pCtx);
			return;
		}
		if (!mSuccessfulBuild || !mVisible || mVehicleStop == null)
			return;
		pCtx.beginSprites();
		TextureRegion obstacleSprite = Assets.getInstance().gatePole;
		// The pole sprite is centred on x and spans 7 units in y, from mPole1Position.y minus 7 up
		// to mPole1Position.y.
		s.draw(obstacleSprite, mPole1Position.x - obstacleSprite.getRegionWidth() / 2, mPole1Position.y - 4.0f - 3.0f, obstacleSprite.getRegionWidth(), 7.0f);
		pCtx.beginSprites();
		MeshBuilder.drawOffsetVertices(s, 0.0f, 0.0f, mGate, Assets.getInstance().gateTexture);
	}
	
	@Override
	public void drawSides(Batch s, float pDelta,
			DrawContext pCtx) {
		if (!isPlaying())
			return;
		if (!mSuccessfulBuild || mVehicleStop == null || !mVisible)
			return;
		pCtx.useShadowColor();
		pCtx.beginSprites();
		s.draw(Assets.getInstance().poleShadow, mPole1Position.x,
				mPole1Position.y - 3.0f, 4.0f * pCtx.getRenderContext().getShadowLength(), 3.0f);
		// The shadow mesh is rebuilt only when the shadows report a change since mShadowId;
		// storing mShadows first is what lets drawShadow run.
		if (pCtx.getRenderContext().isStale(mShadowId)) {
			mShadows = pCtx.getRenderContext(); 
			drawShadow();
		}
		MeshBuilder.drawOffsetVertices(s, 0.0f, 0.0f, mGateShadow, Assets.getInstance().gateShadowTexture);
		s.setColor(isLowered() ? colorActive : colorIdle);
		s.draw(Assets.getInstance().signalGlow, mPole1Position.x - 25.0f, mPole1Position.y - 25.0f, 50.0f, 50.0f);
	}

	@Override
	public void drawShadows(Batch s, float pDelta,
			DrawContext pCtx) {
		if (!isPlaying())
			return;
		if (!mSuccessfulBuild || mVehicleStop == null || !mVisible)
			return;
		pCtx.beginSprites();
		s.setColor(isLowered() ? colorActive : colorIdle);
		s.draw(Assets.getInstance().signalLight, mPole1Position.x - 10.0f,
				mPole1Position.y - 10.0f - 4.0f, 20.0f, 20.0f);
	}

	@Override
	public void drawLayer(Batch s, float pDelta,
			DrawContext pCtx) {
	}

	@Override
	public TextureRegion getSprite() {
		return Assets.getInstance().railCrossingIcon;
	}
	
	@Override
	public void setPlaying(boolean pPlaying) {
		// Entering or leaving play clears both vehicle slots, returns to idle at gate value 0 and
		// resets the cached shadow version.
		super.setPlaying(pPlaying);
		mLastVehiclePasser.set(null);
		mLastVehicleStopper.set(null);
		mState = 0;
		animateGate(0.0f);
		mShadowId = -1;
	}
	
	@Override
	public void collectGeometry(GameContext pGameContext,
			List<RoadNode> pRoadNodes,
			List<RoadElement> pRoadElements) {
		super.collectGeometry(pGameContext, pRoadNodes, pRoadElements);
		// Cleared first so a failed rebuild disables update and drawing instead of keeping old
		// geometry; missing roads, bridges, tunnels and ramps get no crossing.
		mSuccessfulBuild = false;
		if (getRoad() == null) {
			return;
		}
		if (getRoad().isBridge() || getRoad().isTunnel()) {
			return;
		}
		if (getRoad().isRamp()) {
			return;
		}
		final float pos = -1.0f;
		final float LENGTH = 30.0f;
		// The listener and stop flag are set on the new node right away, so vehicles that reach it
		// are seen by mVehicleNodeInjector.
		mVehicleStop = RoadCurves.splitRoadAtDistance(getRoad(), pos, LENGTH);
		mVehicleStop.setBehaviourInjector(mVehicleNodeInjector);
		mVehicleStop.setStop(true);
		float angleoffs = (float)Math.toDegrees(RoadCurves.getNodeAngle(mVehicleStop));
		mAngle = angleoffs;
		// Each pole is derived from half the lane width and the node's angle plus or minus 90
		// degrees, relative to the stop node.
		mPole1Position.set(mVehicleStop.getSegment().getWidth() * 0.5f, 0.0f);
		mPole1Position.rotateDeg(angleoffs + 90.0f);
		mPole1Position.add(mVehicleStop);
		
		mPole2Position.set(mVehicleStop.getSegment().getWidth() * 0.5f, 0.0f);
		mPole2Position.rotateDeg(angleoffs - 90.0f);
		mPole2Position.add(mVehicleStop);
		
		mAngle = mAngle + 90.0f;
		// A rebuilt crossing starts idle at gate value 0.
		animateGate(0.0f);
		mState = 0;
		mShadowId = -1;
		mSuccessfulBuild = true;
	}
	
	@Override
	public void save(DataWriter pTagManager) {
		// Helper data first, then v and ti, then super; load reads in the same order.
		mSegmentEffectHelper.save(pTagManager);
		pTagManager.put("v", Boolean.valueOf(mVisible));
		pTagManager.put("ti", Float.valueOf(mStopTime));
		super.save(pTagManager);
	}
	
	@Override
	public void load(DataReader<Integer> pIndexManager,
			DataWriter pTagManager) {
		mSegmentEffectHelper.load(pTagManager);
		// Missing keys keep the current values, so visibility stays true and stop time 3.0.
		mVisible = pTagManager.getBoolean("v", mVisible);
		mStopTime = pTagManager.getFloat("ti", mStopTime);
		super.load(pIndexManager, pTagManager);
	}
	
	@Override
	public void resolveReferences(DataReader<Integer> pIndexManager) {
		mSegmentEffectHelper.resolve(pIndexManager);
		super.resolveReferences(pIndexManager);
	}
	
	@Override
	public void updateBounds() {
		super.updateBounds();
		// Re-finds the road target whenever bounds change.
		mSegmentEffectHelper.fillPosition(this);
	}
	
	public RoadElement getRoad() {
		return mSegmentEffectHelper.getTarget();
	}
	
	@Override
	public void setNode(RoadElement pNewRoad) {
		mSegmentEffectHelper.setTarget(pNewRoad);
	}
	
	public boolean isVisible() {
		return mVisible;
	}
	
	public void setVisible(boolean pVisible) {
		mVisible = pVisible;
	}
	
	public float getStopTime() {
		return mStopTime;
	}
	
	public void setStopTime(float pStopTime) {
		mStopTime = pStopTime;
	}
	
	/**
	 * Covers both fully lowered and waiting for the passer, the states that show the active
	 * colour.
	 */
	private boolean isLowered() {
		return mState == 2 || mState == 3;
	}
	
	@Override
	public void onReset() {
		super.onReset();
		mSegmentEffectHelper.unlink();
	}

	@Override
	public void onDetach() {
	}

	@Override
	public void onCreated(OverlayBase pExistingEntity) {
		// A crossing created from an existing one inherits its stop time and visibility.
		super.onCreated(pExistingEntity);
		if (pExistingEntity instanceof RailCrossing) {
			RailCrossing oc = (RailCrossing)pExistingEntity;
			setStopTime(oc.getStopTime());
			setVisible(oc.isVisible());
		}
	}
}
