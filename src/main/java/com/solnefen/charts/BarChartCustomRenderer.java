package com.solnefen.charts;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Bar renderer installed on the weekly sales chart. It draws as the library's BarChartRenderer
 * does and only passes its arguments on.
 */
public class BarChartCustomRenderer extends BarChartRenderer {

    public BarChartCustomRenderer(BarChart chart, ChartAnimator animator,
            ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }
}
