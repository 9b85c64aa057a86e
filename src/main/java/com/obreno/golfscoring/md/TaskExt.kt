/*
 * Kotlin-lambda versions of Task listeners that run on a given Executor. Each wraps the lambda in
 * the member listener and returns the Task, so calls chain.
 */
package com.obreno.golfscoring.md

import com.google.android.gms.tasks.Task
import java.util.concurrent.Executor

inline fun <TResult> Task<TResult>.addOnSuccessListener(
    executor: Executor,
    crossinline listener: (TResult) -> Unit
) = addOnSuccessListener(executor) {
    listener(it)
}

inline fun <TResult> Task<TResult>.addOnFailureListener(
    executor: Executor,
    crossinline listener: (Exception) -> Unit
) = addOnFailureListener(executor) {
    listener(it)
}
