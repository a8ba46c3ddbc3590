package com.evdarix.lib.pdfreader.core.pool;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets a few jobs run at a time (tile renderings): a {@link Listener} waits in the queue until a
 * place is free, then gets {@link Listener#onReady()}. Its place is given back when it expires
 * (the job calls {@link Listener#onExpire()}, or it has run for {@link #EXPIRY_DELAY} ms) or when
 * it is cancelled.
 */
public class ObjectPool {

    /** Jobs running at the same time. */
    private static final int CAPACITY = 2;

    /** A running job that has not expired after this delay (ms) gives back its place. */
    public static final long EXPIRY_DELAY = 10000L;

    @NonNull
    private final ArrayDeque<Listener> queue = new ArrayDeque<>();
    @NonNull
    private final List<Listener> running = new ArrayList<>();
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ObjectPool() {
    }

    /** Queues {@code listener}; it is started at once when a place is free. */
    public void enqueue(@NonNull Listener listener) {
        synchronized (this) {
            if (listener.pool != null) {
                return;
            }
            listener.pool = this;
            listener.state = Listener.QUEUED;
            queue.addLast(listener);
        }
        startNext();
    }

    private void startNext() {
        while (true) {
            final Listener next;
            synchronized (this) {
                if (running.size() >= CAPACITY || queue.isEmpty()) {
                    return;
                }
                next = queue.pollFirst();
                next.state = Listener.RUNNING;
                running.add(next);
            }
            next.expiry = new Runnable() {
                @Override
                public void run() {
                    next.onExpire();
                }
            };
            handler.postDelayed(next.expiry, EXPIRY_DELAY);
            next.onReady();
        }
    }

    private void finish(@NonNull Listener listener) {
        synchronized (this) {
            if (listener.state == Listener.QUEUED) {
                queue.remove(listener);
            } else if (listener.state == Listener.RUNNING) {
                running.remove(listener);
            } else {
                return;
            }
            listener.state = Listener.DONE;
            listener.pool = null;
        }
        if (listener.expiry != null) {
            handler.removeCallbacks(listener.expiry);
            listener.expiry = null;
        }
        startNext();
    }

    /**
     * A job of the pool. Subclasses do their work in {@link #onReady()} and call {@link #onExpire()}
     * when it is done; overrides of onCancel/onExpire must call super.
     */
    public abstract static class Listener {

        private static final int IDLE = 0, QUEUED = 1, RUNNING = 2, DONE = 3;

        @Nullable
        private ObjectPool pool;
        private int state = IDLE;
        @Nullable
        private Runnable expiry;

        public Listener() {
        }

        /** A place is free: the job can run. */
        public abstract void onReady();

        /** Leaves the pool, queued or running. */
        public void onCancel() {
            ObjectPool owner = pool;
            if (owner != null) {
                owner.finish(this);
            }
        }

        /** The job is over (or has run out of time): its place is given back. */
        public void onExpire() {
            ObjectPool owner = pool;
            if (owner != null) {
                owner.finish(this);
            }
        }
    }
}
