/*
 * Configures a non-interactive donut PieChart with one slice per value in records and picks a
 * three-colour palette by businessType. When the values sum to zero, the chart is greyed out.
 */
package com.solnefen.charts;

import android.graphics.Color;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;

public class MonthlySaleChart {
    private static Description descriptionObj;

    public static void configureChart(PieChart mChart, int businessType, float[] records) {
        ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>();
        float totalRevenue=0;
        for (int i = 0; i < records.length; i++) {
            totalRevenue+=records[i];
            // The slice size is the record value, and the index i is stored as the entry's data
            // object, not as its label.
            yVals1.add(new PieEntry(records[i], i));
        }


        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setHighlightEnabled(false);

        PieData data = new PieData(dataSet);



        // configure pie chart
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleRadius(65f);
        mChart.setHoleColor(Color.WHITE);

        // hide value labels
        dataSet.setDrawValues(false);

        //Show assorted colour to chart
        int[] COLORFUL_COLORS = {Color.parseColor("#0495d8"), Color.parseColor("#9fd0e7"), Color.parseColor("#4a6785")};

        // Type 2 keeps the first colour and changes the other two; colours are applied to slices
        // in order and repeat from the fourth slice onward.
        if(businessType==2){
            COLORFUL_COLORS[0]=Color.parseColor("#0495d8");
            COLORFUL_COLORS[1]=Color.parseColor("#b1babe");
            COLORFUL_COLORS[2]=Color.parseColor("#e24949");
        }

        // with no revenue, show a single grey slice
        if(totalRevenue==0){
            COLORFUL_COLORS[0]=Color.parseColor("#ebeef0");
            // Only entry 0 is replaced, so with all-zero records the 100-valued slice fills the
            // ring. An empty records array makes this set throw IndexOutOfBoundsException.
            yVals1.set(0,new PieEntry(100, 0));
        }

        dataSet.setColors(COLORFUL_COLORS);
        //Remove Description label
        descriptionObj = new Description();
        descriptionObj.setText("");
        mChart.setDescription(descriptionObj);



        mChart.setData(data);

        mChart.getLegend().setEnabled(false);
        mChart.setRotationEnabled(false);
        mChart.setTouchEnabled(false);
    }
}
