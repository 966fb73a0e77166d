/*
 * Draws a roadside tree or shrub whose look depends on a type number: 0 broadleaf, 1 conifer, 2
 * shrub, and 3 broadleaf with autumn coloring. setTreeType picks a jittered tint and a copy of the
 * texture, then calls setSize. setSize derives the sprite width, height, pivot and vertical lift
 * from the texture and size, and refreshes the bounding box. drawBack draws the sprite, and
 * drawSelection draws the type's shadow when shadows are on. Only size and type are saved, under s
 * and tt.
 */
package se.nornevan.software.trafficbuilder.roadside;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class Tree extends OverlayBase {
    private static final long serialVersionUID = -1020007685564602488L;
    
    public static final Color BROADLEAF_COLOR = new Color( 104f / 255 , 142f / 255 , 88f / 255 , 255f / 255 );
    public static final Color CONIFER_COLOR = new Color( 32f / 255 , 65f / 255 , 50f / 255 , 255f / 255 );
    public static final Color SHRUB_COLOR = new Color( 77f / 255 , 118f / 255 , 0 , 255f / 255 );
    public static final Color AUTUMN_COLOR = ColorEffect.fromBytes( 172 , 125 , 10 , 255 );

    /**
     * Rotation angles in degrees, chosen at random once per instance and never saved, so a
     * reloaded tree may face another way.
     */
    private final float mMainDir , mShadowDir;
    
    private com.badlogic.gdx.graphics.g2d.TextureRegion mTexture;
    private float mSize;
    private float mWidth , mHeight;
    private float mHeightZ , mShadowHeightZ;
    private float mOriginX , mOriginY;
    private int mTreeType;
    
    /**
     * Per-instance tint, filled by ColorEffect.jitter from the base color of the type.
     */
    private final Color mColor = new Color ();
    
    public Tree (LightType owner) {
        super (owner);
        
        mSize = 1/2f;
        // The type must be set before setSize runs, because setSize reads the texture that
        // setTreeType assigns.
        setTreeType( 0 );

        mMainDir = (float) Math.random ( ) * 360;
        mShadowDir = (float) Math.random ( ) * 360;
        setSize ( mSize );
        setRenderMask ( 24 );
    }
    
    @Override
    public void drawBack( DrawContext dc ) {
        dc.beginSprites();
        dc.setColor( mColor );
        // The sprite is lifted by mHeightZ above its ground position and rotated about its center
        // by mMainDir.
        dc.getBatch().draw(mTexture, getX() - mOriginX, getY() - mOriginY - mHeightZ, mOriginX, mOriginY, mWidth, mHeight, 1, 1, mMainDir);
    }

    @Override
    public void drawSelection(DrawContext dc) {
        if (dc.shadowsEnabled()) {
            dc.useShadowColor();
            dc.useShadowColor();
            
            // Types 0, 2 and 3 cast a shadow shifted sideways by shadow length times
            // mShadowHeightZ and turned by mShadowDir. Conifers (1) instead widen the shadow to
            // half the sprite width times the shadow length, drawn from the tree position with no
            // rotation.
            switch(mTreeType) {
            case 0:
            case 3:
                dc.getBatch().draw(Assets.getInstance().broadleafShadow, getX() - mOriginX + dc.getRenderContext().getShadowLength()*mShadowHeightZ, getY() - mOriginY, mOriginX, mOriginY, mWidth, mHeight, 1, 1, mShadowDir);
                break;
                
            case 1:
                dc.getBatch().draw(Assets.getInstance().coniferShadow, getX(), getY() - mOriginY, mOriginX, mOriginY, 0.5f*mWidth*dc.getRenderContext().getShadowLength(), mHeight, 1, 1, 0);
                break;
                
            case 2:
                {
                    Batch batch = dc.getBatch();
                    batch.draw(Assets.getInstance().shrubShadow, getX() - mOriginX + dc.getRenderContext().getShadowLength()*mShadowHeightZ, getY() - mOriginY, mOriginX, mOriginY, mWidth, mHeight, 1, 1, mShadowDir);
                    break;
                }
            }
        }
    }
    
    @Override
    public void update (float t) {
    }

    @Override
    public void setPlaying( boolean p ) {
    }
    
    @Override
    public void load( DataReader<Integer> r , DataWriter data ) {
        super.load( r , data );
        
        setSize( data.getFloat("s", mSize) );
        // The type is loaded after the size, and setTreeType calls setSize again, so the final
        // dimensions come from the loaded type's texture.
        setTreeType( data.getInt("tt", 0));
    }
    
    @Override
    public void save( DataWriter data ) {
        super.save( data );
        
        data.put("s", mSize);
        data.put("tt", mTreeType);
    }

    public float getSize() {
        return mSize;
    }

    public void setSize( float size ) {
        mSize = size;
        // Size grows the sprite exponentially, by a multiplier of 0.4 * 1.24^(size*10). Size 0
        // gives 0.4, the default 0.5 gives about 1.17, and 1 gives about 3.44.
        float sizeMultiplier = (float) Math.pow(1.24f, size*10) * 0.4f;
        mWidth = mTexture.getRegionWidth() * sizeMultiplier;
        mHeight = mTexture.getRegionHeight() * sizeMultiplier;
        mOriginX = mWidth/2;
        mOriginY = mHeight/2;
        
        // Conifers are drawn at ground level (mHeightZ 0) but still cast an offset shadow from
        // mShadowHeightZ; the other types use the same lift for both. An unknown type leaves both
        // values unchanged.
        switch(mTreeType) {
        case 0:
        case 2:
        case 3:
            mHeightZ = 10 * sizeMultiplier;
            mShadowHeightZ = mHeightZ;
            break;
            
        case 1:
            mHeightZ = 0;
            mShadowHeightZ = 10 * sizeMultiplier;
            break;
        }
        
        
        updateBounds();
    }
    
    public int getTreeType() {
        return mTreeType;
    }
    
    public void setTreeType(int type) {
        mTreeType = type;
        
        // Each type's base color is jittered by its own amount, the autumn variant the most. A
        // type outside 0 to 3 keeps the previous texture and tint.
        switch(type) {
        case 0:
            ColorEffect.jitter( BROADLEAF_COLOR , 0.05f, mColor );
            mTexture = Assets.copyRegion(Assets.getInstance().broadleafTree);
            break;
            
        case 1:
            ColorEffect.jitter( CONIFER_COLOR , 0.02f, mColor );
            mTexture = Assets.copyRegion(Assets.getInstance().coniferTree);
            break;
            
        case 2:
            ColorEffect.jitter( SHRUB_COLOR , 0.02f, mColor );
            mTexture = Assets.copyRegion(Assets.getInstance().shrub);
            break;
            
        case 3:
            ColorEffect.jitter( AUTUMN_COLOR , 0.15f, mColor );
            mTexture = Assets.copyRegion(Assets.getInstance().broadleafTree);
            break;
        }
        
        // Re-running setSize with the current size refreshes the dimensions and lift for the new
        // texture and type.
        setSize(getSize());
    }

    @Override
    public void updateBounds() {
        super.updateBounds();
        // The box is three times the sprite's width and height, centered on the tree position: x -
        // originX - width equals x minus 1.5 widths.
        mBoundingBox.set( getX() - mOriginX - mWidth, getY() - mOriginY - mHeight, 3*mWidth, 3*mHeight );
    }
    
    @Override
    public BoundingBox getBounds() {
        return mBoundingBox;
    }
    
    @Override
    public void onCreated( OverlayBase o ) {
        super.onCreated( o );
        
        if ( o instanceof Tree) {
            Tree other = (Tree)o;
            // Size is copied before type, and setTreeType then recomputes the dimensions from
            // both. The tint is re-jittered, so the copy's color differs slightly.
            setSize( other.getSize() );
            setTreeType ( other.getTreeType() );
        }
    }
}
