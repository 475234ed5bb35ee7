/*
 * Wraps a RefreshEvent, with or without Bundle arguments, in an ActivityArgs subtype; both
 * constructors only pass their arguments on to ActivityArgs.
 */
package com.valnorix.higirl.ui.main;

import android.os.Bundle;

import com.valnorix.higirl.utils.RefreshEvent;

/**
 * The refresh event that EventBusHelper (also known as EventCenter) posts on the EventBus. It is an
 * ActivityArgs, so subscribers of either type receive it.
 */
public class BusEvent extends ActivityArgs {

    public BusEvent(RefreshEvent owner) {
        super(owner);
    }

    public BusEvent(RefreshEvent owner, Bundle args) {
        super(owner, args);
    }
}
