package com.example.widgetbonbast

import android.content.res.Configuration
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.ArrayDeque
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Locale
import rateo.app.R
import unnamed.ActionHolder
import unnamed.ActivityTaskRunner
import unnamed.BaseActivity
import unnamed.BooleanHolder
import unnamed.DialogHost
import unnamed.DialogShowAction
import unnamed.HeaderRowBuilder
import unnamed.InsetsCompat
import unnamed.InsetsListener
import unnamed.MarketRowBuilder
import unnamed.PulseDetail
import unnamed.PulseRow
import unnamed.PulseSection
import unnamed.PulseSectionSelection
import unnamed.RateStore
import unnamed.RowGroup
import unnamed.ScreenState
import unnamed.ShowMoreRowBuilder
import unnamed.SnapshotPeriod
import unnamed.TextAutoSize

class MainActivity : BaseActivity() {

    var particlesView: FinanceParticlesView? = null
    var toolbar: MaterialToolbar? = null
    var containerView: View? = null
    var isIbanMode = false
    var buyLabel: TextView? = null
    var errorView: TextView? = null
    var bankQuery: String = ""
    var ratesLayout: LinearLayout? = null
    var chartLoader: RateStore? = null
    var pulseScrollY: Int? = null
    var items: ArrayList<Any> = ArrayList()
    var inputLayout: TextInputLayout? = null
    var primaryInput: TextInputEditText? = null
    var secondaryInput: TextInputEditText? = null
    var screenState: ScreenState? = null
    var iconView: ImageView? = null
    val presetText: String

    val clickHandler = ActivityTaskRunner(3, this)
    val refreshRunnable = ActivityTaskRunner(4, this)

    companion object {
        @JvmStatic
        fun populateRows(
            group: Set<Int>,
            period: SnapshotPeriod,
            activity: MainActivity,
            builder: PulseSectionSelection,
            isRtl: Boolean,
            sectionShowRunnables: ArrayDeque<Any>,
            sectionNextRunnables: ArrayDeque<Any>,
            visibleContentKeys: LinkedHashSet<Any>,
            visibleContentAlreadyAnnouncedKeys: LinkedHashSet<Any>,
            deltaAnimationsPlayed: LinkedHashMap<Any, Any>,
            revealStep: Int,
            sectionContainerId: Int,
            sections: List<RowGroup>,
            accentAnimators: LinkedHashMap<Any, Any>,
            initialRowCount: Int,
        ) {
            // The container counts as the Iran period only when its id is in group; any other id
            // is treated as global. A call for the other period returns before the container is
            // cleared, so refreshing one period leaves the other period's rows in place.
            val containerPeriod = if (group.contains(sectionContainerId)) SnapshotPeriod.IRAN else SnapshotPeriod.GLOBAL
            if (period != containerPeriod) return
            val container = activity.findViewById<LinearLayout>(sectionContainerId) ?: return
            // Clearing first makes a repeated call rebuild the section instead of appending a
            // second copy of every row.
            container.removeAllViews()

            // Ids not listed here map to null and skip the visibility check below, so they are
            // always built.
            val sectionSpec = when (sectionContainerId) {
                R.id.containerPulseMacroRows -> PulseSection.MACRO
                R.id.containerPulseMarketRows -> PulseSection.MARKETS
                R.id.containerPulseStockRows -> PulseSection.STOCKS
                R.id.containerPulseCryptoRows -> PulseSection.CRYPTO
                R.id.containerPulseMarketRowsIran -> PulseSection.BOURSE
                R.id.containerPulseStockRowsIran -> PulseSection.GOLD_COIN
                R.id.containerPulseCryptoRowsIran -> PulseSection.IRAN_CRYPTO
                else -> null
            }
            // A hidden section returns after its container was emptied, so it shows blank rather
            // than keeping old rows.
            if (sectionSpec != null && sectionSpec !in builder.visible) {
                return
            }

            val night = activity.isDarkTheme()
            val textPrimary = activity.getColor(if (night) R.color.text_primary_dark else R.color.text_primary_light)
            activity.getColor(if (night) R.color.text_secondary_dark else R.color.text_secondary_light)
            val textTertiary = activity.getColor(
                if (night) R.color.text_tertiary_dark else R.color.text_tertiary_light,
            )
            val stroke = activity.getColor(if (night) R.color.stroke_dark else R.color.stroke_light)

            val resources = activity.resources.configuration
            // Rows are compact when the screen is under 380dp wide or the font scale is at least
            // 1.25. For example, a 360dp screen is compact even at normal font size. In compact
            // mode the column header row is built but never added.
            val wide = resources.screenWidthDp >= 380
            val largeText = resources.fontScale >= 1.25f
            val compactRows = !wide || largeText

            val headerRow = LinearLayout(activity)
            headerRow.orientation = LinearLayout.HORIZONTAL
            headerRow.layoutDirection = if (isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
            headerRow.gravity = Gravity.CENTER_VERTICAL
            headerRow.setPadding(0, 0, 0, activity.dpToPx(8))

            fun headerCell(text: String): TextView = TextView(activity).apply {
                this.text = text
                tag = "pulse.role.tertiary"
                setTextColor(textTertiary)
                textSize = 11.5f
                includeFontPadding = false
            }

            headerRow.addView(
                headerCell(activity.getString(R.string.header_symbol)).apply {
                    // The symbol column follows the reading direction while the price column
                    // aligns to the opposite edge. Price text is forced left to right so digits
                    // and signs keep their order in right-to-left layouts.
                    gravity = (if (isRtl) Gravity.RIGHT else Gravity.LEFT) or Gravity.CENTER_VERTICAL
                    textDirection = if (isRtl) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
                },
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.4f),
            )
            headerRow.addView(
                headerCell(activity.getString(R.string.header_price)).apply {
                    gravity = (if (isRtl) Gravity.LEFT else Gravity.RIGHT) or Gravity.CENTER_VERTICAL
                    textDirection = View.TEXT_DIRECTION_LTR
                },
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                    marginEnd = activity.dpToPx(16)
                },
            )
            headerRow.addView(
                headerCell(
                    if (sectionContainerId == R.id.containerPulseMacroRows) {
                        activity.getString(R.string.label_change)
                    } else {
                        activity.getString(R.string.header_24h)
                    },
                ).apply {
                    gravity = Gravity.CENTER
                },
                LinearLayout.LayoutParams(activity.dpToPx(78), LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    marginStart = activity.dpToPx(8)
                },
            )
            if (!compactRows) {
                container.addView(headerRow)
            }

            // A group with no rows is skipped entirely, including its title. A group with an empty
            // title gets rows but no title marker.
            for (rowGroup in sections) {
                val label = rowGroup.title as String
                val rows = rowGroup.rows as List<*>
                if (rows.isEmpty()) continue
                if (label.isNotEmpty()) {
                    val marker = HeaderRowBuilder(activity, container, label, textPrimary, isRtl, night, stroke)
                    partitionByRegion(group, period, sectionShowRunnables, sectionNextRunnables, sectionContainerId, marker)
                }

                val collapsedViews = ArrayList<Any>()
                val itemsArray = ArrayDeque<Any>()
                // Only the first rows are shown at once; the rest wait behind a "show more" row.
                val visibleCount = minOf(rows.size.coerceAtLeast(0), initialRowCount.coerceAtLeast(0))
                val showAllLabel = BooleanHolder()
                val showHideLabel = BooleanHolder()
                val showAllButton = ActionHolder()
                // Every row gets a builder. Rows at or past visibleCount are queued in order
                // instead of being handed to partitionByRegion.
                for ((rowIndex, item) in rows.withIndex()) {
                    val views = MarketRowBuilder(
                        activity,
                        rowIndex,
                        label,
                        visibleCount,
                        showAllLabel,
                        collapsedViews,
                        item as PulseRow,
                        visibleContentKeys,
                        visibleContentAlreadyAnnouncedKeys,
                        sectionContainerId,
                        compactRows,
                        showAllButton,
                        container,
                        isRtl,
                        accentAnimators,
                        deltaAnimationsPlayed,
                    )
                    if (rowIndex < visibleCount) {
                        partitionByRegion(group, period, sectionShowRunnables, sectionNextRunnables, sectionContainerId, views)
                    } else {
                        itemsArray.addLast(views)
                    }
                }
                // When nothing is queued the group gets no "show more" row.
                if (itemsArray.isEmpty()) continue

                // The "show more" row shares showAllButton, both label holders and collapsedViews
                // with this group's rows. It takes the queued builders and reveals them revealStep
                // at a time.
                partitionByRegion(
                    group,
                    period,
                    sectionShowRunnables,
                    sectionNextRunnables,
                    sectionContainerId,
                    ShowMoreRowBuilder(
                        activity,
                        showAllButton,
                        container,
                        textTertiary,
                        showHideLabel,
                        showAllLabel,
                        collapsedViews,
                        itemsArray,
                        revealStep,
                    ),
                )
            }
        }

        @JvmStatic
        fun addViewBeforeAnchor(
            showAllButton: ActionHolder,
            ratesLayout: LinearLayout,
            rowView: View,
            layoutParams: LinearLayout.LayoutParams?,
        ) {
            // The anchor index is only used while the anchor is still a child of ratesLayout. A
            // negative indexOfChild result counts as no anchor, and the row is then appended at
            // the end. Inserting at the anchor's index places the row just above the anchor and
            // pushes the anchor down.
            val anchorIndex = (showAllButton.anchor as TextView?)?.let { anchor -> ratesLayout.indexOfChild(anchor).takeIf { it >= 0 } }
            when {
                // With null layoutParams, addView falls back to the default parameters for the
                // row.
                layoutParams == null -> if (anchorIndex == null) {
                    ratesLayout.addView(rowView)
                } else {
                    ratesLayout.addView(rowView, anchorIndex)
                }
                anchorIndex == null -> ratesLayout.addView(rowView, layoutParams)
                else -> ratesLayout.addView(rowView, anchorIndex, layoutParams)
            }
        }

        @JvmStatic
        fun showDetailSheet(
            h: PulseDetail,
            activity: MainActivity,
        ) {
            val updatedText = h.updatedRaw
            val pct1h = h.pct1hUnit
            val pct24h = h.pct24hUnit
            val pct7d = h.pct7dUnit
            val pct30d = h.pct30dUnit
            val v1h = h.values1h
            val v24h = h.values24h
            val v7d = h.values7d
            val v30d = h.values30d
            val title = h.title

            val night = activity.isDarkTheme()
            val bg = activity.getColor(if (night) R.color.card_bg_dark else R.color.surface_light_2)
            val textPrimary = activity.getColor(if (night) R.color.text_primary_dark else R.color.text_primary_light)
            val textSecondary = activity.getColor(if (night) R.color.text_secondary_dark else R.color.text_secondary_light)
            val stroke = activity.getColor(if (night) R.color.stroke_dark else R.color.stroke_light)

            val dialog = DialogHost(activity)
            // Titles containing Arabic-script characters are laid out right to left.
            val persian = title.any { it.code in 0x0600..0x06FF }
            val resources = activity.resources.configuration
            val wide = resources.screenWidthDp >= 380
            val largeText = resources.fontScale >= 1.25f
            val compactRows = !wide || largeText
            val landscape = resources.orientation == Configuration.ORIENTATION_LANDSCAPE
            val sheet = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                val pad = activity.dpToPx(if (compactRows) 14 else 20)
                setPadding(pad, activity.dpToPx(14), pad, activity.dpToPx(if (landscape) 16 else 22))
                background = activity.createStrokeBackground(bg, stroke, 28)
                layoutDirection = if (persian) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
                gravity = if (persian) Gravity.END else Gravity.START
            }

            val grabber = View(activity).apply {
                background = activity.createStrokeBackground(0x33FFFFFF, 0x00FFFFFF, 10)
            }
            sheet.addView(
                grabber,
                LinearLayout.LayoutParams(activity.dpToPx(44), activity.dpToPx(5)).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    bottomMargin = activity.dpToPx(16)
                },
            )

            // Localized range labels are used only when the device language is "fa" and the title
            // is right to left; otherwise the short English labels apply. Only the 1H label has no
            // override on h.
            val persianLocale = Locale.getDefault().language == "fa"
            val label24h = h.label24h ?: if (persianLocale && persian) "۲۴ ساعته" else "24H"
            val label1h = if (persianLocale && persian) "۱ ساعته" else "1H"
            val label7d = h.label7d ?: if (persianLocale && persian) "۷ روزه" else "7D"
            val label30d = h.label30d ?: if (persianLocale && persian) "۳۰ روزه" else "30D"
            // Any stored range other than "7d", "30d" or "1h" falls back to 24h. The series,
            // percentage, badge label and unit below all follow this same choice.
            val defaultRange = activity.getDefaultChartRange()
            val values = when (defaultRange) {
                "7d" -> v7d
                "30d" -> v30d
                "1h" -> v1h
                else -> v24h
            }
            val pct = when (defaultRange) {
                "7d" -> h.pct7d
                "30d" -> h.pct30d
                "1h" -> h.pct1h
                else -> h.pct24h
            }

            val topRow = LinearLayout(activity).apply {
                orientation = if (compactRows) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
                gravity = if (compactRows) Gravity.START else Gravity.CENTER_VERTICAL
            }

            val nameView = TextView(activity).apply {
                text = title
                setTextColor(textPrimary)
                textSize = 22f
                typeface = Typeface.DEFAULT_BOLD
                includeFontPadding = false
                textDirection = if (persian) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
                gravity = if (persian) Gravity.RIGHT else Gravity.LEFT
                textAlignment = if (persian) View.TEXT_ALIGNMENT_VIEW_END else View.TEXT_ALIGNMENT_VIEW_START
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
            }
            topRow.addView(
                nameView,
                if (compactRows) {
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                    )
                } else {
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                },
            )

            val defaultRangeLabel = if (defaultRange == "30d") label30d else if (defaultRange == "7d") label7d else if (defaultRange == "1h") label1h else label24h
            // The badge text pairs the numeric percentage with the matching pct…Unit field of the
            // same range.
            val defaultPctText = formatPercentDelta(activity, pct, if (defaultRange == "30d") pct30d else if (defaultRange == "7d") pct7d else if (defaultRange == "1h") pct1h else pct24h)
            val defaultBadge = TextView(activity).apply {
                text = "$defaultRangeLabel $defaultPctText"
                setTextColor(
                    when {
                        // Null and zero both use the neutral colour. Positive is green and
                        // negative is red. The badge fill and stroke below use the same
                        // translucent tint.
                        pct == null -> textSecondary
                        pct > 0 -> 0xFF22C55E.toInt()
                        pct < 0 -> 0xFFE85D6A.toInt()
                        else -> textSecondary
                    },
                )
                textSize = 12f
                typeface = Typeface.DEFAULT_BOLD
                gravity = Gravity.CENTER
                includeFontPadding = false
                setPadding(activity.dpToPx(10), activity.dpToPx(6), activity.dpToPx(10), activity.dpToPx(6))
                background = activity.createStrokeBackground(
                    when {
                        pct == null -> 0x10FFFFFF
                        pct > 0 -> 0x1822C55E
                        pct < 0 -> 0x18E85D6A
                        else -> 0x10FFFFFF
                    },
                    when {
                        pct == null -> 0x10FFFFFF
                        pct > 0 -> 0x1822C55E
                        pct < 0 -> 0x18E85D6A
                        else -> 0x10FFFFFF
                    },
                    14,
                )
            }
            topRow.addView(
                defaultBadge,
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    if (compactRows) {
                        topMargin = activity.dpToPx(10)
                        gravity = if (persian) Gravity.END else Gravity.START
                    }
                },
            )

            sheet.addView(topRow)

            val bigPrice = TextView(activity).apply {
                text = h.price
                setTextColor(textPrimary)
                textSize = 34f
                typeface = Typeface.DEFAULT_BOLD
                includeFontPadding = false
                setSingleLine(true)
                gravity = if (persian) Gravity.RIGHT else Gravity.LEFT
                textAlignment = if (persian) View.TEXT_ALIGNMENT_VIEW_END else View.TEXT_ALIGNMENT_VIEW_START
                ellipsize = TextUtils.TruncateAt.END
            }
            // The price stays on one line with end ellipsis. Auto-sizing is given 20 and 34, and
            // 34 matches the text size set above.
            TextAutoSize.coerceAutoSize(bigPrice, 20, 34)
            sheet.addView(
                bigPrice,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply {
                    topMargin = activity.dpToPx(14)
                },
            )

            val miniTrend = MiniTrendView(activity).apply {
                // The series is rebased to its first point so the trend starts at zero. For
                // example, [100, 102, 99] becomes [0, 2, -1]. Fewer than two points gives an empty
                // series.
                val series = if (values.size >= 2) {
                    val first = values.first()
                    values.map { it - first }
                } else {
                    emptyList()
                }
                setData(smoothSeries(series, 42, 3), pct)
            }

            sheet.addView(
                miniTrend,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    activity.dpToPx(if (landscape) 60 else 76),
                ).apply {
                    topMargin = activity.dpToPx(if (landscape) 12 else 18)
                    bottomMargin = activity.dpToPx(if (landscape) 12 else 18)
                },
            )

            // One row is built per range, always in the order 1h, 24h, 7d, 30d, whatever the
            // default range is.
            buildRow(label1h, h, activity, compactRows, sheet, landscape, textSecondary, persian, label1h, h.pct1h, v1h, pct1h)
            buildRow(label1h, h, activity, compactRows, sheet, landscape, textSecondary, persian, label24h, h.pct24h, v24h, pct24h)
            buildRow(label1h, h, activity, compactRows, sheet, landscape, textSecondary, persian, label7d, h.pct7d, v7d, pct7d)
            buildRow(label1h, h, activity, compactRows, sheet, landscape, textSecondary, persian, label30d, h.pct30d, v30d, pct30d)

            // A blank timestamp reuses the text already shown in tvPulseUpdated on the main
            // screen. If that view is missing or is not a TextView, the placeholder string is
            // used.
            val updated = if (updatedText.isBlank()) {
                (activity.findViewById<View>(R.id.tvPulseUpdated) as? TextView)?.text?.toString() ?: activity.getString(R.string.label_updated_placeholder)
            } else {
                activity.getString(R.string.label_updated, formatTehranTime(updatedText))
            }
            // Closed takes precedence over stale, so at most one suffix is appended.
            val updatedUi = when {
                h.closed -> "$updated • ${activity.getString(R.string.label_closed)}"
                h.stale -> "$updated • ${activity.getString(R.string.label_stale)}"
                else -> updated
            }
            sheet.addView(
                TextView(activity).apply {
                    text = updatedUi
                    setTextColor(textSecondary)
                    textSize = 12f
                    includeFontPadding = false
                    gravity = if (persian) Gravity.RIGHT else Gravity.LEFT
                    textAlignment = if (persian) View.TEXT_ALIGNMENT_VIEW_END else View.TEXT_ALIGNMENT_VIEW_START
                    textDirection = if (persian) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
                },
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                ).apply {
                    topMargin = activity.dpToPx(12)
                },
            )

            val scroll = NestedScrollView(activity).apply {
                // Not filling the viewport lets the sheet keep its wrap-content height inside the
                // scroll view.
                isFillViewport = false
                isClipToPadding = false
                overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
                addView(
                    sheet,
                    FrameLayout.LayoutParams(
                        if (resources.screenWidthDp >= 720) activity.dpToPx(720) else LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                    ).apply { gravity = Gravity.CENTER_HORIZONTAL },
                )
                InsetsCompat.setOnApplyWindowInsetsListener(this, InsetsListener(9))
            }
            dialog.setContentView(scroll)
            dialog.setOnShowListener(DialogShowAction(dialog, scroll, 3))
            dialog.show()
        }
    }
}
