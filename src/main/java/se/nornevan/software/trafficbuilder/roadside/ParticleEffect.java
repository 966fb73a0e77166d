/*
 * Draws a drifting plume of twenty particles kept in a fixed pool used as a ring buffer. Every
 * 0.09 seconds, update recycles the slot at mPointer at the effect's position with velocity
 * (mMoveX, mMoveY), or kills it when disabled, and then every live particle moves, grows and
 * spins. draw fades each particle by how many slots ago it was emitted, and initConnections
 * pre-fills the whole trail so the plume appears at full length at once.
 */
package se.nornevan.software.trafficbuilder.roadside;

import java.util.List;

import com.badlogic.gdx.graphics.Color;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;

public class ParticleEffect extends OverlayBase {

	private float mMoveX;
	private float mMoveY;
	private float mAngle;
	private float mScale;
	/**
	 * Next slot to recycle; draw also uses it to work out each particle's age.
	 */
	private int mPointer;
	/**
	 * Time since the last recycle, set back to 0 once it reaches 0.09.
	 */
	private float mTick;
	private boolean mEnabled;
	
	private final Color mColor;
	private final Particle[] mParticles;

	public ParticleEffect(LightType type) {
		super(type);
		
		mMoveX = 160;
		mMoveY = 0;
		mAngle = 0;
		mScale = 1f;
		mPointer = 0;
		mTick = 0;
		mEnabled = true;
		
		mColor = new Color(1, 1, 1, 1);
		mParticles = new Particle[20];
		
		for (int i = 0; i < mParticles.length; i++) {
			mParticles[i] = new Particle();
			mParticles[i].alive = false;
		}
		
		setLayer(16);
	}
	
	@Override
	public void reset(boolean fullReset) {
		mEnabled = true;

		for (int i = 0; i < mParticles.length; i++) {
			mParticles[i].alive = false;
		}
	}

	private void spawnParticles() {
		mPointer = 0;
		
		// Places each particle as if emitted earlier. dist is 20 * 0.09 = 1.8, so at scale 1
		// particle 0 gets inc 1.8 and sits 288 along the default direction, while particle 19 gets
		// inc 0.09 and sits 14.4 away; the z term matches the growth update would have given over
		// that time.
		float dist =  mParticles.length * .09f;
		float inc;
		
		for (int i = 0; i < mParticles.length; i++) {
			Particle p = mParticles[i];
			
			inc = (1f - i / (float) mParticles.length) * dist;
			p.x = super.x + mMoveX * mScale * inc;
			p.y = super.y + mMoveY * mScale * inc;
			p.velocityX = mMoveX;
			p.velocityY = mMoveY;
			p.rotation = Units.random() * 360f;
			p.z = randomSize() + .6f * mScale * inc;
			p.alive = true;
		}
	}
	
	@Override
	public void collectGeometry(GameContext context, List<RoadNode> outSpawningNodes, List<RoadElement> outSpawningLanes) {
		super.collectGeometry(context, outSpawningNodes, outSpawningLanes);
		
		spawnParticles();
	}
	
	@Override
	public void update(float delta) {
		mTick += delta;
		
		if (mTick >= .09f) {
			Particle p = mParticles[mPointer];
			
			if (mEnabled) {
				p.z = randomSize();
				p.x = super.x;
				p.y = super.y;
				p.velocityX = mMoveX;
				p.velocityY = mMoveY;
				p.rotation = Units.random() * 360f;
				p.alive = true;
			} else {
				p.alive = false;
			}
			
			mPointer = (mPointer + 1) % mParticles.length;
			mTick = 0;
		}
		
		for (int i = 0; i < mParticles.length; i++) {
			Particle p = mParticles[i];
			
			if (p.alive) {
				// z grows by 0.6 per second times mScale, and rotation speed is divided by mScale,
				// so larger effects spin slower.
				p.z += .6f * delta * mScale;
				p.x += p.velocityX * delta * mScale;
				p.y += p.velocityY * delta * mScale;
				p.rotation += 50f * delta / mScale;
			}
		}
	}
	
	private float randomSize() {
		return (.1f + .03f * Units.random()) * mScale;
	}
	
	public void setScale(float scale) {
		mScale = scale;

		// Bounds are sized from mScale, so they are refreshed on every scale change.
		updateBounds();
	}

	public void setAngleRadians(float angle) {
		mAngle = angle;
		
		// angle is in radians; the move vector always has length 160, and mAngle is kept only for
		// getAngle.
		mMoveX = (float) Math.cos(angle) * 160f;
		mMoveY = (float) Math.sin(angle) * 160f;
	}
	
	public float getAngle() {
		return mAngle;
	}
	
	public void drawParticles(DrawContext context) {
		context.setColor(mColor);
		
		for (int i = 0; i < mParticles.length; i++) {
			Particle p = mParticles[i];
			
			if (p.alive) {
				p.draw(context, i);
			}
		}
	}

	@Override
	public void drawFront(DrawContext context) {
		drawParticles(context);
	}
	
	@Override
	public void updateBounds() {
		super.updateBounds();

		mBoundingBox.set(
				getX() - 20f * mScale,
				getY() - 50f * mScale,
				160f * mScale,
				100f * mScale
		);
	}
	
	public void setEnabled(boolean mEnabled) {
		this.mEnabled = mEnabled;
	}

	/** Spraying is switched on and off through setEnabled, so the play state changes nothing. */
	@Override
	public void setPlaying(boolean playing) {
	}
	
	private class Particle {
		private boolean alive;
		private float z;
		private float x;
		private float y;
		private float rotation;
		private float velocityX;
		private float velocityY;
		
		public void draw(DrawContext context, int index) {
			final int particleSize = 35 * 2;
			
			float t = .09f;
			// alpha is the part of the current tick still to run, from 1 just after a recycle down
			// to 0, and delta is the particle's age in slots. With mPointer 5, mTick 0.045 and
			// alpha 0.5: index 4 gets 0.5 and is fading in, index 0 gets 4.5, which becomes 1 -
			// 4.5/20 = 0.775, and index 5, the oldest, gets 19.5, which becomes 0.025.
			float alpha = (t - mTick) / t;
			float delta;
			
			if (mPointer > index) {
				delta = mPointer - index - alpha;
			} else {
				delta = (mPointer - index) - alpha + mParticles.length;
			}

			if (!(delta < 1f)) {
				delta = 1f - delta / mParticles.length;
			}
		
			if (delta > 0) {
				context.setAlpha(delta);
			
				context.getBatch().draw(
						Assets.getInstance().particleRegion,
						x - particleSize / 2,
						y - particleSize / 2,
						particleSize / 2,
						particleSize / 2,
						particleSize,
						particleSize,
						z,
						z,
						rotation
				);
			}
		}
	}

}
