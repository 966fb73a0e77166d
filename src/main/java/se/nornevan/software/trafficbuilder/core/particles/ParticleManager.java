/*
 * The owner of the pooled smoke particles for the app's services: they are taken from
 * PoolRegistry's particle pool while a map runs, and each holds Box2D bodies until it is released.
 * dispose releases every one still out, which destroys their bodies, and drops the instance, so
 * the next getInstance starts afresh.
 */
package se.nornevan.software.trafficbuilder.core.particles;

import se.nornevan.software.trafficbuilder.pool.PoolRegistry;

public class ParticleManager {

    private static ParticleManager instance;

    private ParticleManager() {
    }

    public static ParticleManager getInstance() {
        if (instance == null) {
            instance = new ParticleManager();
        }
        return instance;
    }

    public void dispose() {
        PoolRegistry.getInstance().getParticlePool().releaseAll();
        instance = null;
    }
}
