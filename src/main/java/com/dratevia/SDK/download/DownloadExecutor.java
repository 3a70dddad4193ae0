/*
 * Wraps each submitted Callable in a RetryCallable, keeps its FutureTask in a shared list, and
 * runs it on a lazily created pool of two threads. A RetryCallable calls the task again while the
 * task, if it is a RetryPolicy, answers shouldRetry true. It calls giveUp after an exception or an
 * interrupt. shutdown cancels the tracked tasks and drops the pool, so a later submit builds a new
 * one.
 */
package com.dratevia.SDK.download;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Runs download tasks on a small thread pool and repeats each one while its retry policy allows.
 */
public class DownloadExecutor {
    /**
     * Filled by submit; only shutdown removes entries.
     */
    private List<FutureTask> tasks;
    private ExecutorService executor;

    /**
     * Built on first use, and again after shutdown has set the field back to null.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(2);
        }
        return executor;
    }

    private List<FutureTask> getTasks() {
        synchronized (this) {
            if (tasks == null) {
                tasks = new ArrayList<FutureTask>();
            }
        }
        return tasks;
    }

    interface RetryPolicy {
        boolean shouldRetry();

        void giveUp();
    }

    /**
     * cancel(false) leaves running tasks alone; shutdownNow then interrupts the pool threads,
     * which the download loops notice through isInterrupted.
     */
    public List<Runnable> shutdown() {
        if (executor != null) {
            if (getTasks().size() > 0) {
                // Looping over a copy lets entries be removed from the shared list during the
                // loop.
                CopyOnWriteArrayList<FutureTask> list = new CopyOnWriteArrayList(getTasks());
                while (list.size() > 0) {
                    FutureTask task = list.get(0);
                    task.cancel(false);
                    getTasks().remove(task);
                    list.remove(task);
                }
            }
            executor.shutdownNow();
            executor = null;
        }
        return null;
    }

    public void submit(Callable task) {
        try {
            FutureTask e = new FutureTask(new RetryCallable(task));
            getTasks().add(e);
            getExecutor().submit(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class RetryCallable implements Callable {
        private Callable callable;

        public RetryCallable(Callable callable) {
            this.callable = callable;
        }

        public String runWithRetry() {
            try {
                do {
                    this.callable.call();

                    // An interrupted worker gives up after the current call; for the download
                    // tasks giveUp zeroes the count, so shouldRetry then ends the loop.
                    if (Thread.currentThread().isInterrupted() && this.callable instanceof RetryPolicy) {
                        ((RetryPolicy) this.callable).giveUp();
                    }
                } while (this.callable instanceof RetryPolicy && ((RetryPolicy) this.callable).shouldRetry());

                return null;
            } catch (Exception e) {
                e.printStackTrace();
                if (this.callable instanceof RetryPolicy) {
                    ((RetryPolicy) this.callable).giveUp();
                }
            }
            return null;
        }

        public Object call() {
            return this.runWithRetry();
        }
    }
}
