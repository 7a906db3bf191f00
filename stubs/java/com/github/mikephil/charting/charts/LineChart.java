package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineChart, which no registry here serves: a plain View with the
 * members the app calls. It plots percentages (0 to 100) as one line, a labelled point per value.
 */
public class LineChart extends View {

    private final List<String> labels = new ArrayList<>();
    private final List<Float> values = new ArrayList<>();
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(density);
        linePaint.setColor(Color.parseColor("#3F51B5"));
        linePaint.setStrokeWidth(2 * density);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * density);
    }

    /** Replaces the plotted points: one label and one percentage per point, in order. */
    public void setPoints(List<String> pointLabels, List<Float> percentages) {
        labels.clear();
        labels.addAll(pointLabels);
        values.clear();
        values.addAll(percentages);
        invalidate();
    }

    /**
     * Draws the axes with 0, 50 and 100 marks, then the points spread evenly along the x axis,
     * joined by a line, each with its value above and its label below the axis.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = textPaint.getTextSize();
        float left = getPaddingLeft() + textPaint.measureText("100") + textSize / 2;
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + textSize * 2;
        float bottom = getHeight() - getPaddingBottom() - textSize * 2;

        canvas.drawLine(left, top, left, bottom, axisPaint);
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int mark = 0; mark <= 100; mark += 50) {
            float y = bottom - mark / 100f * (bottom - top);
            canvas.drawText(String.valueOf(mark), left - textSize / 4, y + textSize / 3, textPaint);
        }

        textPaint.setTextAlign(Paint.Align.CENTER);
        Path line = new Path();
        float step = (right - left) / Math.max(values.size(), 1);
        for (int i = 0; i < values.size(); i++) {
            float x = left + (i + 0.5f) * step;
            float y = bottom - values.get(i) / 100f * (bottom - top);
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
            canvas.drawCircle(x, y, textSize / 4, textPaint);
            canvas.drawText(String.valueOf(Math.round(values.get(i))), x, y - textSize / 2, textPaint);
            canvas.drawText(labels.get(i), x, bottom + textSize * 1.5f, textPaint);
        }
        canvas.drawPath(line, linePaint);
    }
}
