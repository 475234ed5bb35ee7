/*
 * A holder for the refresh event constant that the after-sale screens post and check.
 */
package com.valnorix.higirl.utils;

/**
 * The after-sale screens' name for the {@link RefreshEvent} owners they post and check.
 */
public class EventType {

    /**
     * This is the same RefreshEvent object, not a copy, so comparing it with == against the
     * RefreshEvent constant gives true.
     */
    public static final RefreshEvent AFTER_SALE_DETAIL_REFRESH = RefreshEvent.AFTER_SALE_DETAIL_REFRESH;
}
