// Stand-in for Play services' LocationRequest (the pre-21 form with a public constructor and setters).
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority = 102;
    private long interval = 3600000, fastestInterval = 600000;
    private int numUpdates = Integer.MAX_VALUE;

    public int getPriority() { return priority; }
    /**
     * Setters return void here; in Play services each returns the request for chaining.
     */
    public void setPriority(int priority) { this.priority = priority; }
    public long getInterval() { return interval; }
    public void setInterval(long millis) { interval = millis; }
    public long getFastestInterval() { return fastestInterval; }
    public void setFastestInterval(long millis) { fastestInterval = millis; }
    public int getNumUpdates() { return numUpdates; }
    public void setNumUpdates(int numUpdates) { this.numUpdates = numUpdates; }
}
