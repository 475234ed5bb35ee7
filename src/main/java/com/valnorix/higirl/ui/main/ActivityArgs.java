/*
 * Pairs a RefreshEvent owner with an optional Bundle of arguments; both are set only in a
 * constructor, and args stays null when the one-argument constructor is used.
 */
package com.valnorix.higirl.ui.main;

import android.os.Bundle;

import com.valnorix.higirl.utils.RefreshEvent;

public class ActivityArgs {
    private RefreshEvent owner;
    private Bundle args;

    public ActivityArgs(RefreshEvent owner) {
        this.owner = owner;
    }

    public ActivityArgs(RefreshEvent owner, Bundle args) {
        this.owner = owner;
        this.args = args;
    }

    public RefreshEvent getOwner() {
        return owner;
    }

    public Bundle getArgs() {
        return args;
    }
}
