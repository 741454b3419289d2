/*
 * Builds one quote row for a market list and inserts it into a container before an anchor; it runs
 * as a no-argument function that returns Unit. It may first add a thin separator. It then builds a
 * row with a label line (name plus stale, unit and closed badges), a bold price and a change pill.
 * The pill's colours depend on the sign of the change and on whether the symbol is an inverse
 * indicator. The layout is vertical or horizontal and mirrors for right-to-left. Separators and
 * rows at or past visibleFrom are collected in separatorViews, and their visibility is tied to
 * item.value.
 */
package unnamed;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.example.widgetbonbast.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import rateo.app.R;

public final class MarketRowBuilder
implements Function0 {
    public final MainActivity activity;
    /**
     * Collects both the separators and the rows whose position is at or beyond visibleFrom.
     */
    public final ArrayList separatorViews;
    public final LinearLayout container;
    public final int containerId;
    public final String containerTag;
    public final ActionHolder rowParent;
    public final boolean rtl;
    public final boolean vertical;
    /**
     * The first position whose views take their visibility from item.value; views at earlier
     * positions keep their default visibility.
     */
    public final int visibleFrom;
    /**
     * A Triple of the symbol, the already formatted price string, and the change as a nullable
     * Double.
     */
    public final kotlin.Triple quote;
    public final int position;
    /**
     * Symbols that get a closed badge; the match is exact, by set membership.
     */
    public final LinkedHashSet closedSymbols;
    /**
     * Symbols that get a stale badge next to their name.
     */
    public final LinkedHashSet staleSymbols;
    public final BooleanHolder item;
    /**
     * Passed to the row's click listener together with the raw symbol.
     */
    public final LinkedHashMap clickHandlers;
    /**
     * The unit shown in each symbol's change text; a symbol with no entry falls back to "%".
     */
    public final LinkedHashMap unitLabels;

    public MarketRowBuilder(MainActivity activity, int position, String containerTag, int visibleFrom, BooleanHolder item,
            ArrayList separatorViews, kotlin.Triple quote, LinkedHashSet closedSymbols, LinkedHashSet staleSymbols,
            int containerId, boolean vertical, ActionHolder rowParent, LinearLayout container, boolean rtl,
            LinkedHashMap clickHandlers, LinkedHashMap unitLabels) {
        this.activity = activity;
        this.position = position;
        this.containerTag = containerTag;
        this.visibleFrom = visibleFrom;
        this.item = item;
        this.separatorViews = separatorViews;
        this.quote = quote;
        this.closedSymbols = closedSymbols;
        this.staleSymbols = staleSymbols;
        this.containerId = containerId;
        this.vertical = vertical;
        this.rowParent = rowParent;
        this.container = container;
        this.rtl = rtl;
        this.clickHandlers = clickHandlers;
        this.unitLabels = unitLabels;
    }

    @Override
    public final Object invoke() {
        int rowFlags = MainActivity.CLASS_INIT;
        MainActivity mainActivity = this.activity;
        // The theme decides each text colour and the stroke colour once, up front; every view
        // below reuses these four values.
        boolean dark = mainActivity.isDarkTheme();
        int primaryColor = mainActivity.getColor(dark ? R.color.text_primary_dark : R.color.text_primary_light);
        int secondaryColor = mainActivity.getColor(dark ? R.color.text_secondary_dark : R.color.text_secondary_light);
        int tertiaryColor = mainActivity.getColor(dark ? R.color.text_tertiary_dark : R.color.text_tertiary_light);
        int strokeColor = mainActivity.getColor(dark ? R.color.stroke_dark : R.color.stroke_light);
        int position = this.position;
        int visibleFrom = this.visibleFrom;
        BooleanHolder item = this.item;
        ArrayList separatorViews = this.separatorViews;
        ActionHolder rowParent = this.rowParent;
        LinearLayout container = this.container;
        // A separator goes above every row except the first. If the container tag is non-empty,
        // the first row gets one too. For example, position 0 with an empty tag adds none, while
        // position 2 always adds one.
        if (position > 0 || this.containerTag.length() > 0) {
            View view = new View(mainActivity);
            view.setBackgroundColor(strokeColor);
            view.setAlpha(0.55f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mainActivity.dp(1));
            layoutParams.topMargin = mainActivity.dp(4);
            layoutParams.bottomMargin = mainActivity.dp(4);
            // The separator is inserted before the anchor held by rowParent, so it ends up just
            // ahead of the row that is inserted the same way below.
            MainActivity.addViewBeforeAnchor(rowParent, container, view, layoutParams);
            // This uses the same visibility rule as the row itself, so a hidden row never leaves
            // its own separator showing.
            if (position >= visibleFrom) {
                view.setVisibility(item.value ? 0 : 8);
                separatorViews.add(view);
            }
        }
        kotlin.Triple quote = this.quote;
        String symbol = (String) quote.getFirst();
        String price = (String) quote.getSecond();
        Double change = (Double) quote.getThird();
        boolean closed = this.closedSymbols.contains(symbol);
        // For these indicators a rise is bad news, so the change colours are swapped.
        List inverseIndicators = CollectionsKt.listOf(new String[]{"CPI", "PCE", "Unemployment", "Jobless"});
        // The match is a case-insensitive substring test; for example, "US CPI YoY" counts as an
        // inverse indicator.
        boolean inverted = false;
        if (!inverseIndicators.isEmpty()) {
            Iterator iterator = inverseIndicators.iterator();
            while (iterator.hasNext()) {
                if (!StringsKt.contains(symbol, (String) iterator.next(), true)) continue;
                inverted = true;
                break;
            }
        }
        // The background and text colour for a change that is null or exactly zero; both are
        // overwritten below when the change is signed.
        int neutralBackground = dark ? 452984831 : 301989888;
        int changeColor = dark ? tertiaryColor : secondaryColor;
        LinearLayout row = new LinearLayout(mainActivity);
        boolean vertical = this.vertical;
        row.setOrientation(vertical ? 1 : 0);
        boolean rtl = this.rtl;
        row.setLayoutDirection(rtl ? 1 : 0);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Vertical rows stack two lines, so they get a taller minimum height (56 against 48 dp)
        // and more padding (6 against 2 dp).
        row.setMinimumHeight(mainActivity.dp(vertical ? 56 : 48));
        row.setPadding(0, mainActivity.dp(vertical ? 6 : 2), 0, mainActivity.dp(vertical ? 6 : 2));
        row.setClickable(true);
        row.setFocusable(true);
        // The theme's selectable background is set as the foreground so touch feedback draws over
        // the row; the TypedArray is recycled right after it is read.
        TypedArray typedArray = mainActivity.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        row.setForeground(typedArray.getDrawable(0));
        typedArray.recycle();
        // Taps go to RowClickListener with the handler map, the unmodified symbol and the
        // activity.
        row.setOnClickListener(new RowClickListener(this.clickHandlers, symbol, mainActivity));
        LinearLayout labelRow = new LinearLayout(mainActivity);
        labelRow.setOrientation(LinearLayout.HORIZONTAL);
        labelRow.setGravity((rtl ? 5 : 3) | 0x10);
        labelRow.setLayoutDirection(rtl ? 1 : 0);
        // Removes every case-insensitive " (Toman)" and trims the result, so "Gold (Toman)" shows
        // as "Gold"; the unit appears as a badge instead.
        String name = StringsKt.trim(StringsKt.replace(symbol, " (Toman)", "", true)).toString();
        TextView nameView = new TextView(mainActivity);
        nameView.setText(name);
        // This tag and the other role tags mark each view's role; nothing in this method reads
        // them.
        nameView.setTag("pulse.role.secondary");
        nameView.setTextColor(secondaryColor);
        nameView.setTextSize(13.0f);
        nameView.setIncludeFontPadding(false);
        nameView.setMaxLines(1);
        TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;
        nameView.setEllipsize(ellipsize);
        nameView.setTextDirection(rtl ? 4 : 3);
        nameView.setTextAlignment(1);
        nameView.setGravity((rtl ? 5 : 3) | 0x10);
        // Zero width with weight 1 lets the name take the space the badges leave, and a long name
        // ellipsizes instead of pushing the badges out.
        nameView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        labelRow.addView(nameView);
        if (this.staleSymbols.contains(symbol)) {
            TextView staleBadge = new TextView(mainActivity);
            staleBadge.setText(mainActivity.getString(R.string.label_stale));
            staleBadge.setTag("pulse.role.badge");
            staleBadge.setTextColor(tertiaryColor);
            staleBadge.setTextSize(8.5f);
            staleBadge.setTypeface(Typeface.DEFAULT_BOLD);
            staleBadge.setIncludeFontPadding(false);
            staleBadge.setPadding(mainActivity.dp(5), mainActivity.dp(2), mainActivity.dp(5), mainActivity.dp(2));
            staleBadge.setBackground(mainActivity.roundedBackground(dark ? 452984831 : 268435456, strokeColor, 8));
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(mainActivity.dp(6));
            labelRow.addView(staleBadge, params);
        }
        // The check uses the original symbol, before "(Toman)" is removed from the display name.
        boolean toman = StringsKt.contains(symbol, "(Toman)", true);
        int containerId = this.containerId;
        // The Toman badge appears when the symbol mentions Toman or the row is in one of the three
        // Iran containers. Otherwise the three other listed containers get a USD badge, and any
        // other container gets no unit badge.
        boolean showToman = toman || CollectionsKt.listOf(new Integer[]{R.id.containerPulseMarketRowsIran,
                R.id.containerPulseStockRowsIran, R.id.containerPulseCryptoRowsIran}).contains(containerId);
        // The badge text depends only on whether the default locale's language is "fa".
        boolean persian = Intrinsics.areEqual(Locale.getDefault().getLanguage(), "fa");
        if (showToman) {
            String unit = persian ? "\u062a\u0648\u0645\u0627\u0646" : "TMN";
            int badgeBackground = dark ? 452984831 : 234881024;
            TextView unitBadge = new TextView(mainActivity);
            unitBadge.setText(unit);
            unitBadge.setTag("pulse.role.badge");
            unitBadge.setTextColor(tertiaryColor);
            unitBadge.setTextSize(9.5f);
            unitBadge.setTypeface(Typeface.DEFAULT_BOLD);
            unitBadge.setIncludeFontPadding(false);
            unitBadge.setPadding(mainActivity.dp(6), mainActivity.dp(2), mainActivity.dp(6), mainActivity.dp(2));
            unitBadge.setBackground(mainActivity.roundedBackground(badgeBackground, badgeBackground, 8));
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // For rtl the 6 dp gap moves from the start margin to the end margin.
            params.setMarginStart(rtl ? 0 : mainActivity.dp(6));
            params.setMarginEnd(rtl ? mainActivity.dp(6) : 0);
            unitBadge.setLayoutParams(params);
            labelRow.addView(unitBadge);
        } else if (CollectionsKt.listOf(new Integer[]{R.id.containerPulseMarketRows, R.id.containerPulseStockRows,
                R.id.containerPulseCryptoRows}).contains(containerId)) {
            int badgeBackground = dark ? 452984831 : 234881024;
            TextView unitBadge = new TextView(mainActivity);
            unitBadge.setText("USD");
            unitBadge.setTag("pulse.role.badge");
            unitBadge.setTextColor(tertiaryColor);
            unitBadge.setTextSize(9.5f);
            unitBadge.setTypeface(Typeface.DEFAULT_BOLD);
            unitBadge.setIncludeFontPadding(false);
            unitBadge.setPadding(mainActivity.dp(6), mainActivity.dp(2), mainActivity.dp(6), mainActivity.dp(2));
            unitBadge.setBackground(mainActivity.roundedBackground(badgeBackground, badgeBackground, 8));
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(rtl ? 0 : mainActivity.dp(6));
            params.setMarginEnd(rtl ? mainActivity.dp(6) : 0);
            unitBadge.setLayoutParams(params);
            labelRow.addView(unitBadge);
        }
        // The closed badge is added last, after the name, the stale badge and any unit badge.
        if (closed) {
            int badgeBackground = dark ? 452984831 : 234881024;
            TextView closedBadge = new TextView(mainActivity);
            closedBadge.setText(mainActivity.getString(R.string.label_closed));
            closedBadge.setTag("pulse.role.badge");
            closedBadge.setTextColor(tertiaryColor);
            closedBadge.setTextSize(9.5f);
            closedBadge.setTypeface(Typeface.DEFAULT_BOLD);
            closedBadge.setIncludeFontPadding(false);
            closedBadge.setPadding(mainActivity.dp(6), mainActivity.dp(2), mainActivity.dp(6), mainActivity.dp(2));
            closedBadge.setBackground(mainActivity.roundedBackground(badgeBackground, badgeBackground, 8));
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(mainActivity.dp(5));
            labelRow.addView(closedBadge, params);
        }
        TextView priceView = new TextView(mainActivity);
        priceView.setText(price);
        priceView.setTag("pulse.role.primary");
        priceView.setTextColor(primaryColor);
        priceView.setTextSize(15.5f);
        Typeface typeface = Typeface.DEFAULT_BOLD;
        priceView.setTypeface(typeface);
        priceView.setIncludeFontPadding(false);
        priceView.setMaxLines(1);
        priceView.setEllipsize(ellipsize);
        // The price shrinks in 1 sp steps between 11 and 16 sp to fit its single line before the
        // ellipsis is needed.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(priceView, 11, 16, 1, TypedValue.COMPLEX_UNIT_SP);
        // The price aligns to the edge opposite the name; the vertical layout below replaces this
        // with start alignment.
        priceView.setGravity((rtl ? 3 : 5) | 0x10);
        priceView.setTextDirection(3);
        TextView changeView = new TextView(mainActivity);
        String unitLabel = (String) this.unitLabels.get(symbol);
        // A symbol with no unit label has its change formatted with "%".
        changeView.setText(MainActivity.formatChange(mainActivity, change, unitLabel == null ? "%" : unitLabel));
        // Positive and negative changes get opposite colours, and inverse indicators swap them. A
        // null or zero change keeps the neutral text colour. For example, CPI at +0.3 takes the
        // colour a normal symbol uses for a fall.
        if (change != null) {
            if (change > 0.0) {
                changeColor = inverted ? -1548950 : -14498466;
            } else if (change < 0.0) {
                changeColor = inverted ? -14498466 : -1548950;
            }
        }
        // The pill background follows the same sign and inversion rules as the text colour.
        int changeBackground = neutralBackground;
        if (change != null) {
            if (change > 0.0) {
                changeBackground = inverted ? 417881450 : 404931934;
            } else if (change < 0.0) {
                changeBackground = inverted ? 404931934 : 417881450;
            }
        }
        // The tag separates a signed change from a null or zero one.
        changeView.setTag(change != null && !Intrinsics.areEqual(change, 0.0) ? "pulse.role.change" : "pulse.role.change_neutral");
        changeView.setTextColor(changeColor);
        changeView.setTextSize(12.5f);
        changeView.setTypeface(typeface);
        changeView.setIncludeFontPadding(false);
        changeView.setSingleLine(true);
        changeView.setGravity(Gravity.CENTER);
        // The 78 dp minimum gives all change pills a common minimum width.
        changeView.setMinWidth(mainActivity.dp(78));
        changeView.setPadding(mainActivity.dp(8), mainActivity.dp(5), mainActivity.dp(8), mainActivity.dp(5));
        changeView.setBackground(mainActivity.roundedBackground(changeBackground, changeBackground, 14));
        // In the vertical layout the label line sits on top, with price and change side by side
        // below it. The value row is forced left-to-right whatever rtl is.
        if (vertical) {
            row.addView(labelRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout valueRow = new LinearLayout(mainActivity);
            valueRow.setOrientation(LinearLayout.HORIZONTAL);
            valueRow.setLayoutDirection(0);
            valueRow.setGravity(Gravity.CENTER_VERTICAL);
            priceView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            valueRow.addView(priceView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            ViewGroup.MarginLayoutParams changeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            changeParams.setMarginStart(mainActivity.dp(8));
            valueRow.addView(changeView, changeParams);
            LinearLayout.LayoutParams valueRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            valueRowParams.topMargin = mainActivity.dp(5);
            row.addView(valueRow, valueRowParams);
        } else {
            // In the horizontal layout, label and price split the leftover width 1.4 : 1 beside a
            // fixed 78 dp change column. For example, a 300 dp row minus 78 + 8 + 16 dp leaves 198
            // dp: about 115.5 dp for the label and 82.5 dp for the price.
            row.addView(labelRow, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.4f));
            ViewGroup.MarginLayoutParams priceParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            priceParams.setMarginEnd(mainActivity.dp(16));
            row.addView(priceView, priceParams);
            ViewGroup.MarginLayoutParams changeParams = new LinearLayout.LayoutParams(mainActivity.dp(78), ViewGroup.LayoutParams.WRAP_CONTENT);
            changeParams.setMarginStart(mainActivity.dp(8));
            row.addView(changeView, changeParams);
        }
        // The row is inserted after its separator through the same anchor, which keeps the order
        // separator then row.
        MainActivity.addViewBeforeAnchor(rowParent, container, row, null);
        // Rows from visibleFrom onward take their visibility from item.value and join the
        // separators in separatorViews.
        if (position >= visibleFrom) {
            row.setVisibility(item.value ? 0 : 8);
            separatorViews.add(row);
        }
        return Unit.INSTANCE;
    }
}
