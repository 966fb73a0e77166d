/*
 * A parked car in one bay of a parking lot. Each time play starts it rolls its chance to decide
 * whether a car stands there this round and, if so, picks a random car sprite. The car is drawn
 * turned by its angle about the sprite's pivot, which sits on the spawner's position: its shadow
 * in the front pass, its body in the label pass. drawLights lays the body out for the frame;
 * subclasses add lamps on top of it with prepareLight and prepareSprite.
 */
package se.nornevan.software.trafficbuilder.roadside;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.roadelement.VehicleClass;
import se.nornevan.software.trafficbuilder.ui.tiles.TileInfo;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;

public class CarSpawner extends OverlayBase {

    private static final long serialVersionUID = 5230114780352262158L;

    /** The car body; its rotation is the car's heading in degrees. */
    protected final Image mLogicEffect = new Image();
    private final Image mShadow = new Image();
    private TileInfo mTile;
    private float mChance = 1f;
    private float mAngle;
    private boolean mActive;
    private int mFrame;

    public CarSpawner(LightType type) {
        super(type);
        setLayer(6);
    }

    /** Probability from 0 to 1 that a car stands here when play starts. */
    public void setChance(float chance) {
        mChance = chance;
    }

    public float getChance() {
        return mChance;
    }

    /**
     * Sets the heading of the car in degrees. This is the car's turn, not the direction of the
     * spawner's position vector, which stays where it is.
     */
    @Override
    public Vector2 setAngle(float degrees) {
        mAngle = degrees;
        mLogicEffect.setRotation(degrees);
        mShadow.setRotation(degrees);
        return this;
    }

    public float getAngle() {
        return mAngle;
    }

    /** Whether a car stands here this round. */
    public boolean isActive() {
        return mActive;
    }

    @Override
    public void setPlaying(boolean playing) {
        if (playing) {
            mActive = Units.random() < mChance;
            if (mActive && mTile == null) {
                mTile = VehicleClass.randomCarSprite();
            }
            mActive = mActive && mTile != null;
        } else {
            mActive = false;
        }
        updateBounds();
    }

    /** Per-frame step; counts the frames the lamps are laid out for. */
    public void update(float delta) {
        mFrame++;
    }

    @Override
    public void drawFront(DrawContext dc) {
        if (!mActive || !dc.shadowsEnabled()) {
            return;
        }
        TextureRegionDrawable shadow = mTile.getBottomLeftTile();
        if (shadow == null) {
            return;
        }
        placeOnCar(mShadow, shadow, mTile.getColumnCount(), mTile.getCount() / 2);
        // The shadow falls sideways by the light's reach per unit of the car's level height.
        mShadow.moveBy(dc.getRenderContext().getShadowLength() * mTile.getLevel(), 0f);
        dc.useShadowColor();
        dc.beginSprites();
        mShadow.draw(dc.getBatch(), 1f);
        dc.resetColor();
    }

    @Override
    public void drawLabel(DrawContext dc) {
        if (!mActive) {
            return;
        }
        drawLights(mTile, mFrame, dc.isEditMode());
        dc.beginSprites();
        dc.resetColor();
        drawBody(dc);
    }

    /**
     * Lays the body out for this frame from the car's tile: its picture, its size and its pivot,
     * turned by the car's angle. Subclasses prepare their lamps after calling this.
     */
    protected void drawLights(TileInfo tile, int frame, boolean editMode) {
        placeOnCar(mLogicEffect, tile.getLeftTile(), tile.getColumnCount(), tile.getCount() / 2);
    }

    protected void drawBody(DrawContext context) {
        mLogicEffect.draw(context.getBatch(), 1f);
    }

    /**
     * Readies a lamp laid over the car: the given image (made when null) shows the tile, turns
     * with the body about (cx, cy) of the car and is moved along the car by offset.
     */
    protected Image prepareLight(Image light, int cx, int cy, float offset, TextureRegionDrawable tile, Color color) {
        Image result = prepareSprite(light, tile);
        result.setOrigin(cx, cy - offset);
        result.setRotation(mLogicEffect.getRotation());
        result.setPosition(getX() - cx, getY() - cy + offset);
        result.setColor(color);
        return result;
    }

    /** The given image (made when null) showing the tile at its own size. */
    protected Image prepareSprite(Image sprite, TextureRegionDrawable tile) {
        Image result = sprite != null ? sprite : new Image();
        result.setDrawable(tile);
        result.setSize(tile.getMinWidth(), tile.getMinHeight());
        return result;
    }

    private void placeOnCar(Image image, TextureRegionDrawable picture, float originX, float originY) {
        image.setDrawable(picture);
        image.setSize(mTile.getDirection(), mTile.getCount());
        image.setOrigin(originX, originY);
        image.setRotation(mAngle);
        image.setPosition(getX() - originX, getY() - originY);
    }

    @Override
    public void updateBounds() {
        // A square the car fits in whatever its heading.
        float reach = mTile != null ? Math.max(mTile.getDirection(), mTile.getCount()) : 20f;
        mBoundingBox.set(getX() - reach, getY() - reach, 2 * reach, 2 * reach);
    }

    @Override
    public BoundingBox getBounds() {
        return mBoundingBox;
    }

    @Override
    public void save(DataWriter data) {
        super.save(data);
        data.putWithDefault("ch", mChance, 1f);
        data.putWithDefault("a", mAngle, 0f);
    }

    @Override
    public void load(DataReader<Integer> reader, DataWriter data) {
        super.load(reader, data);
        mChance = data.getFloat("ch", mChance);
        setAngle(data.getFloat("a", mAngle));
        updateBounds();
    }

    /** Takes the chance and the heading of another spawner; the car itself is picked in play. */
    public void onCreated(OverlayBase source) {
        setLayer(source.getLayer());
        if (source instanceof CarSpawner) {
            CarSpawner other = (CarSpawner) source;
            setChance(other.mChance);
            setAngle(other.mAngle);
        }
    }
}
