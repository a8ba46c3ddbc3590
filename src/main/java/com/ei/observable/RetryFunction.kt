package com.ei.observable

import io.reactivex.Observable
import io.reactivex.functions.Function

import java.util.concurrent.TimeUnit

/**
 * Retry pattern whose delay between attempts is defined by subclasses.
 * */
internal abstract class RetryFunction(private val nbOfAttempts: Int, private val timeUnit: TimeUnit = TimeUnit.SECONDS) :
    Function<Observable<Throwable>, Observable<*>> {

    /**
     * This is instance state, so one RetryFunction shared by several streams mixes their counts.
     * It stays 1 through the first retry.
     */
    var currentAttemptsCounter = 1

    abstract fun calculateDelay(attempt: Int): Long

    /**
     * Retries will have delay according to formula implemented by [calculateDelay].
     */
    override fun apply(observable: Observable<Throwable>): Observable<*> =
        observable.zipWith(
            Observable.range(1, nbOfAttempts + 1)
        ) { t: Throwable, i: Int ->
            // ZIP the number of attempts to delay each retry.
            // When last item of the sequence throw the error.
            if (i > nbOfAttempts)
                // With nbOfAttempts 3, errors 1 to 3 are retried and error 4 is rethrown, ending
                // the stream. With 0, the first error is rethrown at once.
                throw t

            // Update current Attempt Counter
            currentAttemptsCounter = i

            return@zipWith i
        }.flatMap {
            Observable.timer(calculateDelay(it), timeUnit)
        }
}
