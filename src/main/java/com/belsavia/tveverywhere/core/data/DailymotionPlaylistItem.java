/*
 * A Dailymotion playlist video. Gson fills its public fields from the API's JSON, and it is
 * Parcelable so items can pass between Android components. The parcel constructor reads the fields
 * in the same order writeToParcel writes them. Equality and hashing cover all four fields.
 */
package com.belsavia.tveverywhere.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A video of a Dailymotion playlist, as the API lists it.
 */
public class DailymotionPlaylistItem implements Parcelable {

    /**
     * Parcelable requires this CREATOR to rebuild items from a Parcel.
     */
    public static final Creator<DailymotionPlaylistItem> CREATOR = new Creator<>() {
        @Override
        public DailymotionPlaylistItem createFromParcel(Parcel parcel) {
            return new DailymotionPlaylistItem(parcel);
        }

        @Override
        public DailymotionPlaylistItem[] newArray(int i) {
            return new DailymotionPlaylistItem[i];
        }
    };

    /**
     * These JSON names must match the fields that Dailymotion.Api requests. thumbnail_720_url
     * fills picture.
     */
    @SerializedName("id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("thumbnail_720_url")
    public String picture;

    /**
     * The no-argument constructor is used by Gson.
     */
    public DailymotionPlaylistItem() {
    }

    /**
     * The order must stay id, title, description, picture, as in writeToParcel. Reordering one
     * side would silently swap values.
     */
    public DailymotionPlaylistItem(Parcel parcel) {
        this.id = parcel.readString();
        this.title = parcel.readString();
        this.description = parcel.readString();
        this.picture = parcel.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DailymotionPlaylistItem)) return false;
        DailymotionPlaylistItem e = (DailymotionPlaylistItem) o;
        // TextUtils.equals treats two nulls as equal, which is consistent with Objects.hash
        // accepting nulls.
        return TextUtils.equals(id, e.id) &&
                TextUtils.equals(title, e.title) &&
                TextUtils.equals(description, e.description) &&
                TextUtils.equals(picture, e.picture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, title, description, picture);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(picture);
    }
}
