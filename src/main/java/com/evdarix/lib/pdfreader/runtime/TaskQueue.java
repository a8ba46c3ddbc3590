/*
 * Runs tasks one at a time, in the order they were enqueued. enqueue() starts a task at once if
 * the queue is idle. A started task keeps the queue busy until it calls finish(), which starts the
 * next one. Each task runs on the thread that called enqueue() or finish(), and no locking is
 * used.
 */
package com.evdarix.lib.pdfreader.runtime;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class TaskQueue {

    @NonNull
    private final List<Task> tasks = new ArrayList<>();

    private boolean running = false;

    /**
     * Abstract task class.
     */
    public static abstract class Task {

        @Nullable
        private TaskQueue queue = null;

        /**
         * Set true once the task has started, which stops cancel() from removing it.
         */
        private boolean queued = false;

        /**
         * To call when task has been done. This will start the next task.
         */
        public void finish() {
            // A task that is already finished or cancelled has no queue, so a second finish() does
            // nothing.
            if (queue == null) return;
            finishTask(queue, this);
        }

        /**
         * Cancel queued task if not yet starting.
         */
        public void cancel() {
            if (!queued && queue != null) {
                removeFromQueue(queue, this);
            }
        }

        /**
         * Task to run in this queue.
         */
        public abstract void run();
    }

    private void completeTask(Task task) {
        task.queue = null;
        task.queued = false;
        this.running = false;
        // If a task calls finish() from inside run(), the next task starts before that run()
        // returns.
        startNext();
    }

    private void removeTask(Task task) {
        task.queue = null;
        tasks.remove(task);
    }

    private void startNext() {
        if (!running && tasks.size() > 0) {
            Task task = tasks.remove(0);
            this.running = true;
            task.queued = true;
            task.run();
        }
    }

    public void enqueue(Task task) {
        task.queue = this;
        tasks.add(task);
        startNext();
    }

    private static void finishTask(TaskQueue queue, Task task) {queue.completeTask(task);}

    private static void removeFromQueue(TaskQueue queue, Task task) {queue.removeTask(task);}
}
