/*
 * Holds the one Box2D world that crashed vehicles, pedestrians and smoke get their bodies in. The
 * map is seen from above, so the world has no gravity. Box2D's native library is loaded the first
 * time the world is asked for.
 */
package se.nornevan.software.trafficbuilder.game.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.World;

public class PhysicsManager {

    private static PhysicsManager instance;

    private final World world;

    private PhysicsManager() {
        Box2D.init();
        world = new World(new Vector2(0, 0), true);
    }

    public static PhysicsManager getInstance() {
        if (instance == null) {
            instance = new PhysicsManager();
        }
        return instance;
    }

    public World getWorld() {
        return world;
    }
}
