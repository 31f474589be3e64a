/*
 * Wraps the EventEntity passed to the constructor so that code receiving this object can read it
 * back.
 */
package com.pelnolin.app.events;

import com.pelnolin.app.models.db.entities.EventEntity;

/**
 * Triggered when an Event is selected.
 */
public class EventSelectedEvent {
    private EventEntity selectedEvent;

    public EventSelectedEvent(EventEntity event) {
        selectedEvent = event;
    }

    public EventEntity getSelectedEvent() {
        return selectedEvent;
    }
}
