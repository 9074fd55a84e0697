/*
 * Turns lists of PointUnit into a scrollable, zoomable drawing and turns touches back into point
 * selections. generateData fixes the value range and flags a jump to the end, which onDraw carries
 * out once the view has a width. Every drawing step and hit test then goes through xOf and yOf,
 * which share mScrollX, mZoom and the range. onTouchEvent first settles whether the parent may
 * take the drag, then feeds the scale detector and, when no pinch is running, the gesture
 * detector. Their callbacks move mScrollX, change mZoom or set the selected line and point.
 */
package com.solverex.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import com.solverex.R;

import java.util.ArrayList;

/**
 * 折线图：generateData给出的每条线按点的序号等距排列，阈值画成虚线并在左侧标出数值，
 * 状态为1的点用异常色。Points are spaced evenly and the chart scrolls sideways when they do not
 * fit; it opens on the newest points. A tap selects the point of the nearest column and reports
 * it to the LineChartOnValueSelectListener; a tap beyond the first or last column clears the
 * selection. Where setMidValues has a value for the column, the line whose point is closest to
 * that value is taken, otherwise the line whose point is closest to the tap.
 */
public class LineChartView extends View {

    /**
     * Column spacing at zoom 1. spacing() multiplies it by the density and mZoom, so at density 2
     * and zoom 1.5 the columns are 144 px apart.
     */
    private static final float POINT_SPACING_DP = 48;
    private static final float MIN_ZOOM = 0.5f;
    private static final float MAX_ZOOM = 3f;
    /**
     * Line colours by line index; a fourth and later line takes the colours again from the start.
     */
    private static final int[] LINE_COLOR_IDS = {R.color.common_3ac995, R.color.common_00baff, R.color.common_ff7800};

    /**
     * Kept by reference as passed to generateData; the value range is computed from them only
     * there.
     */
    private ArrayList<ArrayList<PointUnit>> mLines = new ArrayList<ArrayList<PointUnit>>();
    private ArrayList<Float> mThresholds = new ArrayList<Float>();
    /**
     * Maps a column index to the value selectAt measures lines against. When it is null or has no
     * key for the column, selection falls back to the tap height.
     */
    private SparseArray<Float> mMidValues;
    private boolean mHasAxes;
    private boolean mHasAxesX;
    private boolean mZoomEnabled;
    private boolean mContainerScrollEnabled;
    private LineChartOnValueSelectListener mOnValueSelectListener;

    private float mZoom = 1f;
    /**
     * Pixels the content is shifted left; scrolling and zooming keep it within 0..maxScroll().
     */
    private float mScrollX;
    /**
     * Set by generateData and used up by the next onDraw, because maxScroll needs the laid-out
     * width.
     */
    private boolean mScrollToEnd;
    /**
     * -1 when nothing is selected; the line and the point are set and cleared together.
     */
    private int mSelectedLine = -1;
    private int mSelectedPoint = -1;
    /**
     * The drawn range, including the margin added in generateData; that margin keeps the two apart
     * even when all values are equal.
     */
    private float mMinValue;
    private float mMaxValue;

    private final float mDensity;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThresholdPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final int[] mLineColors = new int[LINE_COLOR_IDS.length];
    private final int mExceptionColor;

    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Where the finger went down, used to tell a horizontal drag from a vertical one.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Set once a drag has moved more than 4 dp, so the parent is decided on only once per gesture.
     */
    private boolean mDirectionDecided;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        for (int i = 0; i < LINE_COLOR_IDS.length; i++) {
            mLineColors[i] = getResources().getColor(LINE_COLOR_IDS[i]);
        }
        mExceptionColor = getResources().getColor(R.color.chart_dot2_color);
        mLinePaint.setStyle(Paint.Style.STROKE);
        // Stroke widths, dash lengths and the text size are all given in dp and turned into pixels
        // through the screen density.
        mLinePaint.setStrokeWidth(2 * mDensity);
        mPointPaint.setStyle(Paint.Style.FILL);
        mGuidePaint.setStyle(Paint.Style.STROKE);
        mGuidePaint.setStrokeWidth(1 * mDensity);
        mGuidePaint.setColor(getResources().getColor(R.color.common_c8c8c8));
        mThresholdPaint.setStyle(Paint.Style.STROKE);
        mThresholdPaint.setStrokeWidth(1 * mDensity);
        mThresholdPaint.setColor(getResources().getColor(R.color.common_c8c8c8));
        // Dashes of 4 dp with gaps of 4 dp.
        mThresholdPaint.setPathEffect(new DashPathEffect(new float[]{4 * mDensity, 4 * mDensity}, 0));
        mTextPaint.setColor(getResources().getColor(R.color.common_838383));
        mTextPaint.setTextSize(10 * mDensity);

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector go on to report scrolls and taps for
                // this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so a drag to the left is
                // positive and moves toward later points.
                scrollContentBy(distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only a tap without a scroll in between reaches here; a drag does not.
                selectAt(e.getX(), e.getY());
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Reached only while zoom is enabled, because onTouchEvent feeds the scale
                // detector only then.
                zoomBy(detector.getScaleFactor(), detector.getFocusX());
                return true;
            }
        });
    }

    /**
     * 设置数据并重画：每条线一组点，阈值画成虚线。Clears the selection and shows the newest points.
     */
    public void generateData(ArrayList<ArrayList<PointUnit>> lines, ArrayList<Float> thresholds) {
        // Null lists become empty ones, so drawing and hit tests can loop without null checks.
        mLines = lines != null ? lines : new ArrayList<ArrayList<PointUnit>>();
        mThresholds = thresholds != null ? thresholds : new ArrayList<Float>();
        mSelectedLine = -1;
        mSelectedPoint = -1;
        // The new data opens at zoom 1 on its newest points; the scroll is worked out on the next
        // draw.
        mZoom = 1f;
        mScrollToEnd = true;

        // The range covers every point and every threshold, so a threshold far from the readings
        // still lands on the plot. Example: points from 60 to 100 and a threshold of 120 give
        // 60..120.
        boolean first = true;
        for (ArrayList<PointUnit> line : mLines) {
            for (PointUnit unit : line) {
                if (first) {
                    mMinValue = unit.pointValue;
                    mMaxValue = unit.pointValue;
                    first = false;
                } else {
                    mMinValue = Math.min(mMinValue, unit.pointValue);
                    mMaxValue = Math.max(mMaxValue, unit.pointValue);
                }
            }
        }
        for (Float threshold : mThresholds) {
            if (first) {
                mMinValue = threshold;
                mMaxValue = threshold;
                first = false;
            } else {
                mMinValue = Math.min(mMinValue, threshold);
                mMaxValue = Math.max(mMaxValue, threshold);
            }
        }
        // A margin above and below keeps the top and bottom points off the edges.
        float margin = mMaxValue > mMinValue ? (mMaxValue - mMinValue) * 0.1f : 1f;
        // The margin is a tenth of the range on each side, or 1 when all values are equal, which
        // also keeps yOf's divisor non-zero. Example: 60..120 gets a margin of 6 and becomes
        // 54..126.
        mMinValue -= margin;
        mMaxValue += margin;
        invalidate();
    }

    /**
     * 是否显示Y轴（左侧刻度）
     */
    public void setHasAxes(boolean hasAxes) {
        mHasAxes = hasAxes;
        invalidate();
    }

    /**
     * 是否显示X轴（点下方的时间）
     */
    public void setHasAxesX(boolean hasAxesX) {
        mHasAxesX = hasAxesX;
        invalidate();
    }

    /**
     * 是否可以双指横向缩放点距
     */
    public void setZoomEnabled(boolean zoomEnabled) {
        // Read on each touch event; with false the scale detector is not fed at all.
        mZoomEnabled = zoomEnabled;
    }

    /**
     * With true, a drag across the chart in the given direction is kept from the scrolling
     * parents; a drag the other way goes to them.
     */
    public void setContainerScrollEnabled(boolean enabled, ContainerScrollType type) {
        // Any other type turns the parent handling off.
        mContainerScrollEnabled = enabled && type == ContainerScrollType.HORIZONTAL;
    }

    /**
     * Per column (point index) the value a tap on that column selects the nearest point to.
     */
    public void setMidValues(SparseArray<Float> midValues) {
        mMidValues = midValues;
    }

    public void setOnValueTouchListener(LineChartOnValueSelectListener listener) {
        mOnValueSelectListener = listener;
    }

    private float dp(float value) {
        return value * mDensity;
    }

    /**
     * The 36 dp on the left hold the value labels, which are right-aligned 4 dp left of plotLeft.
     */
    private float plotLeft() {
        return dp(36);
    }

    private float plotRight() {
        return getWidth() - dp(16);
    }

    private float plotTop() {
        return dp(12);
    }

    private float plotBottom() {
        // 24 dp at the bottom when times are shown under the points, otherwise 12 dp.
        return getHeight() - (mHasAxesX ? dp(24) : dp(12));
    }

    private float spacing() {
        return dp(POINT_SPACING_DP) * mZoom;
    }

    /**
     * The column count is the length of the longest line; shorter lines end early.
     */
    private int columnCount() {
        int count = 0;
        for (ArrayList<PointUnit> line : mLines) {
            count = Math.max(count, line.size());
        }
        return count;
    }

    /**
     * How far the content can scroll: the distance from the first to the last column minus the
     * plot width. Example at density 2: 10 columns span 9 × 96 = 864 px; with a plot 616 px wide
     * the limit is 248 px. When the columns fit, the limit is 0.
     */
    private float maxScroll() {
        float content = (columnCount() - 1) * spacing();
        return Math.max(0, content - (plotRight() - plotLeft()));
    }

    private float xOf(int index) {
        // A single point is centred rather than placed at the left edge.
        if (columnCount() == 1) {
            return (plotLeft() + plotRight()) / 2;
        }
        return plotLeft() + index * spacing() - mScrollX;
    }

    private float yOf(float value) {
        // Maps mMaxValue to plotTop and mMinValue to plotBottom, linearly in between; a value
        // outside the range lands outside the plot.
        return plotTop() + (mMaxValue - value) / (mMaxValue - mMinValue) * (plotBottom() - plotTop());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A view that is not laid out yet, or has no data, draws nothing, and the scroll to the
        // end stays pending.
        if (getWidth() == 0 || (mLines.isEmpty() && mThresholds.isEmpty())) {
            return;
        }
        // Done here rather than in generateData because maxScroll uses getWidth, which is known
        // only after layout.
        if (mScrollToEnd) {
            mScrollX = maxScroll();
            mScrollToEnd = false;
        }
        float left = plotLeft();
        float right = plotRight();

        if (mHasAxes) {
            canvas.drawLine(left, plotTop(), left, plotBottom(), mGuidePaint);
            canvas.drawLine(left, plotBottom(), right, plotBottom(), mGuidePaint);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            // Five labels from mMinValue to mMaxValue in quarter steps. The 3 dp offset moves each
            // baseline down so the text sits around its level.
            for (int i = 0; i <= 4; i++) {
                float value = mMinValue + (mMaxValue - mMinValue) * i / 4;
                canvas.drawText(formatValue(value), left - dp(4), yOf(value) + dp(3), mTextPaint);
            }
        }
        // Thresholds and their labels are drawn before the clip, so they span the plot whatever
        // the scroll.
        for (Float threshold : mThresholds) {
            float y = yOf(threshold);
            mPath.reset();
            mPath.moveTo(left, y);
            mPath.lineTo(right, y);
            canvas.drawPath(mPath, mThresholdPaint);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(formatValue(threshold), left - dp(4), y + dp(3), mTextPaint);
        }

        float radius = dp(4);
        canvas.save();
        // From here on only the plot strip is drawn into, widened by twice the point radius so
        // that dots at the end columns are not cut. The left labels stay because they were drawn
        // before the clip.
        canvas.clipRect(left - radius * 2, 0, right + radius * 2, getHeight());
        // The guide line for the selection is drawn first, so it lies under the lines and dots.
        if (mSelectedPoint >= 0) {
            float x = xOf(mSelectedPoint);
            canvas.drawLine(x, plotTop(), x, plotBottom(), mGuidePaint);
        }
        for (int l = 0; l < mLines.size(); l++) {
            ArrayList<PointUnit> line = mLines.get(l);
            int color = mLineColors[l % mLineColors.length];
            mPath.reset();
            for (int i = 0; i < line.size(); i++) {
                float x = xOf(i);
                float y = yOf(line.get(i).pointValue);
                if (i == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            mLinePaint.setColor(color);
            canvas.drawPath(mPath, mLinePaint);
            for (int i = 0; i < line.size(); i++) {
                PointUnit unit = line.get(i);
                float x = xOf(i);
                float y = yOf(unit.pointValue);
                // Status 1 changes the colour of the dot only; the segment keeps the line colour.
                mPointPaint.setColor(unit.status == 1 ? mExceptionColor : color);
                canvas.drawCircle(x, y, radius, mPointPaint);
                if (l == mSelectedLine && i == mSelectedPoint) {
                    // The ring around the selected dot reuses mLinePaint in the dot's colour; the
                    // next line sets its own colour before drawing its path.
                    mLinePaint.setColor(mPointPaint.getColor());
                    canvas.drawCircle(x, y, radius * 2, mLinePaint);
                }
            }
        }
        if (mHasAxesX && !mLines.isEmpty()) {
            // Times are taken from the longest line.
            ArrayList<PointUnit> longest = mLines.get(0);
            for (ArrayList<PointUnit> line : mLines) {
                if (line.size() > longest.size()) {
                    longest = line;
                }
            }
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            // Each label is centred under its column; a null time leaves its column blank.
            for (int i = 0; i < longest.size(); i++) {
                String time = longest.get(i).time;
                if (time != null) {
                    canvas.drawText(time, xOf(i), getHeight() - dp(8), mTextPaint);
                }
            }
        }
        canvas.restore();
    }

    /**
     * Whole numbers without decimals, others with one: 80 and 3.9.
     */
    private static String formatValue(float value) {
        // Math.round returns an int, so the test holds only for whole values. Example: 12.46 gives
        // round(124.6) = 125, and divided by 10 that is 12.5.
        if (value == Math.round(value)) {
            return String.valueOf(Math.round(value));
        }
        return String.valueOf(Math.round(value * 10) / 10f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The parent decision runs before the detectors see the event.
        if (mContainerScrollEnabled) {
            ViewParent parent = getParent();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getX();
                    mDownY = event.getY();
                    mDirectionDecided = false;
                    if (parent != null) {
                        // Parents are kept from intercepting from the first touch, before the
                        // direction is known, so a scrolling parent cannot take the drag before
                        // the chart decides.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The direction is decided only for a single finger, after more than 4 dp of
                    // movement along either axis.
                    if (!mDirectionDecided && event.getPointerCount() == 1) {
                        float dx = Math.abs(event.getX() - mDownX);
                        float dy = Math.abs(event.getY() - mDownY);
                        if (dx > dp(4) || dy > dp(4)) {
                            mDirectionDecided = true;
                            // A mostly vertical drag belongs to the scrolling parents.
                            if (dy > dx && parent != null) {
                                parent.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        if (mZoomEnabled) {
            mScaleDetector.onTouchEvent(event);
        }
        // While a pinch is in progress the gesture detector gets nothing, so a pinch neither
        // scrolls nor selects.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Every event is consumed, so the view receives the whole gesture up to its up or cancel.
        return true;
    }

    private void scrollContentBy(float dx) {
        // Clamped to 0..maxScroll(), so a drag past either end stops at the first or last column.
        mScrollX = Math.max(0, Math.min(maxScroll(), mScrollX + dx));
        invalidate();
    }

    /**
     * Example at density 2: zoom 1, plotLeft 72, mScrollX 100 and a focus at 200 give contentX
     * 228. A factor of 2 makes the new scroll 456 − 128 = 328 before clamping. At a zoom limit the
     * ratio is 1 and the scroll stays where it was.
     */
    private void zoomBy(float factor, float focusX) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mZoom * factor));
        float contentX = focusX - plotLeft() + mScrollX;
        float ratio = zoom / mZoom;
        mZoom = zoom;
        // The column under the focus stays in place.
        mScrollX = Math.max(0, Math.min(maxScroll(), contentX * ratio - (focusX - plotLeft())));
        invalidate();
    }

    private void selectAt(float x, float y) {
        int columns = columnCount();
        if (columns == 0) {
            return;
        }
        // Rounds the tap's content position to the nearest column. Example at density 2, zoom 1,
        // scroll 0: a tap at x 230 gives (230 − 72) / 96 = 1.65, so column 2, which sits at x 264,
        // within half a spacing (48 px).
        int index = columns == 1 ? 0 : Math.round((x - plotLeft() + mScrollX) / spacing());
        // The selection is cleared when the tap is outside the column range or more than half a
        // spacing from the rounded column. A tap just left of the first column still selects it.
        if (index < 0 || index >= columns || Math.abs(xOf(index) - x) > spacing() / 2) {
            clearSelection();
            return;
        }
        Float midValue = mMidValues != null ? mMidValues.get(index) : null;
        int bestLine = -1;
        float bestDistance = Float.MAX_VALUE;
        for (int l = 0; l < mLines.size(); l++) {
            ArrayList<PointUnit> line = mLines.get(l);
            // Lines with no point at this column are skipped.
            if (index >= line.size()) {
                continue;
            }
            float value = line.get(index).pointValue;
            // With a mid value the line is chosen by closeness in data value, otherwise by pixel
            // height from the tap. On a tie the lower line index wins, because only a strictly
            // smaller distance replaces the best.
            float distance = midValue != null ? Math.abs(value - midValue) : Math.abs(yOf(value) - y);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestLine = l;
            }
        }
        if (bestLine < 0) {
            clearSelection();
            return;
        }
        mSelectedLine = bestLine;
        mSelectedPoint = index;
        invalidate();
        if (mOnValueSelectListener != null) {
            PointUnit unit = mLines.get(bestLine).get(index);
            // The reported x is the column index, not a pixel position.
            mOnValueSelectListener.onValueSelected(bestLine, index, new PointValue(index, unit.pointValue, unit.status));
        }
    }

    private void clearSelection() {
        // With nothing selected there is no redraw and no callback, so repeated taps outside do
        // not report the deselection again.
        if (mSelectedPoint < 0) {
            return;
        }
        mSelectedLine = -1;
        mSelectedPoint = -1;
        invalidate();
        if (mOnValueSelectListener != null) {
            mOnValueSelectListener.onValueDeselected();
        }
    }
}
