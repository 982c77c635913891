/*
 * Converts between milliseconds, seek-bar percentages and display text, all working in whole
 * seconds.
 */
package stations.cross.via.crucis;

public class TimeUtils {

    /**
     * Truncates to seconds first: 50 and 185400 give 185 s, then 92.5 cut to 92, so 92000.
     */
    public static int progressToPosition(int progress, int duration) {
        duration = duration / 1000;
        double position = ((double) progress / 100) * duration;
        return ((int) position) * 1000;
    }

    /**
     * 61500 of 185400 gives 61/185·100 = 32.97, so 32; a duration under 1000 ms divides by zero.
     */
    public static int positionToPercent(long currentPosition, long duration) {
        currentPosition = (int) (currentPosition / 1000);
        duration = (int) (duration / 1000);

        double percentage = (((double) currentPosition) / duration) * 100.0;

        return (int) percentage;
    }

    public static String formatTime(long milliseconds) {
        String formattedTime = "";
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        if (hours > 0) {
             formattedTime += hours + ":";
        }
        // Seconds get a leading zero but minutes do not: 125000 gives "2:05".
        formattedTime += minutes + ":" + ((seconds < 10) ? "0" : "") + seconds;
        return formattedTime;
    }
}
