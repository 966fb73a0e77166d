/*
 * The check values sent with an uploaded high score: the time of the upload, a random salt and a
 * checksum over score, time and salt, so the server can tell a score the game sent from one that
 * was typed into a request by hand.
 */
package se.nornevan.software.trafficbuilder.score;

import se.nornevan.software.trafficbuilder.Units;

public final class ScoreCalculator {

    private ScoreCalculator() {
    }

    /** The moment the score is submitted, in milliseconds since the epoch. */
    public static long getTimer() {
        return System.currentTimeMillis();
    }

    /** A fresh random salt for one upload, from 1 to 65535. */
    public static int getOverhead() {
        return 1 + (int) (Units.random() * 65535f);
    }

    /**
     * The checksum of one upload: score, time and salt mixed into one 64-bit value (FNV-1a over
     * their bytes), so changing any of the three changes it.
     */
    public static long getVehicleInfo(int score, long timer, int overhead) {
        long hash = 0xcbf29ce484222325L;
        hash = mix(hash, score, 4);
        hash = mix(hash, timer, 8);
        hash = mix(hash, overhead, 4);
        return hash;
    }

    private static long mix(long hash, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            hash ^= (value >>> (8 * i)) & 0xff;
            hash *= 0x100000001b3L;
        }
        return hash;
    }
}
