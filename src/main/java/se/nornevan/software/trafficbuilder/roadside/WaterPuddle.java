/*
 * Draws a roadside puddle: a fixed-size puddle texture in the overlay pass and, underneath it, a
 * rotated water decal. The decal's visibility depends entirely on an alpha set from outside.
 * Nothing changes per frame, so the object only renders the angle and alpha that were last set.
 */
package se.nornevan.software.trafficbuilder.roadside;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * Water puddle
 */
public class WaterPuddle extends OverlayBase {
	private float mDecalAngle;
	private final com.badlogic.gdx.graphics.g2d.TextureRegion mWaterDecal;
	private float mWaterAngleRad;
	private float mWaterDecalAlpha;

	public WaterPuddle(LightType lightType) {
		super(lightType);
		// Chooses the decal by scale. Scale 0.5 gives (int)1.0 + 1 = 2, so the large decal is
		// used; scale 0.4 gives (int)0.8 + 1 = 1, so the small one is used. The choice is fixed at
		// construction, so a later scale change keeps the old decal.
		if ((int) (2.0f * Units.getScale()) + 1 != 1) {
			mWaterDecal = Assets.getInstance().waterDecalLarge;
		} else {
			mWaterDecal = Assets.getInstance().waterDecalSmall;
		}
		setLayer(6);
	}

	@Override
	public void update(float dt) {
	}

	@Override
	public void drawSelection(DrawContext target) {
		// Zero alpha skips the decal entirely; zero is both the initial value and the value after
		// any selection change. The 200 by 200 decal is placed 30 left of and 100 below the
		// position, with (30, 100) passed alongside and the degree copy of the angle.
		if (mWaterDecalAlpha > 0.0f) {
			target.setAlpha(mWaterDecalAlpha);
			target.getBatch().draw(mWaterDecal, x - 30.0f, y - 100.0f, 30.0f, 100.0f, 200.0f, 200.0f, 1.0f, 1.0f, mDecalAngle);
		}

		if (target.shadowsEnabled()) {
			com.badlogic.gdx.graphics.g2d.TextureRegion splash = Assets.getInstance().splashTexture;
			target.useShadowColor();
			target.pushState();
			target.getBatch().draw(splash, x, y - 3.0f, 4.0f * target.getRenderContext().getShadowLength(), 3.0f);
		}
	}

	@Override
	public void drawBack(DrawContext target) {
		target.pushState();
		com.badlogic.gdx.graphics.g2d.TextureRegion puddleTexture = Assets.getInstance().puddleTexture;
		// The puddle texture is centred horizontally on x using half its own width, and spans 7
		// units starting from y minus 7.
		target.getBatch().draw(puddleTexture, x - puddleTexture.getRegionWidth() / 2, y - 4.0f - 3.0f, puddleTexture.getRegionWidth(), 7.0f);
	}

	@Override
	public void setPlaying(boolean sel) {
		// Any selection change, on or off, hides the decal until setWaterDecalAlpha is called
		// again.
		mWaterDecalAlpha = 0;
	}

	@Override
	public void updateBounds() {
		super.updateBounds();
		// Replaces whatever the base class computed with a fixed 20 by 20 box centred on the
		// position.
		mBoundingBox.set(getX() - 10, getY() - 10, 20, 20);
	}

	/**
	 * Set the angle of the water decal in radians
	 */
	public void setWaterAngleRad(float waterAngleRad) {
		mWaterAngleRad = waterAngleRad;
		// Keeps both forms: the radian value for getWaterAngleRad and a degree copy for
		// drawUnderlay. For example, π/2 stores 90.
		mDecalAngle = (float) Math.toDegrees(waterAngleRad);
	}

	/**
	 * Get the water angle in radians
	 */
	public float getWaterAngleRad() {
		return mWaterAngleRad;
	}

	public void setWaterDecalAlpha(float alpha) {
		mWaterDecalAlpha = alpha;
	}

}
