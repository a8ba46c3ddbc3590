package com.e_i.presse.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

/**
 * Global executor pools for the whole application.
 *
 *
 * Grouping tasks like this avoids the effects of task starvation (e.g. disk reads don't wait behind
 * webservice requests).
 */
open class AppExecutors private constructor(
    @JvmField
    val diskIO: Executor,
    /**
     * Executor that runs UI tasks.
     */
    @JvmField
    val mainThread: Executor,
    /**
     * Executor that runs paging tasks.
     */
    @JvmField
    val pagingThread: Executor
) {
    /**
     * Compares against the last thread DiskIOThreadFactory created. Returns false until a disk
     * task has started that thread.
     */
    fun isDiskIOThread(): Boolean {
        return DiskIOThreadFactory.currentDiskIOThread != null && Thread.currentThread() === DiskIOThreadFactory.currentDiskIOThread
    }

    class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        /**
         * Always posts, so the command runs later even when called from the main thread.
         */
        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }

    fun isMainThread(): Boolean {
        return Thread.currentThread() === Looper.getMainLooper().thread
    }

    class DiskIOThreadFactory : ThreadFactory {
        override fun newThread(r: Runnable): Thread {
            val thread = Thread(r)
            thread.name = "DiskIO$threadTag"
            thread.priority = Thread.NORM_PRIORITY
            // Records the newest thread, which isDiskIOThread treats as the disk thread.
            currentDiskIOThread = thread
            return thread
        }

        companion object {
            private const val threadTag = 1
            var currentDiskIOThread: Thread? = null
        }
    }

    /**
     * Disk work runs one task at a time; paging runs up to three in parallel.
     */
    constructor() : this(
        Executors.newSingleThreadExecutor(DiskIOThreadFactory()),
        MainThreadExecutor(),
        Executors.newFixedThreadPool(3)
    )
}
