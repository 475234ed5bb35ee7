/*
 * Carries a web page's URL, title and mode between screens by writing them into a Parcel and
 * rebuilding them through CREATOR. writeToParcel and the Parcel constructor must keep the same
 * field order (url, title, mode), since a Parcel is read back by position.
 */
package com.valnorix.higirl.web;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What WebActivity is opened with: the page URL, the title shown until the page gives its own, and
 * the mode (0 plain page; 1 page with the "higo" JS interface; 2 deposit payment page, where back
 * is guarded). WebIntents puts it in the intent as the Parcelable "intent_model" of the Bundle
 * extra "bundle".
 */
public class WebIntentModel implements Parcelable {

    private String url;
    private String title;
    /**
     * Stays 0, the plain page mode, when setMode is never called.
     */
    private int mode;

    public WebIntentModel() {
    }

    /**
     * Reads in the order writeToParcel wrote; a changed or added field needs the same change in
     * both methods.
     */
    protected WebIntentModel(Parcel in) {
        url = in.readString();
        title = in.readString();
        mode = in.readInt();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeInt(mode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild the model when the screen reads it back from the intent extra.
     */
    public static final Creator<WebIntentModel> CREATOR = new Creator<WebIntentModel>() {
        @Override
        public WebIntentModel createFromParcel(Parcel in) {
            return new WebIntentModel(in);
        }

        @Override
        public WebIntentModel[] newArray(int size) {
            return new WebIntentModel[size];
        }
    };
}
