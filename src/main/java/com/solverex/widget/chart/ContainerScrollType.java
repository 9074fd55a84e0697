package com.solverex.widget.chart;

/**
 * Direction in which LineChartView scrolls inside a scrolling parent.
 */
public enum ContainerScrollType {
    HORIZONTAL
}
