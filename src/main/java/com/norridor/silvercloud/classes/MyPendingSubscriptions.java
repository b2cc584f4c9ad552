/*
 * Holds one pending row's serial number, its deactivation label, the plan, the prepay months and
 * the device name. All are set once in the constructor and only read afterwards.
 */
package com.norridor.silvercloud.classes;

/**
 * One pending-deactivation row of ManageDevices; activationDate holds the "Deactivates: ..." label.
 */
public class MyPendingSubscriptions {
    private String serialNo;
    private String activationDate;
    private String plan;
    /**
     * The constructor takes this as an Integer, so it may be null, and any caller that unboxes it
     * must check first.
     */
    private Integer prepayMonth;
    private String deviceName;

    public MyPendingSubscriptions(String serialNo, String activationDate, String plan, Integer prepayMonth, String deviceName) {
        this.serialNo = serialNo;
        this.activationDate = activationDate;
        this.plan = plan;
        this.prepayMonth = prepayMonth;
        this.deviceName = deviceName;
    }

    public String getSerialNo() { return serialNo; }

    public String getActivationDate() { return activationDate; }

    public String getPlan() { return plan; }

    public Integer getPrepayMonth() { return prepayMonth; }

    public String getDeviceName() { return deviceName; }
}
