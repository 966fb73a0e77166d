/*
 * Routing table of one road: for each destination index and vehicle kind, a value that is positive
 * when that kind may head for that destination over the road (smaller is closer), and zero or
 * negative when it may not. Kinds the map was not built for may still pass as a fallback: they read
 * the best value of the built kinds and count as restricted. All reads go through weightFor.
 */
package se.nornevan.software.trafficbuilder.world.road.route.demand;

import java.util.Arrays;

import se.nornevan.software.trafficbuilder.roadelement.VehicleClass.VehicleKind;

public class DensityMap {
    private final VehicleKind[] kinds;
    /** values[destination][kind index]; -1 until set. */
    private final float[][] values;

    public DensityMap(int destinations, VehicleKind[] kinds) {
        this.kinds = kinds;
        this.values = new float[destinations][kinds.length];
        for (float[] row : values) {
            Arrays.fill(row, -1f);
        }
    }

    /** A map for the same destinations and kinds as the other, holding one value everywhere. */
    public DensityMap(DensityMap other, float value) {
        this(other.values.length, other.kinds);
        setAll(value);
    }

    private int indexOf(VehicleKind kind) {
        for (int i = 0; i < kinds.length; i++) {
            if (kinds[i] == kind) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The value for a destination and kind; -1 for an unknown destination. A kind the map was not
     * built for gets the smallest positive value of the built kinds, or -1.
     */
    public float weightFor(int destination, VehicleKind kind) {
        if (destination < 0 || destination >= values.length) {
            return -1f;
        }
        int k = indexOf(kind);
        if (k >= 0) {
            return values[destination][k];
        }
        float best = -1f;
        for (float v : values[destination]) {
            if (v > 0f && (best <= 0f || v < best)) {
                best = v;
            }
        }
        return best;
    }

    /** Sets the value of a built kind; other kinds and unknown destinations are ignored. */
    public void setDensity(int destination, VehicleKind kind, float value) {
        int k = indexOf(kind);
        if (k >= 0 && destination >= 0 && destination < values.length) {
            values[destination][k] = value;
        }
    }

    /** Sets the value of every destination for every built kind. */
    public void setAll(float value) {
        for (float[] row : values) {
            Arrays.fill(row, value);
        }
    }

    /** True when the kind passes only as a fallback, because the map was not built for it. */
    public boolean isRestricted(int destination, VehicleKind kind) {
        return indexOf(kind) < 0;
    }
}
