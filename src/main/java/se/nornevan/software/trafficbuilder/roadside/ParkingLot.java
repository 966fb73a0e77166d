/*
 * Models a parking lot overlay with mBays bays, optionally doubled into two facing rows, drawn
 * from the current Variant's texture. updateBounds splits the bay count into full texture pieces
 * of baysPerTexture bays plus one cropped partial piece, places the pieces along mAngle and
 * rebuilds the bounding box from four corners. setPlaying(true) sizes mCarSpawners to one spawner
 * per bay and places each one at its bay centre, and drawFront and drawLabel then draw the active
 * spawners. Changes to bay count or row mode go through setters that rerun updateBounds, and load
 * and onCreated use the same short keys.
 */
package se.nornevan.software.trafficbuilder.roadside;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.math.Vector2;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.GameData;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.roadside.LaneRuleOption;
import se.nornevan.software.trafficbuilder.entity.AngleIndicator;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widget.list.Identifiable;

public class ParkingLot extends OverlayBase {
	/**
	 * Static and shared by every lot, overwritten by each updateBounds and setPlaying call, so its
	 * contents only mean something within one call.
	 */
	private static final Vector2 scratch = new Vector2();
	/**
	 * mColor starts as the first entry, but load restores the colour by index from
	 * DrawContext.colorTable, not from this array.
	 */
	public static final LaneRuleOption[] colors = new LaneRuleOption[]{
		DrawContext.PrimaryColor,
		DrawContext.SecondaryColor,
	};
	
	
	
	/**
	 * Copied into each spawner by placeCar, so a new value reaches the spawners only the next time
	 * setPlaying(true) places them.
	 */
	private float mChance = 0.3f;
	/**
	 * Bays per row; with mDoubleBays the lot holds twice this many spawners.
	 */
	private int   mBays = 4;
	private boolean mDoubleBays = true;
	private Variant mVariant = GameData.getInstance().vehicles[0];
	private float mAngle = 0;	
	
	/**
	 * Fixed pool of five pieces paired with mPositions, of which updateBounds uses the first
	 * mTexturesInUse, so the full pieces plus any partial one must fit in five: with 4 bays per
	 * texture that allows at most 20 bays.
	 */
	private final com.badlogic.gdx.graphics.g2d.TextureRegion[] mTextures = new com.badlogic.gdx.graphics.g2d.TextureRegion[5];
	private final Vector2[]                               mPositions = new Vector2[mTextures.length];
	private int mTexturesInUse = 0;
	
	private boolean mVisible = true;
	
	
	/**
	 * Set by setPlaying; switches drawing from the editor view of the lot to the parked cars.
	 */
	private boolean mPlay = false;
	
	private final List<CarSpawner> mCarSpawners = new ArrayList<>();
	
	
	
	private LaneRuleOption mColor = colors[0];
	
	private final AngleIndicator mAngleVector;
	
	public ParkingLot(LightType options) {
		super(options);
		
		
		for (int i = 0; i < mTextures.length; i++) {
			mTextures[i] = new com.badlogic.gdx.graphics.g2d.TextureRegion( Assets.getInstance().parkingAtlas.getTexture() );
			mPositions[i] = new Vector2();
		}
		
		// Rotation handle: each change adds its angle, converted from radians to degrees, to
		// mAngle and lays the lot out again.
		mAngleVector = new AngleIndicator(this) {
			@Override
			protected void onAngleChanged(float value) {
				ParkingLot.this.mAngle += Math.toDegrees(value);
				ParkingLot.this.updateBounds();
			}
		};
		
		setEditorPoints( new Marker[]{ this, mAngleVector } );
		// front and label passes
		setRenderMask( 6 );
	}
	
	@Override
	public void updateBounds() {
		super.updateBounds();
		mAngleVector.syncPosition();
		
		
		// For example, 10 bays at 4 per texture give two full pieces and a 2-bay partial piece, so
		// three pieces are used.
		int totalFullTextures = mBays / mVariant.baysPerTexture;
		int totalPartialBays = mBays % mVariant.baysPerTexture;
		
		mTexturesInUse = totalFullTextures;
		
		// Every piece is reset to the whole variant texture first, so crops left from an earlier
		// variant or bay count do not carry over.
		for (int i = 0; i < mTextures.length; i++) {
			mTextures[i].setRegion(mVariant.texture);
		}
		
		for (int i = 0; i < totalFullTextures; i++) {
			fitTextureToBays(mTextures[i], mVariant.baysPerTexture, mDoubleBays);
		}
		
		if (totalPartialBays > 0) {
			fitTextureToBays(mTextures[totalFullTextures], totalPartialBays, mDoubleBays);
			mTexturesInUse ++;
		}
		
		
		// lay the texture pieces out one after another along the lot's direction
		float x = 0;
		scratch.set(1, 0).rotateDeg( mAngle );
		for (int i = 0; i < mTexturesInUse; i++) {
			if (i == 0) {
				mPositions[i].set( this );
			}
			else {
				scratch.setLength( x );
				mPositions[i].set( this ).add( scratch );
			}
			// x grows by each piece's getRegionWidth() minus one spacing, so neighbouring pieces
			// overlap by one spacing strip instead of doubling it at the seam.
			x += mTextures[i].getRegionWidth() - mVariant.spacing;
		}
		
		
		
		// The local rectangle is mBays bays plus mBays+1 spacings wide (4 bays of 20 with spacing
		// 2 give 90) and one bay length plus margin deep, plus a second bay length for double
		// rows; each corner is transformed with mAngle and the lot's position before fitRect fills
		// mBoundingBox.
		Extremes.CORNERS[0].set(0, 0).rotateDeg( mAngle ).add( getX(), getY() );
		Extremes.CORNERS[1].set(mVariant.bayWidth * mBays + mVariant.spacing * (mBays + 1), 0).rotateDeg( mAngle ).add( getX(), getY() );
		Extremes.CORNERS[2].set(mVariant.bayWidth * mBays + mVariant.spacing * (mBays + 1), mVariant.bayLength + mVariant.margin + (isDoubleBays() ? mVariant.bayLength : 0)).rotateDeg( mAngle ).add( getX(), getY() );
		Extremes.CORNERS[3].set(0, mVariant.bayLength + mVariant.margin + (isDoubleBays() ? mVariant.bayLength : 0)).rotateDeg( mAngle ).add( getX(), getY() );
		Extremes.fitRect( Extremes.CORNERS,  mBoundingBox );
	}
	
	@Override
	public BoundingBox getBounds() {
		return mBoundingBox;
	}
	
	// crops the variant's texture to the given number of bays
	private void fitTextureToBays(com.badlogic.gdx.graphics.g2d.TextureRegion target, int bays, boolean doubleBays) {
		final com.badlogic.gdx.graphics.g2d.TextureRegion src = mVariant.texture;
		// Same width rule as the bounds, for example 2 bays of 20 with spacing 2 give 46; the
		// depth is one or two bay lengths plus the margin.
		final int pixels = (bays * mVariant.bayWidth) + ((1 + bays) * mVariant.spacing);
		int pixelLength = doubleBays ? (mVariant.bayLength * 2) : mVariant.bayLength;
		pixelLength += mVariant.margin;
		// pixels and pixelLength are divided by the source's getRegionWidth() and
		// getRegionHeight() to get fractions of the source's range, so a crop larger than the
		// source would reach past it.
		target.setRegion(src.getU(),
				 src.getV(),
				 src.getU() + (src.getU2() - src.getU()) * (pixels / (float) src.getRegionWidth()),
				 
				 src.getV() + (src.getV2() - src.getV()) * (pixelLength / (float) src.getRegionHeight()));
		
	}
	
	@Override
	public void drawFront(DrawContext draw) {
		
		// In the editor the lot is always drawn, and a hidden lot is drawn at 0.4 alpha instead of
		// in its colour; during play a hidden lot draws only its cars.
		if (isVisible() || !mPlay) {
			draw.pushState();
			
			if (!mPlay && !isVisible()) {
				draw.getBatch().setColor(1, 1, 1, 0.4f);
			} else {
				draw.setColor(mColor);
			}
			
			for (int i = 0; i < mTexturesInUse; i++) {
				draw.getBatch().draw(mTextures[i],
								  	 mPositions[i].x, 
								  	 mPositions[i].y,
								  	 0, 0,
								  	 mTextures[i].getRegionWidth(),
								  	 mTextures[i].getRegionHeight(),
								  	 1, 1,
								  	 mAngle);	
			}
		}
		
		// Only active spawners draw, each after a nextItem call.
		if (mPlay) {
			for (int i = 0; i < mCarSpawners.size(); i++) {
				if (mCarSpawners.get(i).isActive()) {
					draw.nextItem();
					mCarSpawners.get(i).drawFront(draw);
				}
			}
		}
	}
	
	@Override
	public void drawLabel(DrawContext draw) {
		
		// Labels come only from active spawners, and only while playing.
		if (mPlay) {
			draw.pushState();
			for (int i = 0; i < mCarSpawners.size(); i++) {
				if (mCarSpawners.get(i).isActive()) {
					draw.nextItem();
					mCarSpawners.get(i).drawLabel(draw);
				}
			}
		}
		
		
	}
	
	@Override
	public void setPlaying(boolean playing) {
		mPlay = playing;
		
		if (mPlay) {
			
			// One spawner per bay, so 4 bays in double mode need 8; the list grows or shrinks at
			// its end, so spawners already created are reused across play toggles.
			final int bays = mBays + (mDoubleBays ? mBays : 0);
			
			for (int i = mCarSpawners.size(); i < bays; i++) {
				mCarSpawners.add( new CarSpawner(LightType.PARKED_CAR) );
			}
			
			while (mCarSpawners.size() > bays) {
				mCarSpawners.remove( mCarSpawners.size() - 1 );
			}
			
			// In double mode the first mBays spawners fill the near row at half a bay length deep
			// and face 90, while the rest fill the far row past the margin and face -90.
			if (mDoubleBays) {
				for (int i = 0; i < mBays; i++) {
					// Bay centre x is i widths plus half a width plus i+1 spacings, in integer
					// maths; for example bay 1 with width 20 and spacing 2 gives 20 + 10 + 4 = 34.
					placeCar(mCarSpawners.get(i), scratch.set(mVariant.bayWidth * i + mVariant.bayWidth / 2 + mVariant.spacing * (i + 1), mVariant.bayLength / 2).rotateDeg(mAngle), 90);
				}
				
				for (int i = 0; i < mBays; i++) {
					placeCar(mCarSpawners.get(mBays + i), scratch.set(mVariant.bayWidth * i + mVariant.bayWidth / 2 + mVariant.spacing * (i + 1), (mVariant.bayLength + mVariant.margin + mVariant.bayLength / 2)).rotateDeg(mAngle), -90);
				}
			}
			else {
				// A single row uses the same centres as the near row but faces -90, like the far
				// row of a double lot.
				for (int i = 0; i < mBays; i++) {
					placeCar(mCarSpawners.get(i), scratch.set(mVariant.bayWidth * i + mVariant.bayWidth / 2 + mVariant.spacing * (i + 1), mVariant.bayLength / 2).rotateDeg(mAngle), -90);
				}
			}
		}
	}

	// occasionally turns the car around and adds a small random tilt
	private void placeCar(CarSpawner car, Vector2 position, float baseAngle) {
		car.setChance( mChance );
		car.set((Vector2) this).add( position );
		// With probability 0.2 the base angle is negated, and the wobble is uniform in [-3, 3), so
		// with mAngle 0 and base 90 the final angle lands in [87, 93) or, when flipped, [-93,
		// -87).
		float odd = (Math.random() < 0.2f) ? -baseAngle : baseAngle;
		float wobble = -3 + (float) (Math.random() * 2 * 3);
		car.setAngle( mAngle + odd + wobble );
		// The spawner takes the lot's play state.
		car.setPlaying( mPlay );
	}

	
	@Override
	public void load(DataReader<Integer> reader, DataWriter json) {
		super.load(reader, json);

		// Each key falls back to the current field value when it is missing; bounds are rebuilt
		// only after all fields are read, and then the angle handle is advanced to the loaded
		// angle in radians.
		mAngle = json.getFloat("a", mAngle);
		mChance = json.getFloat("c", mChance);
		mDoubleBays = json.getBoolean("d", mDoubleBays);
		
		mBays = json.getInt("b", mBays);
		
		mVisible = json.getBoolean("w", mVisible);
		mColor = LaneColor.findById(DrawContext.ALL_OPTIONS, json.getInt("mc", mColor.getId()));
		
		// The variant is looked up by its stored index among GameData's vehicles.
		mVariant = Units.findById(GameData.getInstance().vehicles , json.getInt("v", mVariant.getId()));
		
		updateBounds();
		
		mAngleVector.advance( (float) Math.toRadians(mAngle) );
		
	}
	
	@Override
	public void save(DataWriter json) {
		super.save(json);
		
		// Writes the same keys that load reads, so both must change together.
		json.put("a", Float.valueOf(mAngle));
		json.put("c", Float.valueOf(mChance));
		json.put("d", Boolean.valueOf(mDoubleBays));
		json.put("b", Integer.valueOf(mBays));
		
		json.put("w", Boolean.valueOf(mVisible));
		
		json.put("mc", Integer.valueOf(mColor.getId()));
		
		json.put("v", Integer.valueOf(mVariant.getId()));
	}

	
	
	public void setBays(int bays) {
		mBays = bays;
		updateBounds();
	}
	
	public int getBays() {
		return mBays;
	}
	
	public void setDoubleBays(boolean doubleBays) {
		mDoubleBays = doubleBays;
		updateBounds();
	}
	
	public boolean isDoubleBays() {
		return mDoubleBays;
	}
	
	
	public float getChance() {
		return mChance;
	}
	
	public void setChance(float chance) {
		mChance = chance;
		
	}
	
	public boolean isVisible() {
		return mVisible;
	}
	
	/**
	 * Visibility and colour only affect drawing, so no updateBounds is needed.
	 */
	public void setVisible(boolean v) {
		mVisible = v;
	}
	
	public void setColor(LaneRuleOption option) {
		mColor = option;
	}
	
	public LaneRuleOption getColor() {
		return mColor;
	}
	
	
	public void setVariantIndex(int index) {
		mVariant = Units.findById(GameData.getInstance().vehicles, index);
		updateBounds();
	}
	
	public int getVariantIndex() {
		return mVariant.getId();
	}
	
	
	@Override
	public void onCreated(OverlayBase base) {
		super.onCreated(base);
		
		// The angle is copied first and mirrored into the handle, so the updateBounds calls inside
		// setBays and setDoubleBays lay the lot out with the copied angle.
		if (base instanceof ParkingLot) {
			ParkingLot lot = (ParkingLot) base;
			setChance( lot.getChance() );
			mAngle = lot.mAngle;
			mAngleVector.advance( (float) Math.toRadians(mAngle) );
			setBays( lot.getBays() );
			mVisible = lot.mVisible;
			setDoubleBays( lot.isDoubleBays() );
			setColor( lot.getColor() );
			setVariantIndex( lot.getVariantIndex() );
		}
	}
	
	@Override
	public void update(float dt) {
		
	}

	
	/**
	 * Fixed description of one lot style: a texture to crop into pieces, a preview image, and
	 * sizes in the same units as the bay formulas. baysPerTexture must not be zero, since
	 * updateBounds divides by it.
	 */
	public static class Variant implements Identifiable {
		private final int index;
		private final com.badlogic.gdx.scenes.scene2d.ui.Image image;
		private final com.badlogic.gdx.graphics.g2d.TextureRegion texture;
		private final int spacing;
		private final int margin;
		private final int baysPerTexture;
		private final int bayWidth;
		private final int bayLength;
		
		public Variant(int index, com.badlogic.gdx.graphics.g2d.TextureRegion image, com.badlogic.gdx.graphics.g2d.TextureRegion texture, int spacing, int margin, int baysPerTexture, int bayWidth, int bayLength) {
			this.index = index;
			this.image = new com.badlogic.gdx.scenes.scene2d.ui.Image(image);
			this.image.setScale(0.5f);
			this.texture = texture;
			this.spacing   = spacing;
			this.margin = margin;
			this.baysPerTexture = baysPerTexture;
			this.bayWidth = bayWidth;
			this.bayLength = bayLength;
		}
		
		@Override
		public int getId() {
			return index;
		}
		
		public com.badlogic.gdx.scenes.scene2d.ui.Image getImage() {
			return image;
		}
	}
}
