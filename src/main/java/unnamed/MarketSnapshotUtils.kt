package unnamed

import android.app.AppOpsManager
import android.content.Context
import android.content.res.Configuration
import android.os.Binder
import android.os.Build
import android.os.Process
import android.system.ErrnoException
import android.system.Os
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.`LegacySavedStateHandleController$tryToAddRecreator$1`
import androidx.lifecycle.SavedStateHandleController
import androidx.work.impl.WorkDatabase
import androidx.work.impl.workers.ConstraintTrackingWorker
import java.io.Closeable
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
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Subclasses supply the abstract members, which take views, margin layout params and drag or
 * settle state. No helper in the companion calls any of them, so a subclass can change them
 * without affecting those helpers.
 */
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
        val flags = BooleanArray(3)

        @JvmField
        val lock = Any()

        @JvmStatic
        fun readTableSchema(db: SupportDatabase, tableName: String): TableInfo {
            val columns: Map<String, ColumnInfo>
            val stmt = db.prepare("PRAGMA table_info(`$tableName`)")
            columns = stmt.use { cursor ->
                if (!cursor.step()) {
                    return@use emptyMap<String, ColumnInfo>()
                }
                val nameIdx = getColumnIndexCompat(cursor, "name")
                val typeIdx = getColumnIndexCompat(cursor, "type")
                val notNullIdx = getColumnIndexCompat(cursor, "notnull")
                val primaryKeyIdx = getColumnIndexCompat(cursor, "pk")
                val defaultValueIdx = getColumnIndexCompat(cursor, "dflt_value")
                // The first row is already current because step() has just returned true. The
                // do-while reads that row before stepping again, whereas a plain while loop would
                // drop the first column.
                buildMap {
                    do {
                        val name = cursor.getText(nameIdx)
                        val type = cursor.getText(typeIdx)
                        // SQLite reports notnull as 0 or 1, and any non-zero value is taken to
                        // mean NOT NULL. pk is 0 for a column outside the primary key; otherwise
                        // it is the column's position within that key.
                        val notNull = cursor.getLong(notNullIdx) != 0L
                        val pk = cursor.getLong(primaryKeyIdx).toInt()
                        // A NULL dflt_value means the column has no default. It is kept as null
                        // rather than read as text.
                        val dflt = if (cursor.isNull(defaultValueIdx)) null else cursor.getText(defaultValueIdx)
                        put(name, ColumnInfo(name, type, notNull, pk, dflt, 2))
                    } while (cursor.step())
                }
            }
            val stmt2 = db.prepare("PRAGMA foreign_key_list(`$tableName`)")
            val generalNames = stmt2.use { cursor ->
                val idIdx = getColumnIndexCompat(cursor, "id")
                val seqIdx = getColumnIndexCompat(cursor, "seq")
                val tableNameIdx = getColumnIndexCompat(cursor, "table")
                val onDeleteIdx = getColumnIndexCompat(cursor, "on_delete")
                val onUpdateIdx = getColumnIndexCompat(cursor, "on_update")
                // readForeignKeyColumns reads from the same cursor first. reset() rewinds the
                // statement so that the loop below starts again at the first row.
                val foreignKeyColumns = WorkDbUtils.readForeignKeyColumns(cursor)
                cursor.reset()
                buildSet {
                    while (cursor.step()) {
                        // A foreign key over several columns gives one row per column, with seq 0,
                        // 1 and so on. Only the seq 0 row creates an entry, so each constraint is
                        // added once. Its column lists are then collected from foreignKeyColumns
                        // by matching id. For example, constraint id 0 covering a→x and b→y yields
                        // a single ForeignKeyInfo with from [a, b] and to [x, y].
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
                                cursor.getText(tableNameIdx),
                                cursor.getText(onDeleteIdx),
                                cursor.getText(onUpdateIdx),
                                columns2,
                                referencedColumns
                            )
                        )
                    }
                }
            }
            val stmt3 = db.prepare("PRAGMA index_list(`$tableName`)")
            val namedGenerator = stmt3.use { cursor ->
                val nameIdx = getColumnIndexCompat(cursor, "name")
                val originIdx = getColumnIndexCompat(cursor, "origin")
                val uniqueIdx = getColumnIndexCompat(cursor, "unique")
                // If any of the three columns is missing, the index set becomes null rather than
                // empty. The TableInfo then carries null to mean that the indices could not be
                // read.
                if (nameIdx == -1 || originIdx == -1 || uniqueIdx == -1) {
                    return@use null
                }
                buildSet {
                    while (cursor.step()) {
                        // SQLite gives origin "c" to indexes made with CREATE INDEX. Indexes that
                        // come from UNIQUE or PRIMARY KEY constraints ("u", "pk") are skipped.
                        if ("c" != cursor.getText(originIdx)) {
                            continue
                        }
                        val indexName = cursor.getText(nameIdx)
                        val unique = cursor.getLong(uniqueIdx) == 1L
                        val indexInfo = WorkDbUtils.readIndex(db, indexName, unique)
                        // If a single index cannot be read, the whole set becomes null, and any
                        // indices already added are dropped.
                        if (indexInfo == null) {
                            return@use null
                        }
                        add(indexInfo)
                    }
                }
            }
            return TableInfo(tableName, columns, generalNames, namedGenerator)
        }

        /**
         * Looks for the column in three steps: the exact name, then the name wrapped in backticks,
         * then, on API 25 and lower only, a suffix match. The suffix match accepts names like
         * "t.name" or "`t.name`" when looking for "name". The length check requires at least one
         * character before the dot, so ".name" (length 5, against 4 + 2) is rejected. Returns -1
         * if nothing matches.
         */
        @JvmStatic
        fun getColumnIndexCompat(cursor: SupportCursor, column: String): Int {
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
                    if (name.length >= column.length + 2 &&
                        (name.endsWith(pattern) || (name.get(0) == '`' && name.endsWith(endBacktick)))
                    ) {
                        return i
                    }
                }
            }
            return -1
        }

        /**
         * Returns the first column whose name is exactly equal, case included, or -1 if there is
         * none.
         */
        private fun getIndexOf(cursor: SupportCursor, name: String): Int {
            for (i in 0..<cursor.getColumnCount()) {
                if (name == cursor.getColumnName(i)) {
                    return i
                }
            }
            return -1
        }

        /**
         * The binary search lands on any slot whose hash is equal. Because several keys can share
         * a hash, the code scans forward and then backward across that run, comparing keys with
         * equals, so a null key can match. If the key is absent, the result is the complement of
         * the slot just after the run. For example, with hashes [3, 5, 5, 7], searching hash 5 for
         * a missing key stops next at 3 and returns -4, which a caller turns back into 3 with
         * inv().
         */
        @JvmStatic
        fun indexOfEntry(container: HashContainer, key: Any?, hash: Int): Int {
            val size = container.size
            // An empty container gives -1, the complement of insertion point 0.
            if (size == 0) return -1
            // An IndexOutOfBoundsException from the search is rethrown as
            // ConcurrentModificationException. A size that no longer matches the arrays therefore
            // shows up as a concurrent change.
            val index = try {
                TileUtils.binarySearchInts(size, hash, container.hashes)
            } catch (e: IndexOutOfBoundsException) {
                throw ConcurrentModificationException()
            }
            // A negative search result is passed on to the caller unchanged.
            if (index < 0) return index
            if (key == container.keys[index]) return index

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
            return next.inv()
        }

        /**
         * If there is no pending exception, a failure in close() propagates to the caller. If
         * there is one, the close failure is attached to it as suppressed, so the first error is
         * kept; the caller still has to throw e. A null closeable does nothing.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun closeSuppressed(closeable: Closeable?, e: Throwable?) {
            if (closeable == null) return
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

        /**
         * True only when every bit of match is set in flags. With flags 0b0110, match 0b0100 gives
         * true and match 0b0101 gives false; a match of 0 is always true.
         */
        @JvmStatic
        fun hasFlags(flags: Int, match: Int): Boolean {
            return (flags and match) == match
        }

        @JvmStatic
        fun pairOf(key: String, value: Serializable): Pair<String, Serializable> = Pair(key, value)

        /**
         * Writes the padding and the two card flags into the background drawable only when at
         * least one of them differs. Only then are the bounds recomputed and the drawable
         * invalidated. Both casts throw ClassCastException when the holder carries other types.
         */
        @JvmStatic
        fun updateCardPadding(holder: CardViewHolder, f: Float) {
            val background = holder.cardBackground as CardDrawable
            val element = holder.cardView as CardView
            val useCompatPadding = element.getUseCompatPadding()
            val preventCornerOverlap = element.getPreventCornerOverlap()
            if (f != background.padding || background.insetForPadding != useCompatPadding ||
                background.insetForRadius != preventCornerOverlap
            ) {
                background.padding = f
                background.insetForPadding = useCompatPadding
                background.insetForRadius = preventCornerOverlap
                background.updateBounds(null)
                background.invalidateSelf()
            }
            // With compat padding off, the shadow padding is cleared to zero on every side, and no
            // calculation is done.
            if (!element.getUseCompatPadding()) {
                holder.setShadowPadding(0, 0, 0, 0)
                return
            }
            // The background is read again after the update, so the first argument passed to
            // CardMath is the padding just set to f.
            val background2 = holder.cardBackground as CardDrawable
            val radius = background2.padding
            val cornerRadius = background2.radius
            // Each padding is rounded up to whole pixels, so 2.1 becomes 3. The horizontal value
            // goes to left and right, the vertical value to top and bottom.
            val horizontalPadding = Math.ceil(
                CardMath.calculateHorizontalPadding(radius, cornerRadius, element.getPreventCornerOverlap()).toDouble()
            ).toInt()
            val verticalPadding = Math.ceil(
                CardMath.calculateVerticalPadding(radius, cornerRadius, element.getPreventCornerOverlap()).toDouble()
            ).toInt()
            holder.setShadowPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        }

        /**
         * The value must be a FunctionBase; otherwise the result is false. ArityFunction is tested
         * first, so its count() wins over any FunctionN interface it also implements. Types that
         * are not listed map to -1 and never match a non-negative arity.
         */
        @JvmStatic
        fun matchesFunctionArity(arity: Int, fn: Any?) =
            (fn is FunctionBase<*>) && when (fn) {
                is ArityFunction -> fn.count()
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
                // A container that is already an ArrayList grows in place and is returned as the
                // same object. A single item is wrapped in a new list with capacity 4, which
                // leaves room for two more appends before the list resizes.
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

        /**
         * Does nothing unless a controller is stored under the tag and its flag b is false. The
         * flag is set before registration, so a second call for the same controller skips
         * attaching.
         */
        @JvmStatic
        fun attachSavedStateController(
            viewModel: ListenableWorkerFactory,
            registry: LifecycleOwnerHolder,
            lifecycle: androidx.lifecycle.a
        ) {
            // The tag lookup holds the tags map's own monitor while it reads.
            val `object` = synchronized(viewModel.tags) {
                viewModel.tags.get("androidx.lifecycle.savedstate.vm.tag")
            }
            val controller = `object` as SavedStateHandleController?
            if (controller != null && !controller.b) {
                if (!controller.b) {
                    controller.b = true
                    lifecycle.a(controller)
                    registry.registerProvider(controller.key, controller.handle.savedStateProvider())
                } else {
                    ErrorUtilsKt.illegalState("Already attached to lifecycleOwner")
                }
                // States ordered below STARTED, other than INITIALIZED, get an observer that
                // defers the recreation step. INITIALIZED and states from STARTED upward call
                // scheduleRecreation immediately.
                val currentState: LifecycleState = lifecycle.c
                if (currentState != LifecycleState.INITIALIZED &&
                    currentState.compareTo(LifecycleState.STARTED) < 0
                ) {
                    lifecycle.a(`LegacySavedStateHandleController$tryToAddRecreator$1`(lifecycle, registry))
                    return
                }
                registry.scheduleRecreation()
            }
        }

        /**
         * Both resolution markers are reset to -1 first. An axis is then resolved only when the
         * parent's behavior on it is not 2 and the widget's is 4. In that case both anchors are
         * fixed by solver equalities measured from the parent's edges, the resolution is set to 2,
         * and position and size are recorded.
         */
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

            if (container.dimensionBehaviors[0] != 2 && behaviors[0] == 4) {
                val n1 = left.margin
                // The right anchor sits at the parent width minus the right margin. For a width of
                // 400 with margins 16 and 24, x is 16, the anchor is at 376 and the width is 360.
                // With a minWidth of 380, the width becomes 380, while the solver equalities keep
                // 16 and 376.
                val n2 = container.getWidth() - right.margin
                left.solverVariable = solver.createObjectVariable(left)
                right.solverVariable = solver.createObjectVariable(right)
                solver.addEquality(left.solverVariable, n1)
                solver.addEquality(right.solverVariable, n2)
                widget.horizontalResolution = 2
                widget.x = n1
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
                // The baseline gets its own equality, at top plus baselineDistance, when that
                // distance is positive or visibility is 8. Otherwise no baseline variable is
                // created.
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

        /**
         * NaN is rejected. Math.round rounds halves toward positive infinity, so 2.5 gives 3 and
         * -2.5 gives -2, and values beyond the Int range clamp to Int.MIN_VALUE or Int.MAX_VALUE.
         */
        @JvmStatic
        fun roundToInt(f: Float): Int {
            if (!f.isNaN()) {
                return Math.round(f)
            }

            ErrorUtilsKt.illegalArgument("Cannot round NaN value.")
            return 0
        }

        @JvmStatic
        fun checkContentUriWorkerLimit(
            database: WorkDatabase,
            configuration: WorkConfiguration,
            operation: EnqueueOperation
        ) {
            // The list is used as a stack: removeLast takes the latest item and parents are pushed
            // back on. This walks the operation and all its ancestors depth-first and adds up
            // their work requests that have content URI triggers.
            val allWork = arrayListOf(operation)
            var idx = 0
            while (!allWork.isEmpty()) {
                val current = allWork.removeLast()
                val aPrerequisites = current.workRequests
                var count = 0
                if (!aPrerequisites.isEmpty()) {
                    for (prerequisite in aPrerequisites) {
                        if (prerequisite.workSpec.constraints.contentUriTriggers.isNotEmpty()) {
                            // Guards against the counter wrapping to a negative value.
                            count++
                            if (count < 0) {
                                throw ArithmeticException("Count overflow has happened.")
                            }
                        }
                    }
                }
                idx += count
                current.parents?.let { allWork.addAll(it) }
            }
            // The database is queried only when this operation or its parents add such workers.
            if (idx != 0) {
                // The enqueued count is read in read-only mode outside a transaction. Its result
                // is converted through Number.
                val count = (performBlocking(database.w().a, true, false, DatabaseBlock(11)) as Number).toInt()
                val limit = configuration.contentUriTriggerWorkersLimit
                // The configured limit covers already enqueued plus new workers; with a limit of
                // 8, 6 enqueued and 3 new gives 9 and throws.
                if (count + idx > limit) {
                    throw IllegalArgumentException(
                        "Too many workers with contentUriTriggers are enqueued:\n" +
                                "contentUriTrigger workers limit: $limit;\n" +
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

        /**
         * null always passes. A non-null value with a different arity throws ClassCastException
         * naming the expected interface; for arity 2 that is "kotlin.jvm.functions.Function2".
         */
        @JvmStatic
        fun checkFunctionType(arity: Int, fn: Any?) {
            if (fn != null && !matchesFunctionArity(arity, fn)) {
                val arityText = arity.toString()
                MarketSnapshotUtils.throwClassCast(fn, "kotlin.jvm.functions.Function$arityText")
            }
        }

        @JvmStatic
        fun throwClassCast(value: Any?, s: String): Nothing {
            // The message names the value's runtime class, or "null". The exception goes through
            // sanitizeStackTrace with this class's name before it is thrown.
            val message = "${value?.javaClass?.getName() ?: "null"} cannot be cast to $s"
            val exception = ClassCastException(message)
            Checks.sanitizeStackTrace(exception, MarketSnapshotUtils::class.java.getName())
            throw exception
        }

        /**
         * nanoMax is the largest amount in the source unit whose nanosecond value stays within the
         * bound. Amounts inside ±nanoMax are stored as nanoseconds shifted left, leaving the low
         * bit 0. Five seconds becomes 5,000,000,000 ns and then 10,000,000,000.
         */
        @JvmStatic
        fun durationToRaw(amount: Long, unit: TimeUnitValue): Long {
            val sourceUnit = unit.timeUnit
            val nanos = TimeUnit.NANOSECONDS
            val nanoMax = sourceUnit.convert(4611686018426999999L, nanos)
            if (-nanoMax <= amount && amount <= nanoMax) {
                return nanos.convert(amount, sourceUnit) shl 1
            }
            // Larger amounts are converted to milliseconds and clamped, so that value shl 1 plus 1
            // stays within Long. They are then tagged with low bit 1. For example, 10,000,000
            // hours is 36,000,000,000,000 ms and is stored as 72,000,000,000,001.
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
            // The main-thread assertion comes before any other check.
            db.assertNotMainThread()
            // Blocking access is refused when a suspending driver is in use, no transaction is
            // active on this path, and a suspending transaction id is still set. The readOnly and
            // inTransaction flags are passed unchanged into the call object.
            if (db.usesSuspendingDriver() && !db.inTransaction() && db.suspendingTransactionId.get() != null) {
                ErrorUtilsKt.illegalState(
                    "Cannot access database on a different coroutine context inherited from a suspending transaction."
                )
                return null
            }
            return CoroutineSupport.runBlocking(BlockingPerformCall(null, block, db, readOnly, inTransaction))
        }

        @JvmStatic
        suspend fun performSuspending(db: BaseDatabase, inTransaction: Boolean, block: DatabaseBlock): Any? {
            // Inside an active transaction on an open database with a suspending driver, the block
            // joins that transaction. Otherwise it switches to the context returned by
            // getDatabaseContext.
            if (db.usesSuspendingDriver() && db.isOpenInternal() && db.inTransaction()) {
                return db.runInTransaction(inTransaction, TransactionPerformCall(null, block, db, inTransaction))
            }
            val context = getDatabaseContext(db)
            return WorkDbUtils.withContext(context, ContextPerformCall(null, block, db, inTransaction))
        }

        @JvmStatic
        suspend fun getDatabaseContext(db: BaseDatabase): CoroutineContext? {
            if (db.usesSuspendingDriver()) {
                // With a suspending driver, a TransactionMarker already present in the caller's
                // context means a nested transaction. That case reports failNestedTransaction and
                // yields null; otherwise the database scope's context is used.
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
            // Without an interceptor, a loop from LoopHolder.obtain is added to the context, so
            // the coroutine is dispatched back onto this thread. With an interceptor, the thread's
            // current loop, possibly null, is only pumped.
            if (interceptor == null) {
                eventLoop = LoopHolder.obtain()
                blockingContext = CoroutineSupport.foldContexts(EmptyCoroutineContext, context.plus(eventLoop), true)
            } else {
                eventLoop = LoopHolder.current.get() as EventQueueLoop?
                blockingContext = CoroutineSupport.foldContexts(EmptyCoroutineContext, context, true)
            }
            val defaultDispatcher = DispatcherHolder.defaultDispatcher
            // A default dispatcher is added when the combined context still has no interceptor.
            if (blockingContext !== defaultDispatcher && blockingContext.get(ContinuationInterceptor) == null) {
                blockingContext = blockingContext.plus(defaultDispatcher)
            }
            val coroutine = BlockingJob(blockingContext, thread, eventLoop)
            coroutine.start(StartMode.DEFAULT, coroutine, block)
            val loop = coroutine.eventLoop
            // The loop's use count is raised before pumping and lowered in finally, so it stays
            // balanced when an interrupt throws.
            loop?.incrementUseCount(false)
            try {
                while (true) {
                    // An interrupt cancels the coroutine with the same InterruptedException that
                    // is then thrown.
                    if (Thread.interrupted()) {
                        val e = InterruptedException()
                        coroutine.cancelWith(e)
                        throw e
                    }
                    // processNextEvent returns how long the thread may park. Without a loop the
                    // park has no time limit, and the state is checked again after each wake-up.
                    val parkNanos = loop?.processNextEvent() ?: Long.MAX_VALUE
                    if (coroutine.state !is PendingState) break
                    LockSupport.parkNanos(coroutine, parkNanos)
                }
            } finally {
                loop?.decrementUseCount(false)
            }
            // A failed state is rethrown as its cause. Any other state is returned after unboxing.
            val result = Checks.unboxState(coroutine.state)
            val failure = result as? FailedResult
            if (failure != null) {
                throw failure.cause
            }
            return result
        }

        @JvmStatic
        fun getActivityAnimationResource(context: Context, attr: Int): Int {
            // Reads one attribute from the platform Animation_Activity style and returns -1 when
            // it is not set. The typed array is recycled before returning.
            val array = context.obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attr))
            val resourceId = array.getResourceId(0, -1)
            array.recycle()
            return resourceId
        }

        @JvmStatic
        fun wrapWorkSpec(schedulers: List<*>, spec: WorkSpecEntry): WorkSpecEntry {
            val hasDelegateName = spec.input.hasKey(
                "androidx.work.multiprocess.RemoteListenableDelegatingWorker.ARGUMENT_REMOTE_LISTENABLE_WORKER_NAME"
            )
            val hasPackageName = spec.input.hasKey(
                "androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_PACKAGE_NAME"
            )
            val hasClassName = spec.input.hasKey(
                "androidx.work.impl.workers.RemoteListenableWorker.ARGUMENT_CLASS_NAME"
            )
            // The first rewrite applies only when a remote package name and class name are present
            // and no delegate name is set. The current worker class is stored as the delegate
            // name, and the spec switches to RemoteListenableDelegatingWorker.
            val updated = if (!hasDelegateName && hasPackageName && hasClassName) {
                val workerClassName = spec.workerClassName
                val builder = WorkDataBuilder(0)
                builder.putAll(spec.input.values)
                val values = builder.values
                values.put(
                    "androidx.work.multiprocess.RemoteListenableDelegatingWorker.ARGUMENT_REMOTE_LISTENABLE_WORKER_NAME",
                    workerClassName
                )
                val data = WorkData(values)
                WorkDbUtils.validateData(data)
                WorkSpecEntry.copyWithDefaults(
                    spec, null, null, "androidx.work.multiprocess.RemoteListenableDelegatingWorker", data,
                    0, 0L, 0, 0, 0L, 0, 33554411
                )
            } else {
                spec
            }
            // The second rewrite runs after the first, on API 25 and lower. A spec needing
            // battery-not-low or storage-not-low keeps its worker class under ARGUMENT_CLASS_NAME
            // and switches to ConstraintTrackingWorker. The class-name check keeps it from being
            // wrapped twice. When both rewrites apply, the stored name is
            // RemoteListenableDelegatingWorker.
            if (Build.VERSION.SDK_INT <= 25) {
                val constraints = updated.constraints
                val workerClassName = updated.workerClassName
                if (workerClassName != ConstraintTrackingWorker::class.java.name &&
                    (constraints.requiresBatteryNotLow || constraints.requiresStorageNotLow)
                ) {
                    val builder = WorkDataBuilder(0)
                    builder.putAll(updated.input.values)
                    val values = builder.values
                    values.put("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME", workerClassName)
                    val data = WorkData(values)
                    WorkDbUtils.validateData(data)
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
            // Results: -1 when the runtime permission is denied or no package can be found, -2
            // when the app-op mode is not 0, and 0 otherwise.
            if (context.checkPermission(permission, myPid, myUid) == -1) {
                return -1
            }
            val permissionToOp = AppOpsManager.permissionToOp(permission)
            // A permission with no matching app op is granted once the runtime check passes.
            if (permissionToOp == null) {
                return 0
            }
            // With no package name in the context, the first package for this uid is used.
            if (packageName == null) {
                val myPackages = context.packageManager.getPackagesForUid(myUid)
                if (myPackages == null || myPackages.size <= 0) {
                    return -1
                }
                packageName = myPackages[0]
            }
            val noteProxyOpNoThrow =
                if (Process.myUid() == myUid && Objects.equals(context.packageName, packageName)) {
                    // On API 29 and higher, the op is checked for the calling uid and, if allowed,
                    // again for this uid with the resolved op package. A missing AppOpsManager
                    // gives mode 1, which leads to -2. Lower levels use noteProxyOpNoThrow
                    // instead, which records the op as well as checking it.
                    if (Build.VERSION.SDK_INT >= 29) {
                        val systemService = context.getSystemService(AppOpsManager::class.java)
                        val callingUid = Binder.getCallingUid()
                        var i3 = if (systemService == null) {
                            1
                        } else {
                            systemService.checkOpNoThrow(permissionToOp, callingUid, packageName)
                        }
                        if (i3 == 0) {
                            val opPackageName = PackageUtils.resolvePackageName(context)
                            i3 = if (systemService != null) {
                                systemService.checkOpNoThrow(permissionToOp, myUid, opPackageName)
                            } else {
                                1
                            }
                        }
                        i3
                    } else {
                        context.getSystemService(AppOpsManager::class.java)
                            .noteProxyOpNoThrow(permissionToOp, packageName)
                    }
                } else {
                    context.getSystemService(AppOpsManager::class.java)
                        .noteProxyOpNoThrow(permissionToOp, packageName)
                }
            if (noteProxyOpNoThrow != 0) {
                return -2
            }
            return 0
        }

    }
}
