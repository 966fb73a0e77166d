/*
 * Configuration panel for an OverlayBase item whose buttons come from a drawer chosen by the
 * item's LightType. initContent builds the two tools and the button group. setItem then finds or
 * creates the drawer for that type, binds it to the item and the GameContext, and puts its buttons
 * into the group. update and onDeactivate pass through to both tools, so each tool's target is
 * cleared when the panel deactivates.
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
import se.nornevan.software.trafficbuilder.ui.widget.select.SelectionHandler;
import se.nornevan.software.trafficbuilder.ui.layout.ButtonGroup;

public class NodeSelectionPanel extends ConfigPanel<OverlayBase> {
	
	private SelectionHandler mapTool;
	private MapCanvas lineTool;
	private ButtonGroup buttonGroup;
	
	/**
	 * Holds one drawer per LightType, built the first time that type is shown and reused for every
	 * later item of the same type.
	 */
	private final Map<LightType, ItemDrawer> renderers = new HashMap<LightType, ItemDrawer>();
	private final GameContext network;

	
    // = = = = = = = = = = = = = = = = = = = = = = = = =
	
	public NodeSelectionPanel(GameContext network) {
		super(false, false);
		this.network = network;
	}

	@Override
	protected void initContent() {
		mapTool = new SelectionHandler(this);
		lineTool = new MapCanvas(this);
		
		buttonGroup = addFlowRow();
	}
	
    // = = = = = = = = = = = = = = = = = = = = = = = = =
	
	@Override
	public void resize(float delta, float x, float y) {
		super.resize(delta, x, y);
		
		// The tools exist only after initContent, so both calls are null-guarded.
		if (mapTool != null) {
			mapTool.updatePosition(delta, x, y);
		}
		
		if (lineTool != null) {
			lineTool.position(delta, x, y);
		}
	}
	
    @Override
	public void onHide() {
		super.onHide();
		
		if (mapTool != null)
			mapTool.setOpenSelector(null);

		if (lineTool != null)
			lineTool.detach(null);
	}
	
    @Override
    public void setItem(OverlayBase item) {
    	// initContent must have run before this, because the drawer is built with both tools and
    	// its buttons go into buttonGroup.
    	ItemDrawer r = renderers.get(item.getType());
    	
    	// If createDrawer returns null, null is cached, so creation is tried again on the next
    	// call and the group is emptied meanwhile.
    	if (r == null) {
			r = item.getType().createDrawer((int)getWidth(), mapTool, lineTool);
			renderers.put(item.getType(), r);
    	}
    	
    	if (r != null) {
			r.setOwner(item, network);
			buttonGroup.replaceItems(r.getActors());
    	} else {
    		buttonGroup.replaceItems(new Actor[]{});
    	}
    	
    	super.setItem(item);
    }
}
