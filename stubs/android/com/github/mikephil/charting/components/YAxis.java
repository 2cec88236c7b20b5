/* Stand-in for MPAndroidChart (served by no registry here): keeps what it is given and draws nothing. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private float axisMinimum;
    private float axisMaximum;
    private float granularity;
    private int labelCount;
    private boolean forceLabels;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }

    public void setAxisMaximum(float axisMaximum) {
        this.axisMaximum = axisMaximum;
    }

    /**
     * Stays 0 unless set; MPAndroidChart computes it from the chart's data.
     */
    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setLabelCount(int labelCount) {
        setLabelCount(labelCount, false);
    }

    public void setLabelCount(int labelCount, boolean force) {
        // Keeps any count; MPAndroidChart clamps it to 2..25.
        this.labelCount = labelCount;
        this.forceLabels = force;
    }
}
