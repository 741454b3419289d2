/*
 * Shows a horizontally scrolling strip of ConversionRecord items as rows of coloured text, placed
 * twice side by side so that wrapping the translation modulo contentWidth looks seamless.
 * rebuildContent builds and measures the rows from items and restores the previous offset.
 * updateAutoScroll asks canAutoScroll whether scrolling may run, then starts frame callbacks
 * through scheduleAutoScroll. Touch drags set the offset directly, a fast release starts a
 * decelerating fling animator, and a slow release or cancel posts autoScrollRunnable after 900 ms.
 * These paths share scrollOffset, the content view's translation and the autoScrolling and
 * frameScheduled flags.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.widgetbonbast.MainActivity;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class TickerView extends FrameLayout {

    /**
     * An UNSPECIFIED spec of size 0 lets rebuildContent measure rows at their natural width, with
     * no limit from the view's width.
     */
    public static final int ZERO_MEASURE_SPEC = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    /**
     * Both fling limits are in pixels per second, scaled for the display. The minimum decides
     * between a fling and resuming auto scroll; the maximum caps the velocity the tracker reports.
     */
    public final int minFlingVelocity;
    public final int maxFlingVelocity;
    public final AutoScrollRunnable autoScrollRunnable;
    public final View leftEdgeFade;
    public final View rightEdgeFade;
    public final DurationScaleObserver durationScaleObserver;

    /**
     * Treated as a List<ConversionRecord> by buildTickerRow. While it is empty there is no
     * content, touches are not intercepted and auto scroll cannot run.
     */
    public List items = CollectionsKt.emptyList();
    public TickerContentLayout contentView;

    /**
     * Null until setColors is called; while null, buildTickerRow falls back to the theme's primary
     * or secondary text colour.
     */
    public Integer primaryColor;
    public Integer secondaryColor;
    public int backgroundColor;
    public float edgeFadeWidthDp = 16f;

    /**
     * Measured width of one copy of the repeated rows, in pixels. It is the period every offset
     * wraps by, and 0 disables auto scroll and drag handling.
     */
    public int contentWidth;
    public float scrollSpeedDpPerSecond = 45f;
    /**
     * Last stored offset in pixels, kept in [0, contentWidth); the content view is translated by
     * its negative.
     */
    public float scrollOffset;

    /**
     * Set on ACTION_DOWN; while it is true, updateAutoScroll returns before starting auto scroll.
     */
    public boolean dragging;
    public boolean autoScrolling;
    public boolean attachedToWindow;
    public boolean windowVisible;
    public boolean hasFocusContent;

    public float lastTouchX;

    public VelocityTracker velocityTracker;
    public ValueAnimator offsetAnimator;

    /**
     * System animator duration scale. canAutoScroll needs it finite and above 0, so a scale of 0
     * keeps the strip still.
     */
    public float durationScale = 1.0f;
    public boolean reduceMotion;

    /**
     * Prevents scrollFrameRunnable from being posted a second time while a frame is still pending.
     */
    public boolean frameScheduled;
    public long scrollStartTime;

    public boolean observerRegistered;

    public final ScheduleFrameRunnable scrollFrameRunnable = new ScheduleFrameRunnable(11, this);

    public TickerView(MainActivity mainActivity) {
        super(mainActivity, null, 0);
        // Direction 0 is left-to-right, which keeps the Gravity.LEFT placement and the translation
        // arithmetic the same under right-to-left locales.
        setLayoutDirection(0);

        setClipChildren(true);
        setClipToPadding(true);
        setMinimumHeight((int) dpToPx(42f));

        setClickable(true);
        setFocusable(true);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        View leftFade = new View(mainActivity);
        leftFade.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        this.leftEdgeFade = leftFade;

        View rightFade = new View(mainActivity);
        rightFade.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        this.rightEdgeFade = rightFade;

        // The handler is bound to the main looper, so observer callbacks arrive on the UI thread.
        DurationScaleObserver observer = new DurationScaleObserver(this, new Handler(Looper.getMainLooper()));
        this.durationScaleObserver = observer;

        ViewConfiguration configuration = ViewConfiguration.get(mainActivity);
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        this.autoScrollRunnable = new AutoScrollRunnable(14, this);

        // The fades are added before any content; rebuildContent later brings them back to the
        // front above each new content view.
        addView(leftEdgeFade);
        addView(rightEdgeFade);
        updateEdgeFades();
    }

    public static final void setOffset(TickerView ticker, float f) {
        ticker.setInteractiveOffset(f);
    }

    /**
     * Returns a dash for null, zero, NaN or infinite values; NaN and infinity fail the abs <=
     * MAX_VALUE test. Otherwise it formats the absolute value with 0 to 2 fraction digits, adds
     * the Arabic percent sign for language "fa" and "%" otherwise, and prefixes an up or down
     * arrow. Example: -1.234 in Locale.US gives "▼ 1.23%".
     */
    public static String formatChange(Double value, Locale locale) {
        if (value == null || !(Math.abs(value) <= Double.MAX_VALUE) || Intrinsics.areEqual(value, 0.0d)) {
            return "—";
        }
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(2);
        String str = format.format(Math.abs(value)) + (Intrinsics.areEqual(locale.getLanguage(), "fa") ? "٪" : "%");
        return (value > 0.0d ? "▲ " : "▼ ").concat(str);
    }

    /**
     * Walks the view tree recursively and recolours each TextView by its tag. Positive and
     * negative tags get fixed colours, the same ones buildTickerRow uses, no matter what the
     * arguments are. Views with any other tag keep their colour.
     */
    public static final void applyTickerColors(View view, int i, int i2) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Object tag = textView.getTag();
            if (Intrinsics.areEqual(tag, "ticker.primary")) {
                textView.setTextColor(i);
            } else if (Intrinsics.areEqual(tag, "ticker.secondary")) {
                textView.setTextColor(i2);
            } else if (Intrinsics.areEqual(tag, "ticker.positive")) {
                textView.setTextColor(-13381254);
            } else if (Intrinsics.areEqual(tag, "ticker.negative")) {
                textView.setTextColor(-41870);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i3 = 0; i3 < childCount; i3++) {
                View child = viewGroup.getChildAt(i3);
                child.getClass();
                applyTickerColors(child, i, i2);
            }
        }
    }

    /**
     * Maps the animator's fraction from 0 to 1 onto start + fraction × delta. Example: start 100
     * and delta -240 at fraction 0.5 give -20, which setInteractiveOffset wraps to contentWidth -
     * 20.
     */
    public static final void animateOffset(TickerView ticker, float f, float f2, ValueAnimator it) {
        it.getClass();
        Object animatedValue = it.getAnimatedValue();
        animatedValue.getClass();
        ticker.setInteractiveOffset(((Float) animatedValue).floatValue() * f2 + f);
    }

    /**
     * The double modulo keeps negative inputs in range. Example: width 500 and f = -20 give -20 %
     * 500 = -20, then +500 = 480, then 480 % 500 = 480. Having no content or a non-finite input
     * resets the offset to 0.
     */
    private final void setInteractiveOffset(float f) {
        float f2;
        int i = this.contentWidth;
        if (i <= 0 || !(Math.abs(f) <= Float.MAX_VALUE)) {
            f2 = 0.0f;
        } else {
            float f3 = i;
            f2 = ((f % f3) + f3) % f3;
        }
        this.scrollOffset = f2;
        View view = this.contentView;
        if (view != null) {
            view.setTranslationX(-f2);
        }
    }

    public final void addItemView(LinearLayout layout, TextView view, boolean z) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the first view in a row is added without the 6 dp start margin.
        if (!z) {
            layoutParams.setMarginStart((int) dpToPx(6f));
        }
        layout.addView(view, layoutParams);
    }

    public final void cancelOffsetAnimator() {
        ValueAnimator val = this.offsetAnimator;
        if (val != null) {
            // Listeners are removed before cancel so the fling listener gets no cancel or end
            // callback from an animator that is being discarded.
            val.removeAllUpdateListeners();
            val.removeAllListeners();
            val.cancel();
        }
        this.offsetAnimator = null;
    }

    /**
     * Adds the whole item list i times. Each item becomes a row followed by a bullet separator, so
     * every copy ends with a gap before the next copy starts.
     */
    public final LinearLayout buildTickerRow(int i) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setLayoutDirection(0);
        for (int i2 = 0; i2 < i; i2++) {
            for (ConversionRecord item : (List<ConversionRecord>) items) {
                Locale locale = currentLocale();
                // Each row takes its own direction from the configured locale, while the outer
                // strip stays left-to-right.
                boolean z = TextUtils.getLayoutDirectionFromLocale(locale) == 1;
                Integer num = this.primaryColor;
                int intValue = num != null ? num.intValue() : resolveThemeColor(android.R.attr.textColorPrimary, -1);
                Integer num2 = this.secondaryColor;
                int intValue2 = num2 != null ? num2.intValue() : resolveThemeColor(android.R.attr.textColorSecondary, -1275068417);
                String name = item.symbol;
                Double val = item.change;
                Locale locale2 = Locale.ROOT;
                locale2.getClass();
                String upperCase = name.toUpperCase(locale2);
                upperCase.getClass();
                String code = item.title;
                // A blank title falls back to the upper-cased symbol. The title then equals the
                // symbol, and the title view is left out.
                String str2 = StringsKt.isBlank(code) ? upperCase : code;
                boolean equalsIgnoreCase = str2.equalsIgnoreCase(upperCase);
                LinearLayout row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setLayoutDirection(z ? 1 : 0);

                row.setMinimumHeight((int) dpToPx(42f));
                row.setPadding((int) dpToPx(8f), 0, (int) dpToPx(8f), 0);
                row.setTag(item.symbol);

                TickerTextFormatter formatter = TickerTextFormatter.LTR;

                String nameText = formatter.wrap(upperCase);
                nameText.getClass();
                TextView tvName = createTickerText(nameText, intValue, 12.5f, true, 3);
                tvName.setTag("ticker.primary");

                // Only the title follows the locale's direction; everything else stays left-to-right.
                String codeText = (z ? TickerTextFormatter.RTL : formatter).wrap(str2);
                codeText.getClass();
                // Text direction 4 is right-to-left and 3 is left-to-right, so only the title
                // follows the locale.
                TextView tvCode = createTickerText(codeText, intValue2, 11.5f, false, z ? 4 : 3);
                tvCode.setTag("ticker.secondary");

                String priceStr = StringsKt.isBlank(item.price) ? "--" : item.price;
                String priceText = formatter.wrap(priceStr);
                priceText.getClass();
                TextView tvPrice = createTickerText(priceText, intValue, 12.5f, true, 3);
                tvPrice.setTag("ticker.primary");

                String changeText = formatter.wrap(formatChange(val, locale));
                changeText.getClass();

                int colorChange;
                // Uses the same test as formatChange, so the colour and tag agree with the arrow
                // or dash that is shown.
                if (val == null || !(Math.abs(val) <= Double.MAX_VALUE) || Intrinsics.areEqual(val, 0.0d)) {
                    colorChange = intValue2;
                } else {
                    colorChange = val.doubleValue() > 0.0d ? -13381254 : -41870;
                }

                TextView tvChange = createTickerText(changeText, colorChange, 11.5f, true, 3);
                tvChange.setTag((val == null || !(Math.abs(val) <= Double.MAX_VALUE) || Intrinsics.areEqual(val, 0.0d))
                        ? "ticker.secondary"
                        : (val.doubleValue() > 0.0d ? "ticker.positive" : "ticker.negative"));

                // Left-to-right rows show the symbol, then the title if it differs. Right-to-left
                // rows show the title in place of the symbol when it differs, and the symbol
                // otherwise. Price and change always follow. Example: symbol "usd" with title
                // "Dollar" gives "USD Dollar price change" left-to-right, and "Dollar price
                // change" right-to-left.
                if (!z) {
                    addItemView(row, tvName, true);
                    if (!equalsIgnoreCase) {
                        addItemView(row, tvCode, false);
                    }
                } else if (!equalsIgnoreCase) {
                    addItemView(row, tvCode, true);
                } else {
                    addItemView(row, tvName, true);
                }

                addItemView(row, tvPrice, false);
                addItemView(row, tvChange, false);
                layout.addView(row);

                Integer num3 = this.secondaryColor;
                int sepColor = num3 != null
                        ? num3.intValue()
                        : resolveThemeColor(android.R.attr.textColorSecondary, -1275068417);

                TextView separator = createTickerText("•", sepColor, 11.5f, false, 3);
                separator.setTag("ticker.secondary");
                separator.setPadding((int) dpToPx(5f), 0, (int) dpToPx(5f), 0);
                layout.addView(separator);
            }
        }
        return layout;
    }

    public final Locale currentLocale() {
        LocaleList locales = getResources().getConfiguration().getLocales();
        locales.getClass();
        // Uses the first configured locale, or the JVM default when the list is empty.
        Locale def = locales.isEmpty() ? Locale.getDefault() : locales.get(0);
        def.getClass();
        return def;
    }

    /**
     * Reads the live translation of the content view rather than scrollOffset, so it reflects any
     * move made to the view since scrollOffset was last stored. It falls back to scrollOffset when
     * there is no content view.
     */
    public final float currentOffset() {
        View view = this.contentView;
        if (view == null) {
            return this.scrollOffset;
        }
        float translationX = -view.getTranslationX();
        float f = this.contentWidth;
        if (f <= 0.0f || !(Math.abs(translationX) <= Float.MAX_VALUE)) {
            return 0.0f;
        }
        return ((translationX % f) + f) % f;
    }

    public final float dpToPx(float f) {
        return (getResources().getDisplayMetrics().density * f);
    }

    public final float getEdgeFadeWidthDp() {
        return this.edgeFadeWidthDp;
    }

    public final boolean getReduceMotion() {
        return this.reduceMotion;
    }

    public final float getScrollSpeedDpPerSecond() {
        return this.scrollSpeedDpPerSecond;
    }

    public final void rebuildContent(float currentOffset) {
        TickerContentLayout currentContent = this.contentView;
        // No items: the content view and its description are dropped, and contentWidth returns to
        // 0, which stops auto scroll and touch handling.
        if (this.items.isEmpty()) {
            if (currentContent != null) {
                removeView(currentContent);
            }
            this.contentView = null;
            this.contentWidth = 0;
            setContentDescription(null);
            invalidate();
            return;
        }
        // Before the first measure pass the height is 0, so rows are measured against 42 dp
        // instead.
        Integer height = this.getMeasuredHeight();
        if (height <= 0) {
            height = null;
        }
        int height1 = View.MeasureSpec.makeMeasureSpec(height != null ? height : (int) dpToPx(42f),
                View.MeasureSpec.EXACTLY);

        // Repeat the items until one copy is at least as wide as the view.
        int repeatCount = 1;
        // A single copy is measured only to find how many copies it takes to span the view.
        View t = buildTickerRow(1);
        View view = t;
        view.measure(ZERO_MEASURE_SPEC, height1);
        int width = getWidth();
        int measuredWidth = view.getMeasuredWidth();
        if (width > 0 && measuredWidth > 0) {
            double d = width;
            // Example: a view 1080 px wide and a copy 400 px wide give ceil(2.7) = 3 copies per
            // half. The count is capped at 512 and stays 1 when either width is still unknown.
            repeatCount = (int) Math.ceil(d / measuredWidth);
            repeatCount = RangesKt.coerceIn(repeatCount, 1, 512);
        }
        // Two identical halves side by side: at offset contentWidth the second half stands exactly
        // where the first began, so wrapping back to 0 shows no jump.
        View newFirstContent = buildTickerRow(repeatCount);
        LinearLayout newSecondContent = buildTickerRow(repeatCount);
        TickerContentLayout tickerContentLayout = new TickerContentLayout(Objects.requireNonNull(getContext()));
        tickerContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        tickerContentLayout.setGravity(Gravity.CENTER_VERTICAL);
        tickerContentLayout.setLayoutDirection(0);
        // Value 4 hides the rows and their descendants from accessibility; the strip exposes the
        // joined content description instead.
        tickerContentLayout.setImportantForAccessibility(4);
        tickerContentLayout.addView(newFirstContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tickerContentLayout.addView(newSecondContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tickerContentLayout.measure(ZERO_MEASURE_SPEC, height1);

        // contentWidth is the first half's width after the parent was measured, which includes the
        // trailing separator.
        this.contentWidth = newFirstContent.getMeasuredWidth();
        float nextOffset = 0.0f;
        float issueNo = this.contentWidth;
        if (issueNo > 0.0f && Math.abs(currentOffset) <= Float.MAX_VALUE) {
            float f3 = issueNo;
            nextOffset = ((currentOffset % f3) + f3) % f3;
        }
        this.scrollOffset = nextOffset;
        tickerContentLayout.setTranslationX(-nextOffset);
        // Clears any pending frame callback before the views are swapped; updateAutoScroll at the
        // end restarts scrolling if it is allowed.
        stopAutoScroll(false);
        if (currentContent != null) {
            removeView(currentContent);
        }

        this.contentView = tickerContentLayout;
        addView(tickerContentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        // Newly added content would otherwise be drawn over the fades.
        this.leftEdgeFade.bringToFront();
        this.rightEdgeFade.bringToFront();

        Locale locale = currentLocale();
        // A limit of -1 joins every item, with no truncation.
        setContentDescription(CollectionsKt.joinToString(this.items, ", ", "", "", -1, "...",
                new ContentDescriptionJoiner(7, this, locale)));
        requestLayout();
        invalidate();
        updateAutoScroll(false);
    }

    public final int resolveThemeColor(int attr, int defaultColor) {
        TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(new int[]{attr});
        obtainStyledAttributes.getClass();
        try {
            return obtainStyledAttributes.getColor(0, defaultColor);
        } finally {
            // The styled attributes are recycled even if getColor throws.
            obtainStyledAttributes.recycle();
        }
    }

    /**
     * Does nothing if a frame is already pending, scrolling is off or canAutoScroll refuses. With
     * z true it runs on the next animation frame.
     */
    public final void scheduleAutoScroll(boolean z) {
        if (this.frameScheduled || !this.autoScrolling || !canAutoScroll()) {
            return;
        }
        this.frameScheduled = true;
        if (z) {
            postOnAnimation(this.scrollFrameRunnable);
            return;
        }
        // Align the next frame to a 32 ms boundary of the uptime clock.
        long j = SystemClock.uptimeMillis();
        long j2 = j;
        if (j2 < 0) {
            j2 = 0;
        }
        // Example: uptime 1000 gives 1000 % 32 = 8, so the delay is 24 and the frame lands at
        // 1024. An uptime exactly on a boundary waits a full 32 ms.
        long j3 = 32;
        long j4 = j2 % j3;
        postOnAnimationDelayed(this.scrollFrameRunnable, j4 == 0 ? j3 : j3 - j4);
    }

    public final void setColors(int backgroundColor, int primaryColor, int secondaryColor2) {
        setBackgroundColor(backgroundColor);
        Integer currentPrimaryColor = this.primaryColor;
        // True when either text colour changes or was previously unset, so existing content is
        // recoloured only when needed.
        boolean z2 = currentPrimaryColor == null ||
                currentPrimaryColor != primaryColor ||
                this.secondaryColor == null ||
                this.secondaryColor != secondaryColor2;

        this.backgroundColor = backgroundColor;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor2;
        // The fades take their gradients from the background colour, so they are rebuilt on every
        // call.
        updateEdgeFades();

        if (z2 && this.primaryColor != null && this.secondaryColor != null) {
            View view = this.contentView;
            if (view != null) {
                applyTickerColors(view, primaryColor, secondaryColor2);
            }
        }
        invalidate();
    }

    /**
     * Auto scroll needs the view attached, visible and marked by hasFocusContent, with items
     * present, a positive contentWidth, a finite positive duration scale and reduceMotion off.
     */
    public final boolean canAutoScroll() {
        boolean z = this.attachedToWindow;
        boolean z2 = this.hasFocusContent;
        boolean z3 = this.windowVisible;
        boolean isEmpty = this.items.isEmpty();
        int i = this.contentWidth;
        float f = this.durationScale;
        boolean z4 = this.reduceMotion;

        boolean fin = false;
        if (Math.abs(f) <= Float.MAX_VALUE && f > 0.0f) {
            fin = true;
        }
        return z && z2 && z3 && !isEmpty && i > 0 && fin && !z4;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attachedToWindow = true;
        this.windowVisible = isShown() && getWindowVisibility() == View.VISIBLE;

        // The observer is registered at most once per attachment. If the registration is refused
        // with a SecurityException, the flag stays false and onDetachedFromWindow skips
        // unregistering.
        if (!observerRegistered) {
            try {
                ContentResolver contentResolver = getContext().getContentResolver();
                Uri uri = Settings.Global.getUriFor("animator_duration_scale");
                contentResolver.registerContentObserver(uri, false, this.durationScaleObserver);
                observerRegistered = true;
            } catch (SecurityException e) {
                observerRegistered = false;
            }
        }

        float duration;
        try {
            ContentResolver contentResolver = getContext().getContentResolver();
            // Falls back to a scale of 1 when the setting is absent or reading it is refused.
            duration = Settings.Global.getFloat(contentResolver, "animator_duration_scale", 1.0f);
        } catch (SecurityException e2) {
            duration = 1.0f;
        }

        this.durationScale = duration;
        updateAutoScroll(false);
        updateAutoScroll(false);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        configuration.getClass();
        super.onConfigurationChanged(configuration);
        // Locale, density or text size may have changed, so the rows are rebuilt while the current
        // offset is kept.
        rebuildContent(currentOffset());
    }

    @Override
    public final void onDetachedFromWindow() {
        // The offset is captured from the live translation before the flags are cleared, because
        // updateAutoScroll would otherwise reset the translation.
        this.scrollOffset = currentOffset();
        this.attachedToWindow = false;
        this.windowVisible = false;
        removeCallbacks(this.autoScrollRunnable);
        cancelOffsetAnimator();

        VelocityTracker tracker = this.velocityTracker;
        if (tracker != null) {
            tracker.recycle();
        }
        this.velocityTracker = null;
        this.dragging = false;
        stopAutoScroll(false);

        if (observerRegistered) {
            // An IllegalStateException from unregistering is ignored, and the flag is cleared
            // either way.
            try {
                ContentResolver contentResolver = getContext().getContentResolver();
                contentResolver.unregisterContentObserver(this.durationScaleObserver);
            } catch (IllegalStateException ignored) {
            }
            observerRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        motionEvent.getClass();
        // Takes every touch away from the children whenever there are items, so dragging is
        // handled here.
        return !this.items.isEmpty();
    }

    @Override
    public final void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // Only width changes matter, because width sets how many copies rebuildContent repeats.
        if (newWidth != oldWidth && !this.items.isEmpty()) {
            rebuildContent(currentOffset());
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        motionEvent.getClass();
        if (this.items.isEmpty() || this.contentWidth <= 0) {
            return super.onTouchEvent(motionEvent);
        }

        int actionMasked = motionEvent.getActionMasked();
        boolean consumed;
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            // A touch stops any fling, pending resume and auto scroll, and takes the live offset
            // as the start of the drag.
            removeCallbacks(this.autoScrollRunnable);
            cancelOffsetAnimator();
            this.dragging = true;
            this.scrollOffset = currentOffset();
            stopAutoScroll(false);
            this.lastTouchX = motionEvent.getX();

            VelocityTracker old = this.velocityTracker;
            if (old != null) {
                old.recycle();
            }

            VelocityTracker newTracker = VelocityTracker.obtain();
            newTracker.addMovement(motionEvent);
            this.velocityTracker = newTracker;

            ViewParent parent = getParent();
            if (parent != null) {
                // Keeps parent scroll containers from taking the horizontal drag.
                parent.requestDisallowInterceptTouchEvent(true);
            }
            return true;
        } else if (actionMasked != MotionEvent.ACTION_MOVE) {
            float velocity;
            VelocityTracker tracker;
            if (actionMasked == MotionEvent.ACTION_UP) {
                tracker = this.velocityTracker;
                if (tracker != null) {
                    tracker.addMovement(motionEvent);
                }

                velocity = 0.0f;
                tracker = this.velocityTracker;
                if (tracker != null) {
                    // Units of 1000 give pixels per second, capped at maxFlingVelocity.
                    tracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                }

                tracker = this.velocityTracker;
                if (tracker != null) {
                    velocity = tracker.getXVelocity();
                }

                tracker = this.velocityTracker;
                if (tracker != null) {
                    tracker.recycle();
                }

                this.velocityTracker = null;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }

                // Example: a release at 2000 px/s with the finger moving right gives a delta of
                // -480, so over 420 ms the content slides right, the same way the drag moved it.
                if (Math.abs(velocity) >= this.minFlingVelocity) {
                    // Fling: glide the offset in the direction of the swipe.
                    float start = this.scrollOffset;
                    float velF = velocity;
                    float f = velF * 0.24f;

                    ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                    animator.setDuration(420L);
                    animator.setInterpolator(new DecelerateInterpolator(2.0f));
                    animator.addUpdateListener((ValueAnimator animation) -> animateOffset(this, start, -f, animation));
                    animator.addListener(new FlingAnimatorListener(7, this));
                    animator.start();

                    this.offsetAnimator = animator;
                } else {
                    // A slow release leaves the content where it stopped and resumes auto scroll
                    // after 900 ms.
                    removeCallbacks(this.autoScrollRunnable);
                    postDelayed(this.autoScrollRunnable, 900L);
                }
                // Every release, including a fling, counts as a click for listeners and
                // accessibility.
                super.performClick();
                return true;
            } else if (actionMasked == MotionEvent.ACTION_CANCEL) {
                tracker = this.velocityTracker;
                if (tracker != null) {
                    tracker.recycle();
                }

                this.velocityTracker = null;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }

                removeCallbacks(this.autoScrollRunnable);
                postDelayed(this.autoScrollRunnable, 900L);
                consumed = true;
            } else {
                consumed = super.onTouchEvent(motionEvent);
            }
            return consumed;
        } else {
            VelocityTracker tracker = this.velocityTracker;
            if (tracker != null) {
                tracker.addMovement(motionEvent);
            }

            float x = motionEvent.getX();
            // The offset falls by the finger's movement, so the content follows the finger.
            // Example: a move of +10 px turns offset 300 into 290.
            float moved = x - this.lastTouchX;
            this.lastTouchX = motionEvent.getX();
            setInteractiveOffset(this.scrollOffset - moved);
            return true;
        }
    }

    @Override
    public final void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Follows the aggregated visibility, which also changes when an ancestor is hidden.
        this.windowVisible = isVisible;
        updateAutoScroll(false);
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        this.windowVisible = (visibility == View.VISIBLE) && isShown();
        updateAutoScroll(false);
    }

    public final void stopAutoScroll(boolean keepPosition) {
        // With keepPosition the live translation is stored first; otherwise scrollOffset keeps its
        // old value.
        if (keepPosition) {
            this.scrollOffset = currentOffset();
        }
        this.autoScrolling = false;
        this.frameScheduled = false;
        this.scrollStartTime = 0L;
        removeCallbacks(this.scrollFrameRunnable);
    }

    @Override
    public final boolean performClick() {
        super.performClick();
        return true;
    }

    public final TextView createTickerText(
            String text,
            int color,
            float textSize,
            boolean bold,
            int textDirection
    ) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        // Sizes are in sp, so they follow the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setIncludeFontPadding(false);
        // A single line with no ellipsis lets the rows measure at their full text width under the
        // unspecified width spec.
        view.setSingleLine(true);
        view.setEllipsize(null);
        view.setTextDirection(textDirection);
        view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        view.setGravity(Gravity.CENTER_VERTICAL);

        if (bold) {
            Typeface base = view.getTypeface();
            int style = Typeface.BOLD;
            view.setTypeface(base, style);
        }

        return view;
    }

    public final void updateEdgeFades() {
        int fadeWidth = (int) this.dpToPx(this.edgeFadeWidthDp);
        if (fadeWidth < 0) {
            fadeWidth = 0;
        }

        // Keeps the background's RGB with alpha 0, so the gradient fades only in alpha.
        int transparent = androidx.core.graphics.ColorUtils.setAlphaComponent(this.backgroundColor, 0);

        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(
                fadeWidth,
                -1,
                Gravity.LEFT
        );
        this.leftEdgeFade.setLayoutParams(leftParams);

        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(
                fadeWidth,
                -1,
                Gravity.RIGHT
        );
        this.rightEdgeFade.setLayoutParams(rightParams);

        int desiredColor = this.backgroundColor;

        this.leftEdgeFade.setBackground(
                new GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{desiredColor, transparent}
                )
        );

        this.rightEdgeFade.setBackground(
                new GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        new int[]{transparent, desiredColor}
                )
        );

        boolean hasPx = fadeWidth > 0;
        // A width of 0 hides both fades.
        this.leftEdgeFade.setVisibility(hasPx ? View.VISIBLE : View.GONE);
        this.rightEdgeFade.setVisibility(hasPx ? View.VISIBLE : View.GONE);
    }

    public final void updateAutoScroll(boolean force) {
        boolean canRun = this.canAutoScroll();

        // When scrolling is not allowed, the position is saved in scrollOffset but the view is
        // shown at translation 0. A later start restores the saved offset.
        if (!canRun) {
            this.scrollOffset = this.currentOffset();
            this.stopAutoScroll(false);
            View view = this.contentView;
            if (view != null) {
                view.setTranslationX(0.0F);
            }
            return;
        }

        // While a drag is active nothing starts. A scroll that is already running is restarted
        // only when force is set.
        boolean blocked = this.dragging || this.autoScrolling && !force;
        if (blocked) {
            return;
        }

        float stableOffset;
        if (force) {
            // A forced restart keeps the position currently on screen, not the last stored offset.
            stableOffset = this.currentOffset();
        } else {
            stableOffset = this.scrollOffset;
        }

        View contentLayout = this.contentView;
        if (contentLayout != null && this.contentWidth > 0) {
            // Clearing frameScheduled here ensures scheduleAutoScroll(true) is not skipped by an
            // old pending frame.
            this.stopAutoScroll(false);

            int width = this.contentWidth;

            float newOffset;
            if (width <= 0 || !(Math.abs(stableOffset) <= Float.MAX_VALUE)) {
                newOffset = 0.0F;
            } else {
                float widthFloat = (float) width;
                newOffset = ((stableOffset % widthFloat) + widthFloat) % widthFloat;
            }

            this.scrollOffset = newOffset;
            contentLayout.setTranslationX(-this.scrollOffset);

            this.autoScrolling = true;
            this.scrollStartTime = SystemClock.uptimeMillis();
            this.scheduleAutoScroll(true);
        }
    }

    public final void setEdgeFadeWidthDp(float f) {
        Float f1;
        // Negative, NaN or infinite widths fall back to 16 dp; 0 is accepted and hides the fades.
        if (Math.abs(f) <= Float.MAX_VALUE && f >= 0.0f) {
            f1 = Float.valueOf(f);
        } else {
            f1 = null;
        }
        this.edgeFadeWidthDp = f1 != null ? f1.floatValue() : 16.0F;
        updateEdgeFades();
    }

    public final void setReduceMotion(boolean z) {
        // Skips a restart when the value does not change.
        if (this.reduceMotion == z) {
            return;
        }

        this.reduceMotion = z;
        updateAutoScroll(false);
    }

    public final void setScrollSpeedDpPerSecond(float f) {
        float scrollSpeed;
        if (Math.abs(f) <= Float.MAX_VALUE && f > 0.0f) {
            scrollSpeed = f;
        } else {
            scrollSpeed = 0;
        }
        // Zero, negative, NaN or infinite speeds fall back to 45 dp per second. The forced update
        // restarts scrolling from the position currently on screen.
        this.scrollSpeedDpPerSecond = scrollSpeed != 0.0f ? scrollSpeed : 45.0F;
        updateAutoScroll(true);
    }

}
