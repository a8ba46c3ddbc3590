package com.ei.observable

import kotlin.math.pow

/**
 * Attempt 1 waits 2, attempt 2 waits 4 and attempt 3 waits 8 units of RetryFunction's time unit,
 * which is seconds by default.
 */
internal class ExponentialRetryFunction(nbOfAttempts: Int) : RetryFunction(nbOfAttempts) {

    /**
     * Delay using exponential implementation.
     * nextDelay = 2 ^ attemptNumber (in seconds)
     * */
    override fun calculateDelay(attempt: Int) = 2.0.pow(attempt).toLong()
}
