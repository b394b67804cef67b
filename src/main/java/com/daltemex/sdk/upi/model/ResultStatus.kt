/*
 * Wraps an outcome as either a value or a Throwable.
 */
package com.daltemex.sdk.upi.model

sealed class ResultStatus<out T> {
    internal data class Success<out T>(val data: T): ResultStatus<T>()
    internal data class Failure<out T>(val error: Throwable): ResultStatus<T>()

    /**
     * The subclasses are internal, so code outside this module builds results only through these
     * factories.
     */
    companion object {
        fun<T> success(data: T): ResultStatus<T> = Success(data)
        fun<T> failure(throwable: Throwable): ResultStatus<T> = Failure(throwable)
    }
}
