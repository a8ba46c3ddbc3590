package com.evdarix.lib.pdfreader.core.thread;

import androidx.annotation.NonNull;

import com.evdarix.lib.pdfreader.runtime.TaskScheduler;

/**
 * Named background threads of the reader. A name always gives the same thread, shared with the
 * renderers that use the same {@link TaskScheduler} name.
 */
public final class BackgroundThreads {

    private BackgroundThreads() {
    }

    @NonNull
    public static TaskScheduler pool(@NonNull String name, boolean isMainThread) {
        return TaskScheduler.getInstance(name, isMainThread);
    }
}
