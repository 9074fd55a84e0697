package com.solverex.widget.chart;

/**
 * Told when a touch on LineChartView selects a point, or clears the selection.
 */
public interface LineChartOnValueSelectListener {

    /**
     * @param lineIndex  index of the point's line in the data given to generateData
     * @param pointIndex index of the point in its line
     * @param value      the point
     */
    void onValueSelected(int lineIndex, int pointIndex, PointValue value);

    void onValueDeselected();
}
