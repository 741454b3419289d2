package com.example.widgetbonbast

import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale
import unnamed.ActivityTaskRunner
import unnamed.BankInfo
import unnamed.BaseActivity
import unnamed.ConversionRepository
import unnamed.CurrencyFlags
import unnamed.DataSource2
import unnamed.HomeScreen
import unnamed.PulseDetail
import unnamed.RateStore

class MainActivity : BaseActivity() {

    lateinit var altStyle: RateStore
    lateinit var errorView: TextView
    lateinit var hintView: TextView
    lateinit var dateView: TextView
    lateinit var convertButton: MaterialButton
    lateinit var toolbar: MaterialToolbar

    var items: ArrayList<Any> = ArrayList()
    lateinit var adapter2: DataSource2
    var amountInputLayout: TextInputLayout? = null
    lateinit var selectedBank: BankInfo
    var bankQuery: String = ""

    var isRefreshing = false
    @Volatile
    var refreshGeneration = 0

    val refreshRunnable = ActivityTaskRunner(4, this)
    lateinit var currentSection: HomeScreen

    lateinit var pendingDecorTask: DataSource2

    lateinit var itemTouchHelper: ConversionRepository

    companion object {
        fun toAlphanumericDigits(iban: String): String {
            val sb = StringBuilder()
            val ibanUpper = iban.uppercase(Locale.US)
            for (ch in ibanUpper) {
                if (ch.isDigit()) sb.append(ch)
                else if (ch in 'A'..'Z') {
                    // Letters become two-digit numbers, A = 10 through Z = 35, so "GB" gives
                    // "1611". Characters that are neither letters nor digits are dropped.
                    val v = ch - 'A' + 10
                    sb.append(v)
                }
            }
            return sb.toString()
        }

        /**
         * Calls [refresh]: bit 1 of [mask] turns the first flag off, bit 2 makes the
         * second flag depend on whether the SOON section is shown.
         */
        fun refreshWithDefaults(mask: Int, activity: MainActivity) {
            // A mask of 0 calls refresh(true, true). A mask of 3 passes false, and passes true
            // only when the SOON section is shown.
            activity.refresh((mask and 1) == 0, (mask and 2) == 0 || activity.currentSection == HomeScreen.SOON)
        }

        fun checksumMod97(n: String): Int {
            var r = 0
            for (ch in n) {
                // Non-digits are skipped rather than rejected.
                if (!ch.isDigit()) continue
                val v = ch - '0'
                // The remainder is reduced at each digit, so long digit strings never overflow
                // Int. For "123": 1, 12, then 123 % 97 = 26.
                r = (r * 10 + v) % 97
            }
            return r
        }

        fun normalizeDigits(input: String): String {
            val sb = StringBuilder(input.length)
            for (ch in input) {
                // Only these two digit ranges are mapped to ASCII. Every other character passes
                // through, so the length is unchanged.
                val out = when (ch) {
                    in '\u06F0'..'\u06F9' -> '0' + (ch - '\u06F0')          // Persian
                    in '\u0660'..'\u0669' -> '0' + (ch - '\u0660')          // Arabic
                    else -> ch
                }
                sb.append(out)
            }
            return sb.toString()
        }

        fun formatCurrency(code: String): String {
            // The toman gets the Iranian flag; other codes get their prefix from CurrencyFlags.
            return if (code == "TMN") "🇮🇷  TMN"
            else "${CurrencyFlags.flagOf(code, "currency")}  $code"
        }

        /**
         * Converts a Gregorian date to a Jalali (Persian Solar Hijri) date.
         *
         * @param gy Gregorian year
         * @param gm Gregorian month (1-12)
         * @param gd Gregorian day (1-31)
         * @return Triple containing the Jalali year, month (1-12), and day (1-31).
         */
        fun toJalaliDate(gy: Int, gm: Int, gd: Int): Triple<Int, Int, Int> {
            val gdm = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)
            val gy2 = if (gm > 2) gy + 1 else gy

            // Day count from a fixed epoch. For 2024-03-20 it is 1094997, which gives 1403-01-01.
            // Months 1-2 use gy, so a leap day counts only from March on.
            var days = 355666 + (365 * gy) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400) + gd + gdm[gm - 1]
            // 12053 days make one 33-year cycle. In the example that is 90 cycles, so jy = -1595 +
            // 2970 = 1375 with 10227 days left.
            var jy = -1595 + (33 * (days / 12053))
            days %= 12053
            // 1461 days make one 4-year cycle. The example adds 24 years (jy = 1399) and leaves
            // 1461 days.
            jy += (4 * (days / 1461))
            days %= 1461
            // Past the first 366-day year, the rest are 365 days. In the example, 1460 / 365 adds
            // 4 years (jy = 1403) and leaves day 0.
            if (days > 365) {
                jy += ((days - 1) / 365)
                days = (days - 1) % 365
            }
            // The first six months have 31 days (6 × 31 = 186) and the rest have 30, so day 0 is
            // month 1, day 1.
            val jm = if (days < 186) 1 + (days / 31) else 7 + ((days - 186) / 30)
            val jd = 1 + if (days < 186) (days % 31) else ((days - 186) % 30)

            return Triple(jy, jm, jd)
        }

        /**
         * Translates English labels to Persian labels if the flag is true.
         */
        fun translateLabel(label: String, translate: Boolean): String {
            // Labels with no entry below are returned unchanged.
            if (!translate) return label
            return when (label) {
                // Commodities
                "Brent Oil" -> "نفت برنت"
                "WTI Oil" -> "نفت WTI"
                "Natural Gas" -> "گاز طبیعی"
                "Silver" -> "نقره"
                "Gram" -> "گرام"
                "Copper" -> "مس"
                "Coffee" -> "قهوه"
                "Sugar" -> "شکر"
                "Wheat" -> "گندم"
                "Corn" -> "ذرت"
                "Agriculture" -> "محصولات کشاورزی"
                "Commodities" -> "کالاها"

                // Indexes
                "S&P 500" -> "اس اند پی 500"
                "Nasdaq" -> "نزدک (Nasdaq)"
                "Dow Jones" -> "داو جونز (Dow Jones)"
                "Russell 2000" -> "راسل 2000"
                "VIX" -> "شاخص ترس (VIX)"
                "Indexes" -> "شاخص\u200cها"

                // Rates & Yields
                "Fed Funds Rate" -> "نرخ بهره فدرال"
                "10Y-2Y Spread" -> "اسپرد بازدهی 10Y-2Y"
                "SOFR" -> "نرخ SOFR"
                "High Yield OAS" -> "اسپرد اوراق پرریسک"
                "Rates & Yields" -> "نرخ بهره و اوراق"

                // Macro / Labor
                "Inflation & Labor" -> "تورم و اشتغال"
                "CPI Inflation" -> "تورم CPI"
                "Core PCE" -> "تورم هسته PCE"
                "Unemployment" -> "نرخ بیکاری"
                "Jobless Claims" -> "مدعیان بیکاری"
                "Economic Growth" -> "رشد اقتصادی"
                "Real GDP" -> "رشد اقتصادی (GDP)"
                "Industrial Prod" -> "تولیدات صنعتی"
                "Retail Sales" -> "خرده\u200cفروشی"

                // Crypto
                "Bitcoin" -> "بیت\u200cکوین"
                "Ethereum" -> "اتریوم"
                "Solana" -> "سولانا"
                "Ripple" -> "ریپل"
                "BNB" -> "بایننس\u200cکوین"
                "TRON" -> "ترون"
                "Cardano" -> "کاردانو"
                "Dogecoin" -> "دوج\u200cکوین"
                "Litecoin" -> "لایت\u200cکوین"
                "Top Caps" -> "ارزهای برتر"
                "Altcoins" -> "آلت\u200cکوین\u200cها"

                // US Stocks
                "Apple" -> "اپل"
                "Microsoft" -> "مایکروسافت"
                "Nvidia" -> "انویدیا"
                "Alphabet" -> "گوگل (Alphabet)"
                "Meta" -> "متا (Meta)"
                "Amazon" -> "آمازون"
                "Tesla" -> "تسلا"
                "Netflix" -> "نتفلیکس"
                "JPMorgan" -> "جی\u200cپی مورگان"
                "AMD" -> "ای\u200cام\u200cدی (AMD)"
                "Big Tech" -> "غول\u200cهای تکنولوژی"

                // Other
                "Other" -> "سایر سهام"

                else -> label
            }
        }

        /**
         * Adds one row to [container]: the label, a sparkline of [trend] and the formatted change.
         */
        fun buildRow(
            trend1hLabel: String,
            detail: PulseDetail,
            context: MainActivity,
            isPro: Boolean,
            container: LinearLayout,
            compactRows: Boolean,
            textColor: Int,
            isRtl: Boolean,
            label: String,
            changePercent: Double?,
            trend: List<Double>,
            currencyCode: String
        ) {
            // The 1h row is left out entirely when the detail has no 1h data.
            if (label == trend1hLabel && !detail.supports1h) return
            val row = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, context.dpToPx(if (compactRows) 5 else 8), 0, context.dpToPx(if (compactRows) 5 else 8))
            }

            val labelView = TextView(context).apply {
                text = label
                setTextColor(textColor)
                textSize = 13f
                includeFontPadding = false
                maxLines = 1
                // The label aligns toward the reading start and the percent toward the opposite
                // end, in both directions.
                gravity = (if (isRtl) Gravity.RIGHT else Gravity.LEFT) or Gravity.CENTER_VERTICAL
                textAlignment = if (isRtl) View.TEXT_ALIGNMENT_VIEW_END else View.TEXT_ALIGNMENT_VIEW_START
                ellipsize = TextUtils.TruncateAt.END
            }
            // A width of 0 with a weight lets the three views share the row width by their
            // weights.
            row.addView(labelView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, if (isPro) 0.85f else 0.75f))

            val spark = MiniTrendView(context).apply {
                // A line needs at least two points. INVISIBLE keeps the view's space, so the
                // columns stay aligned with the other rows.
                if (trend.size >= 2) {
                    val firstValue = trend.first()
                    // Shifting by the first value makes every sparkline start at zero, so only the
                    // shape relative to the start is drawn.
                    val adjusted = trend.map { it - firstValue }
                    val smoothed = smoothSeries(adjusted, 25, 2)
                    setData(smoothed, changePercent)
                } else {
                    visibility = View.INVISIBLE
                }
            }
            val sparkParams = LinearLayout.LayoutParams(0, context.dpToPx(26), if (isPro) 1.25f else 1.7f).apply {
                marginStart = context.dpToPx(if (isPro) 6 else 12)
                marginEnd = context.dpToPx(if (isPro) 6 else 12)
            }
            row.addView(spark, sparkParams)

            // A zero change without any trend data is shown as unknown.
            val shownPercent = if (changePercent != null && changePercent == 0.0 && trend.isEmpty()) null else changePercent
            val percentView = TextView(context).apply {
                text = formatPercentDelta(context, shownPercent, currencyCode)
                // Green marks a rise and red a fall. Zero and unknown keep the row's text color.
                val color = if (shownPercent == null) textColor else when {
                    shownPercent > 0 -> 0xFF22C55E.toInt()
                    shownPercent < 0 -> 0xFFE85D6A.toInt()
                    else -> textColor
                }
                setTextColor(color)
                textSize = 14f
                setTypeface(Typeface.DEFAULT_BOLD)
                gravity = (if (isRtl) Gravity.LEFT else Gravity.RIGHT) or Gravity.CENTER_VERTICAL
                textAlignment = if (isRtl) View.TEXT_ALIGNMENT_VIEW_START else View.TEXT_ALIGNMENT_VIEW_END
                includeFontPadding = false
                setSingleLine(true)
            }
            row.addView(percentView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f))

            container.addView(row)
        }

        fun smoothSeries(raw: List<Double>, maxPoints: Int, window: Int): List<Double> {
            if (raw.size < 2) return raw
            val sampled = if (raw.size <= maxPoints) {
                raw
            } else {
                // Even stride from the first to the last point, so both ends are kept. For 49
                // points and maxPoints 25 the step is 2, which takes every other point.
                val step = (raw.size - 1).toDouble() / (maxPoints - 1)
                (0 until maxPoints).map { i ->
                    val idx = (i * step).toInt().coerceIn(0, raw.size - 1)
                    raw[idx]
                }
            }
            // Too few points to smooth, so the series is returned as sampled.
            if (sampled.size <= window) return sampled
            // Centered moving average over up to 2 × window + 1 points. Near the edges the window
            // is clipped, so fewer points are averaged.
            val smoothed = MutableList(sampled.size) { i ->
                val start = (i - window).coerceAtLeast(0)
                val end = (i + window).coerceAtMost(sampled.size - 1)
                sampled.subList(start, end + 1).average()
            }
            return smoothed
        }
    }
}
