/*
 * A TextView that draws a thin grey outline over its normal drawing, so that cells placed side by
 * side form a grid.
 */
package com.lanrivia.track.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带细边框的 TextView（报表的单元格）
 */
public class BorderTextView extends TextView {
    private final Paint paint = new Paint();

    public BorderTextView(Context context) {
        this(context, null);
    }

    public BorderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#cccccc"));
        paint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The right and bottom edges sit one pixel in from the width and height, so the whole
        // stroke stays inside the view's bounds and is not clipped off.
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
    }
}
