/*
 * Saves a profile to the server through one Runnable that queues a SaveProfileRequest with
 * WebbyManager and then blocks its executor thread. The wait ends only when onWebbyResponse sees a
 * WebbyResponse whose resource id equals the request's URI. That handler reports failure through
 * the owning task's taskFailed, sets isDone and notifies the lock the runner waits on. Responses
 * for other URIs leave the runner waiting.
 */
package com.pelnolin.app.tasks;

import android.content.Context;
import android.net.Uri;

import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.app.requests.SaveProfileRequest;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.swampmobile.webby.WebbyManager;
import com.swampmobile.webby.requests.WebbyResponse;

import java.util.concurrent.ExecutorService;

public class SaveProfileTask extends BaseTask {
    private Context context;
    private String token;
    private ProfileEntity profile;

    public SaveProfileTask(Bus bus, Context context, String token, ProfileEntity profile) {
        super(bus);
        this.context = context;
        this.token = token;
        this.profile = profile;
    }

    @Override
    protected void addAllActions(ExecutorService executor) {
        executor.execute(new SaveProfileAction(context, token, profile, this));
    }

    private static class SaveProfileAction implements Runnable {
        private WebbyManager webby;
        private Object lock = new Object();
        private Context context;
        private Uri requestId;
        private ProfileEntity profile;
        private String token;
        private boolean isDone;
        private SaveProfileTask task;

        public SaveProfileAction(Context context, String token, ProfileEntity profile, SaveProfileTask task) {
            this.task = task;
            this.context = context;
            this.token = token;
            this.profile = profile;
            // The action itself is handed to WebbyManager; onWebbyResponse is the only code that
            // can end the wait in run().
            webby = new WebbyManager(context, this);
        }

        @Override
        public void run() {
            webby.onStart();

            SaveProfileRequest saveProfile = new SaveProfileRequest("ocp", token, profile);
            // requestId is stored before addRequest, so the handler can match the response even if
            // it arrives at once.
            requestId = saveProfile.getUri();
            webby.addRequest(saveProfile);

            waitForResponse();
        }

        private void waitForResponse() {
            synchronized(lock) {
                // The loop rechecks isDone after each wakeup; an interrupt is only logged, and
                // waiting continues.
                while (!isDone) {
                    try {
                        lock.wait();
                    } catch(InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Subscribe
        public void onWebbyResponse(WebbyResponse response) {
            if(response.getResourceId().equals(requestId)) {
                if(!response.wasRequestSuccessful()) {
                    // A failed save still falls through to isDone, so the runner is released
                    // whether the request succeeded or not.
                    task.taskFailed("Failed to save profile data.");
                }
                isDone = true;
                synchronized (lock) {
                    lock.notify();
                }
            }
        }
    }
}
