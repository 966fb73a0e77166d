/*
 * Overlays a road element with a work zone made of cracked asphalt, an asphalt fill that covers
 * the road up to a given distance, and a row of blinking traffic cones. A SegmentEffectHelper
 * links this object to its RoadElement. setNode sizes mRenderData with one triangle array per gap
 * between nodes, and updateCrackedData fills those arrays. drawLayer paints both asphalt layers,
 * drawSides and drawTops draw the cones, and update animates the cones and runs the fade that
 * startFade begins, which ends by detaching from the segment.
 */
package se.nornevan.software.trafficbuilder.roadside;

import com.badlogic.gdx.graphics.g2d.Batch;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.controlled.ramp.WeightedPoint;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;
import se.nornevan.software.trafficbuilder.entity.BaseSegment;
import se.nornevan.software.trafficbuilder.entity.ChangeListener;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.SegmentEffectHelper;
import se.nornevan.software.trafficbuilder.roadside.props.Blinker;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;

public class WorkZone extends BaseSegment implements ChangeListener {

	// Asphalt tint and shared scratch objects
    private static final com.badlogic.gdx.graphics.Color ASPHALT_COLOR = ColorEffect.fromBytes(70, 70, 70, 255);
    private static final com.badlogic.gdx.math.Vector2 TMP_VECTOR = new com.badlogic.gdx.math.Vector2();
	private static final WeightedPoint TMP_HIT = new WeightedPoint();

	// Asphalt state
    private float mAsphaltAlpha;
    private float mCrackedAlpha;
	private float mFadeOutMax;
	private float mFadeOutTick;
    /**
     * One slot per gap between road nodes, null until filled; drawLayer skips null slots.
     */
    private float mRenderData[][];

	// Track of cones
	private final SegmentEffectHelper mSegmentEffectHelper = new SegmentEffectHelper(this);
	private final List<Blinker> mCones = new ArrayList<Blinker>();

	public WorkZone(LightType type) {
		super(type);
	}

    @Override
    public void updateBounds() {
        super.updateBounds();
        mSegmentEffectHelper.fillPosition(this);
    }

    public RoadElement getSegment() {
		return mSegmentEffectHelper.getTarget();
	}

	//
	// Rendering
	//

	@Override
    public void drawShadows(Batch batch, float parentAlpha, DrawContext context) {
    }

	@Override
	public void drawLayer(Batch batch, float parentAlpha, DrawContext context) {
		// The cracked layer is drawn first so the asphalt fill lies over it; either alpha above 0
		// needs a linked segment, and the asphalt also needs mRenderData to exist.
		if (mCrackedAlpha > 0) {
			context.setAlpha(mCrackedAlpha);
			getSegment().drawBackground(Assets.getInstance().crackedAsphalt, context);
        }

		if (mAsphaltAlpha > 0) {
			context.setColor(ASPHALT_COLOR);
			context.setAlpha(mAsphaltAlpha);
			final com.badlogic.gdx.graphics.g2d.TextureRegion tex = Assets.getInstance().asphaltFill;

			for (int i = 0; i < mRenderData.length; ++i) {
				float eq[] = mRenderData[i];
				if (eq != null) {
					MeshBuilder.drawTriangles(context.getBatch(), eq, tex);
				}
			}
		}
	}

	@Override
    public void drawSides(Batch batch, float parentAlpha, DrawContext context) {
		// Cones are drawn in the order they were added.
		for (int i = 0; i < mCones.size(); ++i) {
			mCones.get(i).drawBack(context);
		}
	}

	@Override
    public void drawTops(Batch batch, float parentAlpha, DrawContext context) {
		for (int i = 0; i < mCones.size(); ++i) {
			mCones.get(i).drawSelection(context);
		}
	}

	//
	// Detaching
	//

    @Override
	public com.badlogic.gdx.graphics.g2d.TextureRegion getSprite() {
		return null;
	}

	@Override
	public void onReset() {
		super.onReset();
		mSegmentEffectHelper.unlink();
	}

	//
	// Data operations
	//

	@Override
	public void setNode(RoadElement segment) {
		mSegmentEffectHelper.setTarget(segment);

		if (segment != null) {
			// Example: a segment with 5 nodes gets 4 slots; with null, the previous arrays are
			// kept.
			mRenderData = new float[segment.getNodeCount() - 1][];
		}
	}

	public void setFadeAlphas(float a_cracked, float a_asphalt) {
		// Setting the alphas directly cancels any running fade.
		mFadeOutMax = -1;
		mCrackedAlpha = a_cracked;
		mAsphaltAlpha = a_asphalt;
    }

    public void updateCrackedData(float gone_dist) {
		// Zero or negative distances change nothing.
		if (gone_dist <= 0) return;

		float consumed_dist = 0;

		// Gap lengths are summed node by node. Gaps that end before gone_dist get a full copy of
		// lane 0's vertices. The gap where the sum first passes gone_dist has vertices 6–7 and
		// 9–10 moved to either side of the road point at gone_dist, and the loop then stops.
		// Example: gaps of 10, 10, 10 with gone_dist 15 copy gap 0, trim gap 1 at 15 and leave gap
		// 2 untouched.
		for (int i = 0; i < getSegment().getNodeCount() - 1; ++i) {
			RoadNode node = getSegment().getNode(i);

			float dist = node.dst(getSegment().getNode(i + 1));
			consumed_dist += dist;
			if (consumed_dist > gone_dist) {
				// We have changed last row of vertices
				if (mRenderData[i] == null) {
					// The partial gap is copied only when its slot is first created, so later
					// calls overwrite just the four trimmed values.
					mRenderData[i] = MeshBuilder.newTriangleArray();
					copyFloats(node.getNextLink(0).getTriangles(), mRenderData[i]);
				}
				WeightedPoint pos = RoadCurves.getRoadPositionAngle(getSegment(), gone_dist, -1, TMP_HIT);
				if (pos != null) {
					// The offset is built from half the road width and pos.weight, then added and
					// subtracted to give the two edges.
					TMP_VECTOR.set(0, getSegment().getWidthValue() / 2).rotateDeg(pos.weight);
					mRenderData[i][6] = pos.position.x + TMP_VECTOR.x;
					mRenderData[i][7] = pos.position.y + TMP_VECTOR.y;
					mRenderData[i][9] = pos.position.x - TMP_VECTOR.x;
					mRenderData[i][10] = pos.position.y - TMP_VECTOR.y;
				}
				return;
			} else {
				if (mRenderData[i] == null) {
					mRenderData[i] = MeshBuilder.newTriangleArray();
				}
				copyFloats(node.getNextLink(0).getTriangles(), mRenderData[i]);
			}
		}
	}

	/**
	 * Copies input.length values, so output must be at least that long.
	 */
	private void copyFloats(float[] input, float[] output) {
		for (int i = 0; i < input.length; ++i) {
			output[i] = input[i];
		}
	}

	public void addCone(RoadNode node) {
		// Each cone is placed at the node's position and starts playing at once.
		Blinker cone = (Blinker) LightType.TRAFFIC_CONE.create(node.x, node.y);
		cone.setPlaying(true);
		mCones.add(cone);
	}

	public void removeLastCone() {
		if (!mCones.isEmpty()) {
			mCones.remove(mCones.size() - 1);
		}
	}

	public void clearCones() {
		mCones.clear();
	}

	public void startFade(float max) {
		// The fade advances from the next update; for example, with max 2 and frames of 0.5, the
		// asphalt alpha is 0.5 after two frames.
		mFadeOutMax = max;
		mFadeOutTick = 0;
	}

	@Override
	public void onDetach() {
	}

	@Override
	public void update(float delta) {
		for (int i = 0; i < mCones.size(); ++i) {
			mCones.get(i).update(delta);
		}

		if (mFadeOutMax > 0) {
			mFadeOutTick += delta;

			// When the time runs out, the fade is ended and the segment's listener is cleared
			// before the node is unset, which detaches the zone.
			if (mFadeOutTick > mFadeOutMax) {
				mFadeOutTick = mFadeOutMax;
				mFadeOutMax = -1;
				mAsphaltAlpha = 0;
				mCrackedAlpha = 0;
				if (getSegment() != null) {
					getSegment().setChangeListener((ChangeListener) null);
					setNode(null);
				}
			} else {
				mAsphaltAlpha = 1 - mFadeOutTick / mFadeOutMax;
			}
		}
	}
}
