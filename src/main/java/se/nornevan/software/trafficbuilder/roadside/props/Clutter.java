/*
 * Records which obstacle type a placed clutter marker uses and can produce a fresh element of that
 * type. ClutterType ties an id to a LightType world and a scaled shape, and a marker starts with
 * GameData's first obstacle type. The type can be changed by passing the object or by an id
 * lookup. copyObstacle asks the type's world for a new element and then initialises it from the
 * factory template for that world, so the new element's settings come from the template rather
 * than from this marker.
 */
package se.nornevan.software.trafficbuilder.roadside.props;

import se.nornevan.software.trafficbuilder.GameData;
import se.nornevan.software.trafficbuilder.Units;
import se.nornevan.software.trafficbuilder.entity.LightType;
import se.nornevan.software.trafficbuilder.entity.OverlayBase;
import se.nornevan.software.trafficbuilder.entity.RoadElementFactory;

public class Clutter extends OverlayBase {

    private ClutterType mClutterType;

    public Clutter(LightType world) {
        super(world);
        setClutterType(GameData.getInstance().obstacles[0]);
    }

    public void setClutterType(ClutterType type) {
        mClutterType = type;
    }

    public ClutterType getClutterType() {
        return mClutterType;
    }

    /**
     * Takes an id, not an array position: the value is matched through Units.findById against
     * GameData's obstacles.
     */
    public void setTypeIndex(int id) {
        setClutterType(Units.findById(GameData.getInstance().obstacles, id));
    }

    public int getTypeId() {
        return mClutterType.getId();
    }

    @Override
    public void onCreated(OverlayBase source) {
        super.onCreated(source);

        if (source instanceof Clutter) {
            // Shares the source's ClutterType object directly instead of looking it up again by
            // id.
            setClutterType(((Clutter) source).getClutterType());
        }
    }

    @Override
    public void setPlaying(boolean playing) {
    }

    @Override
    public void update(float dt) {
    }

    // Creates a new element of this clutter's type, initialised from the factory's template
    public OverlayBase copyObstacle() {
        OverlayBase ob = mClutterType.world.createElement();
        ob.onCreated(RoadElementFactory.getInstance().getElement(mClutterType.world));
        return ob;
    }

    public static class ClutterType implements se.nornevan.software.trafficbuilder.ui.widget.list.Identifiable {
        private final int id;
        private final LightType world;
        private final com.badlogic.gdx.scenes.scene2d.ui.Image shape;

        public ClutterType(int id, LightType world, com.badlogic.gdx.graphics.g2d.TextureRegion texture, float scale) {
            this.id = id;
            this.world = world;
            this.shape = new com.badlogic.gdx.scenes.scene2d.ui.Image(texture);
            this.shape.setScale(scale, scale);
        }

        public com.badlogic.gdx.scenes.scene2d.ui.Image getShape() {
            return shape;
        }

        @Override public int getId() {
            return id;
        }
    }
}
