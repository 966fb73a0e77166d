/*
 * Lazily created holder for five typed pools, each an anonymous Pool whose create builds a fresh
 * item through newItem. The reset method frees every pooled item and drops the singleton, so the
 * next getInstance builds a new registry with empty pools.
 */
package se.nornevan.software.trafficbuilder.pool;

import se.nornevan.software.trafficbuilder.particles.SmokeParticle;
import se.nornevan.software.trafficbuilder.roadelement.PathNode;
import se.nornevan.software.trafficbuilder.roadelement.Waypoint;
import se.nornevan.software.trafficbuilder.world.effect.Effect;
import se.nornevan.software.trafficbuilder.menu.editor.ShadowPopup;

/**
 * Registry of the shared object pools
 */
public class PoolRegistry {

    private static PoolRegistry instance;

    private final Pool<Waypoint> pathPool = new Pool<Waypoint> () {
        @Override
        public Waypoint create () {
            return newItem ();
        }
        public Waypoint newItem () {
            return new Waypoint ();
        }
    };

    private final Pool<Effect> trackPool = new Pool<Effect> () {
        @Override
        public Effect create () {
            return newItem ();
        }
        public Effect newItem () {
            return new Effect ();
        }
    };

    private final Pool<ShadowPopup> sparkPool = new Pool<ShadowPopup> () {
        @Override
        public ShadowPopup create () {
            return newItem ();
        }
        public ShadowPopup newItem () {
            return new ShadowPopup ();
        }
        };

    private final Pool<PathNode> itemPool = new Pool<PathNode> () {
        @Override
        public PathNode create () {
            return newItem ();
        }
        public PathNode newItem () {
            return new PathNode ();
        }
    };

    private final Pool<SmokeParticle> particlePool = new Pool<SmokeParticle> () {
        @Override
        public SmokeParticle create () {
            return newItem ();
        }
        public SmokeParticle newItem () {
            return new SmokeParticle ();
        }
    };

    public static PoolRegistry getInstance () {
        // Created on first request; after reset the following call makes a new one.
        if (instance == null) {
            instance = new PoolRegistry ();
        }
        return instance;
    }

    private PoolRegistry () {

    }

    public void reset () {
        // release all pooled items
        pathPool.releaseAll ();
        trackPool.releaseAll ();
        sparkPool.releaseAll ();
        itemPool.releaseAll ();
        // Releasing particles destroys their physics bodies, so this needs the physics world to
        // still exist.
        particlePool.releaseAll ();
        // reset static
        instance = null;
    }

    public Pool<Waypoint> getPathPool () {
        return pathPool;
    }

    public Pool<Effect> getTrackPool () {
        return trackPool;
    }

    public Pool<ShadowPopup> getSparkPool () {
        return sparkPool;
    }

    public Pool<SmokeParticle> getParticlePool () {
        return particlePool;
    }
}
