/*
 * Defines the callbacks a drag helper calls to capture a child view, report drag state and
 * position changes, release the view and clamp its position; three open members default to doing
 * nothing or returning zero. The companion gathers independent static helpers: overflow-checked
 * arithmetic, stream copying, argument and null checks, suppressed-exception attachment, a
 * circular reveal animator, corner geometry, signature hashing, coroutine exception handling and
 * job launching. readBytes builds on copyStream, handleCoroutineException on addSuppressedCompat,
 * and the null checks on trimStackTrace.
 */
package intrinsics

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.view.ViewAnimationUtils
import androidx.fragment.app.o0_2
import androidx.lifecycle.LifecycleCoroutineScopeImpl
import collectionbuilders.BuiltMap
import collectionbuilders.BuiltSet
import com.google.android.material.internal.d_2
import com.google.gson.p_2
import com.google.protobuf.q1_2
import coroutinecontext.ContextFolds
import coroutinecontext.EmptyExecutionContext
import coroutinecontext.ExecutionContext
import dispatchers.ContextDispatcher
import dispatchers.ContextExceptionHandler
import handlerkeys.HandlerKeys
import jobs.ContextFoldOperation
import jobs.Dispatching
import jobs.ExceptionHandler
import jobs.LazyJob
import jobs.StandaloneJob
import jobs.StartMode
import jsonadapters.StandardAdapters
import jsonwriting.JsonStreamWriter
import kotlin.jvm.internal.l_2
import packages.PackageInfoSource
import platform.SdkVersion
import fenromex.msearch.data.item.Bookmark
import reflection.SuppressedMethod
import taskexecutors.TaskExecutor
import taskposting.TaskPoster
import taskrunners.TaskRunnable
import tasks.TaskCompletion
import tasks.TaskSource
import timefields.FieldValueOutOfRangeException
import timefields.TimeField
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays

@Suppress("UNUSED_PARAMETER")
abstract class ViewDragCallback {

    abstract fun tryCaptureView(child: View, pointerId: Int): Boolean

    abstract fun onViewCaptured(capturedChild: View, activePointerId: Int)

    abstract fun onViewDragStateChanged(state: Int)

    open fun onEdgeDragStarted(edgeFlags: Int, pointerId: Int) {}

    abstract fun getViewHorizontalDragRange(child: View): Int

    open fun getViewVerticalDragRange(): Int = 0

    abstract fun onViewPositionChanged(changedView: View, left: Int, top: Int)

    open fun onEdgeLockReleased() {}

    abstract fun onViewReleased(releasedChild: View, xVel: Float, yVel: Float)

    abstract fun clampViewPositionHorizontal(child: View, left: Int): Int

    abstract fun clampViewPositionVertical(child: View, top: Int): Int

    companion object {
        @JvmField
        var strings: Array<String>? = null

        /**
         * These are parallel arrays of 14 entries, where the short name at index i belongs to the
         * full name at index i. Both session-number names map to _sno and both session-id names
         * map to _sid, so mapping a short name back to a full name is not unique.
         */
        @JvmField
        val userPropertyNames = arrayOf(
            "firebase_last_notification", "first_open_time", "first_visit_time",
            "last_deep_link_referrer", "user_id", "first_open_after_install", "lifetime_user_engagement",
            "session_user_engagement", "non_personalized_ads", "ga_session_number", "ga_session_id", "last_gclid",
            "session_number", "session_id"
        )

        @JvmField
        val userPropertyShortNames = arrayOf(
            "_ln", "_fot", "_fvt", "_ldl", "_id", "_fi", "_lte", "_se", "_npa", "_sno",
            "_sid", "_lgclid", "_sno", "_sid"
        )

        @JvmField
        val flags = BooleanArray(3)

        @JvmStatic
        @Throws(IOException::class)
        fun readBytes(stream: InputStream): ByteArray {
            // Capacity is at least 8192, or the available() estimate when that is larger, and the
            // buffer still grows past it if needed. The input stream is not closed here.
            val buffer = ByteArrayOutputStream(Math.max(8192, stream.available()))
            copyStream(stream, buffer, 8192)
            val bytes = buffer.toByteArray()
            return bytes
        }

        @JvmStatic
        fun safeAdd(first: Long, second: Long): Long {
            // For example, Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE: both operands are
            // non-negative but the sum is negative, so the check throws. Operands of opposite sign
            // can never overflow, and the second test excludes them.
            val sum = first + second
            // Overflow: operands share a sign that differs from the sign of the sum
            if ((first xor sum) < 0L && (first xor second) >= 0L) {
                throw ArithmeticException("The calculation caused an overflow: $first + $second")
            }
            return sum
        }

        @JvmStatic
        fun safeToInt(value: Long): Int {
            // Both ends are inclusive: -2147483648 passes and 2147483648 throws, so toInt never
            // truncates.
            if (-2147483648L > value || value > 2147483647L) {
                throw ArithmeticException("Value cannot fit in an int: $value")
            }
            return value.toInt()
        }

        /** Drops all stack frames up to and including the last one of the given class. */
        @JvmStatic
        fun trimStackTrace(className: String, exception: RuntimeException) {
            val stackTrace = exception.stackTrace
            val length = stackTrace.size
            // This stays -1 when no frame matches, so after the increment the copy starts at 0 and
            // the whole trace is kept.
            var lastIndex = -1
            // The scan covers every frame, so the last match wins. For example, matches at 0 and 1
            // in a 5-frame trace leave frames 2 to 4.
            for (index in 0 until length) {
                if (className == stackTrace[index].className) {
                    lastIndex = index
                }
            }
            lastIndex++
            exception.stackTrace = Arrays.copyOfRange(stackTrace, lastIndex, length)
        }

        @JvmStatic
        fun concatenate(value: Any?, prefix: String?): String {
            // The prefix comes first despite the parameter order, and a null on either side
            // becomes the text null, so concatenate(5, null) gives null5.
            return prefix + value
        }

        @JvmStatic
        fun throwUninitializedProperty(propertyName: String?) {
            val message = "lateinit property $propertyName has not been initialized"
            val exception = q1_2(message)
            trimStackTrace(ViewDragCallback::class.java.name, exception)
            throw exception
        }

        @JvmStatic
        fun checkValueBounds(field: TimeField, value: Int, lowerBound: Int, upperBound: Int) {
            // Both bounds are inclusive: with 1 and 12, the value 12 passes and 13 throws.
            if (value < lowerBound || value > upperBound) {
                throw FieldValueOutOfRangeException(field.getFieldType(), value, lowerBound, upperBound)
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeJson(element: p_2, writer: JsonStreamWriter) {
            StandardAdapters.ELEMENT.write(writer, element)
        }

        @JvmStatic
        fun addSuppressedCompat(target: Throwable, exception: Throwable) {
            // Throwable.addSuppressed throws IllegalArgumentException when an exception is added
            // to itself, so that case is skipped.
            if (target !== exception) {
                val sdkVersion = SdkVersion.value
                // An unknown SDK version counts as 19 or above. Below 19 the call goes through
                // reflection, and if SuppressedMethod.method is null nothing is attached.
                if (sdkVersion == null || sdkVersion >= 19) {
                    target.addSuppressed(exception)
                } else {
                    val method = SuppressedMethod.method
                    method?.invoke(target, exception)
                }
            }
        }

        @JvmStatic
        fun areEqual(first: Any?, second: Any?): Boolean {
            // Two nulls are equal; otherwise the first argument's equals decides, so an asymmetric
            // equals can make the argument order matter.
            return if (first == null) second == null else first.equals(second)
        }

        @JvmStatic
        fun freeze(builder: BuiltSet): BuiltSet {
            val backing = builder.backing
            backing.checkMutable()
            backing.readOnly = true
            // An empty builder is still marked read-only but is replaced by the shared
            // BuiltSet.EMPTY, and this check throws only if BuiltMap.EMPTY is null. A non-empty
            // builder comes back itself, now read-only.
            if (backing.size <= 0) {
                requireNonNull(
                    BuiltMap.EMPTY,
                    "null cannot be cast to non-null type kotlin.collections.Map<K of kotlin.collections.builders.MapBuilder, V of kotlin.collections.builders.MapBuilder>"
                )
            }
            return if (backing.size <= 0) BuiltSet.EMPTY else builder
        }

        /**
         * Only null fails; values such as 0 or an empty string pass.
         */
        @JvmStatic
        fun requireNonNull(value: Any?) {
            if (value == null) {
                val exception = NullPointerException()
                trimStackTrace(ViewDragCallback::class.java.name, exception)
                throw exception
            }
        }

        @JvmStatic
        fun requireNonNull(value: Any?, message: String?) {
            if (value == null) {
                val exception = NullPointerException(message)
                trimStackTrace(ViewDragCallback::class.java.name, exception)
                throw exception
            }
        }

        @JvmStatic
        fun requireExpressionNonNull(value: Any?, expression: String?) {
            if (value == null) {
                // If expression is also null, the !! throws its own NullPointerException first,
                // without this message or trimming.
                val exception = NullPointerException(expression!! + " must not be null")
                trimStackTrace(ViewDragCallback::class.java.name, exception)
                throw exception
            }
        }

        @JvmStatic
        fun requireParameterNonNull(value: Any?, parameterName: String?) {
            if (value == null) {
                val stackTrace = Thread.currentThread().stackTrace
                val name = ViewDragCallback::class.java.name
                // Skip to the first frame of this class, then past it to the calling method
                var index = 0
                while (stackTrace[index].className != name) {
                    index++
                }
                while (stackTrace[index].className == name) {
                    index++
                }
                // For example, given the trace getStackTrace, then two frames of this class, then
                // Caller.run, the loops stop at Caller.run, and the message names it.
                val element = stackTrace[index]
                val message = "Parameter specified as non-null is null: method " + element.className + "." +
                        element.methodName + ", parameter " + parameterName
                val exception = NullPointerException(message)
                trimStackTrace(ViewDragCallback::class.java.name, exception)
                throw exception
            }
        }

        @JvmStatic
        fun checkParallelism(parallelism: Int) {
            if (parallelism < 1) {
                val message = "Expected positive parallelism level, but got $parallelism"
                throw IllegalArgumentException(message)
            }
        }

        @JvmStatic
        fun runTask(source: TaskSource, executor: TaskExecutor): TaskCompletion {
            // The same completion is handed to the posted runnable and returned to the caller once
            // post returns.
            val completion = TaskCompletion()
            TaskPoster.post(TaskRunnable(executor, completion, source, 10), executor)
            return completion
        }

        @JvmStatic
        @Throws(IOException::class)
        fun copyStream(input: InputStream, output: OutputStream, bufferSize: Int): Long {
            val buffer = ByteArray(bufferSize)
            // read returns -1 only at end of stream, and a 0-byte read just loops again. For
            // example, a 20000-byte stream read in full chunks copies 8192, 8192 and 3616 bytes
            // and returns 20000.
            var read = input.read(buffer)
            var total = 0L
            while (read >= 0) {
                output.write(buffer, 0, read)
                total += read.toLong()
                read = input.read(buffer)
            }
            return total
        }

        @JvmStatic
        fun createRevealAnimator(target: RevealTarget, centerX: Float, centerY: Float, endRadius: Float): Animator {
            // With a single value, ObjectAnimator takes the start from the target's current reveal
            // state.
            val animator = ObjectAnimator.ofObject(
                target, RevealStateProperty.PROPERTY, RevealStateEvaluator.EVALUATOR,
                RevealState(centerX, centerY, endRadius)
            )
            // From API 21 the platform circular reveal plays together with the property animation.
            // target must then be a View that already holds a reveal state, whose radius is the
            // reveal's start radius.
            if (Build.VERSION.SDK_INT >= 21) {
                val state = target.getRevealState()
                    ?: throw IllegalStateException("Caller must set a non-null RevealInfo before calling this.")
                val startRadius = state.radius
                val reveal = ViewAnimationUtils.createCircularReveal(
                    target as View, centerX.toInt(), centerY.toInt(), startRadius, endRadius
                )
                val set = AnimatorSet()
                set.playTogether(animator, reveal)
                return set
            }
            return animator
        }

        /** Distance from the point (x, y) to the furthest corner of the rectangle (0, 0, right, bottom). */
        @JvmStatic
        fun distanceToFurthestCorner(x: Float, y: Float, right: Float, bottom: Float): Float {
            // Negative offsets are fine because hypot squares them. The top-left distance survives
            // only if it is strictly greater than all three others.
            val toLeft = (0.0f - x).toDouble()
            val toTop = (0.0f - y).toDouble()
            var distance = Math.hypot(toLeft, toTop).toFloat()
            val toRight = (right - x).toDouble()
            val topRight = Math.hypot(toRight, toTop).toFloat()
            val toBottom = (bottom - y).toDouble()
            val bottomRight = Math.hypot(toRight, toBottom).toFloat()
            val bottomLeft = Math.hypot(toLeft, toBottom).toFloat()
            if (!(distance > topRight) || !(distance > bottomRight) || !(distance > bottomLeft)) {
                // For example, x=10, y=10, right=100 and bottom=50 give 14.1, 90.6, 98.5 and 41.2,
                // so the bottom-right distance of 98.5 is returned.
                distance = if (topRight > bottomRight && topRight > bottomLeft) {
                    topRight
                } else if (bottomRight > bottomLeft) {
                    bottomRight
                } else {
                    bottomLeft
                }
            }
            return distance
        }

        @JvmStatic
        fun indexOfFirstHidden(bookmarks: List<*>): Int {
            // Returns the first hidden index, or -1 for an empty list or no hidden entry. A null
            // or non-Bookmark element makes the cast throw.
            var index = 0
            while (index < bookmarks.size) {
                if ((bookmarks[index] as Bookmark).isHidden) {
                    return index
                }
                index++
            }
            return -1
        }

        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun getSignatureSha1(context: Context, packageName: String): ByteArray? {
            val info = PackageInfoSource.from(context).getPackageInfo(64, packageName)
            val signatures = info.signatures
            // Only exactly one signature is hashed; none or several give null.
            if (signatures != null && signatures.size == 1) {
                // Up to two attempts to obtain the digest
                var digest: MessageDigest? = null
                var attempt = 0
                // A NoSuchAlgorithmException is swallowed and retried once, and after two failures
                // null is returned instead of an exception.
                while (attempt < 2) {
                    try {
                        digest = MessageDigest.getInstance("SHA1")
                        if (digest != null) {
                            break
                        }
                    } catch (ignored: NoSuchAlgorithmException) {
                    }
                    attempt++
                }
                if (digest == null) {
                    return null
                }
                // This is the 20-byte SHA-1 of the sole signature's bytes.
                return digest.digest(signatures[0].toByteArray())
            }
            return null
        }

        @JvmStatic
        fun handleCoroutineException(context: ExecutionContext, exception: Throwable) {
            var error = exception
            try {
                // A present handler is cast to ContextExceptionHandler and given the error. A
                // failing lookup, cast or handler lands in the catch, and with no handler the
                // error goes straight to d_2.n.
                val handler = context.get(HandlerKeys.EXCEPTION_HANDLER) as ExceptionHandler?
                if (handler != null) {
                    (handler as ContextExceptionHandler).handleException(context, error)
                    return
                }
            } catch (handlerError: Throwable) {
                // A handler that rethrows the same exception passes it through unchanged.
                // Otherwise a wrapper carries the handler's failure as its cause and the original
                // error as suppressed.
                if (error !== handlerError) {
                    val wrapped = RuntimeException("Exception while trying to handle coroutine exception", handlerError)
                    addSuppressedCompat(wrapped, error)
                    error = wrapped
                }
                d_2.n(context, error)
                return
            }
            d_2.n(context, error)
        }

        @JvmStatic
        fun checkArgument(condition: Boolean) {
            if (!condition) {
                throw IllegalArgumentException("Must be true")
            }
        }

        /** Bit 1 of [flags] replaces [dispatcher] with the empty context, bit 2 selects the default start mode. */
        @JvmStatic
        fun launchJob(
            scope: LifecycleCoroutineScopeImpl,
            dispatcher: ContextDispatcher?,
            block: Function2<Any?, Any?, Any?>,
            flags: Int
        ): StandaloneJob {
            // Preconditions: dispatcher must be non-null unless bit 1 is set, and bit 2 must be
            // set. Otherwise the !! on context or on start throws NullPointerException.
            var context: ExecutionContext? = dispatcher
            val empty = EmptyExecutionContext.instance
            if ((flags and 1) != 0) {
                context = empty
            }
            val start: StartMode? = if ((flags and 2) != 0) {
                StartMode.DEFAULT
            } else {
                null
            }
            val hasMatch = ContextFolds.HAS_MATCH
            val scopeContext = scope.b
            val scopeMatches = scopeContext.fold(false, hasMatch) as Boolean
            val contextMatches = context!!.fold(false, hasMatch) as Boolean
            var combined: ExecutionContext
            // When HAS_MATCH finds nothing in either context, the two are simply added.
            if (!scopeMatches && !contextMatches) {
                combined = scopeContext.plus(context)
            } else {
                // Otherwise ref.a holds the new context while the scope context is folded through
                // ContextFoldOperation. ref.a is folded with MERGE when it matched, and the two
                // results are then added.
                val ref = l_2()
                ref.a = context
                val folded = scopeContext.fold(empty, ContextFoldOperation(ref)) as ExecutionContext
                if (contextMatches) {
                    ref.a = (ref.a as ExecutionContext).fold(empty, ContextFolds.MERGE)
                }
                combined = folded.plus(ref.a as ExecutionContext)
            }
            val defaultDispatcher = Dispatching.defaultDispatcher
            // The default dispatcher is added unless combined already is it or already has an
            // element for o0_2.r.
            if (combined !== defaultDispatcher && combined.get(o0_2.r) == null) {
                combined = combined.plus(defaultDispatcher)
            }
            // A lazy start mode gets a LazyJob holding block; any other mode gets a StandaloneJob.
            val job: StandaloneJob = if (start!!.isLazy) {
                LazyJob(combined, block)
            } else {
                StandaloneJob(combined, true)
            }
            start.invoke(block, job, job)
            return job
        }

        @JvmStatic
        fun checkNotEmpty(value: String?) {
            // Only null and the empty string fail, so a single space (length 1) passes.
            if (value == null || value.length == 0) {
                throw IllegalArgumentException("String must not be empty")
            }
        }

        @JvmStatic
        fun checkNotEmpty(value: String?, message: String?) {
            if (value == null || value.length == 0) {
                throw IllegalArgumentException(message)
            }
        }

        @JvmStatic
        fun checkNotNullArgument(value: Any?) {
            if (value == null) {
                throw IllegalArgumentException("Object must not be null")
            }
        }
    }
}
