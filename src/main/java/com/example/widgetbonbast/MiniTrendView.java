/*
 * Draws a small sparkline: a smoothed line through a series of numbers, a faint fill beneath it,
 * and vertical hatch lines clipped to that fill. setData keeps only non-null finite values and
 * stores an optional reference value that decides the trend color. It hides the view when fewer
 * than two values remain and requests a redraw. onDraw scales the values into the padded area,
 * picks the up, down or flat color, builds the curve and its closed fill path, and draws the fill,
 * then the clipped hatching, then the line on top.
 */
package com.example.widgetbonbast;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

public final class MiniTrendView extends View {
    /**
     * Used both as the zero start index and as View.VISIBLE.
     */
    public static final int DEFAULT_INDEX;

    public final Paint linePaint;
    public final Paint fillPaint;
    public final Paint gridPaint;
    public final ArrayList<Double> values;

    /**
     * When set, its sign decides the color. When null, the change from the first value to the last
     * decides it.
     */
    public Double referenceValue;
    public int upColor;
    public int downColor;
    public int flatColor;

    static {
        DEFAULT_INDEX = 0;
    }

    public MiniTrendView(Context context) {
        this(context, null);
    }

    public MiniTrendView(Context context, AttributeSet attrs) {
        this(context, attrs, 4);
    }

    /**
     * Bit 2 of the flags argument replaces attrs with null. The two-argument constructor passes 4,
     * which keeps attrs.
     */
    public MiniTrendView(Context context, AttributeSet attributeSet, int i) {
        super(context, (i & 2) != 0 ? null : attributeSet, 0);
        this.values = new ArrayList<Double>();
        // Packed ARGB defaults. The fields are public, so callers can change them before the next
        // draw.
        this.upColor = -12203670;
        this.downColor = -1548950;
        this.flatColor = -6774093;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(1.45f));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        this.linePaint = paint;
        Paint paint2 = new Paint(1);
        paint2.setStyle(Paint.Style.FILL);
        this.fillPaint = paint2;
        Paint paint3 = new Paint(1);
        paint3.setStyle(Paint.Style.STROKE);
        paint3.setStrokeWidth(dpToPx(0.55f));
        paint3.setStrokeCap(Paint.Cap.ROUND);
        this.gridPaint = paint3;
    }

    public final float dpToPx(float f) {
        return f * getResources().getDisplayMetrics().density;
    }

    public final void setData(List<Double> list, Double d) {
        ArrayList<Double> arrayList = this.values;
        // The stored series is cleared before filtering, so each call fully replaces the old data.
        arrayList.clear();
        ArrayList nonNull = new ArrayList();
        for (Double item : list) {
            if (item != null) {
                nonNull.add(item);
            }
        }
        // Keep only finite values
        ArrayList finite = new ArrayList();
        int size = nonNull.size();
        int i = DEFAULT_INDEX;
        while (i < size) {
            Object obj = nonNull.get(i);
            i++;
            // NaN fails this comparison and infinities exceed MAX_VALUE, so both are dropped.
            if (Math.abs(((Number) obj).doubleValue()) <= Double.MAX_VALUE) {
                finite.add(obj);
            }
        }
        arrayList.addAll(finite);
        this.referenceValue = d;
        // 8 is View.GONE. Fewer than two usable points hides the view, and onDraw also draws
        // nothing in that case.
        setVisibility(arrayList.size() < 2 ? 8 : DEFAULT_INDEX);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.getClass();
        super.onDraw(canvas);
        if (this.values.size() >= 2) {
            float width = getWidth();
            float height = getHeight();
            if (!(width <= 0.0f) && !(height <= 0.0f)) {
                float paddingLeft = getPaddingLeft();
                float paddingRight = width - getPaddingRight();
                float paddingTop = getPaddingTop();
                // Despite its name, this is the chart's top edge, 2 dp below the top padding. The
                // bottom edge sits 1.5 dp above the bottom padding.
                float dpToPx = paddingTop + dpToPx(2.0f);
                float paddingBottom = (height - getPaddingBottom()) - dpToPx(1.5f);
                float chartWidth = paddingRight - paddingLeft;
                float chartHeight = paddingBottom - dpToPx;
                if (!(chartWidth <= 0.0f) && !(chartHeight <= 0.0f)) {
                    Double min = CollectionsKt.minOrNull(this.values);
                    if (min != null) {
                        double minValue = min;
                        Double max = CollectionsKt.maxOrNull(this.values);
                        if (max != null) {
                            double range = max - minValue;
                            Double reference = this.referenceValue;
                            double overallChange = ((Number) CollectionsKt.last(this.values)).doubleValue() - ((Number) CollectionsKt.first(this.values)).doubleValue();
                            int color = this.flatColor;
                            // A threshold of 1e-4 treats tiny values as flat: a reference of
                            // 0.00005 is flat and 0.5 is up. A non-null reference always overrides
                            // the first-to-last change.
                            if (reference != null && reference.doubleValue() > 1.0E-4d) {
                                color = this.upColor;
                            } else if (reference != null && reference.doubleValue() < -1.0E-4d) {
                                color = this.downColor;
                            } else if (reference == null && overallChange > 1.0E-4d) {
                                color = this.upColor;
                            } else if (reference == null && overallChange < -1.0E-4d) {
                                color = this.downColor;
                            }
                            this.linePaint.setColor(color);
                            // The fill uses alpha 10 and the hatch lines alpha 22 out of 255, both
                            // in the line's hue.
                            this.fillPaint.setColor(Color.argb(RangesKt.coerceIn(10, 0, 255), Color.red(color), Color.green(color), Color.blue(color)));
                            this.gridPaint.setColor(Color.argb(RangesKt.coerceIn(22, 0, 255), Color.red(color), Color.green(color), Color.blue(color)));
                            ArrayList arrayList = new ArrayList();
                            int segments = this.values.size() - 1;
                            // Points are spread evenly. Five values give four segments, so on a
                            // 200 px chart they sit 50 px apart.
                            float stepX = chartWidth / (segments >= 1 ? segments : 1);
                            ArrayList<Double> arrayList2 = this.values;
                            int index = DEFAULT_INDEX;
                            int count = arrayList2.size();
                            int position = DEFAULT_INDEX;
                            while (position < count) {
                                Double value = arrayList2.get(position);
                                int nextIndex = index + 1;
                                if (index < 0) {
                                    CollectionsKt.throwIndexOverflow();
                                    throw null;
                                }
                                double current = value.doubleValue();
                                float x = (index * stepX) + paddingLeft;
                                float y = Math.abs(range) < 1.0E-4d ? dpToPx + (0.55f * chartHeight) : paddingBottom - (((float) ((current - minValue) / range)) * chartHeight);
                                arrayList.add(new Pair(Float.valueOf(x), Float.valueOf(y)));
                                position++;
                                index = nextIndex;
                            }
                            if (arrayList.size() < 2) {
                                return;
                            }
                            // Smooth the line through the midpoints of consecutive points
                            Path path = new Path();
                            path.moveTo(((Number) ((Pair) arrayList.get(0)).first).floatValue(), ((Number) ((Pair) arrayList.get(0)).second).floatValue());
                            int pointCount = arrayList.size();
                            for (int i5 = 1; i5 < pointCount; i5++) {
                                Pair pair = (Pair) arrayList.get(i5 - 1);
                                Pair pair2 = (Pair) arrayList.get(i5);
                                float sumX = ((Number) pair2.first).floatValue() + ((Number) pair.first).floatValue();
                                float sumY = ((Number) pair2.second).floatValue() + ((Number) pair.second).floatValue();
                                // The previous point is the control point and the midpoint with
                                // the next point is the end, so the curve passes through
                                // midpoints. The final lineTo reaches the last data point.
                                path.quadTo(((Number) pair.first).floatValue(), ((Number) pair.second).floatValue(), sumX / 2.0f, sumY / 2.0f);
                            }
                            Pair pair3 = (Pair) CollectionsKt.last(arrayList);
                            path.lineTo(((Number) pair3.first).floatValue(), ((Number) pair3.second).floatValue());
                            // The fill path copies the line, then closes it down to the bottom
                            // edge under the last and first x positions.
                            Path path2 = new Path(path);
                            path2.lineTo(((Number) ((Pair) CollectionsKt.last(arrayList)).first).floatValue(), paddingBottom);
                            path2.lineTo(((Number) ((Pair) CollectionsKt.first(arrayList)).first).floatValue(), paddingBottom);
                            path2.close();
                            canvas.drawPath(path2, this.fillPaint);
                            int save = canvas.save();
                            // Clipping to the fill keeps the hatch lines under the curve.
                            // restoreToCount removes the clip before the line is drawn.
                            canvas.clipPath(path2);
                            // Hatch lines are spaced 3.4 dp apart from the left padding to the
                            // right edge.
                            for (float lineX = paddingLeft; lineX <= paddingRight; lineX += dpToPx(3.4f)) {
                                canvas.drawLine(lineX, dpToPx + dpToPx(1.0f), lineX, paddingBottom, this.gridPaint);
                            }
                            canvas.restoreToCount(save);
                            canvas.drawPath(path, this.linePaint);
                        }
                    }
                }
            }
        }
    }
}
