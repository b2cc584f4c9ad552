/*
 * Holds one active subscription's serial number, activation date, plan, amount, tracking plan,
 * device name and billing flag. Each field is set once in the constructor and then only read
 * through the getters.
 */
package com.norridor.silvercloud.classes;

/**
 * One active subscription row of ManageDevices and CancelService.
 */
public class MyActiveSubscriptions {
    private String serialNo;
    private String activationDate;
    private String plan;
    /**
     * The amount stays text exactly as passed in, with no parsing or currency formatting here.
     */
    private String amount;
    /**
     * This field is boxed, but the constructor takes an int, so getTrackingPlan never returns
     * null.
     */
    private Integer trackingPlan;
    private String deviceName;
    private boolean isActiveBilling;

    public MyActiveSubscriptions(String serialNo, String activationDate, String plan, String amount, int trackingPlan, String deviceName, boolean isActiveBilling) {
        this.serialNo = serialNo;
        this.activationDate = activationDate;
        this.plan = plan;
        this.amount = amount;
        this.trackingPlan = trackingPlan;
        this.deviceName = deviceName;
        this.isActiveBilling = isActiveBilling;
    }

    public String getSerialNo() { return serialNo; }

    public String getActivationDate() { return activationDate; }

    public String getPlan() { return plan; }

    public String getAmount() { return amount; }

    public Integer getTrackingPlan() { return trackingPlan; }

    public String getDeviceName() { return deviceName; }

    /**
     * The lowercase "is" after "get" is part of the method name, so callers must use it exactly as
     * spelled.
     */
    public boolean getisActiveBilling() { return isActiveBilling; }
}
