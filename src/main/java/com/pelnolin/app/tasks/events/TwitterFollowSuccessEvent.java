/*
 * Empty class with no fields or methods; an instance carries no data beyond its type.
 */
package com.pelnolin.app.tasks.events;

public class TwitterFollowSuccessEvent {
}
