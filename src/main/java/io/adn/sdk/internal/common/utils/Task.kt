package io.adn.sdk.internal.common.utils

import com.google.android.gms.tasks.Task
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/** Suspend until Task is completed */
suspend fun <T> Task<T>.await(): T {
    return suspendCoroutine { continuation ->
        this.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                continuation.resume(task.result)
            } else {
                // A failed task with no exception still resumes with an error, so the coroutine is
                // never left suspended.
                val exception = task.exception ?: RuntimeException("Unknown task exception")
                continuation.resumeWithException(exception)
            }
        }
    }
}

/**
 * nil 이되는 [p1] 과 [p2] 를 null 처리하고 null 이 아닌경우 처리값을 반환한다.
 *
 * @param p1 arg1
 * @param p2 arg2
 * @param block 처리 로직
 * @return 처리값.
 */
internal fun <T1 : Any, T2 : Any, R> safeLet(p1: T1?, p2: T2?, block: (T1, T2) -> R?): R? {
    return if (p1 != null && p2 != null) block(p1, p2) else null
}

/**
 * nil 이되는 [p1] 과 [p2], [p3] 을 null 처리하고 null 이 아닌경우 처리값을 반환한다.
 *
 * @param p1 arg1
 * @param p2 arg2
 * @param p3 arg3
 * @param block 처리 로직
 * @return 처리값.
 */
internal fun <T1 : Any, T2 : Any, T3 : Any, R> safeLet(
    p1: T1?,
    p2: T2?,
    p3: T3?,
    block: (T1, T2, T3) -> R?
): R? {
    return if (p1 != null && p2 != null && p3 != null) block(p1, p2, p3) else null
}

/**
 * Applies [transform] to a successful value; a failure is passed on as a
 * [Result] return.
 */
internal fun <T, R> Result<T>.flatMap(transform: (T) -> Result<R>): Result<R> {
    // A failure skips the transform and is returned as a new failure wrapping the same exception.
    // The transform runs only on success, so getOrThrow never throws here.
    return exceptionOrNull()?.let { Result.failure(it) }
        ?: transform(getOrThrow())
}


/**
 * 재요청.
 *
 * @param attempts total number of tries
 * @param block operation to run
 * @return result of the first successful try
 */
internal suspend fun <T> retryOperation(attempts: Int = 2, block: suspend () -> T): T {
    // Only the last try lets an exception propagate; earlier failures are swallowed. With the
    // default of 2 attempts there is one silent try and then a final one. With attempts of 1 or
    // less, the loop runs zero times and the block runs once.
    repeat(attempts - 1) {
        try {
            return block()
        } catch (e: Throwable) {
            // ignore
        }
    }
    return block()
}
