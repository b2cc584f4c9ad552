package com.norridor.silvercloud.classes;

/**
 * One prepay plan row: the plan name, its fee text, the term in months, the discount fraction, the
 * plan value kept for the selection and the plan's description.
 */
public class prepayPlanDisplay {
    private String prepayPlan;
    private String prepayPlanDesc;
    private Integer prepayMonth;
    private Double discount;
    private String prepayPlanSelected;
    private String description;

    public prepayPlanDisplay(String prepayPlan, String prepayPlanDesc, Integer prepayMonth, Double discount, String prepayPlanSelected, String description) {
        this.prepayPlan = prepayPlan;
        this.prepayPlanDesc = prepayPlanDesc;
        this.prepayMonth = prepayMonth;
        this.discount = discount;
        this.prepayPlanSelected = prepayPlanSelected;
        this.description = description;
    }

    public String getPrepayPlan() { return prepayPlan; }

    public String getPrepayPlanDesc() { return prepayPlanDesc; }

    public Integer getPrepayMonth() { return prepayMonth; }

    public Double getDiscount() { return discount; }

    public String getPrepayPlanSelected() { return prepayPlanSelected; }

    public String getDescription() { return description; }
}
