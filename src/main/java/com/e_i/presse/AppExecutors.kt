package com.e_i.presse

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The application's executor pools: those of the core, plus the thread that fills the content templates.
 */
class AppExecutors : com.e_i.presse.core.AppExecutors() {
    private val templatingThread: Executor = Executors.newSingleThreadExecutor()

    fun templatingThread(): Executor {
        return templatingThread
    }
}
