/*
 * Pairs a prepay period in months with the description text shown for it. Both values are set once
 * in the constructor.
 */
package com.norridor.silvercloud.classes;

/**
 * One prepay period offered on the switch-to-prepay screen.
 */
public class PrepayList {
    private int newPrepayMonth;
    private String planDesc;

    public PrepayList(int newPrepayMonth, String planDesc) {
        this.newPrepayMonth = newPrepayMonth;
        this.planDesc = planDesc;
    }

    public int getNewPrepayMonth() { return newPrepayMonth; }

    public String getPlanDesc() { return planDesc; }
}
