/*
 * Adds no fields to PurchaseItem. Its Parcel constructor reuses the parent's read order (name,
 * value, selected). Its CREATOR hides the parent's, so unparcelling through ExpressItem.CREATOR
 * yields ExpressItem objects and not plain PurchaseItem.
 */
package com.valnorix.higirl.ui.main.model;

import android.os.Parcel;

/**
 * One delivery route (物流路线) of the shop, as listed by ExpressResponse and in a goods item's
 * express_path: the same name, value and selected as a purchase option. Parcelable because the
 * route list goes to ActivityPropertyExpress in the Intent; its own CREATOR so that the list
 * comes back as routes.
 */
public class ExpressItem extends PurchaseItem {

    public ExpressItem() {
    }

    protected ExpressItem(Parcel in) {
        super(in);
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
