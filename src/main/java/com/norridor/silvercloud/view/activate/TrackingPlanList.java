/*
 * Holds a tracking plan string and its interval, set once in the constructor and read through its
 * two getters.
 */
package com.norridor.silvercloud.view.activate;

class TrackingPlanList  {
    private String trackingPlan;
    private Integer interval;

    public TrackingPlanList(Integer interval, String trackingPlan) {
        this.interval = interval;
        this.trackingPlan = trackingPlan;
    }

    public Integer getInterval() {
        return interval;
    }

    public String getTrackingPlan() {
        return trackingPlan;
    }

}
