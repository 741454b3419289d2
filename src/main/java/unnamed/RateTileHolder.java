/*
 * Binds one rate tile card, which has a front face with the value, unit and trend and a back face
 * with per-period deltas and a buy row. The constructor looks up every child view once, and
 * applyColors later paints them for the current theme. updateTrendChip shows the text from
 * formatDelta in one of three sign colors, and applyColors also rebuilds the chip from the stored
 * currentDelta. The static helpers choose delta colors, currency symbols and alpha-adjusted
 * colors.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.LocaleList;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.math.MathUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.example.widgetbonbast.MiniTrendView;
import com.google.android.material.card.MaterialCardView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import rateo.app.R;

public final class RateTileHolder extends RecyclerView.ViewHolder {
    public final Function1 imageLoader;
    public final Function1 colorResolver;
    public final ContentDescriptionJoiner clickListener;
    public final RateTileCallbacks trendHelper;
    public final MaterialCardView cardView;
    public final TextView iconView;
    public final TextView titleView;
    public final TextView codeView;
    public final TextView mainValueView;
    public final TextView mainValueFullView;
    public final TextView unitView;
    public final MiniTrendView miniTrendView;
    public final TextView trendChipView;
    public final View trendRowView;
    public final View frontFaceView;
    public final View backFaceView;
    public final TextView backTitleView;
    public final TextView backIconView;
    public final View backDividerView;
    public final LinearLayout backStatsPanel;
    public final TextView delta1hView;
    public final TextView delta24hView;
    public final TextView delta7dView;
    public final TextView delta30dView;
    public final TextView label1hView;
    public final TextView label24hView;
    public final TextView label7dView;
    public final TextView label30dView;
    public final TextView buyValueView;
    public final TextView buyBadgeView;
    public final View buyRowView;
    public final ImageView shareImageView;
    public final TextView backHintView;

    public boolean isBound;
    public boolean hasTrendData;
    public boolean flipped;
    public boolean flipAnimating;
    public String boundId;
    /**
     * The delta that applyColors feeds back into updateTrendChip; null keeps the chip hidden.
     */
    public Double currentDelta;
    public String symbolText = "";

    /**
     * The device's touch slop in pixels, read once at construction.
     */
    public final int touchSlop;
    public float startX;
    public float startY;
    public long lastUpdateTime;

    public RateTileHolder(View view, ContentDescriptionJoiner imageLoader, Function1 colorResolver,
            ContentDescriptionJoiner clickListener, RateTileCallbacks trendHelper) {
        super(view);
        this.imageLoader = imageLoader;
        this.colorResolver = colorResolver;
        this.clickListener = clickListener;
        this.trendHelper = trendHelper;
        iconView = (TextView) view.findViewById(R.id.tvIcon);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        codeView = (TextView) view.findViewById(R.id.tvCode);
        cardView = (MaterialCardView) view.findViewById(R.id.card);
        shareImageView = (ImageView) view.findViewById(R.id.ivShare);
        mainValueView = (TextView) view.findViewById(R.id.tvMain);
        mainValueFullView = (TextView) view.findViewById(R.id.tvMainFull);
        unitView = (TextView) view.findViewById(R.id.tvUnit);
        trendRowView = view.findViewById(R.id.rowTrend);
        miniTrendView = (MiniTrendView) view.findViewById(R.id.miniTrend);
        trendChipView = (TextView) view.findViewById(R.id.tvTrendChip);
        frontFaceView = view.findViewById(R.id.frontFace);
        backFaceView = view.findViewById(R.id.backFace);
        backTitleView = (TextView) view.findViewById(R.id.tvBackTitle);
        backIconView = (TextView) view.findViewById(R.id.tvBackIcon);
        backDividerView = view.findViewById(R.id.vBackDivider);
        backStatsPanel = (LinearLayout) view.findViewById(R.id.backStatsPanel);
        delta1hView = (TextView) view.findViewById(R.id.tvDelta1h);
        delta24hView = (TextView) view.findViewById(R.id.tvDelta24h);
        delta7dView = (TextView) view.findViewById(R.id.tvDelta7d);
        delta30dView = (TextView) view.findViewById(R.id.tvDelta30d);
        label1hView = (TextView) view.findViewById(R.id.tvLabel1h);
        label24hView = (TextView) view.findViewById(R.id.tvLabel24h);
        label7dView = (TextView) view.findViewById(R.id.tvLabel7d);
        label30dView = (TextView) view.findViewById(R.id.tvLabel30d);
        buyRowView = view.findViewById(R.id.rowBuy);
        buyValueView = (TextView) view.findViewById(R.id.tvBuyValue);
        buyBadgeView = (TextView) view.findViewById(R.id.tvBuyBadge);
        backHintView = (TextView) view.findViewById(R.id.tvBackHint);
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        // Posted so the work runs later on the view's message queue, after the constructor has
        // returned.
        shareImageView.post(new IndexedRunnable(9, this, view));
    }

    public final void updateTrendChip(Double delta) {
        TextView chip = this.trendChipView;
        // A null delta hides and empties the chip but leaves trendRowView's visibility as it was.
        if (delta == null) {
            chip.setVisibility(View.GONE);
            chip.setText("");
            return;
        }

        this.trendRowView.setVisibility(View.VISIBLE);
        chip.setText(formatDelta(delta));
        chip.setVisibility(View.VISIBLE);

        // Positive, negative and exactly zero deltas each get their own fixed color; NaN fails
        // both comparisons and gets the zero color.
        int trendColor = delta > 0.0 ? -12203670 : delta < 0.0 ? -1548950 : -6774093;
        chip.setTextColor(trendColor);

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(dpToPx(11.0F));
        // Fill and stroke reuse the trend color at alpha 22 and 55 out of 255.
        background.setColor(withAlpha(trendColor, 22));

        // The stroke is 0.8 dp truncated to whole pixels but never below 1: density 1.0 gives 0.8,
        // which truncates to 0 and is raised to 1, while density 3.0 gives 2.
        int stroke = (int) (this.itemView.getResources().getDisplayMetrics().density * 0.8F);
        if (stroke < 1) stroke = 1;

        background.setStroke(stroke, withAlpha(trendColor, 55));
        chip.setBackground(background);
    }

    public final void applyColors(
            int bgColor,
            int primaryTextColor,
            int secondaryTextColor,
            int themeIconColor,
            int swatchColor,
            int strokeColor
    ) {
        this.cardView.setCardBackgroundColor(bgColor);

        float density = this.itemView.getResources().getDisplayMetrics().density;
        // Same rule as the trend chip stroke: 0.8 dp, but at least 1 pixel.
        int bodyCottonCandy = (int) (0.8F * density);
        if (bodyCottonCandy < 1) bodyCottonCandy = 1;

        this.cardView.setStrokeWidth(bodyCottonCandy);
        this.cardView.setStrokeColor(strokeColor);

        this.titleView.setTextColor(primaryTextColor);
        this.codeView.setTextColor(secondaryTextColor);
        this.iconView.setTextColor(primaryTextColor);
        this.mainValueView.setTextColor(primaryTextColor);
        this.mainValueFullView.setTextColor(secondaryTextColor);
        this.unitView.setTextColor(themeIconColor);

        // The chart uses the chip's up and down colors, but for flat it uses the theme icon color
        // rather than the chip's fixed neutral color.
        this.miniTrendView.upColor = -12203670;
        this.miniTrendView.downColor = -1548950;
        this.miniTrendView.flatColor = themeIconColor;
        this.miniTrendView.invalidate();

        // Rebuilds the chip from the stored delta; its colors depend only on the sign, not on the
        // arguments passed here.
        updateTrendChip(this.currentDelta);

        int darkBgColor = this.itemView.getContext().getColor(R.color.card_bg_dark);
        // Dark mode is detected only by exact equality with card_bg_dark; any other background,
        // even a dark one, gets the light badge surface.
        boolean isDark = bgColor == darkBgColor;

        int chipBgRes = isDark ? R.color.surface_dark_2 : R.color.surface_light_2;
        int chipBgColor = this.itemView.getContext().getColor(chipBgRes);

        ColorStateList chipBgTone = ColorStateList.valueOf(chipBgColor);
        this.buyBadgeView.setBackgroundTintList(chipBgTone);
        this.buyBadgeView.setTextColor(secondaryTextColor);

        this.buyValueView.setTextColor(primaryTextColor);
        this.backTitleView.setTextColor(primaryTextColor);
        this.backIconView.setTextColor(primaryTextColor);
        this.backHintView.setTextColor(themeIconColor);
        this.label1hView.setTextColor(themeIconColor);
        this.label24hView.setTextColor(themeIconColor);
        this.label7dView.setTextColor(themeIconColor);
        this.label30dView.setTextColor(themeIconColor);

        // The divider, panel fill and panel stroke use alpha 95, 235 and 120 out of 255 over the
        // given colors.
        int dividerColor = withAlpha(strokeColor, 95);
        this.backDividerView.setBackgroundColor(dividerColor);

        final float radius = dpToPx(14.0F);
        GradientDrawable panelBg = new GradientDrawable();
        panelBg.setShape(GradientDrawable.RECTANGLE);
        panelBg.setCornerRadius(radius);
        panelBg.setColor(withAlpha(bgColor, 235));

        int panelStrokeWidth = (int) (0.8F * this.itemView.getResources().getDisplayMetrics().density);
        if (panelStrokeWidth < 1) panelStrokeWidth = 1;

        panelBg.setStroke(panelStrokeWidth, withAlpha(strokeColor, 120));
        this.backStatsPanel.setBackground(panelBg);
        this.shareImageView.setColorFilter(swatchColor);
    }

    public static void applyDeltaTextColor(TextView view, Double delta) {
        // null gets a fourth color, separate from the three sign colors.
        int semanticColor = delta != null
                ? delta.doubleValue() > 0.0 ? -12203670
                : (delta.doubleValue() < 0.0 ? -1548950 : -6774093)
                : -10194812;

        view.setTextColor(semanticColor);
    }

    public static final boolean isSignificant(Double delta) {
        // 0.05 is the smallest magnitude that formatDelta's one-decimal HALF_UP rounding does not
        // turn into zero: 0.05 rounds to 0.1, while 0.049 rounds to 0.0; null is never
        // significant.
        return delta != null && Math.abs(delta.doubleValue()) >= 0.05;
    }

    public static String getCurrencySymbol(Tile tile) {
        String code = tile.code;
        String group = tile.group;
        // The checks run in order and the first match wins, so code GOLD18 in group crypto gets Au
        // rather than the GOLD18 symbol. Code and group prefixes are case-sensitive, and only the
        // title check ignores case.
        if (StringsKt.startsWith(code, "USDT", false)) return "\u20AE";
        if (StringsKt.startsWith(code, "BTC", false)) return "\u20BF";
        if (StringsKt.startsWith(group, "crypto", false) && StringsKt.startsWith(code, "GOLD", false))
            return "Au";
        if (StringsKt.startsWith(code, "GOLD18", false) || StringsKt.startsWith(tile.title, "Gold 18", true))
            return "\u25C6";
        return CurrencyFlags.flagFor(code, group);
    }

    public final float dpToPx(float value) {
        // For example, 11 dp at density 2.75 gives 30.25 px.
        return value * this.itemView.getResources().getDisplayMetrics().density;
    }

    // Returns a View text-direction value for the given direction.
    public static int directionCode(RateoDirection direction) {
        int ordinal = direction.ordinal();
        // Ordinal 0 maps to 3 and ordinal 1 maps to 4; any further enum constant would throw
        // NoWhenBranchMatchedException.
        if (ordinal != 0) {
            if (ordinal == 1) {
                return 4;
            }
            throw new kotlin.NoWhenBranchMatchedException();
        }
        return 3;
    }

    public final String formatDelta(Double delta) {
        Locale faLocale = BidiFormat.FA_LOCALE;
        Resources resources = this.itemView.getResources();
        LocaleList localeList = resources.getConfiguration().getLocales();
        // The first configured resource locale decides the digits and the percent sign, with the
        // JVM default used when the list gives null.
        Locale locale = localeList.get(0);
        if (locale == null) locale = Locale.getDefault();

        RateoFormattedText numText;
        // Null, NaN and infinite deltas all show a dash: NaN fails the <= test, and infinities
        // exceed Double.MAX_VALUE.
        if (delta == null || !(Math.abs(delta) <= Double.MAX_VALUE)) {
            RateoDirection direction = BidiFormat.isRtlLocale(locale)
                    ? RateoDirection.RTL : RateoDirection.LTR;
            String dash = "\u2014";
            numText = new RateoFormattedText(dash, BidiFormat.wrapBidi(dash, direction), direction);
        } else {
            // BigDecimal.valueOf goes through the decimal string, so 0.15 rounds HALF_UP to 0.2
            // rather than to 0.1 as its binary value would.
            BigDecimal rounded = BigDecimal.valueOf(delta)
                    .setScale(1, RoundingMode.HALF_UP);

            // The sign is taken from the rounded value, so -0.04 rounds to zero and gets no sign,
            // while -0.05 becomes -0.1 and gets a minus sign character.
            int signum = rounded.signum();
            String sign = switch (signum) {
                case -1 -> "\u2212";
                case 0 -> "";
                case 1 -> "+";
                default -> "";
            };

            // The number is formatted without a sign, and the sign prefix is added separately.
            double absVal = rounded.abs().doubleValue();
            DecimalFormat df = BidiFormat.createFormat(
                    locale, 1, 1, false
            );

            String numericPart = df.format(absVal);

            // Languages starting with fa get their own percent character, and all others use %.
            String rawPercent = StringsKt.startsWith(locale.getLanguage(), "fa", false) ? "\u066A" : "%";
            // For 1.25 in an English locale, this is "+", then the formatted 1.3, then "%".
            String signed = sign + numericPart + rawPercent;

            numText = BidiFormat.toLtrFormatted(signed);
        }
        return numText.plain;
    }

    public static int withAlpha(int argb, int alpha) {
        // Alpha is clamped to 0–255 and the color's own alpha is discarded, so alpha 300 becomes
        // 255 and -5 becomes 0.
        int clampedAlpha = MathUtils.clamp(alpha, 0, 255);
        return Color.argb(clampedAlpha, Color.red(argb), Color.green(argb), Color.blue(argb));
    }
}
