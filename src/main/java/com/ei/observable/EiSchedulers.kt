package com.ei.observable

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * EiSchedulers is a class that provides pre-configured RxJava2 Schedulers.
 * */
object EiSchedulers {
    /**
     * These are lateinit, so reading any getter before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ioScheduler: Scheduler
    private lateinit var computationScheduler: Scheduler
    private lateinit var trampolineScheduler: Scheduler
    private lateinit var uiScheduler: Scheduler

    /**
     * RxJava IO Scheduler.
     * */
    val io: Scheduler get() = ioScheduler

    /**
     * RxJava Computation Scheduler.
     * */
    val computation: Scheduler get() = computationScheduler

    /**
     * RxJava Trampoline Scheduler.
     * */
    val trampoline: Scheduler get() = trampolineScheduler

    /**
     * RxJava Android Main Thread Scheduler.
     * */
    val ui: Scheduler get() = uiScheduler

    /**
     * Initialize all RxJava2 Schedulers.
     * Must be called before use on the [EiSchedulers] Object.
     *
     * @param computation The RxJava Computation Scheduler.
     * @param io The RxJava IO Scheduler.
     * @param trampoline The RxJava Trampoline Scheduler.
     * @param ui The RxJava Main Thread Scheduler.
     * */
    @JvmOverloads
    fun init(
        computation: Scheduler = Schedulers.computation(),
        io: Scheduler = Schedulers.io(),
        trampoline: Scheduler = Schedulers.trampoline(),
        ui: Scheduler = AndroidSchedulers.mainThread()
    ) {
        // Each call replaces all four schedulers. Omitted arguments fall back to the defaults.
        // @JvmOverloads gives Java callers overloads that drop trailing arguments.
        ioScheduler = io
        computationScheduler = computation
        trampolineScheduler = trampoline
        uiScheduler = ui
    }
}
