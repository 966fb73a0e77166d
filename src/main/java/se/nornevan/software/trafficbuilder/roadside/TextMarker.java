/*
 * Places a rotatable, scalable, colored text marking on the map. The constructor builds the text
 * object from a default string and registers two editor handles: the marker itself and an
 * AngleIndicator, whose angle changes are added to mAngle. Every setter that changes text or
 * scale, as well as load and copyFrom, ends in updateBounds. updateBounds pushes the text and
 * scale into the text object and recomputes a square bounding box. drawFront swaps the batch
 * transform to place and rotate the text, then restores it, and state is saved under the keys a,
 * te, sx, sy and ic.
 */
package se.nornevan.software.trafficbuilder.roadside;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Matrix4;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.controlled.Strings;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.entity.AngleIndicator;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class TextMarker extends OverlayBase {
    /**
     * Palette offered for the text, with ids 1 to 7. load maps the stored ic value back to an
     * entry with Units.findById, and uses the current color's id when the key is absent.
     */
    public final static LaneColor[] colorOptions = new LaneColor[] { new LaneColor (Color.WHITE,  1),
                                                                              new LaneColor (Color.GRAY,  2),
                                                                              new LaneColor (Color.YELLOW,     3),
                                                                              new LaneColor (Color.RED,   4),
                                                                              new LaneColor (Color.BLUE,    5),
                                                                              new LaneColor (Color.GREEN,    6),
                                                                              new LaneColor (Color.BLACK ,  7) };
    
    private final AngleIndicator mAngleVector;
    private LaneColor mColor;
    private com.badlogic.gdx.scenes.scene2d.ui.Label mTextMarkingLbl;
    
    private String mTextMarkings;
    private float mAngle = 0, mScaleX, mScaleY;
    
    /**
     * Scratch matrices shared by every instance, so drawFront allocates nothing per frame. They
     * hold meaningful values only during a single drawFront call.
     */
    private final static Matrix4 savedMatrix = new Matrix4 ();
    private final static Matrix4 tempMatrix = new Matrix4 ();
    
	public TextMarker( LightType owner) {
	    super (owner );
	    
        mScaleX = mScaleY = 1;
        mTextMarkings = Strings.get("textname");
        mColor = colorOptions[0];
        
        mTextMarkingLbl = new com.badlogic.gdx.scenes.scene2d.ui.Label (mTextMarkings, Assets.getInstance().textMarkingStyle);
        mTextMarkingLbl.setAlignment(1);
        mTextMarkingLbl.setSize( 2 , 2);
        mTextMarkingLbl.layout();
        
        // The handle reports angle changes in radians; they are converted to degrees and added to
        // mAngle, and updateBounds then re-syncs the handle. For example, a difference of about
        // 0.785 adds 45 degrees.
        mAngleVector = new AngleIndicator (this) {
            @Override
            protected void onAngleChanged (float difference) {
                TextMarker.this.mAngle += Math.toDegrees( difference );
                TextMarker.this.updateBounds();
            }
        };
        
        setEditorPoints( new Marker[] { this, mAngleVector } );
        setRenderMask( 2 );
    }

    @Override
    public void drawFront( DrawContext dc ) {
        dc.beginSprites();
        dc.setColor( mColor.getColor() );
        
        final Matrix4 savedMatrix = TextMarker.savedMatrix;
        final Matrix4 tempMatrix = TextMarker.tempMatrix;
        
        mTextMarkingLbl.setColor( dc.getBatch().getColor() );
        // The batch's current transform is kept so that it can be put back once the text is drawn.
        // Without the restore below, every later draw in the same batch would inherit this
        // rotation.
        savedMatrix.set( dc.getBatch().getTransformMatrix() );

        // tempMatrix starts from the batch transform. It then takes the marker position, offset by
        // one unit in x and y, and a turn of mAngle + 90 degrees about the z axis, so the text is
        // drawn at the marker at its angle.
        tempMatrix.set( dc.getBatch().getTransformMatrix() );
        tempMatrix.translate( getX ( ) -1 , getY ( ) -1 , 0 );
        tempMatrix.rotate( 0 , 0 , 1 , mAngle + 90);
        dc.getBatch().setTransformMatrix( tempMatrix );

        mTextMarkingLbl.draw( dc.getBatch() , 1 );
        
        dc.getBatch().setTransformMatrix( savedMatrix );
    }

    @Override
    public void update( float t ) {
    }

    @Override
    public void setPlaying( boolean p ) {
    }
    
    @Override
    public void updateBounds() {
        super.updateBounds();
        
        mTextMarkingLbl.setText( mTextMarkings );
        mTextMarkingLbl.setFontScale( mScaleX , mScaleY );
        mTextMarkingLbl.layout();
        mAngleVector.syncPosition ( );
        
        // The box is a square centered on the marker. Its side is twice the larger of the two
        // values the text object reports after the layout call above.
        final float size = 2 * Math.max( mTextMarkingLbl.getPrefWidth() , mTextMarkingLbl.getPrefHeight() ) ;
        mBoundingBox.set( x - size / 2 , y - size / 2 , size , size );
    }
    
    @Override
    public BoundingBox getBounds() {
        return mBoundingBox;
    }

    @Override
    public void load( DataReader<Integer> r , DataWriter data ) {
        super.load( r , data );
        
        // Missing keys fall back to the current field values, so an entry saved without a key
        // keeps the constructor defaults. The angle is stored in degrees and converted to radians
        // for the handle.
        mAngle = data.getFloat( "a" , mAngle );
        mAngleVector.advance ( (float) Math.toRadians( mAngle ) );
        
        mTextMarkings = data.getString( "te" , mTextMarkings );
        
        // Text is stored encoded. Decoding is skipped when no text was found, so a null value
        // stays null.
        if (mTextMarkings != null) {
           mTextMarkings = Units.decode( mTextMarkings );
        }
        
        mScaleX = data.getFloat( "sx" , mScaleX );
        mScaleY = data.getFloat( "sy" , mScaleY );
        
        mColor = Units.findById( colorOptions , data.getInt( "ic" , mColor.getId() ) );
        
        // This must run after every field is restored, because it pushes the loaded text and scale
        // into the text object and rebuilds the bounds.
        updateBounds();
    }
    
    @Override
    public void save( DataWriter data ) {
        super.save( data );
         
        data.put( "a" , mAngle );
        if (mTextMarkings != null) {
           data.put( "te" , Units.encode( mTextMarkings ) );
        }
        // Scales are written with 1 as their default, matching the value the constructor sets.
        data.putWithDefault( "sx" , mScaleX , 1 );
        data.putWithDefault( "sy" , mScaleY ,1 );
        data.put( "ic" , mColor.getId() );
    }
    
    @Override
    public void onCreated ( OverlayBase o ) {
        super.onCreated( o );
        
        if (o instanceof TextMarker) {
           final TextMarker other = ( TextMarker ) o;
           
           mAngle = other.mAngle;
           // The handle is turned to the copied angle in radians, as in load, so that it agrees
           // with mAngle.
           mAngleVector.advance ( (float) Math.toRadians( mAngle ) );
           mTextMarkings = other.mTextMarkings;
           mScaleX = other.mScaleX;
           mScaleY = other.mScaleY;
           mColor = other.mColor;
           updateBounds();
        }
    }

    public void setTextMarkings( String mTextMarkings ) {
        this.mTextMarkings = mTextMarkings;
        updateBounds();
    }

    public String getTextMarkings() {
        return mTextMarkings;
    }

    public void setScaleX( float mScaleX ) {
        this.mScaleX = mScaleX;
        updateBounds();
    }

    public float getScaleX() {
        return mScaleX;
    }

    public void setScaleY( float mScaleY ) {
        this.mScaleY = mScaleY;
        updateBounds();
    }

    public float getScaleY() {
        return mScaleY;
    }
    
    /**
     * Color only affects drawing, so unlike the other setters this one does not call updateBounds.
     */
    public void setColor( LaneColor color ) {
        mColor = color;
    }
    
    public LaneColor getColor() {
        return mColor;
    }
}
