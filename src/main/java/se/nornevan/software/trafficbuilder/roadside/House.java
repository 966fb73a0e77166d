/*
 * Rectangular building overlay centered on x and y, with width, height, floor count, a detail flag
 * and roof and wall color sets. Two drag handles sit on the right and bottom edges. Moving a
 * handle sets width or height to twice its distance from the center, then updateBounds moves the
 * handles back onto the edges, picks the small or large texture and grows the bounding box by an
 * amount derived from floor height. drawBack draws the footprint in wall color, a wall strip and
 * the roof raised by the floor height, and drawSelection adds a skewed side face in perspective
 * view. Size, floors, detail and color ids are saved.
 */
package se.nornevan.software.trafficbuilder.roadside;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.game.color.ColorSet;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

/**
 * Houses and apartment buildings
 * 
 *
 */
public class House extends OverlayBase {

	/**
	 * Full width and height; the house is centered on x and y, so each edge lies half of these
	 * from the center.
	 */
	private float mWidth = 50.0F;
	private float mHeight = 50.0F;
	private int mFloors = 1;
	private boolean mDetail = false;
	
	private TextureRegion mTexture;
	private TextureRegion mTextureH;
	
	private ColorSet mRoofColor = BuildingColors.roofColors[0];
	private ColorSet mSideColor = BuildingColors.sideColors[0];
	
	private final PointProxy mWidthVector = new PointProxy() {
		@Override
		public void updateBounds() {
			// A handle 30 to the right of the center gives width 60; a handle moved past the
			// center gives a negative value, which the minimum clamps to 8.
			mWidth = Math.max(8.0F, (x-House.this.x)*2);
			House.this.updateBounds();
		}
		
		@Override
		public OverlayBase getOwner() {
			return House.this;
		}
	};
	private final PointProxy mHeightVector = new PointProxy() {
		@Override
		public void updateBounds() {
			mHeight = Math.max(8.0F, (y-House.this.y)*2);
			House.this.updateBounds();
		}
		
		@Override
		public OverlayBase getOwner() {
			return House.this;
		}
	};
	
	public House(LightType lightType) {
		super(lightType);
		mTexture = Assets.getInstance().houseTexture;
		mTextureH = Assets.getInstance().houseTextureH;
		
		setEditorPoints(mWidthVector,mHeightVector,this);
		setRenderMask(24);
	}

	@Override
	public void setPlaying(boolean playing) {}

	@Override
	public void update(float delta) {}

	@Override
	public void updateBounds() {
		super.updateBounds();
		
		// Place the editor handles on the edges
		mWidthVector.set(this).add(mWidth / 2.0F,0);
		mHeightVector.set(this).add(0,mHeight / 2.0F);
		
		// The larger side picks the texture: 30 by 50 uses the large texture, 30 by 30 the small
		// one.
		if(Math.max(mWidth,mHeight) < 40.0F) {
			mTexture = Assets.getInstance().smallHouseTexture;
			mTextureH = Assets.getInstance().smallHouseTextureH;
		} else {
			mTexture = Assets.getInstance().houseTexture;
			mTextureH = Assets.getInstance().houseTextureH;
		}
		
		// With a 50 by 50 house, one floor and no detail (floor height 7), the arguments are x-85,
		// y-57, 170 and 114.
		mBoundingBox.set(x - mWidth - getFloorHeight() * 5.0F, y - mHeight - getFloorHeight(), (mWidth+getFloorHeight()*5.0F)*2, (mHeight + getFloorHeight())*2);
	}
	
	@Override
	public void drawBack(DrawContext dc) {
		final float floorHeight = getFloorHeight();
		
		dc.beginSprites();
		
		dc.setColor(mSideColor.getColor());
		dc.getBatch().draw(mTexture, getX() - mWidth / 2, getY()-mHeight / 2, mWidth, mHeight);
		// The wall strip fills the floorHeight just above the center line.
		dc.getBatch().draw(Assets.getInstance().wallTexture, getX() - mWidth / 2, getY()-floorHeight, mWidth, floorHeight);
		
		dc.setColor(mRoofColor.getColor());
		// The roof is the footprint texture again, shifted up by floorHeight and tinted with the
		// roof color.
		dc.getBatch().draw(mTexture, getX() - mWidth / 2, getY()-mHeight / 2 - floorHeight, mWidth, mHeight);
	}
	
	@Override
	public void drawSelection(DrawContext dc) {
		if(dc.shadowsEnabled()) {
			final float floorHeight = getFloorHeight();
			
			dc.beginSprites();
			dc.resetColor();
			// The side face's width is -floorHeight times the view skew, so its direction follows
			// the sign of the skew.
			dc.getBatch().draw(Assets.getInstance().wallTexture, 
					getX() + dc.getRenderContext().getShadowLength() * floorHeight, 
					getY() - mHeight / 2, 
					-floorHeight * dc.getRenderContext().getShadowLength(), 
					mHeight);
			
			// The skew sign picks the half of the footprint that faces the viewer: positive skew
			// draws from the right edge with a negative width.
			if(dc.getRenderContext().getShadowLength() > 0.0F) {
				dc.getBatch().draw(mTextureH, 
						getX() + floorHeight * dc.getRenderContext().getShadowLength() + mWidth / 2, 
						getY() - mHeight / 2, 
						-mWidth / 2.0F, 
						mHeight);
			} else {
				dc.getBatch().draw(mTextureH, 
						getX()  + floorHeight * dc.getRenderContext().getShadowLength() - mWidth / 2, 
						getY() - mHeight / 2, 
						mWidth / 2.0F, 
						mHeight);
			}
		}
	}

	@Override
	public void load(DataReader<Integer> ref, DataWriter w) {
		super.load(ref, w);
		
		mWidth = w.getFloat("w", mWidth);
		mFloors = w.getInt("f", mFloors);
		mHeight = w.getFloat("h", mHeight);
		mDetail = w.getBoolean("d", mDetail);
		
		// Current ids are the defaults, so missing keys keep the colors set at construction.
		mRoofColor = ColorSet.findById(BuildingColors.roofColors, w.getInt("rc", mRoofColor.getId()));
		mSideColor = ColorSet.findById(BuildingColors.sideColors, w.getInt("wc", mSideColor.getId()));
		
		
		// Textures, handles and the bounding box depend on the loaded size and floors.
		updateBounds();
	}
	
	@Override
	protected int defaultLayer(DataWriter data) {
		// Reads the same d key save writes, so detailed buildings default to layer 1.
		return data.getBoolean("d", false) ? 1 : 0;
	}
	
	@Override
	public void save(DataWriter w) {
		super.save(w);
		
		w.put("w",mWidth);
		w.put("f",mFloors);
		w.put("h", mHeight);
		w.put("d",mDetail); // Detailed building
		
		w.put("rc", mRoofColor.getId());
		w.put("wc", mSideColor.getId());
	}
	
	public float getFloorHeight() {
		// Three floors give 21 without detail and 10.2 with it.
		return mFloors * (mDetail ? 3.4F: 7.0F);
	}
	
	public int getFloors() {
		return mFloors;
	}

	public void setFloors(int floors) {
		this.mFloors = floors;
		updateBounds();
	}

	public boolean isDetail() {
		return mDetail;
	}

	public void setDetail(boolean detail) {
		// Floor height changes with this flag, but bounds are only recomputed on the next
		// updateBounds call, for example from setFloors or load.
		this.mDetail = detail;
	}

	public void setSideColor(ColorSet color) {
		mSideColor = color;
	}
	
	public ColorSet getSideColor() {
		return mSideColor;
	}
	public void setRoofColor(ColorSet color) {
		mRoofColor = color;
	}

	public ColorSet getRoofColor() {
		return mRoofColor;
	}

	@Override
	public BoundingBox getBounds() {
		return mBoundingBox;
	}

	@Override
	public void onCreated(OverlayBase created) {
		super.onCreated(created);
		
		if(created instanceof House) {
			House h = (House)created;
			
			// setDetail runs before setFloors so the bounds computed in setFloors already use the
			// new floor height.
			setDetail(h.isDetail());
			setFloors(h.getFloors());
			setSideColor(h.getSideColor());
			setRoofColor(h.getRoofColor());
		}
	}
}
