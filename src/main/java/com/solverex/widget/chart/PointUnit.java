package com.solverex.widget.chart;

/**
 * One reading handed to LineChartView.generateData.
 */
public class PointUnit {
    /**
     * The value drawn.
     */
    public float pointValue;
    /**
     * True when pointValue was shifted from the stored reading for drawing.
     */
    public boolean isVirtualNum;
    /**
     * Health code of the reading; 1 draws the point in the exception colour.
     */
    public int status;
    /**
     * Time of the reading, shown under the point when the X axis is on.
     */
    public String time;
}
