/*
 * Represents a coloured light that either shines steadily or pulses; update advances a phase
 * counter and drawOverlay tints a halo with the resulting alpha. The flash period is stored as a
 * tick speed of π per period. That speed, not the period, is what gets saved and loaded along with
 * the colour id and the flashing flag. readState keeps current values for missing keys and treats
 * older data holding a colour but no flag as flashing.
 */
package se.nornevan.software.trafficbuilder.roadside;

import se.storage.data.io.DataWriter;
import se.storage.data.io.DataReader;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.entity.BaseSegment;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.world.colors.ColorList;
import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * A blinking light
 */
public class BlinkingLight extends BaseSegment {
	/**
	 * Five colours with ids 1 to 5. SIGNAL_COLOR_LIST builds its own separate instances of the
	 * same colours and ids, and it is that list that readState resolves ids against and that
	 * supplies the default colour.
	 */
	public static final LaneColor[] SIGNAL_COLORS = { new LaneColor(com.badlogic.gdx.graphics.Color.RED, 1), new LaneColor(com.badlogic.gdx.graphics.Color.GREEN, 2), new LaneColor(com.badlogic.gdx.graphics.Color.BLUE, 3), new LaneColor(com.badlogic.gdx.graphics.Color.YELLOW, 4), new LaneColor(com.badlogic.gdx.graphics.Color.WHITE, 5) };

	public static final ColorList<LaneColor> SIGNAL_COLOR_LIST = new ColorList<LaneColor>(new LaneColor[] { new LaneColor(com.badlogic.gdx.graphics.Color.RED, 1), new LaneColor(com.badlogic.gdx.graphics.Color.GREEN, 2), new LaneColor(com.badlogic.gdx.graphics.Color.BLUE, 3), new LaneColor(com.badlogic.gdx.graphics.Color.YELLOW, 4), new LaneColor(com.badlogic.gdx.graphics.Color.WHITE, 5) }, 1);

	/**
	 * Phase units per second, always π divided by the flash period.
	 */
	private float mTickSpeed = 0;
	/**
	 * Accumulated phase. It only grows while flashing and is never reset, so turning flashing back
	 * on resumes where it stopped.
	 */
	private float mTick = 0;
	private float mAlpha = 0;
	private boolean mFlashing = false;
	private LaneColor mColor = SIGNAL_COLOR_LIST.getDefault();

	public BlinkingLight(LightType lightType) {
		super(lightType);

		setFlashPeriod(1.5f);
		setLayer(4);
	}

	@Override
	public void update(float dt) {
		if (mFlashing) {
			// With the default 1.5 second period the speed is π/1.5 ≈ 2.09, so the phase advances
			// by π every 1.5 seconds.
			mTick += dt * mTickSpeed;
			mAlpha = Units.pulse(mTick);
		} else {
			// A steady light is drawn at full opacity.
			mAlpha = 1.0f;
		}
	}

	@Override
	public com.badlogic.gdx.graphics.g2d.TextureRegion getSprite() {
		return Assets.getInstance().lightTexture;
	}

	@Override
	public void drawBack(DrawContext target) {
		// Only the selected state draws the tinted 26 by 26 halo centred on the light; otherwise
		// the base drawing is used.
		if (isPlaying()) {
			target.pushState();
			com.badlogic.gdx.graphics.Color lightColor = mColor.getColor();
			target.getBatch().setColor(lightColor.r, lightColor.g, lightColor.b, mAlpha);
			com.badlogic.gdx.graphics.g2d.TextureRegion halo = Assets.getInstance().haloTexture;
			target.getBatch().draw(halo, getX() - 13.0f, getY() - 13.0f, 26.0f, 26.0f);
			target.popState();
		} else {
			drawHighlight2(target);
		}
	}

	public float getFlashPeriod() {
		// Inverse of setFlashPeriod: a speed of π/1.5 gives back 1.5. A zero speed yields an
		// infinite period under float division rather than an exception.
		return (float) Math.PI / mTickSpeed;
	}

	public void setFlashPeriod(float flashPeriod) {
		// A zero period gives an infinite speed under float division.
		mTickSpeed = (float) Math.PI / flashPeriod;
	}

	@Override
	public boolean canCollideWith(int level) {
		return true;
	}

	public LaneColor getColor() {
		return mColor;
	}

	public void setColor(LaneColor signalColor) {
		mColor = signalColor;
	}

	public boolean isFlashing() {
		return mFlashing;
	}

	public void setFlashing(boolean blinking) {
		mFlashing = blinking;
	}

	@Override
	public void load(DataReader<Integer> idMap, DataWriter data) {
		super.load(idMap, data);
		// Each read passes the current value as its fallback, so a missing key leaves the field
		// unchanged.
		mColor = LaneColor.findById(SIGNAL_COLOR_LIST.getItems(), data.getInt("c", mColor.getId()));
		mFlashing = data.getBoolean("f", mFlashing);
		// The raw tick speed is read, matching what writeState stores, so no period conversion is
		// needed.
		mTickSpeed = data.getFloat("ti", mTickSpeed);

		// Data with a colour but without a flashing flag defaults to flashing
		if (!data.containsKey("f") && data.containsKey("c")) {
			mFlashing = true;
		}
	}

	@Override
	public void save(DataWriter data) {
		super.save(data);

		data.put("c", mColor.getId());
		data.put("f", mFlashing);
		data.put("ti", mTickSpeed);
	}

	@Override
	public void onCreated(OverlayBase other) {
		super.onCreated(other);

		// Other kinds only get the base copy. The period is copied through its getter and setter,
		// which recomputes the same speed from π.
		if (other instanceof BlinkingLight) {
			BlinkingLight light = (BlinkingLight) other;
			setFlashing(light.isFlashing());
			setColor(light.getColor());
			setFlashPeriod(light.getFlashPeriod());
		}
	}

	@Override
	protected int defaultLayer(DataWriter data) {
		// Always 1, whatever the data holds.
		return 1;
	}
}
