// Stand-in for the Webby request library's Duration (com.swampmobile.webby.util.time), written from
// the app's calls: requests pass Duration.IMMEDIATELY as their refresh frequency.
package com.swampmobile.webby.util.time;

/**
 * A length of time; the app uses only IMMEDIATELY.
 */
public class Duration {

    /** No waiting: a request is always sent to the network. */
    public static final Duration IMMEDIATELY = new Duration();

    private Duration() {
    }
}
