/*
 * Keeps one scheduler per name, each bound either to the main looper or to its own started
 * HandlerThread, and exposes a Handler for posting work there. The first getInstance call for a
 * name fixes which kind it is. Later calls return that instance whatever isMainThread they pass.
 */
package com.evdarix.lib.pdfreader.runtime;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class TaskScheduler
{
    @Nullable
    private static Map<String, TaskScheduler> instances;

    public static TaskScheduler getInstance(@NonNull String name, boolean isMainThread)
    {
        if (instances == null) instances = new HashMap<>();
        TaskScheduler scheduler = instances.get(name);
        if (scheduler != null) return scheduler;
        scheduler = new TaskScheduler(name, isMainThread);
        instances.put(name, scheduler);
        return scheduler;
    }

    @Nullable
    public Looper getLooper()
    {
        if (main) return Looper.getMainLooper();
        if (thread != null) return thread.getLooper();
        return null;
    }

    @NonNull
    public Handler getHandler() {return handler;}

    /**
     * Compares the calling thread's looper with this scheduler's, so a main scheduler answers true
     * on the main thread.
     */
    public boolean isCurrentThread() {return Looper.myLooper() == getLooper();}

    @NonNull
    private final String name;

    private final boolean main;

    @Nullable
    private final HandlerThread thread;

    @NonNull
    private final Handler handler;

    private TaskScheduler(@NonNull String name, boolean isMainThread)
    {
        this.name = name;
        this.main = isMainThread;
        if (isMainThread) {
            thread = null;
            handler = new Handler(Looper.getMainLooper());
        } else {
            thread = new HandlerThread(name);
            // The thread is started before its looper is requested, because a HandlerThread only
            // creates its looper once it is running.
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }
}
