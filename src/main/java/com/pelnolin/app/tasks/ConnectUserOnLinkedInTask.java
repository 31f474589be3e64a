/*
 * Queues three actions on the single-thread executor that BaseTask creates in run: authenticate
 * with LinkedIn, wait for the account session named linkedin, then request a connection with the
 * person identified by email and first and last name. The executor runs them one at a time in the
 * order added, so the connect action starts only after the first two return.
 */
package com.pelnolin.app.tasks;

import android.content.Context;

import com.pelnolin.app.tasks.actions.LinkedInAuthenticateAction;
import com.pelnolin.app.tasks.actions.LinkedInRequestConnectAction;
import com.pelnolin.app.tasks.actions.WaitForAccountSessionAction;
import com.squareup.otto.Bus;

import java.util.concurrent.ExecutorService;

/**
 * Authenticates with LinkedIn, waits for the account session and then sends a connect
 * request to a LinkedIn user.
 */
public class ConnectUserOnLinkedInTask extends BaseTask {
    private static final String TAG = "ConnectUserOnLinkedInTask";

    private Context context;
    private String linkedInUserEmail;
    private String linkedInUserFirstName;
    private String linkedInUserLastName;

    public ConnectUserOnLinkedInTask(Bus bus, Context context, String linkedInUserEmail, String linkedInUserFirstName, String linkedInUserLastName) {
        super(bus);
        this.context = context;
        this.linkedInUserEmail = linkedInUserEmail;
        this.linkedInUserFirstName = linkedInUserFirstName;
        this.linkedInUserLastName = linkedInUserLastName;
    }

    @Override
    protected void addAllActions(ExecutorService executorService) {
        executorService.execute(new LinkedInAuthenticateAction(context, getBus()));
        executorService.execute(new WaitForAccountSessionAction(getBus(), "linkedin"));
        // If taskFailed is called while an earlier action runs, its shutdownNow discards this
        // queued action before it starts.
        executorService.execute(new LinkedInRequestConnectAction(context, getBus(), linkedInUserEmail, linkedInUserFirstName, linkedInUserLastName));
    }
}
