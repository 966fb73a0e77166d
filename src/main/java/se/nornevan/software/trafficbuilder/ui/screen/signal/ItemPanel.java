/*
 * Generic editing panel for overlay items, whose controls come from an ItemDrawer that the item's
 * type creates. Drawers are cached per LightType and bound to the item and game context on each
 * setItem, and their widgets replace the contents of the controls row. A SelectionHandler and a
 * MapCanvas are created in initContent, which runs inside the superclass constructor. They are
 * advanced in act and have their targets cleared in detach.
 */
package se.nornevan.software.trafficbuilder.ui.screen.signal;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.HashMap;
import java.util.Map;

import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.entity.ItemDrawer;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.widget.selection.MapCanvas;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectionHandler;

/**
 * Panel showing the controls of a placed overlay item
 */
public class ItemPanel extends ConfigPanel<OverlayBase> {

    /**
     * These three fields have no initializers, so the values initContent stores while the
     * superclass constructor runs are not overwritten afterwards.
     */
    private ButtonGroup controlsGroup;
    private SelectionHandler viewRenderer;
    private MapCanvas mapRenderer;

    /**
     * Assigned in the constructor body, which runs after initContent, so initContent must not use
     * it.
     */
    private final Map<LightType, ItemDrawer> drawableCache;
    private final GameContext context;

    public ItemPanel(final GameContext context) {
        this.drawableCache = new HashMap<>();
        this.context = context;
    }

    @Override
    protected void initContent() {
        viewRenderer = new SelectionHandler(this);
        mapRenderer = new MapCanvas(this);
        this.controlsGroup = addFlowRow();
    }

    @Override
    public void resize(final float delta, final float w, final float h) {
        super.resize(delta, w, h);

        // The null checks cover calls made before initContent has created the renderers.
        if (viewRenderer != null) {
            viewRenderer.updatePosition(delta, w, h);
        }

        if (mapRenderer != null) {
            mapRenderer.position(delta, w, h);
        }
    }

    @Override
    public void onHide() {
        super.onHide();

        if (viewRenderer != null) {
            viewRenderer.setOpenSelector(null);
        }

        if (mapRenderer != null) {
            mapRenderer.detach(null);
        }
    }

    @Override
    public void setItem(final OverlayBase newSign) {
        // One drawer per type is reused across items of that type; bind re-points it at the new
        // item each time.
        ItemDrawer drawable = drawableCache.get(newSign.getType());

        if (drawable == null) {
            drawable = newSign.getType().createDrawer((int)getWidth(), viewRenderer, mapRenderer);
            // A null drawer is stored too, so the next lookup returns null again and createDrawer
            // runs once more.
            drawableCache.put(newSign.getType(), drawable);
        }

        if (drawable != null) {
            drawable.setOwner(newSign, this.context);
            controlsGroup.replaceItems(drawable.getActors());
        } else {
            // With no drawer, the controls row is emptied so no widgets from the previous item
            // remain.
            controlsGroup.replaceItems(new Actor[0]);
        }

        // Called last, so the inherited name label is updated after the controls have been
        // swapped.
        super.setItem(newSign);
    }
}
