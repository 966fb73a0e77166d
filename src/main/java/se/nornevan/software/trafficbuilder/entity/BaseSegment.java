/*
 * Map item drawn as its getSprite icon over a shadow region, with a 40 by 40 bounding box centred
 * on its position. The parent's shadow and highlight draws are skipped while playing. Each of
 * those calls records in mHighlighted whether the last one was a highlight, and drawHighlight2
 * reads that flag to choose the tint. load and updateBounds keep the box in step with the
 * position.
 */
package se.nornevan.software.trafficbuilder.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.ui.layout.IconButton;
import se.nornevan.software.trafficbuilder.ui.widgets.Trace;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;

/** Map item shown as an icon sprite that is hidden while playing */
public abstract class BaseSegment extends OverlayBase {

  private static final long serialVersionUID = 6875467796626421207L;
  private boolean mIsPlay = false;
  private boolean mHighlighted = false;


  public BaseSegment(LightType type) {
    super(type);
  }

  @Override
  public void setPlaying(boolean isOn) {
    mIsPlay = isOn;
  }

  protected void drawHighlight2(DrawContext ctx) {
    TextureRegion sprite = getSprite();
    if (sprite == null) {
      return;
    }
    ctx.pushState();
    // The sprite is scaled by game zoom divided by context scale, e.g. a 64-wide sprite at zoom 2
    // and scale 4 gets width 32, then centred on the item.
    float zoom = Game.getInstance().getUiScale() / ctx.getZoom();
    float w = sprite.getRegionWidth() * zoom;
    float h = sprite.getRegionHeight() * zoom;
    float x = this.x - w / 2;
    float y = this.y - h / 2;
    // The accent tint is used only when the last draw call was a highlight and the item is
    // playing; otherwise the shadow region gets translucent black.
    if (mHighlighted && isPlaying()) {
      ctx.getBatch().setColor(IconButton.ACCENT_COLOR);
    } else {
      ctx.getBatch().setColor(0, 0, 0, 0.35f);
    }
    ctx.getBatch().draw(Assets.getInstance().shadowRegion, x, y, w, h);
    ctx.getBatch().setColor(1, 1, 1, 1); //Reset
    ctx.getBatch().draw(sprite, x, y, w, h);
  }

  @Override
  public void drawShadow(DrawContext ctx) {
    // Cleared before the playing check, so every shadow call resets the flag even when nothing is
    // drawn.
    mHighlighted = false;
    if (!isPlaying()) {
      super.drawShadow(ctx);
    }
  }

  @Override
  public void drawHighlight(DrawContext ctx) {
    mHighlighted = true;
    if (!isPlaying()) {
      super.drawHighlight(ctx);
    }
  }

  public void addPoint(float x, float y) {
    Trace.record(x, y);
  }

  public abstract TextureRegion getSprite();

  @Override
  public BoundingBox getBounds() {
    return mBoundingBox;
  }

  @Override
  public void load(DataReader<Integer> r, DataWriter w) {
    super.load(r, w);
    updateBounds();
  }

  public boolean isPlaying() {
    return mIsPlay;
  }

  @Override
  public void updateBounds() {
    super.updateBounds();
    // The box reaches 20 units each way, e.g. a position of (100, 50) calls set with (80, 30) and
    // size 40 by 40.
    mBoundingBox.set(getX() - 20, getY() - 20, 40, 40);
  }
}
