/*
 * Smoke emitter that cycles ten particles through a ring buffer while playing. Every 0.3 time
 * units, the slot at mPointer is respawned at the emitter, or turned off when the emitter is
 * disabled, and the pointer moves on. Every active particle grows, drifts right and spins, each
 * step scaled by mScale. When drawing, each particle's fade is worked out from its distance behind
 * the pointer and the time until the next spawn. collectGeometry and load call resetParticles to
 * spread the particles out as a full plume from the start. Color id and scale are saved.
 */
package se.nornevan.software.trafficbuilder.roadside;

import java.util.List;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.entity.BaseSegment;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * Smoke stack
 * 
 *
 */
public class Smoke extends BaseSegment {

	/**
	 * Computed once when the class loads, from Assets.getInstance(), so the assets must be loaded
	 * before Smoke is first used.
	 */
	private static final int halfWidth = (Assets.getInstance().smokeParticle.getRegionWidth() / 2);
	private static final int halfHeight = (Assets.getInstance().smokeParticle.getRegionHeight() / 2);
	
	public static final LaneColor defaultColor = new LaneColor(new com.badlogic.gdx.graphics.Color(0.8F, 0.8F, 0.8F, 1.0F),1);
	
	/**
	 * Palette whose ids are saved under sc; defaultColor, id 1, is also the fallback when loading.
	 */
	public static final LaneColor[] colors = {
		new LaneColor(new com.badlogic.gdx.graphics.Color(1.0F, 1.0F, 1.0F, 1.0F),2), // white smoke
		defaultColor,
		new LaneColor(new com.badlogic.gdx.graphics.Color(0.6F, 0.6F, 0.6F, 1.0F),3),
		new LaneColor(new com.badlogic.gdx.graphics.Color(0.4F, 0.4F, 0.4F, 1.0F),4),
		new LaneColor(new com.badlogic.gdx.graphics.Color(0.2F, 0.2F, 0.2F, 1.0F),5),
		new LaneColor(new com.badlogic.gdx.graphics.Color(0.0F, 0.0F, 0.0F, 1.0F),6),
	};
	
	private float mScale = 1.0F;
	
	/**
	 * Next slot to respawn; draw also uses it as the reference point for each particle's age.
	 */
	private int mPointer = 0;
	private float mTick = 0.0F;
	private boolean mEnabled = true;
	/**
	 * Set by collectGeometry; while false, setPlaying turns off every particle.
	 */
	private boolean mStartOn = false;
	private LaneColor mColor = defaultColor;
	
	private final Particle[] mParticles;
	
	public Smoke(LightType lightType) {
		super(lightType);
		mParticles = new Particle[10];
		
		for(int i=0;i<mParticles.length;i++) {
			mParticles[i] = new Particle();
		}
		
		setRenderMask(16);
	}
	
	@Override
	public void setPlaying(boolean playing) {
		super.setPlaying(playing);
		
		// Each change of play state turns emission back on.
		mEnabled = true;
		if(!mStartOn) {
			for(int i=0;i<mParticles.length;i++) {
				mParticles[i].active = false;
			}
		}
	}

	private void resetParticles() {
		mPointer = 0;

		// For 10 particles t is 3.0, the time it takes to cycle through all slots.
		final float t = 0.3F * mParticles.length;

		for(int i=0; i<mParticles.length; i++) {
			final Particle p = mParticles[i];

			// s runs 1.0, 0.9 … 0.1, so particle 0 is placed as the oldest: x offset 72 and extra
			// size 1.8 at scale 1, against 7.2 and 0.18 for particle 9.
			final float s = 1.0F - (i/(float)mParticles.length);


			// Uses the same drift and growth rates as update, so the prefilled particles look as
			// if they were emitted earlier.
			p.x = getX() + (24.0F * mScale) * (t * s);
			p.y = getY();
			p.angle = Units.random() * 360;
			p.size = randomSize() + (0.6F * mScale) * (t * s);
			p.active = true;
		}
	}
	
	@Override
	public void collectGeometry(GameContext mc, List<RoadNode> nodes, List<RoadElement> elements) {
		super.collectGeometry(mc, nodes, elements);

		// Add first smoke particles
		mStartOn = true;
		resetParticles();
	}
	
	@Override
	public void update(float delta) {
		if(this.isPlaying()) {
			mTick += delta;

			final float t = 0.3F;

			// At most one particle spawns per update, and zeroing the tick drops any extra time.
			if(mTick >= t) {
				Particle p = mParticles[mPointer];
				if(mEnabled) {
					p.size = randomSize();
					p.x = getX();
					p.y = getY();
					p.angle = Units.random() * 360;
					p.active = true;
				} else {
					// While disabled, one slot empties per interval, so the plume runs out over 10
					// intervals.
					p.active = false;
				}

				// Wraps the pointer from 9 back to 0.
				mPointer = (mPointer + 1) % mParticles.length;
				mTick = 0;
			}
			
			for(int i=0;i<mParticles.length;i++) {
				Particle p = mParticles[i];
				
				if(p.active) {
					p.size += (1.2f * 0.5f) * delta * mScale;
					p.x += (24.0F * delta) * mScale;
					// Spin is divided by scale, so larger plumes turn more slowly.
					p.angle += (30 * delta) / mScale;
				}
			}
		}
	}
	
	private float randomSize() {
		// 0.1 plus up to 0.03 times Units.random(), all multiplied by the scale.
		return (0.1F + (Units.random() * 0.03F)) * mScale;
	}

	public LaneColor getColor() {
		return mColor;
	}

	public void setColor(LaneColor color) {
		this.mColor = color;
	}
	
	public float getScale() {
		return mScale;
	}

	public void setScale(float scale) {
		this.mScale = scale;
		updateBounds();
	}

	@Override
	public void drawBack(DrawContext dc) {
		if(isPlaying()) {
			renderParticles(dc);
		} else {
			drawHighlight2(dc);
		}
	}
	
	public void renderParticles(DrawContext dc) {
		dc.beginSprites();
		
		dc.setColor(mColor.getColor());
		for(int i=0; i<mParticles.length; i++) {
			final Particle p = mParticles[i];
			if(p.active) p.draw(dc,i);
		}
	}
	
	@Override
	public TextureRegion getSprite() {
		return Assets.getInstance().smokeIcon;
	}

	@Override
	public void load(DataReader<Integer> ref, DataWriter w) {
		super.load(ref, w);
		
		mColor = LaneColor.findById(colors, w.getInt("sc", defaultColor.getId()));
		setScale(w.getFloat("ss",mScale));
		
		// Runs after the scale is loaded so the starting plume uses it.
		resetParticles();
	}
	
	@Override
	public void save(DataWriter w) {
		super.save(w);
		
		w.put("sc", mColor.getId());
		w.put("ss", mScale);
	}
	
	@Override
	public void updateBounds() {
		super.updateBounds();

		// At scale 1 the arguments are x-20, y-50, 160 and 100, covering mostly the area to the
		// right, where particles drift.
		mBoundingBox.set(getX() - (20.0F * mScale), getY() - (50.0f * mScale), (80.0F * 2) * mScale, (50.0f * 2) * mScale);
	}
	
	@Override
	public void onCreated(OverlayBase created) {
		super.onCreated(created);
		
		if(created instanceof Smoke) {
			Smoke i = (Smoke)created;
			
			setColor(i.getColor());
			setScale(i.getScale());
		}
	}
	
	@Override
	protected int defaultLayer(DataWriter data) {
		return 1;
	}
	
	public void setEnabled(boolean enabled) {
		this.mEnabled = enabled;
	}

	private class Particle {
		
		private boolean active;
		private float size;
		private float x;
		private float y;
		private float angle;
		
		public void draw(DrawContext dc,int idx) {

			// Fraction of the spawn interval left until the next particle
			float frac = (0.3F - mTick) / 0.3F;

			float k;
			// k is how many spawn steps ago slot idx was filled, minus frac; with pointer 3 and
			// idx 2 (the newest) and frac 1, k is 0, so a new particle fades in over its first
			// interval.
			if(mPointer > idx) {
				k = (mPointer - idx) - frac;
			} else {
				k = (mPointer - idx) - frac + mParticles.length;
			}

			// From k of 1 upward, older particles fade out: with pointer 3, idx 4 and frac 0.5, k
			// is 8.5, giving 0.15.
			if(!(k < 1)) k = 1.0f - k / mParticles.length;

			if(k > 0.0F) {
				// k is applied as a factor on top of the palette color's own value.
				dc.setAlpha(k * mColor.getColor().a);
				dc.getBatch().draw(Assets.getInstance().smokeParticle, x - halfWidth, y - halfHeight, halfWidth, halfHeight, 70.0F, 70.0F, size, size, angle);
			}
		}
	}
}
