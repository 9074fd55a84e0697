package com.solverex.widget.chart;

/**
 * A point of a LineChartView line: x is the point's index in its line, y its value.
 */
public class PointValue {

    private final float x;
    private final float y;
    private final int status;

    public PointValue(float x, float y, int status) {
        this.x = x;
        this.y = y;
        this.status = status;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * The reading's health code from PointUnit.status.
     */
    public int getStatus() {
        return status;
    }
}
