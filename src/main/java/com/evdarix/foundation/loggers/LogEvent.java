/*
 * An immutable record of one log call: its priority (an android.util.Log constant), tag, message
 * and an optional throwable. Log builds one per call and hands it to subscribers, who read it back
 * through the getters.
 */
package com.evdarix.foundation.loggers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class LogEvent {
    @Log.LogLevel
    private final int mLogLevel;

    @NonNull
    private final String mTag;

    @NonNull
    private final String mMessage;

    @Nullable
    private final Throwable mThrowable;

    public LogEvent(@Log.LogLevel int pLogLevel,
            @NonNull String pTag,
            @NonNull String pMessage,
            @Nullable Throwable pThrowable) {
        mLogLevel = pLogLevel;
        mTag = pTag;
        mMessage = pMessage;
        mThrowable = pThrowable;
    }

    @Log.LogLevel
    public int getLogLevel() {
        return mLogLevel;
    }

    @NonNull
    public String getMessage() {
        return mMessage;
    }

    @NonNull
    public String getTag() {
        return mTag;
    }

    @Nullable
    public Throwable getThrowable() {
        return mThrowable;
    }
}
