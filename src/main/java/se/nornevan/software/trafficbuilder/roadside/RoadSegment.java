/*
 * Renders a kerb-like roadside strip between two editable points: this entity's position and
 * mOtherPoint. The chosen Variant supplies textures, a depth and a texture offset. updateBounds,
 * which also runs when the other point moves, rebuilds the side and top quads and the bounds, and
 * clears the shadow id. drawFront rebuilds the shadow quad on demand when the shadow settings
 * report it outdated, and drawLabel draws the side and top faces. The variant id and the other
 * point are saved under f, ox and oy.
 */
package se.nornevan.software.trafficbuilder.roadside;

import com.badlogic.gdx.graphics.Color;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.GameData;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.widget.list.Identifiable;

public class RoadSegment extends OverlayBase
{
    /**
     * Holder class for a roadside variant data
     * 
     */
    public static class Variant implements Identifiable
    {
        private final int id;
        private final com.badlogic.gdx.scenes.scene2d.ui.Image label;
        private final com.badlogic.gdx.graphics.g2d.TextureRegion topRegion, sideRegion;
        /**
         * Vertical extent. It drops the side quad's bottom edge and the top face below the segment
         * line, and multiplied by the shadow length it gives the shadow offset.
         */
        private final int depth;
        private final float uOffset;
        
        public Variant (int id, com.badlogic.gdx.graphics.g2d.TextureRegion label, com.badlogic.gdx.graphics.g2d.TextureRegion topRegion, com.badlogic.gdx.graphics.g2d.TextureRegion sideRegion, int depth, int uOffset)
        {
            this.id = id;
            this.label = new com.badlogic.gdx.scenes.scene2d.ui.Image(label);
            this.label.setScale(1.4f);
            this.topRegion = topRegion;
            this.sideRegion = sideRegion;
            this.depth = depth;
            // The offset is stored as a fraction of 32: an offset of 16 becomes 0.5, which is
            // added to the far U coordinate.
            this.uOffset = uOffset / 32f;
        }
        
        @Override
        public int getId() {
            return id;
        }
        
        public com.badlogic.gdx.scenes.scene2d.ui.Image getLabel()
        {
            return label;
        }
    }
    
    /**
     * Shared scratch vector reused by updateBounds.
     */
    private final static com.badlogic.gdx.math.Vector2 tempVector = new com.badlogic.gdx.math.Vector2();
    
    /** Vertices used to render the sides of the kerb */
    private final float[] mSideVert = MeshBuilder.newQuadArray();
    /** Vertices used to render the top flat surface of the kerb */
    private final float[] mTopVert = MeshBuilder.newQuadArray();
    /** Shadow vertices for rendering an offset shadow */
    private final float[] mShadowVert = MeshBuilder.newQuadArray();

    /** The variant used for rendering this instance */
    private Variant mVariant = GameData.getInstance().zones[0];
    /** Stores a calculated index for rendering landscape shadow of this kerb */
    private int mShadowId;
    /** The U coordinate at the far end of the texture mapping (depends on length of the roadside segment) */
    private float mU2;
    /** A secondary PointProxy representing "other end" of the roadside segment */
    private final PointProxy mOtherPoint;
    
    /**
     * Constructs a new "empty" instance
     */
    public RoadSegment(LightType owner)
    {
        super (owner);
        
        // Starts at -1, the same value updateBounds stores whenever the geometry changes.
        mShadowId = -1;
        // Moving the second point calls its updateBounds, which is redirected here so that the
        // whole segment geometry is rebuilt. The owner link lets PointProxy pass collision and
        // filtering to this segment.
        mOtherPoint = new PointProxy () {
            @Override
            public void updateBounds()
            {
                RoadSegment.this.updateBounds();
            }
            
            @Override
            public OverlayBase getOwner()
            {
                return RoadSegment.this;
            }
        };
        
        // Both ends act as editor handles: this entity and the proxy.
        setEditorPoints(new Marker[] { this, mOtherPoint });
        setRenderMask (6);
    }
    
    /**
     * Ensures the other point for the roadside segment is placed at reasonable initial position
     */
    public void placeOtherPoint()
    {
        /* the other point is by default placed to the right of the main point */
        mOtherPoint.set( x + 50, y );
    }
    
    @Override
    public void updateBounds() {
        super.updateBounds();
        
        /* calculate how many pre-made tile-parts to use */
        float l = tempVector.set(mOtherPoint).sub(this).len() - 1;
        // l is one less than the distance between the two points. The far U is l / 36 rounded up
        // to whole texture repeats, plus the variant offset. For a distance of 101, l is 100,
        // ceil(2.78) is 3, and with uOffset 0.5 mU2 is 3.5.
        mU2 = (int) Math.ceil ((l / 36) ) + mVariant.uOffset;
        
        // Side face: its top edge runs along the segment and its bottom edge is the same line
        // shifted down by depth, with U running from 0 to mU2.
        MeshBuilder.fillQuadVerticesFull ( Color.WHITE, mVariant.sideRegion, mSideVert,
                getX(), getY(),
                mOtherPoint.x, mOtherPoint.y,
                mOtherPoint.x, mOtherPoint.y - mVariant.depth,
                getX(), getY() - mVariant.depth,
                0, mVariant.sideRegion.getV(), mU2, mVariant.sideRegion.getV(), mU2, mVariant.sideRegion.getV2(), 0, mVariant.sideRegion.getV2() );

        /* calculate the locations for the top-face vertices */
        tempVector.set(mOtherPoint).sub(this);
        // The top face's corners are both end points, lowered by depth and shifted by plus and
        // minus this vector. The vector is derived from the point difference through
        // setLength(0.5f) and rotateDeg(90).
        tempVector.setLength( 0.5f ).rotateDeg( 90 );
        MeshBuilder.fillQuadVerticesFull ( Color.WHITE, mVariant.topRegion, mTopVert,
                getX() + tempVector.x, getY() - mVariant.depth + tempVector.y,
                mOtherPoint.x + tempVector.x, mOtherPoint.y - mVariant.depth + tempVector.y,
                mOtherPoint.x - tempVector.x, mOtherPoint.y - mVariant.depth - tempVector.y,
                getX() - tempVector.x, getY() - mVariant.depth - tempVector.y,
                0, mVariant.topRegion.getV(), mU2, mVariant.topRegion.getV(), mU2, mVariant.topRegion.getV2(), 0, mVariant.topRegion.getV2() );
        
        /* clear shadow ID */
        mShadowId = -1;
        
        /* Update the bounding box */
        mBoundingBox.setCorners( Math.min(x, mOtherPoint.x)-20, Math.min(y, mOtherPoint.y)-20, Math.max(x, mOtherPoint.x)+20, Math.max(y, mOtherPoint.y)+20);
    }

    /**
     * Updates the shadow vertices for the current shadow settings
     * @param rc - the shadow settings to use
     */
    private void updateShadow( RenderContext rc ) {
        /* Calculate which shadow ID this shadow should be calculated using */
        mShadowId = rc.getVersion();
        
        /* Use the shadows coordinate to update the side vertices, but offset them according to the shadow angle */
        final float x = mVariant.depth * rc.getShadowLength();
        // Shadow quad: the segment line plus the same line shifted right by x, where x is depth
        // times shadow length. A depth of 10 and a length of 0.5 give a shadow 5 units wide.
        // Storing the settings' id first lets drawFront skip this rebuild until that id is
        // outdated.
        MeshBuilder.fillQuadVerticesFull ( Color.WHITE, mVariant.sideRegion, mShadowVert,
                getX(), getY(),
                mOtherPoint.x, mOtherPoint.y,
                mOtherPoint.x + x, mOtherPoint.y,
                getX() + x, getY(),
                0, mVariant.sideRegion.getV(), mU2, mVariant.sideRegion.getV(), mU2, mVariant.sideRegion.getV2(), 0, mVariant.sideRegion.getV2() );
    }
    
    @Override
    public void drawFront( DrawContext dc ) {
        if (dc.shadowsEnabled()) {
            // The shadow quad is rebuilt here rather than in updateBounds, because it depends on
            // the current shadow settings.
            if (dc.getRenderContext().isStale( mShadowId )) {
                updateShadow( dc.getRenderContext() );
            }
            
            /* Use the shadows geometry vertices to draw shadow on terrain */
            dc.useShadowColor();
            dc.beginSprites();
            MeshBuilder.drawOffsetVertices(dc.getBatch(), 0, 0, mShadowVert, mVariant.sideRegion);
        }
    }
    
    @Override
    public void drawLabel( DrawContext dc ) {
        dc.beginSprites();
        // The side face is drawn first, then the top, so the top face covers the side.
        MeshBuilder.drawOffsetVertices( dc.getBatch(), 0, 0, mSideVert, mVariant.sideRegion );
        MeshBuilder.drawOffsetVertices( dc.getBatch(), 0, 0, mTopVert, mVariant.topRegion );
    }
    
    @Override
    public void setPlaying( boolean p ) {
    }

    @Override
    public void update( float t ) {
    }
    
    /**
     * Retrieves the ID of the current roadside segment variant
     */
    public int getVariantId() {
        return mVariant.getId();
    }
    
    /**
     * Sets the roadside variant for this road-segment
     * @param id - The ID of the new variant
     */
    public void setVariant( int id ) {
        // The id is resolved against the GameData zones with Units.findById, the same lookup load
        // uses.
        mVariant = Units.findById( GameData.getInstance().zones, id);
    }
    
    @Override
    public void save( DataWriter data ) {
        super.save( data );
        
        /* Save offset points */
        data.put("ox", mOtherPoint.x);
        data.put("oy", mOtherPoint.y);
        data.put("f", mVariant.getId() );
    }

    @Override
    public void load( DataReader<Integer> r , DataWriter data ) {
        super.load(r,  data );
        
        /* Load zone data */
        mVariant = Units.findById(GameData.getInstance().zones, data.getInt("f",  mVariant.getId())); 
        
        /* restore other point */
        mOtherPoint.set(data.getFloat("ox", getX()+50), data.getFloat("oy", getY()));
        // The variant is restored before the other point and before this call, since the geometry
        // uses its depth, regions and offset. A missing other point defaults to 50 units right of
        // the position, as placeOtherPoint does.
        updateBounds();
    }

    @Override
    public void onCreated( OverlayBase o ) {
        super.onCreated( o );
        
        if (o instanceof RoadSegment) {
            RoadSegment other = (RoadSegment)o;
            // Only the variant is copied; the other point keeps its current position.
            setVariant( other.getVariantId() );
        }
    }
    
    @Override
    public BoundingBox getBounds() {
        return mBoundingBox;
    }
    
}
