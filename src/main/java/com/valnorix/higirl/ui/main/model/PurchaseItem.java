/*
 * A JSON-mapped option with a hand-written Parcelable. writeToParcel writes name, value and
 * selected, and the Parcel constructor reads them back in that same order. Subclasses such as
 * ExpressItem reuse that order through super(in).
 */
package com.valnorix.higirl.ui.main.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valnorix.json.annotation.JsonField;

/**
 * One option of a goods purchase property (purchase proof, packing, safety sign, goods source,
 * source type, description templates), as listed by PurchaseResponse and in a goods item's detail.
 * Parcelable because the option lists go to ActivityPropertyPurchase in the Intent; selected is
 * 1 while the option is checked there, else 0.
 */
public class PurchaseItem implements Parcelable {

    @JsonField(key = "name")
    public String name;

    @JsonField(key = "value")
    public String value;

    @JsonField(key = "selected")
    public int selected;

    public PurchaseItem() {
    }

    /**
     * The reads must stay in the order writeToParcel writes. A new field has to go at the same
     * position in both methods, or every later field is read wrong.
     */
    protected PurchaseItem(Parcel in) {
        name = in.readString();
        value = in.readString();
        selected = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
        dest.writeInt(selected);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    public static final Creator<PurchaseItem> CREATOR = new Creator<PurchaseItem>() {
        @Override
        public PurchaseItem createFromParcel(Parcel in) {
            return new PurchaseItem(in);
        }

        @Override
        public PurchaseItem[] newArray(int size) {
            return new PurchaseItem[size];
        }
    };
}
