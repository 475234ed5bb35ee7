/*
 * Keeps one eagerly created shared instance whose only job is to pass refresh events on to
 * EventBusHelper's singleton.
 */
package com.valnorix.higirl.utils;

/**
 * The after-sale screens' name for {@link EventBusHelper}: posts a refresh event on the EventBus.
 */
public class EventCenter {

    private static final EventCenter instance = new EventCenter();

    private EventCenter() {
    }

    public static EventCenter getInstance() {
        return instance;
    }

    public void postEvent(RefreshEvent event) {
        // The call goes through EventBusHelper's instance, so a post here and a post there reach
        // the same subscribers.
        EventBusHelper.getInstance().postEvent(event);
    }
}
