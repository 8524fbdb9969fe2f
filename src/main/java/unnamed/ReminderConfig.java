/*
 * Holder for reminder settings fixed in the constructor: whether reminders run, how many a day,
 * and the hour strings rotated through, the list being the caller's own rather than a copy.
 * ReminderReceiverTest expects bad or partial config to parse as enabled, 1 a day, hours "9",
 * "13", "20".
 */
package unnamed;

import java.util.ArrayList;

/**
 * How often the promo reminder comes: on or off, how many a day, and the hours it rotates through.
 */
public class ReminderConfig {

    private final boolean serviceEnabled;
    private final int totalInDay;
    private final ArrayList<String> timeRollout;

    public ReminderConfig(boolean serviceEnabled, int totalInDay, ArrayList<String> timeRollout) {
        this.serviceEnabled = serviceEnabled;
        this.totalInDay = totalInDay;
        this.timeRollout = timeRollout;
    }

    public boolean isServiceEnabled() {
        return serviceEnabled;
    }

    public int getTotalInDay() {
        return totalInDay;
    }

    public ArrayList<String> getTimeRollout() {
        return timeRollout;
    }
}
