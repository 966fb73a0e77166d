/*
 * Groups road nodes that act as lights under one marker. toggleLight adds or removes nodes, save
 * writes their ids, and load then resolveReferences turn those ids back into nodes in two passes.
 * In edit mode drawBack draws connections to each light's primary and secondary targets, and
 * setPlaying prunes nodes that are no longer lights.
 */
package se.nornevan.software.trafficbuilder.roadside;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.Game;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.draw.RoadSegmentState;
import se.nornevan.software.trafficbuilder.entity.BaseSegment;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.Marker;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;

public class LightGroup extends BaseSegment
							implements Marker {
	private static final long serialVersionUID = -7845597825128681644L;
	
	/**
	 * Live node list; mLightIds holds only the ids read by load until resolveReferences turns them
	 * into nodes.
	 */
	private final List<RoadNode> mLights =
			new ArrayList<RoadNode>();
	private final List<Integer> mLightIds =
			new ArrayList<Integer>();
	
	public LightGroup(LightType c) {
		super(c);
		setRenderMask(16);
	}
	
	@Override
	public void setPlaying(boolean pPlaying) {
		super.setPlaying(pPlaying);
		// Pruning on every play change leaves only nodes that are still lights.
		removeInactiveLights();
	}
	
	@Override
	public void update(float dt) {
	}
	
	@Override
	public TextureRegion getSprite() {
		return Assets.getInstance().lightGroupIcon;
	}
	
	@Override
	public void drawBack(DrawContext pCtx) {
		if (pCtx.isEditMode()) {
			for (int i = 0; i < mLights.size(); i++) {
				// A connection is drawn for each side of the light state that is set.
				RoadSegmentState state = mLights.get(i).getLight();
				if (state == null)
					continue;
				if (state.getPrimary() != null)
					MeshBuilder.drawContextLine(pCtx, this, state.getPrimary());
				if (state.getSecondary() != null)
					MeshBuilder.drawContextLine(pCtx, this, state.getSecondary());
			}
		}
		// The highlight shows outside play, or in play when the filter mask shares a bit with this
		// group's collision mask.
		if (!isPlaying() || (pCtx.getFilter().getMask() & getCollisionMask()) != 0)
			drawHighlight2(pCtx);
	}
	
	@Override
	public void save(DataWriter pTagManager) {
		super.save(pTagManager);
		// Stored as lc plus l0, l1 and so on; e.g. lights with ids 7 and 9 give lc 2, l0 7, l1 9.
		pTagManager.put("lc", Integer.valueOf(mLights.size()));
		for (int i = 0; i < mLights.size(); i++)
			pTagManager.put("l" + i, Integer.valueOf(mLights.get(i).getId()));
	}
	
	@Override
	public void load(DataReader<Integer> pIndexManager,
			DataWriter pTagManager) {
		super.load(pIndexManager, pTagManager);
		mLightIds.clear();
		int lc = pTagManager.getInt("lc", 0);
		// Missing entries read as -1.
		for (int i = 0; i < lc; i++)
			mLightIds.add(pTagManager.getInt("l" + i, -1));
	}
	
	@Override
	public void resolveReferences(DataReader<Integer> pIndexManager) {
		super.resolveReferences(pIndexManager);
		mLights.clear();
		for (int i = 0; i < mLightIds.size(); i++) {
			// Ids that no longer resolve to a node are dropped, so the list can shrink after
			// loading.
			RoadNode node = pIndexManager.resolve(mLightIds.get(i), RoadNode.class);
			if (node != null)
				mLights.add(node);
		}
	}
	
	@Override
	public int getCollisionMask() {
		// Adds bit 0x40 to the inherited mask.
		return super.getCollisionMask() | 0x40;
	}
	
	@Override
	public boolean canCollideWith(int pCollisionFlags) {
		return true;
	}
	
	/**
	 * Matches by id, not identity; e.g. with lights A and B, toggling B removes it and returns
	 * false, while toggling a new C appends it and returns true.
	 */
	public boolean toggleLight(RoadNode pNode) {
		int i = -1;
		for (int ii = 0; ii < mLights.size(); ii++)
			if (mLights.get(ii).getId() == pNode.getId()) {
				i = ii;
				break;
			}
		if (i != -1) {
			mLights.remove(i);
			return false;
		} else {
			mLights.add(pNode);
			return true;
		}
	}
	
	public List<RoadNode> getLights() {
		return mLights;
	}
	
	
	/** Removes lights that has become inactive */
	public void removeInactiveLights() {
		// i advances only when a node is kept, because a removal shifts the next element into slot
		// i.
		int i = 0;
		while (i < mLights.size())
			if (!mLights.get(i).isLight())
				mLights.remove(i);
			else
				i++;
	}
	
	@Override
	public void addPoint(float pX, float pY) {
		super.addPoint(pX, pY);
		// Adding a point refreshes every node that is still a light.
		for (int i = 0; i < mLights.size(); i++) {
			RoadNode node = mLights.get(i);
			if (node.isLight())
				node.getLight().refresh();
		}
	}
}
