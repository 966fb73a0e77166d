/*
 * Places a rotatable windmill whose fan spins while the scene updates. The heading mAngle is
 * changed by dragging an AngleHandle marker, which adds each rotation step converted from radians
 * to degrees and then repositions itself. Both the windmill and the handle are registered as
 * markers. Body and fan are drawn around the same pivot, the body rotated by mAngle and the fan by
 * mFanAngle. State keeps the angle under key "a", and reading or copying it also resets the
 * handle's angle.
 */
package se.nornevan.software.trafficbuilder.roadside.props;

import se.storage.data.io.DataReader;
import se.storage.data.io.DataWriter;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.world.DrawContext;
import se.nornevan.software.trafficbuilder.road.node.BoundingBox;
import se.nornevan.software.trafficbuilder.entity.AngleIndicator;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.draw.Geometry;
import se.nornevan.software.trafficbuilder.draw.Marker;
import se.nornevan.software.trafficbuilder.ui.tiles.Assets;

public class Windmill extends OverlayBase {

    private float mAngle;
    private final float mFanSpeed;
    private float mFanAngle;
    private final AngleIndicator mAngleVector;

    public Windmill(LightType world) {
        super(world);

        // Each windmill gets its own fixed speed; if Units.random returns values in [0, 1), the
        // speed lies between 1 and 5, and 0.5 gives 3.
        mFanSpeed = 1f + Units.random()*4f;
        mFanAngle = 45f;
        mAngleVector = new AngleIndicator(this) {
            @Override protected void onAngleChanged(float angle) {
                mAngle += Math.toDegrees(angle);
                Windmill.this.mAngleVector.syncPosition();
            }
        };
        setEditorPoints(new Marker[] { this, mAngleVector });

        setLayer(2);
    }

    @Override
    public void update(float dt) {
        // Adds mFanSpeed on every call and ignores dt, so the spin rate follows how often update
        // runs rather than elapsed time.
        mFanAngle += mFanSpeed;
    }

    @Override
    public void drawBack(DrawContext dc) {
        dc.beginSprites();

        // Half the region width (integer division) is used as the pivot on both axes
        float halfx = Assets.getInstance().windmillBody.getRegionWidth() / 2;
        float halfy = halfx;

        // Both calls take their position offset and pivot from the body region's half-width, so
        // the fan is placed by the body's measurements, not its own.
        dc.getBatch().draw(Assets.getInstance().windmillBody,
                getX() - halfx, getY() - halfy,
                halfx, halfy,
                Assets.getInstance().windmillBody.getRegionWidth(), Assets.getInstance().windmillBody.getRegionHeight(),
                1f, 1f, mAngle);

        dc.getBatch().draw(Assets.getInstance().windmillFan,
                getX() - halfx, getY() - halfy,
                halfx, halfy,
                Assets.getInstance().windmillFan.getRegionWidth(), Assets.getInstance().windmillFan.getRegionHeight(),
                1f, 1f, mFanAngle);
    }

    @Override
    public void setPlaying(boolean playing) {
    }

    @Override
    public void updateBounds() {
        super.updateBounds();

        // The handle is repositioned before the box is set so it follows any move of the windmill.
        mAngleVector.syncPosition();

        float height = 20f;
        float width = 20f;

        mBoundingBox.set(x - width, y - height, width*2f, height*2f);
    }

    @Override
    public BoundingBox getBounds() {
        return mBoundingBox;
    }

    @Override
    public void save(DataWriter data) {
        super.save(data);

        data.put("a", Float.valueOf(mAngleVector.getCurrentAngle()));
    }

    @Override
    public void load(DataReader<Integer> is, DataWriter state) {
        super.load(is, state);

        mAngle = state.getFloat("a", mAngle);

        mAngleVector.setAngleRadians((float) Math.toRadians(mAngle));

        updateBounds();
    }

    @Override
    public void onCreated(OverlayBase source) {
        super.onCreated(source);

        if (source instanceof Windmill) {
            Windmill other = (Windmill) source;

            mAngle = other.mAngle;

            float angleA = (float) Math.toRadians(((Windmill) source).mAngleVector.getCurrentAngle());
            float angleB = (float) Math.toRadians(mAngleVector.getCurrentAngle());

            float angle = Geometry.nearestAngle(angleB, angleA);

            // The value set on the handle comes from Geometry.nearestAngle, given this handle's
            // current angle and the source handle's angle, both passed through toRadians; refresh
            // is then called on the handle.
            mAngleVector.setAngleRadians(angle);
            mAngleVector.syncPosition();
        }
    }
}
