@file:JvmName("EiSchedulersKt")

package com.ei.observable

import io.reactivex.schedulers.Schedulers

/**
 * Initialize all RxJava2 Schedulers for Testing.
 * Must be called before use on the [EiSchedulers] Object.
 * */
fun EiSchedulers.initForTest() = this.init(
    trampoline = Schedulers.trampoline(),
    computation = Schedulers.trampoline(),
    io = Schedulers.trampoline(),
    ui = Schedulers.trampoline()
)
