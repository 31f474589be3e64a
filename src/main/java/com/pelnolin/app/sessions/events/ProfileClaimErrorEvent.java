/*
 * Data-free event signalling only that a profile claim failed.
 */
package com.pelnolin.app.sessions.events;

public class ProfileClaimErrorEvent {
}
