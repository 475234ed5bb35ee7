/*
 * Lazily created singleton that wraps a RefreshEvent, with an optional Bundle, in a BusEvent and
 * posts it on the default EventBus to subscribers of BusEvent.
 */
package com.valnorix.higirl.utils;

import android.os.Bundle;

import com.valnorix.higirl.ui.main.BusEvent;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {
    private static EventBusHelper instance = null;
    private static Byte[] lock = new Byte[0];
    private EventBus eventBus = null;
    private EventBusHelper(){
        eventBus = EventBus.getDefault();
    }
    public static EventBusHelper getInstance(){
        // Locking on a static array means only one instance is ever created, even when threads
        // race.
        synchronized (lock) {
            if (null == instance) {
                instance = new EventBusHelper();
            }
            return instance;
        }
    }

    public void postEvent(RefreshEvent event) {
        eventBus.post(new BusEvent(event));
    }

    public void postEventWithData(RefreshEvent event, Bundle data) {
        eventBus.post(new BusEvent(event, data));
    }

}
