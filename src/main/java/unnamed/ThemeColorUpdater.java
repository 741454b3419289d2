/*
 * Animates a theme switch: each frame takes the animator's float fraction, blends sixteen colour
 * pairs captured in the constructor with the shared ArgbEvaluator, and pushes the results into
 * MainActivity's views. Part of the work goes through the activity's own helpers (inputs, mode
 * tabs, bottom bar, pulse cards); the rest is set here on the toolbar, window bars, visible
 * RecyclerView tiles, pulse cards, converter result and copy button. Activity fields that are
 * filled in later are read on every frame, so this listener must only run once they are set, or
 * Kotlin's uninitialized-property exception is thrown. The same fraction, clamped, also drives the
 * particle view's transition.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.widgetbonbast.FinanceParticlesView;
import com.example.widgetbonbast.MainActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

import rateo.app.R;

/**
 * Registered on a ValueAnimator whose animated value is a Float; all colour work happens in
 * onAnimationUpdate.
 */
public final class ThemeColorUpdater implements ValueAnimator.AnimatorUpdateListener {

    /**
     * The activity is read afresh on every frame rather than cached per view, so views it replaces
     * between frames are picked up.
     */
    public final MainActivity activity;
    /**
     * These two flags are stored as given and later inverted into the particle view's fromLight
     * and toLight.
     */
    public final boolean particlesA;
    public final boolean particlesB;
    /**
     * Each From/To pair is a packed ARGB colour; From is shown at fraction 0 and To at fraction 1.
     */
    public final int backgroundTo;
    public final int cardFrom;
    public final int cardTo;
    public final int strokeFrom;
    public final int strokeTo;
    public final int pulseRowFrom;
    public final int pulseRowTo;
    public final int accentFrom;
    public final int accentTo;
    public final int iconFrom;
    public final int iconTo;
    public final int chipFrom;
    public final int chipTo;
    public final int tintFrom;
    public final int tintTo;
    public final int hintFrom;
    public final int hintTo;
    public final int metaFrom;
    public final int metaTo;
    public final int buttonFrom;
    public final int buttonTo;
    public final int buttonTintFrom;
    public final int buttonTintTo;
    public final int buttonStrokeFrom;
    public final int buttonStrokeTo;
    public final int primaryTextFrom;
    public final int primaryTextTo;
    public final int secondaryTextFrom;
    public final int secondaryTextTo;
    public final int resultFrom;
    public final int resultTo;
    public final int backgroundFrom;
    /**
     * One evaluator is shared by all sixteen pairs and is called on every frame.
     */
    public final ArgbEvaluator evaluator;

    /**
     * Parameters come in a different order from the field declarations and some names differ
     * (pulseFrom fills pulseRowFrom), so callers must match this signature, not the field order.
     */
    public ThemeColorUpdater(ArgbEvaluator evaluator, int bgFrom, int bgTo, int primaryFrom, int primaryTo, int secFrom, int secTo, int cardFrom, int cardTo, int strokeFrom, int strokeTo, int pulseFrom, int pulseTo, int accentFrom, int accentTo, int iconFrom, int iconTo, int chipFrom, int chipTo, int tintFrom, int tintTo, int hintFrom, int hintTo, int resultFrom, int resultTo, int metaFrom, int metaTo, int buttonFrom, int buttonTo, int buttonTintFrom, int buttonTintTo, int buttonStrokeFrom, int buttonStrokeTo, MainActivity activity, boolean particlesFrom, boolean particlesTo) {

        this.evaluator = evaluator;
        this.backgroundFrom = bgFrom;
        this.backgroundTo = bgTo;
        this.primaryTextFrom = primaryFrom;
        this.primaryTextTo = primaryTo;
        this.secondaryTextFrom = secFrom;
        this.secondaryTextTo = secTo;
        this.cardFrom = cardFrom;
        this.cardTo = cardTo;
        this.strokeFrom = strokeFrom;
        this.strokeTo = strokeTo;
        this.pulseRowFrom = pulseFrom;
        this.pulseRowTo = pulseTo;
        this.accentFrom = accentFrom;
        this.accentTo = accentTo;
        this.iconFrom = iconFrom;
        this.iconTo = iconTo;
        this.chipFrom = chipFrom;
        this.chipTo = chipTo;
        this.tintFrom = tintFrom;
        this.tintTo = tintTo;
        this.hintFrom = hintFrom;
        this.hintTo = hintTo;
        this.resultFrom = resultFrom;
        this.resultTo = resultTo;
        this.metaFrom = metaFrom;
        this.metaTo = metaTo;
        this.buttonFrom = buttonFrom;
        this.buttonTo = buttonTo;
        this.buttonTintFrom = buttonTintFrom;
        this.buttonTintTo = buttonTintTo;
        this.buttonStrokeFrom = buttonStrokeFrom;
        this.buttonStrokeTo = buttonStrokeTo;
        this.activity = activity;
        this.particlesA = particlesFrom;
        this.particlesB = particlesTo;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // The getClass() call fails fast with a NullPointerException if the animator has no
        // animated value, and the cast requires a Float, as from ValueAnimator.ofFloat.
        Object object = animator.getAnimatedValue();
        object.getClass();
        float fraction = (Float) object;
        // Every colour for this frame is computed once up front and reused below, so all views
        // agree on the same shade within a frame.
        int bg = (Integer) evaluator.evaluate(fraction, backgroundFrom, backgroundTo);
        int primaryTint = (Integer) evaluator.evaluate(fraction, primaryTextFrom, primaryTextTo);
        // This blend of the secondary pair feeds subtitles, placeholders, the pulse timestamp and
        // converter meta text.
        int placeholderColor = (Integer) evaluator.evaluate(fraction, secondaryTextFrom, secondaryTextTo);
        int card = (Integer) evaluator.evaluate(fraction, cardFrom, cardTo);
        int subtle = (Integer) evaluator.evaluate(fraction, strokeFrom, strokeTo);
        int pulse = (Integer) evaluator.evaluate(fraction, pulseRowFrom, pulseRowTo);
        int accent = (Integer) evaluator.evaluate(fraction, accentFrom, accentTo);
        int iconTint = (Integer) evaluator.evaluate(fraction, iconFrom, iconTo);
        int chip = (Integer) evaluator.evaluate(fraction, chipFrom, chipTo);
        int chipTintColor = (Integer) evaluator.evaluate(fraction, tintFrom, tintTo);
        int chipHintColor = (Integer) evaluator.evaluate(fraction, hintFrom, hintTo);
        int resultTitleColor = (Integer) evaluator.evaluate(fraction, resultFrom, resultTo);
        // The meta pair is held as resultText and passed to the mode tabs, the bottom bar and the
        // pulse cards.
        int resultText = (Integer) evaluator.evaluate(fraction, metaFrom, metaTo);
        int selectedItemBackgroundColor = (Integer) evaluator.evaluate(fraction, buttonFrom, buttonTo);
        int selectedItemTextColor = (Integer) evaluator.evaluate(fraction, buttonTintFrom, buttonTintTo);
        int selectedItemStrokeColor = (Integer) evaluator.evaluate(fraction, buttonStrokeFrom, buttonStrokeTo);
        MainActivity activity = this.activity;
        // The activity helpers run before the direct view updates below; the bottom bar also gets
        // activity.currentSection so it can apply the colours to that section.
        activity.applyInputColors(card, subtle, primaryTint, placeholderColor, chip);
        activity.updateModeTabs(chipTintColor, subtle, chipHintColor, resultText, placeholderColor);
        activity.applyBottomBarColors(pulse, subtle, accent, resultText, iconTint, activity.currentSection);
        MainActivity.styleGlobalPulseCards(activity, bg, card, chip, pulse, subtle, primaryTint, placeholderColor, resultTitleColor, resultText, true);

        // throwUninitializedPropertyAccessException always throws, so the following throw null is
        // never reached and only ends the branch.
        ViewGroup group = (ViewGroup) activity.rv;
        if (group == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rv");
            throw null;
        }
        // getChildCount counts only the child views the RecyclerView currently holds, so holders
        // that are not attached at this moment are not recoloured by this loop.
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            // activity.rv is re-read and null-checked on each pass, so the loop throws if the
            // field becomes null partway through.
            ViewGroup rows = activity.rv;
            if (rows == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rv");
                throw null;
            }

            View child = rows.getChildAt(i);

            RecyclerView recyclerView2 = activity.rv;
            if (recyclerView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("rv");
                throw null;
            }
            RecyclerView.ViewHolder holder = recyclerView2.getChildViewHolder(child);
            // Children whose holder is not a RateTileHolder are skipped; tiles get the blended
            // secondary colour in two of their argument slots.
            RateTileHolder rateCardViewHolder = ((holder instanceof RateTileHolder) ? (RateTileHolder)holder : null);
            if (rateCardViewHolder != null) {
                rateCardViewHolder.applyColors(card, primaryTint, placeholderColor, resultTitleColor, placeholderColor, subtle);
            }

        }

        // The root content view, the toolbar and both system bars below all take the same
        // background blend, so edges line up during the fade.
        View content = activity.findViewById(android.R.id.content);
        content.setBackgroundColor(bg);

        MaterialCardView toolbarCard = activity.toolbarNormalCard;
        if (toolbarCard == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbarNormalCard");
            throw null;
        }
        toolbarCard.setCardBackgroundColor(card);

        // The field is read again before the stroke update instead of reusing the local reference.
        toolbarCard = activity.toolbarNormalCard;
        if (toolbarCard == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbarNormalCard");
            throw null;
        }
        toolbarCard.setStrokeColor(subtle);

        View toolbar = activity.toolbar;
        if (toolbar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbar");
            throw null;
        }
        toolbar.setBackgroundColor(bg);

        // getWindow is called once per bar; both calls set the same bg colour.
        Window window = activity.getWindow();
        window.setStatusBarColor(bg);

        Window navbarWindow = activity.getWindow();
        navbarWindow.setNavigationBarColor(bg);

        TextView titleText = activity.toolbarTitleText;
        if (titleText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbarTitleText");
            throw null;
        }
        titleText.setTextColor(primaryTint);

        TextView subtitleText = activity.toolbarSubtitleText;
        if (subtitleText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("toolbarSubtitleText");
            throw null;
        }
        subtitleText.setTextColor(placeholderColor);

        ImageView themeIcon = activity.ivThemeToggle;
        if (themeIcon == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ivThemeToggle");
            throw null;
        }

        themeIcon.setImageTintList(ColorStateList.valueOf(primaryTint));

        TextView langText = activity.tvLangToggle;
        if (langText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvLangToggle");
            throw null;
        }
        langText.setTextColor(primaryTint);
        // Views looked up by id may be absent from the layout; a null result is skipped silently,
        // unlike the lateinit fields above, which throw.
        View btnMenuWrap = activity.findViewById(R.id.btnMenuWrap);
        if (btnMenuWrap != null) {
            // The third argument to roundedBackground differs between call sites (17 here, 22 and
            // 18 below) and is passed as given.
            btnMenuWrap.setBackground(activity.roundedBackground(chip, subtle, 17));
        }

        View btnThemeWrap = activity.findViewById(R.id.btnThemeWrap);
        if (btnThemeWrap != null) {
            btnThemeWrap.setBackground(activity.roundedBackground(chip, subtle, 17));
        }
        View btnSearchWrap = activity.findViewById(R.id.btnSearchWrap);
        if (btnSearchWrap != null) {
            btnSearchWrap.setBackground(activity.roundedBackground(chip, subtle, 17));
        }
        ImageView menuIcon = (ImageView)activity.findViewById(R.id.tvMenuIcon);
        if (menuIcon != null) {
            menuIcon.setImageTintList(ColorStateList.valueOf(primaryTint));
        }
        MaterialCardView convertResultBox = activity.cardConvertResultBox;
        if (convertResultBox == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardConvertResultBox");
            throw null;
        }

        convertResultBox.setCardBackgroundColor(chip);
        convertResultBox = activity.cardConvertResultBox;
        if (convertResultBox == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardConvertResultBox");
            throw null;
        }

        convertResultBox.setStrokeColor(subtle);
        // Nine pulse card ids are recoloured in turn; any id not found in the current layout is
        // skipped, so one layout can hold only some of them.
        Iterator cardIds = CollectionsKt.listOf(new Integer[]{R.id.cardPulseHero, R.id.cardPulseMacro, R.id.cardPulseGlobal, R.id.cardPulseStocks, R.id.cardPulseCrypto, R.id.cardPulseHeroIran, R.id.cardPulseGlobalIran, R.id.cardPulseStocksIran, R.id.cardPulseCryptoIran}).iterator();

        while(cardIds.hasNext()) {
            int id = ((Number)cardIds.next()).intValue();
            MaterialCardView pulseCard = (MaterialCardView)activity.findViewById(id);
            if (pulseCard != null) {
                pulseCard.setCardBackgroundColor(card);
                pulseCard.setStrokeColor(subtle);
            }
        }

        // The market type row uses the pulse blend as its fill, unlike the other rounded
        // backgrounds, which use the chip blend.
        View pulseRow = activity.findViewById(R.id.pulseMarketTypeRow);
        if (pulseRow != null) {
            pulseRow.setBackground(activity.roundedBackground(pulse, subtle, 22));
        }

        View refreshButton = activity.findViewById(R.id.btnPulseRefresh);
        if (refreshButton != null) {
            refreshButton.setBackground(activity.roundedBackground(chip, subtle, 18));
        }
        // The ticker field has no lateinit check, so a missing ticker is simply skipped; when
        // present it gets new colours, and if there are tiles they are passed back through
        // updateTicker.
        TickerView tickerView = activity.seamlessMarketTicker;
        if (tickerView != null) {
            tickerView.setColors(card, primaryTint, placeholderColor);
            if (!activity.getAllTiles().isEmpty()) {
                activity.updateTicker(activity.getAllTiles());
            }
        }

        TextView pulseTitle = (TextView)activity.findViewById(R.id.tvPulseTitle);
        if (pulseTitle != null) {
            pulseTitle.setTextColor(primaryTint);
        }

        TextView pulseUpdated = (TextView)activity.findViewById(R.id.tvPulseUpdated);
        if (pulseUpdated != null) {
            pulseUpdated.setTextColor(placeholderColor);
        }

        // One local is reused for three labels, each read from its own activity field and checked
        // before use.
        TextView label = activity.tvResultLabel;
        if (label == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvResultLabel");
            throw null;
        }

        label.setTextColor(resultTitleColor);
        label = activity.tvConvertResult;
        if (label == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvConvertResult");
            throw null;
        }

        label.setTextColor(primaryTint);
        label = activity.tvConvertMeta;
        if (label == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tvConvertMeta");
            throw null;
        }

        label.setTextColor(placeholderColor);
        // btnCopy is read first as a TextView for its text colour and then as a MaterialButton for
        // tint and stroke; MaterialButton is a TextView subclass, so both reads refer to the same
        // view.
        TextView copyText = activity.btnCopy;
        if (copyText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnCopy");
            throw null;
        }

        // The three button pairs map as follows: buttonFrom/buttonTo to the text colour,
        // buttonTintFrom/buttonTintTo to the background tint, buttonStrokeFrom/buttonStrokeTo to
        // the stroke.
        copyText.setTextColor(selectedItemBackgroundColor);
        MaterialButton copyButton = activity.btnCopy;
        if (copyButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnCopy");
            throw null;
        }

        copyButton.setBackgroundTintList(ColorStateList.valueOf(selectedItemTextColor));
        copyButton = activity.btnCopy;
        if (copyButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnCopy");
            throw null;
        }

        copyButton.setStrokeColor(ColorStateList.valueOf(selectedItemStrokeColor));
        MaterialCardView bankLogoCard = activity.cardView;
        if (bankLogoCard == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardView");
            throw null;
        }

        bankLogoCard.setCardBackgroundColor(chip);
        bankLogoCard = activity.cardView;
        if (bankLogoCard == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cardView");
            throw null;
        }

        bankLogoCard.setStrokeColor(subtle);
        FinanceParticlesView particlesView = activity.financeParticlesView;
        if (particlesView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("financeParticlesView");
            throw null;
        }

        // The stored flags are inverted here, so a true flag means the matching end of the
        // particle transition is not light.
        boolean fromLight = !particlesA;
        boolean toLight = !particlesB;
        particlesView.fromLight = fromLight;
        particlesView.toLight = toLight;
        // The fraction is clamped because an interpolator can push it outside 0..1; for example
        // 1.08 becomes 1.0 and -0.02 becomes 0.0. The colour blends above use the raw fraction.
        particlesView.transition = RangesKt.coerceIn(fraction, 0.0F, 1.0F);
        // invalidate() schedules a redraw so the particle view picks up the new endpoints and
        // transition on its next draw.
        particlesView.invalidate();
    }
}
