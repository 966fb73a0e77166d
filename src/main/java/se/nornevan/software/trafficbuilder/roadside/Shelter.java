/*
 * Describes a roadside shelter as a box of fixed height, with a roof quad and two wall quads built
 * from four footprint corners. configure picks the textures, height and corner layout for the
 * numeric type and width, then re-anchors the corners and reapplies the rotation. drawFaces turns
 * the corners into vertex arrays. drawShadow sets the wall tints, and drawWalls and drawRoof then
 * use those arrays and tints. load, save and copyFrom all finish by calling configure, so the
 * geometry is always rebuilt from type, width and flip rather than stored.
 */
package se.nornevan.software.trafficbuilder.roadside;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.core.colors.LaneColor;
import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;

public class Shelter extends Model {
    /**
     * Wall height in the units used by the corners; it is set per type branch in configure and
     * returned by getHeight.
     */
    private float mHeight;
    /**
     * Handed to the shadow code through getShadowSide1 and getShadowSide2; configure points these
     * at the wall fields in swapped order, side 1 to mTextureSide2 and side 2 to mTextureSide1.
     */
    private TextureRegion mShadowSide1;
    private TextureRegion mShadowSide2;
    /**
     * Tints written by drawShadow and read by drawWalls, so a frame's walls use whatever
     * drawShadow last computed.
     */
    private Color mSide1Color = new Color();
    private Color mSide2Color = new Color();

    private final float[] mVertsRoof = MeshBuilder.newQuadArray();
    private final float[] mVertsWall1 = MeshBuilder.newQuadArray();
    private final float[] mVertsWall2 = MeshBuilder.newQuadArray();

    private final TextureRegion mTextureSide1 = new TextureRegion(Assets.getInstance().shelterSheet);
    private final TextureRegion mTextureSide2 = new TextureRegion(Assets.getInstance().shelterSheet);
    private final TextureRegion mTextureTop = new TextureRegion(Assets.getInstance().shelterSheet);
    private final TextureRegion mTextureBack = new TextureRegion(Assets.getInstance().shelterSheet);

    /**
     * Both start at -1, but the constructor immediately configures type 1 with width 1.
     */
    private int mType = -1;
    private int mWidth = -1;
    private boolean mFlip = false;


    /**
     * Static, so every shelter shares the same roof colour and the same base for its wall tints.
     */
    private static final LaneColor sharedShade = new LaneColor(Color.WHITE, 0);

    public Shelter(LightType lightType) {
        super(lightType);

        // Runs configure before any markers exist, so every new shelter starts with a valid
        // layout.
        configure(1, 1);

        setEditorPoints(new Marker[]{this, mAngleRotationVector});
        setLayer(12);
    }

    public int getShelterType() {
        return mType;
    }

    /**
     * Width is kept and the whole layout is rebuilt; setWidth does the same with the type kept.
     */
    public void setType(int type) {
        configure(type, mWidth);
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        configure(mType, width);
    }

    /**
     * Each call resets the shadow sides and forced shadow flags first, because only the type 11 to
     * 16 branch overrides them. Any type with no case, such as 0 or 17, still stores mType and
     * mWidth. Its textures, height and corners then keep the values from the previous configure.
     */
    private void configure(int type, int width) {
        mShadowSide1 = mTextureSide2;
        mShadowSide2 = mTextureSide1;

        // Reads mFlip as it is at this moment, which is why callers must set flip before
        // configuring.
        mForcedShadowSide1 = mFlip ? 3 : 1;
        mForcedShadowSide2 = 2;
        mForcedTopShadow = true;

        mType = type;
        mWidth = width;

        int w;

        switch (mType) {
            case 1:
            case 2:
            case 3:
                // The strip grows by 24 per width step plus 3; width 1 gives w = 27 and a start of
                // 500 + 65 - 27 = 538, so wider shelters reach further left on the sheet.
                w = 24 * mWidth + 3;

                mTextureSide2.setRegion(Assets.getInstance().shelterSheet);

                mTextureTop.setRegion(500 + 65 - w, 435, w, 3);
                mTextureBack.setRegion(500 + 65 - w, 494, w, 16);

                mTextureBack.flip(!mFlip, true);
                mTextureTop.flip(mFlip, true);

                switch (mType) {
                    case 1:
                        mTextureSide1.setRegion(500 + 65 - w, 440, w, 16);
                        break;
                    case 2:
                        mTextureSide1.setRegion(500 + 65 - w, 458, w, 16);
                        break;
                    case 3:
                        mTextureSide1.setRegion(500 + 65 - w, 476, w, 16);
                        break;
                }

                mTextureSide1.flip(!mFlip, true);

                mHeight = 16;

                // Dividing by 0.666666666 scales by about 1.5. With w = 27, hc is about 40.5, so
                // the corners sit near x = ±20.25 and the footprint is 3 deep.
                float hc = w / 0.666666666f;

                mCorner1.set(-hc / 2f, -1.5f);
                mCorner2.set(hc / 2f, -1.5f);
                mCorner3.set(hc / 2f, 1.5f);
                mCorner4.set(-hc / 2f, 1.5f);
                break;

            case 4:
            case 5:
                mTextureSide2.setRegion(Assets.getInstance().shelterPlainSide);
                mTextureTop.setRegion(Assets.getInstance().shelterTop4);
                mTextureBack.setRegion(Assets.getInstance().shelterBack4);

                switch (mType) {
                    case 4:
                        mTextureSide1.setRegion(566, 479, 21, 13);
                        break;
                    case 5:
                        mTextureSide1.setRegion(566, 464, 21, 13);
                        break;
                }

                mTextureSide1.flip(!mFlip, true);

                mHeight = 13f;

                // Fixed footprint 28 wide and 3 deep, independent of mWidth.
                mCorner1.set(-14f, -1.5f);
                mCorner2.set(14f, -1.5f);
                mCorner3.set(14f, 1.5f);
                mCorner4.set(-14f, 1.5f);
                break;

            // Mirrors the first group with a fixed start of 500 - 72 and a width of 24 per step
            // plus 15; width 1 gives w = 39, hc about 58.5 and corners near ±29.25. The mirror
            // flags here are the inverse of the first group's.
            case 6:
            case 7:
            case 8:
                w = 24 * mWidth + 15;

                mTextureSide2.setRegion(Assets.getInstance().shelterSheet);

                mTextureTop.setRegion(500 - 72, 435, w, 3);
                mTextureBack.setRegion(500 - 72, 494, w, 16);

                mTextureBack.flip(mFlip, true);
                mTextureTop.flip(!mFlip, true);

                switch (mType) {
                    case 6:
                        mTextureSide1.setRegion(500 - 72, 440, w, 16);
                        break;
                    case 7:
                        mTextureSide1.setRegion(500 - 72, 458, w, 16);
                        break;
                    case 8:
                        mTextureSide1.setRegion(500 - 72, 476, w, 16);
                        break;
                }

                mTextureSide1.flip(mFlip, true);

                mHeight = 16;

                hc = w / 0.666666666f;

                mCorner1.set(-hc / 2f, -1.5f);
                mCorner2.set(hc / 2f, -1.5f);
                mCorner3.set(hc / 2f, 1.5f);
                mCorner4.set(-hc / 2f, 1.5f);
                break;

            case 9:
            case 10:
                mTextureSide2.setRegion(Assets.getInstance().shelterPlainSide);
                mTextureTop.setRegion(Assets.getInstance().shelterPlainSide);
                mTextureBack.setRegion(Assets.getInstance().shelterBack9);

                switch (mType) {
                    case 9:
                        mTextureSide1.setRegion(589, 483, 21, 13);
                        break;
                    case 10:
                        mTextureSide1.setRegion(589, 469, 21, 13);
                        break;
                }

                mTextureSide1.flip(!mFlip, true);

                mHeight = 13f;

                mCorner1.set(-14f, -1.5f);
                mCorner2.set(14f, -1.5f);
                mCorner3.set(14f, 1.5f);
                mCorner4.set(-14f, 1.5f);
                break;

            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                mTextureSide2.setRegion(Assets.getInstance().shelterPlainSide);
                mTextureTop.setRegion(Assets.getInstance().shelterTop11);
                mTextureBack.setRegion(Assets.getInstance().shelterBack11);

                switch (mType) {
                    case 11:
                        mTextureSide1.setRegion(Assets.getInstance().shelterSide11);
                        break;
                    case 12:
                        mTextureSide1.setRegion(Assets.getInstance().shelterSide12);
                        break;
                    case 13:
                        mTextureSide1.setRegion(Assets.getInstance().shelterSide13);
                        break;
                    case 14:
                        mTextureSide1.setRegion(Assets.getInstance().shelterSide14);
                        break;
                    case 15:
                        mTextureSide1.setRegion(Assets.getInstance().shelterSide15);
                        break;
                    case 16:
                        mTextureSide1.setRegion(Assets.getInstance().shelterSide16);
                        break;
                }

                mHeight = 9f;

                // Much smaller footprint, 8 by 1, and the shadow side 1 is replaced by the plain
                // side asset with no forced top shadow.
                mCorner1.set(-4f, -0.5f);
                mCorner2.set(4f, -0.5f);
                mCorner3.set(4f, 0.5f);
                mCorner4.set(-4f, 0.5f);

                mShadowSide1 = Assets.getInstance().shelterPlainSide;
                mForcedTopShadow = false;
                break;
        }


        // The corners were just reassigned, so they are re-anchored to the current position before
        // rotating.
        for (int i = 0; i < mCorners.length; i++) {
            mCorners[i].translate(getX(), getY());
        }

        // Converts the marker angle to radians and subtracts a quarter turn (π/2).
        setRotation((float) Math.toRadians(mAngleRotationVector.getCurrentAngle()) - 1.5707964f);
    }

    @Override
    public void drawSelection(DrawContext dc) {

        updateShadow(dc);

        // drawCore always runs, and the shadow pass is added only when shadows are enabled.
        if (dc.shadowsEnabled()) {
            drawShadow(dc, false);
        }

    }

    @Override
    public void drawFront(DrawContext dc) {
        draw(dc);
    }

    @Override
    protected void drawWalls(DrawContext dc) {
        dc.setColor(mSide1Color);
        MeshBuilder.drawOffsetVertices(dc.getBatch(), 0, 0, mVertsWall1, mTextureSide1);
        dc.setColor(mSide2Color);
        MeshBuilder.drawOffsetVertices(dc.getBatch(), 0, 0, mVertsWall2, mTextureSide2);
    }

    @Override
    protected void drawRoof(DrawContext dc) {
        dc.setColor(sharedShade.getColor());
        MeshBuilder.drawOffsetVertices(dc.getBatch(), 0, 0, mVertsRoof, mTextureTop);
    }

    /**
     * Rebuilds the three vertex arrays from the corners after the base class has done its part.
     */
    @Override
    protected void refresh() {
        super.refresh();

        float height = getHeight();

        // Roof vertices

        MeshBuilder.fillQuadVertices(Color.WHITE, mTextureTop, mVertsRoof,
                mCorner1.x, mCorner1.y - height, mCorner2.x, mCorner2.y - height,
                mCorner3.x, mCorner3.y - height, mCorner4.x, mCorner4.y - height);


        float angle = mAngleRotationVector.getCurrentAngle();

        // Wall 1 spans the corner 3 to corner 4 edge. A negative marker angle shows the back
        // texture on it, and any other angle shows side 1.
        MeshBuilder.fillQuadVertices(Color.WHITE, angle < 0 ? mTextureBack : mTextureSide1, mVertsWall1,
                mCorner3.x, mCorner3.y, mCorner4.x, mCorner4.y,
                mCorner4.x, mCorner4.y - height, mCorner3.x, mCorner3.y - height);

        // Flip moves wall 2 to the corner 1 to corner 4 end; otherwise it spans corner 3 to corner
        // 2.
        if (mFlip) {
            MeshBuilder.fillQuadVertices(Color.WHITE, mTextureSide2, mVertsWall2, mCorner1.x, mCorner1.y, mCorner4.x,
                    mCorner4.y, mCorner4.x, mCorner4.y - height, mCorner1.x, mCorner1.y - height);
        } else {
            MeshBuilder.fillQuadVertices(Color.WHITE, mTextureSide2, mVertsWall2, mCorner3.x, mCorner3.y, mCorner2.x,
                    mCorner2.y, mCorner2.x, mCorner2.y - height, mCorner3.x, mCorner3.y - height);
        }

    }

    @Override
    protected void computeShadow(RenderContext rc) {
        super.computeShadow(rc);

        // Each wall tint is the shared colour shaded by its side's shadow amount minus 0.05,
        // written into the tint fields.
        ColorEffect.brightenInto(sharedShade.getColor(), mSide1Shadow - 0.05f, mSide1Color);
        ColorEffect.brightenInto(sharedShade.getColor(), mSide2Shadow - 0.05f, mSide2Color);
    }

    @Override
    protected TextureRegion getSide1Texture() {
        return mShadowSide1;
    }

    @Override
    protected TextureRegion getSide2Texture() {
        return mShadowSide2;
    }

    @Override
    protected TextureRegion getRoofTexture() {
        return mTextureTop;
    }

    @Override
    public float getHeight() {
        return mHeight;
    }

    @Override
    protected boolean hasWalls() {
        return true;
    }

    public boolean isFlip() {
        return mFlip;
    }

    public void setFlip(boolean flip) {
        this.mFlip = flip;
    }


    /**
     * Left empty because no per-point data is kept; load rebuilds the corners through configure.
     */
    @Override
    protected void loadCorner(int i, Vector2 point, DataWriter data) {

    }

    @Override
    protected void saveCorner(int i, Vector2 point, DataWriter data) {

    }

    @Override
    public void load(DataReader<Integer> dd, DataWriter data) {
        super.load(dd, data);

        // Missing keys fall back to the current flip, type and width values.
        mFlip = data.getBoolean("m", mFlip);

        // The stored angle is in degrees. It becomes radians before being given to the rotation
        // marker.
        float angle = (float) Math.toRadians(data.getFloat("an", 0f));

        mAngleRotationVector.setAngleRadians(angle);
        mAngleRotationVector.updateBounds();

        // Runs after mFlip and the marker angle are restored, so the flip mirroring and the final
        // setRotation use the loaded values.
        configure(data.getInt("st", mType), data.getInt("sw", mWidth));
    }

    @Override
    public void save(DataWriter data) {
        super.save(data);

        data.put("an", mAngleRotationVector.getCurrentAngle());
        data.put("st", mType);
        data.put("sw", mWidth);

        data.put("m", mFlip);
    }

    @Override
    public void onCreated(OverlayBase model) {
        super.onCreated(model);

        if (model instanceof Shelter) {

            Shelter source = (Shelter) model;

            // Flip is copied first because configure reads it, and setFlip alone changes no
            // geometry.
            setFlip(source.isFlip());
            configure(source.getShelterType(), source.getWidth());
        }
    }

}
