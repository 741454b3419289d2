/*
 * Formats numbers and amounts with either "fa" digits and separators or US-style ones, and marks
 * their direction with Unicode isolate characters. Every number passes through a DecimalFormat
 * from createFormat. formatAmount then returns one of three forms: an exact grouped integer, a
 * compact billions/trillions form built by abbreviate and buildPresentation, or an em-dash
 * placeholder. Each result keeps both the plain string and a display string wrapped by wrapBidi.
 */
package unnamed;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class BidiFormat {
    public static final Locale FA_LOCALE = Locale.forLanguageTag("fa-IR");
    public static final Set<String> RTL_LANGUAGES = SetsKt.setOf(new String[]{"fa", "ar", "he", "iw", "ur", "ps"});
    /**
     * Includes the three isolate characters that wrapBidi inserts, so stripBidiControls removes
     * everything wrapBidi adds.
     */
    public static final Set<Character> BIDI_CONTROL_CHARS = SetsKt.setOf(new Character[]{ (char)0x200E,  (char)0x200F,  (char)0x202A,  (char)0x202B, ((char)0x202C), ((char)0x202D),  (char)0x202E,  (char)0x2066,  (char)0x2067, ((char)0x2068), ((char)0x2069)});

    static {
        // The compiled pattern is discarded; compiling it only validates the expression.
        Pattern latinToken = Pattern.compile("(?:[A-Za-z][A-Za-z0-9_./-]*|[0-9]+[A-Za-z][A-Za-z0-9_./-]*)");
    }

    /**
     * Magnitudes of 1E12 or more are divided by 1E12 and all others by 1E9, and the quotient gets
     * fewer fraction digits as it grows. For example, 2,345,678,901 gives the quotient
     * 2.345678901, which gets two digits and becomes "2.35" with suffix "B". 123,456,000,000 gives
     * 123.456, which gets no digits and becomes "123".
     */
    public static AbbreviatedNumber abbreviate(double value, Locale locale) {
        double tera = 1E12;
        String suffix;
        if(Math.abs(value) >= 1E12) {
            suffix = !Intrinsics.areEqual(locale.getLanguage(), "fa") ? "T" : "\u062A\u0631\u06CC\u0644\u06CC\u0648\u0646";
        }
        else {
            suffix = !Intrinsics.areEqual(locale.getLanguage(), "fa") ? "B" : "\u0645\u06CC\u0644\u06CC\u0627\u0631\u062F";
            tera = 1E9;
        }
        DecimalFormat format = BidiFormat.createFormat(locale, 0, (Math.abs(value / tera) >= 100.0 ? 0 : (Math.abs(value / tera) >= 10.0 ? 1 : 2)), false);
        return new AbbreviatedNumber(format.format(value / tera), suffix);
    }

    public static RateoFormattedText buildPresentation(String number, String suffix, Locale locale) {
        // Only "fa" puts a no-break space between the number and the suffix; other languages join
        // them directly, as in "1.5B".
        String plain = !Intrinsics.areEqual(locale.getLanguage(), "fa") ? number + suffix : number + "\u00A0" + suffix;
        boolean rtl = BidiFormat.isRtlLocale(locale);
        RateoDirection direction = RateoDirection.LTR;
        if(!rtl) {
            return new RateoFormattedText(plain, BidiFormat.wrapBidi(plain, direction), direction);
        }
        // For right-to-left locales the number is isolated left-to-right inside a right-to-left
        // isolate, so its digits keep their order while the suffix follows in the right-to-left
        // run.
        return new RateoFormattedText(plain, "\u2067" + BidiFormat.wrapBidi(number, direction) + "\u00A0" + suffix + "\u2069", RateoDirection.RTL);
    }

    public static DecimalFormat createFormat(Locale locale, int minFrac, int maxFrac, boolean useGrouping) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols((!Intrinsics.areEqual(locale.getLanguage(), "fa") ? Locale.US : BidiFormat.FA_LOCALE));
        if(Intrinsics.areEqual(locale.getLanguage(), "fa")) {
            symbols.setZeroDigit('\u06F0');
            symbols.setGroupingSeparator('\u066C');
            symbols.setDecimalSeparator('\u066B');
            symbols.setPercent('\u066A');
        }
        else {
            symbols.setZeroDigit('0');
            symbols.setGroupingSeparator(',');
            symbols.setDecimalSeparator('.');
            symbols.setPercent('%');
        }
        // The pattern sets a grouping size of three; the fraction limits it implies are replaced
        // by minFrac and maxFrac below.
        DecimalFormat format = new DecimalFormat("#,##0.########", symbols);
        format.setGroupingUsed(useGrouping);
        // At two digits HALF_UP turns 0.125 into 0.13, where DecimalFormat's default HALF_EVEN
        // would give 0.12.
        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setMinimumFractionDigits(minFrac);
        format.setMaximumFractionDigits(maxFrac);
        return format;
    }

    public static RateoFormattedAmount formatAmount(Long amount, Locale locale) {
        // Null, zero and negative amounts all count as missing and fall through to the em-dash
        // placeholder.
        if(amount != null && ((long)amount) > 0L) {
            RateoFormattedText exactText = BidiFormat.toLtrFormatted(BidiFormat.createFormat(locale, 0, 0, true).format(((long)amount)));
            // From one billion up, display shows the compact form and exact keeps the full grouped
            // digits; in English, 1,500,000,000 shows "1.5B" and keeps "1,500,000,000". Below
            // that, exact stays null.
            if(((long)amount) >= 1000000000L) {
                AbbreviatedNumber abbreviated = BidiFormat.abbreviate(((double)(((long)amount))), locale);
                return new RateoFormattedAmount(BidiFormat.buildPresentation(abbreviated.number, abbreviated.suffix, locale), exactText, true, false);
            }
            return new RateoFormattedAmount(exactText, null, false, false);
        }
        RateoDirection direction = BidiFormat.isRtlLocale(locale) ? RateoDirection.RTL : RateoDirection.LTR;
        String missing = BidiFormat.wrapBidi("\u2014", direction);
        return new RateoFormattedAmount(new RateoFormattedText("\u2014", missing, direction), null, false, true);
    }

    public static boolean isRtlLocale(Locale locale) {
        String language = locale.getLanguage();
        Locale root = Locale.ROOT;
        // Lowercasing with Locale.ROOT avoids locale-specific case rules; both "he" and "iw" are
        // listed, so either Hebrew code matches.
        String lowered = language.toLowerCase(root);
        return BidiFormat.RTL_LANGUAGES.contains(lowered);
    }

    public static final String stripBidiControls(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for(int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if(!BidiFormat.BIDI_CONTROL_CHARS.contains(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public static RateoFormattedText toLtrFormatted(String text) {
        RateoDirection direction = RateoDirection.LTR;
        return new RateoFormattedText(text, BidiFormat.wrapBidi(text, direction), direction);
    }

    public static final String wrapBidi(String text, RateoDirection direction) {
        // Empty text comes back unchanged, so no empty isolate pair is produced.
        if(text.length() == 0) {
            return text;
        }
        return (direction == RateoDirection.RTL ? '\u2067' : '\u2066') + text + '\u2069';
    }
}
