/*
 * Queues Twitter authentication, a wait for the account session named twitter, and a follow
 * request for the given Twitter user id on the task's single-thread executor, which runs them in
 * that order, one at a time. BaseTask then posts TaskCompletedEvent after the last one.
 */
package com.pelnolin.app.tasks;

import android.content.Context;

import com.pelnolin.app.tasks.actions.TwitterAuthenticateAction;
import com.pelnolin.app.tasks.actions.TwitterRequestFollowAction;
import com.pelnolin.app.tasks.actions.WaitForAccountSessionAction;
import com.squareup.otto.Bus;

import java.util.concurrent.ExecutorService;

public class FollowUserOnTwitterTask extends BaseTask {
    private static final String TAG = "FollowUserOnTwitterTask";

    private Context context;
    private String twitterUserId;

    public FollowUserOnTwitterTask(Bus bus, Context context, String twitterUserId) {
        super(bus);
        this.context = context;
        this.twitterUserId = twitterUserId;
    }

    @Override
    protected void addAllActions(ExecutorService executorService) {
        executorService.execute(new TwitterAuthenticateAction(context, getBus()));
        executorService.execute(new WaitForAccountSessionAction(getBus(), "twitter"));
        executorService.execute(new TwitterRequestFollowAction(context, getBus(), twitterUserId));
    }
}
