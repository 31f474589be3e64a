package com.pelnolin.app.sessions.events;

/**
 * Indicates that user authentication failed with Pelnolin.
 */
public class UserAuthorizationFailedEvent {
}
