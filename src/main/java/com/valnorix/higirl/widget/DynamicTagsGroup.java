/*
 * Adds nothing to DynamicViewGroup; each constructor only passes its arguments up, so layouts can
 * name this class.
 */
package com.valnorix.higirl.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.valnorix.higirl.widget.views.DynamicViewGroup;

/**
 * Group of tag labels that wrap onto new lines as the width fills, the same flow as
 * DynamicViewGroup.
 */
public class DynamicTagsGroup extends DynamicViewGroup {

    public DynamicTagsGroup(Context context) {
        super(context);
    }

    /**
     * The constructor that layout inflation uses when the group is declared in XML.
     */
    public DynamicTagsGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicTagsGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
