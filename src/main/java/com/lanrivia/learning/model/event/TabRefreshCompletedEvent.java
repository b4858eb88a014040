package com.lanrivia.learning.model.event;

/**
 * Carries no data; its type alone signals the event.
 */
public class TabRefreshCompletedEvent {
}
