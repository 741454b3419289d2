/*
 * Material card that keeps the width it is given but forces an exact height picked from a
 * font-scale step table. The height is a dp value mapped to pixels with the display density. It is
 * never smaller than the view's suggested minimum height.
 */
package com.example.widgetbonbast;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.google.android.material.card.MaterialCardView;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class SquareMaterialCardView extends MaterialCardView {
    public SquareMaterialCardView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // A width of 0 falls back to normal measuring rather than forcing a height.
        if (widthSize <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        Resources resources = getResources();
        float density = resources.getDisplayMetrics().density;
        float fontScale = getResources().getConfiguration().fontScale;
        Float fontScaleValue = fontScale;
        // A NaN, infinite, zero or negative font scale is discarded, leaving clampedFont at 1.0.
        if (!(Math.abs(fontScale) <= Float.MAX_VALUE) || !(fontScale > 0.0F)) {
            fontScaleValue = null;
        }

        float clampedFont = 1.0F;
        if (fontScaleValue != null) {
            float safeFont = fontScaleValue;
            // Clamped to 1..3, but every value from 2.0 upward lands in the top tier anyway.
            clampedFont = RangesKt.coerceIn(safeFont, 1.0F, 3.0F);
        }

        // Fixed card height that grows with the system font scale
        float minHeightDp;
        // For example, a font scale of 1.4 falls through to the 1.3 tier, giving 198 dp; at
        // density 3.0 that becomes 594 px.
        if (clampedFont >= 2.0F) {
            minHeightDp = 250.0F;
        } else if (clampedFont >= 1.75F) {
            minHeightDp = 232.0F;
        } else if (clampedFont >= 1.5F) {
            minHeightDp = 214.0F;
        } else if (clampedFont >= 1.3F) {
            minHeightDp = 198.0F;
        } else if (clampedFont >= 1.15F) {
            minHeightDp = 186.0F;
        } else {
            minHeightDp = 176.0F;
        }

        int heightPx = MathKt.roundToInt(minHeightDp * density);
        // The suggested minimum (from minHeight or the background) wins if it is larger than the
        // tier height.
        int minHeight = Math.max(heightPx, getSuggestedMinimumHeight());
        // EXACTLY replaces the parent's height spec, so the parent's height constraint is ignored
        // and only the width spec passes through.
        int fixedHeightSpec = MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, fixedHeightSpec);
    }
}
