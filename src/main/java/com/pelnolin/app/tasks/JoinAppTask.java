/*
 * Runs one action that sends a JoinAppRequest through Webby with the given token and blocks the
 * task's worker thread until the matching response arrives. Because BaseTask queues its completion
 * post behind the actions on one thread, that post waits for the join to finish; a failed response
 * calls taskFailed, which posts a failure event and shuts the executor down.
 */
package com.pelnolin.app.tasks;

import android.content.Context;
import android.net.Uri;

import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.app.requests.JoinAppRequest;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.swampmobile.webby.WebbyManager;
import com.swampmobile.webby.requests.WebbyResponse;

import java.util.concurrent.ExecutorService;

/**
 * Sends a {@link com.pelnolin.app.requests.JoinAppRequest} to the
 * Pelnolin server.
 */
public class JoinAppTask extends BaseTask {
    private Context context;
    private String token;
    private ProfileEntity profile;

    public JoinAppTask(Bus bus, Context context, String token, ProfileEntity profile) {
        super(bus);
        this.context = context;
        this.token = token;
        this.profile = profile;
    }


    @Override
    protected void addAllActions(ExecutorService executorService) {
        executorService.execute(new JoinAppAction(context, token, profile, this));
    }

    /**
     * Blocks its executor thread until Webby answers, so the task's queued completion post cannot
     * run before the join finishes.
     */
    private static class JoinAppAction implements Runnable {
        private Object lock = new Object();
        private JoinAppTask task;
        private Context context;
        private String token;
        private ProfileEntity profile;
        private WebbyManager webby;
        private Uri requestId;
        private boolean isDone;

        public JoinAppAction(Context context, String token, ProfileEntity profile, JoinAppTask task) {
            this.task = task;
            this.context = context;
            this.token = token;
            this.profile = profile;
            this.webby = new WebbyManager(context, this);
        }

        @Override
        public void run() {
            webby.onStart();
            JoinAppRequest request = new JoinAppRequest("ocp", this.token);
            // The request's URI is kept as its id; onWebbyResponse ignores any response whose
            // resource id differs.
            requestId = request.getUri();
            this.webby.addRequest(request);
            waitForResponse();
        }

        private void waitForResponse() {
            synchronized (lock) {
                // Loops on isDone rather than a single wait, so a spurious wakeup, or the
                // interrupt sent when taskFailed calls shutdownNow, is printed and waiting resumes
                // until the response handler sets isDone.
                while (!isDone) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Subscribe
        public void onWebbyResponse(WebbyResponse webbyResponse) {
            if (webbyResponse.getResourceId().equals(requestId)) {
                if (!webbyResponse.wasRequestSuccessful()) {
                    // Failure is reported before isDone is set, and the waiting thread is still
                    // woken afterward so the action can return.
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
