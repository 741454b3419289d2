/*
 * Builds a plain and a bidi-isolated date and time string from a DateTimeInfo for one of three
 * display modes. The date joins the zero-padded year, month and day with the calendar type's
 * separator, and the time is hours and minutes joined by a colon. Both parts are converted to
 * Extended Arabic-Indic digits when the locale's language starts with "fa". The plain string, the
 * direction-aware string and the LTR or RTL direction are returned together.
 */
package unnamed;

import java.util.Locale;

public abstract class DateTextFormatter {

    public static final DigitConverter formatter = new DigitConverter();

    public static final CalendarType[] calendarTypes = { CalendarType.TEHRAN_JALALI, CalendarType.BAGHDAD_HIJRI, CalendarType.GMT_GREGORIAN };

    public static FormattedDateText formatDateTime(DateTimeInfo dateTimeInfo, DisplayMode mode, Locale locale) {
        CalendarType config = dateTimeInfo.calendarType;
        char separatorChar = config.separator;
        boolean fa = kotlin.text.StringsKt.startsWith(locale.getLanguage(), "fa", false);
        boolean rtl = BidiFormat.isRtlLocale(locale);
        // The localized calendar label is only used for Persian in the full display mode
        boolean displayFullDate = fa && mode == DisplayMode.NORMAL;
        String calendarLabel;
        if (displayFullDate) {
            calendarLabel = config.localizedLabel;
        } else {
            calendarLabel = config.label;
        }
        CalendarDate date = dateTimeInfo.date;
        // With a separator of '/', year 850, month 5 and day 9 give "0850/05/09", padded with '0'
        // (char 48) to widths 4, 2 and 2; the time 7:03 gives "07:03".
        String dateString = toPersianDigits(kotlin.text.StringsKt.padStart(String.valueOf(date.year), 4, (char) 48) + separatorChar
                + kotlin.text.StringsKt.padStart(String.valueOf(date.month), 2, (char) 48) + separatorChar
                + kotlin.text.StringsKt.padStart(String.valueOf(date.day), 2, (char) 48), fa);
        String timeString = toPersianDigits(kotlin.text.StringsKt.padStart(String.valueOf(dateTimeInfo.hour), 2, (char) 48) + ":"
                + kotlin.text.StringsKt.padStart(String.valueOf(dateTimeInfo.minute), 2, (char) 48), fa);
        int ordinal = mode.ordinal();
        String dateTimeString;
        // Ordinal 0 gives only the time, 1 gives the calendar label and the time, and 2 gives the
        // label, the date and the time, all joined by " • ".
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    // Any other mode ordinal throws instead of producing text.
                    throw new kotlin.NoWhenBranchMatchedException();
                }
                dateTimeString = new StringBuilder(calendarLabel).append(" \u2022 ").append(dateString).append(" \u2022 ")
                        .append(timeString).toString();
            } else {
                dateTimeString = calendarLabel + " \u2022 " + timeString;
            }
        } else {
            dateTimeString = timeString;
        }
        TextDirection direction = rtl ? TextDirection.RTL : TextDirection.LTR;
        String bidiString;
        if (rtl) {
            // Directional isolates keep the left-to-right parts readable inside right-to-left text
            StringBuilder builder = new StringBuilder("\u2067");
            if (mode != DisplayMode.TIME_ONLY) {
                // The label is left without its own left-to-right isolate only for Persian full
                // display with a calendar other than GMT_GREGORIAN; every other label is wrapped
                // in one.
                if (displayFullDate && config != CalendarType.GMT_GREGORIAN) {
                    builder.append(calendarLabel);
                } else {
                    builder.append('\u2066');
                    builder.append(calendarLabel);
                    builder.append('\u2069');
                }
                builder.append(" \u2022 ");
            }
            if (mode == DisplayMode.NORMAL) {
                builder.append('\u2066');
                builder.append(dateString);
                builder.append("\u2069 \u2022 ");
            }
            // The final two U+2069 marks close the time's isolate and then the outer right-to-left
            // isolate opened with U+2067.
            bidiString = builder.append('\u2066').append(timeString).append("\u2069\u2069").toString();
        } else {
            // Left-to-right locales just wrap the plain string in a single left-to-right isolate.
            bidiString = "\u2066" + dateTimeString + "\u2069";
        }
        return new FormattedDateText(dateTimeString, bidiString, direction);
    }

    public static String toPersianDigits(String text, boolean persian) {
        if (!persian) {
            return text;
        }
        int length = text.length();
        StringBuilder stringBuilder = new StringBuilder(length);
        for (int index = 0; index < text.length(); index++) {
            int charInt = text.charAt(index);
            // ASCII digits are shifted to the Extended Arabic-Indic digit block
            if (48 <= charInt && charInt < 58) {
                charInt += 1728;
            }
            // Characters other than digits, such as ':' and the separator, pass through unchanged;
            // for example '0' (48) becomes 1776 (U+06F0) and '9' (57) becomes 1785 (U+06F9).
            stringBuilder.append((char) charInt);
        }
        return stringBuilder.toString();
    }
}
