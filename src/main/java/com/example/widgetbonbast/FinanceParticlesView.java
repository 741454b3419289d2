/*
 * Draws a field of currency-like symbols whose opacity pulses over time, as a background view that
 * never consumes touches. onSizeChanged builds a particle list sized to the view's area. onDraw
 * colors each particle with getSymbolColor and blends between the dark and light palettes while a
 * transition fraction is set. Animation may run only while the view is attached, enabled, visible
 * in its window and shown. The attach, detach and visibility callbacks keep those flags current
 * and call updateAnimationState, which either posts the single frame callback or cancels it.
 */
package com.example.widgetbonbast;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.random.Random;
import kotlin.random.RandomKt;
import kotlin.ranges.RangesKt;
import unnamed.Particle;
import unnamed.ScheduleFrameRunnable;

public final class FinanceParticlesView extends View {
    public final Paint paint;
    public final Random random;
    /**
     * Rebuilt on every non-empty size change. onDraw draws nothing until particlesReady is set by
     * the first build.
     */
    public final ArrayList<Particle> particles = new ArrayList<>();

    public final ArrayList<View> extraViews = new ArrayList();

    public boolean particlesReady;
    public boolean lightMode;
    /**
     * Together with isShown, these three flags gate animation in canAnimate.
     */
    public boolean attached;
    public boolean enabled;
    public boolean windowVisible;
    /**
     * Set while the frame callback is posted, so scheduleFrame never posts it a second time.
     */
    public boolean frameScheduled;
    public long lastFrameTime;

    public final List<String> symbols = CollectionsKt.listOf(new String[]{"₿", "$", "€", "﷼", "\uD83C\uDDEE\uD83C\uDDF7", "◎"});

    /**
     * Null when no palette transition is running. Otherwise it is a blend fraction, clamped to
     * 0..1 in onDraw, from the fromLight palette toward the toLight palette.
     */
    public Float transition = null;
    public boolean fromLight;
    public boolean toLight;

    public FinanceParticlesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);

        new Paint(Paint.ANTI_ALIAS_FLAG).setStyle(Paint.Style.FILL);

        // Seed the generator from the clock and discard its first 64 outputs
        long seedTime = System.currentTimeMillis();
        int seedLow = (int) seedTime;
        int seedHigh = (int) (seedTime >> 32);
        int seedInverted = ~seedLow;
        // The Kotlin Random(long) factory gives a seeded generator, so two views built in the same
        // millisecond produce the same layout.
        Random generator = RandomKt.Random(seedTime);
        if ((seedHigh | seedLow | seedInverted) == 0) {
            throw new IllegalArgumentException("Initial state must have at least one non-zero element.");
        }
        for (int warmup = 0; warmup < 64; warmup++) {
            generator.nextInt();
        }
        this.random = generator;
    }

    /**
     * Maps a symbol and a base alpha to a color. The dark palette keeps the alpha as given with
     * bright channels. The light palette uses muted channels and scales the alpha per symbol:
     * alpha 100 for "$" becomes (int)(100 * 0.58) = 58. Symbols not listed fall to the default
     * branch in both palettes.
     */
    public static int getSymbolColor(String symbol, int alpha, boolean light) {
        if (!light) {
            switch (symbol) {
                case "$":
                    return Color.argb(alpha, 120, 220, 120);
                case "€":
                    return Color.argb(alpha, 120, 180, 255);
                case "₿":
                    return Color.argb(alpha, 247, 147, 26);
                case "﷼":
                    return Color.argb(alpha, 180, 140, 255);
                case "\uD83C\uDDEE\uD83C\uDDF7":
                    return Color.argb(alpha, 255, 255, 255);
                default:
                    return Color.argb(alpha, 255, 215, 90);
            }
        }

        switch (symbol) {
            case "$":
                return Color.argb((int)(alpha * 0.58f), 74, 128, 98);
            case "€":
                return Color.argb((int)(alpha * 0.58f), 86, 116, 164);
            case "₿":
                return Color.argb((int)(alpha * 0.62f), 181, 128, 54);
            case "﷼":
                return Color.argb((int)(alpha * 0.52f), 128, 110, 158);
            case "\uD83C\uDDEE\uD83C\uDDF7":
                return Color.argb((int)(alpha * 0.38f), 95, 95, 95);
            default:
                return Color.argb((int)(alpha * 0.48f), 130, 130, 130);
        }
    }

    /**
     * The one callback object that scheduleFrame posts and updateAnimationState removes. Reusing
     * the same instance lets removeCallbacks match it.
     */
    public final ScheduleFrameRunnable frameCallback = new ScheduleFrameRunnable(6, this);

    /**
     * This only requests a redraw. The palette change takes effect on the next onDraw.
     */
    public final void setLightMode(boolean value) {
        this.lightMode = value;
        invalidate();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero or negative size keeps the previous particles and their ready state.
        if (w <= 0 || h <= 0) {
            return;
        }
        particles.clear();
        // One particle per 45000 square pixels, clamped to 18..42. A 1080 by 1920 view gives
        // 2073600 / 45000 = 46, clamped to 42. A 400 by 300 view gives 2, raised to 18.
        int count = RangesKt.coerceIn((int)(w * h / 45000.0f), 18, 42);


        for (int z = 0; z < count; z++) {
            float x = random.nextFloat() * w;
            float y = random.nextFloat() * h;
            // Each axis speed is uniform in -0.35..0.35.
            float speedX = random.nextFloat() * 0.7F - 0.35F;
            float speedY = random.nextFloat() * 0.7F - 0.35F;
            // nextInt(22, 44) excludes the upper bound, so text sizes run from 22 to 43.
            float textSize = random.nextInt(22, 44);
            // The phase covers one full turn, 0 to 2π, so particles pulse out of step with each
            // other.
            float phase = random.nextFloat() * 6.2831855F;
            String symbol = (String)CollectionsKt.random(symbols, random);
            symbol.getClass();

            Particle particle = new Particle();
            particle.x = x;
            particle.y = y;
            particle.speedX = speedX;
            particle.speedY = speedY;
            particle.textSize = textSize;
            particle.phase = phase;
            particle.symbol = symbol;
            // The starting alpha and scale are placeholders. onDraw overwrites both on its first
            // pass.
            particle.alpha = 80;
            particle.scale = 1.0F;
            particle.hiddenUntil = 0L;
            particles.add(particle);
        }
        particlesReady = true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        event.getClass();
        return false;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.getClass();
        super.onDraw(canvas);
        if (!particlesReady) return;

        double time = System.currentTimeMillis();
        long now = System.currentTimeMillis();

        for (Particle p : particles) {
            // A particle whose hiddenUntil lies in the future is skipped for this frame.
            if (p.hiddenUntil > now) {
                continue;
            }

            float pulse = (((float)Math.sin(time / 900.0f + p.phase) + 1.0f) / 2.0f);
            // The pulse swings between 0 and 1 with a period of 900·2π ms, about 5.65 s. That
            // gives a raw alpha of 25..81. Light mode then raises the floor to 34, while the dark
            // range of 20..90 leaves the value unchanged.
            int alpha = (int)((0.10f + 0.22f * pulse) * 255);
            if (lightMode) {
                alpha = RangesKt.coerceIn(alpha, 34, 120);
            } else {
                alpha = RangesKt.coerceIn(alpha, 20, 90);
            }

            boolean flicker = 0 > now;
            float scale = 1.0f;
            if (flicker) {
                float phase = RangesKt.coerceIn((0L - now) / 400.0f, 0.0f, 1.0f);
                scale = 1.0f + 0.18f * (float) Math.sin((1.0f - phase) * Math.PI);
                alpha = alpha + 50;
                if (alpha > 180) {
                    alpha = 180;
                }
            }

            p.scale = scale;
            p.alpha = alpha;
            paint.setTextSize(p.textSize * scale);

            // During a transition, both palettes are computed at the same alpha. Otherwise color2
            // equals color and no blending happens.
            int color = transition == null ? getSymbolColor(p.symbol, alpha, lightMode) : getSymbolColor(p.symbol, alpha, fromLight);
            int color2 = transition == null ? color : getSymbolColor(p.symbol, alpha, toLight);

            int finalColor = color;
            if (transition != null) {
                // Each ARGB channel is interpolated linearly. With f = 0.5, a red channel going
                // from 120 to 74 gives (int)((74 - 120) * 0.5 + 120) = 97.
                float f = RangesKt.coerceIn((float) transition, 0.0f, 1.0f);
                int a1 = Color.alpha(color);
                int a2 = Color.alpha(color2);
                int finalA = (int)((a2 - a1) * f + a1);
                int r1 = Color.red(color);
                int r2 = Color.red(color2);
                int finalR = (int)((r2 - r1) * f + r1);
                int g1 = Color.green(color);
                int g2 = Color.green(color2);
                int finalG = (int)((g2 - g1) * f + g1);
                int b1 = Color.blue(color);
                int b2 = Color.blue(color2);
                int finalB = (int)((b2 - b1) * f + b1);
                finalColor = Color.argb(finalA, finalR, finalG, finalB);
            }

            paint.setColor(finalColor);
            canvas.drawText(p.symbol, p.x, p.y, paint);
        }

        for (View view : extraViews) {
            throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    /**
     * True only when the view is attached, enabled, window-visible and shown all at once.
     */
    public final boolean canAnimate() {
        boolean value = attached;
        boolean value1 = enabled;
        boolean value2 = windowVisible;
        boolean value3 = this.isShown();
        return value && value1 && value2 && value3;

    }

    public final void scheduleFrame(boolean immediate) {
        // Returning early while a frame is pending keeps at most one callback in the queue.
        if (frameScheduled || !canAnimate()) {
            return;
        }
        frameScheduled = true;

        ScheduleFrameRunnable callback = frameCallback;


        if (immediate) {
            postOnAnimation(callback);
        } else {
            long uptimeMillis = SystemClock.uptimeMillis();
            if (uptimeMillis < 0) {
                uptimeMillis = 0;
            }
            // Align the next frame to a 32 ms boundary
            long delay = 32 - uptimeMillis % 32;
            // At uptime 1000 ms, 1000 % 32 = 8, so the delay is 24 ms. An uptime that is an exact
            // multiple of 32 waits the full 32 ms.
            postOnAnimationDelayed(callback, delay);
        }

    }

    public final void updateAnimationState() {
        if (canAnimate()) {
            scheduleFrame(true);
        } else {
            // Stopping removes the posted callback and clears frameScheduled, so a later start can
            // post again.
            removeCallbacks(frameCallback);
            frameScheduled = false;
            lastFrameTime = 0L;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // The view counts as window-visible only if it is shown and its window is VISIBLE.
        windowVisible = isShown() && getWindowVisibility() == VISIBLE;
        updateAnimationState();
    }

    @Override
    public final void onDetachedFromWindow() {
        // The flags are cleared first so that updateAnimationState takes the stop branch and
        // removes any pending frame.
        attached = false;
        windowVisible = false;
        updateAnimationState();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        windowVisible = visibility == VISIBLE && isShown();
        updateAnimationState();
    }

    @Override
    public final void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // The aggregated visibility replaces the window-based value computed in the other
        // callbacks.
        windowVisible = isVisible;
        updateAnimationState();
    }
}
