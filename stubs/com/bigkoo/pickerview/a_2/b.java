// Replacement of Android-PickerView's OnTimeSelectListener (scrambled as com.bigkoo.pickerview.a_2.b) doing real work: receives the picked time.
package com.bigkoo.pickerview.a_2;

import android.view.View;

import java.util.Date;

/** Told the picked time when the user presses the submit button of a {@link a}-built picker. */
public interface b {
    void onTimeSelect(Date date, View v);
}
