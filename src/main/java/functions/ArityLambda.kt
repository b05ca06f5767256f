/*
 * Base for lambdas that report two parameters and render their text form through Kotlin
 * reflection.
 */
package functions

import coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

/**
 * Базовый класс лямбды с двумя аргументами
 */
abstract class ArityLambda(completion: Continuation<Any?>?) : RefreshTask(completion), FunctionBase<Any?> {
    final override val arity = 2

    /**
     * With no completion, prints the lambda's signature via Reflection; otherwise falls back to
     * the superclass's text.
     */
    final override fun toString() = if (completion == null) Reflection.renderLambdaToString(this) else super.toString()
}
