/*
 * Turns Persian market and coin names into Latin display text. normalize trims the input, folds
 * letter and digit variants onto one form and collapses whitespace and zero-width joiners into
 * single spaces. transliterate normalizes first and returns the lookup map's entry when one
 * matches. Otherwise it spells text containing Arabic-block characters letter by letter and
 * capitalizes each word, and failing that it returns the normalized text. tickerNames is a fixed
 * Persian-to-Latin table of index, sector, fund, symbol and coin names.
 */
package unnamed;

import java.util.Map;
import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

/**
 * Holds only static members; being abstract it cannot be instantiated directly.
 */
public abstract class BourseCatalog {
    // Persian index, fund, symbol and coin names mapped to their Latin display names
    public static final Map tickerNames = MapsKt.mapOf(new Pair[]{new Pair("شاخص کل", "TEDPIX"), new Pair("شاخص هم وزن", "Equal-Weight"), new Pair("شاخص هم\u200cوزن", "Equal-Weight"), new Pair("شاخص فرابورس", "IFB Index"), new Pair("شاخص کل (هم وزن) فرابورس", "IFB Equal-Weight"), new Pair("فرابورس (هم\u200cوزن)", "IFB Equal-Weight"), new Pair("خودرویی", "Automotives"), new Pair("فلزات", "Basic Metals"), new Pair("بانکی", "Banks"), new Pair("پتروشیمی", "Petrochemicals"), new Pair("پالایشی", "Refineries"), new Pair("صندوق طلا", "Gold Funds"), new Pair("اهرم", "Ahram"), new Pair("توان", "Tavan"), new Pair("موج", "Moj"), new Pair("شتاب", "Shetab"), new Pair("جهش", "Jahesh"), new Pair("عیار", "Ayar"), new Pair("طلا", "Tala"), new Pair("کهربا", "Kahraba"), new Pair("گوهر", "Gohar"), new Pair("مثقال", "Mesghal"), new Pair("جواهر", "Javaher"), new Pair("زر", "Zar"), new Pair("دارا یکم", "Dara Yekom"), new Pair("پالایش", "Palayesh"), new Pair("سرو", "Sarv"), new Pair("آگاس", "Agas"), new Pair("اطلس", "Atlas"), new Pair("کاریس", "Karis"), new Pair("ثروت", "Servat"), new Pair("افران", "Afran"), new Pair("کمند", "Kamand"), new Pair("اعتماد", "Etemad"), new Pair("یاقوت", "Yaghoot"), new Pair("لبخند", "Labkhand"), new Pair("کارآمد", "Karamad"), new Pair("سپر", "Sepehr"), new Pair("تصمیم", "Tasmim"), new Pair("خودرو", "Khodro"), new Pair("خساپا", "Khesapa"), new Pair("خگستر", "Khogostar"), new Pair("خاور", "Khavar"), new Pair("خزامیا", "Khazamia"), new Pair("خبهمن", "Khabahman"), new Pair("خدیزل", "Khodizel"), new Pair("فملی", "Fameli"), new Pair("ذوب", "Zob"), new Pair("کگل", "Kegol"), new Pair("کچاد", "Kechad"), new Pair("هرمز", "Hormoz"), new Pair("فایرا", "Fayra"), new Pair("ارفع", "Arfa"), new Pair("وبملت", "WebMellat"), new Pair("وبصادر", "WebSader"), new Pair("وتجارت", "WebTejarat"), new Pair("وپاسار", "Vapasar"), new Pair("دی", "Dey"), new Pair("شستا", "Shasta"), new Pair("فارس", "Fars"), new Pair("شبندر", "Shebandar"), new Pair("شتران", "Shetran"), new Pair("شپدیس", "Shepdis"), new Pair("تاپیکو", "Tapico"), new Pair("پارسان", "Parsan"), new Pair("نوری", "Nouri"), new Pair("رمپنا", "MAPNA"), new Pair("حکشتی", "Hekeshti"), new Pair("اخابر", "Akhaber"), new Pair("اخزا203", "Akhza 203"), new Pair("اخزا402", "Akhza 402"), new Pair("اراد1404", "Arad 1404"), new Pair("فولاد", "Foolad"), new Pair("شپنا", "Shepna"), new Pair("بیت\u200cکوین", "Bitcoin"), new Pair("اتریوم", "Ethereum"), new Pair("سولانا", "Solana"), new Pair("دوج\u200cکوین", "Dogecoin"), new Pair("ترون", "TRON"), new Pair("کاردانو", "Cardano"), new Pair("ریپل", "Ripple"), new Pair("لایت\u200cکوین", "Litecoin"), new Pair("بایننس", "BNB"), new Pair("گرام", "Gram"), new Pair("طون", "Ton")});
    /**
     * Built by TickerLoader on the first getValue call and then kept by kotlin.Lazy; transliterate
     * reads it as a Map keyed by normalized text.
     */
    public static final Lazy lazyMap = LazyKt.lazy(new TickerLoader(6));

    // Returns the known Latin name, or transliterates Arabic-script text letter by letter unless keepPersian is set.
    public static String transliterate(String str, boolean keepPersian) {
        boolean hasArabicLetter;
        // Normalizing before the lookup lets inputs that differ only in digit style, letter
        // variant or spacing reach the same key.
        String normalized = normalize(str);
        // When keepPersian is set, both the lookup and the letter mapping are skipped and the normalized
        // text is returned.
        if (!keepPersian) {
            // The lookup is an exact match on the whole normalized string, and a hit wins over
            // letter-by-letter transliteration.
            String knownName = (String) ((Map) lazyMap.getValue()).get(normalized);
            if (knownName != null) {
                return knownName;
            }
            // Scans for any character in the Arabic block; text made only of Latin letters, digits
            // or spaces skips transliteration and falls through to return the normalized text
            // unchanged.
            int length = normalized.length();
            int i = 0;
            while (true) {
                if (i >= length) {
                    hasArabicLetter = false;
                    break;
                }
                char ch = normalized.charAt(i);
                // 1792 is 0x0700, so this test covers exactly U+0600 to U+06FF.
                if ('\u0600' <= ch && ch < 1792) {
                    hasArabicLetter = true;
                    break;
                }
                i++;
            }
            if (hasArabicLetter) {
                // Capacity is twice the input length because several letters map to two Latin
                // characters, such as "kh", "sh" or "ch".
                StringBuilder sb = new StringBuilder(normalized.length() * 2);
                for (int j = 0; j < normalized.length(); j++) {
                    char letter = normalized.charAt(j);
                    // Letters map one at a time, several sharing one Latin output; code 1569 maps
                    // to an empty string and is dropped, and any character without a mapping,
                    // including digits, spaces and Latin letters, is copied unchanged.
                    sb.append(letter == 1569 ? "" : letter == 1575 ? "a" : letter == 1576 ? "b" : (letter == 1578 || letter == 1591) ? "t" : letter == 1579 ? "s" : letter == 1580 ? "j" : (letter == 1581 || letter == 1607) ? "h" : letter == 1582 ? "kh" : letter == 1583 ? "d" : letter == 1585 ? "r" : (letter == 1584 || letter == 1586) ? "z" : (letter == 1587 || letter == 1589) ? "s" : letter == 1588 ? "sh" : (letter == 1590 || letter == 1592) ? "z" : (letter == 1593 || letter == 1570) ? "a" : letter == 1594 ? "gh" : letter == 1601 ? "f" : letter == 1602 ? "gh" : letter == 1705 ? "k" : letter == 1711 ? "g" : letter == 1604 ? "l" : letter == 1605 ? "m" : letter == 1606 ? "n" : letter == 1608 ? "v" : (letter == 1740 || letter == 1574) ? "y" : letter == 1662 ? "p" : letter == 1670 ? "ch" : letter == 1688 ? "zh" : String.valueOf(letter));
                }
                // Splits on single spaces, uppercases the first character of each word that starts
                // with a lowercase letter using the root locale, and rejoins with spaces; a limit
                // of -1 means nothing is truncated. For example a built string "sh b n 2" becomes
                // "Sh B N 2", since the digit word does not start with a lowercase letter.
                return CollectionsKt.joinToString(StringsKt.split(sb.toString(), new char[]{' '}, false, 0), " ", "", "", -1, "...", (Function1<String, CharSequence>) word -> word.isEmpty() || !Character.isLowerCase(word.charAt(0)) ? word : CharsKt.titlecase(word.charAt(0), Locale.ROOT) + word.substring(1));
            }
        }
        // Reached when keepPersian is set or when no Arabic-block character was found.
        return normalized;
    }

    // Unifies Arabic/Persian letter variants and digits and collapses whitespace and zero-width joiners.
    public static String normalize(String str) {
        // Trimming runs before the whitespace collapse, so leading and trailing whitespace is
        // removed rather than turned into a space; zero-width joiners at either end are not
        // whitespace to trim and still become a space below.
        String strReplace = StringsKt.trim(str).toString();
        // Each replace swaps one code point for another, and no target here is itself a source, so
        // the order of these steps does not change the result.
        String strReplace2 = strReplace.replace((char) 1610, (char) 1740);
        String strReplace3 = strReplace2.replace((char) 1609, (char) 1740);
        String strReplace4 = strReplace3.replace((char) 1603, (char) 1705);
        String strReplace5 = strReplace4.replace((char) 1577, (char) 1607);
        String strReplace6 = strReplace5.replace((char) 1728, (char) 1607);
        String strReplace7 = strReplace6.replace((char) 1572, (char) 1608);
        String strReplace8 = strReplace7.replace((char) 1571, (char) 1575);
        String strReplace9 = strReplace8.replace((char) 1573, (char) 1575);
        // From here each ASCII digit 0 to 9 receives two sources, one from the range 1632 to 1641
        // and one from 1776 to 1785.
        String strReplace10 = strReplace9.replace((char) 1632, '0');
        String strReplace11 = strReplace10.replace((char) 1776, '0');
        String strReplace12 = strReplace11.replace((char) 1633, '1');
        String strReplace13 = strReplace12.replace((char) 1777, '1');
        String strReplace14 = strReplace13.replace((char) 1634, '2');
        String strReplace15 = strReplace14.replace((char) 1778, '2');
        String strReplace16 = strReplace15.replace((char) 1635, '3');
        String strReplace17 = strReplace16.replace((char) 1779, '3');
        String strReplace18 = strReplace17.replace((char) 1636, '4');
        String strReplace19 = strReplace18.replace((char) 1780, '4');
        String strReplace20 = strReplace19.replace((char) 1637, '5');
        String strReplace21 = strReplace20.replace((char) 1781, '5');
        String strReplace22 = strReplace21.replace((char) 1638, '6');
        String strReplace23 = strReplace22.replace((char) 1782, '6');
        String strReplace24 = strReplace23.replace((char) 1639, '7');
        String strReplace25 = strReplace24.replace((char) 1783, '7');
        String strReplace26 = strReplace25.replace((char) 1640, '8');
        String strReplace27 = strReplace26.replace((char) 1784, '8');
        String strReplace28 = strReplace27.replace((char) 1641, '9');
        String strReplace29 = strReplace28.replace((char) 1785, '9');
        // Without Unicode flags \s matches only ASCII whitespace, so any run of tab, space or line
        // breaks mixed with zero-width joiners becomes one space, e.g. "a", ZWNJ, space, tab, "b"
        // gives "a b".
        Pattern patternCompile = Pattern.compile("[\\s\\u200C\\u200D]+");
        String strReplaceAll = patternCompile.matcher(strReplace29).replaceAll(" ");
        return strReplaceAll;
    }
}
