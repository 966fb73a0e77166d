/*
 * Time of day in game time units, which are seconds: 8:00 is 28800 and a day is 86400.
 */
package se.nornevan.software.trafficbuilder.model.time;

public class TimeUtils {

    private static final int MINUTE = 60;
    private static final int HOUR = 60 * MINUTE;
    private static final int DAY = 24 * HOUR;

    private TimeUtils() {
    }

    /** The time hours:minutes; toTime(0, 15) is 900. */
    public static long toTime(int hours, int minutes) {
        return (long) hours * HOUR + (long) minutes * MINUTE;
    }

    /** The whole days in the time: 86400 gives 1. */
    public static int getDays(long time) {
        return (int) (time / DAY);
    }

    /** The hour within the day, 0 to 23: 90000 (a day and an hour) gives 1. */
    public static int getHours(long time) {
        return (int) (time % DAY / HOUR);
    }

    /** The minute within the hour, 0 to 59: 900 gives 15. */
    public static int getMinutes(long time) {
        return (int) (time % HOUR / MINUTE);
    }
}
