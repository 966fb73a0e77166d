/*
 * Draws a rotatable item from pieces that subclasses supply: Segment side quads, optional Arc tops
 * and Junction shadow quads, each placed from its local endpoints, the handle's angle and the
 * item's position. The AngleIndicator in mAngleVector is an editor point, and its changes call
 * updateBounds, which rebuilds every quad and picks mRenderOrder from the angle's quadrant.
 * Shadows are rebuilt only when the render context reports the cached shadow id as stale.
 * setSides, with at least four entries, and setShadows must be called before updateBounds or any
 * draw, as both arrays are read without null checks.
 */
package se.nornevan.software.trafficbuilder.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;

/** Rotatable item drawn as extruded sides and tops with cast shadows */
public abstract class Road extends OverlayBase {

  private static final long serialVersionUID = 1L;
  /**
   * Scratch vectors shared by all instances and their inner pieces; each use refills them before
   * reading.
   */
  private static final Vector2 tmpVecA = new Vector2();
  private static final Vector2 tmpVecB = new Vector2();
  private final AngleIndicator mAngleVector;

  /**
   * Side indices 0 to 3 rotated by an offset that updateBounds takes from the angle.
   */
  private final int[] mRenderOrder = new int[4];
  /**
   * updateBounds sets this back to -1, dropping the id of the last shadow build.
   */
  private int mShadowId = -1;
  private Segment[] mSides;
  private Arc[] mTops;

  private Junction[] mShadows;

  public Road(LightType type) {
    super(type);
    // The handle starts a quarter turn off, and every angle change it reports rebuilds this item's
    // geometry.
    mAngleVector = new AngleIndicator(true, this) {
      private static final long serialVersionUID = 1L;

      @Override
      protected void onAngleChanged(float delta) {
        Road.this.updateBounds();
      }
    };
    setEditorPoints(this, mAngleVector);
  }

  protected void setSides(Segment[] sides) {
    mSides = sides;
  }

  protected void setTops(Arc[] topArcs) {
    mTops = topArcs;
  }

  protected void setShadows(Junction[] shadows) {
    mShadows = shadows;
  }

  @Override
  public void updateBounds() {
    super.updateBounds();
    mAngleVector.syncPosition();
    for (int i = 0; i < mSides.length; i++) {
      mSides[i].update();
    }
    if (mTops != null) {
      for (int i = 0; i < mTops.length; i++) {
        mTops[i].update();
      }
    }
    float angle = getAngleDegrees();
    // The offset comes from the angle in degrees: below -90 gives 0, -90 to 0 gives 1, 0 to 90
    // gives 2, 90 and up gives 3; e.g. 45 degrees gives the order 2, 3, 0, 1.
    int offset = angle < -90 ? 0 : angle < 0 ? 1 : angle < 90 ? 2 : 3;
    for (int i = 0; i < mRenderOrder.length; i++) {
      mRenderOrder[i] = (i + offset) % 4;
    }
    mShadowId = -1;
  }

  public void setAngleRadians(float rad) {
    // The handle's setAngleRadians does not call onAngleChanged, so the geometry is rebuilt here
    // explicitly.
    mAngleVector.setAngleRadians(rad);
    updateBounds();
  }

  public float getAngleRadians() {
    return mAngleVector.getAngleRadians();
  }

  public float getAngleDegrees() {
    return mAngleVector.getCurrentAngle();
  }

  public void draw(DrawContext context) {
    for (int i = 0; i < mRenderOrder.length; i++) {
      // Colors alternate between sides mRenderOrder[2] and [3], e.g. with order 2, 3, 0, 1 the
      // sides 2, 3, 0, 1 take the colors of sides 0, 1, 0, 1.
      context.setColor(mSides[mRenderOrder[2 + i % 2]].color);
      mSides[mRenderOrder[i]].draw(context);
    }
    if (mTops != null) {
      for (int i = 0; i < mTops.length; i++) {
        mTops[i].draw(context);
      }
    }
  }

  public void drawShadows(DrawContext context) {
    // The new id is stored before the rebuild, so later calls skip the rebuild until the context
    // reports it stale again.
    if (context.getRenderContext().isStale(mShadowId)) {
      mShadowId = context.getRenderContext().getVersion();
      for (int i = 0; i < mShadows.length; i++) {
        // A negative direction uses the side after the ordered one, otherwise the side before it
        // (plus 3, mod 4), e.g. order entry 2 maps to side 3 or side 1.
        int o = context.getRenderContext().getShadowLength() < 0 ?
                mRenderOrder[i] + 1 : mRenderOrder[i] + 3;
        mShadows[i].update(mSides[o % 4], context.getRenderContext());
      }
      // Side colors depend on the light direction, so they are refreshed together with the
      // shadows.
      for (int i = 0; i < mSides.length; i++) {
        mSides[i].drawText(context);
      }
    }
    for (int i = 0; i < mShadows.length; i++) {
      mShadows[i].draw(context);
    }
    if (mTops != null) {
      for (int i = 0; i < mTops.length; i++) {
        mTops[i].drawLate(context);
      }
    }
  }

  @Override
  public void save(DataWriter dataWriter) {
    super.save(dataWriter);
    // Stored in radians under "an"; load passes it back through setAngleRadians, which also rebuilds the
    // geometry, and a missing entry gives 0.
    dataWriter.put("an", getAngleRadians());
  }

  @Override
  public void load(DataReader<Integer> r, DataWriter w) {
    super.load(r, w);
    setAngleRadians(w.getFloat("an", 0f));
  }

  /**
   * Side quad between two local points, whose second edge is the first offset by -depth in y; it
   * also holds the shadow sprite that a Junction copies.
   */
  public class Segment {

    private final TextureRegion sprite;
    private final float endX;
    private final float endY;
    private final float startX;
    private final float startY;
    private final float depth;
    private final TextureRegion shadowSprite;

    private final float[] verts = MeshBuilder.newQuadArray();
    private final Color color = new Color();

    public Segment(TextureRegion sprite, TextureRegion shadow, float endX, float endY, float startX, float startY, float depth) {
      this.sprite = sprite;
      shadowSprite = shadow;
      this.endX = endX;
      this.endY = endY;
      this.startX = startX;
      this.startY = startY;
      this.depth = depth;
    }

    public void update() {
      float rad = getAngleRadians();
      float cx = getX();
      float cy = getY();
      // Each endpoint goes through g with the angle and c with the item position, using the shared
      // vectors.
      tmpVecB.set(startX, startY).rotateRad(rad).add(cx, cy);
      tmpVecA.set(endX, endY).rotateRad(rad).add(cx, cy);
      MeshBuilder.fillQuadVertices(Color.WHITE, sprite, verts,
          tmpVecB.x, tmpVecB.y,
          tmpVecA.x, tmpVecA.y,
          tmpVecA.x, tmpVecA.y - depth,
          tmpVecB.x, tmpVecB.y - depth
      );
    }

    public void draw(DrawContext context) {
      MeshBuilder.drawOffsetVertices(context.getBatch(), 0, 0, verts, sprite);
    }

    public void drawText(DrawContext context) {
      RenderContext ctx = context.getRenderContext();
      // bright is -x times direction minus y times 0.03, minus 0.05, where (x, y) is tmpVecA after
      // b and d; e.g. x = 1, y = 0 and a direction of 0.2 give -0.25.
      float direction = ctx.getShadowLength() / 5.5f * ctx.getIntensity();
      float rad = getAngleRadians() - 1.5707964F;
      tmpVecB.set(startX, startY).rotateRad(rad);
      tmpVecA.set(endX, endY).rotateRad(rad);
      tmpVecA.sub(tmpVecB).setLength(1);
      float xa = -tmpVecA.x * direction - tmpVecA.y * 0.03f;
      float bright = xa - 0.05f;
      // The result goes into this segment's color, which Road.draw passes to the context.
      ColorEffect.brightenInto(Color.WHITE, bright, color);
    }
  }

  /**
   * Shadow quad cast from one Segment: its far edge is the segment's base edge moved in x by the
   * segment's depth times the light direction.
   */
  public class Junction {

    private TextureRegion sprite;
    private final float[] vertices = MeshBuilder.newQuadArray();

    public void update(Segment src, RenderContext ctx) {
      // The sign of the direction sets the side, e.g. depth 10 with direction -1 moves the far
      // edge by -10 in x.
      float depth = src.depth * ctx.getShadowLength();
      sprite = src.shadowSprite;
      float rad = getAngleRadians();
      tmpVecB.set(src.startX, src.startY).rotateRad(rad).add(getX(), getY());
      tmpVecA.set(src.endX, src.endY).rotateRad(rad).add(getX(), getY());
      MeshBuilder.fillQuadVertices(Color.WHITE, sprite, vertices,
          tmpVecB.x, tmpVecB.y,
          tmpVecA.x, tmpVecA.y,
          tmpVecA.x + depth, tmpVecA.y,
          tmpVecB.x + depth, tmpVecB.y);
    }

    public void draw(DrawContext context) {
      // sprite stays null until the first update, so nothing is drawn before a shadow build.
      if (sprite != null && context.isOnScreen()) {
        context.useShadowColor();
        MeshBuilder.drawOffsetVertices(context.getBatch(), 0, 0, vertices, sprite);
      }
    }
  }

  /**
   * Top piece made of two quads built from two points and their reflections through the item
   * position: frontVerts is offset by -depth in y and drawn in the front pass, and backVerts is at
   * base level and drawn later in the shadow pass, offset by depth times the light direction.
   */
  public class Arc {

    private final float endX;
    private final float endY;
    private final float startX;
    private final float startY;
    private final float depth;
    private final TextureRegion frontSprite;
    private final TextureRegion backSprite;
    private final float[] frontVerts = MeshBuilder.newQuadArray();
    private final float[] backVerts = MeshBuilder.newQuadArray();

    public Arc(TextureRegion front, TextureRegion back, float endX, float endY, float startX, float startY, float depth) {
      frontSprite = front;
      backSprite = back;
      this.endX = endX;
      this.endY = endY;
      this.startX = startX;
      this.startY = startY;
      this.depth = depth;
    }

    public void update() {
      float rad = getAngleRadians();
      float cx = getX();
      float cy = getY();
      Vector2 v0 = tmpVecB;
      Vector2 v1 = tmpVecA;
      // The start point's y is negated before the angle is applied, while the end point is used as
      // given.
      v0.set(startX, -startY).rotateRad(rad);
      v1.set(endX, endY).rotateRad(rad);
      MeshBuilder.fillQuadVertices(Color.WHITE, frontSprite, frontVerts,
          cx - v1.x, cy - v1.y - depth,
          cx - v0.x, cy - v0.y - depth,
          cx + v1.x, cy + v1.y - depth,
          cx + v0.x, cy + v0.y - depth
      );
      MeshBuilder.fillQuadVertices(Color.WHITE, backSprite, backVerts,
          cx - v1.x, cy - v1.y,
          cx - v0.x, cy - v0.y,
          cx + v1.x, cy + v1.y,
          cx + v0.x, cy + v0.y
      );

    }

    public void draw(DrawContext context) {
      context.resetColor();
      MeshBuilder.drawOffsetVertices(context.getBatch(), 0, 0, frontVerts, frontSprite);
    }

    public void drawLate(DrawContext context) {
      context.useShadowColor();
      MeshBuilder.drawOffsetVertices(context.getBatch(),
          depth * context.getRenderContext().getShadowLength(), 0, backVerts, backSprite);
    }
  }
}
