/*
 * Blocks the calling executor thread until AccountSessionManager holds a session with the given
 * name; any account name can be passed in. The thread sleeps on a private lock, and
 * onAccountSessionStarted, receiving events from the bus, notifies it when a session with a
 * matching name starts. Each wakeup rechecks the manager. An interrupt stops the wait and restores
 * the thread's interrupt flag.
 */
package com.pelnolin.app.tasks.actions;

import com.pelnolin.app.accounts.events.AccountSessionStartedEvent;
import com.pelnolin.app.accounts.sessions.AccountSessionManager;
import com.pelnolin.utils.FLog;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class WaitForAccountSessionAction implements Runnable {
    private static final String TAG = "WaitForAccountSessionAction";
    private final Object lock = new Object();

    private Bus bus;
    private String accountName;

    public WaitForAccountSessionAction(Bus bus, String accountName) {
        this.bus = bus;
        this.accountName = accountName;
    }

    @Override
    public void run() {
        FLog.d(TAG, "Waiting for account session (" + accountName + ") to start.");

        // The handler takes the same lock to notify, and this method both checks and waits under
        // that lock. Because registration comes before the first check, an event arriving after
        // the check cannot notify until wait has released the lock.
        bus.register(this);
        synchronized(lock) {
            // Rechecked after every wakeup; an interrupt (the executor shutting down) ends the wait.
            while(AccountSessionManager.getInstance().getAccountSessionByName(accountName) == null) {
                try {
                    lock.wait();
                } catch(InterruptedException e) {
                    FLog.d(TAG, "Interrupted waiting for account session (" + accountName + ").");
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        bus.unregister(this);
        // Clearing bus makes the action single-use: a second run() has no bus to register with.
        bus = null;
    }

    @Subscribe
    public void onAccountSessionStarted(AccountSessionStartedEvent event) {
        String name = event.getAccountSession().getName();
        // The == test covers two null names, and equals covers the rest; for example, with
        // accountName "linkedin", a "twitter" event is ignored.
        if(name == accountName || (accountName != null && accountName.equals(name))) {
            synchronized(lock) {
                lock.notify();
            }
        }
    }
}
