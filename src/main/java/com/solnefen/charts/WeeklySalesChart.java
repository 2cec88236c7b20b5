/*
 * Configures a bar chart of daily revenue labelled Mon to Sun, with dollar labels on the left axis
 * and 10% headroom above the tallest bar. The sum of the values decides whether the value-axis
 * labels and grid show at all, and the maximum sets the top of the axis. Everything runs inside
 * one try block, so a failure is logged through FlintLog and the chart keeps whatever settings
 * were applied before it.
 */
package com.solnefen.charts;

import android.graphics.Color;

import com.solnefen.util.FlintLog;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class WeeklySalesChart {

    private static BarDataSet barDataSet;
    private static Description descriptionObj;

    public static void configureChart(BarChart chart, float[] dailyArrayList) {

        try{
            chart.getXAxis().setDrawGridLines(false);
            chart.setDrawValueAboveBar(false);
            chart.getAxisLeft().setDrawAxisLine(false);
            chart.setBackgroundColor(0);


            float totalRevenue=0;
            for (int i = 0; i < dailyArrayList.length; i++) {
                totalRevenue = totalRevenue + dailyArrayList[i];
            }

            // A positive total shows the left-axis labels and grid. An all-zero or negative total
            // hides them and draws the x-axis line as a baseline instead.
            if(totalRevenue>0){
                chart.getXAxis().setDrawAxisLine(false);
                chart.getAxisLeft().setDrawGridLines(true);
                chart.getAxisLeft().setDrawLabels(true);
            }else{
                chart.getXAxis().setDrawAxisLine(true);
                chart.getAxisLeft().setDrawGridLines(false);
                chart.getAxisLeft().setDrawLabels(false);
            }


            // maxvalue starts at 0, so negative values never lower it; with all zeros, the axis
            // maximum set below is also 0.
            float maxvalue=0;
            ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
            for (int i = 0; i < dailyArrayList.length; i++) {
                if(maxvalue<dailyArrayList[i]){
                    maxvalue = dailyArrayList[i];
                }
                yVals1.add(new BarEntry(i, dailyArrayList[i]));
            }

            // barDataSet is static, so each call replaces the set held by this class.
            barDataSet = new BarDataSet(yVals1, "");
            barDataSet.setColor(Color.parseColor("#0495D8"));
            barDataSet.setDrawValues(false);
            BarData data = new BarData(barDataSet);

            // Labels are looked up by (int) value, which truncates, so x positions must lie
            // between 0 and 6; an input longer than seven values would index past this array.
            final String[] quarters = new String[]{"Mon", "Tue", "Wed", "Thr", "Fri", "Sat", "Sun"};

            IAxisValueFormatter formatter = new IAxisValueFormatter() {

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return quarters[(int) value];
                }
            };
            XAxis xAxis = chart.getXAxis();
            xAxis.setValueFormatter(formatter);

            data.setDrawValues(false);

            descriptionObj = new Description();
            descriptionObj.setText("");
            chart.setDescription(descriptionObj);

            chart.getAxisRight().setEnabled(false);
            chart.getAxisLeft().setLabelCount(0);
            YAxis yAxis = chart.getAxisLeft();

            // leave 10% headroom above the highest bar
            yAxis.setAxisMinimum(0);
            // For example, a top day of 500 gives an axis maximum of 550.
            yAxis.setAxisMaximum(maxvalue+(maxvalue*0.10f));
            yAxis.setTextColor(Color.parseColor("#cfd6d8"));
            yAxis.setGridColor(Color.parseColor("#cfd6d8"));


            yAxis.setValueFormatter(new IAxisValueFormatter() {
                // Groups thousands and always shows two decimals, so 1234.5 becomes $1,234.50.
                private DecimalFormat mFormat = new DecimalFormat("###,###,##0.00");
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return "$"+mFormat.format(value);
                }
            });
            yAxis.setGranularity(1f);
            // Forcing three labels spreads them evenly from minimum to maximum, such as 0, 275 and
            // 550 for a maximum of 550.
            yAxis.setLabelCount(3,true);
            yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

            chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            chart.getXAxis().setTextColor(Color.parseColor("#84939d"));
            chart.getAxisLeft().setTextColor(Color.parseColor("#cfd6d8"));
            chart.setDrawGridBackground(false);
            chart.getXAxis().setGridColor(Color.parseColor("#cfd6d8"));



            chart.getLegend().setEnabled(false);

            chart.setTouchEnabled(false);
            // Each bar takes 0.4 of the one-unit spacing between x positions.
            data.setBarWidth(0.4f);

            // The renderer is installed before setData so the new data is drawn with it, using the
            // chart's own animator and viewport.
            chart.setRenderer(new BarChartCustomRenderer(chart, chart.getAnimator(), chart.getViewPortHandler()));
            chart.setData(data);
            chart.invalidate();
        }catch (Exception ex){
            FlintLog.d("Problem in Weekly Sales Chart :"+ex);
        }
    }
}
