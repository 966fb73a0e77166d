/*
 * Base for placeable map items that carry an id, a position, a layer and an optional type. It
 * saves and loads x, y, layer and the type, and answers collision and filter queries by layer and
 * type. Subclasses supply bounds, draw passes and editor points, and updateOnScreen uses the
 * bounds to cache the visibility that isOnScreen returns. Most hooks have empty defaults, so a
 * subclass overrides only what it needs.
 */
package se.nornevan.software.trafficbuilder.entity;

import java.util.List;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.controlled.mapfile.IdGenerator;
import se.nornevan.software.trafficbuilder.game.ui.MapRenderer;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.road.node.Drawable;
import se.nornevan.software.trafficbuilder.world.Locatable;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.draw.Prop;
import se.nornevan.software.trafficbuilder.draw.SceneElement;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;

/** Base element for placeable map items */
public abstract class OverlayBase extends Prop implements SceneElement, Locatable {

  private static final long serialVersionUID = 7484150246047270812L;

  /**
   * Taken from IdGenerator when the object is built; setId can replace it later.
   */
  private int mId = IdGenerator.nextId();
  private boolean mIsOnScreen = true;
  protected final BoundingBox mBoundingBox = new BoundingBox(0, 0, 10, 10);
  private Marker[] mEditorPoints;

  private int mLayer = 0;
  private int mRenderMask = 0;
  /**
   * May be null, as LineElement passes null.
   */
  private final LightType mType;

  public OverlayBase(LightType type) {
    mType = type;
  }

  @Override
  public int getId() {
    return mId;
  }

  @Override
  public void setId(int id) {
    mId = id;
  }

  @Override
  public boolean matchesFilter(MapRenderer.Viewport viewport) {
    // Passes only when the parent filter passes and the viewport's hover target is unset or equal
    // to this type; an item with a null type never matches a set hover target.
    return super.matchesFilter(viewport) &&
        (viewport.getHoverTarget() == null || viewport.getHoverTarget() == getType());
  }

  public BoundingBox getBounds() {
    // Null by default, which makes updateOnScreen leave mIsOnScreen at its last value.
    return null;
  }

  @Override
  public boolean canCollideWith(int layer) {
    // Only items on the same layer collide.
    return layer == getLayer();
  }

  @Override
  public int getCollisionMask() {
    return 2;
  }

  @Override
  public void save(DataWriter dataWriter) {
    // Items without a type write no type fields, only x, y and the layer under "z".
    if (mType != null) {
      mType.save(dataWriter);
    }
    dataWriter.put("x", getX());
    dataWriter.put("y", getY());
    dataWriter.put("z", getLayer());
  }

  @Override
  public void load(DataReader<Integer> roadNodeDataReader, DataWriter dataWriter) {
    // Absent x or y is read as 0.
    set(
        dataWriter.getFloat("x", 0f),
        dataWriter.getFloat("y", 0f)
    );
    // -100 marks a missing "z" entry so the subclass's defaultLayer is used; a stored layer of
    // exactly -100 is handled the same way.
    int layer = dataWriter.getInt("z", -100);
    setLayer(layer == -100 ? defaultLayer(dataWriter) : layer);
  }

  /** Get the layer this entity is currently placed in */
  public int getLayer() {
    return mLayer;
  }

  public void setLayer(int layer) {
    mLayer = layer;
  }

  @Override
  public float getX() {
    return x;
  }

  @Override
  public float getY() {
    return y;
  }

  @Override
  public boolean isMoveable() {
    return true;
  }

  public LightType getType() {
    return mType;
  }

  public void collectGeometry(GameContext context, List<RoadNode> sharedNodeList, List<RoadElement> sharedSegmentList) {
    // Empty default implementation
  }

  @Override
  public void resolveReferences(DataReader<Integer> dataReader) {
    // Empty default implementation
  }

  protected void setEditorPoints(Marker... markers) {
    mEditorPoints = markers;
  }

  public Marker[] getEditorPoints() {
    // Falls back once to an array holding only this item when no subclass called setEditorPoints,
    // so callers always get a non-null array.
    if (mEditorPoints == null) {
      mEditorPoints = new Marker[] { this };
    }
    return mEditorPoints;
  }

  public void onCreated(OverlayBase entity) {
    // Empty implementation
  }

  public void drawBack(DrawContext context) {
  }

  public void drawSide(DrawContext context) {
  }

  public void drawFront(DrawContext context) {
  }

  public void drawLabel(DrawContext context) {
  }

  public void drawSelection(DrawContext context) {
  }

  /**
   * Draws the overlay's passes in one go (back, side, front, then label), for overlays the
   * renderer draws outside its column passes: the background and foreground overlays.
   */
  public void draw(DrawContext context) {
    drawBack(context);
    drawSide(context);
    drawFront(context);
    drawLabel(context);
  }

  /**
   * Whether the overlay belongs to the given renderer column: overlays sit in the even column at
   * twice their layer, so layer 2 is drawn with column 4.
   */
  public boolean isOnLevel(int column) {
    return column == getLayer() * 2;
  }

  public boolean isOnScreen() {
    return mIsOnScreen;
  }

  /**
   * Caches whether the bounds intersect the given viewport corners; items without bounds keep
   * their last value, which starts as true.
   */
  public void updateOnScreen(float x, float y, float x1, float y1) {
    if (getBounds() != null) {
      mIsOnScreen = getBounds().intersects(x, y, x1, y1);
    }
  }

  public void setRenderMask(int renderMask) {
    mRenderMask = renderMask;
  }

  public abstract void setPlaying(boolean isPlaying);

  /** Advances the item by delta seconds of simulation; items that do not change keep the default. */
  public void update(float delta) {
  }

  /**
   * Returns the item to its state before the simulation ran; fullReset is set when the world is
   * built or reset, and clear on a plain stop. The default runs onReset.
   */
  public void reset(boolean fullReset) {
    onReset();
  }

  public void onReset() {
    // Empty default implementation
  }

  /** Turns the item by angle radians about its position; items that cannot turn keep the default. */
  public void setRotation(float angle) {
  }

  /** Marks the item as the one the editor just placed; items that show no selection keep the default. */
  public void setSelected(boolean selected) {
  }

  /** Sizes the item's placement feedback to the view's zoom; items without feedback keep the default. */
  public void setPower(float zoom) {
  }

  /** Runs once a placed item is selected and registered; items with nothing to finish keep the default. */
  public void finish() {
  }

  /** The nodes the item draws with their signal furniture; an item made of markers only has none. */
  public Drawable[] getParts() {
    return new Drawable[0];
  }

  /** Layer used when the saved data holds no layer */
  protected int defaultLayer(DataWriter data) {
    return 0;
  }
}
