/*
 * Carries one picked place between screens as a Parcelable: the text fields and the two
 * coordinates. The parcel constructor and writeToParcel must list the fields in the same order
 * with the same types. A new field has to be added to both at the same position, or every field
 * read after it shifts.
 */
package com.valnorix.higirl.utils.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place picked for a post: its name and address, the city it is in (LocationResolver puts the
 * country there when it only knows the country) and the city name shown before the place was
 * picked (oldAddress), with its coordinates in degrees.
 */
public class HPoiInfo implements Parcelable {

    public String name;
    public String address;
    public String city;
    public String oldAddress;
    public double latitude;
    public double longitude;

    public HPoiInfo() {
    }

    protected HPoiInfo(Parcel in) {
        // Read order matches writeToParcel exactly: four strings, then latitude, then longitude.
        // Null strings survive the round trip as null.
        name = in.readString();
        address = in.readString();
        city = in.readString();
        oldAddress = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(oldAddress);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by name to rebuild the object, for example in getParcelableExtra,
     * so it must stay public, static and called CREATOR.
     */
    public static final Creator<HPoiInfo> CREATOR = new Creator<HPoiInfo>() {
        @Override
        public HPoiInfo createFromParcel(Parcel in) {
            return new HPoiInfo(in);
        }

        @Override
        public HPoiInfo[] newArray(int size) {
            return new HPoiInfo[size];
        }
    };
}
