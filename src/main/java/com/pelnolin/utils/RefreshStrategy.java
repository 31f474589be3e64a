package com.pelnolin.utils;

/**
 * A strategy for determining when it is appropriate to trigger a refresh.
 */
public interface RefreshStrategy {
    /**
     * Callers report a finished refresh through refreshDone(), which restarts the check.
     */
    public boolean isRefreshNeeded();
    public void refreshDone();
}
