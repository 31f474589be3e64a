/*
 * Holds a finished BaseTask, whether it succeeded and an optional message. The two shorter
 * constructors delegate to the full one, filling in success true and a null message. There are no
 * setters, so every field keeps its constructor value.
 */
package com.pelnolin.app.tasks;

public class TaskCompletedEvent {
    private boolean wasSuccessful = true;
    private BaseTask task;
    private String message;

    public TaskCompletedEvent(BaseTask task, boolean wasSuccessful, String message) {
        this.task = task;
        this.wasSuccessful = wasSuccessful;
        this.message = message;
    }

    /**
     * Success with no message, the same as passing true and null.
     */
    public TaskCompletedEvent(BaseTask task) {
        this(task, true, null);
    }

    public TaskCompletedEvent(BaseTask task, boolean wasSuccessful) {
        this(task, wasSuccessful, null);
    }

    public BaseTask getTask() {
        return task;
    }

    public boolean wasSuccessful() {
        return wasSuccessful;
    }

    public String getMessage() {
        return message;
    }
}
