/*
 * Keeps an editor handle whose position is its owner's position combined with mVector, and tracks
 * the handle's angle both in degrees (mCurrentAngle) and as accumulated radians (mOldRad). Turns
 * set in code go setAngleRadians → advance → syncPosition, while a dragged handle goes through
 * updateBounds, which reads the angle back from the handle's offset to the owner. Only the
 * updateBounds path reports a change through onAngleChanged, which subclasses override to react.
 * The owner is fixed at construction.
 */
package se.nornevan.software.trafficbuilder.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.roadside.PointProxy;

/** Editor handle placed around its owner that sets the owner's direction */
public class AngleIndicator extends PointProxy {

  private final OverlayBase mParent;
  private final boolean mOffset90;
  private float mCurrentAngle;
  private float mOldRad = 0;
  private final Vector2 mVector = new Vector2(20, 0);

  public AngleIndicator(boolean offset90, OverlayBase parent) {
    mOffset90 = offset90;
    mParent = parent;
    // With offset90 the starting offset is (0, 20) instead of (20, 0); updateBounds subtracts π/2
    // from later readings to match this start.
    mVector.set(offset90 ? 0 : 20, offset90 ? 20 : 0);
  }

  public AngleIndicator(OverlayBase parent) {
    this(false, parent);
  }

  public void syncPosition() {
    set(getOwner()).add(mVector);
  }

  /**
   * Treats rad as a relative step: mOldRad adds it up and mCurrentAngle is the degree form of the
   * total, e.g. steps of 0.5 and 0.25 give 0.75 rad, about 43 degrees.
   */
  public void advance(float rad) {
    mVector.rotateRad(rad);
    mOldRad += rad;
    mCurrentAngle = (float) Math.toDegrees(mOldRad);
    syncPosition();
  }

  public void setAngleRadians(float rad) {
    // Turns an absolute target into the step advance expects, e.g. a target of 1.0 rad from a
    // current 0.75 rad gives a step of 0.25.
    advance(rad - getAngleRadians());
  }

  @Override
  public void updateBounds() {
    mVector.set(this).sub(getOwner()).setLength(20);
    float currentAngle = mOffset90 ? mVector.angleRad() - 1.5707964F : mVector.angleRad();
    // Readings below -π are wrapped by adding 2π, e.g. -3.57 becomes about 2.71.
    if (currentAngle < -3.1415927F) {
      currentAngle += 6.2831855F;
    }
    syncPosition();
    mCurrentAngle = (float) Math.toDegrees(currentAngle);
    // The delta is taken against mOldRad before it is overwritten, so the listener gets the change
    // since the last update.
    onAngleChanged(currentAngle - mOldRad);
    mOldRad = currentAngle;
  }

  protected void onAngleChanged(float delta) {
    // Optional listener
  }

  @Override
  public OverlayBase getOwner() {
    return mParent;
  }

  @Override
  public void drawShadow(DrawContext context) {
    super.drawShadow(context);
    TextureRegion sprite = Assets.getInstance().arrowRegion;
    // The last argument is mCurrentAngle plus 90 for an offset handle, which undoes the π/2 that
    // updateBounds subtracted.
    context.getBatch().draw(sprite,
        getOwner().x - sprite.getRegionWidth() / 2, getOwner().y - sprite.getRegionHeight() / 2,
        sprite.getRegionWidth() / 2, sprite.getRegionHeight() / 2,
        sprite.getRegionWidth(), sprite.getRegionHeight(), 1f, 1f,
        mCurrentAngle + (mOffset90 ? 90 : 0));
  }

  public float getCurrentAngle() {
    return mCurrentAngle;
  }

  public float getAngleRadians() {
    return (float) Math.toRadians(mCurrentAngle);
  }
}
