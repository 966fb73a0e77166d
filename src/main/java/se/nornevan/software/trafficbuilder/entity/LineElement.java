/*
 * Collects line quads in a reusable list and draws them in the line pass. addSegment converts both
 * endpoints through the ViewportMapper and fills the next quad; clear only rewinds the count, so
 * later segments reuse the arrays already built. Playing, rotation and visibility updates are
 * ignored, so the element stays marked on screen. It has no type, so save writes no type fields.
 */
package se.nornevan.software.trafficbuilder.entity;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.widgets.ViewportMapper;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.world.DrawContext;

/** Line segments drawn in the line pass */
public class LineElement extends OverlayBase {

  private static final long serialVersionUID = -2638846454983005250L;
  private final ViewportMapper mPosTranslator;
  private final List<float[]> mVertList = new ArrayList<>();
  private int mVertIndex = 0;

  public LineElement(ViewportMapper posTranslator) {
    super(null);
    mPosTranslator = posTranslator;
  }

  @Override
  public void drawBack(DrawContext context) {
    context.setPass(DrawContext.LINE_PASS);
    // Only the first mVertIndex quads are current; later entries are left over from before the
    // last clear.
    for (int i = 0; i < mVertIndex; i++) {
      MeshBuilder.drawOffsetVertices(context.getBatch(), 0, 0, mVertList.get(i), Assets.getInstance().lineTexture);
    }
  }

  @Override
  public void setPlaying(boolean isPlaying) {
  }

  public void addSegment(Vector2 from, Vector2 to) {
    // The pool grows only when every existing array is in use, e.g. after a clear the first three
    // adds reuse three old arrays.
    while (mVertIndex >= mVertList.size()) {
      mVertList.add(MeshBuilder.newQuadArray());
    }
    float lw = 4;
    float[] vert = mVertList.get(mVertIndex);
    MeshBuilder.buildLineVertices(Color.BLUE,
            mPosTranslator.toScreenX(from.x, from.y),
            mPosTranslator.toScreenY(from.x, from.y),
            mPosTranslator.toScreenX(to.x, to.y),
            mPosTranslator.toScreenY(to.x, to.y),
            lw, Assets.getInstance().lineTexture, vert);
    mVertIndex++;
  }

  @Override
  public void setRotation(float angle) {
    // Empty implementation
  }

  public void clear() {
    mVertIndex = 0;
  }

  @Override
  public void updateOnScreen(float x, float y, float x1, float y1) {
    // Keeps the element always on screen
  }
}
