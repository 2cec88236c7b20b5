/* Stand-in for MPAndroidChart (served by no registry here): keeps what it is given and draws nothing. */
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {

    private float barWidth = 0.85f;

    public BarData(BarDataSet dataSet) {
        super(dataSet);
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }
}
