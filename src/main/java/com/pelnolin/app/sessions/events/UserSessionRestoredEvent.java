package com.pelnolin.app.sessions.events;

/**
 * Indicates that a Pelnolin session has been restored.
 */
public class UserSessionRestoredEvent {
}
