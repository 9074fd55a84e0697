/*
 * Lets a drawable sit centred on its text line. getSize widens the line's font metrics when the
 * image is taller than the text, and draw shifts the image so its centre meets the text's centre.
 */
package com.solverex.widget.cusimagespan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 与文字垂直居中对齐的ImageSpan：图片画在所在行文字的中线上，而不是基线上。A drawable taller than
 * the text makes the line tall enough for it. verticalAlignment is kept by ImageSpan but does not
 * change the drawing.
 */
public class CenterImageSpan extends ImageSpan {

    public CenterImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    /**
     * Example: ascent −28, descent 8 and a 60 px image give a centre of −10 and metrics of
     * −40..20. A 20 px image leaves −28..8 unchanged. The width returned is bounds.right.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect bounds = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
            int textHeight = textMetrics.descent - textMetrics.ascent;
            int imageHeight = bounds.height();
            int centre = textMetrics.ascent + textHeight / 2;
            int top = Math.min(textMetrics.ascent, centre - imageHeight / 2);
            int bottom = Math.max(textMetrics.descent, centre + imageHeight - imageHeight / 2);
            fm.ascent = top;
            fm.top = top;
            fm.descent = bottom;
            fm.bottom = bottom;
        }
        return bounds.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The text's centre line, measured from the baseline y.
        int centre = y + (fm.ascent + fm.descent) / 2;
        canvas.save();
        // Moves the centre of the drawable's own bounds onto the text centre, so bounds that do
        // not start at 0 still come out centred.
        canvas.translate(x, centre - (drawable.getBounds().top + drawable.getBounds().bottom) / 2f);
        drawable.draw(canvas);
        canvas.restore();
    }
}
