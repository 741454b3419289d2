package unnamed

import android.app.AppOpsManager
import android.content.Context
import android.content.res.Configuration
import android.database.Cursor as SupportCursor
import android.os.Binder
import android.os.Build
import android.os.Process
import android.system.ErrnoException
import android.system.Os
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.cardview.widget.CardView
import androidx.constraintlayout.solver.LinearSystem as ConstraintSolver
import androidx.constraintlayout.solver.widgets.ConstraintWidget as LayoutWidget
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer as ConstraintLayoutState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Lifecycle.State as LifecycleState
import androidx.lifecycle.ViewModel as ListenableWorkerFactory
import androidx.room.RoomDatabase as BaseDatabase
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Column as ColumnInfo
import androidx.room.util.TableInfo.ForeignKey as ForeignKeyInfo
import androidx.savedstate.SavedStateRegistry as LifecycleOwnerHolder
import androidx.sqlite.db.SupportSQLiteDatabase as SupportDatabase
import androidx.work.Configuration as WorkConfiguration
import androidx.work.Data as WorkData
import androidx.work.impl.WorkContinuationImpl as EnqueueOperation
import androidx.work.impl.model.WorkSpec as WorkSpecEntry
import androidx.work.impl.WorkDatabase
import androidx.work.impl.workers.ConstraintTrackingWorker
import java.io.Closeable
import unnamed.MarketSource as DataSource
import unnamed.Tile as MarketTile
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.Serializable
import java.lang.reflect.Field
import java.security.NoSuchAlgorithmException
import java.util.ConcurrentModificationException
import java.util.Locale
import java.util.Objects
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.FunctionBase as ArityFunction
import kotlin.jvm.internal.Intrinsics
import kotlin.time.DurationUnit as TimeUnitValue
import kotlinx.coroutines.CoroutineStart as StartMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Parameter types of the abstract members whose library classes (AbstractResolvableFuture's Waiter and
// Listener, the side sheet's state types) are private in the served libraries.
private typealias ViewHolderState = Any
private typealias WaiterNode = Any
private typealias DragState = Any
private typealias DragPosition = Any
private typealias SettleTarget = Any

abstract class MarketSnapshotUtils {

    abstract fun getSwipeDirection(): Int

    abstract fun getViewOffset(viewHolderState: ViewHolderState): Float

    abstract fun isDismissedAt(f: Float): Boolean

    abstract fun canDismissView(view: View): Boolean

    abstract fun isFlingDismiss(f: Float, f2: Float): Boolean

    abstract fun onDragStart(dragState: WaiterNode, s2: WaiterNode)

    abstract fun onDragEnd(dragState: WaiterNode, thread: Thread)

    abstract fun getStartMargin(marginLayoutParams: ViewGroup.MarginLayoutParams): Int

    abstract fun getDragDelta(n: Int): Float

    abstract fun canSettle(dragState: DragState, n: DragPosition?, n2: DragPosition?): Boolean

    abstract fun setViewOffset(viewHolderState: ViewHolderState, f: Float)

    abstract fun isSameState(dragState: DragState, n: Any?, n2: Any?): Boolean

    abstract fun isViewDismissible(view: View, f: Float): Boolean

    abstract fun canDragBetween(dragState: DragState, s2: WaiterNode, s3: WaiterNode): Boolean

    abstract fun setStartMargin(marginLayoutParams: ViewGroup.MarginLayoutParams, n: Int)

    abstract fun setMarginRange(marginLayoutParams: ViewGroup.MarginLayoutParams, n: Int, n2: Int)

    abstract fun getEndMargin(marginLayoutParams: ViewGroup.MarginLayoutParams): Int

    abstract fun onSettleAnimate(settleTarget: SettleTarget, f: Float, f2: Float)

    abstract fun getMinDragDistance(): Int

    abstract fun getMaxDragDistance(): Int

    abstract fun getSettleDuration(): Int

    abstract fun getDismissThreshold(): Int

    abstract fun getViewWidth(view: View): Int

    abstract fun getParentWidth(coordinatorLayout: CoordinatorLayout): Int

    companion object {
        @JvmField
        var reflectedField: Field? = null

        @JvmField
        var reflectedFieldFetched = false

        @JvmField
        var reflectedClass: Class<*>? = null

        @JvmField
        var reflectedClassFetched = false

        @JvmField
        var reflectedClassMemberField: Field? = null

        @JvmField
        var reflectedClassMemberFieldFetched = false

        @JvmField
        var extraField: Field? = null

        @JvmField
        var extraFieldFetched = false

        @JvmField
        val RESUME_TOKEN = MarkerToken("RESUME_TOKEN", 1)

        @JvmField
        val EASING_NAMES = arrayOf("standard", "accelerate", "decelerate", "linear")

        @JvmField
        val snapshotLock = Any()

        @JvmField
        val flags = BooleanArray(3)

        @JvmField
        val lock = Any()

        @JvmStatic
        fun readTableSchema(db: SupportDatabase, tableName: String): TableInfo {
            val columns: Map<String, ColumnInfo>
            val stmt = db.query("PRAGMA table_info(`$tableName`)")
            columns = stmt.use { cursor ->
                if (!cursor.moveToNext()) {
                    return@use emptyMap<String, ColumnInfo>()
                }
                val nameIdx = getColumnIndexCompat(cursor, "name")
                val typeIdx = getColumnIndexCompat(cursor, "type")
                val notNullIdx = getColumnIndexCompat(cursor, "notnull")
                val primaryKeyIdx = getColumnIndexCompat(cursor, "pk")
                val defaultValueIdx = getColumnIndexCompat(cursor, "dflt_value")
                buildMap {
                    do {
                        val name = cursor.getString(nameIdx)
                        val type = cursor.getString(typeIdx)
                        val notNull = cursor.getLong(notNullIdx) != 0L
                        val pk = cursor.getLong(primaryKeyIdx).toInt()
                        val dflt = if (cursor.isNull(defaultValueIdx)) null else cursor.getString(defaultValueIdx)
                        put(name, ColumnInfo(name, type, notNull, pk, dflt, 2))
                    } while (cursor.moveToNext())
                }
            }
            val stmt2 = db.query("PRAGMA foreign_key_list(`$tableName`)")
            val generalNames = stmt2.use { cursor ->
                val idIdx = getColumnIndexCompat(cursor, "id")
                val seqIdx = getColumnIndexCompat(cursor, "seq")
                val tableNameIdx = getColumnIndexCompat(cursor, "table")
                val onDeleteIdx = getColumnIndexCompat(cursor, "on_delete")
                val onUpdateIdx = getColumnIndexCompat(cursor, "on_update")
                val foreignKeyColumns = WorkDbUtils.readForeignKeyColumns(cursor)
                // The cursor is rewound after the column pass so the loop below starts from the
                // first row.
                cursor.moveToPosition(-1)
                buildSet {
                    while (cursor.moveToNext()) {
                        // A constraint spans one row per column; only its seq 0 row creates an
                        // entry, and the columns for that id come from the list read above.
                        if (cursor.getLong(seqIdx) != 0L) continue
                        val constraintId = cursor.getLong(idIdx).toInt()
                        val columns2 = ArrayList<String>()
                        val referencedColumns = ArrayList<String>()
                        val matches = ArrayList<ForeignKeyColumn>()
                        for (col in foreignKeyColumns) {
                            if (col.id == constraintId) {
                                matches.add(col)
                            }
                        }
                        for (col in matches) {
                            columns2.add(col.from)
                            referencedColumns.add(col.to)
                        }
                        add(
                            ForeignKeyInfo(
                                cursor.getString(tableNameIdx),
                                cursor.getString(onDeleteIdx),
                                cursor.getString(onUpdateIdx),
                                columns2,
                                referencedColumns
                            )
                        )
                    }
                }
            }
            val stmt3 = db.query("PRAGMA index_list(`$tableName`)")
            val namedGenerator = stmt3.use { cursor ->
                val nameIdx = getColumnIndexCompat(cursor, "name")
                val originIdx = getColumnIndexCompat(cursor, "origin")
                val uniqueIdx = getColumnIndexCompat(cursor, "unique")
                if (nameIdx == -1 || originIdx == -1 || uniqueIdx == -1) {
                    return@use null
                }
                buildSet {
                    while (cursor.moveToNext()) {
                        // Only indices with origin "c", made by CREATE INDEX, are kept; those from
                        // PRIMARY KEY or UNIQUE constraints are skipped.
                        if ("c" != cursor.getString(originIdx)) {
                            continue
                        }
                        val indexName = cursor.getString(nameIdx)
                        val unique = cursor.getLong(uniqueIdx) == 1L
                        val indexInfo = TableInfo.read(db, tableName).indices?.find { it.name == indexName && it.unique == unique }
                        // One unreadable index makes the whole index set null rather than partial.
                        if (indexInfo == null) {
                            return@use null
                        }
                        add(indexInfo)
                    }
                }
            }
            return TableInfo(tableName, columns, generalNames, namedGenerator)
        }

        @JvmStatic
        fun getColumnIndexCompat(cursor: SupportCursor, column: String): Int {
            // Tries the plain name, then the backtick-quoted name, then on API 25 and lower a name
            // carrying a prefix before a dot.
            val index = getIndexOf(cursor, column)
            if (index >= 0) return index
            val quoted = "`$column`"
            val backtickIndex = getIndexOf(cursor, quoted)
            if (backtickIndex >= 0) return backtickIndex
            if (Build.VERSION.SDK_INT <= 25 && column.isNotEmpty()) {
                val pattern = ".$column"
                val endBacktick = ".$column`"
                for (i in 0..cursor.getColumnCount() - 1) {
                    val name = cursor.getColumnName(i)
                    // Requires at least one character before the dot: for column "name", "x.name"
                    // and "`t.name`" match but ".name" does not.
                    if (name.length >= column.length + 2 &&
                        (name.endsWith(pattern) || (name.get(0) == '`' && name.endsWith(endBacktick)))
                    ) {
                        return i
                    }
                }
            }
            // -1 when no form matches.
            return -1
        }

        private fun getIndexOf(cursor: SupportCursor, name: String): Int {
            for (i in 0..<cursor.getColumnCount()) {
                if (name == cursor.getColumnName(i)) {
                    return i
                }
            }
            return -1
        }

        /**
         * Looks up key in parallel arrays whose hashes are sorted ascending. Returns the slot on a
         * hit; on a miss returns a negative value whose inverse is the insertion point.
         */
        @JvmStatic
        fun indexOfEntry(container: HashContainer, key: Any?, hash: Int): Int {
            val size = container.size
            if (size == 0) return -1
            // A search past the end means size and the arrays disagree, which happens when the
            // container changes while being read, so it is reported as a concurrent modification.
            val index = try {
                java.util.Arrays.binarySearch(container.hashes, 0, size, hash)
            } catch (e: IndexOutOfBoundsException) {
                throw ConcurrentModificationException()
            }
            // No entry has this hash; the negative search result is passed through unchanged.
            if (index < 0) return index
            if (key == container.keys[index]) return index

            // Several keys can share one hash, so the run of equal hashes is scanned forward and
            // then backward from the hit.
            var next = index + 1
            while (next < size && container.hashes[next] == hash) {
                if (key == container.keys[next]) return next
                next++
            }
            var prev = index - 1
            while (prev >= 0 && container.hashes[prev] == hash) {
                if (key == container.keys[prev]) return prev
                prev--
            }
            // A miss inside a run of equal hashes inserts just past the run. With hashes [3,5,5,9]
            // and a new key of hash 5, next ends at 3 and -4 is returned.
            return next.inv()
        }

        @JvmStatic
        @Throws(IOException::class)
        fun closeSuppressed(closeable: Closeable?, e: Throwable?) {
            if (closeable == null) return
            // With no earlier failure, an exception from close propagates; otherwise it is
            // attached to e as suppressed so the caller's original failure isn't replaced.
            if (e == null) {
                closeable.close()
                return
            }
            try {
                closeable.close()
            } catch (closeEx: Throwable) {
                e.addSuppressed(closeEx)
            }
        }

        @JvmStatic
        fun loadSnapshot(context: Context, snapshotId: String?): QuoteSnapshot? {
            // Shares snapshotLock with saving and activation, so reads never interleave with a
            // save, prune or activation in this class.
            synchronized(snapshotLock) {
                val dir = getSnapshotDir(context)
                // A null or blank id reads current.json; any other id is reduced to its hex
                // characters to form the file name.
                val file = if (snapshotId != null && !snapshotId.isBlank()) {
                    File(dir, "${sanitizeFileName(snapshotId)}.json")
                } else {
                    File(dir, "current.json")
                }
                if (!file.isFile) return null
                try {
                    val root = JSONObject(file.readText(Charsets.UTF_8))
                    val resolvedId = root.optString("snapshot_id", "")
                    // Only checked when an id was given; current.json is accepted whatever
                    // snapshot_id it holds.
                    if (!snapshotId.isNullOrEmpty() && !snapshotId.isBlank() && resolvedId != snapshotId) {
                        return null
                    }
                    val tilesArray = root.optJSONArray("tiles") ?: return null
                    val tiles = ArrayList<MarketTile>(tilesArray.length())
                    for (i in 0 until tilesArray.length()) {
                        // Malformed entries and tiles without an id are skipped rather than
                        // failing the whole snapshot.
                        val tileObj = tilesArray.optJSONObject(i) ?: continue
                        val tile = parseTile(tileObj) ?: continue
                        tiles.add(tile)
                    }
                    // A snapshot with no usable tiles counts as absent.
                    if (tiles.isEmpty()) return null
                    val updatedAt = root.optString("updated_at", "--")
                    val fromCache = root.optBoolean("from_cache", true)
                    val pulseObj = root.optJSONObject("market_pulse")
                    // An incomplete market_pulse object gives a null bundle but the snapshot is
                    // still returned.
                    val cacheBundle = pulseObj?.let { parseSnapshot(it) }
                    return QuoteSnapshot(updatedAt, tiles, fromCache, resolvedId, cacheBundle)
                } catch (_: Exception) {
                    return null
                }
            }
        }

        @JvmStatic
        fun hasFlags(flags: Int, match: Int): Boolean {
            // True only if every bit of match is set: hasFlags(0b0110, 0b0100) is true,
            // hasFlags(0b0110, 0b1100) is false, and a match of 0 is always true.
            return (flags and match) == match
        }

        @JvmStatic
        fun sanitizeFileName(value: String): String {
            // Keeps only 0-9 and a-f, so the result can never contain a path separator or dot;
            // "ab/..12" becomes "ab12", and uppercase letters are dropped too.
            val sb = StringBuilder()
            for (ch in value) {
                if (ch in 'a'..'f' || ch in '0'..'9') sb.append(ch)
            }
            return sb.toString()
        }

        @JvmStatic
        @Throws(ErrnoException::class, IOException::class)
        fun writeFileAtomically(file: File, content: String) {
            // The temp file sits in the target's directory so the rename stays on one filesystem;
            // the nanoTime suffix keeps concurrent writers from sharing a temp name.
            val temp = File(file.parentFile, ".${file.name}.${System.nanoTime()}.tmp")
            try {
                FileOutputStream(temp).use {
                    it.write(content.toByteArray(Charsets.UTF_8))
                    // Content reaches the disk before the rename, so the target holds either its
                    // old content or the complete new content.
                    it.fd.sync()
                }
                Os.rename(temp.absolutePath, file.absolutePath)
            } finally {
                // After a successful rename the temp name no longer exists; this only removes
                // leftovers from a failed write or rename.
                if (temp.exists()) temp.delete()
            }
        }

        @JvmStatic
        fun getSnapshotDir(context: Context): File {
            val dir = File(context.applicationContext.filesDir, "rateo_market_snapshots_v1")
            dir.mkdirs()
            return dir
        }

        @JvmStatic
        @Throws(IOException::class, NoSuchAlgorithmException::class)
        fun computeSnapshotHash(
            updatedAt: String,
            tiles: List<MarketTile>,
            fromCache: Boolean,
            marketPulse: CacheBundle?
        ): String {
            // Field order in these lists is part of the hash; reordering or adding a field changes
            // every id, so the same data then saves under a new file name.
            val pulseKey = marketPulse?.let {
                listOf(
                    it.fmpLatest, it.fmpCharts, it.cryptoLatest, it.cryptoCharts, it.fredMacroLatest,
                    it.fredMacroCharts, it.bourseLatest, it.bourseCharts, it.fromCache
                )
            }
            val tilesKey = tiles.map {
                listOf(
                    it.id, it.group, it.code, it.title, it.sell, it.buy, it.marketPrice, it.change1h, it.change24h,
                    it.change7d, it.change30d, it.trend1h, it.trend24h, it.trend7d, it.trend30d
                )
            }
            // Changing the tag string likewise changes every id.
            return HashUtils.digest("market-snapshot-v2", updatedAt, fromCache, pulseKey, tilesKey)
        }

        @JvmStatic
        fun parseSnapshot(obj: JSONObject): CacheBundle? {
            // All eight fields are required; a missing or blank one drops the whole bundle.
            val fmpLatest = optNonBlankString("fmp_latest", obj) ?: return null
            val fmpCharts = optNonBlankString("fmp_charts", obj) ?: return null
            val cryptoLatest = optNonBlankString("crypto_latest", obj) ?: return null
            val cryptoCharts = optNonBlankString("crypto_charts", obj) ?: return null
            val fedCharts = optNonBlankString("fred_macro_latest", obj) ?: return null
            val fredCharts = optNonBlankString("fred_macro_charts", obj) ?: return null
            val bourseLatest = optNonBlankString("bourse_latest", obj) ?: return null
            val bourseCharts = optNonBlankString("bourse_charts", obj) ?: return null
            // A missing from_cache is read as true.
            val fromCache = obj.optBoolean("from_cache", true)

            return CacheBundle(
                fmpLatest,
                fmpCharts,
                cryptoLatest,
                cryptoCharts,
                fedCharts,
                fredCharts,
                bourseLatest,
                bourseCharts,
                fromCache
            )
        }

        @JvmStatic
        fun parseTile(tile: JSONObject): MarketTile? {
            val id = tile.optString("id", "")
            if (id.isBlank()) return null

            val group = tile.optString("group", "")
            val code = tile.optString("code", "")
            val title = tile.optString("title", "")

            // A key that is present but not numeric reads as 0 through optLong.
            val sell = if (tile.has("sell") && !tile.isNull("sell")) tile.optLong("sell") else null
            val buy = if (tile.has("buy") && !tile.isNull("buy")) tile.optLong("buy") else null
            val marketPrice = optFiniteDouble("market_price", tile)
            val change1h = optFiniteDouble("change_1h", tile)
            val change24h = optFiniteDouble("change_24h", tile)
            val change7d = optFiniteDouble("change_7d", tile)
            val change30d = optFiniteDouble("change_30d", tile)

            val trend1h = parseDoubleList("trend_1h", tile)
            val trend24h = parseDoubleList("trend_24h", tile)
            val trend7d = parseDoubleList("trend_7d", tile)
            val trend30d = parseDoubleList("trend_30d", tile)

            return MarketTile(
                id,
                group,
                code,
                title,
                sell,
                buy,
                marketPrice,
                change1h,
                change24h,
                change7d,
                change30d,
                trend24h,
                trend1h,
                trend7d,
                trend30d
            )
        }

        @JvmStatic
        fun optFiniteDouble(key: String, obj: JSONObject): Double? {
            // optDouble gives NaN for values that aren't numbers; the range test is false for NaN
            // and for infinities, so both come back as null.
            if (!obj.has(key) || obj.isNull(key)) return null
            val value = obj.optDouble(key)
            return if (Math.abs(value) <= Double.MAX_VALUE) value else null
        }

        @JvmStatic
        fun parseDoubleList(key: String, obj: JSONObject): List<Double> {
            val array = obj.optJSONArray(key) ?: return emptyList()
            val values = mutableListOf<Double>()
            for (index in 0..<array.length()) {
                // Non-numeric or non-finite entries are dropped, not replaced, so the list can be
                // shorter than the JSON array.
                val value = array.optDouble(index, Double.NaN)
                if (Math.abs(value) <= Double.MAX_VALUE) {
                    values.add(value)
                }
            }

            return values
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun tileToJson(tile: MarketTile): JSONObject {
            val obj = JSONObject()
                .put("id", tile.id)
                .put("group", tile.group)
                .put("code", tile.code)
                .put("title", tile.title)

            return putNullable(
                putNullable(
                    putNullable(
                        putNullable(
                            putNullable(
                                putNullable(
                                    putNullable(obj, "sell", tile.sell),
                                    "buy", tile.buy
                                ),
                                "market_price", tile.marketPrice
                            ),
                            "change_1h", tile.change1h
                        ),
                        "change_24h", tile.change24h
                    ),
                    "change_7d", tile.change7d
                ),
                "change_30d", tile.change30d
            )
                .put("trend_1h", JSONArray(tile.trend1h))
                .put("trend_24h", JSONArray(tile.trend24h))
                .put("trend_7d", JSONArray(tile.trend7d))
                .put("trend_30d", JSONArray(tile.trend30d))
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun putNullable(obj: JSONObject, name: String, value: Any?): JSONObject = obj.put(name, value ?: JSONObject.NULL)

        @JvmStatic
        @Throws(JSONException::class)
        fun snapshotPulseToJson(bundle: CacheBundle): JSONObject =
            JSONObject()
                .put("fmp_latest", bundle.fmpLatest)
                .put("fmp_charts", bundle.fmpCharts)
                .put("crypto_latest", bundle.cryptoLatest)
                .put("crypto_charts", bundle.cryptoCharts)
                .put("fred_macro_latest", bundle.fredMacroLatest)
                .put("fred_macro_charts", bundle.fredMacroCharts)
                .put("bourse_latest", bundle.bourseLatest)
                .put("bourse_charts", bundle.bourseCharts)
                .put("from_cache", bundle.fromCache)

        @JvmStatic
        fun pairOf(key: String, value: Serializable): Pair<String, Serializable> = Pair(key, value)

        @JvmStatic
        fun updateCardPadding(holder: CardViewHolder, f: Float) {
            val background = holder.cardBackground as CardDrawable
            val element = holder.cardView as CardView
            val useCompatPadding = element.getUseCompatPadding()
            val preventCornerOverlap = element.getPreventCornerOverlap()
            // The drawable is touched only when the padding or either inset flag changed, avoiding
            // needless bounds updates and redraws.
            if (f != background.padding || background.insetForPadding != useCompatPadding ||
                background.insetForRadius != preventCornerOverlap
            ) {
                background.padding = f
                background.insetForPadding = useCompatPadding
                background.insetForRadius = preventCornerOverlap
                background.updateBounds(null)
                background.invalidateSelf()
            }
            // Without compat padding the card reserves no room for the shadow.
            if (!element.getUseCompatPadding()) {
                holder.setShadowPadding(0, 0, 0, 0)
                return
            }
            val background2 = holder.cardBackground as CardDrawable
            val radius = background2.padding
            val cornerRadius = background2.radius
            // Fractional padding is rounded up, so 3.2 becomes 4 pixels on each side.
            val horizontalPadding = Math.ceil(
                CardMath.calculateHorizontalPadding(radius, cornerRadius, element.getPreventCornerOverlap()).toDouble()
            ).toInt()
            val verticalPadding = Math.ceil(
                CardMath.calculateVerticalPadding(radius, cornerRadius, element.getPreventCornerOverlap()).toDouble()
            ).toInt()
            holder.setShadowPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        }

        @JvmStatic
        fun matchesFunctionArity(arity: Int, fn: Any?) =
            (fn is Function<*>) && when (fn) {
                is ArityFunction<*> -> fn.arity
                is Function0<*> -> 0
                is Function1<*, *> -> 1
                is Function2<*, *, *> -> 2
                is Function3<*, *, *, *> -> 3
                is Function4<*, *, *, *, *> -> 4
                is Function6<*, *, *, *, *, *, *> -> 6
                else -> -1
            } == arity

        // Keeps a single item as-is and turns two or more items into an ArrayList.
        @JvmStatic
        fun appendItem(container: Any?, item: Any?): Any? =
            container?.let {
                // An existing ArrayList is changed in place, so anyone holding it sees the new
                // item.
                when (it) {
                    is ArrayList<*> -> {
                        @Suppress("UNCHECKED_CAST")
                        (it as ArrayList<Any?>).add(item)
                        it
                    }
                    else -> ArrayList<Any?>(4).apply {
                        add(it)
                        add(item)
                    }
                }
            } ?: item

        @JvmStatic
        fun attachSavedStateController(
            viewModel: ListenableWorkerFactory,
            registry: LifecycleOwnerHolder,
            lifecycle: Lifecycle
        ) {
            val `object` = synchronized(viewModel.tags) {
                viewModel.tags.get("androidx.lifecycle.savedstate.vm.tag")
            }
            val controller = `object` as SavedStateHandleController?
            if (controller != null && !controller.b) {
                if (!controller.b) {
                    controller.b = true
                    lifecycle.addObserver(controller)
                    registry.registerProvider(null, null)
                } else {
                    error("Already attached to lifecycleOwner")
                }
                val currentState: LifecycleState = lifecycle.currentState
                // In a state below STARTED other than INITIALIZED, recreation waits for a
                // lifecycle observer; otherwise it is scheduled right away.
                if (currentState != LifecycleState.INITIALIZED &&
                    currentState.compareTo(LifecycleState.STARTED) < 0
                ) {
                    lifecycle.a(`LegacySavedStateHandleController$tryToAddRecreator$1`(lifecycle, registry))
                    return
                }
                registry.scheduleRecreation()
            }
        }

        @JvmStatic
        fun resolveConstraintWidget(container: ConstraintLayoutState, solver: ConstraintSolver, widget: LayoutWidget) {
            widget.horizontalResolution = -1
            val baseline = widget.baselineAnchor
            val behaviors = widget.dimensionBehaviors
            val bottom = widget.bottomAnchor
            val top = widget.topAnchor
            val right = widget.rightAnchor
            val left = widget.leftAnchor
            widget.verticalResolution = -1

            // Runs only when the parent's dimension behavior isn't 2 and the widget's is 4; both
            // edges are then pinned at fixed positions from the parent's size and margins.
            if (container.dimensionBehaviors[0] != 2 && behaviors[0] == 4) {
                val n1 = left.margin
                val n2 = container.getWidth() - right.margin
                left.solverVariable = solver.createObjectVariable(left)
                right.solverVariable = solver.createObjectVariable(right)
                solver.addEquality(left.solverVariable, n1)
                solver.addEquality(right.solverVariable, n2)
                widget.horizontalResolution = 2
                widget.x = n1
                // With parent width 300 and margins 16 and 24, x is 16, the right edge 276 and the
                // width 260, raised to minWidth if smaller.
                var n3 = n2 - n1
                widget.width = n3
                val minWidth = widget.minWidth
                if (n3 < minWidth) {
                    widget.width = minWidth
                }
            }

            if (container.dimensionBehaviors[1] != 2 && behaviors[1] == 4) {
                val n1 = top.margin
                val n2 = container.getHeight() - bottom.margin
                top.solverVariable = solver.createObjectVariable(top)
                bottom.solverVariable = solver.createObjectVariable(bottom)
                solver.addEquality(top.solverVariable, n1)
                solver.addEquality(bottom.solverVariable, n2)
                // The baseline is pinned only when there is a baseline distance or visibility is
                // 8, at that distance below the top edge.
                if (widget.baselineDistance > 0 || widget.visibility == 8) {
                    baseline.solverVariable = solver.createObjectVariable(baseline)
                    solver.addEquality(baseline.solverVariable, widget.baselineDistance + n1)
                }
                widget.verticalResolution = 2
                widget.y = n1
                var n3 = n2 - n1
                widget.height = n3
                val minHeight = widget.minHeight
                if (n3 < minHeight) {
                    widget.height = minHeight
                }
            }
        }

        @JvmStatic
        fun roundToInt(f: Float): Int {
            // NaN is rejected; Math.round clamps infinities to the Int range.
            if (!f.isNaN()) {
                return Math.round(f)
            }

            throw IllegalArgumentException("Cannot round NaN value.")
            return 0
        }

        @JvmStatic
        fun checkContentUriWorkerLimit(
            database: WorkDatabase,
            configuration: WorkConfiguration,
            operation: EnqueueOperation
        ) {
            val allWork = arrayListOf(operation)
            var idx = 0
            while (!allWork.isEmpty()) {
                val aPrerequisites = allWork.removeLast().work
                var count = 0
                if (!aPrerequisites.isEmpty()) {
                    for (prerequisite in aPrerequisites) {
                        if (prerequisite.workSpec.constraints.contentUriTriggers.size() > 0) {
                            count++
                            if (count < 0) {
                                throw ArithmeticException("Count overflow has happened.")
                            }
                        }
                    }
                }
                idx += count
            }
            // The database is queried only when this operation adds such workers.
            if (idx != 0) {
                val count = (performBlocking(database.w().a, true, false, DatabaseBlock(11)) as Number).toInt()
                // The limit of 8 covers already enqueued plus new workers; 6 enqueued and 3 new
                // gives 9 and throws.
                if (count + idx > 8) {
                    throw IllegalArgumentException(
                        "Too many workers with contentUriTriggers are enqueued:\n" +
                                "contentUriTrigger workers limit: 8;\n" +
                                "already enqueued count: $count;\n" +
                                "current enqueue operation count: $idx.\n" +
                                "To address this issue you can: \n" +
                                "1. enqueue less workers or batch some of workers with content uri triggers together;\n" +
                                "2. increase limit via Configuration.Builder.setContentUriTriggerWorkersLimit;\n" +
                                "Please beware that workers with content uri triggers immediately occupy slots in JobScheduler so no updates to content uris are missed.",
                    )
                }
            }
        }

        @JvmStatic
        fun checkFunctionType(arity: Int, fn: Any?) {
            // Null always passes; only a non-null value of the wrong arity fails.
            if (fn != null && !matchesFunctionArity(arity, fn)) {
                val arityText = arity.toString()
                MarketSnapshotUtils.throwClassCast(fn, "kotlin.jvm.functions.Function$arityText")
            }
        }

        @JvmStatic
        fun throwClassCast(value: Any?, s: String): Nothing {
            // The message follows the JVM's own cast error wording, naming "null" for a null
            // value.
            val message = "${value?.javaClass?.getName() ?: "null"} cannot be cast to $s"
            val exception = ClassCastException(message)
            Intrinsics.sanitizeStackTrace(exception, MarketSnapshotUtils::class.java.getName())
            throw exception
        }

        @JvmStatic
        fun durationToRaw(amount: Long, unit: TimeUnitValue): Long {
            val sourceUnit = unit.toTimeUnit()
            val nanos = TimeUnit.NANOSECONDS
            // nanoMax is the largest nanosecond magnitude the packed form allows, expressed in the
            // caller's unit, so the range check happens before any conversion can overflow.
            val nanoMax = sourceUnit.convert(4611686018426999999L, nanos)
            if (-nanoMax <= amount && amount <= nanoMax) {
                // In range, the value is stored as nanoseconds shifted left with the low bit
                // clear; 5 SECONDS becomes 5_000_000_000 ns, packed as 10_000_000_000.
                return nanos.convert(amount, sourceUnit) shl 1
            }
            // Out of range, the value falls back to milliseconds, clamped so that shifting left
            // and adding one still fits in a Long.
            return packRawDuration(
                TimeUnit.MILLISECONDS.convert(amount, sourceUnit)
                    .coerceIn(-4611686018427387903L, 4611686018427387903L),
            )
        }

        // Millisecond values carry the low bit set; nanosecond values are shifted with it clear.
        @JvmStatic
        fun packRawDuration(value: Long): Long = (value shl 1) + 1

        @JvmStatic
        fun currentThreadId(): Long = Thread.currentThread().id

        @JvmStatic
        fun performBlocking(
            db: BaseDatabase,
            readOnly: Boolean,
            inTransaction: Boolean,
            block: Function1<*, *>
        ): Any? {
            // Blocking database calls must not run on the main thread.
            db.assertNotMainThread()
            // A suspending transaction id visible here while the database isn't in a transaction
            // means the caller inherited a transaction's context; that access is refused.
            if (db.usesSuspendingDriver() && !db.inTransaction() && db.suspendingTransactionId.get() != null) {
                error(
                    "Cannot access database on a different coroutine context inherited from a suspending transaction."
                )
                return null
            }
            return CoroutineSupport.runBlocking(BlockingPerformCall(null, block, db, readOnly, inTransaction))
        }

        @JvmStatic
        suspend fun performSuspending(db: BaseDatabase, inTransaction: Boolean, block: DatabaseBlock): Any? {
            // Already inside a transaction with a suspending driver, the block joins it instead of
            // switching context.
            if (db.usesSuspendingDriver() && db.isOpenInternal() && db.inTransaction()) {
                return db.runInTransaction(inTransaction, TransactionPerformCall(null, block, db, inTransaction))
            }
            val context = getDatabaseContext(db)
            return withContext(context ?: EmptyCoroutineContext, ContextPerformCall(null, block, db, inTransaction))
        }

        @JvmStatic
        suspend fun getDatabaseContext(db: BaseDatabase): CoroutineContext? {
            if (db.usesSuspendingDriver()) {
                // A transaction marker already in the coroutine context means a nested
                // transaction, which fails.
                if (coroutineContext.get(TransactionMarker.KEY) == null) {
                    return db.coroutineScope.context
                }
                ErrorUtilsKt.failNestedTransaction()
                return null
            }
            return db.coroutineScope.context
        }

        @JvmStatic
        fun runBlockingOn(context: CoroutineContext, block: Function2<*, *, *>): Any? {
            val thread = Thread.currentThread()
            val interceptor = context.get(ContinuationInterceptor)
            val eventLoop: EventQueueLoop?
            var blockingContext: CoroutineContext
            // Without a dispatcher in context, a fresh event loop runs on this thread; with one,
            // the thread's existing loop, possibly null, is only drained.
            if (interceptor == null) {
                eventLoop = LoopHolder.obtain()
                blockingContext = CoroutineSupport.foldContexts(EmptyCoroutineContext, context.plus(eventLoop), true)
            } else {
                eventLoop = LoopHolder.current.get() as EventQueueLoop?
                blockingContext = CoroutineSupport.foldContexts(EmptyCoroutineContext, context, true)
            }
            val defaultDispatcher = Dispatchers.Default
            // A context that still has no interceptor gets the default dispatcher.
            if (blockingContext !== defaultDispatcher && blockingContext.get(ContinuationInterceptor) == null) {
                blockingContext = blockingContext.plus(defaultDispatcher)
            }
            val coroutine = BlockingJob(blockingContext, thread, eventLoop)
            coroutine.start(StartMode.DEFAULT, coroutine, block)
            val loop = coroutine.eventLoop
            loop?.incrementUseCount(false)
            try {
                while (true) {
                    // An interrupt cancels the coroutine and is rethrown; the check also clears
                    // the interrupt flag.
                    if (Thread.interrupted()) {
                        val e = InterruptedException()
                        coroutine.cancelWith(e)
                        throw e
                    }
                    // Without a loop there are no local events, so the thread parks until woken.
                    val parkNanos = loop?.processNextEvent() ?: Long.MAX_VALUE
                    if (coroutine.state !is PendingState) break
                    LockSupport.parkNanos(coroutine, parkNanos)
                }
            } finally {
                // The use count is released even when interrupted or failed.
                loop?.decrementUseCount(false)
            }
            val result = Checks.unboxState(coroutine.state)
            val failure = result as? FailedResult
            // A failed result rethrows its cause instead of being returned.
            if (failure != null) {
                throw failure.cause
            }
            return result
        }

        @JvmStatic
        fun buildCacheKey(
            mode: ActivityTab,
            fmpKey: String?,
            cryptoKey: String?,
            macroKey: String?,
            bourseKey: String?,
            fromCache: Boolean
        ): String? {
            // Ordinal 1, fromCache false, cryptoKey "k" and bourseKey null give "<mode
            // name>|0|BOURSE:-|CRYPTO:k"; a null key is written as "-".
            val builder = StringBuilder()
            builder.append(mode.name)
            builder.append('|')
            builder.append(if (fromCache) '1' else '0')
            val fmp = DataSource.FMP
            val crypto = DataSource.CRYPTO
            val macro = DataSource.MACRO
            val bourse = DataSource.BOURSE
            val map = mapOf(fmp to fmpKey, crypto to cryptoKey, macro to macroKey, bourse to bourseKey)
            val sources: Set<DataSource>
            when (mode.ordinal) {
                // Keys of sources outside the mode are left out, so they never change the key.
                0 -> sources = setOf(fmp, crypto, macro)
                1 -> sources = setOf(bourse, crypto)
                else -> {
                    // Ordinals past 1 have no source set and produce null.
                    throw NoWhenBranchMatchedException()
                    return null
                }
            }
            // Sorting by name keeps the key independent of set order.
            for (source in sources.sortedBy { it.name }) {
                builder.append('|')
                builder.append(source.name)
                builder.append(':')
                builder.append(map[source] ?: "-")
            }
            return builder.toString()
        }

        @JvmStatic
        fun setLocale(context: Context, language: String): Context {
            // Stored with apply, so the write finishes in the background.
            context.getSharedPreferences("dolarrates_ui", 0).edit()
                .putString("Locale.Helper.Selected.Language", language).apply()
            val locale = Locale(language)
            // Changes the process-wide default locale, not just this context.
            Locale.setDefault(locale)
            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(locale)
            configuration.setLayoutDirection(locale)
            // Only the returned context carries the new locale; the one passed in is unchanged.
            return context.createConfigurationContext(configuration)
        }

        @JvmStatic
        fun getSavedLanguage(context: Context): String {
            return context.getSharedPreferences("dolarrates_ui", 0)
                .getString("Locale.Helper.Selected.Language", "en") ?: "en"
        }

        @JvmStatic
        fun getActivityAnimationResource(context: Context, attr: Int): Int {
            val array = context.obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attr))
            // -1 when the style doesn't define attr.
            val resourceId = array.getResourceId(0, -1)
            array.recycle()
            return resourceId
        }

        @JvmStatic
        fun wrapWorkSpec(schedulers: List<*>, spec: WorkSpecEntry): WorkSpecEntry {
            val hasDelegateName = spec.input.keyValueMap.containsKey(
                "androidx.work.multiprocess.RemoteListenableDelegatingWorker.ARGUMENT_REMOTE_LISTENABLE_WORKER_NAME"
            )
            val hasPackageName = spec.input.keyValueMap.containsKey(
                "androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_PACKAGE_NAME"
            )
            val hasClassName = spec.input.keyValueMap.containsKey(
                "androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_CLASS_NAME"
            )
            // A remote worker spec without a delegate name is rerouted through
            // RemoteListenableDelegatingWorker, with the original worker class stored in its
            // input.
            val updated = if (!hasDelegateName && hasPackageName && hasClassName) {
                val workerClassName = spec.workerClassName
                val builder = WorkDataBuilder(0)
                builder.putAll(spec.input.keyValueMap)
                val values = builder.values
                values.put(
                    "androidx.work.multiprocess.RemoteListenableDelegatingWorker.ARGUMENT_REMOTE_LISTENABLE_WORKER_NAME",
                    workerClassName
                )
                val data = WorkData(values)
                WorkData.toByteArrayInternal(data)
                WorkSpecEntry.copyWithDefaults(
                    spec, null, null, "androidx.work.multiprocess.RemoteListenableDelegatingWorker", data,
                    0, 0L, 0, 0, 0L, 0, 33554411
                )
            } else {
                spec
            }
            // On API 25 and lower, battery-not-low and storage-not-low constraints route the work
            // through ConstraintTrackingWorker, which receives the real class name; a spec already
            // using it is left as is.
            if (Build.VERSION.SDK_INT <= 25) {
                val constraints = updated.constraints
                val workerClassName = updated.workerClassName
                if (workerClassName != ConstraintTrackingWorker::class.java.name &&
                    (constraints.requiresBatteryNotLow() || constraints.requiresStorageNotLow())
                ) {
                    val builder = WorkDataBuilder(0)
                    builder.putAll(updated.input.keyValueMap)
                    val values = builder.values
                    values.put("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME", workerClassName)
                    val data = WorkData(values)
                    WorkData.toByteArrayInternal(data)
                    return WorkSpecEntry.copyWithDefaults(
                        updated, null, null, ConstraintTrackingWorker::class.java.name, data,
                        0, 0L, 0, 0, 0L, 0, 33554411
                    )
                }
            }
            return updated
        }

        @JvmStatic
        fun checkAppOpPermission(context: Context, permission: String): Int {
            val myPid = Process.myPid()
            val myUid = Process.myUid()
            var packageName: String? = context.packageName
            // -1 when the permission itself is denied.
            if (context.checkPermission(permission, myPid, myUid) == -1) {
                return -1
            }
            val permissionToOp = AppOpsManager.permissionToOp(permission)
            // A permission without an app op is granted on the permission check alone.
            if (permissionToOp == null) {
                return 0
            }
            // Without a package name the first package of this uid is used; none at all counts as
            // denied.
            if (packageName == null) {
                val myPackages = context.packageManager.getPackagesForUid(myUid)
                if (myPackages == null || myPackages.size <= 0) {
                    return -1
                }
                packageName = myPackages[0]
            }
            val noteProxyOpNoThrow =
                if (Process.myUid() == myUid && Objects.equals(context.packageName, packageName)) {
                    // On API 29 and later both the calling uid with packageName and this uid with
                    // its op package name must be allowed; a missing AppOpsManager counts as not
                    // allowed.
                    if (Build.VERSION.SDK_INT >= 29) {
                        val systemService = context.getSystemService(AppOpsManager::class.java)
                        val callingUid = Binder.getCallingUid()
                        var i3 = if (systemService == null) {
                            1
                        } else {
                            systemService.checkOpNoThrow(permissionToOp, callingUid, packageName)
                        }
                        if (i3 == 0) {
                            val opPackageName = context.opPackageName
                            i3 = if (systemService != null) {
                                systemService.checkOpNoThrow(permissionToOp, myUid, opPackageName)
                            } else {
                                1
                            }
                        }
                        i3
                    } else {
                        context.getSystemService(AppOpsManager::class.java)!!
                            .noteProxyOpNoThrow(permissionToOp, packageName)
                    }
                } else {
                    context.getSystemService(AppOpsManager::class.java)!!
                        .noteProxyOpNoThrow(permissionToOp, packageName)
                }
            // Any op result other than 0 gives -2, kept apart from -1 for a denied permission.
            if (noteProxyOpNoThrow != 0) {
                return -2
            }
            return 0
        }

        @JvmStatic
        @Throws(ErrnoException::class, IOException::class, NoSuchAlgorithmException::class, JSONException::class)
        fun saveSnapshot(
            context: Context,
            snapshotId: String,
            tiles: List<MarketTile>,
            fromCache: Boolean,
            marketPulse: CacheBundle?
        ): QuoteSnapshot {
            synchronized(snapshotLock) {
                // The file id is a hash of the content, not the snapshotId argument; the argument
                // is stored as updated_at and fed to the hash as its time field.
                val id = computeSnapshotHash(snapshotId, tiles, fromCache, marketPulse)
                val root = JSONObject()
                    .put("schema", 2)
                    .put("snapshot_id", id)
                    .put("updated_at", snapshotId)
                    .put("from_cache", fromCache)
                val tilesArray = JSONArray()
                tiles.forEach { tilesArray.put(tileToJson(it)) }
                root.put("tiles", tilesArray)

                if (marketPulse != null) {
                    root.put("market_pulse", snapshotPulseToJson(marketPulse))
                }
                val content = root.toString()
                val dir = getSnapshotDir(context)
                val hashFile = File(dir, "$id.json")

                // The same id means the same hashed fields, so an existing file is left as is
                // rather than rewritten.
                if (!hashFile.exists()) {
                    writeFileAtomically(hashFile, content)
                }
                // Pruning runs after the write with the new id protected, so the snapshot just
                // saved is never deleted here.
                pruneOldSnapshots(dir, id)

                return QuoteSnapshot(snapshotId, tiles, fromCache, id, marketPulse)
            }
        }

        @JvmStatic
        fun activateSnapshot(context: Context, snapshotId: String): Boolean {
            synchronized(snapshotLock) {
                if (snapshotId.isBlank()) {
                    return false
                }
                val dir = getSnapshotDir(context)
                val source = File(dir, "${sanitizeFileName(snapshotId)}.json")
                if (!source.isFile) return false

                return try {
                    val content = source.readText(Charsets.UTF_8)
                    val id = JSONObject(content).optString("snapshot_id", "")
                    // The file name alone isn't enough: the stored snapshot_id must equal the
                    // requested id exactly, which also rejects ids that sanitizeFileName altered.
                    if (id != snapshotId) return false

                    // current.json receives a copy, so the hashed file stays available for later
                    // lookups and activation.
                    val target = File(dir, "current.json")
                    writeFileAtomically(target, content)
                    true
                } catch (_: Exception) {
                    false
                }
            }
        }

        @JvmStatic
        fun pruneOldSnapshots(dir: File, activeSnapshotId: String) {
            // An unreadable current.json yields a blank id, which is filtered out below and
            // protects nothing.
            val currentId = try {
                val current = File(dir, "current.json")
                if (current.isFile) {
                    JSONObject(current.readText(Charsets.UTF_8)).optString("snapshot_id", "")
                } else {
                    ""
                }
            } catch (_: Exception) {
                ""
            }
            val protectedSnapshots = listOf(activeSnapshotId, currentId)
                .filterNot { it.isBlank() }
                .toSet()
            // current.json is excluded from the listing, so it is never pruned.
            val files = dir.listFiles { file ->
                file.isFile && file.name.endsWith(".json") && file.name != "current.json"
            }.orEmpty()
                .sortedByDescending { it.lastModified() }
            // Keeps the four most recently modified snapshots; older ones are deleted unless they
            // are the one just saved or the one current.json points to. A protected file among the
            // newest four still takes one of the four places.
            files.drop(4)
                .filter { file -> protectedSnapshots.none { id -> file.name == "$id.json" } }
                .forEach { it.delete() }
        }

        @JvmStatic
        fun optNonBlankString(key: String, data: JSONObject): String? {
            // A missing key and a blank value both give null.
            val new = data.optString(key, "")
            return if (!new.isBlank()) new else null
        }
    }
}
