/*
 * Checks that TimedRefreshStrategy asks for a refresh at first, not after refreshDone, and again
 * once its duration has passed. It also checks that each resource name keeps its own time.
 */
package com.pelnolin.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimedRefreshStrategyTest {

    private static final int ONE_SECOND = 1000;

    @Test
    public void refreshIsNeededUntilDoneThenAgainOnceTheDurationHasPassed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TimedRefreshStrategy strategy = new TimedRefreshStrategy(context, "newsfeed", ONE_SECOND);
        assertTrue(strategy.isRefreshNeeded());

        strategy.refreshDone();
        assertFalse(strategy.isRefreshNeeded());
        assertTrue("another resource keeps its own time", new TimedRefreshStrategy(context, "schedule", ONE_SECOND).isRefreshNeeded());

        // Sleeps 1100 ms, 100 ms past the one-second duration, so the last refresh is older than
        // the duration at the check.
        Thread.sleep(ONE_SECOND + 100);
        assertTrue(strategy.isRefreshNeeded());
    }
}
