/*
 * Routes log calls to subscribers instead of writing them anywhere directly. Each level method
 * wraps its arguments in a LogEvent tagged with the matching android.util.Log priority constant
 * and pushes it into one shared subject. Observers register through subscribe. Because the subject
 * is a PublishSubject, an observer only sees events emitted after it subscribed, and events sent
 * while nobody is subscribed are dropped.
 */
package com.evdarix.foundation.loggers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Observer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class Log {
    /**
     * toSerialized wraps the subject so onNext calls from several threads at once are delivered to
     * observers one at a time, as RxJava requires.
     */
    private static final Subject<LogEvent> mSubject = PublishSubject.<LogEvent>create()
            .toSerialized();

    public @interface LogLevel {
    }

    /**
     * The two-argument overloads delegate with a null throwable, so the event's getThrowable
     * returns null for them.
     */
    public static void a(@NonNull String pTag, @NonNull String pMessage) {
        a(pTag, pMessage, null);
    }

    public static void d(@NonNull String pTag, @NonNull String pMessage) {
        d(pTag, pMessage, null);
    }

    public static void e(@NonNull String pTag, @NonNull String pMessage) {
        e(pTag, pMessage, null);
    }

    public static void i(@NonNull String pTag, @NonNull String pMessage) {
        i(pTag, pMessage, null);
    }

    public static void v(@NonNull String pTag, @NonNull String pMessage) {
        v(pTag, pMessage, null);
    }

    public static void w(@NonNull String pTag, @NonNull String pMessage) {
        w(pTag, pMessage, null);
    }

    public static void a(@NonNull String pTag, @NonNull String pMessage, @Nullable
            Throwable pThrowable) {
        mSubject.onNext(new LogEvent(android.util.Log.ASSERT, pTag, pMessage, pThrowable));
    }

    public static void d(@NonNull String pTag, @NonNull String pMessage, @Nullable
            Throwable pThrowable) {
        mSubject.onNext(new LogEvent(android.util.Log.DEBUG, pTag, pMessage, pThrowable));
    }

    public static void e(@NonNull String pTag, @NonNull String pMessage, @Nullable Throwable
            pThrowable) {
        mSubject.onNext(new LogEvent(android.util.Log.ERROR, pTag, pMessage, pThrowable));
    }

    public static void i(@NonNull String pTag, @NonNull String pMessage, @Nullable Throwable
            pThrowable) {
        mSubject.onNext(new LogEvent(android.util.Log.INFO, pTag, pMessage, pThrowable));
    }

    public static void v(@NonNull String pTag, @NonNull String pMessage, @Nullable
            Throwable pThrowable) {
        mSubject.onNext(new LogEvent(android.util.Log.VERBOSE, pTag, pMessage, pThrowable));
    }

    public static void w(@NonNull String pTag, @NonNull String pMessage, @Nullable Throwable
            pThrowable) {
        mSubject.onNext(new LogEvent(android.util.Log.WARN, pTag, pMessage, pThrowable));
    }

    /**
     * Every observer receives each later event from all threads, and events are delivered on the
     * thread that logged them.
     */
    public static void subscribe(@NonNull Observer<LogEvent> pObserver) {
        mSubject.subscribe(pObserver);
    }
}
