/*
 * A single no-argument callback: it signals only that something changed, so the owner has to
 * reread the choices itself.
 */
package com.valnorix.higirl.ui.my_goods.choose_view;

/**
 * Told by a picker that its set of entries changed (a blank custom entry removed, a value chosen
 * or restored), so the owner rebuilds what depends on the choice, e.g. the sku rows.
 */
public interface ScrollCallback {
    void notifyChanged();
}
