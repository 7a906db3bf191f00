package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Stand-in for MPAndroidChart's LineChart, which no registry here serves: a plain View with the
 * members the app calls. It plots percentages (0 to 100): each data set as one line in its own
 * colour with its label above the chart, a point with its value per entry, and the x axis labels
 * from the axis's formatter.
 */
public class LineChart extends View {

    private static final int[] COLORS = {Color.parseColor("#3F51B5"), Color.parseColor("#E91E63"),
            Color.parseColor("#009688"), Color.parseColor("#FF9800"), Color.parseColor("#795548")};

    private final XAxis xAxis = new XAxis();
    private LineData data;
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
        linePaint.setStrokeWidth(2 * density);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(12 * density);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /**
     * Draws the axes with 0, 50 and 100 marks and the labels of x = 0 up to the largest x, then
     * each data set: its label in its colour in a row above the chart, its entries joined by a
     * line, each with its value above it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = textPaint.getTextSize();
        float left = getPaddingLeft() + textPaint.measureText("100") + textSize / 2;
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + textSize * 3;
        float bottom = getHeight() - getPaddingBottom() - textSize * 2;

        canvas.drawLine(left, top, left, bottom, axisPaint);
        canvas.drawLine(left, bottom, right, bottom, axisPaint);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int mark = 0; mark <= 100; mark += 50) {
            float y = bottom - mark / 100f * (bottom - top);
            canvas.drawText(String.valueOf(mark), left - textSize / 4, y + textSize / 3, textPaint);
        }
        // With no data this chart still draws empty axes with 0, 50 and 100 marks, whereas
        // MPAndroidChart's chart draws only its no-data text.
        if (data == null) {
            return;
        }

        float maxX = 0;
        for (LineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                maxX = Math.max(maxX, set.getEntryForIndex(i).getX());
            }
        }
        float step = (right - left) / (Math.round(maxX) + 1);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int x = 0; x <= Math.round(maxX) && xAxis.getValueFormatter() != null; x++) {
            canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x), left + (x + 0.5f) * step, bottom + textSize * 1.5f, textPaint);
        }

        float legendX = left;
        for (int s = 0; s < data.getDataSets().size(); s++) {
            LineDataSet set = data.getDataSets().get(s);
            // Each set takes the next of five colours here; in MPAndroidChart a data set whose
            // colours were never set has one default colour, so all its lines look alike.
            int color = COLORS[s % COLORS.length];
            textPaint.setColor(color);
            linePaint.setColor(color);
            String label = String.valueOf(set.getLabel());
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawRect(legendX, getPaddingTop() + textSize / 4, legendX + textSize * 0.75f, getPaddingTop() + textSize, textPaint);
            canvas.drawText(label, legendX + textSize, getPaddingTop() + textSize, textPaint);
            legendX += textSize * 2 + textPaint.measureText(label);

            textPaint.setTextAlign(Paint.Align.CENTER);
            Path line = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = left + (entry.getX() + 0.5f) * step;
                // The y scale is fixed at 0 to 100 here, unlike MPAndroidChart, which fits the y
                // axis to the data, so a value of 150 lands above the plot area, among the legend
                // rows.
                float y = bottom - entry.getY() / 100f * (bottom - top);
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
                canvas.drawCircle(x, y, textSize / 4, textPaint);
                canvas.drawText(String.valueOf(Math.round(entry.getY())), x, y - textSize / 2, textPaint);
            }
            canvas.drawPath(line, linePaint);
        }
    }
}
