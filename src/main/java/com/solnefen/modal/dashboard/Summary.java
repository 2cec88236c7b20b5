package com.solnefen.modal.dashboard;

/**
 * Plain model with no XML annotations. Any nested summary is null when it was never set.
 */
public class Summary {
    private MonthlySalesSummary monthlySalesSummary;

    /**
     * hasData is text, not a boolean. Callers decide which value means data is present.
     */
    private String hasData;

    private MonthlyInvoicesSummary monthlyInvoicesSummary;

    private WeeklySales weeklySales;

    public MonthlySalesSummary getMonthlySalesSummary() {
        return monthlySalesSummary;
    }

    public void setMonthlySalesSummary(MonthlySalesSummary monthlySalesSummary) {
        this.monthlySalesSummary = monthlySalesSummary;
    }

    public String getHasData() {
        return hasData;
    }

    public void setHasData(String hasData) {
        this.hasData = hasData;
    }

    public MonthlyInvoicesSummary getMonthlyInvoicesSummary() {
        return monthlyInvoicesSummary;
    }

    public void setMonthlyInvoicesSummary(MonthlyInvoicesSummary monthlyInvoicesSummary) {
        this.monthlyInvoicesSummary = monthlyInvoicesSummary;
    }

    public WeeklySales getWeeklySales() {
        return weeklySales;
    }

    public void setWeeklySales(WeeklySales weeklySales) {
        this.weeklySales = weeklySales;
    }

    @Override
    public String toString() {
        return "ClassPojo [monthlySalesSummary = " + monthlySalesSummary + ", hasData = " + hasData + ", monthlyInvoicesSummary = " + monthlyInvoicesSummary + ", weeklySales = " + weeklySales + "]";
    }
}
