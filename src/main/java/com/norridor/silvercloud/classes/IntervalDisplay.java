package com.norridor.silvercloud.classes;

/**
 * One tracking-interval row: its label, its price text, the total fee and the sample rate in
 * seconds.
 */
public class IntervalDisplay {
    private String intervalvalue;
    private String intervalprice;
    private Double totalFee;
    private Integer sampleRate;

    public IntervalDisplay(String intervalvalue, String intervalprice, Double totalFee, Integer sampleRate) {
        this.intervalvalue = intervalvalue;
        this.intervalprice = intervalprice;
        this.totalFee = totalFee;
        this.sampleRate = sampleRate;
    }

    public String getIntervalvalue() { return intervalvalue; }

    public String getIntervalprice() { return intervalprice; }

    public Double getTotalFee() { return totalFee; }

    public int getSampleRate() { return sampleRate; }
}
