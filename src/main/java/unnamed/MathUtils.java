package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;

/** Drawing steps of WidgetStyle.createIconBitmap's flag and metal icons (96-unit canvas). */
public final class MathUtils {
    private MathUtils() {
    }

    /** Equal horizontal stripes, top to bottom, in the given "#RRGGBB" colours. */
    public static void drawHorizontalStripes(Canvas canvas, RectF rect, List<String> colors, Paint paint) {
        float height = rect.height() / colors.size();
        for (int i = 0; i < colors.size(); i++) {
            paint.setColor(Color.parseColor(colors.get(i)));
            canvas.drawRect(rect.left, rect.top + i * height, rect.right, rect.top + (i + 1) * height, paint);
        }
    }

    /** Equal vertical stripes, left to right. */
    public static void drawVerticalStripes(Canvas canvas, RectF rect, List<String> colors, Paint paint) {
        float width = rect.width() / colors.size();
        for (int i = 0; i < colors.size(); i++) {
            paint.setColor(Color.parseColor(colors.get(i)));
            canvas.drawRect(rect.left + i * width, rect.top, rect.left + (i + 1) * width, rect.bottom, paint);
        }
    }

    /** A five-pointed star of outer radius r centred on (cx, cy). */
    public static void drawStar(Canvas canvas, float cx, float cy, float r, int color, Paint paint) {
        Path star = new Path();
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? r : r * 0.4f;
            float x = cx + (float) (Math.cos(angle) * radius);
            float y = cy + (float) (Math.sin(angle) * radius);
            if (i == 0) star.moveTo(x, y); else star.lineTo(x, y);
        }
        star.close();
        paint.setColor(color);
        canvas.drawPath(star, paint);
    }

    /** The text centred in rect. */
    public static void drawFlagLabel(Canvas canvas, String text, RectF rect, Paint paint, int color) {
        paint.setColor(color);
        paint.setTextSize(18f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        canvas.drawText(text, rect.centerX(), rect.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
    }

    /** A bullion bar (trapezoid) in the given colour. */
    public static void drawBullion(Canvas canvas, Paint paint, int color) {
        Path bar = new Path();
        bar.moveTo(28f, 36f);
        bar.lineTo(68f, 36f);
        bar.lineTo(78f, 62f);
        bar.lineTo(18f, 62f);
        bar.close();
        paint.setColor(color);
        canvas.drawPath(bar, paint);
    }
}
