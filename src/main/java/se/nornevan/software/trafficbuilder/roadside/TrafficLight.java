/*
 * Draws a pole-mounted light, with up to two cantilever lamps, that flashes while a linked train
 * segment's connector reports an occupant or a queue. collectGeometry rebuilds mIntersectionPoints
 * from mTrainSegments, and update reads both lists by the same index to decide whether the light
 * is on. mirrorSide sets size, textures and flip, and through rotate and updateLightPositions
 * recomputes where the pole and lamps are drawn. drawSelection draws the pole, body and two
 * alternating glows from these positions. Saved data is read in load and turned into segments by
 * resolveReferences, which must run after it.
 */
package se.nornevan.software.trafficbuilder.roadside;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.effects.EffectManager;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.roadelement.Connector;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;

/**
 * Traffic Light Object.
 * A light on a pole, optionally with a cantilever, that flashes
 * while one of its linked train segments is occupied.
 */
public class TrafficLight
        extends Building {

	public static final LaneColor COLORS[] = new LaneColor[] {
			new LaneColor(Color.RED, 1),
			new LaneColor(Color.ORANGE, 2),
			new LaneColor(Color.YELLOW, 3),
	};

	/**
	 * Saved segment ids kept from load until resolveReferences resolves them; null when none were
	 * saved.
	 */
	private int[] mTrainId;

	private final float mOriginX = Assets.getInstance().lightPoleBase.getRegionWidth() / 2f;
	private LaneColor mColor = COLORS[0];
	private boolean mOn = false;
	private float mTick = 0.0f;
	private float mAlpha = 0;

	/** Train segments */
	private final List<RoadElement> mTrainSegments = new ArrayList<RoadElement>();

	/**
	 * One entry per train segment, in the same order: the first link of that segment's child, or
	 * null when it has none.
	 */
	private final List<Connector> mIntersectionPoints = new ArrayList<Connector>();

	// Light positions
	private final Vector2 mLightOffset = new Vector2();
	private final Vector2 mPolePos = new Vector2();
	private final Vector2 mPoleLightPos = new Vector2();
	private final Vector2 mCantileverLightPos1 = new Vector2();
	private final Vector2 mCantileverLightPos2 = new Vector2();

	/**
	 * 1 is a plain pole, 2 adds the first cantilever lamp, 3 adds the second.
	 */
	private int mSize = 1;

	private boolean mFlip = false;

	private boolean mRenderConnections = false;

	public TrafficLight(LightType type) {
		super(type,
				new TextureRegion(),
				new TextureRegion(),
				new TextureRegion(),
				new TextureRegion(),
				new TextureRegion(),
				16f, 70f, 3f, Color.WHITE
		);

        setUseCustomShadowTextures(true);
        mForcedTopShadow = true;

        mirrorSide(1);
		setRenderMask(12);
	}

	/**
	 * Sizes 1, 2 and 3 set widths 6, 35 and 70. The flip swaps the left and right textures; mFlip
	 * must be set before this call because it is read here.
	 */
	public void mirrorSide(int newSize) {
		mSize = newSize;
		TextureRegion textureLeft = null;
		TextureRegion textureRight = null;

		switch (newSize) {
			case 1:
				mTextureTop.setRegion(Assets.getInstance().smallLightTop);
				mTextureFront.setRegion(Assets.getInstance().smallLightFront);
				mTextureBack.setRegion(Assets.getInstance().smallLightBack);

				textureLeft =  Assets.getInstance().smallLightLeft;
				textureRight = Assets.getInstance().smallLightRight;

				setSize(getX(), getY(), 6, 3);
				break;

			case 2:
				mTextureTop.setRegion(Assets.getInstance().mediumLightTop);
				mTextureFront.setRegion(Assets.getInstance().mediumLightFront);
				mTextureBack.setRegion(Assets.getInstance().mediumLightBack);

				textureLeft =  Assets.getInstance().mediumLightLeft;
				textureRight = Assets.getInstance().mediumLightRight;

				setSize(getX(), getY(), 35, 3);
				break;

			case 3:
				mTextureTop.setRegion(Assets.getInstance().largeLightTop);
				mTextureFront.setRegion(Assets.getInstance().largeLightFront);
				mTextureBack.setRegion(Assets.getInstance().largeLightBack);

				textureLeft =  Assets.getInstance().largeLightLeft;
				textureRight = Assets.getInstance().largeLightRight;

				setSize(getX(), getY(), 70, 3);
				break;
		}

		mTextureLeft.setRegion(mFlip ? textureRight : textureLeft);
		mTextureRight.setRegion(mFlip ? textureLeft : textureRight);

		mTextureTop.flip(mFlip, false);
		mTextureFront.flip(mFlip, false);
		mTextureBack.flip(mFlip, false);

		// Calling rotate with the current angle also reruns updateLightPositions, so lamp
		// positions follow the new size and flip.
		setRotation( (float) Math.toRadians(mAngleRotationVector.angle() + 90f));
	}

	public int recenter() {
		return mSize;
	}

	@Override
	public void updateBounds() {
		super.updateBounds();
		updateLightPositions();

		// The box is fixed at 160 by 50 centred on the position, whatever the size or angle.
		mBoundingBox.set(getX() - 80f, getY() - 25f, 160, 50f);
	}

	@Override
	public BoundingBox getBounds() {
		return mBoundingBox;
	}

	@Override
	public void setRotation(float a) {
		super.setRotation(a);
		updateLightPositions();
	}

	private void updateLightPositions() {
		// mPolePos is null only while a superclass constructor runs, before field initialisers, if
		// that constructor reaches an overridden method that calls this one.
		if (mPolePos == null) return;

		final float a = mAngleRotationVector.angle();
		mLightOffset.set(1.5f, 0).rotate(a + 90f);

		// Offsets along the arm: size 1 gives -3, size 2 gives -17.5, size 3 gives -35, so the
		// pole sits at 0, -14.5 or -32 and the first cantilever lamp at 27, 12.5 or -5.
		float offsetX = -3.0f;
		if (mSize > 1) {
			offsetX = -(70-35)/2f;
		}
		if (mSize > 2) {
			offsetX += -(35)/2f;
		}
		float s = mFlip ? -1 : 1;

		// Local points are rotated by the angle plus 90 degrees, then moved to the object's
		// position; the lamps are lifted by 6.5 on the pole and 13.5 on the arm.
		mPolePos.set(s*(offsetX+3), 0).rotate(a + 90f).add(getX(), getY());
		mPoleLightPos.set(s*(offsetX+3), -1.5f).rotate(a + 90f).add(0,-6.5f).add(getX(), getY());

		mCantileverLightPos1.set(s*(offsetX + 30), -1.5f).rotate(a + 90f).add(0,-13.5f).add(getX(), getY());
		mCantileverLightPos2.set(s*(offsetX + 65), -1.5f).rotate(a + 90f).add(0,-13.5f).add(getX(), getY());
	}

	@Override
	public void collectGeometry(GameContext ctx,
								List<RoadNode> nodes,
								List<RoadElement> segments) {
        super.collectGeometry(ctx, nodes, segments);

		// Collect the first connector of every linked train segment
		removeDepartedSegments(ctx);

		// Rebuilt on every collection so each index matches mTrainSegments; update relies on this
		// pairing.
		mIntersectionPoints.clear();
		for (int i = 0 ; i < mTrainSegments.size() ; i++) {
			RoadElement cand = mTrainSegments.get(i).getChild();
			Connector c = cand.getLinks().isEmpty()
					? null : cand.getLinks().get(0);
			mIntersectionPoints.add(c);
		}
	}

	public void removeDepartedSegments(GameContext ctx) {
		for (int i = 0 ; i < mTrainSegments.size() ; ) {
			RoadElement cand = mTrainSegments.get(i);
			if (cand == null || !ctx.getRoadElements().contains(cand)) {
				mTrainSegments.remove(i);
			} else {
				i++;
			}
		}
	}

	@Override
	public void update(float dt) {
		// mOn was set by the previous update, so the glow and effect follow last frame's
		// occupancy.
		if (mOn) {
			// 2.5 * PI per time unit
			mTick += dt * 7.853982f;
			mAlpha = Units.pulse(mTick);
			EffectManager.getInstance().playAt(getX(), getY());
		}

		mOn = false;
		for (int i = 0 ; i < mIntersectionPoints.size() ; i++) {
			Connector c = mIntersectionPoints.get(i);
			RoadElement e = mTrainSegments.get(i).getChild();
			if (c != null) {
				// Which side of the connector is checked depends on whether the segment's child is
				// its first lane: the second occupant or south queue, otherwise the blocked
				// occupant or north queue.
				boolean atFirst = c.getFirstLane() == e;

				if (atFirst) {
					if (c.getSecondOccupant() != null || c.getSouthQueue() > 0) {
						mOn = true;
						// The first segment found busy decides; the rest are not checked.
						return;
					}
				} else {
					if (c.getBlockedOccupant() != null || c.getNorthQueue() > 0) {
						mOn = true;
						return;
					}
				}

			}
		}
	}

	@Override
	public void drawLabel(DrawContext c) {
		updateShadow(c);
		if (c.shadowsEnabled()) {
			// Size 1 uses a pole height of 12, larger sizes 16; the shadow height is scaled by the
			// view scale.
			int height = this.mSize == 1 ? 12 : 16;

			c.useShadowColor();
			c.beginSprites();

			drawShadow(c, false);

			TextureRegion texture = Assets.getInstance().lightPole;
			c.getBatch().draw(texture,
					mPolePos.x - mOriginX,
					mPolePos.y - 1f,
					height * c.getRenderContext().getShadowLength(), texture.getRegionWidth());
		}
	}

	@Override
	public void drawSelection(DrawContext c) {
		c.beginSprites();

		int height = this.mSize == 1 ? 12 : 16;

		TextureRegion texture = Assets.getInstance().lightPole;
		c.getBatch().draw(texture,
				mPolePos.x - mOriginX,
				mPolePos.y - height,
				texture.getRegionWidth(), height + 1f);

		draw(c);

        if (mOn) {
			// Draw the color of the light on the pole
			Color clr = mColor.getColor();
			TextureRegion sprite = Assets.getInstance().lightGlow;

			// Each glow is 26 by 26 and centred by subtracting 13; lamps on one side use mAlpha
			// and those on the other side 1 - mAlpha, so the two sides alternate as the pulse
			// runs.
			c.getBatch().setColor(clr.r,
					clr.g, clr.b, mAlpha);

			c.getBatch().draw(sprite,
					mPoleLightPos.x + mLightOffset.x - 13,
					mPoleLightPos.y + mLightOffset.y - 13,
					26,
					26
			);

			if (mSize > 1) {
				c.getBatch().draw(sprite,
						mCantileverLightPos1.x + mLightOffset.x - 13,
						mCantileverLightPos1.y + mLightOffset.y - 13,
						26,
						26
				);
			}

			if (mSize > 2) {
				c.getBatch().draw(sprite,
						mCantileverLightPos2.x + mLightOffset.x - 13,
						mCantileverLightPos2.y + mLightOffset.y - 13,
						26,
						26
				);
			}

            // Opposite
            c.getBatch().setColor(clr.r,
                    clr.g, clr.b, 1 - mAlpha);

            c.getBatch().draw(sprite,
                    mPoleLightPos.x - mLightOffset.x - 13,
                    mPoleLightPos.y - mLightOffset.y - 13,
                    26,
                    26
            );

			if (mSize > 1) {
				c.getBatch().draw(sprite,
						mCantileverLightPos1.x - mLightOffset.x - 13,
						mCantileverLightPos1.y - mLightOffset.y - 13,
						26,
						26
				);
			}

			if (mSize > 2) {
				c.getBatch().draw(sprite,
						mCantileverLightPos2.x - mLightOffset.x - 13,
						mCantileverLightPos2.y - mLightOffset.y - 13,
						26,
						26
				);
			}
        }
	}

	@Override
	public void drawBack(DrawContext c) {
		if (mRenderConnections) {
			for (int i = 0 ; i < mTrainSegments.size() ; i++) {
				RoadElement train = mTrainSegments.get(i);
				// Example: a segment with 5 nodes draws its line to node 2.
				MeshBuilder.drawContextLine(c, this,
						train.getNode(train.getNodeCount()/2));
			}
		}
	}

	@Override
	public void setPlaying(boolean playing) {
        // Only clears the flash state, so a light never stays lit across a start or stop.
        mOn = false;
	}

	@Override
	public void save(DataWriter data) {
        super.save(data);
		data.put("c", mColor.getId());

		data.putWithDefault("tc", mTrainSegments.size(), 0);
		for (int i = 0 ; i < mTrainSegments.size() ; i++) {
			data.put("tp" + i, mTrainSegments.get(i).getId());
		}

		data.put("s", mSize );
		data.put("m", mFlip );
	}

	@Override
	public void load(DataReader<Integer> readData, DataWriter writeData) {
        super.load(readData, writeData);

        // An unknown colour id falls back through fromId with COLORS[0]'s id as the default.
        mColor = LaneColor.findById(COLORS, writeData.getInt("c", COLORS[0].getId()));

 		int ntc = writeData.getInt("tc", 0);
		if (ntc > 0) {
			mTrainId = new int[ntc];
			for (int i = 0 ; i < ntc ; i++) {
				mTrainId[i] = writeData.getInt("tp" + i, -1);
			}
		} else {
			mTrainId = null;
		}

		// Flip is read before mirrorSide, which applies it to the textures and lamp positions.
		mFlip = writeData.getBoolean("m", mFlip);

		updateShadowTextures(-1.0f);

		mirrorSide( writeData.getInt("s", mSize) );
		updateLightPositions();
	}

	@Override
	public void resolveReferences(DataReader<Integer> readData) {
        super.resolveReferences(readData);

		// Ids that no longer resolve are dropped, so the list can be shorter than the saved count.
		mTrainSegments.clear();
		if (mTrainId != null && mTrainId.length > 0) {
			for (int i = 0 ; i < mTrainId.length ; i++) {
				RoadElement x = readData.resolve(mTrainId[i], RoadElement.class);
				if (x != null) {
					mTrainSegments.add(x);
				}
			}
		}
	}

	public LaneColor getColor() {
		return mColor;
	}

	public void setColor(LaneColor color) {
		mColor = color;
	}

	public List<RoadElement> getTrainSegments() {
		return mTrainSegments;
	}

	public boolean isFlip() {
		return mFlip;
	}

	public void setFlip(boolean flip) {
		mFlip = flip;
	}

	public void setRenderConnections(boolean value) {
		mRenderConnections = value;
	}

	@Override
	public void onCreated(OverlayBase base) {
		super.onCreated(base);
		if (base instanceof TrafficLight) {
			TrafficLight light = (TrafficLight) base;
			setColor(light.getColor());
			setFlip(light.isFlip());
			// recenter returns the other light's size; setFlip runs first so mirrorSide builds
			// with the copied flip.
			mirrorSide(light.recenter());
		}
	}
}
