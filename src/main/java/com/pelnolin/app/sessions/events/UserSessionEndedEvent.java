package com.pelnolin.app.sessions.events;

/**
 * Indicates that a user logged into Pelnolin has ended their session.
 */
public class UserSessionEndedEvent {
}
