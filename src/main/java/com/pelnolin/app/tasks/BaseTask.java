package com.pelnolin.app.tasks;

import com.squareup.otto.Bus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A {@link com.pelnolin.app.tasks.BaseTask} is a collection of {@link java.lang.Runnable}
 * actions that are executed on a worker thread. Implementors should add all of the actions
 * to the task by overriding the {@link #addAllActions(java.util.concurrent.ExecutorService)}
 * method. This base class offers a means of stopping the task part way through execution by
 * calling the {@link #cancel()} on the instance and then calling {@link #taskFailed(String)}
 * from an action that has been started to trigger the cancel.
 */
public abstract class BaseTask implements Runnable {
    private boolean isCancelled;
    private ExecutorService executor;
    private Bus bus;
    private TaskCompletedEvent taskCompletedEvent;

    public BaseTask(Bus bus) {
        this.bus = bus;
    }

    @Override
    public void run() {
        // A single-thread executor runs the actions one at a time, in the order they were added. A
        // new executor is created on each run.
        executor = Executors.newSingleThreadExecutor();
        addAllActions(executor);
        // Queued last, so the completion event is posted only after every earlier action returns.
        // run itself returns at once, without waiting for the actions.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                bus.post(new TaskCompletedEvent(BaseTask.this));
                executor.shutdown();
            }
        });
    }

    /**
     * Marks the task as cancelled.
     */
    public void cancel() {
        // Only sets a flag; nothing here checks it, so actions must call isCancelled themselves.
        isCancelled = true;
    }

    protected boolean isCancelled() {
        return isCancelled;
    }

    protected Bus getBus() {
        return bus;
    }

    /**
     * Marks the task as failed, stops the remaining actions and provides a message.
     * @param message The failure message.
     */
    protected void taskFailed(String message) {
        // shutdownNow drops all queued actions, including the success post, and interrupts the
        // running one, so only the failure event goes out.
        executor.shutdownNow();
        taskCompletedEvent = new TaskCompletedEvent(BaseTask.this, false, message);
        bus.post(taskCompletedEvent);
    }

    /**
     * Adds all of the task's actions, in order, to the given executor.
     */
    protected abstract void addAllActions(ExecutorService executorService);
}
