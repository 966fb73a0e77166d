/*
 * Map marker tied to a set of track elements that shows a blinking floating icon while any of
 * those tracks holds trains. collectGeometry stores the GameContext and resets the icon at the
 * marker's position. Each update then checks whether any linked segment's child has an accumulated
 * count above zero, and adds or removes the icon from the model's popups when that state changes.
 * While the icon is shown, its fill ratio flips between full and empty on a fixed interval.
 * Loading is two-step: load keeps raw ids in mTrainId and resolveReferences turns them into
 * segments; save writes the segments that resolved.
 */
package se.nornevan.software.trafficbuilder.roadside;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.GameData;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.model.GameContext;
import se.nornevan.software.trafficbuilder.entity.BaseSegment;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.Marker;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.road.node.RoadElement;
import se.nornevan.software.trafficbuilder.road.node.RoadNode;
import se.nornevan.software.trafficbuilder.ui.widget.list.Identifiable;
import se.nornevan.software.trafficbuilder.menu.editor.ShadowPopup;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * Train stop marker entity. A floating icon blinks
 * while trains are waiting on its tracks.
 * 
 *
 */
public class TrainStop extends BaseSegment implements Marker {

	private static final long serialVersionUID = 163882388601280558L;
	
	/**
	 * Raw segment ids from load, held until resolveReferences; null when the count is zero.
	 */
	private int[] mTrainId;
	
	/**
	 * The current icon type
	 */
	private IconType mIconType;
	
	/**
	 * One popup instance that update adds to and removes from the model's popup list.
	 */
	private final ShadowPopup mFloatingIcon = new ShadowPopup();
	private float mTick = 0.0F;
	
	/**
	 * Blink phase; flipped on each interval and turned into a fill ratio of 1 or 0.
	 */
	private boolean mFull = true;
	
	private final List<RoadElement> mTrainSegments = new ArrayList<RoadElement>();
	
	private boolean mRenderConnections = false;
	
	private boolean mVisible = false;
	
	/**
	 * Null until collectGeometry runs; update does nothing before that.
	 */
	private GameContext mModel;
	
	public TrainStop(LightType lightType) {
		super(lightType);
		setRenderMask(16);
		
		// Sets a non-null icon type at construction, since collectGeometry, save and getIconId
		// dereference it.
		setIconType(0);
	}
	
	/**
	 * Blink interval, in the same time units update receives.
	 */
	private static final float t = 0.25F;
	
	@Override
	public void update(float time) {
		if(mModel == null) return;

		if(mVisible) {
			mTick += time;
			if(mTick >= t) {
				// Subtracting rather than zeroing keeps the extra time: a tick of 0.3 becomes 0.05
				// after one flip. Only one flip happens per call.
				mTick -= t;
				mFull = !mFull;
				mFloatingIcon.setFillRatio(mFull ? 1.0F : 0.0F);
			}
		}
		
		// Look for active trains
		boolean active = false;
		// A single segment whose child has an accumulated count above 0 is enough to show the
		// icon.
		for(int i=0;i<mTrainSegments.size();i++) {
			RoadElement e = mTrainSegments.get(i);
			RoadElement train = e.getChild();
			if(train != null) {
				if(train.getAccumulatedCount() > 0) {
					active = true;
				}
			}
		}
		
		// The popup is only added or removed when the state changes, so it is never added twice in
		// a row.
		if(active != mVisible) {
			mVisible = active;
			if(mVisible) {
				mModel.addPopup(mFloatingIcon);
			} else {
				mModel.getShadowPopups().remove(mFloatingIcon);
			}
		}
	}
	
	@Override
	public void collectGeometry(final GameContext model, List<RoadNode> nodes, List<RoadElement> elements) {
		super.collectGeometry(model, nodes, elements);

		mModel = model;
		
		/*
		 * Floating icon (initially hidden)
		 */
		mFloatingIcon.setBounds(getX(), getY(), 0, 0);
		// The icon image comes from the icon type at this moment; a later setIconType shows only
		// after the next collectGeometry.
		mFloatingIcon.setImage(mIconType.getImage(),new com.badlogic.gdx.graphics.Color(1.0F, 0.5F, 0.0F, 0.4F),true);
		mFloatingIcon.setFillRatio(0.0F);	
		// With mVisible forced false, the next update adds the popup again as soon as a train is
		// found, and blinking waits until then.
		mVisible = false;
	}

	
	@Override
	public com.badlogic.gdx.graphics.g2d.TextureRegion getSprite() {
		return Assets.getInstance().trainStopIcon;
	}

	@Override
	public void drawBack(DrawContext dc) {
		if(mRenderConnections) {
			for(int i=0;i<mTrainSegments.size();i++) {
				RoadElement s = mTrainSegments.get(i);
				// The link is drawn to the middle node of each segment, e.g. node 2 of a segment
				// with 5 nodes.
				MeshBuilder.drawContextLine(dc, this, s.getNode(s.getNodeCount() / 2));
			}
		}
		
		if(!isPlaying()) drawHighlight2(dc);
	}
	
	@Override
	public void load(DataReader<Integer> ref, DataWriter w) {
		super.load(ref, w);
		
		// Train stations keep reference to their tracks
		int count = w.getInt("tc", 0);
		
		// With a count of 0, mTrainId is null and resolveReferences links no segments.
		if(count > 0) {
			mTrainId = new int[count];
			
			// Load train platforms
			for(int i=0;i<count;i++) {
				// Missing keys are stored as -1; resolveReferences skips any id that find does not
				// resolve.
				mTrainId[i] = w.getInt("tp"+i, -1);
			}
			
		} else {
			mTrainId = null;
		}
		
		setIconType(w.getInt("i", 0));
	}
	
	@Override
	public void resolveReferences(DataReader<Integer> ref) {
		super.resolveReferences(ref);
		
		// Cleared first, so resolving again does not add the same segments twice.
		mTrainSegments.clear();
		
		if(mTrainId != null && mTrainId.length > 0) {
			for(int i=0;i<mTrainId.length;i++) {
			
				RoadElement s = ref.resolve(mTrainId[i], RoadElement.class);
				
				if(s != null) {
					mTrainSegments.add(s);
				}
				
			}
		}
	}
	
	@Override
	public void save(DataWriter w) {
		super.save(w);
		
		// The count comes from the resolved list, so ids that failed to resolve are not written
		// back.
		w.putWithDefault("tc", mTrainSegments.size(), 0);
		
		for(int i=0;i<mTrainSegments.size();i++) {
			// Segment indices go under the same tp keys that load reads back into mTrainId.
			w.put("tp"+i, mTrainSegments.get(i).getId());
		}
		
		w.put("i", mIconType.getId());
	}
	
	@Override
	protected int defaultLayer(DataWriter data) {
		return 1;
	}

	@Override
	public void onCreated(OverlayBase created) {
		super.onCreated(created);
	
	}
	
	@Override
	public boolean canCollideWith(int op) {
		return true;
	}
	
	/**
	 * Remove references to train segments that are
	 * null or no longer part of the given model.
	 */
	public void pruneSegments(GameContext mc) {
		// The index only moves on when an entry is kept, because remove shifts the next entry into
		// slot i.
		int i=0;
		
		while(i < mTrainSegments.size()) {
			RoadElement rn = mTrainSegments.get(i);
			if(rn == null || !mc.getRoadElements().contains(rn)) {
				mTrainSegments.remove(i);
			} else { i++; }
		}
	}
	
	/**
	 * @return Static identity for the currently selected 
	 * icon type.
	 */
	public int getIconId() {
		return mIconType.getId();
	}
	
	/**
	 * Set the icon type, falling back to the first one
	 * if the id is unknown.
	 * 
	 * @param id
	 */
	public void setIconType(int id) {
		// An unknown id falls back to the first entry, so this needs iconTypes to have at least
		// one entry.
		mIconType = Units.findById(GameData.getInstance().iconTypes, id);
		
		if(mIconType == null) {
			mIconType = GameData.getInstance().iconTypes[0];
		}
	}
	
	/**
	 * Track platforms for the station
	 * 
	 * @return the train platforms
	 */
	public List<RoadElement> getTrainSegments() {
		// The live list is returned, so callers' changes affect what is drawn, checked and saved.
		return mTrainSegments;
	}
	
	/**
	 * Set to true to render links to the
	 * connected tracks.
	 * @param render
	 */
	public void setRenderConnections(boolean render) {
		mRenderConnections = render;
	}

	/**
	 * Pairs the numeric id that save stores with the sprite used for the floating icon.
	 */
	public static class IconType implements Identifiable {
		
		private final int id;
		private final TextureRegion sprite;

		public IconType(int id,TextureRegion sprite) {
			this.id = id;
			this.sprite = sprite;
		}
		
		@Override
		public int getId() {
			return id;
		}

		public TextureRegion getImage() {
			return sprite;
		}
	}
}
