/*
 * Draws a single textured sprite that can be turned with an angle handle, taking its size, texture
 * and tint from a decoration style chosen by variant number. The angle is kept in degrees and
 * built up from the handle's radian changes, and every change refreshes the bounds, which also
 * keeps the handle aligned with the sprite. Variant and angle are persisted under the keys v and
 * a. Restoring either from a save or from another sprite pushes the angle back into the handle.
 */
package se.nornevan.software.trafficbuilder.roadside;

import com.badlogic.gdx.graphics.Color;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.GameData;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.entity.AngleIndicator;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.ui.widget.list.Identifiable;

public class RotatingSprite extends OverlayBase {
	
	private com.badlogic.gdx.graphics.g2d.TextureRegion mTexture;
	private int mHalfWidth;
	private int mHalfHeight;
	private int mWidth;
	private int mHeight;
	private int mVariant;

	// Current angle, used to determine bounds
	private float mAngle = 0f;
	
	private final Color mColor = new Color();
	
	private final AngleIndicator mAngleVector = new AngleIndicator(this) {
		@Override
		protected void onAngleChanged(float radians) {
			// The handle reports a change rather than an absolute angle, so the change is
			// converted to degrees and added; turning by π/2 adds 90.
			mAngle += Math.toDegrees(radians);
			RotatingSprite.this.updateBounds();
		}
	};
	
	public RotatingSprite(LightType layer) {
		super(layer);
		
		setEditorPoints(new Marker[] { this, mAngleVector });
		
		setVariant(1);
		
		setRenderMask(2);
	}
	
	@Override
	public void drawFront(DrawContext ctx) {
		ctx.resetColor();
		ctx.setColor(mColor);
		ctx.getBatch().draw(mTexture, x - mHalfWidth, y - mHalfHeight, mHalfWidth, mHalfHeight, mWidth, mHeight, 1, 1, mAngle);
	}
	
	@Override
	public void updateBounds() {
		super.updateBounds();
		
		// Update the angle marker as well.
		mAngleVector.syncPosition();
			
		// The box encloses the width-by-height rectangle turned by mAngle about the position.
		final double radians = Math.toRadians(mAngle);
		final double cos = Math.abs(Math.cos(radians));
		final double sin = Math.abs(Math.sin(radians));
		final int halfX = mWidth - mHalfWidth;
		final int halfY = mHeight - mHalfHeight;
		final int extentX = (int) Math.ceil(halfX * cos + halfY * sin);
		final int extentY = (int) Math.ceil(halfX * sin + halfY * cos);
		mBoundingBox.set(x - extentX, y - extentY, extentX * 2, extentY * 2);
	}
	
	@Override
	public BoundingBox getBounds() {
		return mBoundingBox;
	}
		
	@Override
	public void load(DataReader<Integer> data, DataWriter data2) {
		super.load(data, data2);
		
		setVariant(data2.getInt("v", mVariant));
		mAngle = data2.getFloat("a", mAngle);
		// The angle is stored in degrees but the handle takes radians, so a saved 90 becomes about
		// 1.571 here.
		mAngleVector.advance((float) Math.toRadians(mAngle));
		updateBounds();
	}
	
	@Override
	public void save(DataWriter data) {
		super.save(data);
		
		data.put("a", mAngle);
		data.put("v", mVariant);
	}
	
	@Override
	public void onCreated(OverlayBase other) {
		super.onCreated(other);
		
		if (other instanceof RotatingSprite) {
			final RotatingSprite sprite = (RotatingSprite) other;
			mAngle = sprite.mAngle;
			mAngleVector.advance((float) Math.toRadians(mAngle));
			setVariant(sprite.mVariant);
		}
	}
	
	@Override
	public void setPlaying(boolean playing) {
	}

	@Override
	public void update(float delta) {
	}
	
	public void setVariant(int variant) {
		mVariant = variant;
		
		// If no style has this id, the old size, texture and tint stay, but mVariant still records
		// the requested number and is what gets saved.
		final VariantStyle style = Units.findById(GameData.getInstance().decorations, variant);
		
		if (style != null) {
			mWidth = style.width;
			mHeight = style.height;
			mTexture = style.texture;
			style.fillHighlight(mColor);
			
			// Integer halves drop the remainder: a width of 25 gives 12.
			mHalfWidth = mWidth / 2;
			mHalfHeight = mHeight / 2;
		}
	}
	
	public int getVariant() {
		return mVariant;
	}
	
	public static class VariantStyle implements Identifiable {
		private final int index;
		private final com.badlogic.gdx.scenes.scene2d.ui.Image image;
		private final Color color;
		private final com.badlogic.gdx.graphics.g2d.TextureRegion texture;
		private final int width;
		private final int height;
		private final Color highlight;

		public VariantStyle(int index, com.badlogic.gdx.graphics.g2d.TextureRegion image, float scale, Color color, com.badlogic.gdx.graphics.g2d.TextureRegion texture, int width, int height, Color highlight) {
			this.index = index;
			this.image = new com.badlogic.gdx.scenes.scene2d.ui.Image(image);
			this.image.setScale(scale);
			this.color = color;
			this.texture = texture;
			this.width = width;
			this.height = height;
			// A null highlight falls back to the base colour, so fillHighlight copies the base
			// colour instead.
			this.highlight = highlight != null ? highlight : color;
		}

		@Override
		public int getId() {
			return index;
		}
		
		public com.badlogic.gdx.scenes.scene2d.ui.Image getImage() {
			return image;
		}
		
		public Color getColor() {
			return color;
		}
		
		public Color fillHighlight(Color into) {
			into.set(highlight);
			return into;
		}
		
		public static final Color GOLD = new Color(1f, .85f, 0f, 1f);

		/**
		 * The colour of a style drawn in its texture's own colours; a style given it is told apart
		 * from a white-tinted one by identity.
		 */
		public static final Color NO_TINT = new Color(1f, 1f, 1f, 1f);

		/** The tint of what the decoration stands on, as this style shows it; unchanged by default. */
		public Color adjustTint(Color tint) {
			return tint;
		}
	}
}
