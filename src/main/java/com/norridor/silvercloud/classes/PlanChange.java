package com.norridor.silvercloud.classes;

/**
 * One update interval offered on the plan change screen.
 */
public class PlanChange {
    private int newInterval;
    private String planDesc;

    public PlanChange(int newInterval, String planDesc) {
        this.newInterval = newInterval;
        this.planDesc = planDesc;
    }

    public int getNewInterval() { return newInterval; }

    public String getPlanDesc() { return planDesc; }
}
