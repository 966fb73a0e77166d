/*
 * Draws a box-shaped building as a stack of equal levels, each HEIGHT tall, standing on the four
 * ground corners held by the Model base. refresh finds the corner with the largest y, builds one
 * wall quad per level for each of the two walls meeting there, and builds a roof quad raised by
 * the full height. drawWalls and drawRoof replay those vertex arrays with per-level colours.
 * computeShadow picks shadow textures from the light angle, runs the base shadow pass, then tints
 * each level's wall colours. setStackHeight is where height, geometry and colours are brought back
 * in line, and load and copyFrom both go through it.
 */
package se.nornevan.software.trafficbuilder.roadside;

import se.nornevan.software.trafficbuilder.ui.widgets.MeshBuilder;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.draw.ColorEffect;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.game.render.RenderContext;
import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;

public class Building2 extends Model {
    // Wall textures of the two visible sides
    private com.badlogic.gdx.graphics.g2d.TextureRegion mTex1;
    private com.badlogic.gdx.graphics.g2d.TextureRegion mTex2;

    /**
     * Per-level colour arrays of five slots, so mStackHeight must stay between 1 and 5; entries
     * are created lazily by updateColors.
     */
    private com.badlogic.gdx.graphics.Color[] mColor = new com.badlogic.gdx.graphics.Color[5];
    private com.badlogic.gdx.graphics.Color[] mSide1Color = new com.badlogic.gdx.graphics.Color[5];
    private com.badlogic.gdx.graphics.Color[] mSide2Color = new com.badlogic.gdx.graphics.Color[5];

    /**
     * One roof quad, plus one lazily allocated quad per level for each of the two visible walls.
     */
    private final float[] mVertsRoof = MeshBuilder.newQuadArray();
    private final float[][] mVertsWall1 = new float[5][];
    private final float[][] mVertsWall2 = new float[5][];

    /**
     * Filled by refresh in the order front, left, back, right; mLowestSide holds the chosen corner
     * number, 1 to 4.
     */
    private final com.badlogic.gdx.graphics.g2d.TextureRegion[] mSides = new com.badlogic.gdx.graphics.g2d.TextureRegion[4];
    private int mLowestSide = -1;

    // Shadow textures
    private com.badlogic.gdx.graphics.g2d.TextureRegion mTexShadow1 = Assets.getInstance().defaultShadow;
    private com.badlogic.gdx.graphics.g2d.TextureRegion mTexShadow2 = Assets.getInstance().defaultShadow;
    private com.badlogic.gdx.graphics.g2d.TextureRegion mTexShadowTop = Assets.getInstance().defaultShadow;

    // Number of stacked levels
    private int mStackHeight = 1;

    // Custom shadowing
    private boolean mUseCustomShadowTextures = false;

    // Total height
    private float mHeight = mStackHeight * 7;

    // Ready to use textures
    protected final com.badlogic.gdx.graphics.g2d.TextureRegion mTextureTop = Assets.getInstance().buildingRoof;
    /**
     * Front and back share one asset, and left and right share another.
     */
    protected final com.badlogic.gdx.graphics.g2d.TextureRegion mTextureFront = Assets.getInstance().buildingFront;
    protected final com.badlogic.gdx.graphics.g2d.TextureRegion mTextureBack = Assets.getInstance().buildingFront;
    protected final com.badlogic.gdx.graphics.g2d.TextureRegion mTextureLeft = Assets.getInstance().buildingSide;
    protected final com.badlogic.gdx.graphics.g2d.TextureRegion mTextureRight = Assets.getInstance().buildingSide;

    public Building2(LightType type) {
        super(type);

        setSize(0, 0, 20, 77);
        setRotation((float) Math.PI / 2);

        setEditorPoints(new Marker[]{
                this,
                mAngleRotationVector
        });

        setRenderMask(24);
    }

    @Override
    protected void drawWalls(DrawContext context) {
        float x = 0;
        float y = 0;

        // Every level is drawn at offset zero because refresh has already baked each level's
        // height into its vertex arrays; levels go bottom to top, so higher levels draw over lower
        // ones.
        for (int i=0; i<mStackHeight; ++i) {
            context.setColor(mSide1Color[i]);
            MeshBuilder.drawOffsetVertices(
                    context.getBatch(),
                    x, y, mVertsWall1[i], mTex1
            );

            context.setColor(mSide2Color[i]);
            MeshBuilder.drawOffsetVertices(
                    context.getBatch(),
                    x, y, mVertsWall2[i], mTex2
            );
        }
    }

    @Override
    protected void drawRoof(DrawContext context) {
        // The roof takes the top level's colour, which needs mStackHeight of at least 1 and
        // updateColors to have run.
        context.setColor(mColor[mStackHeight - 1]);
        MeshBuilder.drawOffsetVertices(
                context.getBatch(),
                0, 0, mVertsRoof, mTextureTop
        );
    }

    /**
     * Height of one level; mHeight is this times mStackHeight.
     */
    static final float HEIGHT = 7;

    @Override
    protected void refresh() {
        super.refresh();

        final float height = getHeight();
        mSides[0] = mTextureFront;
        mSides[1] = mTextureLeft;
        mSides[2] = mTextureBack;
        mSides[3] = mTextureRight;

        // Find lowest corner
        Marker fworBoundCorner = mCorner4;
        Marker nextNeighbor;

        // Starts from corner 4 and switches only to a corner with strictly larger y_2, so ties
        // keep the earlier pick. Example: y_2 of 10, 30, 30 and 5 for corners 1 to 4 picks corner
        // 3, because corner 2 only ties it.
        mLowestSide = 4;
        if (mCorner3.y> fworBoundCorner.y) {
            fworBoundCorner = mCorner3;
            mLowestSide = 3;
        }
        if (mCorner2.y > fworBoundCorner.y) {
            fworBoundCorner = mCorner2;
            mLowestSide = 2;
        }
        if (mCorner1.y > fworBoundCorner.y) {
            fworBoundCorner = mCorner1;
            mLowestSide = 1;
        }

        // Wall textures next to the lowest corner
        mTex1 = mSides[(mLowestSide + 2) % 4];
        mTex2 = mSides[(mLowestSide + 3) % 4];

        // Neighbours of the lowest corner for side 1 and side 2
        nextNeighbor = getNeighborCorner(fworBoundCorner, -1);
        Marker corner = getNeighborCorner(fworBoundCorner, 1);

        // Level i spans offsets HEIGHT*i to HEIGHT*(i+1), subtracted from y_2; for example, level
        // 1 covers 7 to 14.
        for (int i=0; i<mStackHeight; ++i) {
            final float oy = HEIGHT * i;
            final float hh = HEIGHT * (i + 1);

            // Side 1
            if (mVertsWall1[i] == null) {
                mVertsWall1[i] = MeshBuilder.newQuadArray();
            }
            MeshBuilder.fillQuadVertices(
                    com.badlogic.gdx.graphics.Color.WHITE, mTex1, mVertsWall1[i],
                    fworBoundCorner.x, fworBoundCorner.y - oy,
                    nextNeighbor.x, nextNeighbor.y - oy,
                    nextNeighbor.x, nextNeighbor.y - hh,
                    fworBoundCorner.x, fworBoundCorner.y - hh
            );

            // Side 2
            if (mVertsWall2[i] == null) {
                mVertsWall2[i] = MeshBuilder.newQuadArray();
            }
            MeshBuilder.fillQuadVertices(
                    com.badlogic.gdx.graphics.Color.WHITE, mTex2, mVertsWall2[i],
                    corner.x, corner.y - oy,
                    fworBoundCorner.x, fworBoundCorner.y - oy,
                    fworBoundCorner.x, fworBoundCorner.y - hh,
                    corner.x, corner.y - hh
            );
        }

        // Roof at full height
        MeshBuilder.fillQuadVertices(com.badlogic.gdx.graphics.Color.WHITE, mTextureTop, mVertsRoof,
                mCorner2.x, mCorner2.y - height,
                mCorner1.x, mCorner1.y - height,
                mCorner4.x, mCorner4.y - height,
                mCorner3.x, mCorner3.y - height
        );
    }

    @Override
    protected com.badlogic.gdx.graphics.g2d.TextureRegion getSide1Texture() {
        return mTexShadow1;
    }

    @Override
    protected com.badlogic.gdx.graphics.g2d.TextureRegion getSide2Texture() {
        return mTexShadow2;
    }

    @Override
    protected com.badlogic.gdx.graphics.g2d.TextureRegion getRoofTexture() {
        return mTexShadowTop;
    }

    /**
     * Has an effect only when mUseCustomShadowTextures is set; otherwise the default shadow
     * textures remain. Example: mLowestSide 2 with phi < 0 gives sides 3 and 4, and mapSide turns
     * those into 3 and 2, so the right and back textures.
     */
    protected void updateShadowTextures(float phi) {
        if (mUseCustomShadowTextures) {
            if (phi < 0) {
                mForcedShadowSide1 = mLowestSide + 1;
                mForcedShadowSide2 = mLowestSide + 2;

                mTexShadow1 = mSides[mapSide(mForcedShadowSide1)];
                mTexShadow2 = mSides[mapSide(mForcedShadowSide2)];

            } else {
                mForcedShadowSide1 = mLowestSide + 3;
                mForcedShadowSide2 = mLowestSide + 0;

                mTexShadow1 = mSides[mapSide(mForcedShadowSide1)];
                mTexShadow2 = mSides[mapSide(mForcedShadowSide2)];
            }

            mTexShadowTop = mTextureTop;
        }
    }

    /**
     * Reduces modulo 4 and swaps the indices 0 and 2 while keeping 1 and 3; for example, 4 maps to
     * 2, 6 to 0 and 5 to 1.
     */
    private int mapSide(int i) {
        switch (i % 4) {
            case 0: return 2;
            case 2: return 0;
            default: return i % 4;
        }
    }

    @Override
    protected void computeShadow(RenderContext context) {
        // Textures are chosen before the base pass. updateColors runs after it, so it reads
        // mSide1Shadow and mSide2Shadow as they stand once the base pass is done.
        updateShadowTextures(context.getShadowLength());
        super.computeShadow(context);
        updateColors();
    }

    /**
     * Each level's base colour is taken from the day palette once and then kept. On every call,
     * each wall colour is rewritten from that base adjusted by its side's shadow value less 0.05.
     */
    private void updateColors() {
        for (int i=0; i<mStackHeight; ++i) {
            if (mColor[i] == null) {
                mColor[i] = ColorEffect.DAY_PALETTE.getColor();
            }
            if (mSide1Color[i] == null) {
                mSide1Color[i] = new com.badlogic.gdx.graphics.Color();
            }
            if (mSide2Color[i] == null) {
                mSide2Color[i] = new com.badlogic.gdx.graphics.Color();
            }

            ColorEffect.brightenInto(mColor[i], mSide1Shadow - 0.05f, mSide1Color[i]);
            ColorEffect.brightenInto(mColor[i], mSide2Shadow - 0.05f, mSide2Color[i]);
        }
    }

    @Override
    public float getHeight() {
        return mHeight;
    }

    @Override
    public void load(DataReader<Integer> header, DataWriter data) {
        super.load(header, data);

        // The an key holds degrees. After conversion, the angle is combined with a quarter turn
        // for mAngleRotationVector and then applied to the corners through rotate.
        float angle = (float) Math.toRadians(data.getFloat("an", 0.0f));
        mAngleRotationVector.advance( (float) Math.PI / 2 + angle);
        mAngleRotationVector.updateBounds();

        for (int i = 0; i < mCorners.length; ++i) {
            mCorners[i].translate(getX(), getY());
        }

        setRotation(angle);
        // If h is absent, the current stack height is kept; either way setStackHeight rebuilds the
        // geometry and colours.
        setStackHeight(data.getInt("h", mStackHeight));
    }

    @Override
    public void save(DataWriter data) {
        super.save(data);

        // Only the angle and the level count are stored; the corner hooks below are empty because
        // load rebuilds the corners from position and angle.
        data.put("an", mAngleRotationVector.getCurrentAngle());
        data.put("h", mStackHeight);
    }

    @Override
    protected void loadCorner(int index, com.badlogic.gdx.math.Vector2 corner, DataWriter data) {
    }

    @Override
    protected void saveCorner(int index, com.badlogic.gdx.math.Vector2 corner, DataWriter data) {
    }

    @Override
    public void onCreated(OverlayBase source) {
        super.onCreated(source);

        if (source instanceof Building2) {
            Building2 arena = (Building2) source;

            // The difference between this building's angle and the source's angle, both read in
            // degrees, is applied to both mAngleRotationVector and the corners.
            float angleCopy = (float) Math.toRadians(arena.mAngleRotationVector.getCurrentAngle());
            float delta = Geometry.angleDeltaRadians(
                    (float) Math.toRadians(mAngleRotationVector.getCurrentAngle()),
                    angleCopy
            );

            mAngleRotationVector.advance(delta);
            mAngleRotationVector.updateBounds();
            setRotation(delta);

            // recenter returns the source's stack height, so this copies the level count and
            // rebuilds.
            setStackHeight(arena.recenter());
        }
    }

    @Override
    protected boolean hasWalls() {
        return true;
    }

    @Override
    public void drawBack(DrawContext context) {
        draw(context);
    }

    @Override
    public void drawSelection(DrawContext context) {
        updateShadow(context);

        // The selection shadow is drawn only when the context has shadows enabled.
        if (context.shadowsEnabled()) {
            drawShadow(context, true);
        }
    }

    public int recenter() {
        return mStackHeight;
    }

    /**
     * No bounds check: the height must be 1 to 5 to fit the colour and wall arrays. Example: 3
     * levels give an mHeight of 21.
     */
    public void setStackHeight(int height) {
        mStackHeight = height;
        mHeight = mStackHeight * HEIGHT;
        refresh();
        updateColors();
    }
}
