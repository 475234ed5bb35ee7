package com.valnorix.higirl.ui.main.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valnorix.json.annotation.JsonField;

/**
 * One delivery route (物流路线) of the shop, as listed by ExpressResponse and in a goods item's
 * express_path. Parcelable because the route list goes to ActivityPropertyExpress in the Intent;
 * selected is 1 while the route is checked there, else 0.
 */
public class ExpressItem implements Parcelable {

    @JsonField(key = "name")
    public String name;

    @JsonField(key = "value")
    public String value;

    @JsonField(key = "selected")
    public int selected;

    public ExpressItem() {
    }

    protected ExpressItem(Parcel in) {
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
        return 0;
    }

    public static final Creator<ExpressItem> CREATOR = new Creator<ExpressItem>() {
        @Override
        public ExpressItem createFromParcel(Parcel in) {
            return new ExpressItem(in);
        }

        @Override
        public ExpressItem[] newArray(int size) {
            return new ExpressItem[size];
        }
    };
}
