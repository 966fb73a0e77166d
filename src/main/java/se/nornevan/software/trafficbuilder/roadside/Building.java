/*
 * A box-shaped roadside model drawn as two visible wall quads and a roof quad over its four base
 * corners. refresh picks the corner with the greatest y, assigns the two walls meeting there
 * textures from mSides, and lifts every corner by the height to form the roof. computeShadow picks
 * shadow textures from the sign of the shadow slope, defers to the base model, then recolours the
 * walls from mColor and the base model's side shadow values. Orientation lives in
 * mAngleRotationVector and is saved under "an", which load treats as degrees.
 */
package se.nornevan.software.trafficbuilder.roadside;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;

/**
 * Building
 */
public class Building extends Model {

    /**
     * Textures of the two visible walls, chosen by refresh from the corner order.
     */
    private TextureRegion mTex1, mTex2;
    /**
     * Wall tints derived from mColor by recenter; they are overwritten in place.
     */
    private Color mSide1Color = new Color();
    private Color mSide2Color = new Color();

    /**
     * Vertex buffers refilled on every refresh and drawn as-is by drawWalls and drawRoof.
     */
    private final float [] mVertsRoof = MeshBuilder.newQuadArray();
    private final float [] mVertsWall1 = MeshBuilder.newQuadArray();
    private final float [] mVertsWall2 = MeshBuilder.newQuadArray();

    protected final TextureRegion mTextureTop;
    protected final TextureRegion mTextureFront;
    protected final TextureRegion mTextureBack;
    protected final TextureRegion mTextureLeft;
    protected final TextureRegion mTextureRight;

    private Color mColor;
    private final float mHeight;
    /**
     * Wall textures indexed front, left, back, right; the (mLowestSide + n) % 4 lookups depend on
     * this order.
     */
    private final TextureRegion [] mSides = new TextureRegion [4];

    /**
     * Lowest corner of the building
     */
    private int mLowestSide = -1;

    /**
     * Shadow textures keep the default texture unless updateShadowTextures runs with custom
     * shadows enabled.
     */
    private TextureRegion mTexShadow1 = Assets.getInstance().defaultShadowTexture;
    private TextureRegion mTexShadow2 = Assets.getInstance().defaultShadowTexture;
    private TextureRegion mTexShadowTop = Assets.getInstance().defaultShadowTexture;
    private boolean mUseCustomShadowTextures = false;

    public Building(LightType enumOfThis, TextureRegion mTextureTop, TextureRegion mTextureFront,
                    TextureRegion mTextureBack, TextureRegion mTextureLeft, TextureRegion mTextureRight,
                    float mHeight, float baseX, float baseY, Color mColor
                    ) {
        super(enumOfThis);

        this.mColor = mColor;
        this.mHeight = mHeight;

        this.mTextureTop = mTextureTop;
        this.mTextureFront = mTextureFront;
        this.mTextureBack = mTextureBack;
        this.mTextureLeft = mTextureLeft;
        this.mTextureRight = mTextureRight;

        // The footprint starts at baseX by baseY and is then turned a quarter turn (pi/2), which
        // load and onCreated repeat for the handle.
        setSize(0, 0, baseX, baseY);

        setRotation(1.5707964F);
        // The building itself and its rotation handle are the two points the editor can drag.
        setEditorPoints(new Marker[]{this, mAngleRotationVector});
    }

    public void setColor(Color color) {
        mColor = color;
        // Recomputes the wall tints at once so they follow the new colour without waiting for a
        // shadow pass.
        recenter();
    }

    public void setUseCustomShadowTextures(boolean useCustomShadowTextures) {
        mUseCustomShadowTextures = useCustomShadowTextures;
    }

    @Override
    protected void drawWalls(DrawContext context) {

        context.setColor(mSide1Color);
        MeshBuilder.drawOffsetVertices(context.getBatch(), 0, 0, mVertsWall1, mTex1);

        context.setColor(mSide2Color);
        MeshBuilder.drawOffsetVertices(context.getBatch(), 0, 0, mVertsWall2, mTex2);
    }

    @Override
    protected void drawRoof(DrawContext context) {
        context.setColor(mColor);
        MeshBuilder.drawOffsetVertices(context.getBatch(), 0, 0, mVertsRoof, mTextureTop);
    }

    @Override
    protected void refresh() {

        super.refresh();

        final float height = getHeight();
        mSides[0] = mTextureFront;
        mSides[1] = mTextureLeft;
        mSides[2] = mTextureBack;
        mSides[3] = mTextureRight;

        // Pick the corner with the greatest y; its two adjacent walls are the visible ones
        Marker good = mCorner4;
        // Starts from corner 4 and switches only on a strictly greater y, so a tie keeps the
        // corner found earlier in the 4, 3, 2, 1 order.
        mLowestSide = 4;
        if (mCorner3.y > good.y) {
            good = mCorner3;
            mLowestSide = 3;
        }
        if (mCorner2.y > good.y) {
            good = mCorner2;
            mLowestSide = 2;
        }
        if (mCorner1.y > good.y) {
            good = mCorner1;
            mLowestSide = 1;
        }

        // With mLowestSide 1 the walls get mSides[3] (right) and mSides[0] (front); with 4 they
        // get mSides[2] (back) and mSides[3] (right).
        mTex1 = mSides[(mLowestSide + 2) % 4];
        mTex2 = mSides[(mLowestSide + 3) % 4];

        final Marker neighborA = getNeighborCorner(good, -1);
        final Marker neighborB = getNeighborCorner(good, 1);

        // Each wall spans from the chosen corner to one neighbour, with its upper edge at y minus
        // height so it rises up the screen.
        MeshBuilder.fillQuadVertices(Color.WHITE, mTex1, mVertsWall1,
                good.x, good.y, neighborA.x,   neighborA.y,
                neighborA.x, neighborA.y - height, good.x, good.y - height
        );

        MeshBuilder.fillQuadVertices(Color.WHITE, mTex2, mVertsWall2,
                neighborB.x, neighborB.y,
                good.x, good.y, good.x, good.y - height,
                neighborB.x, neighborB.y - height
        );

        // The roof reuses all four corners raised by the same height, so it sits directly above
        // the footprint.
        MeshBuilder.fillQuadVertices(Color.WHITE, mTextureTop, mVertsRoof,
                mCorner2.x, mCorner2.y - height, mCorner1.x, mCorner1.y - height,
                mCorner4.x, mCorner4.y - height, mCorner3.x, mCorner3.y - height
        );

    }

    @Override
    protected boolean hasWalls() {
        return true;
    }

    @Override
    protected void loadCorner(int index, Vector2 position, DataWriter json) {

    }

    @Override
    protected void saveCorner(int index, Vector2 position, DataWriter json) {

    }

    @Override
    protected TextureRegion getSide1Texture() {
        return mTexShadow1;
    }

    @Override
    protected TextureRegion getSide2Texture() {
        return mTexShadow2;
    }

    @Override
    protected TextureRegion getRoofTexture() {
        return mTexShadowTop;
    }

    protected void updateShadowTextures(float yearShadow) {

        // Without custom shadows the default textures set at construction are kept.
        if (mUseCustomShadowTextures) {
            // A negative slope uses sides lowest+1 and lowest+2; otherwise lowest+3 and lowest.
            // Example: mLowestSide 2 with a negative slope gives sides 3 and 4, which mirrorSide
            // maps to indices 3 (right) and 2 (back).
            if (yearShadow < 0) {
                mForcedShadowSide1 = mLowestSide + 1;
                mForcedShadowSide2 = mLowestSide + 2;

                mTexShadow1 = mSides[mirrorSide(mForcedShadowSide1)];
                mTexShadow2 = mSides[mirrorSide(mForcedShadowSide2)];
            } else {
                mForcedShadowSide1 = mLowestSide + 3;
                mForcedShadowSide2 = mLowestSide + 0;

                mTexShadow1 = mSides[mirrorSide(mForcedShadowSide1)];
                mTexShadow2 = mSides[mirrorSide(mForcedShadowSide2)];
            }

            mTexShadowTop = mTextureTop;
        }
    }

    /**
     * Maps a side number onto an index of mSides, swapping front and back.
     */
    private int mirrorSide(int side1) {
        // Reduces the side number modulo 4 and then swaps 0 and 2, so 4 becomes index 2 and 6
        // becomes index 0.
        int side = side1 % 4;

        if (side == 0)
            return 2;
        if (side == 2)
            return 0;
        return side;
    }

    @Override
    protected void computeShadow(RenderContext context) {
        // Textures are chosen before the base computation, and recenter runs after it so the tints
        // use the side shadow values as they stand afterwards.
        updateShadowTextures(context.getShadowLength());
        super.computeShadow(context);
        recenter();
    }

    private void recenter() {
        // Each wall is tinted from the roof colour by its side shadow value minus 0.05.
        ColorEffect.brightenInto(mColor, mSide1Shadow - 0.05F, mSide1Color);
        ColorEffect.brightenInto(mColor, mSide2Shadow - 0.05F, mSide2Color);
    }

    @Override
    public float getHeight() {
        return mHeight;
    }

    @Override
    public void load(DataReader<Integer> in, DataWriter prop) {

        super.load(in, prop);

        // The stored angle is in degrees; the handle is advanced by the quarter turn plus that
        // angle to match the constructor's starting rotation.
        final float angle1 = (float) Math.toRadians(prop.getFloat("an", 0f));
        mAngleRotationVector.advance(1.5707964F + angle1);
        mAngleRotationVector.updateBounds();
        // Corners are moved to the loaded position before rotating, so the rotation acts on the
        // placed footprint.
        for (int i=0; i < mCorners.length; i++) {
            mCorners[i].translate(getX(), getY());
        }

        setRotation(angle1);
    }

    @Override
    public void save(DataWriter prop) {
        super.save(prop);
        prop.put("an", Float.valueOf(mAngleRotationVector.getCurrentAngle()));
    }

    @Override
    public void onCreated(OverlayBase copyFrom) {
        super.onCreated(copyFrom);

        // Build upon this objects configuration
        if (copyFrom instanceof Building) {

            // Turns the new building by the signed difference between the two angles, so it takes
            // on the source building's orientation.
            final float copyAngle = (float) Math.toRadians(((Building) copyFrom).mAngleRotationVector.getCurrentAngle());
            final float startAngle = (float) Math.toRadians(mAngleRotationVector.getCurrentAngle());

            final float delta = Geometry.angleDeltaRadians(startAngle, copyAngle);
            mAngleRotationVector.advance(delta);
            mAngleRotationVector.updateBounds();

            setRotation(delta);
        }
    }
}
