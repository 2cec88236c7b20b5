/* Stand-in for MPAndroidChart (served by no registry here): keeps what it is given and draws nothing. */
package com.github.mikephil.charting.data;

public abstract class ChartData<T extends DataSet<?>> {

    private final T dataSet;
    private boolean drawValues = true;

    public ChartData(T dataSet) {
        this.dataSet = dataSet;
    }

    public T getDataSetByIndex(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("one data set");
        }
        return dataSet;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }
}
