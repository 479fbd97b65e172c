// Stand-in for com.github.mikephil.charting.charts.PieChart of MPAndroidChart v2 (a chart renderer; the
// v2 API the project calls is not served by Maven Central). A plain view that holds its data and settings
// and draws the slices in the data set's colours, the hole and the centre text; it does not animate,
// rotate or highlight. Only what the project calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Draws the one data set of its PieData as slices whose sweep is each value's absolute share of
 * the total, starting at rotationAngle, then the outer transparent ring, the hole and the wrapped
 * centre text; most other setters only store their values.
 */
public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private boolean usePercentValues;
    private String description = "";
    private float offsetLeft;
    private float offsetTop;
    private float offsetRight;
    private float offsetBottom;
    private float dragDecelerationFrictionCoef = 0.9f;
    private boolean drawHole = true;
    private boolean holeTransparent;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTap = true;
    private boolean drawSliceText = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /**
     * The flag is stored but never read, so no value is turned into a percentage, unlike the
     * library's chart.
     */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    /**
     * The description is stored but never drawn, unlike the library's chart, which draws it on the
     * chart.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        float density = getResources().getDisplayMetrics().density;
        offsetLeft = left * density;
        offsetTop = top * density;
        offsetRight = right * density;
        offsetBottom = bottom * density;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        dragDecelerationFrictionCoef = coef;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColorTransparent(boolean transparent) {
        holeTransparent = transparent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Radius of the hole, in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public void setCenterTextTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    /** Size in dp. */
    public void setCenterTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics()));
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    /** The plain chart highlights nothing; this clears any highlight. */
    public void highlightValues(Highlight[] highs) {
        invalidate();
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    /** The plain chart draws the end state at once. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only slices, hole and centre text are drawn here: no legend, slice labels or value
        // texts, all of which the library's chart draws.
        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        float total = 0f;
        for (Entry entry : entries) {
            total += Math.abs(entry.getVal());
        }
        float width = getWidth() - offsetLeft - offsetRight;
        float height = getHeight() - offsetTop - offsetBottom;
        float radius = Math.min(width, height) / 2f;
        if (total <= 0f || radius <= 0f) {
            return;
        }
        float cx = offsetLeft + width / 2f;
        float cy = offsetTop + height / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getVal()) / total * 360f;
            float space = Math.min(set.getSliceSpace(), sweep / 2f);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + space / 2f, sweep - space, true, paint);
            angle += sweep;
        }
        if (drawHole) {
            if (transparentCircleRadius > holeRadius) {
                paint.setColor(transparentCircleColor);
                paint.setAlpha(transparentCircleAlpha);
                canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            }
            paint.setColor(holeTransparent ? Color.TRANSPARENT : Color.WHITE);
            if (!holeTransparent) {
                canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
            }
        }
        if (drawCenterText && centerText.length() > 0) {
            int textWidth = Math.max(1, (int) (radius * (drawHole ? holeRadius / 100f : 1f) * 1.4f));
            StaticLayout layout = new StaticLayout(centerText, textPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            canvas.save();
            canvas.translate(cx - textWidth / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
