/*
 * Holds one inactive unit's serial number, deactivation date and sample rate, all set once in the
 * constructor.
 */
package com.norridor.silvercloud.classes;

/**
 * One inactive-unit row of ManageDevices.
 */
public class MyInactiveDevices {
    private String serialNo;
    private String deactivatedDate;
    /**
     * The sample rate is kept as text, and its getter is spelled getsampleRate.
     */
    private String sampleRate;

    public MyInactiveDevices(String serialNo, String deactivatedDate, String sampleRate) {
        this.serialNo = serialNo;
        this.deactivatedDate = deactivatedDate;
        this.sampleRate = sampleRate;
    }

    public String getSerialNo() { return serialNo; }

    public String getDeactivatedDate() { return deactivatedDate; }

    public String getsampleRate() { return sampleRate; }
}
