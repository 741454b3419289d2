package com.example.widgetbonbast

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.icu.util.ULocale
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import rateo.app.R
import unnamed.BankInfo
import unnamed.BankOption
import unnamed.BaseActivity
import unnamed.CalendarDate
import unnamed.CalendarSystem
import unnamed.ActivityTab
import unnamed.ActivityTaskRunner
import unnamed.ChartState
import unnamed.ClockTime
import unnamed.ConversionRepository
import unnamed.DataSource
import unnamed.DateTextFormatter
import unnamed.LabelStyle
import unnamed.RateStore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.TimeZone

class MainActivity : BaseActivity() {

    lateinit var toolbarStatusDot: View
    lateinit var toolbarStatusGlow: View
    lateinit var toolbarSubtitleText: TextView
    lateinit var tvConvertMeta: TextView
    lateinit var tvConvertResult: TextView

    var storyRingView: View? = null

    private val cachedRates = LinkedHashMap<String, Any>()
    protected val clickHandler = ActivityTaskRunner(3, this)
    lateinit var hiddenTileIds: List<String>
    lateinit var expandedKeys: LinkedHashSet<String>
    lateinit var bankQuery: String
    lateinit var etAmount: TextInputEditText
    lateinit var etShebaAccountNumber: TextInputEditText
    lateinit var etShebaIban: TextInputEditText
    var defaultTextColor = 0
    var sortKey: String = ""
    lateinit var convertLabel: String
    var pulseAnimator: ObjectAnimator? = null
    var shimmerAnimator: ValueAnimator? = null
    var errorView: TextView? = null
    var isIbanMode: Boolean = false
    var selectedBank: BankInfo? = null

    private var ratesByCode: Map<String, Double> = emptyMap()
    private var fromCurrency: String? = null
    private var toCurrency: String? = null
    private var feeEnabled = false
    private var feePercent: Double? = null

    var glowAnimator: ObjectAnimator? = null

    var loadJob: RateStore? = null
    var cancelGeneration = 0

    var dataSource: ChartState? = null

    var convertState: BankOption? = null

    var btnThemeWrap: View? = null

    var clockStyleIndex = 0

    var convertRateState: ActivityTab? = null

    var lastRefreshTime = 0L

    var isRefreshing = false

    @Volatile
    var refreshGeneration: Int = 0

    var dividerView: View? = null

    var items = ArrayList<Any>()
    var itemTouchHelper: ConversionRepository? = null
    var isWindowFullyVisible: Boolean = false

    fun updateClockLabel(animate: Boolean) {
        // Skipped before the subtitle view is bound and while a refresh owns the toolbar text.
        if (!::toolbarSubtitleText.isInitialized || isRefreshing) return

        val ORBITAL_TRANSLATION_DP = 18f

        val calendarTypes = DateTextFormatter.calendarTypes
        // Floor-modulo keeps the index in range even when clockStyleIndex is negative or past the
        // end, e.g. with 3 types an index of -1 gives (-1 % 3 + 3) % 3 = 2.
        val type = calendarTypes[(clockStyleIndex % calendarTypes.size + calendarTypes.size) % calendarTypes.size]

        val rawDateTimeRef = when (type) {
            CalendarSystem.JALALI -> {
                // The Gregorian fields are read in the Tehran zone before conversion, so the
                // Jalali date and the clock both follow Tehran time, not the device zone.
                val cal = GregorianCalendar(TimeZone.getTimeZone("Asia/Tehran")).apply { time = Date() }
                val year = cal[Calendar.YEAR]
                val month = cal[Calendar.MONTH] + 1
                val day = cal[Calendar.DAY_OF_MONTH]
                val hour = cal[Calendar.HOUR_OF_DAY]
                val minute = cal[Calendar.MINUTE]
                val second = cal[Calendar.SECOND]
                val (jalaliYear, jalaliMonth, jalaliDay) = gregorianToJalali(year, month, day)
                String.format(
                    Locale.US,
                    "%04d/%02d/%02d • %02d:%02d:%02d",
                    jalaliYear,
                    jalaliMonth,
                    jalaliDay,
                    hour,
                    minute,
                    second
                ).toPersianDigits()
            }

            CalendarSystem.HIJRI -> {
                // The ICU calendar with the islamic-umalqura keyword returns the Hijri year, month
                // and day directly; ICU months are 0-based, hence the +1 below.
                val cal =
                    android.icu.util.Calendar.getInstance(
                        android.icu.util.TimeZone.getTimeZone("Asia/Baghdad"),
                        ULocale("ar_IQ@calendar=islamic-umalqura")
                    ).apply { time = Date() }
                String.format(
                    Locale.US,
                    "%04d/%02d/%02d • %02d:%02d:%02d",
                    cal[android.icu.util.Calendar.YEAR],
                    cal[android.icu.util.Calendar.MONTH] + 1,
                    cal[android.icu.util.Calendar.DAY_OF_MONTH],
                    cal[android.icu.util.Calendar.HOUR_OF_DAY],
                    cal[android.icu.util.Calendar.MINUTE],
                    cal[android.icu.util.Calendar.SECOND]
                ).toPersianDigits()
            }

            CalendarSystem.ROMAN -> {
                val defaultFormatter =
                    SimpleDateFormat("yyyy-MM-dd • HH:mm:ss", Locale.US).apply {
                        // The ROMAN label is in GMT, unlike the other two branches, which use a
                        // regional zone.
                        timeZone = TimeZone.getTimeZone("GMT")
                    }
                defaultFormatter.format(
                    Date()
                )
            }
        }

        // Persian and Arabic-Indic digits become ASCII digits so the label can be parsed
        val normalizedDateTimeRef = buildString(rawDateTimeRef.length) {
            rawDateTimeRef.forEach { char ->
                var charCode = char.code

                // Example: '۰' (1776) minus 1728 gives 48, which is ASCII '0'; Arabic-Indic '٠'
                // (1632) minus 1584 also gives 48.
                if (charCode in 1776..1785) {
                    charCode -= (1776 - 48)
                } else if (charCode in 1632..1641) {
                    charCode -= (1632 - 48)
                }
                append(charCode.toChar())
            }
        }

        val parsed =
            DateTextFormatter.formatter.find(normalizedDateTimeRef)
        if (parsed == null) {
            // error() throws IllegalStateException, so a calendar branch whose label the regex
            // cannot match ends the call instead of showing a wrong date.
            error("Unsupported clock label: $rawDateTimeRef")
        }

        // Only groups 1 to 5 are read, so seconds from the raw label are dropped and the shown
        // label has minute precision.
        val clockTime = ClockTime(
            type,
            CalendarDate(
                parsed.groupValues[1].toInt(),
                parsed.groupValues[2].toInt(),
                parsed.groupValues[3].toInt()
            ),
            parsed.groupValues[4].toInt(),
            parsed.groupValues[5].toInt()
        )

        val locale = Locale.getDefault()

        var formatted = DateTextFormatter.formatDateTime(clockTime, LabelStyle.NORMAL, locale)

        val availableWidth = if (::toolbarSubtitleText.isInitialized) {
            (toolbarSubtitleText.width - toolbarSubtitleText.paddingStart - toolbarSubtitleText.paddingEnd).coerceAtLeast(
                0
            )
        } else {
            0
        }

        // Fall back to shorter label styles when the full label does not fit
        if (availableWidth <= 0 || toolbarSubtitleText.paint.measureText(formatted.plainText) > availableWidth) {
            formatted =
                DateTextFormatter.formatDateTime(clockTime, LabelStyle.COMPACT, locale)
            if (availableWidth > 0 && toolbarSubtitleText.paint.measureText(formatted.plainText) > availableWidth) {
                formatted =
                    DateTextFormatter.formatDateTime(clockTime, LabelStyle.TIME_ONLY, locale)
            }
        }

        val outputText = formatted.displayText

        toolbarSubtitleText.apply {
            val orbitalTranslationPixels =
                ORBITAL_TRANSLATION_DP * this@MainActivity.resources.displayMetrics.density
            contentDescription = formatted.plainText

            if (!animate) {
                alpha = 1f
                translationX = 0f
                text = outputText
                // apply is inline, so this return leaves updateClockLabel and skips the animation.
                return
            }

            // A cancelled ViewPropertyAnimator does not run its end action, so a quick second
            // update drops the first cycle's text instead of letting it overwrite the newer one.
            animate().cancel()
            animate()
                .alpha(0f)
                .translationX(-orbitalTranslationPixels)
                .setDuration(220L)
                .withEndAction {
                    // The text is swapped while the view is fully faded out, then slides back in
                    // from the opposite side. With density 2 the offset is 36 px.
                    text = outputText
                    translationX = orbitalTranslationPixels
                    alpha = 0.18f
                    animate()
                        .alpha(1f)
                        .translationX(0f)
                        .setDuration(420L)
                        .setInterpolator(DecelerateInterpolator(1.6f))
                        .start()
                }
                .start()
        }
    }

    fun convertSheba() {
        // IllegalArgumentException messages are shown to the user as they are. Any other failure
        // gets a generic message. Both paths clear sortKey so stale share text is not kept.
        try {
            val account = if (!isIbanMode) {
                buildShebaAccount(
                    selectedBank,
                    etShebaAccountNumber.text?.toString().orEmpty()
                )
            } else {
                parseSheba(etShebaIban.text?.toString().orEmpty())
            }

            if (isIbanMode) {
                // In IBAN mode the bank comes from the parsed bank code. The selection changes
                // only when that code is known.
                val bank = mapById()[account.bankCode]
                if (bank != null) {
                    selectedBank = bank
                    updateShebaBank()
                }
            }

            val validationText = if (account.isValid)
                getString(R.string.status_valid)
            else
                getString(R.string.status_invalid)

            val bankName = account.bankName
            val bankCode = account.bankCode

            // The two modes swap fields: account mode shows the IBAN as the result, and IBAN mode
            // shows the account number.
            if (!isIbanMode) {
                tvConvertResult.text = account.formattedIban
                val details = listOf(
                    getString(R.string.sheba_detail_bank, bankName),
                    getString(R.string.sheba_detail_bank_code, bankCode),
                    getString(R.string.sheba_detail_account_type, account.accountType),
                    getString(R.string.sheba_detail_raw_account, account.accountNumber),
                    getString(R.string.sheba_detail_account_18, account.account18),
                    getString(R.string.sheba_detail_validation, validationText)
                )
                tvConvertMeta.text = details.joinToString("\n")
            } else {
                tvConvertResult.text = account.accountNumber
                val details = listOf(
                    getString(R.string.sheba_detail_bank, bankName),
                    getString(R.string.sheba_detail_bank_code, bankCode),
                    getString(R.string.sheba_detail_account_type, account.accountType),
                    getString(R.string.sheba_detail_account_18, account.account18),
                    getString(R.string.sheba_detail_iban, account.formattedIban),
                    getString(R.string.sheba_detail_validation, validationText)
                )
                tvConvertMeta.text = details.joinToString("\n")
            }

            sortKey = buildList {
                add("🏦 *" + getString(R.string.sheba_detail_bank, bankName) + "*")
                add("🔢 " + getString(R.string.sheba_detail_bank_code, bankCode))
                add("🆔 " + getString(R.string.sheba_detail_account_number, account.accountNumber))
                // The share text uses the unformatted IBAN, while the screen shows formattedIban.
                add("💳 " + getString(R.string.sheba_detail_iban, account.iban))
                add("✅ " + getString(R.string.sheba_detail_validation, validationText))
            }.joinToString("\n")
        } catch (e: IllegalArgumentException) {
            tvConvertResult.text = "--"
            val validationText = e.message
                ?: getString(R.string.sheba_error_invalid_input)
            tvConvertMeta.text = validationText
            sortKey = ""
        } catch (e: Exception) {
            tvConvertResult.text = "--"
            tvConvertMeta.text = getString(R.string.sheba_error_conversion)
            sortKey = ""
        }
    }

    fun refreshStoryState() {
        if (storyRingView == null) return
        val currentHash = lastRefreshTime
        val seenHash = getSharedPreferences("StoryPrefs", MODE_PRIVATE)
            .getLong("seen_story_hash", 0L)
        // lastRefreshTime acts as the story hash. The ring shows only when there are items and
        // that value differs from the one stored as seen. When both are 0 the ring stays hidden.
        val shouldShowRing = items.isNotEmpty() && currentHash != seenHash
        setStoryRingVisible(shouldShowRing)
    }

    /**
     * Only SAVED shows the glow and pulse. Every other state hides the glow and resets the toolbar
     * status.
     */
    fun applyStatusDot(state: DataSource) {
        when (state) {
            DataSource.LOADING -> {
                toolbarStatusDot.setBackgroundResource(R.drawable.bg_status_dot_gray)
                toolbarStatusGlow.visibility = View.GONE
                resetToolbarStatus()
            }

            DataSource.SAVED -> {
                toolbarStatusDot.setBackgroundResource(R.drawable.bg_status_dot_green)
                toolbarStatusGlow.visibility = View.VISIBLE
                startStatusPulse()
            }

            DataSource.UPDATING -> {
                toolbarStatusDot.setBackgroundResource(R.drawable.bg_status_dot_yellow)
                toolbarStatusGlow.visibility = View.GONE
                resetToolbarStatus()
            }

            DataSource.CACHE -> {
                toolbarStatusDot.setBackgroundResource(R.drawable.bg_status_dot_red)
                toolbarStatusGlow.visibility = View.GONE
                resetToolbarStatus()
            }
        }
    }

    fun clearRestoreState() {
        // apply() writes asynchronously, so the keys may still be on disk briefly after this
        // returns.
        getPrefs().edit()
            .remove("restore.screen")
            .remove("restore.convert_mode")
            .remove("restore.pulse_tab")
            .remove("restore.grid_position")
            .remove("restore.grid_offset")
            .remove("restore.pulse_scroll_y")
            .remove("restore.convert_scroll_y")
            .apply()
    }

    fun updateConvertResult() {
        if (ratesByCode.isEmpty()) {
            tvConvertResult.text = "--"
            tvConvertMeta.text = getString(R.string.msg_fx_unavailable)
            return
        }

        // Commas are stripped as grouping separators, e.g. "1,250.5" becomes 1250.5. Empty or
        // non-numeric input gives null and shows the one-unit rate instead.
        val amount = etAmount.text?.toString().orEmpty().replace(",", "").trim().toDoubleOrNull()
        if (amount == null) {
            tvConvertResult.text = "--"
            val fromRate = ratesByCode[fromCurrency]
            val toRate = ratesByCode[toCurrency]
            // A zero fromRate would divide to Infinity, so it is shown as "--".
            val singleRate = if (fromRate == null || toRate == null || fromRate == 0.0) {
                "--"
            } else {
                getNumberFormat().format(toRate / fromRate)
            }
            tvConvertMeta.text = "1 ${fromCurrency} = $singleRate ${toCurrency}"
            return
        }

        val fromRate = ratesByCode[fromCurrency]
        val toRate = ratesByCode[toCurrency]
        if (fromRate == null || toRate == null || fromRate == 0.0) {
            tvConvertResult.text = "--"
            tvConvertMeta.text = getString(R.string.msg_fx_unavailable)
            return
        }

        // Both rates are against a common base, so amount × to ÷ from converts. Example: 100 with
        // fromRate 2.0 and toRate 50.0 gives 2500.
        val converted = amount * toRate / fromRate
        // The fee is added whenever feePercent is non-null. Example: 2500 with 1.5% gives 2537.5,
        // a fee of 37.5.
        val total = if (feePercent == null) converted else converted * (1 + feePercent!! / 100.0)
        val toSuffix = " ${if (toCurrency == "TMN") "TMN" else toCurrency}"
        tvConvertResult.text = getNumberFormat().format(total) + toSuffix

        val feeLine = if (feePercent == null) {
            ""
        } else {
            val feeValue = total - converted
            "\n${getNumberFormat().format(converted)}$toSuffix + ${
                trimTrailingZero(
                    feePercent!!
                )
            }% (${getNumberFormat().format(feeValue)}$toSuffix)"
        }
        // The meta line shows the pre-fee amount. The fee breakdown is appended only when a fee
        // applies.
        tvConvertMeta.text = "${getNumberFormat().format(amount)} $fromCurrency → ${
            getNumberFormat().format(converted)
        }$toSuffix$feeLine"
    }

}
