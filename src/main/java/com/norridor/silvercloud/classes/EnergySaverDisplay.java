package com.norridor.silvercloud.classes;

/**
 * One energy saver option: its update time, battery life and the time code sent as "hr".
 */
public class EnergySaverDisplay {
    private String updateTime;
    private String batteryLife;
    private String time;

    public EnergySaverDisplay(String updateTime, String batteryLife, String time) {
        this.updateTime = updateTime;
        this.batteryLife = batteryLife;
        this.time = time;
    }

    public String getUpdateTime() { return updateTime; }

    public String getBatteryLife() { return batteryLife; }

    public String getTime() { return time; }
}
