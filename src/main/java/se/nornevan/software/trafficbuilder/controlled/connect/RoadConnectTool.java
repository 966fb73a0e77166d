/*
 * Interactive map tool for drawing a new road lane between two points. Each end can snap to an
 * existing road node or to a side connector handle, and the finished lane is committed as a road
 * element. Taps advance `state`: 0 means nothing is placed, 1 means the start is placed, 2 means
 * the cursor (curve control point) is placed, and 3 means both ends are set and a live preview is
 * shown. Three `ScratchEndpoint` handles (start, cursor, end) realign themselves and rebuild their
 * guide lines in `refresh()`. `rebuildCurve` turns the resolved ends plus the cursor into a
 * `RampCandidate` and a preview `RoadElement`, which the overlay draws green when it can be
 * committed and red otherwise. `onExit` installs overlays, connector handles and widgets, and
 * `onEnter` removes them again, so the two calls must pair.
 */
package se.nornevan.software.trafficbuilder.controlled.connect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.controlled.input.MapTouchController;
import se.nornevan.software.trafficbuilder.controlled.state.mode.connect.validation.PlacementValidator;
import se.nornevan.software.trafficbuilder.controlled.ramp.RampCandidate;
import se.nornevan.software.trafficbuilder.controlled.ramp.RoadCurves;
import se.nornevan.software.trafficbuilder.controlled.sound.SoundSettings;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.game.ui.MapViewport;
import se.nornevan.software.trafficbuilder.game.ui.LanePanel;
import se.nornevan.software.trafficbuilder.game.ui.StepControls;
import se.nornevan.software.trafficbuilder.menu.editor.DistanceLabels;
import se.nornevan.software.trafficbuilder.menu.editor.TurnEditor;
import se.nornevan.software.trafficbuilder.editor.toolbar.EditorToolbar;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.world.geom.ScratchEndpoint;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.entity.RoadElementFactory;
import se.nornevan.software.trafficbuilder.roadelement.ConnectorHandle;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.roadelement.RoadElementType;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;

/**
 * Road connection tool, permanent
 */
public class RoadConnectTool extends MapTouchController {

  /**
   * Tint of the thin guide lines that join the start and end handles to the cursor handle.
   */
  private static final Color guideColor = Color.BLUE;

  /**
   * Stays -1 until `onExit` first sets it to 0. After that it counts tap progress from 0 to 3, and
   * both the handles and the overlay switch on it.
   */
  private int state = -1;

  /**
   * Quad vertex buffers for the start–cursor and end–cursor guide lines. Handle `refresh` calls
   * fill them, and the overlay draws them only for a curved preview that is not combined.
   */
  private float[] startVerts = MeshBuilder.newQuadArray();
  private float[] endVerts = MeshBuilder.newQuadArray();

  /**
   * Connector handles that `onExit` created or reused beside major nodes and added to the markers.
   * `onEnter` takes them out of the markers and clears this list.
   */
  private final List<ConnectorHandle> handles = new ArrayList<ConnectorHandle>();
  /**
   * Direction out of the start attachment: (1, 0) rotated by the node angle in `attachStart`. It
   * is used only while `startSnapped` is true.
   */
  private final Vector2 startDir = new Vector2();
  /**
   * True only when the lane type connects strictly and the start is a connector handle or a road
   * node whose segment type also connects strictly.
   */
  private boolean startSnapped = false;
  /**
   * Direction into the end attachment: (-1, 0) rotated by the node angle, so it points opposite to
   * a start direction at the same node.
   */
  private final Vector2 endDir = new Vector2();
  private boolean endSnapped = false;
  /**
   * Result of `Geometry.alignBoth` in the cursor's `refresh`. When false, `rebuildCurve` swaps in
   * a combined curve and sets this back to true.
   */
  private boolean ready = true;
  /**
   * True when the last curved candidate kept a control point. The next cursor `refresh` then first
   * moves the cursor to the midpoint of start and end.
   */
  private boolean hasHover = false;

  /**
   * Lane type being drawn. Its template width gives `roadWidth`, and its strict-connect flag
   * decides whether ends snap their direction.
   */
  private RoadElementType laneType = RoadElementType.TRAFFIC_LANE;
  /**
   * Toolbar mode: 0 is straight and 1 is curved. Modes 2 and 3 send taps to `tapAt` with 2 and 1.
   * Every other mode uses `handleMapTouch`.
   */
  private int mode = 2;
  /**
   * True when the preview came from `RoadCurves.combined`. This hides the cursor handle and the
   * guide lines and switches `update` to the length-labelled straight arrows.
   */
  private boolean combined = false;
  /**
   * Set by `cancelEditing(true)` before `switchHost`, so the following `onEnter`/`onExit` pair
   * leaves the toolbar widget in place instead of removing and re-adding it. `onExit` clears it
   * again.
   */
  private boolean pendingRestore = false;

  /**
   * Widgets are looked up once with `findActor` and then cached across activations.
   */
  private TurnEditor infoPanel;
  private LanePanel lanePanel;
  private EditorToolbar toolbar;
  private StepControls countDisplay;

  /**
   * The mode the current preview was built as; rebuildCurve resets it to mode, except that a
   * straight connection switched to a curve between two snapped ends stays a curve.
   */
  private int prevMode;

  private RampCandidate curve;
  private RoadElement laneModel;

  /**
   * Lane counts at the start and end. Each is first read from the viewport count on a tap, then
   * replaced by a snapped node's lane count, and finally stepped by the turn editor.
   */
  private int inCount;
  private int outCount;

  /**
   * What each end is attached to: a `RoadNode`, a `ConnectorHandle`, or the free handle itself
   * (`endHandle`/`startHandle`). It is null until that end has been placed.
   */
  private Marker endTarget;
  private Marker startTarget;
  /**
   * Handle found under the last touch-up in state 3. `onTap` consumes it, and a drag clears it.
   */
  private ScratchEndpoint pressedHandle;
  private int roadWidth;

  /**
   * The executor is kept only so that `onExit` can hand it to a new `PlacementValidator`.
   */
  public RoadConnectTool(MapViewport editor, GameContext toolScreen, com.badlogic.gdx.utils.async.AsyncExecutor pendingTask) {
    super(editor, toolScreen);
    this.pendingTask = pendingTask;
  }

  @Override
  public void onExit(Object from) {
    // Activates the tool. It hides the world overlay, sets viewport mode 1, registers the preview
    // overlay and arrow labels, and resets the edit to state 0 with the lane type's width.
    super.editor.getWorldView().setDrawOverlay(true);
    super.editor.getWorldView().getViewport().setMode(1);
    super.game.getOverlays().add(laneListener);
    super.game.getOverlays().add(arrowRenderer);

    prevMode = mode;
    if (infoPanel == null)
      infoPanel = super.editor.getWorldView2().findActor(TurnEditor.class);

    if (infoPanel != null)
      infoPanel.setListener(turnListener);

    if (countDisplay == null)
      countDisplay = super.editor.getWorldView2().findActor(StepControls.class);

    curve = null;
    roadWidth = laneType.getTemplate().getWidth();
    state = 0;

    super.game.clearSelection();

    super.editor.getWorldView2().findActor(LanePanel.class).getLanesButton().setActive(true);

    // Setup lane connectors for junctions
    for (int i = 0; i < super.game.getNodes().size(); i++) {
      // Major nodes with an empty side get a new connector handle. Its direction is (0, 1) rotated
      // by the segment's start angle, or by the end angle of the first next node's segment when
      // there is one. The left side subtracts π, so left and right point opposite ways.
      RoadNode node = (RoadNode) super.game.getNodes().get(i);

      if (node.isMajorNode()) {
        ConnectorHandle handle;

        if (node.getLeftNode() == null) {
          // Left side
          handle = new ConnectorHandle(node, true);
      
          if (node.getNextCount() == 0) {
            handle.set(0.0F, 1.0F).rotateRad(node.getSegment().getStartAngle() - (float) Math.PI);
        
          } else
            handle.set(0.0F, 1.0F).rotateRad(node.getNextLink(0).getNode().getSegment().getEndAngle() - (float) Math.PI);

          handle.captureNormal();
          node.setLeftNode(handle);
        } else if (node.getLeftNode() instanceof ConnectorHandle) 
          handle = (ConnectorHandle) node.getLeftNode();
        else
          handle = null;

        if (handle != null) {
          // Moves the handle sideways by half of the road's width plus the new lane's width. For
          // example, a road of width 20 and a lane of width 10 give (20 + 10) / 2 = 15. An
          // existing `ConnectorHandle` neighbour is reused and offset again, and any other
          // neighbour gets no handle.
          handle.applyOffset((node.getSegment().getWidth() + roadWidth) / 2);
          handles.add(handle);
          super.game.getMarkers().add(handle);
        }

        if (node.getRightNode() == null) {
          // Right side
          handle = new ConnectorHandle(node, false);
      
          if (node.getNextCount() == 0) {
            handle.set(0.0F, 1.0F).rotateRad(node.getSegment().getStartAngle());
          } else
            handle.set(0.0F, 1.0F).rotateRad(node.getNextLink(0).getNode().getSegment().getEndAngle());

          handle.captureNormal();
          node.setRightNode(handle);
        } else if (node.getRightNode() instanceof ConnectorHandle) 
          handle = (ConnectorHandle) node.getRightNode();
        else
          handle = null;

        if (handle != null) {
          handle.applyOffset((node.getSegment().getWidth() + roadWidth) / 2);
          handles.add(handle);
          super.game.getMarkers().add(handle);
        }
      }
    }

    if (lanePanel == null)
      lanePanel = super.editor.getWorldView2().findActor(LanePanel.class);

    if (toolbar == null)
      toolbar = super.editor.getWorldView2().findActor(EditorToolbar.class);

    // The toolbar is only added when this activation is not a restore triggered by
    // `cancelEditing(true)`.
    toolbar.setListener(modeListener);
    applyModeState();
    if (!pendingRestore)
      super.editor.getWorldView2().addWidget(toolbar);
   
    // A fresh validator is built on every activation, because `infoPanel` may only now have been
    // found.
    exporter = new PlacementValidator(infoPanel, game, pendingTask);
    pendingRestore = false;
  }

  private void applyModeState() {
    // Records the mode as the preview mode. Only the straight and curved modes push the current
    // lane type to the toolbar.
    prevMode = mode;

    // Apply lane settings
    if ((mode == 0) || (mode == 1))
      toolbar.setLaneType(laneType);

    toolbar.selectBlopAction(mode);
  }

  @Override
  public void onEnter() {
    // Deactivates the tool and undoes `onExit`. It drops any edit without switching host, unhooks
    // the listeners, and removes the connector handles and overlays.
    super.editor.getWorldView().setDrawOverlay(false);
    super.editor.getWorldView().getViewport().setMode(-5);

    cancelEditing(false);

    super.editor.getWorldView2().findActor(LanePanel.class).getLanesButton().setActive(false);

    if (infoPanel != null) {
      infoPanel.setListener((TurnEditor.TurnEditorListener) null);
    }

    for (int i = 0; i < handles.size(); i++) {
      game.getMarkers().remove(handles.get(i));
    }
    handles.clear();

    toolbar.setListener((EditorToolbar.ToolbarListener) null);
    if (!pendingRestore) {
      editor.getWorldView2().removeActor(toolbar);
    }

    super.game.getOverlays().remove(laneListener);
    super.game.getOverlays().remove(arrowRenderer);
  }

  @Override
  public void update(float deltaTime) {
    super.update(deltaTime);

    // Straight arrows show once the cursor is placed. Curved or combined arrows show only with
    // both ends placed. In every other case the labels are reset.
    if ((mode == 0) && (state >= 2)) {
      arrowRenderer.showStraight(startHandle, endHandle, inCount, outCount);
    } else if ((mode == 1) && (state >= 3)) {
      // Ramps
      if (combined)
        arrowRenderer.showStraightWithLength(startHandle, endHandle, inCount, outCount, laneModel);
      else
        arrowRenderer.showCurved(startHandle, cursorHandle, endHandle, inCount, outCount);
    } else {
      arrowRenderer.reset();
    }
  }

  private void refreshCounts() {
    // Enables the global count steppers against `MIN_LANES` and `MAX_LANES`. A side attached to a
    // `RoadNode` keeps the node's lane count, so its steppers are disabled.
    int i = super.editor.getWorldView().getViewport().getCount();

    countDisplay.setCount(i, i < Game.MAX_LANES, i > Game.MIN_LANES);
    infoPanel.setLayerStates(!(startTarget instanceof RoadNode) && inCount < Game.MAX_LANES, !(startTarget instanceof RoadNode) && inCount > Game.MIN_LANES,
        !(endTarget instanceof RoadNode) && outCount < Game.MAX_LANES, !(endTarget instanceof RoadNode) && outCount > Game.MIN_LANES);
    // This rebuild is a no-op while `rebuildCurve` itself is re-snapping, because `busy` is set
    // then.
    rebuildCurve();
  }

  private void cancelEditing(boolean restore) {
    // Drops the current edit: it takes the three handles off the markers, hides the info panel and
    // goes back to state 0. With `restore` it also asks `switchHost` for this same tool class.
    prevMode = mode;

    // Remove entities
    if (state > 0) {
      game.clearSelection();
    }

    super.game.getMarkers().remove(endHandle);
    super.game.getMarkers().remove(cursorHandle);
    super.game.getMarkers().remove(startHandle);

    // Unregister
    super.editor.getWorldView2().removeActor(infoPanel);
    infoPanel.setEnabled(false);

    state = 0;

    if (restore) {
      pendingRestore = true;
      switchHost(RoadConnectTool.class, null, false);
    }
  }

  @Override
  public boolean onTapAt(final float x, final float y) {

    // Only straight, curved and any other mode apart from 2 and 3 reach the lane-drawing state
    // machine.
    if (mode == 3)
      return tapAt(x, y, 1);
    else if (mode == 2)
      return tapAt(x, y, 2);

    return handleMapTouch(x, y);
  }

  private boolean handleMapTouch(float x, float y) {
    // Tap positions are projected to world coordinates once, and each placement is then passed
    // through `toWorldX`/`toWorldY`.
    float px = super.editor.getProjection().screenToWorldX(x, y);
    float py = super.editor.getProjection().screenToWorldY(x, y);

    if (state == 0) {
      // first node, smart select
      startSnapped = false;
      endSnapped = false;

      // Start point
      Marker endpoint;
      // First tap: a marker within 40 units is used as the start only if it is a road node or a
      // connector handle. Otherwise the free start handle is placed at the tap and becomes its own
      // target.
      endpoint = findNearestMatching(px, py, super.game.getMarkers(), 40, editor.getWorldView().getViewport());
      // Seeds the start lane count from the viewport. `attachStart` may overwrite it with the
      // node's count.
      inCount = editor.getWorldView().getViewport().getCount();

      refreshCounts();

      if ((endpoint != null) && ((endpoint instanceof RoadNode) || (endpoint instanceof ConnectorHandle))) {
        attachStart(endpoint);
      } else {
        // Place endpoint
        startTarget = startHandle;
        startHandle.set(toWorldX(px), toWorldY(py));
        super.game.getEditItems().add(startHandle);
        super.game.getMarkers().add(startHandle);
      }

      startHandle.refresh();

      state = 1;
      return true;

    } else if (state == 1) {
      // second node, smart select
      // press cursor to set end
      cursorHandle.set(toWorldX(px), toWorldY(py));
      // Second tap: the cursor handle is always placed at the tap. It is excluded from the snap
      // search below so it cannot find itself.
      super.game.getMarkers().add(cursorHandle);

      state = 2;

      cursorHandle.refresh();

      // find existing endpoint to snap
      Marker possibleEndpoint = findNearestMatchingExcept(px, py, super.game.getMarkers(), 40, editor.getWorldView().getViewport(),
          cursorHandle);

      outCount = editor.getWorldView().getViewport().getCount();
      refreshCounts();

      // An end found on the second tap skips state 2 and finishes the placement at once. A
      // straight lane between two snapped ends is switched to a curve through the cursor.
      if ((possibleEndpoint != null) && ((possibleEndpoint instanceof RoadNode) || (possibleEndpoint instanceof ConnectorHandle))) {
        attachEndpoint(possibleEndpoint);

        state = 3;

        endHandle.refresh();
        cursorHandle.refresh();
        startHandle.refresh();

        if (infoPanel != null) {
          infoPanel.setEnabled(true);
          updateLabel();
          refreshCounts();
          super.editor.getWorldView2().addWidget(infoPanel);
        }

        // A snapped start and end cannot be joined straight, so curve through the cursor
        if ((prevMode == 0) && (startTarget != startHandle)) {
          prevMode = 1;
          endHandle.refresh();
          cursorHandle.refresh();
        }

        rebuildCurve();
      }

      // In straight mode an unsnapped second tap also places the end at the tap. In curved mode
      // the state stays 2 and waits for a third tap to set the end.
      if ((state == 2) && (mode == 0)) {
        // Place endpoint
        endHandle.set(toWorldX(px), toWorldY(py));
        endTarget = endHandle;
        super.game.getMarkers().add(endHandle);

        state = 3;

        endHandle.refresh();
        cursorHandle.refresh();
        startHandle.refresh();

        if (infoPanel != null) {
          infoPanel.setEnabled(true);
          updateLabel();
          refreshCounts();
          super.editor.getWorldView2().addWidget(infoPanel);
        }

        rebuildCurve();
      }

      return true;

    } else if (state == 2) {
      // third node, smart select
      Marker endpoint = findNearestMatching(px, py, super.game.getMarkers(), 40, editor.getWorldView().getViewport());
      outCount = editor.getWorldView().getViewport().getCount();

      refreshCounts();

      if ((endpoint != null) && ((endpoint instanceof RoadNode) || (endpoint instanceof ConnectorHandle)))
        attachEndpoint(endpoint);
      else {
        // Place endpoint
        endTarget = endHandle;
        endHandle.set(toWorldX(px), toWorldY(py));
        super.game.getMarkers().add(endHandle);
      }

      state = 3;

      endHandle.refresh();
      cursorHandle.refresh();
      startHandle.refresh();

      if (infoPanel != null) {
        updateLabel();
        refreshCounts();
        super.editor.getWorldView2().addWidget(infoPanel);
      }

      rebuildCurve();
      return true;
    }

    return false;
  }

  private void attachEndpoint(Marker endpoint) {
    // The handle is removed and then re-added so that edit items hold it only once.
    // `set(endTarget)` copies the target's position onto the handle.
    super.game.getEditItems().remove(endHandle);
    endTarget = endpoint;
    endHandle.set(endTarget);
    super.game.getEditItems().add(endHandle);
    // Snapping starts from the lane type's strict-connect flag. A road node must also have a
    // strict-connect segment type, while a connector handle keeps the lane type's value.
    endSnapped = laneType.isStrictConnect();

    if (endpoint instanceof RoadNode) {
      RoadNode j = (RoadNode) endpoint;
      if (j.getSegmentType().isStrictConnect())
        endDir.set(-1.0F, 0.0F).rotateRad(RoadCurves.getNodeAngle(j));
      else
        endSnapped = false;

      // A snapped end adopts the lane count of the node it attaches to.
      outCount = j.getLaneCount();
    } else if (endpoint instanceof ConnectorHandle) {
      ConnectorHandle endHandle = (ConnectorHandle)endpoint;
      endDir.set(-1.0F, 0.0F).rotateRad(RoadCurves.getNodeAngle(endHandle.getNode()));
      outCount = endHandle.getNode().getLaneCount();
    } else
      endSnapped = false;

    refreshCounts();
  }
  
  private void attachStart(Marker endpoint) {
    // Mirror of `attachEndpoint` for the start side, with the direction taken as (1, 0) rotated by
    // the node angle.
    super.game.getEditItems().remove(startHandle);
    startTarget = endpoint;
    startHandle.set(startTarget);
    super.game.getEditItems().add(startHandle);
    startSnapped = laneType.isStrictConnect();
    if (endpoint instanceof RoadNode) {
      RoadNode j = (RoadNode) endpoint;
      if (j.getSegmentType().isStrictConnect())
        startDir.set(1.0F, 0.0F).rotateRad(RoadCurves.getNodeAngle(j));
      else
        startSnapped = false;

      inCount = j.getLaneCount();
    } else if (endpoint instanceof ConnectorHandle) {
      ConnectorHandle endHandle = (ConnectorHandle)endpoint;
      startDir.set(1.0F, 0.0F).rotateRad(RoadCurves.getNodeAngle(endHandle.getNode()));
      inCount = endHandle.getNode().getLaneCount();
    } else
      startSnapped = false;
       
    refreshCounts();
  }

  @Override
  public boolean onTouchUp(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
    // In state 3 a touch-up within 50 units of a handle selects that handle and consumes the
    // event. The cursor can only be picked in curved mode.
    pressedHandle = null;

    if (state == 3) {
      final float px = super.editor.getProjection().screenToWorldX(x, y);
      final float py = super.editor.getProjection().screenToWorldY(x, y);

      if (mode == 1)
        pressedHandle = findNearestLineArray(px, py, allHandles, 50);
      else
        pressedHandle = findNearestLineArrayExcept(px, py, allHandles, 50, cursorHandle);

      if (pressedHandle == null)
        return super.onTouchUp(event, x, y, pointer, button);

      return pressedHandle == null ? false : true;
    }

    return super.onTouchUp(event, x, y, pointer, button);
  }

  @Override
  public void onTap(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int count) {
    // The cursor reports itself as not movable when both ends are snapped, so taps meant for it
    // are then ignored.
    if ((pressedHandle != null) && !pressedHandle.isMoveable())
      return;

    if (pressedHandle != null) {
      final float px = super.editor.getProjection().screenToWorldX(x, y);
      final float py = super.editor.getProjection().screenToWorldY(x, y);

      // The search excludes the three handles, so a handle can only land on real nodes or
      // connectors within 50 units.
      Marker endpoint = findNearestNotInArray(px, py, super.game.getMarkers(), 50, editor.getWorldView().getViewport(), allHandles);

      boolean valid = (endpoint instanceof RoadNode) || (endpoint instanceof ConnectorHandle);

      if (valid) {
        // Dropping the start or end on a node or connector reattaches that end. Dropping the
        // cursor there counts as invalid, and the cursor simply moves to the tap.
        if (pressedHandle == startHandle) {
          // move start
          super.game.getMarkers().remove(startHandle);
          attachStart(endpoint);
          endHandle.refresh();
          cursorHandle.refresh();
          startHandle.refresh();
        } else if (pressedHandle == endHandle) {
          // move end
          super.game.getMarkers().remove(endHandle);
          attachEndpoint(endpoint);
          endHandle.refresh();
          cursorHandle.refresh();
          startHandle.refresh();
        } else
          valid = false;
      } else {
        // With no target under the tap, an attached end is first detached back to its free handle,
        // which is returned to the markers. Since `valid` is false on this path, the handle then
        // moves to the tap point.
        if (pressedHandle == startHandle) {
          if (startHandle != startTarget) {
            // referenced handle, detach it
            prevMode = mode;
            super.game.getMarkers().add(startHandle);
            attachStart(startHandle);
            endHandle.refresh();
            cursorHandle.refresh();
            startHandle.refresh();
          }
        } else if (pressedHandle == endHandle) {
          if (endHandle != endTarget) {
            // referenced handle, detach it
            prevMode = mode;
            super.game.getMarkers().add(endHandle);
            attachEndpoint(endHandle);
            endHandle.refresh();
            cursorHandle.refresh();
            startHandle.refresh();
          }
        } else {
          valid = false;
        }
      }

      if (!valid) {
        pressedHandle.set(toWorldX(px), toWorldY(py));
        pressedHandle.refresh();
      }

      rebuildCurve();
    } else
      super.onTap(event, x, y, count);
  }

  @Override
  public void onTouchDragged(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int point, int button) {
    // A drag clears the selected handle, so the gesture pans the camera instead of moving a handle
    // on the next tap.
    super.onTouchDragged(event, x, y, point, button);
    pressedHandle = null;
  }

  private Marker startResolved() {
    // Returns the attached node or connector itself when its lane count equals `inCount`.
    // Otherwise it returns a copy in `scratchStart`; for example, a 2-lane node with `inCount` 3
    // gives the copy. A free handle is always copied, and a null target yields null.
    Marker st = startTarget;

    // Use a scratch copy for a free handle or when the lane count differs from the target's
    if (st != startHandle) {
      if (st instanceof RoadNode) {
        if (((RoadNode) st).getLaneCount() != inCount) {
          scratchStart.set(st);
          st = scratchStart;
        }
      } else if (st instanceof ConnectorHandle && ((ConnectorHandle) st).getNode().getLaneCount() != inCount) {
        scratchStart.set(st);
        st = scratchStart;
      }
    } else {
      scratchStart.set(st);
      st = scratchStart;
    }

    return st;
  }

  private Marker endResolved() {
    // Same rule for the end, compared against `outCount` and copied into `scratchEnd`.
    Marker ed = endTarget;

    // Use a scratch copy for a free handle or when the lane count differs from the target's
    if (ed != endHandle) {
      if (ed instanceof RoadNode) {
        if (((RoadNode) ed).getLaneCount() != outCount) {
          scratchEnd.set(ed);
          ed = scratchEnd;
        }
      } else if (ed instanceof ConnectorHandle && ((ConnectorHandle) ed).getNode().getLaneCount() != outCount) {
        scratchEnd.set(ed);
        ed = scratchEnd;
      }
    } else {
      scratchEnd.set(ed);
      ed = scratchEnd;
    }

    return ed;
  }

  private void rebuildCurve() {
    // Re-entry guard. The `attachStart`/`attachEndpoint` calls below run `refreshCounts`, which
    // calls back into this method.
    if (busy) {
      return;
    }

    // Resets the preview mode to the toolbar mode, except for a straight lane that was switched to
    // a curve because both ends were snapped.
    if ((mode != 0) || (prevMode != 1))
      prevMode = mode;

    Marker st = startResolved();
    Marker ed = endResolved();

    // Nothing can be built until both ends resolve. The start is null before the first tap.
    if ((st == null) || (ed == null)) {
      return;
    }

    busy = true;

    // Re-snap both handles using their own lane counts
    if (state == 3) {
      // Start side check
      int lastCount = editor.getWorldView().getViewport().getCount();
      editor.getWorldView().getViewport().setCount(inCount);

      game.getMarkers().remove(startHandle);
      Marker possibleEndpoint = findNearestNotInArray(startHandle.x, startHandle.y, super.game.getMarkers(), 5,
          editor.getWorldView().getViewport(), allHandles);

      if ((possibleEndpoint != null) && ((possibleEndpoint instanceof RoadNode) || (possibleEndpoint instanceof ConnectorHandle))) {
        attachStart(possibleEndpoint);
      } else {
        super.game.getMarkers().add(startHandle);
        attachStart(startHandle);
      }

      editor.getWorldView().getViewport().setCount(outCount);

      game.getMarkers().remove(endHandle);
      possibleEndpoint = findNearestNotInArray(endHandle.x, endHandle.y, super.game.getMarkers(), 5,
          editor.getWorldView().getViewport(), allHandles);

      if ((possibleEndpoint != null) && ((possibleEndpoint instanceof RoadNode) || (possibleEndpoint instanceof ConnectorHandle))) {
        attachEndpoint(possibleEndpoint);
      } else {
        super.game.getMarkers().add(endHandle);
        attachEndpoint(endHandle);
      }

      endHandle.refresh();
      cursorHandle.refresh();
      startHandle.refresh();

      // The attachments may have changed, so the ends are resolved again.
      st = startResolved();
      ed = endResolved();
      editor.getWorldView().getViewport().setCount(lastCount);
    }

    busy = false;
    combined = false;

    // Straight connection
    if (prevMode == 0)
      curve = RoadCurves.straight(st, ed, roadWidth, 0, 0, inCount, outCount);

    // Curved connection
    else {
      // Force the shape through the cursor handle
      curve = RoadCurves.curved(st, cursorHandle, ed, roadWidth, 0, 0, inCount, outCount);
      // A curve that cannot be aligned (`ready` false) falls back to a combined shape with no
      // control point, and the preview is marked as `combined`.
      curve.setControlPoint(cursorHandle);
      hasHover = curve.getControlPoint() != null;
      cursorHandle.refresh();

      if (!ready) {
        curve = RoadCurves.combined(st, ed, roadWidth, 0, 0, inCount, outCount);
        curve.setControlPoint((Vector2) null);
        ready = true;
        combined = true;
      }

      hasHover = curve.getControlPoint() != null;

      cursorHandle.refresh();
    }

    curve.setRules(laneType);

    RoadElement se;
    RoadElement ee;

    if (st instanceof RoadNode) {
      se = ((RoadNode)st).getSegment();
    } else
      se = null;

    if (ed instanceof RoadNode) {
      ee = ((RoadNode)ed).getSegment();
    } else
      ee = null;

    // Ends attached to free handles or connectors skip the network check. A road node's network
    // must be able to link to the lane type.
    boolean b = (se == null) || se.getNetwork().canLinkTo(laneType);
    boolean e = (ee == null) || ee.getNetwork().canLinkTo(laneType);

    // Handle invalid connections
    if (!b || !e)
      curve.setFailReason("qBEConnect");

    // The preview element is rebuilt on every call, and the overlay draws it.
    laneModel = RoadCurves.preview(laneType, curve, startHandle, endHandle, roadWidth);

    // Validation
    if (curve.isValid()) {
      // A valid candidate goes to the placement validator. Otherwise the panel title shows the
      // localized fail reason.
      exporter.validate(laneModel, curve);
    } else {
      if (curve.isValid())
        infoPanel.setTitle((String) null);
      else
        infoPanel.setTitle(Strings.get(curve.getFailReason()));
    }

    updateLabel();
  }

  @Override
  public void panCamera(float x0, float y0, float x1, float y1) {
    // While a handle is selected, pans are ignored so that the handle edit is not disturbed.
    // Otherwise the info panel follows the camera.
    if (pressedHandle == null) {
      super.panCamera(x0, y0, x1, y1);
      updateLabel();
    }
  }

  private void finishCurveEdit() {
    // A null element means the candidate cannot be committed, and the edit is simply cancelled and
    // restored.
    RoadElement se = buildCurveElement();

    if (se != null) {
      curve = null;

      // Update game entities
      removeEdges(se);
      finishLane(se);

      RoadCurves.commit(super.game, se, true);

      if (!se.getIntersections().isEmpty()) {
        super.editor.sortAndRefresh();
      }
      
      // The connect sound plays only when an element was actually committed.
      SoundSettings.getInstance().play(SoundSettings.CONNECT);
    }

    cancelEditing(true);
  }

  private void finishLane(RoadElement se) {
    // Both end nodes of the new element are joined to any connector handle lying on them, and then
    // the element's state is refreshed.
    mergeJunction(se.getFirstNode());
    mergeJunction(se.getLastNode());

    se.refreshState(true);
  }

  private void mergeJunction(RoadNode junction) {
    Marker ep;
    for (int i = 0; i < super.game.getMarkers().size(); i++) {
      // Matches connector handles lying within 2 units of the junction on each axis.
      ep = (Marker) super.game.getMarkers().get(i);

      if (!(ep instanceof ConnectorHandle))
        continue;

      // Find matching connector
      ConnectorHandle handle = (ConnectorHandle) ep;

      if ((Geometry.isWithin(handle.x, junction.x, 2.0F)) && (Geometry.isWithin(handle.y, junction.y, 2.0F))) {
        // Side matched, check links

        if (Math.abs(Geometry.angleDeltaRadians(RoadCurves.getNodeAngle(handle.getNode()), RoadCurves.getNodeAngle(junction))) > ((float) Math.PI / 2)) {
          // New is reverse
          if (handle.isLeft()) {
            // Angles more than π/2 apart mean the new lane runs against the road; for example, 0
            // and π differ by π. Such ends become mutual side neighbours instead of links.
            handle.getNode().setLeftNode((Marker) junction);
            junction.setLeftNode((Marker) handle.getNode());
          } else {
            handle.getNode().setRightNode((Marker) junction);
            junction.setRightNode((Marker) handle.getNode());
          }
        } else {
          // Same-direction ends are linked in order: a left handle links from the junction to the
          // road node, and a right handle links from the road node to the junction.
          if (handle.isLeft())
            RoadNode.linkNodes(junction, handle.getNode());
          else
            RoadNode.linkNodes(handle.getNode(), junction);
        }

        // Remove handle and check the element that moved into its place
        super.game.getMarkers().remove(i);
        // Removing shifts the next marker into slot `i`, so `i` is stepped back to check that
        // marker too.
        i--;
      }
    }
  }

  private RoadElement buildCurveElement() {
    RoadElement se = null;

    // Builds from the same resolved ends as the preview and copies the default state of the
    // factory node for the lane type.
    if (canCommit()) {
      Marker st = startResolved();
      Marker ed = endResolved();

      se = RoadCurves.build(laneType, super.game, curve, st, ed, roadWidth);
      se.copyStateFrom(RoadElementFactory.getInstance().getNode(laneType));
      se.refreshState(true);
    }

    return se;
  }

  private void removeEdges(RoadElement se) {
    // The start and end targets may be free handles, connectors or nodes. In every case they leave
    // the markers and the element's own end nodes take their place.
    super.game.getMarkers().remove(startTarget);
    super.game.getMarkers().remove(endTarget);

    super.game.getMarkers().add(se.getFirstNode());
    super.game.getMarkers().add(se.getLastNode());
  }


  private void updateLabel() {
    if ((infoPanel == null) || (endTarget == null))
      return;

    // Set position for control panel
    float sx = super.editor.getProjection().toScreenX(endTarget.x, endTarget.y);
    float sy = super.editor.getProjection().toScreenY(endTarget.x, endTarget.y);
    super.editor.getWorldView2().placeActor(infoPanel, sx, sy);

    // Move the panel if it covers the start point
    float osx = super.editor.getProjection().toScreenX(startTarget.x, startTarget.y);
    float osy = super.editor.getProjection().toScreenY(startTarget.x, startTarget.y);

    // If the panel lies within 20 pixels of the start, it keeps its x but moves to the start's
    // screen y.
    boolean onStart = isNear(infoPanel, osx, osy, 20);

    if (onStart)
      super.editor.getWorldView2().placeActor(infoPanel, sx, osy);

    // Move the panel if it covers the cursor handle
    osx = Float.MAX_VALUE;
    osy = Float.MAX_VALUE;

    if (mode == 1) {
      osx = super.editor.getProjection().toScreenX(cursorHandle.x, cursorHandle.y);
      osy = super.editor.getProjection().toScreenY(cursorHandle.x, cursorHandle.y);
    }

    onStart = isNear(infoPanel, osx, osy, 20);

    if (onStart)
      super.editor.getWorldView2().placeActor(infoPanel, sx, osy);

    // Set length
    if (mode == 0) {
      // Length of segment
      float len = Geometry.distance(startHandle.x, startHandle.y, endHandle.x, endHandle.y);
      infoPanel.setLength(Math.round(len));
    }
  }

  private boolean isNear(com.badlogic.gdx.scenes.scene2d.ui.Table infoPanel, float sx, float sy, float d) {
    // Scale to UI coordinates
    sx /= Game.getInstance().getUiScale();
    sy /= Game.getInstance().getUiScale();

    return sx + d > infoPanel.getX() && sx - d < infoPanel.getX() + infoPanel.getWidth() && sy + d > infoPanel.getY() && sy - d < infoPanel.getY() + infoPanel.getHeight();
  }

  private boolean canCommit() {
    // In curved mode the candidate must also be aligned (`ready`) or have fallen back to a
    // combined shape.
    if (mode == 1)
      return (curve.isValid() && (ready || combined));
    return curve.isValid();
  }

  /**
   * Set only while `rebuildCurve` re-snaps both ends, to stop the nested rebuilds.
   */
  private boolean busy = false;

  /**
   * Direction and length labels. `update` refreshes them each frame, and they are registered as an
   * overlay while the tool is active.
   */
  private final DistanceLabels arrowRenderer = new DistanceLabels();

  private PlacementValidator exporter;

  /**
   * Panel callbacks: `onIncrease` cancels the edit and `onDecrease` commits it. The start and end
   * buttons step a lane count by one, mirror it into the viewport and rebuild the preview; no
   * range check is made here.
   */
  private TurnEditor.TurnEditorListener turnListener = new TurnEditor.TurnEditorListener() {

    @Override
    public void onIncrease() {
      cancelEditing(true);
    }

    @Override
    public void onDecrease() {
      finishCurveEdit();
    }

    @Override
    public void onStartLeft() {
      inCount++;
      editor.getWorldView().getViewport().setCount(inCount);
      refreshCounts();
    }

    @Override
    public void onStartRight() {
      inCount--;
      editor.getWorldView().getViewport().setCount(inCount);
      refreshCounts();
    }

    @Override
    public void onEndLeft() {
      outCount++;
      editor.getWorldView().getViewport().setCount(outCount);
      refreshCounts();
    }

    @Override
    public void onEndRight() {
      outCount--;
      editor.getWorldView().getViewport().setCount(outCount);
      refreshCounts();
    }

  };

  /**
   * Toolbar callbacks. Changing the lane type or the mode cancels the current edit with restore.
   * Choosing the same value again does nothing.
   */
  private EditorToolbar.ToolbarListener modeListener = new EditorToolbar.ToolbarListener() {

    @Override
    public void onLaneType(RoadElementType type) {
      if (laneType != type) {
        laneType = type;
        applyModeState();

        cancelEditing(true);
      }
    }

    @Override
    public void onCurved() {
      setMode(1);
    }

    @Override
    public void onStraight() {
      setMode(0);
    }

    private void setMode(int newMode) {
      if (mode != newMode) {
        mode = newMode;
        applyModeState();

        cancelEditing(true);
      }
    }

    @Override
    public void onNode() {
      setMode(3);
    }

    @Override
    public void onSegment() {
      setMode(2);
    }

    @Override
    public void onRestrictions() {
      setMode(4);
    }

    @Override
    public void onVehicleKind(VehicleClass.VehicleKind kind) {
      // The vehicle kind is passed straight to the viewport and does not affect the lane being
      // drawn.
      editor.getWorldView().getViewport().setHoveredItem(kind);
    }
  };

  private final com.badlogic.gdx.utils.async.AsyncExecutor pendingTask;

  /**
   * Overlay that draws the preview. In state 3 it draws the preview lane, tinted green when it can
   * be committed and red when it cannot, with one-way or two-way arrows and the end guide line. It
   * then falls through to draw the start guide line, which is also drawn alone in state 2.
   */
  private OverlayBase laneListener = new OverlayBase(null) {

    @Override
    public void drawFront(DrawContext viewport) {
      switch (state) {
      case 3:
        if (curve != null) {
          Color prev = viewport.getColor();
          // The previous colour is saved and restored so the tint does not leak into later
          // overlays.
          viewport.setColor(canCommit() ? Color.GREEN : Color.RED);

          laneModel.onUpdate(viewport);
          laneModel.onEnter(viewport);
          laneModel.onExit(viewport);

          viewport.getBatch().setColor(0.0F, 0.0F, 1.0F, 1.0F);

          if (laneModel.getNetwork().isOneWay()) {
            laneModel.drawBackground(Assets.getInstance().arrowOneWay, viewport);
          } else {
            laneModel.drawBackground(Assets.getInstance().arrowTwoWay, viewport);
          }

          viewport.setColor(prev);
        }

        // Lines
        if ((prevMode == 1) && !combined)
          MeshBuilder.drawVertices(viewport.getBatch(), endVerts, Assets.getInstance().lineRegion);

        // falls through
      case 2:
        if ((prevMode == 1) && !combined)
          MeshBuilder.drawVertices(viewport.getBatch(), startVerts, Assets.getInstance().lineRegion);
        break;
      default:
        break;
      }
    }

    @Override
    public void updateOnScreen(float x, float y, float width, float height) {

    }

    @Override
    public void setPlaying(boolean on) {

    }

    @Override
    public void update(float alpha) {

    }
  };

  private ScratchEndpoint cursorHandle = new ScratchEndpoint() {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -8144648840971975162L;

    @Override
    public void refresh() {
      // With a kept control point, the cursor restarts from the start–end midpoint before it is
      // aligned.
      if (hasHover) {
        set(Geometry.midpoint(startHandle, endHandle));
      }

      // Both ends snapped, or a hovering control point, require `alignBoth` to succeed. A failure
      // clears `ready` and forces the combined fallback. With one snapped end, the cursor is only
      // aligned to that side.
      ready = true;

      // Do we have snap?
      if (startSnapped && endSnapped || hasHover) {
        // If both handles are snapped, enforce snap after curve calculation
        boolean st = startTarget instanceof RoadNode;
        boolean et = endTarget instanceof RoadNode;

        ready = Geometry.alignBoth(this, startDir, startTarget, st, endDir, endTarget, et);
      } else {
        // If only one handle is snapped, still allow curve to be calculated but keep the direction as is
        if (startSnapped) {
          Geometry.alignTo(this, startDir, startTarget, startTarget instanceof RoadNode);
        }

        if (endSnapped) {
          Geometry.alignTo(this, endDir, endTarget, endTarget instanceof RoadNode);
        }

      }

      // State 3 rebuilds both guide lines and state 2 only the start line, so the guides always
      // end at the current cursor.
      switch (state) {
      case 3:
        // Lines for both
        MeshBuilder.buildLineVertices(guideColor, endHandle.x, endHandle.y, cursorHandle.x, cursorHandle.y, 2.0F, Assets.getInstance().lineRegion, endVerts);

        // falls through
      case 2:
        // Line
        MeshBuilder.buildLineVertices(guideColor, startHandle.x, startHandle.y, cursorHandle.x, cursorHandle.y, 2.0F, Assets.getInstance().lineRegion, startVerts);
        updateLabel();

        break;
      default:
        break;
      }
    }

    @Override
    public void draw(DrawContext viewport) {
      // The cursor is drawn only for a curved preview that is not combined.
      if ((mode == 1) && !combined)
        super.draw(viewport);
    }

    @Override
    public boolean isMoveable() {
      // The cursor stays movable unless both ends are snapped, in which case its position comes
      // from alignment.
      return !startSnapped || !endSnapped;
    }

    @Override
    public int getTouchRadius() {
      return 5;
    }

  };

  private ScratchEndpoint endHandle = new ScratchEndpoint() {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 432031570416929921L;

    @Override
    public void refresh() {
      // In a straight preview with a snapped start and a free end, the end is aligned along the
      // start direction before its guide line is rebuilt.
      if (state == 3) {
        if (startSnapped && (prevMode == 0) && (startTarget != startHandle) && (endTarget == endHandle)) {
          Geometry.alignTo(this, startDir, startTarget, startTarget instanceof RoadNode);
        }

        MeshBuilder.buildLineVertices(guideColor, endHandle.x, endHandle.y, cursorHandle.x, cursorHandle.y, 2.0F, Assets.getInstance().lineRegion, endVerts);
        updateLabel();
      }
    }

    @Override
    public int getTouchRadius() {
      return 5;
    }

    @Override
    public boolean isMoveable() {
      return true;
    }
  };

  private ScratchEndpoint startHandle = new ScratchEndpoint() {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 432031570416929921L;

    @Override
    public void refresh() {
      // Mirror of the end handle for the start. It is already active from state 2 and aligns the
      // start along `endDir` when only the end is attached and snapped.
      if (state >= 2) {
        if (endSnapped && (prevMode == 0) && (endTarget != endHandle) && (startTarget == startHandle)) {
          Geometry.alignTo(this, endDir, endTarget, endTarget instanceof RoadNode);
        }

        MeshBuilder.buildLineVertices(guideColor, startHandle.x, startHandle.y, cursorHandle.x, cursorHandle.y, 2.0F, Assets.getInstance().lineRegion, startVerts);
        updateLabel();
      }
    }

    @Override
    public int getTouchRadius() {
      return 5;
    }

    @Override
    public boolean isMoveable() {
      return true;
    }
  };

  /** All handles */
  private final ScratchEndpoint[] allHandles = new ScratchEndpoint[] { cursorHandle, endHandle, startHandle };
  
  /**
   * Reusable copies that `startResolved` and `endResolved` return for free ends and for attached
   * ends whose lane count was changed.
   */
  private final ScratchEndpoint scratchStart = new ScratchEndpoint();
  private final ScratchEndpoint scratchEnd = new ScratchEndpoint();

  /**
   * Reports the tool as persistent to its host.
   */
  @Override
  public boolean isPersistent() {
    return true;
  }
}
