/*
 * Gathers unrelated static helpers in the companion of an abstract class whose five abstract
 * members are layout and animation hooks for subclasses. The coroutine helpers work as a set:
 * swapThreadLocal installs thread-local values taken from a context and returns the earlier state,
 * which restoreThreadLocal must later get back with the same context. delay, firstElement and
 * createChannel build suspension and buffering on other coroutine types, and
 * handleCoroutineException sends failures to the registered handlers and then to the thread's
 * uncaught handler. The rest cover tracing through reflection, closing resources by type, running
 * SQL statements, searching sorted arrays, looking up theme colours and blending colours. The only
 * mutable shared state is the four reflection cache fields, of which isTraceEnabled fills two.
 */
package unnamed

import android.content.Context
import android.content.res.TypedArray
import android.database.SQLException
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Trace
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import rateo.app.R
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.ArrayList
import java.util.Collections
import java.util.NoSuchElementException
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.ForkJoinPool
import java.util.concurrent.TimeUnit

abstract class TileUtils {

    abstract fun measureItemMargin(item: View, params: ViewGroup.MarginLayoutParams): Int

    abstract fun setColumnSpacing(spacing: Int)

    abstract fun getColumnCount(): Int

    abstract fun applyFont(typeface: Typeface?, animate: Boolean)

    abstract fun animateItem(item: View, columnWidth: Int): ViewPropertyAnimator

    companion object {
        @JvmStatic
        fun unwrapValue(obj: Any?): Any? {
            // A CompletedFailure becomes the failure value that CoroutineHelpers.createFailure
            // builds from its exception; any other value, null included, is returned unchanged.
            return if (obj is CompletedFailure) CoroutineHelpers.createFailure(obj.exception) else obj
        }

        @JvmStatic
        fun handleCoroutineException(context: CoroutineContext, t: Throwable) {
            // Every registered handler sees the exception. A handler that throws does not stop the
            // loop: its failure goes to the thread's uncaught handler and the next handler still
            // runs.
            for (handler in ExceptionHandlers.handlers) {
                try {
                    handler.handleException(t)
                } catch (th: Throwable) {
                    // If the handler rethrew the same throwable, it is reported as it is;
                    // otherwise a wrapper is built with the handler failure as its cause, and the
                    // original is passed to CanvasDrawer.addSuppressed with it.
                    val t2 = if (t === th) t else {
                        val e = RuntimeException("Exception while trying to handle coroutine exception", th)
                        CanvasDrawer.addSuppressed(e, t)
                        e
                    }
                    val currentThread = Thread.currentThread()
                    currentThread.uncaughtExceptionHandler.uncaughtException(currentThread, t2)
                }
            }
            // Attaches a CoroutineExceptionInfo for the context; any failure here is swallowed so
            // the final report below still takes place.
            try {
                CanvasDrawer.addSuppressed(t, CoroutineExceptionInfo(context))
            } catch (_: Throwable) {
            }
            // After the handlers run, the original exception goes to the current thread's uncaught
            // handler even when every handler succeeded.
            val currentThread = Thread.currentThread()
            currentThread.uncaughtExceptionHandler.uncaughtException(currentThread, t)
        }

        @JvmStatic
        fun restoreThreadLocal(dh1: CoroutineContext, o1: Any?) {
            // The noThreadElements token means swapThreadLocal installed nothing, so there is
            // nothing to put back.
            if (o1 !== noThreadElements) {
                // A plain value comes from the single-slot path of swapThreadLocal. The slot is
                // found again by folding the context with writeThreadKey, and the saved value is
                // put back.
                if (o1 !is ThreadElementList) {
                    val o2 = dh1.fold(null, writeThreadKey) as ThreadLocalSlot
                    o2.threadLocal.set(o1)
                    return
                }
                val ql = o1
                val mlArray = ql.elements
                // Several slots are restored from the last index down to zero, and each element
                // gets the value saved at its own index.
                var i = mlArray.size - 1
                while (i >= 0) {
                    val iMinus = i - 1
                    val ml = mlArray[i]
                    val o2 = ql.values[i]
                    ml.threadLocal.set(o2)
                    i = iMinus
                }
                return
            }
        }

        @JvmStatic
        fun swapThreadLocal(dh1: CoroutineContext, o1In: Any?): Any? {
            // A null state means the elements have not been counted yet, so the context is folded
            // from 0 with readThreadKey.
            val o1 = o1In ?: getThreadLocalElement(dh1)
            // A count of 0 gives noThreadElements, and any other Int folds the context into a
            // ThreadElementList of that size. Anything else is one ThreadLocalSlot: its old value
            // is read, the slot's own value is set, and the old value is returned for
            // restoreThreadLocal.
            return if (o1 === 0) {
                noThreadElements
            } else if (o1 is Int) {
                    dh1.fold(ThreadElementList(o1, dh1), createThreadKey)
                } else {
                val ml = o1 as ThreadLocalSlot
                val threadLocal = ml.threadLocal
                val o2 = threadLocal.get()
                threadLocal.set(ml.value)
                o2
            }
        }

        @JvmStatic
        fun buildCachedResult(x: BuilderFunction<Any?>): BuilderResult<*> {
            // The state and the result are linked both ways before attach runs, so the builder
            // receives a state that already points at its result.
            val w = BuilderState<Any?>()
            w.signal = CompletableSignal()
            val z = BuilderResult<Any?>(w).also { w.result = it }
            // The builder's class is the default tag; a non-null value returned by attach replaces
            // it.
            w.tag = x.javaClass
            try {
                val it = x.attach(w)
                if (it != null) {
                    w.tag = it
                }
            } catch (e: Exception) {
                // An Exception from attach does not escape; it fails the result's future and the
                // result object is still returned.
                z.future.setException(e)
            }
            return z
        }

        @JvmStatic
        fun createChannel(i: Int, j: BufferOverflow, i1: Int): ChannelCore? {
            var jj = j
            // When bit value 2 is set in i1, SUSPEND is forced whatever j is.
            if ((i1 and 2) != 0) {
                jj = BufferOverflow.SUSPEND
            }
            // -2 gives a ChannelCore of ChannelDefaults.defaultCapacity under SUSPEND, and
            // otherwise an OverflowChannel built with 1 and the requested policy.
            return if (i == -2) {
                if (jj == BufferOverflow.SUSPEND) {
                    ChannelCore(ChannelDefaults.defaultCapacity)
                } else {
                    OverflowChannel(1, jj)
                }
            } else if (i == -1) {
                if (jj == BufferOverflow.SUSPEND) {
                    OverflowChannel(1, BufferOverflow.DROP_OLDEST)
                } else {
                    throw IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow")
                    null
                }
            } else if (i != 0) {
                // Any other nonzero size gives ChannelCore(i) under SUSPEND or OverflowChannel(i,
                // jj) otherwise. For example, i=8 with i1=2 forces SUSPEND and gives
                // ChannelCore(8). Int.MAX_VALUE ignores the policy.
                if (i != Int.MAX_VALUE) {
                    if (jj == BufferOverflow.SUSPEND) ChannelCore(i) else OverflowChannel(i, jj)
                } else {
                    ChannelCore(Int.MAX_VALUE)
                }
            } else {
                // A size of zero gives ChannelCore(0) under SUSPEND, and otherwise
                // OverflowChannel(1, jj).
                if (jj == BufferOverflow.SUSPEND) ChannelCore(0) else OverflowChannel(1, jj)
            }
        }

        @JvmStatic
        fun getDispatcherOrDefault(dh1: CoroutineContext): DelaySupport {
            // Uses the context's interceptor when it also implements DelaySupport, and otherwise
            // TaskExecutorProvider.instance.
            return dh1.get(ContinuationInterceptorKey.key) as? DelaySupport ?: TaskExecutorProvider.instance
        }

        @JvmStatic
        fun asCoroutineDispatcher(executor: Executor): CoroutineDispatcher {
            return ExecutorDispatcher(executor)
        }

        @JvmStatic
        fun logReflectionError(method: String, e: Exception) {
            // Failures thrown by the invoked method are rethrown, unwrapped when they are
            // RuntimeExceptions. Lookup and access failures are only logged at verbose level, and
            // the caller chooses its own fallback.
            if (e is InvocationTargetException) {
                when (val cause = e.cause) {
                    is RuntimeException -> throw cause
                    else -> throw RuntimeException(cause)
                }
            } else {
                Log.v("Trace", "Unable to call $method via reflection", e)
            }
        }

        /**
         * Reflection handles cached for tracing on older platforms; isTraceEnabled fills
         * isTagEnabledMethod and traceTagValue on first use.
         */
        @JvmField
        var isTagEnabledMethod: Method? = null

        @JvmField
        var endSectionMethod: Method? = null

        @JvmField
        var beginSectionMethod: Method? = null

        @JvmField
        var traceTagValue: Long = 0

        /**
         * Marker returned by swapThreadLocal when the context holds no thread-local elements;
         * restoreThreadLocal compares against it by identity.
         */
        @JvmField
        val noThreadElements = ResumeToken("NO_THREAD_ELEMENTS", 1)

        /**
         * Fold keys: readThreadKey is folded from 0 in getThreadLocalElement, writeThreadKey from
         * null in restoreThreadLocal, and createThreadKey over a ThreadElementList in
         * swapThreadLocal.
         */
        @JvmField
        val readThreadKey = ThreadKey(7)

        @JvmField
        val writeThreadKey = ThreadKey(8)

        @JvmField
        val emptyObjectArray: Array<Any?> = arrayOfNulls<Any>(0)

        @JvmField
        val emptyIntArray = IntArray(0)

        @JvmField
        val versionCodeF = byteArrayOf(48, 48, 49, 0)

        @JvmField
        val versionCodeD = byteArrayOf(48, 48, 53, 0)

        @JvmField
        val createThreadKey = ThreadKey(9)

        /**
         * Attribute ids for a vector group. Values read with this array through
         * obtainStyledAttributes are indexed by position in it, so reordering the array changes
         * every index.
         */
        @JvmField
        val groupAttrs = intArrayOf(
            android.R.attr.name, android.R.attr.pivotX, android.R.attr.pivotY,
            android.R.attr.scaleX, android.R.attr.scaleY, android.R.attr.rotation, android.R.attr.translateX,
            android.R.attr.translateY,
        )

        @JvmField
        val versionCodeE = byteArrayOf(48, 48, 49, 0)

        @JvmField
        val versionCodeG = byteArrayOf(48, 48, 50, 0)

        @JvmField
        val clipPathAttrs = intArrayOf(android.R.attr.name, android.R.attr.pathData, android.R.attr.fillType)

        @JvmField
        val versionCodeA = byteArrayOf(48, 49, 53, 0)

        @JvmField
        val drawableAttrs = intArrayOf(android.R.attr.drawable)

        @JvmField
        val versionCodeC = byteArrayOf(48, 48, 57, 0)

        @JvmField
        val versionCodeB = byteArrayOf(48, 49, 48, 0)

        @JvmField
        val pathAttrs = intArrayOf(
            android.R.attr.name, android.R.attr.fillColor, android.R.attr.pathData,
            android.R.attr.strokeColor, android.R.attr.strokeWidth, android.R.attr.trimPathStart,
            android.R.attr.trimPathEnd, android.R.attr.trimPathOffset, android.R.attr.strokeLineCap,
            android.R.attr.strokeLineJoin, android.R.attr.strokeMiterLimit, android.R.attr.strokeAlpha,
            android.R.attr.fillAlpha, android.R.attr.fillType,
        )

        @JvmField
        val animatedVectorAttrs = intArrayOf(android.R.attr.name, android.R.attr.animation)

        @JvmField
        val vectorAttrs = intArrayOf(
            android.R.attr.name, android.R.attr.tint, android.R.attr.height,
            android.R.attr.width, android.R.attr.alpha, android.R.attr.autoMirrored, android.R.attr.tintMode,
            android.R.attr.viewportWidth, android.R.attr.viewportHeight,
        )

        @JvmField
        val noOwner = ResumeToken("NO_OWNER", 1)

        /**
         * Searches the first i entries of ls, which must be sorted ascending. It returns the index
         * of a match, or the bitwise inverse of the insertion point. For ls=[1,3,5], i=3, l=4: mid
         * 1 holds 3 so low becomes 2, then mid 2 holds 5 so high becomes 1, and the result is
         * inv(2) = -3.
         */
        @JvmStatic
        fun binarySearchLongs(ls: LongArray, i: Int, l: Long): Int {
            var i2: Int
            var i3 = i - 1
            var i4 = 0
            while (i4 <= i3) {
                // ushr keeps the midpoint right even if low + high overflows Int.
                i2 = (i4 + i3).ushr(1)
                val k = ls[i2]
                if (k < l) {
                    i4 = i2 + 1
                } else if (k <= l) {
                    return i2
                } else {
                    i3 = i2 - 1
                }
            }
            return i4.inv()
        }

        /**
         * The same search over iss, with i as the length and i1 as the key; a negative result r
         * means the key is absent and would go at index inv(r).
         */
        @JvmStatic
        fun binarySearchInts(i: Int, i1: Int, iss: IntArray): Int {
            var i2: Int
            var i3 = i - 1
            var i4 = 0
            while (i4 <= i3) {
                i2 = (i4 + i3).ushr(1)
                val k = iss[i2]
                if (k < i1) {
                    i4 = i2 + 1
                } else if (k <= i1) {
                    return i2
                } else {
                    i3 = i2 - 1
                }
            }
            return i4.inv()
        }

        @JvmStatic
        fun truncateTo127(s: String): String {
            // A 200-character string comes back as its first 127 characters; a string of 127 or
            // fewer is returned unchanged.
            return if (s.length <= 127) s else s.substring(0, 127)
        }

        @JvmStatic
        fun getThemeColor(context: Context, i: Int, i1: Int): Int {
            // An attribute that points to a resource is resolved through getColor, and an inline
            // value uses data directly. An attribute that does not resolve returns the default i1.
            val resolved = CanvasDrawer.resolveAttribute(context, i)
            val color = if (resolved == null) null else if (resolved.resourceId != 0) {
                context.getColor(resolved.resourceId)
            } else {
                resolved.data
            }
            return color ?: i1
        }

        @JvmStatic
        fun boxedType(fc1: TypeKey): Class<*> {
            // The cast requires fc1 to be an ArrayTypeSource. A primitive class maps to its boxed
            // wrapper, for example int to java.lang.Integer, and void maps to Void.
            val cls = (fc1 as ArrayTypeSource).jClass()
            if (cls.isPrimitive) {
                when (cls.name) {
                    "boolean" -> return Boolean::class.javaObjectType
                    "byte" -> return Byte::class.javaObjectType
                    "short" -> return Short::class.javaObjectType
                    "int" -> return Int::class.javaObjectType
                    "long" -> return Long::class.javaObjectType
                    "float" -> return Float::class.javaObjectType
                    "double" -> return Double::class.javaObjectType
                    "char" -> return Char::class.javaObjectType
                    "void" -> return Void::class.java
                }
            }
            return cls
        }

        @JvmStatic
        fun arrayToString(os: Array<Any?>, from: Int, count: Int, self: BaseCollection?): String {
            // Prints count elements starting at from; the starting capacity allows about three
            // characters per element plus the brackets.
            val sb = StringBuilder(count * 3 + 2)
            sb.append("[")
            for (i2 in 0..<count) {
                if (i2 > 0) {
                    sb.append(", ")
                }
                val o2 = os[from + i2]
                // An element that is the collection itself is printed as a placeholder, because
                // calling its toString here would recurse.
                if (o2 === self) {
                    sb.append("(this Collection)")
                } else {
                    sb.append(o2)
                }
            }
            return sb.append("]").toString()
        }

        @JvmStatic
        fun isTraceEnabled(): Boolean {
            // API 29 and later check directly; older releases reach Trace.isTagEnabled and
            // TRACE_TAG_APP through reflection.
            if (Build.VERSION.SDK_INT >= 29) {
                return TraceApi29.isEnabled()
            }
            try {
                var method = isTagEnabledMethod
                // The lookup runs only while the cached method is null, and the tag value is
                // stored before the method, so a cached method always has its tag.
                if (method == null) {
                    traceTagValue = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
                    method = Trace::class.java.getMethod("isTagEnabled", Long::class.javaPrimitiveType)
                    isTagEnabledMethod = method
                }
                return method.invoke(null, traceTagValue) as Boolean
            } catch (e: Exception) {
                // logReflectionError rethrows failures raised inside isTagEnabled; any other
                // reflection failure counts as tracing disabled.
                logReflectionError("isTagEnabled", e)
                return false
            }
        }

        @JvmStatic
        fun getEmojiConsistencySet(): Set<*> {
            return try {
                val className = "android.text.EmojiConsistency"
                val result = Class.forName(className).getMethod("getEmojiConsistencySet").invoke(null)
                val resultSet = result as? Set<*> ?: Collections.EMPTY_SET
                // The set is kept only if every element is an IntArray. One wrong element, a
                // result that is not a set, or any thrown error gives the empty set.
                if (resultSet.any { it !is IntArray }) Collections.EMPTY_SET else resultSet
            } catch (_: Throwable) {
                Collections.EMPTY_SET
            }
        }

        @JvmStatic
        fun clearRange(os: Array<Any?>, from: Int, to: Int) {
            // Nulls the half-open range from to to-1, so the array no longer holds those
            // references.
            for (i in from..<to) {
                os[i] = null
            }
        }

        @JvmStatic
        fun closeFinally(autoCloseable: CloseableResource?, th: Throwable?) {
            if (autoCloseable != null) {
                if (th == null) {
                    // AutoCloseable is checked first, so any type that implements it is closed
                    // through close() even if a later branch would also match.
                    if (autoCloseable is AutoCloseable) {
                        autoCloseable.close()
                        return
                    }
                    if (autoCloseable is ExecutorService) {
                        // The common ForkJoinPool is left running; any other executor is shut down
                        // and then waited on.
                        if (autoCloseable !== ForkJoinPool.commonPool()) {
                            var interrupted = false
                            var terminated = autoCloseable.isTerminated
                            if (!terminated) {
                                autoCloseable.shutdown()
                                var z2 = false
                                // Waits in one-day steps until termination. The first interrupt
                                // switches to shutdownNow and later ones keep waiting. The
                                // interrupt status is set again before returning.
                                while (!terminated) {
                                    try {
                                        z2 = autoCloseable.awaitTermination(1L, TimeUnit.DAYS)
                                        terminated = z2
                                    } catch (e: InterruptedException) {
                                        if (!interrupted) {
                                            autoCloseable.shutdownNow()
                                            interrupted = true
                                        }
                                        terminated = z2
                                    }
                                }
                                if (interrupted) {
                                    Thread.currentThread().interrupt()
                                    return
                                }
                                return
                            }
                            return
                        }
                        return
                    }
                    if (autoCloseable is TypedArray) {
                        autoCloseable.recycle()
                        return
                    }
                    if (autoCloseable is MediaMetadataRetriever) {
                        autoCloseable.release()
                        return
                    } else if ((autoCloseable as Any) is MediaDrm) {
                        (autoCloseable as Any as MediaDrm).release()
                        return
                    } else {
                        // Any other type that reaches this point is rejected with
                        // IllegalArgumentException.
                        throw IllegalArgumentException()
                    }
                }
                try {
                    MessageFormatter.closeResource(autoCloseable)
                } catch (th2: Throwable) {
                    CanvasDrawer.addSuppressed(th, th2)
                }
            }
        }

        @JvmStatic
        fun getThreadLocalElement(dh1: CoroutineContext): Any {
            // Folds the context from 0 with readThreadKey; the result is 0, an Int count or a
            // ThreadLocalSlot, which are the three forms swapThreadLocal handles.
            return dh1.fold(0, readThreadKey)!!
        }

        @JvmStatic
        fun delay(j: Long, yj: ContinuationImpl2): Any? {
            // A zero or negative delay returns Unit without suspending.
            if (j > 0) {
                val ia2 = CancellableContinuation(1, CoroutineHelpers.intercepted(yj))
                ia2.initCancellability()
                // For Long.MAX_VALUE no resume is scheduled, so the continuation is left waiting.
                if (j < Long.MAX_VALUE) {
                    getDispatcherOrDefault(ia2.context).scheduleResumeAfterDelay(j, ia2)
                }
                val result = ia2.getResult()
                // If getResult reports suspension, the marker is returned so the caller suspends;
                // otherwise the continuation has already completed and Unit is returned.
                if (result === CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return result
                }
            }
            return UnitValue.instance
        }

        @JvmStatic
        fun isItemEnabled(w2: DatabaseConfiguration, listIndex: Int, itemCount: Int): Boolean {
            val disabled = w2.disabledIndices
            // For example, with itemCount 5, index 7 is disabled when disableWhenDescending is
            // set. Otherwise enabled must be true and the index must be absent from
            // disabledIndices; a null list disables nothing.
            if (listIndex > itemCount && w2.disableWhenDescending) {
                return false
            }
            return if (!w2.enabled) {
                false
            } else {
                disabled == null || !disabled.contains(listIndex)
            }
        }

        @JvmStatic
        fun ensureWrapped(ro1: Transformer2): Transformer2 {
            // HotFlow and SafeFlowWrapper instances are returned as they are; anything else is
            // wrapped once, so repeated calls never nest wrappers.
            if (ro1 is HotFlow) {
                return ro1
            }
            if (ro1 is SafeFlowWrapper) {
                return ro1
            }
            return SafeFlowWrapper(ro1)
        }

        @JvmStatic
        fun useStatement(td: DatabaseConnection, s: String) {
            // The statement is closed on both paths. On failure, closeFinally gets the throwable
            // so a close error cannot replace it, and then the original is rethrown.
            val statement = td.prepare(s)
            try {
                statement.step()
            } catch (th: Throwable) {
                closeFinally(statement, th)
                throw th
            }
            closeFinally(statement, null)
        }

        @JvmStatic
        fun firstElement(vf1: FlowSource, sg1: Continuation2): Any? {
            // nullSymbol marks that no element has arrived yet, so a real null element can still
            // be told apart.
            val obj = FlowSymbols.nullSymbol
            // Reuse the caller's continuation when it is ours and flagged for resumption
            var continuation: FirstContinuation? = null
            if (sg1 is FirstContinuation) {
                val label = sg1.label
                // The high bit of label marks that the continuation may be reused; it is cleared
                // before the state machine reads the label.
                if ((label and Int.MIN_VALUE) != 0) {
                    sg1.label = label - Int.MIN_VALUE
                    continuation = sg1
                }
            }
            val ap1 = continuation ?: FirstContinuation(sg1)
            val result = ap1.result
            val fc1: ValueHolder
            val uf1: ContinuationCollector
            // Label 0 starts collection and label 1 resumes after collect suspended; any other
            // label means resume was called out of order.
            when (ap1.label) {
                0 -> {
                    CoroutineHelpers.throwOnFailure(result)
                    fc1 = ValueHolder()
                    fc1.element = obj
                    uf1 = ContinuationCollector(1, fc1)
                    try {
                        ap1.holder = fc1
                        ap1.collector = uf1
                        // The label, holder and collector are stored before collect, so a call
                        // that resumes in state 1 can find them.
                        ap1.label = 1
                        val collected = vf1.collect(uf1, ap1)
                        if (collected === CoroutineSingletons.COROUTINE_SUSPENDED) {
                            return collected
                        }
                    } catch (a1: FlowAbortException) {
                        // A FlowAbortException owned by this collector is taken as collection
                        // stopping early and is absorbed; one from another collector is rethrown.
                        if (a1.owner !== uf1) {
                            throw a1
                        }
                    }
                }
                1 -> {
                    uf1 = ap1.collector
                    fc1 = ap1.holder
                    try {
                        CoroutineHelpers.throwOnFailure(result)
                    } catch (a1: FlowAbortException) {
                        if (a1.owner !== uf1) {
                            throw a1
                        }
                    }
                }
                else -> {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
            }
            val obj2 = fc1.element
            // Any value the collector stored, null included, is returned; an empty flow leaves the
            // sentinel in place and ends in NoSuchElementException.
            if (obj2 !== obj) {
                return obj2
            }
            throw NoSuchElementException("Expected at least one element")
        }

        @JvmStatic
        @Throws(IOException::class)
        fun appendValue(builder: StringBuilder, o1: Any?, as1: Function1?) {
            // A transform, when given, decides the text. Otherwise text and null are appended as
            // CharSequence, and StringBuilder writes null as "null". A Char is appended as a
            // single character and anything else through toString().
            if (as1 != null) {
                (as1.invoke(o1) as CharSequence?).let { builder.append(it) }
            } else if (o1 == null || o1 is CharSequence) {
                builder.append(o1 as? CharSequence)
            } else if (o1 is Char) {
                builder.append(o1)
            } else {
                builder.append(o1.toString())
            }
        }

        @JvmStatic
        fun isSentinel(obj: Any?): Boolean {
            // Identity check against CanvasDrawer.closedMarker, the same marker that asSegment
            // rejects.
            return obj === CanvasDrawer.closedMarker
        }

        @JvmStatic
        fun asSegment(o1: Any?): Segment? {
            // The closed marker throws IllegalStateException; any other value must be a Segment or
            // null, or the cast fails.
            if (o1 === CanvasDrawer.closedMarker) {
                throw IllegalStateException("Does not contain segment")
                return null
            }
            return o1 as Segment?
        }

        @JvmStatic
        fun resolveViewColor(view: View, i: Int): Int {
            val context = view.context
            // Unlike getThemeColor, there is no default: the attribute must resolve, and the
            // view's canonical class name is passed along with it.
            val resolved = CanvasDrawer.resolveAttributeOrThrow(i, view.context, view.javaClass.canonicalName)
            return if (resolved.resourceId != 0) {
                context.getColor(resolved.resourceId)
            } else {
                resolved.data
            }
        }

        @JvmStatic
        fun throwSqlError(message: String, code: Int): Nothing {
            // Always throws; the Nothing return type lets callers use it as an expression.
            throw SQLException("${MessageFormatter.concat("Error code: ", code)}, message: $message")
        }

        @JvmStatic
        fun isColorLight(i: Int): Boolean {
            // Zero, which is fully transparent black, counts as not light; otherwise a luminance
            // above 0.5 counts as light.
            if (i == 0) return false
            return ColorUtils.calculateLuminance(i) > 0.5
        }

        @JvmStatic
        fun applyAlphaToColor(color: Int, overlayColor: Int, factor: Float): Int {
            // The overlay's alpha is scaled by factor and the result is composited over color. An
            // overlay alpha of 255 with factor 0.5 gives round(127.5) = 128.
            val newAlpha = Math.round(Color.alpha(overlayColor) * factor)
            return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(overlayColor, newAlpha), color)
        }
    }
}
