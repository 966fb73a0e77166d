/*
 * Adds four switchable lights to a car spawner: brake, parking, and left and right indicators,
 * with their sprites kept in the inner LightState. drawLights prepares a sprite for each light
 * that is on, using a neighbouring tile of the given TileInfo, and turns a light off when that
 * tile is missing. drawBody then draws the steady lights every frame and the indicators only while
 * the shared blink phase is on. update advances the blink phase only while an indicator is set,
 * and save, load and copyFrom carry the four switches. drawBody depends on drawLights having
 * filled a sprite before its switch is drawn.
 */
package se.nornevan.software.trafficbuilder.roadside;

import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.ui.tiles.TileInfo;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;

public class VehicleLights extends CarSpawner {

    // Light switches
    private boolean mBraking = false;
    /**
     * Persisted under the keys bl, pl, ll and rl, and off by default.
     */
    private boolean mParkingLights = false;
    private boolean mRightIndicator = false;
    private boolean mLeftIndicator = false;

    // Light state
    private LightState mLightLogic = new LightState();

    public VehicleLights(LightType type) {
        super(type);
    }

    @Override
    protected void drawLights(TileInfo tile, int frame, boolean editMode) {
        super.drawLights(tile, frame, editMode);

        // Half of the tile's direction and count values give the centre point cx, cy, which every
        // light below is placed from.
        final int hw = tile.getDirection() / 2;
        final int hh = tile.getCount() / 2;
        final int cx = tile.getX() + hw;
        final int cy = tile.getY() + hh;

        tile.getType();

        // Parking
        if (tile.getBottomTile() == null) {
            // This clears the stored switch itself, so the light stays off afterwards and is saved
            // as off, not just skipped for this frame.
            mParkingLights = false;
        }
        if (mParkingLights) {
            // The previous sprite is passed in and the returned one is kept, so the slot always
            // holds the latest prepared sprite for drawBody.
            mLightLogic.parkingSprite = prepareLight(
                    mLightLogic.parkingSprite, cx, cy, -1.0f, tile.getBottomTile(), com.badlogic.gdx.graphics.Color.WHITE
            );
        }

        // Braking light
        if (tile.getRightTile() == null) {
            // Same rule as parking: with no right tile the brake switch is reset, so drawBody
            // never reaches an unprepared brake sprite.
            mBraking = false;
        }
        if (mBraking) {
            mLightLogic.brakeSprite = prepareLight(
                    mLightLogic.brakeSprite, cx, cy, -1.0f, tile.getRightTile(), com.badlogic.gdx.graphics.Color.WHITE
            );
        }

        // Right indicator
        if (tile.getTopTile() == null) {
            mRightIndicator = false;
        }
        if (mRightIndicator) {
            // Unlike the steady lights, indicator sprites come from prepareSprite and are then
            // given the tile centre, mLogicEffect's rotation and an offset from this object's
            // position relative to that centre.
            mLightLogic.rightSprite = prepareSprite(
                    mLightLogic.rightSprite,
                    tile.getTopTile()
            );
            mLightLogic.rightSprite.setOrigin(cx, cy + 1);
            mLightLogic.rightSprite.setRotation(mLogicEffect.getRotation());
            mLightLogic.rightSprite.setPosition(getX() - cx, getY() - cy - 1);
            mLightLogic.rightSprite.setColor(com.badlogic.gdx.graphics.Color.WHITE);
        }

        // Left indicator
        if (tile.getTopLeftTile() == null) {
            mLeftIndicator = false;
        }
        if (mLeftIndicator) {
            mLightLogic.leftSprite = prepareSprite(
                    mLightLogic.leftSprite,
                    tile.getTopLeftTile()
            );
            mLightLogic.leftSprite.setOrigin(cx, cy + 1);
            mLightLogic.leftSprite.setRotation(mLogicEffect.getRotation());
            mLightLogic.leftSprite.setPosition(getX() - cx, getY() - cy - 1);
            mLightLogic.leftSprite.setColor(com.badlogic.gdx.graphics.Color.WHITE);
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        // The timer runs only while an indicator is set, so blinkOn freezes in whatever phase it
        // had when both indicators go off.
        if (mLeftIndicator || mRightIndicator) {
            mLightLogic.blinkTimer += delta;

            // Example: with blinkPeriod 0.5 and frames of 0.1, the timer first exceeds 0.5 around
            // the sixth frame, resets to 0 and flips blinkOn; the overshoot is dropped rather than
            // carried over.
            if (mLightLogic.blinkTimer > mLightLogic.blinkPeriod) {
                mLightLogic.blinkTimer = 0;
                mLightLogic.blinkOn = !mLightLogic.blinkOn;
            }
        }
    }

    @Override
    protected void drawBody(DrawContext context) {
        super.drawBody(context);

        // Steady lights
        if (mParkingLights) {
            mLightLogic.parkingSprite.draw(context.getBatch(), 1.0f);
        }
        if (mBraking) {
            mLightLogic.brakeSprite.draw(context.getBatch(), 1.0f);
        }

        // Draw blinking
        if (mLightLogic.blinkOn) {
            if (mLeftIndicator) {
                mLightLogic.leftSprite.draw(context.getBatch(), 1.0f);
            }
            if (mRightIndicator) {
                mLightLogic.rightSprite.draw(context.getBatch(), 1.0f);
            }
        }
    }

    private class LightState {
        private com.badlogic.gdx.scenes.scene2d.ui.Image parkingSprite;
        private com.badlogic.gdx.scenes.scene2d.ui.Image brakeSprite;
        private com.badlogic.gdx.scenes.scene2d.ui.Image rightSprite;
        private com.badlogic.gdx.scenes.scene2d.ui.Image leftSprite;

        private boolean blinkOn;
        /**
         * Period and starting offset are randomised per instance through Units.random(), so
         * separate vehicles blink out of step.
         */
        private float blinkPeriod = 0.33f + Units.random() *  0.33f;
        private float blinkTimer = Units.random() * blinkPeriod;
    }

    @Override
    public void save(DataWriter data) {
        super.save(data);
        // Each switch is written with a default of false, and load reads the same keys.
        data.putWithDefault("bl", mBraking, false);
        data.putWithDefault("pl", mParkingLights, false);
        data.putWithDefault("ll", mLeftIndicator, false);
        data.putWithDefault("rl", mRightIndicator, false);
    }

    @Override
    public void load(DataReader<Integer> header, DataWriter data) {
        super.load(header, data);

        // A missing key keeps the switch's current value.
        mBraking = data.getBoolean("bl", mBraking);
        mParkingLights = data.getBoolean("pl", mParkingLights);
        mLeftIndicator = data.getBoolean("ll", mLeftIndicator);
        mRightIndicator = data.getBoolean("rl", mRightIndicator);
    }

    public void setBraking(boolean braking) {
        mBraking = braking;
    }

    public boolean getBraking() {
        return mBraking;
    }

    public void setLeftIndicator(boolean left) {
        mLeftIndicator = left;
    }

    public boolean getLeftIndicator() {
        return mLeftIndicator;
    }

    public void setRightIndicator(boolean right) {
        mRightIndicator = right;
    }

    public boolean getRightIndicator() {
        return mRightIndicator;
    }

    public void setParkingLights(boolean parkingLights) {
        mParkingLights = parkingLights;
    }

    public boolean getParkingLights() {
        return mParkingLights;
    }

    @Override
    public void onCreated(OverlayBase from) {
        super.onCreated(from);

        // Only the four switches are copied; sprites and blink timing stay this instance's own. A
        // source of another type copies just the base state.
        if (from instanceof VehicleLights) {
            VehicleLights lights = (VehicleLights) from;

            setLeftIndicator(lights.getLeftIndicator());
            setRightIndicator(lights.getRightIndicator());
            setBraking(lights.getBraking());
            setParkingLights(lights.getParkingLights());
        }
    }
}
