/*
 * Backs a RecyclerView of flippable rate tiles. allItems holds the full list given to setItems.
 * applyFilter derives visibleItems from it using filterQuery, and item count, ids and binding all
 * read visibleItems. onBindViewHolder builds each tile from its Tile and the adapter's current
 * settings: locale direction, priceMode, darkTheme for colors and hideMode for the action button.
 * setters change those settings and then refresh the rows.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import rateo.app.R;

public final class RateTileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared object handed to every RateTileHolder created by this adapter.
     */
    public final ContentDescriptionJoiner store;
    /**
     * Passed unchanged to each holder along with store.
     */
    public final Function1 callbacks;

    /**
     * Full tile list in the order given to setItems; filtered-out tiles stay here.
     */
    public final ArrayList allItems;
    /**
     * Tiles actually shown; adapter positions index into this list, and applyFilter rebuilds it
     * from allItems.
     */
    public final ArrayList visibleItems;

    /**
     * Chooses which resolved price becomes the main value in onBindViewHolder; starts as BOTH.
     */
    public PriceMode priceMode;
    /**
     * Matched against lowercased tile code and title without lowering the query itself, so it must
     * be lowercase to match. Blank means no filtering.
     */
    public String filterQuery;
    /**
     * Selects the dark color resources in onBindViewHolder; starts true.
     */
    public boolean darkTheme;
    /**
     * When true, each tile's action button hides the tile instead of sharing it.
     */
    public boolean hideMode;
    /**
     * Tile ids in insertion order; cleared on entering hide mode and cut down to ids still present
     * in setItems.
     */
    public final LinkedHashSet pinnedIds;

    public RateTileAdapter(ContentDescriptionJoiner store, Function1 callbacks) {
        this.store = store;
        this.callbacks = callbacks;
        this.allItems = new ArrayList();
        this.visibleItems = new ArrayList();
        this.priceMode = PriceMode.BOTH;
        this.filterQuery = "";
        this.darkTheme = true;
        this.pinnedIds = new LinkedHashSet();
        // A newly built adapter has no observers yet, so this check passes. Stable ids must be set
        // before any observer registers.
        if (hasObservers()) {
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
        setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        return visibleItems.size();
    }

    // 64-bit FNV-1a hash of the tile id
    @Override
    public final long getItemId(int position) {
        // The id depends only on the tile's id string, so a tile keeps the same item id when the
        // list is reordered or filtered.
        String id = ((Tile) visibleItems.get(position)).id;
        // Hashes UTF-16 chars, not bytes. For an empty id the loop never runs and this starting
        // value is returned as is.
        long hash = -0x340d631b7bdddcdbL;
        for (int i = 0; i < id.length(); i++) {
            hash ^= id.charAt(i);
            // Long multiplication wraps modulo 2^64, so no overflow check is needed.
            hash *= 0x100000001b3L;
        }
        return hash;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tile_square, parent, false);
        // Each holder gets the shared store and callbacks plus two helper objects bound to this
        // adapter.
        return new RateTileHolder(
                itemView,
                store,
                callbacks,
                new ContentDescriptionJoiner(9, this),
                new RateTileCallbacks(3, this));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe only because onCreateViewHolder is the sole source of holders and always builds a
        // RateTileHolder.
        RateTileHolder holder2 = (RateTileHolder) holder;
        TextView delta30dView = holder2.delta30dView;
        TextView delta7dView = holder2.delta7dView;
        TextView delta24hView = holder2.delta24hView;
        TextView delta1hView = holder2.delta1hView;
        TextView backSymbolView = holder2.backIconView;
        TextView symbolView = holder2.iconView;

        Tile tile = (Tile) this.visibleItems.get(position);

        // Settings are read once here, so the whole bind uses one consistent snapshot. Note which
        // fields feed which locals: darkTheme becomes hiddenMode and hideMode becomes pinned.
        PriceMode mode = this.priceMode;
        boolean fallbackToMarket = StringsKt.isBlank(this.filterQuery);
        boolean hiddenMode = this.darkTheme;
        boolean pinned = this.hideMode;

        TextView rateTitleView = holder2.backTitleView;
        TextView subtitleView = holder2.unitView;
        TextView priceView = holder2.mainValueView;
        TextView codeView = holder2.codeView;
        TextView titleView = holder2.titleView;
        View frontFaceView = holder2.frontFaceView;
        View backFaceView = holder2.backFaceView;
        ImageView shareImageView = holder2.shareImageView;
        TextView buyValueView = holder2.buyValueView;
        TextView exactValueView = holder2.mainValueFullView;
        View itemView = holder2.itemView;

        List trend24h = tile.trend24h;
        String code = tile.code;
        String group = tile.group;
        String title = tile.title;
        Double change7d = tile.change7d;
        Double change30d = tile.change30d;
        Double change1h = tile.change1h;
        Double change24h = tile.change24h;

        // Records which tile this recycled holder now shows. clickListener is then asked, by id,
        // whether that tile is flipped; it must return a Boolean.
        String id = holder2.boundId = tile.id;
        boolean flipped = (Boolean) holder2.clickListener.invoke(id);
        MaterialCardView cardView = holder2.cardView;

        // Reset any in-flight flip animation and show the stored face
        if (flipped) {
            // A recycled holder may still carry a running flip or leftover rotation, scale or
            // elevation from another tile. Both branches reset these to neutral and differ only in
            // which face is visible.
            cardView.animate().cancel();
            holder2.flipped = true;
            holder2.flipAnimating = false;
            cardView.setRotationY(0.0f);
            cardView.setAlpha(1.0f);
            cardView.setScaleX(1.0f);
            cardView.setScaleY(1.0f);
            cardView.setRotationX(0.0f);
            cardView.setTranslationZ(0.0f);
            cardView.setCardElevation(holder2.dpToPx(2.0f));
            backFaceView.setVisibility(View.VISIBLE);
            backFaceView.setAlpha(1.0f);
            backFaceView.setRotationY(0.0f);
            frontFaceView.setVisibility(View.GONE);
            frontFaceView.setAlpha(1.0f);
            frontFaceView.setRotationY(0.0f);
        } else {
            cardView.animate().cancel();
            holder2.flipped = false;
            holder2.flipAnimating = false;
            cardView.setRotationY(0.0f);
            cardView.setAlpha(1.0f);
            cardView.setScaleX(1.0f);
            cardView.setScaleY(1.0f);
            cardView.setCardElevation(holder2.dpToPx(2.0f));
            cardView.setRotationX(0.0f);
            cardView.setTranslationZ(0.0f);
            frontFaceView.setVisibility(View.VISIBLE);
            frontFaceView.setAlpha(1.0f);
            frontFaceView.setRotationY(0.0f);
            backFaceView.setVisibility(View.GONE);
            backFaceView.setAlpha(1.0f);
            backFaceView.setRotationY(0.0f);
        }

        Context context = itemView.getContext();
        String titleFormatted2 = WidgetStyle.getRateTitle(context, tile);

        Context context2 = itemView.getContext();

        Configuration config = context2.getResources().getConfiguration();

        // Uses the first configured locale and falls back to the JVM default when it is absent.
        Locale bestLocale = config.getLocales().get(0);
        if (bestLocale == null) {
            bestLocale = Locale.getDefault();
        }

        Locale locale = BidiFormat.FA_LOCALE;
        // Kept as 1 or 0 because it is also passed directly as a View layout direction: 1 is RTL
        // and 0 is LTR.
        int rtl = BidiFormat.isRtlLocale(bestLocale) ? 1 : 0;

        // 18-karat gold is detected by code or by a case-insensitive title match, and it is
        // labelled "18K" instead of its code.
        boolean goldDisplay = Intrinsics.areEqual(code, "GOLD18")
                || StringsKt.contains(title, "Gold 18", true);

        String displayCode;
        if (goldDisplay) {
            displayCode = "18K";
        } else {
            Locale locale2 = Locale.US;
            // Locale.US keeps uppercasing free of locale-specific case rules.
            displayCode = code.toUpperCase(locale2);
        }

        // A blank formatted title falls back to the display code.
        String titleForUi = StringsKt.isBlank(titleFormatted2) ? displayCode : titleFormatted2;

        boolean rtlTitle = BidiFormat.isRtlLocale(bestLocale);
        // Existing bidi control characters are stripped from the trimmed text. Wrapped forms are
        // then built from the plain forms: the title in the locale's direction, the code always
        // LTR.
        String titlePlain = BidiFormat.stripBidiControls(StringsKt.trim(titleForUi).toString());
        String codePlain = BidiFormat.stripBidiControls(StringsKt.trim(displayCode).toString());
        RateoDirection ltr = RateoDirection.LTR;
        RateoDirection rtlDirection = RateoDirection.RTL;
        String titleWrapped = BidiFormat.wrapBidi(titlePlain, rtlTitle ? rtlDirection : ltr);
        RateoDirection titleDirection = rtlTitle ? rtlDirection : ltr;
        RateoFormattedText titleText = new RateoFormattedText(titlePlain, titleWrapped, titleDirection);
        String codeWrapped = BidiFormat.wrapBidi(codePlain, ltr);
        RateoFormattedText codeText = new RateoFormattedText(codePlain, codeWrapped, ltr);

        // In an RTL locale the title goes on the main line and the code underneath. Otherwise the
        // code leads and the title is secondary.
        RateoFormattedText primaryText = rtl != 0
                ? titleText
                : codeText;
        RateoFormattedText secondaryText = rtl != 0
                ? codeText
                : titleText;

        // Sell and buy values are resolved separately through Checks.resolvePrice, and either may
        // be null.
        Long bestBid = Checks.resolvePrice(context2, tile, tile.sell);
        Long buyPrice = Checks.resolvePrice(context2, tile, tile.buy);
        // Ordinals 0 and 2 take the sell price and ordinal 1 the buy price. Any other ordinal
        // throws.
        int ordinal = mode.ordinal();
        Long primaryPrice;
        if (ordinal == 0) {
            primaryPrice = bestBid;
        } else if (ordinal == 1) {
            primaryPrice = buyPrice;
        } else if (ordinal == 2) {
            primaryPrice = bestBid;
        } else {
            throw new kotlin.NoWhenBranchMatchedException();
        }

        Double rawPrice = tile.marketPrice;
        if (rawPrice != null) {
            double rawPriceVal = rawPrice.doubleValue();
            // The market price is dropped in BUY mode and when it is NaN, infinite, zero or
            // negative. For example, 0.0 becomes null, so the resolved primary price is formatted
            // instead.
            if (mode == PriceMode.BUY || !(Math.abs(rawPriceVal) <= Double.MAX_VALUE) || !(rawPriceVal > 0.0)) {
                rawPrice = null;
            }
        }

        // The market price is used only for tiles not priced in toman. Otherwise the resolved
        // primary price goes through BidiFormat.formatAmount.
        RateoFormattedAmount primaryDisplay = rawPrice != null && !Checks.isPricedInToman(tile)
                ? formatRateoPrice(rawPrice.doubleValue(), bestLocale)
                : BidiFormat.formatAmount(primaryPrice, bestLocale);

        RateoFormattedText exactText = primaryDisplay.exact;
        RateoFormattedText displayText = primaryDisplay.display;

        // A second buy line needs BOTH mode, both prices positive and different, and group
        // currency or coin. For example, sell 600000 and buy 590000 shows it; equal prices hide
        // it.
        boolean showBuy = mode == PriceMode.BOTH
                && bestBid != null
                && bestBid > 0
                && buyPrice != null
                && buyPrice > 0
                && !buyPrice.equals(bestBid)
                && (Intrinsics.areEqual(group, "currency") || Intrinsics.areEqual(group, "coin"));

        RateoFormattedAmount buyDisplay = showBuy ? BidiFormat.formatAmount(buyPrice, bestLocale) : null;

        String subtitleBase;
        // The unit label comes from the tile's pricing. Non-toman tiles get the USD label; toman
        // tiles get Rial or Toman depending on Checks.getPriceUnit. The wording follows the stored
        // UI language, default "en", with the fa-language label when it is "fa".
        if (!Checks.isPricedInToman(tile)) {
            SharedPreferences helper3 = context2.getSharedPreferences("dolarrates_ui", Context.MODE_PRIVATE);
            String str = helper3.getString("Locale.Helper.Selected.Language", "en");
            subtitleBase = (str != null ? str : "en").equals("fa") ? "\u062f\u0644\u0627\u0631" : "USD";
        } else if (Checks.getPriceUnit(context2).equals("rial")) {
            SharedPreferences helper = context2.getSharedPreferences("dolarrates_ui", Context.MODE_PRIVATE);
            String str = helper.getString("Locale.Helper.Selected.Language", "en");
            subtitleBase = (str != null ? str : "en").equals("fa") ? "\u0631\u06cc\u0627\u0644" : "Rial";
        } else {
            SharedPreferences helper2 = context2.getSharedPreferences("dolarrates_ui", Context.MODE_PRIVATE);
            String str = helper2.getString("Locale.Helper.Selected.Language", "en");
            subtitleBase = (str != null ? str : "en").equals("fa") ? "\u062a\u0648\u0645\u0627\u0646" : "Toman";
        }

        boolean isBuyMode = mode == PriceMode.BUY;
        // Prefixes follow the configured locale direction, while the base label follows the stored
        // language. USDT and currency tiles get BUY in BUY mode and SELL in any other mode.
        // Crypto, BTC, GOLD and bitcoin-titled tiles replace the label with a market/USD label.
        // Coin tiles get BUY in BUY mode, else Coin. Gold tiles get Gold. Other tiles keep the
        // base label unchanged.
        if (!Intrinsics.areEqual(code, "USDT") && !Intrinsics.areEqual(group, "currency")) {
            if (Intrinsics.areEqual(group, "crypto") || Intrinsics.areEqual(code, "BTC")
                    || Intrinsics.areEqual(code, "GOLD") || StringsKt.contains(title, "bitcoin", true)) {
                if (rtl != 0) {
                    subtitleBase = "\u0628\u0627\u0632\u0627\u0631 \u2022 \u062f\u0644\u0627\u0631";
                } else {
                    subtitleBase = "Market \u2022 USD";
                }
            } else if (Intrinsics.areEqual(group, "coin") && isBuyMode) {
                if (rtl != 0) {
                    subtitleBase = "\u062e\u0631\u06cc\u062f \u2022 " + subtitleBase;
                } else {
                    subtitleBase = "BUY \u2022 " + subtitleBase;
                }
            } else if (Intrinsics.areEqual(group, "coin")) {
                if (rtl != 0) {
                    subtitleBase = "\u0633\u06a9\u0647 \u2022 " + subtitleBase;
                } else {
                    subtitleBase = "Coin \u2022 " + subtitleBase;
                }
            } else if (Intrinsics.areEqual(group, "gold") || Intrinsics.areEqual(code, "GOLD18")) {
                if (rtl != 0) {
                    subtitleBase = "\u0637\u0644\u0627 \u2022 " + subtitleBase;
                } else {
                    subtitleBase = "Gold \u2022 " + subtitleBase;
                }
            }
        } else if (isBuyMode && rtl != 0) {
            subtitleBase = "\u062e\u0631\u06cc\u062f \u2022 " + subtitleBase;
        } else if (isBuyMode) {
            subtitleBase = "BUY \u2022 " + subtitleBase;
        } else if (rtl != 0) {
            subtitleBase = "\u0641\u0631\u0648\u0634 \u2022 " + subtitleBase;
        } else {
            subtitleBase = "SELL \u2022 " + subtitleBase;
        }

        // The accessibility label joins, with commas: the title or code, then the code again when
        // it differs from the title ignoring case, the price (exact form preferred), an optional
        // buy price, and the subtitle.
        String contentDescription = StringsKt.isBlank(titleFormatted2) ? displayCode : titleFormatted2;
        StringBuilder builder = new StringBuilder(contentDescription);
        if (!titleFormatted2.equalsIgnoreCase(displayCode)) {
            builder.append(", ");
            builder.append(displayCode);
        }
        builder.append(", ");
        // Exact text is null when formatRateoPrice did not abbreviate. The display text then
        // stands in for it.
        String exactStr = exactText != null ? exactText.plain : null;
        if (exactStr == null) {
            exactStr = displayText.plain;
        }
        builder.append(exactStr);

        if (buyDisplay != null) {
            builder.append(", ");
            builder.append(rtl != 0 ? "\u062e\u0631\u06cc\u062f " : "Buy ");
            RateoFormattedText buyExact = buyDisplay.exact;
            String plainBuy = buyExact != null ? buyExact.plain : null;
            if (plainBuy == null) {
                plainBuy = buyDisplay.display.plain;
            }
            builder.append(plainBuy);
        }

        String accessibilityLabel = builder.append(", ").append(subtitleBase).toString();

        // Prefer the first significant change, else the first one present
        Double chipDelta = RateTileHolder.isSignificant(change24h)
                ? change24h
                : RateTileHolder.isSignificant(change7d)
                ? change7d
                : RateTileHolder.isSignificant(change30d)
                ? change30d
                : RateTileHolder.isSignificant(change1h)
                ? change1h
                : (change24h != null ? change24h : change7d != null
                ? change7d
                : change30d != null ? change30d : change1h);

        // Checked in the order 24h, 7d, 30d, 1h. For example, a non-significant 24h and a
        // significant 7d of 1.2 give 1.2. The chosen value drives both the mini trend and the
        // trend chip.
        holder2.currentDelta = chipDelta;

        // Every color pair is chosen by darkTheme. textSecondary fills two of applyColors' slots.
        int cardBg = itemView.getContext().getColor(hiddenMode
                ? R.color.card_bg_dark
                : R.color.surface_light);
        int textPrimary = itemView.getContext().getColor(hiddenMode
                ? R.color.text_primary_dark
                : R.color.text_primary_light);
        int textSecondary = itemView.getContext().getColor(hiddenMode ? R.color.tile_text_secondary_dark : R.color.tile_text_secondary_light);
        int textTertiary = itemView.getContext().getColor(hiddenMode
                ? R.color.tile_text_tertiary_dark
                : R.color.tile_text_tertiary_light);
        int stroke = itemView.getContext().getColor(hiddenMode ? R.color.stroke_dark : R.color.stroke_light);
        holder2.applyColors(cardBg, textPrimary, textSecondary, textTertiary, textSecondary, stroke);

        // Gravity 5 is RIGHT and 3 is LEFT. OR-ing with 16 adds CENTER_VERTICAL. Text direction 4
        // is RTL and 3 is LTR.
        int align = rtl != 0 ? 5 : 3;
        frontFaceView.setLayoutDirection(rtl);
        backFaceView.setLayoutDirection(rtl);
        titleView.setTextDirection(rtl != 0 ? 4 : 3);
        titleView.setGravity(align | 16);
        titleView.setText(primaryText.plain);
        codeView.setTextDirection(RateTileHolder.directionCode(secondaryText.direction));
        codeView.setGravity(align | 16);
        codeView.setText(secondaryText.plain);
        priceView.setTextDirection(RateTileHolder.directionCode(displayText.direction));
        priceView.setGravity(align | 16);
        // The exact value is aligned to the side opposite the other texts.
        exactValueView.setGravity((rtl != 0 ? 3 : 5) | 16);
        buyValueView.setGravity(align | 16);
        subtitleView.setGravity(align | 16);
        subtitleView.setTextDirection(rtl != 0 ? 4 : 3);
        subtitleView.setText(subtitleBase);
        cardView.setContentDescription(accessibilityLabel);
        symbolView.setText(RateTileHolder.getCurrencySymbol(tile));
        backSymbolView.setText(RateTileHolder.getCurrencySymbol(tile));

        // Only these codes get an accent color. When null, no symbol text color is set here.
        Integer accentColor;
        if (Intrinsics.areEqual(code, "USDT")) {
            accentColor = Color.parseColor("#26A17B");
        } else if (Intrinsics.areEqual(code, "BTC")) {
            accentColor = Color.parseColor("#F7931A");
        } else if (Intrinsics.areEqual(group, "crypto") && Intrinsics.areEqual(code, "GOLD")) {
            accentColor = Color.parseColor("#D4AF37");
        } else if (Intrinsics.areEqual(code, "GOLD18") || StringsKt.contains(title, "Gold 18", true)) {
            accentColor = Color.parseColor("#F5C451");
        } else {
            accentColor = null;
        }

        float textSize;
        // Front symbol sizes are 15sp for 18K gold, 13.5sp for crypto GOLD and 17sp otherwise. The
        // back symbol is 70% of that, so 17 gives 11.9sp.
        if (Intrinsics.areEqual(code, "GOLD18") || StringsKt.contains(title, "Gold 18", true)) {
            textSize = 15.0f;
        } else {
            textSize = Intrinsics.areEqual(group, "crypto") && Intrinsics.areEqual(code, "GOLD") ? 13.5f : 17.0f;
        }

        symbolView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        backSymbolView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize * 0.7f);
        if (accentColor != null) {
            symbolView.setTextColor(accentColor.intValue());
            backSymbolView.setTextColor(accentColor.intValue());
        }

        rateTitleView.setTextDirection(rtl != 0 ? 4 : 3);
        rateTitleView.setGravity(align | 16);
        // Shows the raw formatted title, so a blank title stays blank here instead of falling back
        // to the code.
        rateTitleView.setText(titleFormatted2);

        holder2.backHintView.setText(itemView.getContext().getString(R.string.label_performance));
        holder2.label1hView.setText(itemView.getContext().getString(R.string.label_period_1h));
        holder2.label24hView.setText(itemView.getContext().getString(R.string.label_period_24h));
        holder2.label7dView.setText(itemView.getContext().getString(R.string.label_period_7d));
        holder2.label30dView.setText(itemView.getContext().getString(R.string.label_period_30d));
        delta1hView.setText(holder2.formatDelta(change1h));
        delta24hView.setText(holder2.formatDelta(change24h));
        delta7dView.setText(holder2.formatDelta(change7d));
        delta30dView.setText(holder2.formatDelta(change30d));

        RateTileHolder.applyDeltaTextColor(delta1hView, change1h);
        RateTileHolder.applyDeltaTextColor(delta24hView, change24h);
        RateTileHolder.applyDeltaTextColor(delta7dView, change7d);
        RateTileHolder.applyDeltaTextColor(delta30dView, change30d);

        List values;
        // Uses the 24h trend when it has at least two points, converted to Doubles. Otherwise it
        // plots the four changes from oldest to newest period (30d, 7d, 24h, 1h), and any of these
        // may be null.
        if (trend24h.size() >= 2) {
            ArrayList points = new ArrayList(CollectionsKt.collectionSizeOrDefault(trend24h, 10));
            values = points;
            Iterator iterator = trend24h.iterator();
            while (iterator.hasNext()) {
                points.add(Double.valueOf(((Number) iterator.next()).doubleValue()));
            }
        } else {
            values = CollectionsKt.listOf(new Double[]{change30d, change7d, change24h, change1h});
        }

        holder2.miniTrendView.setData(values, chipDelta);
        holder2.trendRowView.setVisibility(View.VISIBLE);
        holder2.updateTrendChip(chipDelta);

        // hideMode changes the icon, its description and its tint, and the listener receives the
        // same flag so the tap matches the icon.
        shareImageView.setImageResource(pinned ? R.drawable.ic_tile_hide : R.drawable.ic_tile_share);
        shareImageView.setContentDescription(itemView.getContext().getString(pinned ? R.string.cd_hide_rate_tile : R.string.cd_share_rate));
        shareImageView.setColorFilter(itemView.getContext().getColor(pinned
                ? R.color.tile_hide_action
                : hiddenMode ? R.color.tile_text_secondary_dark : R.color.tile_text_secondary_light));
        shareImageView.setOnClickListener(new ActionClickListener(holder2, pinned, tile));

        priceView.setText(displayText.plain);
        // The text is cleared when hidden, so a recycled view never shows a previous tile's exact
        // value.
        if (exactText != null) {
            exactValueView.setVisibility(View.VISIBLE);
            exactValueView.setText(exactText.plain);
        } else {
            exactValueView.setVisibility(View.GONE);
            exactValueView.setText("");
        }

        View buyRowView = holder2.buyRowView;
        if (buyDisplay != null) {
            RateoFormattedText buyDisplayText = buyDisplay.display;
            buyRowView.setVisibility(View.VISIBLE);
            buyValueView.setTextDirection(RateTileHolder.directionCode(buyDisplayText.direction));
            buyValueView.setText(buyDisplayText.plain);
        } else {
            // INVISIBLE, unlike GONE, keeps the row's space, so tiles with and without a buy line
            // keep the same layout.
            buyRowView.setVisibility(View.INVISIBLE);
            buyValueView.setText("");
        }

        // New listeners are built on every bind, capturing this bind's hideMode and whether the
        // query was blank.
        cardView.setOnClickListener(new TileClickListener(pinned, holder2));
        cardView.setOnLongClickListener(new TileLongClickListener(fallbackToMarket, holder2));
        cardView.setOnTouchListener(new TouchListener(2, holder2));
    }

    /**
     * Rebuilds visibleItems from allItems. A blank query copies everything; otherwise a tile is
     * kept when its code or title, lowercased with the default locale, contains the query. For
     * example, "usd" matches code "USD".
     */
    public final void applyFilter() {
        this.visibleItems.clear();
        if (StringsKt.isBlank(this.filterQuery)) {
            this.visibleItems.addAll(this.allItems);
        } else {
            ArrayList filteredItems = new ArrayList();
            Iterator<Tile> it = this.allItems.iterator();
            while (it.hasNext()) {
                Tile t = it.next();
                Locale locale = Locale.getDefault();
                String lowercase = t.code.toLowerCase(locale);
                if (!StringsKt.contains(lowercase, this.filterQuery, false)) {
                    Locale locale2 = Locale.getDefault();
                    String titleLower = t.title.toLowerCase(locale2);
                    if (!StringsKt.contains(titleLower, this.filterQuery, false)) {
                        continue;
                    }
                }
                filteredItems.add(t);
            }
            this.visibleItems.addAll(filteredItems);
        }
        // A full refresh is used because any subset may have changed. Stable ids let RecyclerView
        // match views to tiles.
        this.notifyDataSetChanged();
    }

    /**
     * Returns the ids of allItems in order, including tiles hidden by the filter.
     */
    public final ArrayList getIds() {
        ArrayList ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(this.allItems, 10));
        Iterator<Tile> it = this.allItems.iterator();
        while (it.hasNext()) {
            ids.add(it.next().id);
        }
        return ids;
    }

    /**
     * Does nothing when the value is unchanged. Entering hide mode clears pinnedIds. Every visible
     * row is then rebound so its action button matches.
     */
    public final void setHideMode(boolean hideMode) {
        if (this.hideMode != hideMode) {
            this.hideMode = hideMode;
            if (hideMode) {
                this.pinnedIds.clear();
            }
            if (this.visibleItems.size() > 0) {
                this.notifyItemRangeChanged(0, this.visibleItems.size());
            }
        }
    }

    /**
     * Copies the tiles into allItems and keeps only pinned ids that are still present. It then
     * refilters, which also notifies the RecyclerView.
     */
    public final void setItems(List docs) {
        this.allItems.clear();
        this.allItems.addAll(docs);
        LinkedHashSet ids = new LinkedHashSet();
        Iterator<Tile> it = this.allItems.iterator();
        while (it.hasNext()) {
            Tile item = it.next();
            ids.add(item.id);
        }
        this.pinnedIds.retainAll(ids);
        this.applyFilter();
    }

    /**
     * A non-finite or non-positive value gives a dash placeholder in the locale's direction with
     * no exact form. Values of at least 1e9 get an abbreviated display plus the full LTR exact
     * text. For example, 2.5e9 gets both, while 1234.5 is shown in full with a null exact.
     */
    private final RateoFormattedAmount formatRateoPrice(double value, Locale locale) {
        if (!(Math.abs(value) <= Double.MAX_VALUE) || value <= 0) {
            RateoDirection direction = BidiFormat.isRtlLocale(locale) ? RateoDirection.RTL : RateoDirection.LTR;
            String safeDash = "\u2014";
            String slot = BidiFormat.wrapBidi(safeDash, direction);
            return new RateoFormattedAmount(new RateoFormattedText(safeDash, slot, direction), null, false, true);
        }

        String exactPlain = BidiFormat.createFormat(locale, 0, 2, true)
                .format(value);
        if (value >= 1000000000.0d) {
            AbbreviatedNumber abbreviated = BidiFormat.abbreviate(value, locale);
            RateoFormattedText display = BidiFormat.buildPresentation(abbreviated.number, abbreviated.suffix, locale);
            RateoFormattedText exact = BidiFormat.toLtrFormatted(exactPlain);
            return new RateoFormattedAmount(display, exact, true, false);
        }

        RateoFormattedText display2 = BidiFormat.toLtrFormatted(exactPlain);
        return new RateoFormattedAmount(display2, null, false, false);
    }
}
